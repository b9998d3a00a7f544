/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the map controller
 * of a MapView. It draws no tiles; it keeps the overlays it is given (in the order added), the
 * camera it is set to, the own-location data and the info window, and calls the app's listeners:
 * map loaded once the view has a size, and camera changes after each animateMapStatus (the change
 * itself takes effect at once). Callbacks are posted to the main thread.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private static final float DEFAULT_MAX_ZOOM = 21f;
    private static final float DEFAULT_MIN_ZOOM = 4f;
    /** The camera of a new map: Beijing at city level. */
    private static final LatLng DEFAULT_TARGET = new LatLng(39.915, 116.404);
    private static final float DEFAULT_ZOOM = 12f;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();

    private float maxZoom = DEFAULT_MAX_ZOOM;
    private float minZoom = DEFAULT_MIN_ZOOM;
    private MapStatus status = new MapStatus.Builder().target(DEFAULT_TARGET).zoom(DEFAULT_ZOOM)
            .rotate(0f).overlook(0f).build();

    private boolean loaded;
    private boolean destroyed;

    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private InfoWindow infoWindow;

    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLongClickListener longClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener clickListener;
    private OnMarkerDragListener markerDragListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    // ---- zoom and camera

    /**
     * A pair with max below min is ignored. The current zoom is brought into the new range.
     */
    public void setMaxAndMinZoomLevel(float max, float min) {
        if (max < min) {
            return;
        }
        maxZoom = max;
        minZoom = min;
        float zoom = clampZoom(status.zoom);
        if (zoom != status.zoom) {
            status = new MapStatus(status.target, zoom, status.rotate, status.overlook,
                    status.targetScreen, status.setFields);
        }
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    /**
     * The current camera, with targetScreen filled in (the view centre unless one was set).
     */
    public MapStatus getMapStatus() {
        return new MapStatus(status.target, status.zoom, status.rotate, status.overlook,
                targetScreen(), status.setFields | MapStatus.SET_TARGET_SCREEN);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(status, targetScreen(), mapView.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the camera at once (there is nothing to animate) and then reports the change to the
     * status listener: start, change, finish. A null update is ignored.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        if (update == null) {
            return;
        }
        setStatus(update.applyTo(status));
    }

    private void setStatus(MapStatus newStatus) {
        float zoom = clampZoom(newStatus.zoom);
        status = new MapStatus(newStatus.target, zoom, newStatus.rotate, newStatus.overlook,
                newStatus.targetScreen, newStatus.setFields);
        final MapStatus reported = getMapStatus();
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusChangeListener;
                if (listener == null || destroyed) {
                    return;
                }
                listener.onMapStatusChangeStart(reported);
                listener.onMapStatusChange(reported);
                listener.onMapStatusChangeFinish(reported);
            }
        });
    }

    private float clampZoom(float zoom) {
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    private Point targetScreen() {
        if (status.targetScreen != null) {
            return new Point(status.targetScreen);
        }
        return new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
    }

    // ---- overlays

    /**
     * Makes the overlay the options describe and keeps it; null for null options.
     */
    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.newOverlay();
        overlay.visible = options.visible;
        overlay.zIndex = options.zIndex;
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
    }

    /**
     * Removes every overlay and the info window.
     */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
    }

    // ---- own location and info window

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    /**
     * Keeps the location. In the FOLLOWING and COMPASS modes, with the layer enabled, the camera
     * moves to it.
     */
    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        if (data == null || !myLocationEnabled || myLocationConfiguration == null
                || myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.NORMAL) {
            return;
        }
        setStatus(new MapStatus(new LatLng(data.latitude, data.longitude), status.zoom, status.rotate,
                status.overlook, status.targetScreen, status.setFields));
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    // ---- snapshot

    /**
     * Posts the view drawn into a bitmap (no tiles, only what the view itself draws); null while
     * the view has no size.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                int width = mapView.getWidth();
                int height = mapView.getHeight();
                if (width > 0 && height > 0) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    mapView.draw(new Canvas(bitmap));
                }
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    // ---- view events

    /** Called by MapView when its size changes: the first non-empty size loads the map. */
    void onViewSized(int width, int height) {
        if (loaded || destroyed || width <= 0 || height <= 0) {
            return;
        }
        loaded = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = mapLoadedCallback;
                if (callback != null && !destroyed) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    void onDestroy() {
        destroyed = true;
        clear();
        handler.removeCallbacksAndMessages(null);
    }

    // ---- listeners

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        /** reason: what started the change. */
        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }
}
