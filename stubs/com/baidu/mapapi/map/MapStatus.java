/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the camera of a map
 * (centre, zoom level, rotation, overlook, and where on screen the centre sits).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    static final int SET_TARGET = 1;
    static final int SET_ZOOM = 1 << 1;
    static final int SET_ROTATE = 1 << 2;
    static final int SET_OVERLOOK = 1 << 3;
    static final int SET_TARGET_SCREEN = 1 << 4;

    public final LatLng target;
    public final float zoom;
    public final float rotate;
    public final float overlook;
    /** The screen point of target; null when the view centre is meant. */
    public final Point targetScreen;

    /** Which fields were given to the Builder; an update leaves the other ones as they were. */
    final int setFields;

    MapStatus(LatLng target, float zoom, float rotate, float overlook, Point targetScreen, int setFields) {
        this.target = target;
        this.zoom = zoom;
        this.rotate = rotate;
        this.overlook = overlook;
        this.targetScreen = targetScreen;
        this.setFields = setFields;
    }

    boolean isSet(int field) {
        return (setFields & field) != 0;
    }

    @Override
    public String toString() {
        return "MapStatus[target=" + target + ", zoom=" + zoom + ", rotate=" + rotate
                + ", overlook=" + overlook + ", targetScreen=" + targetScreen + "]";
    }

    public static final class Builder {

        private LatLng target;
        private float zoom;
        private float rotate;
        private float overlook;
        private Point targetScreen;
        private int setFields;

        public Builder() {
        }

        public Builder target(LatLng target) {
            this.target = target;
            setFields |= SET_TARGET;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            setFields |= SET_ZOOM;
            return this;
        }

        public Builder rotate(float rotate) {
            this.rotate = rotate;
            setFields |= SET_ROTATE;
            return this;
        }

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            setFields |= SET_OVERLOOK;
            return this;
        }

        public Builder targetScreen(Point targetScreen) {
            this.targetScreen = targetScreen == null ? null : new Point(targetScreen);
            setFields |= SET_TARGET_SCREEN;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, rotate, overlook, targetScreen, setFields);
        }
    }
}
