/*
 * Stand-in for the WeChat SDK's SendAuth: the "sign in with WeChat" request.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        /** What the app asks to read, e.g. "snsapi_userinfo". */
        public String scope;
        /** Echoed back in the answer, so the app can match it. */
        public String state;
    }
}
