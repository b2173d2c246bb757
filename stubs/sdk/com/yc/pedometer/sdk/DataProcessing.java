/*
 * Stand-in for the wristband SDK's DataProcessing: holds the listeners (one of each kind; setting
 * one replaces the last) that hear the band's steps, sleep and heart rate.
 */
package com.yc.pedometer.sdk;

import android.content.Context;

import com.yc.pedometer.info.StepOneDayAllInfo;

public class DataProcessing {

    private static DataProcessing sInstance;

    private final Context mContext;
    private RateChangeListener mRateListener;
    private StepChangeListener mStepListener;
    private SleepChangeListener mSleepListener;

    private DataProcessing(Context context) {
        mContext = context;
    }

    public static synchronized DataProcessing getInstance(Context context) {
        Context app = BandStandIn.appContext(context);
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DataProcessing(app);
        }
        return sInstance;
    }

    public void setOnRateListener(RateChangeListener listener) {
        mRateListener = listener;
    }

    public void setOnStepChangeListener(StepChangeListener listener) {
        mStepListener = listener;
    }

    public void setOnSleepChangeListener(SleepChangeListener listener) {
        mSleepListener = listener;
    }

    void reportRate(int rate, int status) {
        if (mRateListener != null) {
            mRateListener.onRateChange(rate, status);
        }
    }

    void reportSteps(int steps) {
        if (mStepListener != null) {
            mStepListener.onStepChange(new StepOneDayAllInfo(steps));
        }
    }

    void reportSleepChange() {
        if (mSleepListener != null) {
            mSleepListener.onSleepChange();
        }
    }
}
