/*
 * Stand-in for the wristband SDK's RateChangeListener: a heart-rate reading (beats per minute)
 * from the band.
 */
package com.yc.pedometer.sdk;

public interface RateChangeListener {

    void onRateChange(int rate, int status);
}
