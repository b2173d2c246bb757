/*
 * Stand-in for the Baidu map SDK's OverlayOptions: the description of something to place on the
 * map (MarkerOptions, PolylineOptions).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
