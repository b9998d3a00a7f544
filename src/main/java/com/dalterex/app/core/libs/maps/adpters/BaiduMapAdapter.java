/*
 * Adapts the Baidu map SDK to the app's map abstraction by wrapping a Baidu MapView and its
 * BaiduMap controller behind the AbsMapAdapter methods. initMap stores the view and hands its map
 * to onMapReady, which configures zoom limits, caches the UiSettings and registers SDK callbacks
 * that convert Baidu types (LatLng, Marker, MapStatus) into the app's VLatlng, VMapMarker,
 * OverlayMarker and VMapStatus before forwarding them to listener fields. Until onMapReady has
 * stored bdMap, almost every public method checks for null and either returns early or returns
 * null. Overlays are added from Option objects and come back wrapped in Overlay classes. Snapshots
 * run a background wait-then-post sequence that calls the callback's onSnapshotPre before the SDK
 * snapshot.
 */
package com.dalterex.app.core.libs.maps.adpters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.GroundOverlay;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.dalterex.app.core.libs.maps.IMapAdapter;
import com.dalterex.app.core.libs.maps.IOverlay;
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
import com.dalterex.app.core.libs.maps.utils.PositionUtil;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;

public class BaiduMapAdapter extends AbsMapAdapter<com.baidu.mapapi.map.MapView, BaiduMap, com.baidu.mapapi.map.UiSettings> {
    public static final float DFT_BDMAP_ZOOM = 14f;
    private static String TAG = BaiduMapAdapter.class.getSimpleName();
    /**
     * Controller taken from the view in onMapReady; it stays null if the view supplied none, and
     * most methods then do nothing or return null.
     */
    private BaiduMap bdMap;
    private com.baidu.mapapi.map.MapView mapView;
    /**
     * Cached from bdMap in onMapReady; the gesture and compass setters quietly do nothing while it
     * is null.
     */
    private com.baidu.mapapi.map.UiSettings uiSettings;

    public MapType getMapType() {
        return MapType.BAIDU;
    }

    /**
     * mapView is stored first because onMapReady calls mapView.onCreate and the status listener
     * later reads the view's width and height.
     */
    protected void initMap(Context context, com.baidu.mapapi.map.MapView mapView) {
        this.mapView = mapView;
        onMapReady(mapView.getMap());
    }

    @Override
    public void onLowMemory() {

    }


    public BaiduMapAdapter(Context context, com.baidu.mapapi.map.MapView mapView) {
        super(context, mapView);
    }

    /**
     * A null map is only logged, so bdMap stays null and isSupportMap is not set here.
     */
    public void onMapReady(BaiduMap baiduMap) {
        if (baiduMap == null) {
            VLog.i(TAG, "baiduMap is null by mapView");
            return;
        }
        bdMap = baiduMap;
        // The view's onCreate is called before any map configuration below.
        mapView.onCreate(context,null);
        isSupportMap = true;
        // Element 1 of BAIDU_MAPZOOM is passed as the maximum and element 0 as the minimum,
        // matching the (max, min) order used in setMapZoomMaxAndMin.
        bdMap.setMaxAndMinZoomLevel(BAIDU_MAPZOOM[1], BAIDU_MAPZOOM[0]);
        uiSettings = bdMap.getUiSettings();
        initListener();
        try {
            // Clearing FLAG_DIM_BEHIND only applies when the context is an Activity; any failure
            // is logged and setup is still treated as complete.
            if (context instanceof Activity) {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }


    /**
     * Registers every SDK callback once bdMap is set; each one checks its listener field at event
     * time, so listeners may be assigned before or after this runs.
     */
    private void initListener() {



        bdMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // isMapMapLoaded is set even when no status listener is registered.
                isMapMapLoaded = true;
                if (statusChangeListener != null) {
                    statusChangeListener.onMapLoaded();
                }
            }
        });


        bdMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                VLog.v(TAG, "MapStatus zoom=" + mapStatus.zoom);
                // The screen-to-geo bounds are recomputed only on the first change or when the
                // zoom differs from the cached one; for example, panning at a steady zoom of 14
                // keeps the existing zoomBound.
                if (zoomBound == null || zoomBound.zoom != mapStatus.zoom) {
                    int w = mapView.getWidth();
                    int h = mapView.getHeight();
                    // Before layout the view reports 0 by 0, so measuring is skipped and the next
                    // zoom change tries again.
                    if (w > 0 && h > 0) {
                        VLatlng topLeft = fromScreenLocation(new Point(0, 0));
                        VLatlng topRight = fromScreenLocation(new Point(w, 0));
                        VLatlng bottomLeft = fromScreenLocation(new Point(0, h));

                        // Any corner can be null when the projection is not yet available, in
                        // which case the old zoomBound is kept.
                        if (topLeft != null && topRight != null && bottomLeft != null) {
                            double width = PositionUtil.getDistance(topLeft, topRight);
                            double height = PositionUtil.getDistance(topLeft, bottomLeft);
                            // Latitude span comes from the left edge (top to bottom) and longitude
                            // span from the top edge (left to right), both as absolute
                            // differences.
                            double lat = Math.abs(topLeft.latitude - bottomLeft.latitude);
                            double lng = Math.abs(topLeft.longitude - topRight.longitude);
                            zoomBound = new VMapZoomBound(mapStatus.zoom, w, h, width, height, lat, lng);
                        }
                    }
                }

