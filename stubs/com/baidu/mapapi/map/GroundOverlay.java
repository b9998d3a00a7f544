/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: an image laid over
 * a latitude/longitude box.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class GroundOverlay extends Overlay {

    BitmapDescriptor image;
    LatLngBounds bounds;
    float transparency;

    GroundOverlay() {
    }
}
