/*
 * Shows a Google map with a marker at the device's position, starting from the location service's
 * last known point and fetching a fresh one in the background when needed. When the map finishes
 * loading it calls onActionLocation. That method draws whatever position is known and, until a
 * fresh fix has arrived, may start loadCurrlocaltion, whose result replaces latLng and moves the
 * marker. The activity's lifecycle and state-saving callbacks are forwarded to the map adapter
 * after the superclass call.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.IMapAdapter;
import com.dalterex.app.core.libs.maps.VMapView;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.core.libs.maps.modle.VMapStatus;
import com.dalterex.app.core.libs.maps.options.OptionMarker;
import com.dalterex.app.core.libs.maps.overlays.OverlayMarker;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.ui.activity.abs.InternetActivity;
import com.dalterex.app.ui.utils.SysViewUtil;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.async.VTask;

public class OfflineGoogleMapActivity extends InternetActivity {

    /**
     * Set once a background fetch returns a location; after that, onActionLocation only redraws
     * and starts no more fetches.
     */
    private boolean isLocaOk;

    private VLatlng latLng;

    private IMapAdapter adapter;

    private OverlayMarker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline_google_map_layout);

        VMapView mapview = findViewById(R.id.mapview);
        adapter = mapview.getAdapter(MapType.GOOGLE);
        latLng =
                DalterexSDK.getModule(PhoneService.class).locMgr.getLastLatlng();
        adapter.setOnMapStatusChangeListener(new IMapAdapter.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChange(VMapStatus mapStatus) {

            }

            @Override
            public void onMapLoaded() {
                onActionLocation(null);
            }
        });
        /**
         todo 谷歌离线地图使用
         暂时没做
         */
    }

    public void onActionLocation(View view) {
        try {
            animateLocation();
            if (!isLocaOk) {
                // The fetch starts only when SysViewUtil.checkLocService, told whether no position
                // is known yet, returns true; any exception in this method is logged rather than
                // thrown.
                if (SysViewUtil.checkLocService(latLng == null)) {
                    loadCurrlocaltion();
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "onActionLocation", e);
        }
    }

    private void loadCurrlocaltion() {
        new VTask() {

            @Override
            protected Object doBackground(Object arg) {
                // Runs off the main thread, and a null result is passed on to doPost.
                VLatlng loca =
                        DalterexSDK.getModule(PhoneService.class).locMgr.getLocation(5);
                return loca;
            }

            @Override
            protected void doPost(Object arg) {
                // A null result keeps the earlier position and leaves isLocaOk false, so a later
                // call may try again; the marker is redrawn either way.
                if (arg != null) {
                    isLocaOk = true;
                    latLng = (VLatlng) arg;

                }
                animateLocation();

            }
        }.start();
    }

    //animate the current location
    private void animateLocation() {
        // Draws only once the map is supported and a position exists; the first call adds the
        // marker and later calls move it, both animating to zoom 10.
        if (!adapter.isSupportMap() || latLng == null) {
            return;
        }
        if (marker == null) {
            OptionMarker optionMarker = new OptionMarker();
            optionMarker.iconDrawable(R.drawable.gps_icon_point_01);
            optionMarker.position(latLng);
            marker = adapter.addOption(optionMarker);
            adapter.animateMapStatus(VMapStatus.bulid().zoom(10f).position(latLng), 100);
        } else {
            marker.setPosition(latLng);
            adapter.animateMapStatus(VMapStatus.bulid().zoom(10f).position(latLng), 100);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        adapter.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        adapter.onLowMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.onDestroy();
    }

}
