/*
 * Holds the state that concrete map adapters share: the listeners, the current location mode, the
 * support and loaded flags, a main-thread Handler and a cached zoom bound. The constructor picks a
 * MapLifeHandler based on the concrete MapView class, and the lifecycle methods go to it. The
 * constructor calls initMap last. Because of that, a subclass's initMap runs while the superclass
 * is being built, before the subclass's own field initializers have run.
 */
package com.dalterex.app.core.libs.maps.adpters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalterex.app.core.libs.maps.IMapAdapter;
import com.dalterex.app.core.libs.maps.modle.LocationMode;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.core.libs.maps.modle.VMapStatus;
import com.dalterex.app.core.libs.maps.modle.VMapZoomBound;
import com.dalterex.app.core.libs.maps.utils.PositionUtil;

public abstract class AbsMapAdapter<VMapView extends View, VMap, VUiSettings> implements IMapAdapter<VMapView, VMap, VUiSettings> {

    /**
     * Stays null when the view is neither a Google nor a Baidu MapView; onResume, onPause and
     * onDestroy then throw a NullPointerException.
     */
    private MapLifeHandler lifeHandler;

    /**
     * Zoom pairs for each engine, lower value first.
     */
    public static float[] BAIDU_MAPZOOM = new float[]{4.0f, 18.6f};
    public static float[] GOOGLE_MAPZOOM = new float[]{2.0f, 17.1f};

    protected boolean isSupportMap = false;
    protected boolean isMapMapLoaded = false;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    protected Handler handler;
    protected Context context;

    protected LocationMode locationMode = LocationMode.NORMAL;

    protected OnMapLocationModeChangeLisenter locationModeLisenter;
    protected OnMapClickListener clickListener;
    protected OnMapMarkerDragListener markerDragListener;
    protected OnMapStatusChangeListener statusChangeListener;

    /**
     * Filled the first time getZoomBound is called and reused after that.
     */
    protected com.dalterex.app.core.libs.maps.modle.VMapZoomBound zoomBound;

    public AbsMapAdapter(Context context, VMapView mapView) {

        this.context = context;
        handler = new Handler(Looper.getMainLooper());

        if (mapView instanceof com.google.android.gms.maps.MapView) {
            lifeHandler = new MapLifeHandler<>(((com.google.android.gms.maps.MapView) mapView));
        } else if (mapView instanceof com.baidu.mapapi.map.MapView) {
            lifeHandler = new MapLifeHandler<>(((com.baidu.mapapi.map.MapView) mapView));
        }

        // Runs after context, handler and lifeHandler are set, so initMap can use all three.
        initMap(context, mapView);
    }


    protected abstract void initMap(Context context, VMapView mapView);

    @Override
    public void onResume() {
        lifeHandler.onResume();
    }

    @Override
    public void onPause() {
        lifeHandler.onPause();
    }

    @Override
    public void onDestroy() {
        lifeHandler.onDestroy();
    }


    @Override
    public boolean isSupportMap() {
        return isSupportMap;
    }

    @Override
    public boolean isMapMapLoaded() {
        return isMapMapLoaded;
    }

    @Override
    public void setOnMapLocationModeChangeLisenter(OnMapLocationModeChangeLisenter locationModeLisenter) {
        this.locationModeLisenter = locationModeLisenter;
    }

    @Override
    public LocationMode getLocationMode() {
        return this.locationMode;
    }

    /**
     * The listener is notified on every call, even when the mode has not changed.
     */
    @Override
    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
        noticeModeChange(locationMode);
    }

    /**
     * Notifies the listener without updating the stored mode.
     */
    protected void noticeModeChange(LocationMode locationMode) {
        if (null != locationModeLisenter) {
            locationModeLisenter.onModeChanged(locationMode);
        }
    }

    @Override
    public void setOnMapClickListener(OnMapClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setOnMapMarkerDragListener(OnMapMarkerDragListener markerDragListener) {
        this.markerDragListener = markerDragListener;
    }

    @Override
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener statusChangeListener) {
        this.statusChangeListener = statusChangeListener;
    }

    @Override
    public void animateMapStatus(VLatlng latLng, float zoom, int duration) {
        animateMapStatus(VMapStatus.bulid().zoom(zoom).position(latLng), duration);
    }

    @Override
    public void animateMapStatus(VLatlng latLng, int duration) {
        animateMapStatus(VMapStatus.bulid().position(latLng), duration);
    }

    @Override
    public double getDistance(VLatlng p0, VLatlng p1) {
        return PositionUtil.getDistance(p0, p1);
    }

    @Override
    public VMapZoomBound getZoomBound() {
        if (null == zoomBound) {
            // The bound is worked out only once, from the zoom at that moment, with the zoom cut
            // to an int. For example, a zoom of 15.7 gives 15, and a null status gives 0. Later
            // zoom changes do not refresh the cached bound.
            VMapStatus mapStatus = getMapStatus();
            zoomBound = VMapZoomBound.getBoundByZoom(getMapType(), (int) (null == mapStatus ? 0.0f : mapStatus.getZoom()));
        }
        return zoomBound;
    }

}
