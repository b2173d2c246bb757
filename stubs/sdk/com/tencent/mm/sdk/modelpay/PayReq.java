/*
 * Stand-in for the WeChat SDK's PayReq: a WeChat Pay request. The app only declares a field of
 * this type and sets nothing on it.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
}
