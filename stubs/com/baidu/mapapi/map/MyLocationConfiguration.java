/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: how the user's own
 * location is shown.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        /** The location is shown; the camera stays where it is. */
        NORMAL,
        /** The camera follows the location. */
        FOLLOWING,
        /** The camera follows the location, with a compass. */
        COMPASS
    }

    final LocationMode locationMode;
    final boolean enableDirection;
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode == null ? LocationMode.NORMAL : mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
