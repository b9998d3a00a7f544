/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the map view. It is
 * a plain FrameLayout that draws no map; its BaiduMap keeps overlays and camera as data. The
 * lifecycle calls are tracked, and onSaveInstanceState/onCreate carry the camera across.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * Draws no map tiles, unlike the Baidu SDK's view; lifecycle calls here only set flags or pass to
 * BaiduMap.
 */
public class MapView extends FrameLayout {

    private static final String KEY_LATITUDE = "baidu_mapview_latitude";
    private static final String KEY_LONGITUDE = "baidu_mapview_longitude";
    private static final String KEY_ZOOM = "baidu_mapview_zoom";
    private static final String KEY_ROTATE = "baidu_mapview_rotate";
    private static final String KEY_OVERLOOK = "baidu_mapview_overlook";

    private final BaiduMap map;
    private boolean scaleControlShown = true;
    private boolean zoomControlsShown = true;
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        if (BitmapDescriptorFactory.context == null) {
            Context app = context.getApplicationContext();
            BitmapDescriptorFactory.context = app != null ? app : context;
        }
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Restores the camera saved by onSaveInstanceState, if the bundle holds one.
     */
    public void onCreate(Context context, Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey(KEY_ZOOM)) {
            return;
        }
        MapStatus saved = new MapStatus.Builder()
                .target(new LatLng(savedInstanceState.getDouble(KEY_LATITUDE),
                        savedInstanceState.getDouble(KEY_LONGITUDE)))
                .zoom(savedInstanceState.getFloat(KEY_ZOOM))
                .rotate(savedInstanceState.getFloat(KEY_ROTATE))
                .overlook(savedInstanceState.getFloat(KEY_OVERLOOK))
                .build();
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(saved), 0);
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
        map.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        MapStatus status = map.getMapStatus();
        outState.putDouble(KEY_LATITUDE, status.target.latitude);
        outState.putDouble(KEY_LONGITUDE, status.target.longitude);
        outState.putFloat(KEY_ZOOM, status.zoom);
        outState.putFloat(KEY_ROTATE, status.rotate);
        outState.putFloat(KEY_OVERLOOK, status.overlook);
    }

    /**
     * Only records the flag; unlike the Baidu SDK, no scale bar appears or hides.
     */
    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    /**
     * Only records the flag; no zoom buttons are shown or hidden, unlike the Baidu SDK.
     */
    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onViewSized(w, h);
    }
}
