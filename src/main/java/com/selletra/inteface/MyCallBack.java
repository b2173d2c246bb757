package com.selletra.inteface;

import android.util.Log;

import org.xutils.common.Callback;

/**
 * The callback every XUtil request reports to. Screens override onSuccess/onError and call
 * super first; the defaults only log.
 */
public class MyCallBack<T> implements Callback.CommonCallback<T> {

    private static final String TAG = "MyCallBack";

    @Override
    public void onSuccess(T result) {
        Log.d(TAG, "onSuccess: " + result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.w(TAG, "onError", ex);
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
