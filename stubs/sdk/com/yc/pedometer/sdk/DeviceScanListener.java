/*
 * Part of the stand-in for the wristband SDK (com.yc.pedometer): hears each band that
 * BLEServiceOperate.startLeScan finds, by its Bluetooth name and address.
 */
package com.yc.pedometer.sdk;

public interface DeviceScanListener {

    void onDeviceFound(String name, String address);
}
