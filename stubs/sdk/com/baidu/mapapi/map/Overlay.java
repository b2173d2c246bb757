/*
 * Stand-in for the Baidu map SDK's Overlay: what BaiduMap.addOverlay hands back for something
 * placed on the map.
 */
package com.baidu.mapapi.map;

public class Overlay {

    Overlay() {
    }
}
