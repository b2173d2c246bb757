/*
 * Stand-in for the NetEase IM demo app's LogoutHelper: forgets the locally cached IM account
 * after signing out.
 */
package com.netease.nim.demo.login;

import com.netease.nim.demo.DemoCache;

public class LogoutHelper {

    private LogoutHelper() {
    }

    public static void logout() {
        DemoCache.setAccount(null);
    }
}
