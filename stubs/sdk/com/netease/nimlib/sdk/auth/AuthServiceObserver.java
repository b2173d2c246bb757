/*
 * Stand-in for the NetEase IM SDK's AuthServiceObserver: registers (register true) or removes
 * (false) an observer of the account's online status.
 */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public interface AuthServiceObserver {

    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
