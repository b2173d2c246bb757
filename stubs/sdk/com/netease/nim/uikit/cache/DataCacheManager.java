/*
 * Stand-in for the NetEase IM UIKit's DataCacheManager: would load the IM contacts and teams into
 * memory after sign-in. The stand-in IM service has none, so there is nothing to build.
 */
package com.netease.nim.uikit.cache;

public class DataCacheManager {

    private DataCacheManager() {
    }

    public static void buildDataCacheAsync() {
    }
}
