/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory: makes marker images from drawable
 * resources. Needs no context, as callers build them in field initialisers.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
