/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: an object on a map,
 * as data. remove() takes it off the map it was added to; the stand-in draws nothing.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {

    /** The map holding this overlay; null once removed. */
    BaiduMap map;
    boolean visible = true;
    int zIndex;

    Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }
}
