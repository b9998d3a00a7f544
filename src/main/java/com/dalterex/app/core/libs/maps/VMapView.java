/*
 * Lazily creates and caches one map engine on this LinearLayout. The first getAdapter call picks
 * Baidu or Google, adds that MapView as a child that fills the container, and wraps it in the
 * matching adapter. From then on the map type is locked. The default type depends on whether Play
 * Services are available and on the current locale. Touch interception stops a registered parent
 * view from taking gestures while a finger is on the map.
 */
package com.dalterex.app.core.libs.maps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.MapView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dalterex.app.core.libs.maps.adpters.BaiduMapAdapter;
import com.dalterex.app.core.libs.maps.adpters.GoogleMapAdapter;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.libs.maps.utils.GoogleUtils;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.ViewUtils;

public class VMapView extends LinearLayout {

    private static final String TAG = "VMapView";

    /**
     * Set at most once, by the first successful getAdapter call; every later call returns it.
     */
    private IMapAdapter adapter;

    /**
     * Stays null until either setMapType or getAdapter sets it.
     */
    private MapType mapType;

    private Dialog googleServicesDialog;

    /**
     * The scrolling parent that is told to stop intercepting touches while a gesture lands on the
     * map.
     */
    private ViewGroup parentView;

    /**
     * Starts as true. It becomes false on any non-UP event over the map and true again on
     * ACTION_UP.
     */
    private boolean isResume = true;

    public VMapView(Context context) {
        super(context);
    }

    public VMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * When no type has been set, this falls back to getDefaultMapType.
     */
    public IMapAdapter getAdapter() {
        return getAdapter(mapType == null ? getDefaultMapType() : mapType);
    }

    /**
     * Only the first call that creates an adapter decides the engine; after that the argument is
     * ignored. If the type is neither BAIDU nor GOOGLE, no child is added and null is returned, so
     * a later call can try again.
     */
    public IMapAdapter getAdapter(MapType mapType) {

        if (null != adapter) {
            return adapter;
        }

        this.mapType = mapType;

        if (MapType.BAIDU == mapType) {
            MapView baiduMapView = new MapView(getContext());
            this.addView(baiduMapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.adapter = new BaiduMapAdapter(getContext(), baiduMapView);
        } else if (MapType.GOOGLE == mapType) {
            com.google.android.gms.maps.MapView mapView = new com.google.android.gms.maps.MapView(getContext());
            this.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.adapter = new GoogleMapAdapter(getContext(), mapView);
            // Play Services are checked only after the Google view and adapter exist. The context
            // is cast to Activity, so this view needs an Activity context to show the error
            // dialog.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
            if (resultCode != ConnectionResult.SUCCESS) {
                googleServicesDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, ((Activity) getContext()), 10);
                googleServicesDialog.show();
            }
        }
        return this.adapter;
    }

    public MapType getMapType() {
        return mapType;
    }

    /**
     * Once an adapter exists, asking for a different type returns false and changes nothing. For
     * example, after a GOOGLE adapter has been created, setMapType(BAIDU) returns false. The same
     * type, or any type before an adapter exists, is stored and returns true.
     */
    public boolean setMapType(MapType mapType) {
        if (null != adapter && this.mapType != mapType) {
            return false;
        }
        this.mapType = mapType;
        return true;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    /**
     * Acts only when a parent is registered and the touch falls on this view. DOWN and MOVE block
     * the parent from intercepting so the map gets the drag, and UP releases it. The super result
     * is always returned, so this view never takes the touch from its own children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (null != parentView) {
            if (ViewUtils.isTouchOnView(this, ev)) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    parentView.requestDisallowInterceptTouchEvent(false);
                    isResume = true;
                } else {
                    parentView.requestDisallowInterceptTouchEvent(true);
                    isResume = false;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isResume() {
        return isResume;
    }

    /**
     * 获取默认地图类型
     */
    public static MapType getDefaultMapType(){
        // Returns GOOGLE only when Play Services are ready and the locale string is not exactly
        // "zh_CN". For example, en_US with Play Services gives GOOGLE, while zh_CN, or any locale
        // without Play Services, gives BAIDU.
        if(GoogleUtils.isPlayServiceOk(DalterexSDK.getContext())){
            VLog.v(TAG, "map： has gms ok.");
            String curLocal = ConfigMgr.appInfo.curLocale.toString();
            if(!"zh_CN".equals(curLocal)){
                VLog.v(TAG, "map： has gms ok and not use zh_CN, use google. local:" + curLocal);
                return MapType.GOOGLE;
            }
        }

        VLog.v(TAG, "map： use baidu.");
        return MapType.BAIDU;
    }

}
