/*
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, such as the result of a payment.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 when the request succeeded (a payment: paid), otherwise why not. */
    public int errCode;

    /** Which kind of request this answers, one of ConstantsAPI's COMMAND_ values. */
    public abstract int getType();
}
