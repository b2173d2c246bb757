/*
 * Stand-in for the Baidu tracking (Yingyan) SDK's LBSTraceClient. There is no tracking server:
 * starting and stopping a trace always succeed, and the listener hears so on the main looper,
 * as it would hear the server's answer.
 */
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LBSTraceClient {

    /** The start answer's code for "trace started". */
    private static final int START_OK = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationMode mLocationMode = LocationMode.High_Accuracy;
    private int mGatherInterval;
    private int mPackInterval;
    private int mProtocolType;

    public LBSTraceClient(Context context) {
    }

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    /** Seconds between gathered positions and between uploads. */
    public void setInterval(int gatherInterval, int packInterval) {
        mGatherInterval = gatherInterval;
        mPackInterval = packInterval;
    }

    public void setProtocolType(int protocolType) {
        mProtocolType = protocolType;
    }

    public void startTrace(Trace trace, final OnStartTraceListener listener) {
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTraceCallback(START_OK, "trace started");
            }
        });
    }

    public void stopTrace(Trace trace, final OnStopTraceListener listener) {
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopTraceSuccess();
            }
        });
    }
}
