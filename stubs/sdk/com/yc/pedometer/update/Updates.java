/*
 * Stand-in for the wristband SDK's Updates: the band firmware update check. There is no update
 * server: once registerBroadcastReceiver() has run, each firmware version read from the band
 * (READ_BLE_VERSION_ACTION) is answered through the OnServerCallbackListener, and
 * getBLEVersionStatus always says the band is up to date (3).
 */
package com.yc.pedometer.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.yc.pedometer.sdk.OnServerCallbackListener;
import com.yc.pedometer.utils.GlobalVariable;

public class Updates {

    /** getBLEVersionStatus: the band already runs the newest firmware. */
    private static final int VERSION_UP_TO_DATE = 3;
    /** OnServerCallback status: the check has an answer. */
    private static final int SERVER_ANSWERED = 1;

    private static Updates sInstance;

    private final Context mContext;
    private Handler mHandler;
    private OnServerCallbackListener mListener;
    private boolean mRegistered = false;

    private final BroadcastReceiver mVersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null) {
                mListener.OnServerCallback(SERVER_ANSWERED);
            }
        }
    };

    private Updates(Context context) {
        mContext = context;
    }

    public static synchronized Updates getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new Updates(app);
        }
        return sInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void registerBroadcastReceiver() {
        if (mRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(GlobalVariable.READ_BLE_VERSION_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mVersionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mVersionReceiver, filter);
        }
        mRegistered = true;
    }

    public void setOnServerCallbackListener(OnServerCallbackListener listener) {
        mListener = listener;
    }

    public int getBLEVersionStatus(String localVersion) {
        return VERSION_UP_TO_DATE;
    }
}
