/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of map status to apply with
 * BaiduMap.setMapStatus / animateMapStatus.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
