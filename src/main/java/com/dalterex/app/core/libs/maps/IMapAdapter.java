/*
 * Defines a single map API that hides which engine draws the map. Each implementation exposes its
 * engine's view, map and UI-settings objects through the three type parameters. Callers pass
 * option objects to addOption and get overlay handles back, which they can later remove. Events
 * come back through the four nested listener interfaces. The host screen is expected to pass its
 * lifecycle calls (onResume, onPause, onDestroy, onSaveInstanceState, onLowMemory) on to the
 * adapter.
 */
package com.dalterex.app.core.libs.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.dalterex.app.core.libs.maps.modle.LocationMode;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.core.libs.maps.modle.VMapMarker;
import com.dalterex.app.core.libs.maps.modle.VMapStatus;
import com.dalterex.app.core.libs.maps.modle.VMapZoomBound;
import com.dalterex.app.core.libs.maps.options.OptionCircle;
import com.dalterex.app.core.libs.maps.options.OptionGround;
import com.dalterex.app.core.libs.maps.options.OptionLine;
import com.dalterex.app.core.libs.maps.options.OptionMarker;
import com.dalterex.app.core.libs.maps.options.OptionPolygon;
import com.dalterex.app.core.libs.maps.options.OptionText;
import com.dalterex.app.core.libs.maps.overlays.OverlayCircle;
import com.dalterex.app.core.libs.maps.overlays.OverlayGround;
import com.dalterex.app.core.libs.maps.overlays.OverlayLine;
import com.dalterex.app.core.libs.maps.overlays.OverlayMarker;
import com.dalterex.app.core.libs.maps.overlays.OverlayPolygon;
import com.dalterex.app.core.libs.maps.overlays.OverlayText;

/**
 * MapView must be an Android View so it can sit in a layout; Map and UiSettings are engine objects
 * returned as they are by getMap and getUiSettings.
 */
public interface IMapAdapter<MapView extends android.view.View, Map, UiSettings> {

    /**
     * In AbsMapAdapter this reads a protected flag that starts as false.
     */
    boolean isSupportMap();

    /**
     * In AbsMapAdapter this also reads a protected flag that starts as false.
     */
    boolean isMapMapLoaded();

    /** 设置地图定位模式监听 */
    void setOnMapLocationModeChangeLisenter(OnMapLocationModeChangeLisenter locationModeLisenter);

    /** 设置地图点击监听 */
    void setOnMapClickListener(OnMapClickListener clickListener);

    /** 设置Marker的拖动监听 */
    void setOnMapMarkerDragListener(OnMapMarkerDragListener markerDragListener);

    /** 设置地图状态监听 */
    void setOnMapStatusChangeListener(OnMapStatusChangeListener statusChangeListener);

    /** 设置地图定位模式 */
    void setLocationMode(LocationMode locationMode);

    /** 获取当前地图定位模式 */
    LocationMode getLocationMode();

    /** 获取指定地图的放大范围 */
    VMapZoomBound getZoomBound();

    /**
     * 移动
     */
    void animateMapStatus(VMapStatus mapStatus, int duration);

    /**
     * In AbsMapAdapter, this overload and the next build a VMapStatus from the position (and zoom)
     * and hand it to the VMapStatus overload.
     */
    void animateMapStatus(VLatlng latLng, int duration);

    void animateMapStatus(VLatlng latLng, float zoom, int duration);

    /**
     * 获取地图状态
     */
    VMapStatus getMapStatus();

    /**
     * The minimum comes first here, even though the method name lists max before min.
     */
    void setMapZoomMaxAndMin(float minZoomLevel, float maxZoomLevel);

    /**
     * 计算两点差距
     */
    double getDistance( VLatlng p0, VLatlng p1);

    boolean isNeedZoomIn();

    boolean isNeedZoomOut();

    /**
     * Converts a screen pixel into a geographic point; toScreenLocation does the reverse.
     */
    VLatlng fromScreenLocation(Point point);

    Point toScreenLocation(VLatlng location);

    void setMyLocationEnabled(boolean enabled);

    /**
     * Takes the heading, the position and the speed for the my-location marker in a single call.
     */
    void setMyLocationData( float bearing, VLatlng latLng, float speed);

    void setMyLocationButtonEnabled(boolean b);

    void zoomIn(int stopMotionSpeed);

    void zoomOut(int stopMotionSpeed);

    void showScaleControl(boolean b);

    void showZoomControls(boolean b);

    void showInfoWindow(View view, VLatlng point, int yOffset);

    void hideInfoWindow();

    void setGesturesAll(boolean gesturesAll);

    void setGesturesScroll(boolean b);

    void setGesturesZoom(boolean b);

    void setGesturesRotate(boolean b);

    void setGesturesOverlooking(boolean b);

    void setCompassEnabled(boolean b);

    void onLowMemory();

    /**
     * The icon parameter is typed Object, so each implementation decides which icon type it
     * accepts.
     */
    void setMyLocationConfigeration(LocationMode locationMode, boolean b, Object icon_loc_current);

    /**
     * Each addOption overload takes one kind of option and returns the matching overlay handle,
     * which can later be passed to removeOverlay.
     */
    OverlayCircle addOption(OptionCircle optionCircle);

    OverlayLine addOption(OptionLine optionLine);

    OverlayPolygon addOption(OptionPolygon optionPolygon);

    OverlayText addOption(OptionText optionText);

    OverlayGround addOption(OptionGround optionGround);

    OverlayMarker addOption(OptionMarker optionMarker);

    /**
     * Takes the raw IOverlay, so every overlay kind goes through this one method.
     */
    void removeOverlay(IOverlay overlay);

    /**
     * The callback has two methods: onSnapshotPre, and onSnapshotReady, which receives the
     * captured Bitmap.
     */
    void snapshot(SnapshotCallback snapshotCallback);

    /**
     * Reports which engine this adapter wraps.
     */
    MapType getMapType();

    void onSaveInstanceState(Bundle outState);

    void onResume();

    void onPause();

    void onDestroy();

    /**
     * The getMapView, getMap and getUiSettings methods return the engine-specific objects typed by
     * the interface parameters.
     */
    MapView getMapView();

    Map getMap();

    void clearOverlay();

    UiSettings getUiSettings();

    /**
     * AbsMapAdapter calls this listener from setLocationMode and noticeModeChange.
     */
    interface OnMapLocationModeChangeLisenter {

        /** 定位模式改变监听方法 */
        void onModeChanged(LocationMode locationMode);
    }

    interface OnMapClickListener {

        /** 地图点击监听 */
        void onMapClick(VLatlng latlng);

        /** 地图长按监听 */
        void onMapLongClick(VLatlng latLng);

        /** 地图Marker点击监听 */
        boolean onMarkerClick(VMapMarker marker);
    }

    interface OnMapMarkerDragListener  {

        /** 开始拖动Marker */
        void onMarkerDragStart(OverlayMarker overlayMarker);

        /** 拖动Marker中 */
        void onMarkerDrag(OverlayMarker overlayMarker);

        /** 拖动Marker结束 */
        void onMarkerDragEnd(OverlayMarker overlayMarker);
    }

    interface OnMapStatusChangeListener {

        /** 地图加载完毕 */
        void onMapLoaded();

        /** 地图状态改变 */
        void onMapStatusChange(VMapStatus mapStatus);
    }

    interface SnapshotCallback {
        void onSnapshotReady(Bitmap bitmap);
        void onSnapshotPre();
    }
}
