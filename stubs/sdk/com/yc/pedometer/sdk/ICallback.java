/*
 * Stand-in for the wristband SDK's ICallback: what the band's Bluetooth service reports. The
 * stand-in only calls OnResult, with these status codes:
 * 20 connected, 19 disconnected (or the connection failed), 6 ready to sync, 2 step sync done,
 * 5 sleep sync done, 23 rate sync done, 10 band clock synced (the last step of a sync).
 */
package com.yc.pedometer.sdk;

public interface ICallback {

    void OnResult(boolean isSuc, int serviceStatus);

    void OnDataResult(boolean isSuc, int serviceStatus, byte[] data);

    void onCharacteristicWriteCallback(int status);

    void onControlDialCallback(boolean isSuc, int clockType, int alarmHour);

    void onIbeaconWriteCallback(boolean isSuc, int index, int count, String iBeanName);

    void onQueryDialModeCallback(boolean isSuc, int oldDialMode, int currentDialMode, int timeDialOffsetMinute);

    void onSportsTimeCallback(boolean isSuc, String openSportsTimeFunction, int timingMeasurementTimer,
            int closeSportsTimeFunction);
}
