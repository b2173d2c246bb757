/*
 * Stand-in for the wristband SDK's BluetoothLeService: the link to the band. It reports to the
 * ICallback set on it (status codes: see ICallback), and runs a heart-rate test: while one is
 * running, a reading of the band's heart rate reaches the rate listener after RATE_TEST_MS.
 */
package com.yc.pedometer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BluetoothLeService {

    static final int STATUS_STEP_SYNC_DONE = 2;
    static final int STATUS_SLEEP_SYNC_DONE = 5;
    static final int STATUS_READY_TO_SYNC = 6;
    static final int STATUS_TIME_SYNC_DONE = 10;
    static final int STATUS_DISCONNECTED = 19;
    static final int STATUS_CONNECTED = 20;
    static final int STATUS_RATE_SYNC_DONE = 23;

    /** How long one heart-rate test takes. */
    static final long RATE_TEST_MS = 1000;
    /** The status passed with a heart-rate reading. */
    static final int RATE_STATUS = 0;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ICallback mCallback;

    private final Runnable mRateReading = new Runnable() {
        @Override
        public void run() {
            if (BandStandIn.connected) {
                DataProcessing.getInstance(mContext).reportRate(BandStandIn.heartRate, RATE_STATUS);
            }
        }
    };

    BluetoothLeService(Context context) {
        mContext = context;
    }

    public void setICallback(ICallback callback) {
        mCallback = callback;
    }

    void report(boolean isSuc, int status) {
        if (mCallback != null) {
            mCallback.OnResult(isSuc, status);
        }
    }

    void startRateTest() {
        mHandler.removeCallbacks(mRateReading);
        mHandler.postDelayed(mRateReading, RATE_TEST_MS);
    }

    void stopRateTest() {
        mHandler.removeCallbacks(mRateReading);
    }
}
