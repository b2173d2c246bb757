/*
 * Stand-in for the wristband SDK's GlobalVariable: the name of the SDK's settings file (which
 * holds "ble_connected") and the broadcasts carrying the band's firmware version (extra
 * "get_ble_version", a String) and battery level (extra "get_ble_battery", an int percent).
 */
package com.yc.pedometer.utils;

public class GlobalVariable {

    public static final String SettingSP = "com.yc.pedometer.settings";
    public static final String READ_BATTERY_ACTION = "com.yc.pedometer.READ_BATTERY_ACTION";
    public static final String READ_BLE_VERSION_ACTION = "com.yc.pedometer.READ_BLE_VERSION_ACTION";

    private GlobalVariable() {
    }
}
