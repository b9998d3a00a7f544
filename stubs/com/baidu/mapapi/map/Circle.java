/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a circle overlay
 * (centre, radius in metres, fill and border).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {

    LatLng center;
    int radius;
    int fillColor;
    Stroke stroke;

    Circle() {
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
