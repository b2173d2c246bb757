/*
 * Part of the stand-in for the wristband SDK (com.yc.pedometer): the one simulated wristband.
 * A run or a test sets what the band holds here; the stand-in SDK classes read it and report it
 * as the band would. commands lists, in order, the commands written to the band while it was
 * connected, e.g. "sendSedentaryRemindCommand(1,60)". reset() puts back the defaults.
 */
package com.yc.pedometer.sdk;

import android.content.Context;

import com.yc.pedometer.info.SleepTimeInfo;

import java.util.ArrayList;
import java.util.List;

public final class BandStandIn {

    /** Bluetooth name and address; connect() succeeds only for this address. */
    public static String name;
    public static String address;
    /** Firmware version, sent with READ_BLE_VERSION_ACTION. */
    public static String version;
    /** Battery percent, sent with READ_BATTERY_ACTION. */
    public static int battery;
    /** Steps counted today. */
    public static int steps;
    /** Last night's sleep; null when the band has none. */
    public static SleepTimeInfo sleepInfo;
    /** Heart rate (beats per minute) the band measures. */
    public static int heartRate;
    /** Whether the band is connected; set by connect()/disConnect(). */
    public static boolean connected;
    /** Commands written to the band while connected, oldest first. */
    public static final List<String> commands = new ArrayList<String>();

    static {
        reset();
    }

    private BandStandIn() {
    }

    public static void reset() {
        name = "Wristband";
        address = "00:11:22:33:44:55";
        version = "V1.0";
        battery = 100;
        steps = 0;
        sleepInfo = null;
        heartRate = 0;
        connected = false;
        commands.clear();
    }

    static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