                // Every status change is forwarded, whether or not zoomBound was updated.
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChange(new VMapStatus(mapStatus));
                }
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            }
        });

        bdMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (clickListener != null) {
                    clickListener.onMapLongClick(new VLatlng(latLng));
                }
            }
        });

        bdMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (clickListener != null) {
                    // The listener's boolean goes back to the SDK; false is returned when no
                    // listener is set.
                    return clickListener.onMarkerClick(new VMapMarker(marker));
                }
                return false;
            }
        });

        bdMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (clickListener != null) {
                    clickListener.onMapClick(new VLatlng(latLng));
                }
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });

        bdMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                if (markerDragListener != null) {
                    // A new OverlayMarker wrapper is built around the SDK marker for each drag
                    // event.
                    markerDragListener.onMarkerDragStart(new OverlayMarker(marker));
                }
            }

            public void onMarkerDragEnd(Marker marker) {
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragEnd(new OverlayMarker(marker));
                }
            }

            public void onMarkerDrag(Marker marker) {
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDrag(new OverlayMarker(marker));
                }
            }
        });
    }

    @Override
    public BaiduMap getMap() {
        return bdMap;
    }

    @Override
    public com.baidu.mapapi.map.MapView getMapView() {
        return mapView;
    }

    @Override
    public com.baidu.mapapi.map.UiSettings getUiSettings() {
        return uiSettings;
    }

    @Override
    public void removeOverlay(IOverlay overlay) {
        if (overlay == null) {
            return;
        }
        // Only wrappers whose Baidu object is an SDK Overlay are removed; any other value leaves
        // the map unchanged.
        if (overlay.getBaidu() instanceof Overlay) {
            ((Overlay) overlay.getBaidu()).remove();
        }
    }

    @Override
    public void clearOverlay() {
        if (bdMap != null) {
            bdMap.clear();
        }
    }

    @Override
    public void setMapZoomMaxAndMin(float maxZoom, float minZoom) {
        if (bdMap != null) {
            bdMap.setMaxAndMinZoomLevel(maxZoom, minZoom);
        }
    }

    @Override
    public Point toScreenLocation(VLatlng v) {
        // Returns null when the map or its projection is not ready, so callers must handle a null
        // point.
        if (v == null || bdMap == null) {
            return null;
        }
        Projection projection = bdMap.getProjection();
        if (projection == null) {
            VLog.v(TAG, "toScreenLocation fail : bdMap.getProjection == null");
            return null;
        }
        return projection.toScreenLocation(v.getBaidu());
    }

    @Override
    public VLatlng fromScreenLocation(Point point) {
        if (point == null || bdMap == null) {
            return null;
        }
        Projection projection = bdMap.getProjection();
        if (projection == null) {
            VLog.v(TAG, "fromScreenLocation fail : bdMap.getProjection == null");
            return null;
        }
        // The projected LatLng is wrapped in a VLatlng; onMapStatusChange relies on this to turn
        // screen corners into geographic corners.
        return new VLatlng(projection.fromScreenLocation(point));
    }

    @Override
    public void animateMapStatus(VMapStatus vms, int duration) {
        if (vms == null || bdMap == null) {
            return;
        }

        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(vms.getBaidu());
        if (statusUpdate != null) {
            // Durations below 1 are raised to 1, so 0 or a negative value gives a near-instant
            // animation instead of being passed to the SDK.
            if (duration < 1) {
                duration = 1;
            }
            bdMap.animateMapStatus(statusUpdate, duration);
        }
    }

    @Override
    public void setGesturesAll(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setAllGesturesEnabled(enable);
        }
    }

    @Override
    public void showScaleControl(boolean show) {
        if (mapView != null) {
            mapView.showScaleControl(show);
        }

    }

    @Override
    public void showZoomControls(boolean show) {
        if (mapView != null) {
            mapView.showZoomControls(show);
        }
    }

    @Override
    public void setGesturesRotate(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setRotateGesturesEnabled(enable);
        }
    }

    @Override
    public void setGesturesOverlooking(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setOverlookingGesturesEnabled(enable);
        }
    }

    @Override
    public void setGesturesZoom(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setZoomGesturesEnabled(enable);
        }
    }

    @Override
    public void setCompassEnabled(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setCompassEnabled(enable);
        }
    }

    @Override
    public void setGesturesScroll(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setScrollGesturesEnabled(enable);
        }
    }

    @Override
    public void zoomIn(int duration) {
        if (bdMap != null) {
            if (duration < 1) {
                duration = 1;
            }
            bdMap.animateMapStatus(MapStatusUpdateFactory.zoomIn(), duration);
        }
    }

    @Override
    public void zoomOut(int duration) {
        if (bdMap != null) {
            if (duration < 1) {
                duration = 1;
            }
            bdMap.animateMapStatus(MapStatusUpdateFactory.zoomOut(), duration);
        }
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        if (bdMap != null) {
            bdMap.setMyLocationEnabled(enabled);
        }
    }

    @Override
    public boolean isNeedZoomIn() {
        if (bdMap == null) {
            return false;
        }
        float maxZoom = bdMap.getMaxZoomLevel();
        // A one-level margin is kept below the maximum: with max 21, zoom 19.5 gives 20 > 19.5 and
        // returns true, while zoom 20.5 returns false.
        return maxZoom - 1f > bdMap.getMapStatus().zoom;
    }

    @Override
    public boolean isNeedZoomOut() {
        if (bdMap == null) {
            return false;
        }
        float minZoom = bdMap.getMinZoomLevel();
        // Unlike isNeedZoomIn, this has no margin and is false only once zoom equals or goes below
        // the minimum.
        return bdMap.getMapStatus().zoom > minZoom;
    }

    @Override
    public VMapStatus getMapStatus() {
        if (bdMap == null) {
            return null;
        }
        return new VMapStatus(bdMap.getMapStatus());
    }

    @Override
    public void setMyLocationConfigeration(LocationMode mode, boolean enable, Object icon) {
        if (bdMap == null) {
            return;
        }
        MyLocationConfiguration.LocationMode bdMode;
        // Any mode other than FOLLOWING or COMPASS, null included, falls back to NORMAL.
        if(mode == LocationMode.FOLLOWING){
            bdMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        }else if(mode == LocationMode.COMPASS){
            bdMode = MyLocationConfiguration.LocationMode.COMPASS;
        }else {
            bdMode = MyLocationConfiguration.LocationMode.NORMAL;
        }
        // A non-null icon must be a BitmapDescriptor, otherwise the cast throws
        // ClassCastException.
        if (icon == null){
            bdMap.setMyLocationConfigeration(new MyLocationConfiguration(bdMode,enable,null));
        }else {
            bdMap.setMyLocationConfigeration(new MyLocationConfiguration(bdMode,enable, (BitmapDescriptor) icon));
        }
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {

    }

    @Override
    public void setMyLocationData(float accuracy, VLatlng latLng, float direction) {
        if (bdMap == null || latLng == null) {
            return;
        }
        LatLng ll = latLng.getBaidu();
        // Latitude and longitude are taken from the converted Baidu LatLng, so they are in the
        // SDK's coordinate form.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(accuracy)
                .direction(direction).latitude(ll.latitude)
                .longitude(ll.longitude).build();

        bdMap.setMyLocationData(locData);
    }

    @Override
    public void showInfoWindow(View view, VLatlng latLng, int offsetY) {
        if (bdMap == null) {
            return;
        }
        // latLng must be non-null because getBaidu is called on it without a check; offsetY is
        // passed straight to the SDK's InfoWindow.
        InfoWindow infoWindow = new InfoWindow(view, latLng.getBaidu(), offsetY);
        bdMap.showInfoWindow(infoWindow);
    }

    @Override
    public void hideInfoWindow() {
        if (bdMap == null) {
            return;
        }
        bdMap.hideInfoWindow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void snapshot(final IMapAdapter.SnapshotCallback callback) {
        if (bdMap != null&&callback!=null) {
            // The work runs on a VRunnable worker so that the waits below do not block the thread
            // behind handler; nothing happens if the map or callback is null.
            new VRunnable("baidu_snapshot") {
                long start;
                volatile boolean isPreOk = false;
                @Override
                public void vrun() {
                    start = System.currentTimeMillis();
                    int try_count = 0;

                    // wait a few seconds for the map view to be laid out
                    while (mapView.getWidth() < 1 && mapView.getHeight() < 1) {
                        // The loop continues only while both width and height are below 1;
                        // try_count is checked after each one-second sleep, so it breaks after the
                        // fifth sleep, waiting about 5 seconds at most.
                        TimeUtils.sleep(1000);
                        if(try_count++>3){
                            break;
                        }
                    }
                    VLog.v(TAG, "baidu_snapshot wait mapview layout time: " + (System.currentTimeMillis() - start));

                    // onSnapshotPre is posted through handler, and the worker polls for it below
                    // before continuing.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                callback.onSnapshotPre();
                            } finally {
                                // Setting the flag in finally means an exception in onSnapshotPre
                                // still releases the polling loop, which would otherwise spin
                                // forever.
                                isPreOk = true;
                            }
                        }
                    });
                    // isPreOk is volatile so that the write made on the handler's thread becomes
                    // visible to this worker's 50 ms polling.
                    while (!isPreOk){
                        TimeUtils.sleep(50);
                    }
                    VLog.v(TAG, "baidu_snapshot wait onSnapshotPre() time: " + (System.currentTimeMillis() - start));
                    // The SDK snapshot is requested 1800 ms after onSnapshotPre has finished,
                    // through the same handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VLog.v(TAG, "baidu_snapshot start snapshot() time: " + (System.currentTimeMillis() - start));

                                // onSnapshotReady receives the SDK's bitmap unchanged; exceptions
                                // thrown while requesting the snapshot are only logged, and the
                                // callback is then never told.
                                bdMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                                    @Override
                                    public void onSnapshotReady(Bitmap bitmap) {
                                        VLog.v(TAG, "baidu_snapshot start onSnapshotReady() time: " + (System.currentTimeMillis() - start));

                                        callback.onSnapshotReady(bitmap);
                                    }
                                });
                            } catch (Exception e) {
                                VLog.e(TAG, e);
                            }
                        }
                    }, 1800);
                }
            }.start();

        }
    }







    /**
     * Each addOption overload casts the SDK's returned Overlay to the shape that matches its
     * option type and wraps it, returning null if the option or the map is null.
     */
    @Override
    public OverlayCircle addOption(OptionCircle option) {
        if(option==null||bdMap==null){
            return null;
        }
        return new OverlayCircle((Circle) bdMap.addOverlay(option.getBaidu()));
    }

    @Override
    public OverlayGround addOption(OptionGround option) {
        if(option==null||bdMap==null){
            return null;
        }
        return new OverlayGround((GroundOverlay) bdMap.addOverlay(option.getBaidu()));
    }

    @Override
    public OverlayLine addOption(OptionLine option) {
        if(option==null||bdMap==null){
            return null;
        }
        // OverlayLine also receives the option's point list along with the Polyline.
        return new OverlayLine((Polyline) bdMap.addOverlay(option.getBaidu()),option.getPoints());
    }

    @Override
    public OverlayMarker addOption(OptionMarker option) {
        if(option==null||bdMap==null){
            return null;
        }
        return new OverlayMarker((Marker) bdMap.addOverlay(option.getBaidu()));
    }

    @Override
    public OverlayPolygon addOption(OptionPolygon option) {
        if(option==null||bdMap==null){
            return null;
        }
        return new OverlayPolygon((Polygon) bdMap.addOverlay(option.getBaidu()));
    }

    @Override
    public OverlayText addOption(OptionText option) {
        if(option==null||bdMap==null){
            return null;
        }
        return new OverlayText((Text) bdMap.addOverlay(option.getBaidu()));
    }
}
