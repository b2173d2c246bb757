/*
 * Stand-in for the NetEase IM SDK's request handle: what a service call returns, to which the
 * caller attaches its RequestCallback.
 */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {

    void setCallback(RequestCallback<T> callback);
}
