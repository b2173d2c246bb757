/*
 * Stand-in for the Baidu location SDK's BDLocation: one location result as LocationClient
 * delivers it. Built by the stand-in LocationClient from what Android's LocationManager holds.
 * Without a fix, latitude and longitude are Double.MIN_VALUE (what the callers test for) and the
 * type is not TypeGpsLocation. Address parts are never null; they are empty when unknown.
 */
package com.baidu.location;

public class BDLocation {

    /** The result holds a position. */
    public static final int TypeGpsLocation = 1;
    /** No position was available (used by the stand-in only). */
    static final int TYPE_NO_FIX = 0;

    private int locType = TYPE_NO_FIX;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float speed;
    private float radius;
    private String addrStr = "";
    private String city = "";
    private String province = "";

    BDLocation() {
    }

    void setPosition(double latitude, double longitude, float speed, float radius) {
        this.locType = TypeGpsLocation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.radius = radius;
    }

    void setAddress(String addrStr, String city, String province) {
        this.addrStr = addrStr == null ? "" : addrStr;
        this.city = city == null ? "" : city;
        this.province = province == null ? "" : province;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Speed as the phone's location reports it (m/s). */
    public float getSpeed() {
        return speed;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
