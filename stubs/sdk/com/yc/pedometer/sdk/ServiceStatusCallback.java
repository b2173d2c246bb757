/*
 * Stand-in for the wristband SDK's ServiceStatusCallback: the state of the SDK's Bluetooth
 * service (39: the service is ready and getBleService() returns it).
 */
package com.yc.pedometer.sdk;

public interface ServiceStatusCallback {

    void OnServiceStatuslt(int status);
}
