/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the description of
 * a polygon overlay. The app sets no fields on it.
 */
package com.baidu.mapapi.map;

public final class PolygonOptions extends OverlayOptions {

    public PolygonOptions() {
    }

    @Override
    Overlay newOverlay() {
        return new Polygon();
    }
}
