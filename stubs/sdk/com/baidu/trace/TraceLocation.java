/*
 * Stand-in for the Baidu tracking (Yingyan) SDK's TraceLocation: a position reported for a
 * tracked entity.
 */
package com.baidu.trace;

public class TraceLocation {

    private final double latitude;
    private final double longitude;

    public TraceLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
