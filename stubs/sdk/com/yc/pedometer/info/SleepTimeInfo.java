/*
 * Stand-in for the wristband SDK's SleepTimeInfo: one night's sleep as the band measured it.
 * Times are in minutes. The arrays describe the night as a run of states: the state, how long it
 * lasted and when it began (null is kept as an empty array).
 */
package com.yc.pedometer.info;

public class SleepTimeInfo {

    private final int deepTime;
    private final int lightTime;
    private final int awakeCount;
    private final int sleepTotalTime;
    private final int[] sleepStatueArray;
    private final int[] durationTimeArray;
    private final int[] timePointArray;

    public SleepTimeInfo(int deepTime, int lightTime, int awakeCount, int sleepTotalTime,
            int[] sleepStatueArray, int[] durationTimeArray, int[] timePointArray) {
        this.deepTime = deepTime;
        this.lightTime = lightTime;
        this.awakeCount = awakeCount;
        this.sleepTotalTime = sleepTotalTime;
        this.sleepStatueArray = sleepStatueArray == null ? new int[0] : sleepStatueArray;
        this.durationTimeArray = durationTimeArray == null ? new int[0] : durationTimeArray;
        this.timePointArray = timePointArray == null ? new int[0] : timePointArray;
    }

    public int getDeepTime() {
        return deepTime;
    }

    public int getLightTime() {
        return lightTime;
    }

    public int getAwakeCount() {
        return awakeCount;
    }

    public int getSleepTotalTime() {
        return sleepTotalTime;
    }

    public int[] getSleepStatueArray() {
        return sleepStatueArray;
    }

    public int[] getDurationTimeArray() {
        return durationTimeArray;
    }

    public int[] getTimePointArray() {
        return timePointArray;
    }
}
