/*
 * Wraps a Google Maps MapView behind the app's map adapter interface, converting the app's own
 * option, overlay, lat/lng and status types to and from Google Maps types. initMap starts the map
 * loading in the background. Until onMapReady stores the GoogleMap and its UiSettings, almost
 * every method checks for null and then does nothing or returns null. onMapReady installs
 * listeners that pass camera, load, click and marker-drag events to the base-class listener
 * fields; the camera listener also caps the zoom and recomputes zoomBound. The user's location is
 * shown by pushing fixes through setMyLocationData into a custom LocationSource, which the
 * lifecycle methods pause and resume.
 */
package com.dalterex.app.core.libs.maps.adpters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;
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

public class GoogleMapAdapter
		extends AbsMapAdapter<com.google.android.gms.maps.MapView, GoogleMap,com.google.android.gms.maps.UiSettings>
		implements OnMapReadyCallback {
	private static String TAG = "GoogleMapAdapter";
	/**
	 * Null until onMapReady runs; the null checks throughout treat that as "map not available
	 * yet".
	 */
	private GoogleMap ggMap;
	private com.google.android.gms.maps.UiSettings uiSettings;
	private com.google.android.gms.maps.MapView mapView;
	/**
	 * Created by setMyLocationEnabled when location display is first switched on, and cleared in
	 * onDestroy; setMyLocationData pushes fixes to the map only while this is non-null.
	 */
	private MyLocationSource mLocationSource;
	/**
	 * Last position passed to setMyLocationData, or the camera target if updateMyLocation runs
	 * before any fix arrives; this is the point the camera follows.
	 */
	private VLatlng mLocationLatlng;

	
	public GoogleMapAdapter(Context context, com.google.android.gms.maps.MapView mapView ){
		super(context, mapView);
	}
	
	@Override
	public MapType getMapType() {
		return MapType.GOOGLE;
	}

	@Override
	protected void initMap(Context context, com.google.android.gms.maps.MapView mapView) {
		this.mapView=mapView ;
		MapsInitializer.initialize(context);
		// Passing null to onCreate starts the view with no saved state.
		mapView.onCreate(null);
		// The GoogleMap is delivered later to onMapReady, so ggMap and uiSettings are still null
		// right after this returns.
		mapView.getMapAsync(this);
		
	}
	/**
	 * 地图就绪回调
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		this.ggMap=map ;
		this.isSupportMap=true ;
		// uiSettings is taken only here, so the gesture and control setters below do nothing
		// before the map is ready.
		uiSettings=ggMap.getUiSettings() ;
		// Listeners are attached only once the map exists; no events are forwarded before this
		// point.
		initListener() ;
		
	}
	

	/**
	 * 初始化监听
	 *
	 */
	private void initListener() {
		// 地图状态变化监听
		ggMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition mapPosition) {
				VLog.v(TAG, "MapStatus zoom=" + mapPosition.zoom);
				// When the user zooms past GOOGLE_MAPZOOM[1], resetStatus animates the camera back
				// to that level; the rest of this callback still runs with the zoom that was
				// reported.
				if(mapPosition.zoom> GOOGLE_MAPZOOM[1]){
					//超过 地图图片所能展现的级别
					resetStatus(mapPosition, GOOGLE_MAPZOOM[1]) ;
				}
				//计算是否需要更新 缩放范围
				if(zoomBound==null ||zoomBound.zoom!=mapPosition.zoom){
					// zoomBound is rebuilt only when the reported zoom differs exactly from the
					// cached one, so panning at a fixed zoom reuses it. Width and height are 0
					// before layout, and then no bound is computed.
					int mWidth=mapView.getWidth() ;
					int mHeight=mapView.getHeight() ;
					if(mWidth>0&&mHeight>0){
						// Three corners are projected: top-left to top-right gives the ground
						// width, and top-left to bottom-left gives the ground height, both
						// measured with PositionUtil.getDistance.
						VLatlng LeftTop=fromScreenLocation(new Point(0, 0)) ;
						VLatlng RightTop=fromScreenLocation(new Point(mWidth, 0)) ;
						VLatlng LeftBottom=fromScreenLocation(new Point(0, mHeight)) ;
						// fromScreenLocation returns null when the projection is unavailable; any
						// null corner skips the update and leaves the old zoomBound in place.
						if(LeftTop!=null&&RightTop!=null&&LeftBottom!=null){
							double width=PositionUtil.getDistance(LeftTop,RightTop) ; //计算宽度
							double height=PositionUtil.getDistance(LeftTop,LeftBottom) ; //计算高度
							// These are degree spans of the visible area. For example, a top-left
							// latitude of 30.2 and a bottom-left of 30.0 give latSpan 0.2.
							double latSpan=Math.abs(LeftTop.latitude-LeftBottom.latitude) ;
							double lonSpan=Math.abs(LeftTop.longitude-RightTop.longitude) ;
							zoomBound=new VMapZoomBound(mapPosition.zoom, mWidth, mHeight, width, height, latSpan, lonSpan) ;
						}
					}
				}
				// 状态更新监听
				if (statusChangeListener != null) {
					statusChangeListener.onMapStatusChange(new VMapStatus(mapPosition));
				}
			}
		});

		// 地图加载完成监听事件
		ggMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				isMapMapLoaded=true; //地图加载完成标志
				if (statusChangeListener != null) {
					statusChangeListener.onMapLoaded();
				}
			}
		});

		// 地图单击监听事件
		ggMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latlng) {
				// Click and long-click both go to clickListener as a VLatlng; with no listener
				// set, the event is dropped.
				if (clickListener != null) {
					clickListener.onMapClick(new VLatlng(latlng));
				}
			}
		});

		// 地图长单击监听事件
		ggMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng latlng) {
				if (clickListener != null) {
					clickListener.onMapLongClick(new VLatlng(latlng));
				}
			}
		});

		// 覆盖物单机后的监听事件
		ggMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				if (clickListener != null) {
					// The boolean goes back to Google Maps: true consumes the click, while false
					// lets the map run its default marker handling, which is also what happens
					// when no listener is set.
					return clickListener.onMarkerClick(new VMapMarker(marker));
				} else {
					return false;
				}
			}
		});

		// marker拖拽事件监听
		ggMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDragStart(Marker marker) {
				if (markerDragListener != null) {
					// Each drag callback wraps the marker in a new OverlayMarker, so the listener
					// gets a different wrapper object per event around the same Marker.
					markerDragListener.onMarkerDragStart(new OverlayMarker(marker));
				}
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				if (markerDragListener != null) {
					markerDragListener.onMarkerDragEnd(new OverlayMarker(marker));
				}
			}

			@Override
			public void onMarkerDrag(Marker marker) {
				if (markerDragListener != null) {
					markerDragListener.onMarkerDrag(new OverlayMarker(marker));
				}
			}
		});

	}
	
	
	

	@Override
	public void onResume() {
		super.onResume();
		// The location source is paused together with the view; fixes pushed while it is paused
		// are dropped rather than queued, as MyLocationSource.setLocation shows.
		if (mLocationSource != null) {
			mLocationSource.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mLocationSource != null) {
			mLocationSource.onPause();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// With the source dropped, later setMyLocationData calls no longer push fixes to the map,
		// but they still recenter the camera if the map is set.
		mLocationSource = null;
	}


	/**
	 * 返回地图
	 * 
	 * @return
	 */
	@Override
	public GoogleMap getMap() {
		return ggMap;
	}
	
	@Override
	public com.google.android.gms.maps.MapView getMapView() {
		return this.mapView ;
	}
	
	@Override
	public com.google.android.gms.maps.UiSettings getUiSettings() {
		return this.uiSettings ;
	}

	
	@Override
	public void removeOverlay(IOverlay overlay) {
		if(overlay!=null&&ggMap!=null){
			// Removal dispatches on the runtime type of the wrapped Google object. An object of
			// any other type, or a call made before the map is ready, is ignored. TileOverlay
			// covers the text overlays created by addOption(OptionText).
			if(overlay.getGoogle() instanceof Circle){
				((Circle) overlay.getGoogle()).remove(); 
			}else if(overlay.getGoogle() instanceof Marker){
				((Marker) overlay.getGoogle()).remove(); 
			}else if(overlay.getGoogle() instanceof GroundOverlay){
				((GroundOverlay) overlay.getGoogle()).remove(); 
			}else if(overlay.getGoogle() instanceof Polygon){
				((Polygon) overlay.getGoogle()).remove(); 
			}else if(overlay.getGoogle() instanceof Polyline){
				((Polyline) overlay.getGoogle()).remove(); 
			}else if(overlay.getGoogle() instanceof TileOverlay){
				((TileOverlay) overlay.getGoogle()).remove(); 
			}
		}
	}

	@Override
	public void clearOverlay() {
		if (ggMap != null) {
			// GoogleMap.clear removes every marker, shape and overlay at once; wrappers returned
			// earlier by addOption still exist but refer to removed objects.
			ggMap.clear();
		}
	}

	@Override
	public void showInfoWindow(View view,VLatlng latlng,int xOffset) {
	}
	@Override
	public void hideInfoWindow() {
	}

	
	@Override
	public Point  toScreenLocation( VLatlng latlng) {
		// Returns null if the lat/lng is null, the map is not ready, or the projection is missing.
		if(latlng!=null&&ggMap!=null){
			Projection projection=ggMap.getProjection() ;
			if(projection==null){
				VLog.i(TAG,"toScreenLocation fail : ggMap.getProjection == null");
				return null ;
			}
			return projection.toScreenLocation(latlng.getGoogle()) ;
		}
		return null;
	}
	@Override
	public VLatlng fromScreenLocation( Point point) {
		if(point!=null&&ggMap!=null){	
			Projection projection=ggMap.getProjection() ;
			if(projection==null){
				VLog.i(TAG,"fromScreenLocation fail : ggMap.getProjection == null");
				return null ;
			}			
			return new VLatlng(projection.fromScreenLocation(point)) ;
		}
		return null ;
	}

	@Override
	public void animateMapStatus(VMapStatus status,int duration) {
		if (status != null&&ggMap!=null) {
			CameraPosition position=status.getGoogle() ;
			 // A status without a Google camera position cannot be applied and is skipped.
			 if(position==null ){
			       return ;
			   }
			 CameraUpdate cu =CameraUpdateFactory.newCameraPosition(position) ;
			if(cu!=null){
				// GoogleMap.animateCamera requires a strictly positive duration, so 0 or negative
				// values become 1 ms, which is effectively a jump; for example, a duration of -5
				// animates over 1 ms.
				if(duration<1){
					duration=1 ;
				}
				ggMap.animateCamera(cu, duration, null);
			}
		}
	}

	@Override
	public void setGesturesAll(boolean enabled) {
		// Each UI setter changes Google's UiSettings and does nothing before onMapReady.
		if(uiSettings!=null){
			uiSettings.setAllGesturesEnabled(enabled) ;
		}		
	}
	@Override
	public void showZoomControls(boolean enabled) {
		if(uiSettings!=null){
			uiSettings.setZoomControlsEnabled(enabled) ;
		}		
	}

	@Override
	public void setGesturesRotate(boolean enabled) {
		if(uiSettings!=null){
			uiSettings.setRotateGesturesEnabled(enabled) ;
		}		
	}

	@Override
	public void setGesturesOverlooking(boolean enabled) {
		if(uiSettings!=null){
			// Overlooking maps to Google's tilt gesture.
			uiSettings.setTiltGesturesEnabled(enabled);
		}
		
	}

	@Override
	public void setGesturesZoom(boolean enabled) {
		if(uiSettings!=null){
			uiSettings.setZoomGesturesEnabled(enabled);
		}
	}
	@Override
	public void showScaleControl(boolean enabled) {
	}
	
	@Override
	public void setCompassEnabled(boolean enabled) {
		if(uiSettings!=null){
			uiSettings.setCompassEnabled(enabled);
		}
	}
	
	@Override
	public void setGesturesScroll(boolean enabled) {
		if(uiSettings!=null){
			uiSettings.setScrollGesturesEnabled(enabled);
		}
	}


	@Override
	public void setMyLocationEnabled(boolean enabled) {
		if (ggMap != null) {
			// 初始化定位数据
			if (!ggMap.isMyLocationEnabled() && enabled) {
				mLocationSource = new MyLocationSource();
				ggMap.setLocationSource(mLocationSource);
			}
			ggMap.setMyLocationEnabled(enabled);
		}
	}

	@Override
	public void setMyLocationButtonEnabled(boolean enabled) {
		if (uiSettings != null) {
			uiSettings.setMyLocationButtonEnabled(enabled);
		}
	}

	
	@Override
	public void zoomIn(int duration) {
		if(ggMap!=null){
			// Same clamping as animateMapStatus: the zoom changes by one level over at least 1 ms.
			if(duration<1){
				duration=1 ;
			}
			ggMap.animateCamera(CameraUpdateFactory.zoomIn(), duration, null);
		}		
	}
	@Override
	public void zoomOut(int duration) {
		if(ggMap!=null){
			if(duration<1){
				duration=1 ;
			}
			ggMap.animateCamera(CameraUpdateFactory.zoomOut(), duration, null);
		}
		
	}

	@Override
	public boolean isNeedZoomIn() {
		if(ggMap==null){
			return false ;
		}
		// The upper limit is the adapter's own cap GOOGLE_MAPZOOM[1], the same one enforced in the
		// camera listener, not the map's reported maximum. isNeedZoomOut instead checks against
		// the map's own minimum.
		float maxZoom = GOOGLE_MAPZOOM[1]; // 地图最大缩放级别
		float curZoom = ggMap.getCameraPosition().zoom; // 当前缩放级别
		return maxZoom > curZoom;
	}
	
	@Override
	public boolean isNeedZoomOut() {
		if(ggMap==null){
			return false ;
		}
		float minZoom = ggMap.getMinZoomLevel(); // 地图最小缩放级别
		float curZoom = ggMap.getCameraPosition().zoom; // 当前缩放级别
		return curZoom > minZoom;
	}
	@Override
	public void setMapZoomMaxAndMin(float minZoom, float maxZoom) {	
	}

	
	/**
	 * 获取地图状态
	 * 
	 * @return
	 */
	@Override
	public VMapStatus getMapStatus() {
		if (ggMap == null) {
			return null;
		}
		// Each call copies the current camera into a new VMapStatus.
		return new VMapStatus(ggMap.getCameraPosition());
	}

	/**
	 * 设置定位模式并更新定位数据
	 * 
	 */
	@Override
	public void setMyLocationConfigeration(LocationMode mode, boolean enableDirection, Object iconExtra) {
		if (ggMap == null || mode == null) {
			return;
		}
		// The mode is stored in the base-class field that updateMyLocation reads, so the camera is
		// recentered immediately under the new mode.
		locationMode = mode;
		updateMyLocation(enableDirection,iconExtra);
	}

	/**
	 * 更新定位数据到地图上
	 */
	private void updateMyLocation(boolean isUserLocal,Object iconExtra) {
		if (ggMap == null) {
			return;
		}
		//初始化为 地图范围内的一个点
		if(mLocationLatlng==null){
			mLocationLatlng=new VLatlng(ggMap.getCameraPosition().target)  ;
		}
		VLog.i(TAG,"updateMyLocation mLocationLatlng = "+ mLocationLatlng.toString() +", mLocationLatlng.getGoogle() = "+ mLocationLatlng.getGoogle());
		// FOLLOWING and COMPASS both move the camera without animation to center on the location
		// point; other modes leave the camera alone.
		if (locationMode==LocationMode.FOLLOWING) {
			ggMap.moveCamera(CameraUpdateFactory.newLatLng(mLocationLatlng.getGoogle()));
		} else if(locationMode==LocationMode.COMPASS){
			ggMap.moveCamera(CameraUpdateFactory.newLatLng(mLocationLatlng.getGoogle()));
		}

	}

	/* 自定义定位源，由 setMyLocationData 向地图推送位置
	 */
	public class MyLocationSource implements LocationSource {
		/**
		 * Set by Google Maps through activate when my-location display turns on, and cleared by
		 * deactivate.
		 */
		private OnLocationChangedListener mListener;
		private boolean mPaused;

		@Override
		public void activate(OnLocationChangedListener listener) {
			mListener = listener;
		}

		@Override
		public void deactivate() {
			mListener = null;
		}

		public void onPause() {
			mPaused = true;
		}
		public void onResume() {
			mPaused = false;
		}
		public void setLocation(Location location) {
			// Fixes are forwarded only while the map has activated the source and the host is not
			// paused; all other fixes are discarded.
			if (mListener != null && !mPaused) {
				mListener.onLocationChanged(location);
			}
		}
	}

	@Override
	public void setMyLocationData(float accuracy,VLatlng latlng,final float direction) {
		if(ggMap==null){
			return ;
		}
		if(latlng==null){
			return ;
		}
		// Stored before pushing, so that updateMyLocation centers on this fix.
		mLocationLatlng=latlng ;
		// The provider name is only a label on the Location object; latitude, longitude and
		// accuracy are copied from the arguments.
		Location loc = new Location("setMyLocationData");
		loc.setLatitude(latlng.latitude) ;
		loc.setLongitude(latlng.longitude) ;
		loc.setAccuracy(accuracy);
		if(mLocationSource!=null){
			 mLocationSource.setLocation(loc);
		}
		// Every fix recenters the camera when the mode is FOLLOWING or COMPASS; for example, ten
		// fixes in FOLLOWING mode give ten camera moves.
		updateMyLocation(false,null);
	}
	

	/**
	 * 添加圆
	 * 
	 * @param circleOption
	 * @return
	 */
	@Override
	public OverlayCircle addOption(OptionCircle circleOption) {
		if (circleOption != null&&ggMap!=null) {
			// Each addOption returns null when the option is null or the map is not ready.
			// Otherwise it wraps the object that Google Maps creates from the option's Google
			// form.
			return new OverlayCircle(ggMap.addCircle(circleOption.getGoogle()));
		} else {
			return null;
		}
	}

	/**
	 * 添加覆盖物
	 * 
	 * @param markerOption
	 * @return
	 */
	@Override
	public OverlayMarker addOption(OptionMarker markerOption) {
		if (markerOption != null&&ggMap!=null) {
			return new OverlayMarker(ggMap.addMarker(markerOption.getGoogle()));
		} else {
			return null;
		}
	}

	/**
	 * 添加范围多边形
	 * 
	 * @param polygonOption
	 * @return
	 */
	@Override
	public OverlayPolygon addOption(OptionPolygon polygonOption) {
		if (polygonOption != null&&ggMap!=null) {
			return new OverlayPolygon(ggMap.addPolygon(polygonOption.getGoogle()));
		} else {
			return null;
		}
	}

	/**
	 * 添加点组成的线
	 * 
	 * @param lineOption
	 * @return
	 */
	@Override
	public OverlayLine addOption(OptionLine lineOption) {
		if (lineOption != null&&ggMap!=null) {
			// The line wrapper also keeps the option's point list alongside the Polyline.
			return new OverlayLine(ggMap.addPolyline(lineOption.getGoogle()),lineOption.getPoints());
		} else {
			return null;
		}
	}
	
	/**
	 * 添加文字覆盖物
	 * 
	 * @param textOption
	 * @return
	 */
	@Override
	public OverlayText addOption(OptionText textOption) {
		if (textOption != null&&ggMap!=null) {
			// Text is drawn as a tile overlay, so the result wraps a TileOverlay.
			return new OverlayText(ggMap.addTileOverlay(textOption.getGoogle()));
		} else {
			return null;
		}

	}

	/**
	 * 添加大图覆盖物
	 * 
	 * @param groundOption
	 * @return
	 */
	@Override
	public OverlayGround addOption(OptionGround groundOption) {
		if (groundOption != null&&ggMap!=null) {
			return new OverlayGround(ggMap.addGroundOverlay(groundOption.getGoogle()));
		} else {
			return null;
		}

	}
	
	
	@Override
	public void onLowMemory() {
		// Passed on to the view only after the map is ready.
		if (mapView != null && ggMap != null) {
			mapView.onLowMemory();
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mapView != null && ggMap != null) {
			// Exceptions from saving the view state are logged and swallowed, so the caller
			// carries on with its own state saving.
			try {
				mapView.onSaveInstanceState(outState);
			} catch (Exception e) {
				VLog.e(TAG, e);
			}

		}
	}
	
    
	@Override
	public void snapshot(final IMapAdapter.SnapshotCallback callabck) {
		if(ggMap == null || callabck==null){
			return ;
		}
		
		// The waiting is done inside a VRunnable started here, and the steps that touch the
		// callback and the map are posted through handler.
		new VRunnable("google_snapshot") {
			long start ;
			// volatile, so the waiting loop in vrun sees the flag set by the posted runnable.
			volatile boolean isPreOk=false ;
			
			@Override
			public void vrun() {
				// start is the base for every elapsed-time log below.
				start=System.currentTimeMillis() ;
				//等待地图视图完成布局，最多重试几次
				int failCount=0 ;
				// Loops while both dimensions are below 1, that is, until the view has any size.
				// failCount is checked after each 1 s sleep and reads 0, 1, 2, 3, 4, so the fifth
				// sleep leads to the break. The wait is therefore at most about 5 s, after which
				// the code continues even if the view still has no size.
				while(mapView.getWidth()<1&&mapView.getHeight()<1){
					TimeUtils.sleep(1000) ;
					if(failCount++>3){
						break ;
					}
				}
				VLog.v(TAG,"google_snapshot wait mapview layout time: "+(System.currentTimeMillis()-start));
		
				// onSnapshotPre runs through handler, and vrun polls every 50 ms until the posted
				// runnable has finished it.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						callabck.onSnapshotPre();
						isPreOk=true;
					}
				});				
				while(!isPreOk){//等待 onSnapshotPre 执行完成
					TimeUtils.sleep(50) ;
				}
				VLog.v(TAG,"google_snapshot wait onSnapshotPre() time: "+(System.currentTimeMillis()-start));
				//再延迟1.8秒 才截图
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						VLog.v(TAG,"google_snapshot start snapshot() time: "+(System.currentTimeMillis()-start));
						// The snapshot is taken 1800 ms after onSnapshotPre completes; the bitmap
						// arrives asynchronously in onSnapshotReady and is passed straight to the
						// caller's callback.
						ggMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
							@Override
							public void onSnapshotReady(Bitmap bitmap) {
								VLog.v(TAG,"google_snapshot start onSnapshotReady() time: "+(System.currentTimeMillis()-start));
				           		callabck.onSnapshotReady(bitmap);   		
				         }
						});
					}
				}, 1800);				
			}
		}.start();
	}
	
	
	/**复位 状态到 指定缩放
	 * @param cameraPosition
	 * @param defaultZoom
	 */
	public void resetStatus(CameraPosition cameraPosition,float defaultZoom){
		if(cameraPosition==null || ggMap==null){
			return ;
		}
		// Copies the given position, keeping its target, tilt and bearing, and replaces only the
		// zoom.
		CameraPosition newCameraPosition=new CameraPosition.Builder(cameraPosition).zoom(defaultZoom).build() ;
		CameraUpdate cu=CameraUpdateFactory.newCameraPosition(newCameraPosition) ;
		if(cu!=null){
			// A 1 ms animation makes the correction effectively immediate, since animateCamera
			// rejects a zero duration.
			ggMap.animateCamera(cu,1,null);
		}
	}
}
