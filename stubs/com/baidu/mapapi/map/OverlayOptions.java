/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the description of
 * an overlay, given to BaiduMap.addOverlay, which makes the overlay from it.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    boolean visible = true;
    int zIndex;

    OverlayOptions() {
    }

    /** A new overlay holding this description's data. */
    abstract Overlay newOverlay();
}
