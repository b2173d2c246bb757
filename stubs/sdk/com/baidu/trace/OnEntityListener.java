/*
 * Stand-in for the Baidu tracking (Yingyan) SDK's OnEntityListener: answers about tracked
 * entities. Subclassed by the app; the stand-in client never calls it (no server).
 */
package com.baidu.trace;

public abstract class OnEntityListener {

    public void onRequestFailedCallback(String message) {
    }

    public void onAddEntityCallback(String message) {
    }

    public void onQueryEntityListCallback(String message) {
    }

    public void onReceiveLocation(TraceLocation location) {
    }
}
