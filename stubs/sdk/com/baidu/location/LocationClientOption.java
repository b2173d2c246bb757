/*
 * Stand-in for the Baidu location SDK's LocationClientOption: the settings a LocationClient runs
 * with. The stand-in uses the scan span (repeat interval), the mode and GPS flag (which of the
 * phone's providers are read) and the address flag (whether the Geocoder is asked).
 */
package com.baidu.location;

public class LocationClientOption {

    /** Device_Sensors: the phone's GPS only. */
    public enum LocationMode {
        Device_Sensors
    }

    LocationMode locationMode;
    String coorType;
    int scanSpan;
    boolean isNeedAddress;
    boolean openGps;
    boolean locationNotify;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between results while started; 0 gives one result per start(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }
}
