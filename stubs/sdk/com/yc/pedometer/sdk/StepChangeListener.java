/*
 * Stand-in for the wristband SDK's StepChangeListener: the band's steps for today.
 */
package com.yc.pedometer.sdk;

import com.yc.pedometer.info.StepOneDayAllInfo;

public interface StepChangeListener {

    void onStepChange(StepOneDayAllInfo info);
}
