/*
 * Stand-in for the NetEase IM SDK's StatusCode: the sign-in state of the IM account.
 * wontAutoLogin() is true for states the service will not sign back in from by itself.
 */
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    LOGINED,
    KICKOUT;

    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
