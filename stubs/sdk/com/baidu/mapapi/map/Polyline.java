/*
 * Stand-in for the Baidu map SDK's Polyline: the overlay BaiduMap.addOverlay returns for a
 * PolylineOptions.
 */
package com.baidu.mapapi.map;

public class Polyline extends Overlay {

    Polyline() {
    }
}
