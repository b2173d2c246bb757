/*
 * Stand-in for the wristband SDK's StepOneDayAllInfo: the band's step count for one day.
 */
package com.yc.pedometer.info;

public class StepOneDayAllInfo {

    private final int step;

    public StepOneDayAllInfo(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
