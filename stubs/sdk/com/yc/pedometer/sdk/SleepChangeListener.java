/*
 * Stand-in for the wristband SDK's SleepChangeListener: new sleep data has arrived from the band
 * (read it with UTESQLOperate.querySleepInfo).
 */
package com.yc.pedometer.sdk;

public interface SleepChangeListener {

    void onSleepChange();
}
