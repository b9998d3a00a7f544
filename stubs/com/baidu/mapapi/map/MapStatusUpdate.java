/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a change of the map
 * camera, made by MapStatusUpdateFactory and applied by BaiduMap.animateMapStatus.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    /** Fields to set, or null for a pure zoom step. */
    private final MapStatus status;
    private final float zoomBy;

    MapStatusUpdate(MapStatus status, float zoomBy) {
        this.status = status;
        this.zoomBy = zoomBy;
    }

    /**
     * The camera after this update: the fields the update's status was built with replace those
     * of the current one, and a zoom step is added to the current zoom. The caller clamps the zoom.
     */
    MapStatus applyTo(MapStatus current) {
        if (status == null) {
            return new MapStatus(current.target, current.zoom + zoomBy, current.rotate,
                    current.overlook, current.targetScreen, current.setFields);
        }
        return new MapStatus(
                status.isSet(MapStatus.SET_TARGET) && status.target != null ? status.target : current.target,
                status.isSet(MapStatus.SET_ZOOM) ? status.zoom : current.zoom,
                status.isSet(MapStatus.SET_ROTATE) ? status.rotate : current.rotate,
                status.isSet(MapStatus.SET_OVERLOOK) ? status.overlook : current.overlook,
                status.isSet(MapStatus.SET_TARGET_SCREEN) ? status.targetScreen : current.targetScreen,
                current.setFields | status.setFields);
    }
}
