/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the gesture and
 * compass switches of a map. The stand-in map takes no gestures, so the switches are only kept.
 */
package com.baidu.mapapi.map;

public final class UiSettings {

    private boolean rotateGestures = true;
    private boolean overlookingGestures = true;
    private boolean zoomGestures = true;
    private boolean scrollGestures = true;
    private boolean compass = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
        overlookingGestures = enabled;
        zoomGestures = enabled;
        scrollGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }
}
