/*
 * Stand-in for the Baidu map SDK's LatLngBounds: the box around the points given to its Builder.
 * getCenter() is the middle of that box.
 */
package com.baidu.mapapi.model;

public class LatLngBounds {

    /**
     * This stub keeps the four edges private, unlike the Baidu SDK's LatLngBounds, which exposes
     * its corners as the public LatLng fields northeast and southwest.
     */
    private final double south;
    private final double west;
    private final double north;
    private final double east;

    private LatLngBounds(double south, double west, double north, double east) {
        this.south = south;
        this.west = west;
        this.north = north;
        this.east = east;
    }

    public LatLng getCenter() {
        return new LatLng((south + north) / 2, (west + east) / 2);
    }

    public static class Builder {

        private double south = Double.NaN;
        private double west = Double.NaN;
        private double north = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            if (Double.isNaN(south)) {
                south = north = point.latitude;
                west = east = point.longitude;
            } else {
                south = Math.min(south, point.latitude);
                north = Math.max(north, point.latitude);
                west = Math.min(west, point.longitude);
                east = Math.max(east, point.longitude);
            }
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(south, west, north, east);
        }
    }
}
