/*
 * Stand-in for the wristband SDK's OnServerCallbackListener: hears that the firmware update
 * check has an answer (then ask Updates.getBLEVersionStatus).
 */
package com.yc.pedometer.sdk;

public interface OnServerCallbackListener {

    void OnServerCallback(int status);
}
