/*
 * Stand-in for the Baidu map SDK's SDKInitializer. The stand-in map needs no set-up, so
 * initialize() only notes that it was called.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static boolean sInitialized = false;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        sInitialized = true;
    }
}
