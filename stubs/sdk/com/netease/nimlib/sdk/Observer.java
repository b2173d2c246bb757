/*
 * Stand-in for the NetEase IM SDK's Observer: hears events the IM service reports.
 */
package com.netease.nimlib.sdk;

public interface Observer<T> {

    void onEvent(T event);
}
