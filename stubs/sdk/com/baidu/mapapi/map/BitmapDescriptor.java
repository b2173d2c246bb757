/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, here only the drawable
 * resource id it names (nothing is decoded, as nothing is drawn).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private final int resourceId;
    private boolean recycled = false;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void recycle() {
        recycled = true;
    }
}
