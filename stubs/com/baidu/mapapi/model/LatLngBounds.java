/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the smallest
 * latitude/longitude box holding a set of points, made with a Builder.
 */
package com.baidu.mapapi.model;

public class LatLngBounds {

    final LatLng northeast;
    final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public static final class Builder {

        private double north = Double.NaN;
        private double south;
        private double east;
        private double west;

        public Builder() {
        }

        /**
         * Grows the box to hold the point. A null point is ignored.
         */
        public Builder include(LatLng point) {
            if (point == null) {
                return this;
            }
            if (Double.isNaN(north)) {
                north = south = point.latitude;
                east = west = point.longitude;
            } else {
                north = Math.max(north, point.latitude);
                south = Math.min(south, point.latitude);
                east = Math.max(east, point.longitude);
                west = Math.min(west, point.longitude);
            }
            return this;
        }

        /**
         * Null when no point was included.
         */
        public LatLngBounds build() {
            if (Double.isNaN(north)) {
                return null;
            }
            return new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
        }
    }
}
