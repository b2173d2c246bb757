/*
 * Stand-in for the WeChat SDK's ConstantsAPI: the kinds of request and answer.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    /** A WeChat Pay request and its answer. */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
