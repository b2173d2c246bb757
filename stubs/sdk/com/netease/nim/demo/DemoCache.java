/*
 * Stand-in for the NetEase IM demo app's DemoCache: remembers the signed-in IM account.
 */
package com.netease.nim.demo;

public class DemoCache {

    private static String sAccount;

    private DemoCache() {
    }

    public static void setAccount(String account) {
        sAccount = account;
    }

    public static String getAccount() {
        return sAccount;
    }
}
