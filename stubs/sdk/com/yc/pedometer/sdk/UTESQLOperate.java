/*
 * Stand-in for the wristband SDK's UTESQLOperate: the SDK's store of band data on the phone.
 * querySleepInfo gives the simulated band's sleep (BandStandIn.sleepInfo, null when none),
 * whatever the date.
 */
package com.yc.pedometer.sdk;

import android.content.Context;

import com.yc.pedometer.info.SleepTimeInfo;

public class UTESQLOperate {

    private static UTESQLOperate sInstance;

    private UTESQLOperate() {
    }

    public static synchronized UTESQLOperate getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UTESQLOperate();
        }
        return sInstance;
    }

    /** date is "yyyyMMdd" (see CalendarUtils.getCalendar). */
    public SleepTimeInfo querySleepInfo(String date) {
        return BandStandIn.sleepInfo;
    }
}
