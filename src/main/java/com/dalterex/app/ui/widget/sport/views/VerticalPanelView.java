/*
 * Shows a vertical sport panel that switches between a map, a speed readout and a battery readout,
 * and draws incoming GPS fixes on it. init() inflates the layout, binds the views, configures the
 * map adapter, starts in battery mode and registers with the EventBus. Each DEVICE_GPS_CHANGED
 * message stores the fix, adds to the climb total and the track list, then calls update() to
 * refresh the icons, numbers and map overlays. The host's lifecycle calls are passed on to the map
 * adapter, and onDestroy() undoes the EventBus registration made in init().
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.libs.maps.IMapAdapter;
import com.dalterex.app.core.libs.maps.VMapView;
import com.dalterex.app.core.libs.maps.localtion.Gnrmc;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.core.libs.maps.modle.VMapStatus;
import com.dalterex.app.core.libs.maps.options.OptionLine;
import com.dalterex.app.core.libs.maps.options.OptionMarker;
import com.dalterex.app.core.libs.maps.overlays.OverlayLine;
import com.dalterex.app.core.libs.maps.overlays.OverlayMarker;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.utils.CommonUtil;
import com.dalterex.app.ui.activity.OfflineBaiduMapActivity;
import com.dalterex.app.ui.activity.OfflineGoogleMapActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.sport.PanelSpeedVer;
import com.dalterex.libs.comnutils.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VerticalPanelView extends AbsPanelView {
    private static final String TAG = "VerticalPanelView";
    /**
     * Zoom level used only when the marker is first created; later fixes keep whatever zoom the
     * map has.
     */
    private static final float ZOOM = 15;
    /**
     * Animation length passed to animateMapStatus, both for GPS updates and for the location
     * button.
     */
    private static final int AINM_DURATION = 100;
    /**
     * The mode button only toggles between map and battery, so MODE_SPEED is reached only through
     * setViewMode() called from outside.
     */
    private static final int MODE_MAP = 1;//地图
    private static final int MODE_SPEED = 2;//时速
    public static final int MODE_BATTERY = 3;//电池电量
    /**
     * Starts as MODE_MAP but init() switches to MODE_BATTERY before the view is shown.
     */
    private int mode = MODE_MAP;
    LinearLayout mapLayout;
    VMapView mapView;
    IMapAdapter adapter;
    OverlayLine line;
    OverlayMarker marker;
    TextView titleSpeed, titleSpeedUnit;
    /**
     * Most recent fix, null until the first GPS message; the location button does nothing while it
     * is null, and update() assumes it has been set.
     */
    private Gnrmc gnrmcLast;
    LinearLayout speedLayout;
    LinearLayout panelAltitudeCurLayout;
    LinearLayout panelAltitudeUpLayout;
    LinearLayout panelSensorLayout;
    TextView panelAltitudeCur;
    TextView panelAltitudeUp;
    TextView panelSensor;
    PanelSpeedVer panelSpeed;
    TextView batteryInfoTv;
    TextView battery2InfoTv;
    ImageView batteryInfoIv;
    ImageView battery2InfoIv;
    LinearLayout batteryLayout;
    LinearLayout battery2InfoLayout;
    ImageView ivBtnModel;
    ImageView ivGpsStatus;
    /**
     * Total climb, only ever increased: altitudes 100, 105, 103, 110 give 5 + 0 + 7 = 12.
     */
    private float altitudeAdd;
    boolean first;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Track points for the polyline; the first fix is stored twice, so the list already holds two
     * entries after one fix.
     */
    private List<VLatlng> latlngs = new ArrayList<>();

    public VerticalPanelView(Context context) {
        super(context);
        init(context);
    }

    public VerticalPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here; views must be bound and the adapter fetched before
     * setViewMode(), because updateMode() uses both.
     */
    private void init(Context context) {
        inflate(context, R.layout.sport_vertical_panel_layout, this);
        ivBtnModel = findViewById(R.id.iv_btn_mode);
        ivGpsStatus = findViewById(R.id.iv_gps_status);
        mapLayout = findViewById(R.id.ll_map);
        titleSpeed = findViewById(R.id.tv_title_speed);
        titleSpeedUnit = findViewById(R.id.tv_speed_unit);
        // Unit label comes from the config; update() sets it again on every fix, so a changed
        // setting shows on the next fix.
        titleSpeedUnit.setText(DalterexSDK.configMgr.config.speedUnit);

        mapView = findViewById(R.id.mapview);
        adapter = mapView.getAdapter();

        ivBtnModel.setOnClickListener(listener);
        findViewById(R.id.iv_offline).setOnClickListener(listener);
        findViewById(R.id.iv_location).setOnClickListener(listener);
        speedLayout = findViewById(R.id.ll_panel_gps_data);
        panelSpeed = findViewById(R.id.panel_speed1);
        panelAltitudeCur = findViewById(R.id.tv_osd_altitude_current);
        panelAltitudeCurLayout = findViewById(R.id.ll_osd_altitude_current);
        panelAltitudeUp = findViewById(R.id.tv_osd_altitude_up);
        panelAltitudeUpLayout = findViewById(R.id.ll_osd_altitude_up);
        panelSensor = findViewById(R.id.tv_osd_sensor_speed);
        panelSensorLayout = findViewById(R.id.ll_osd_sensor_speed);
        batteryLayout = findViewById(R.id.ll_panel_battery);
        battery2InfoLayout = findViewById(R.id.btn_battery2_info_area);
        batteryInfoTv = findViewById(R.id.btn_battery_info);
        batteryInfoIv = findViewById(R.id.iv_battery_info);
        battery2InfoTv = findViewById(R.id.btn_battery2_info);
        battery2InfoIv = findViewById(R.id.iv_battery2_info);

        // In gomotoplus mode the battery block stays hidden; updateMode() repeats this check so
        // battery mode cannot reveal it.
        if (DalterexSDK.appMode == AppMode.gomotoplus) {
            batteryLayout.setVisibility(GONE);
        }
        // Altitude rows, the sensor row and the GPS icon stay hidden until a fix carries those
        // values and update() shows them.
        panelAltitudeCurLayout.setVisibility(GONE);
        panelAltitudeUpLayout.setVisibility(GONE);
        panelSensorLayout.setVisibility(GONE);
        ivGpsStatus.setVisibility(INVISIBLE);

        TextView tvUnitAltitudeCur = findViewById(R.id.tv_unit_altitude_current);
        TextView tvUnitAltitudeUp = findViewById(R.id.tv_unit_altitude_up);
        TextView tvUnitSensorSpeed = findViewById(R.id.tv_unit_sensor_speed);
        // Labels join a localized name with a fixed unit: metres for altitude, G for the sensor.
        tvUnitAltitudeCur.setText(getResources().getString(R.string.sport_altitude_current) + "(m)");
        tvUnitAltitudeUp.setText(getResources().getString(R.string.sport_altitude_up) + "(m)");
        tvUnitSensorSpeed.setText(getResources().getString(R.string.sport_sensor_speed) + "(G)");
        // An empty listener makes the panel clickable, so taps on its blank areas are consumed
        // here instead of reaching the views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Zoom buttons, scale bar, compass, tilt and rotate gestures are all off; rotation is set
        // only in code, from the fix heading.
        adapter.showZoomControls(false);
        adapter.showScaleControl(false);

        adapter.setCompassEnabled(false);
        adapter.setGesturesOverlooking(false);
        adapter.setGesturesRotate(false);

        setViewMode(MODE_BATTERY);
        EventBus.getDefault().register(this);
    }

    /**
     * Any int is stored; a value other than the three mode constants changes no visibility.
     */
    public void setViewMode(int mode) {
        this.mode = mode;
        updateMode();
    }

    /**
     * Locks the panel in battery mode by hiding the button that toggles it.
     */
    public void hideMapOnlyBattery() {
        setViewMode(MODE_BATTERY);
        ivBtnModel.setVisibility(GONE);
    }

    /**
     * The map adapter is resumed only in map mode and paused in the others, so map rendering runs
     * only while the map is shown; at most one of the three blocks is visible.
     */
    private void updateMode() {
        if (mode == MODE_MAP) {
            adapter.onResume();
            ivBtnModel.setBackgroundResource(R.drawable.nav_icon_close_b);
            mapLayout.setVisibility(VISIBLE);
            batteryLayout.setVisibility(GONE);
            speedLayout.setVisibility(GONE);
        } else if (mode == MODE_SPEED) {
            adapter.onPause();
            ivBtnModel.setBackgroundResource(R.drawable.gps_btn_toggle_mode);
            mapLayout.setVisibility(GONE);
            batteryLayout.setVisibility(GONE);
            speedLayout.setVisibility(VISIBLE);
        } else if (mode == MODE_BATTERY) {
            adapter.onPause();
            ivBtnModel.setBackgroundResource(R.drawable.gps_btn_toggle_mode);
            mapLayout.setVisibility(GONE);
            if (DalterexSDK.appMode == AppMode.gomotoplus) {
                batteryLayout.setVisibility(GONE);
            } else {
                batteryLayout.setVisibility(VISIBLE);
            }
            speedLayout.setVisibility(GONE);
        }
    }

    /**
     * Level 0 is fullest: 0 and 1 use the normal text, 2 to 4 the low text, and the icons step
     * full, high, middle, low. Charging swaps in the charging text and charge icons. Values
     * outside 0 to 4 keep the previous text and icon.
     */
    public void setBatteryLevel(int batteryLevel, boolean isCharging) {
        VLog.v(TAG, "batteryLevel:" + batteryLevel + ",isCharging:" + isCharging);
        switch (batteryLevel) {
            case 0:
                batteryInfoTv.setText(getResources().getString(isCharging ? R.string.battery_info_charging : R.string.battery_info_normal));
                batteryInfoIv.setImageDrawable(getResources().getDrawable(isCharging ? R.drawable.battery_charge_full : R.drawable.battery_full));
                break;
            case 1:
                batteryInfoTv.setText(getResources().getString(isCharging ? R.string.battery_info_charging : R.string.battery_info_normal));
                batteryInfoIv.setImageDrawable(getResources().getDrawable(isCharging ? R.drawable.battery_charge_high : R.drawable.battery_high));
                break;
            case 2:
                batteryInfoTv.setText(getResources().getString(isCharging ? R.string.battery_info_charging : R.string.battery_info_low));
                batteryInfoIv.setImageDrawable(getResources().getDrawable(isCharging ? R.drawable.battery_charge_middle : R.drawable.battery_middle));
                break;
            case 3:
            case 4:
                batteryInfoTv.setText(getResources().getString(isCharging ? R.string.battery_info_charging : R.string.battery_info_low));
                batteryInfoIv.setImageDrawable(getResources().getDrawable(isCharging ? R.drawable.battery_charge_low : R.drawable.battery_low));
                break;
        }
    }

    /**
     * -1 hides the second battery row; any other value shows it. Levels 0 to 4 map like the first
     * battery, without a charging state, and other values keep the previous content.
     */
    public void setBattery2Level(int battery2Level) {
        VLog.v(TAG, "battery2Level:" + battery2Level);
        battery2InfoLayout.setVisibility(
                battery2Level == -1
                ? View.GONE
                : View.VISIBLE);

        switch (battery2Level) {
            case 0:
                battery2InfoTv.setText(getResources().getString(R.string.battery2_info_normal));
                battery2InfoIv.setImageDrawable(getResources().getDrawable(R.drawable.battery_full));
                break;
            case 1:
                battery2InfoTv.setText(getResources().getString(R.string.battery2_info_normal));
                battery2InfoIv.setImageDrawable(getResources().getDrawable(R.drawable.battery_high));
                break;
            case 2:
                battery2InfoTv.setText(getResources().getString(R.string.battery2_info_low));
                battery2InfoIv.setImageDrawable(getResources().getDrawable(R.drawable.battery_middle));
                break;
            case 3:
            case 4:
                battery2InfoTv.setText(getResources().getString(R.string.battery2_info_low));
                battery2InfoIv.setImageDrawable(getResources().getDrawable(R.drawable.battery_low));
                break;
        }
    }

    public void isShowEmerCycleRec(boolean isShowEmerCycleRec) {
        findViewById(R.id.ll_rec_cycle_warn).setVisibility(isShowEmerCycleRec ? View.VISIBLE : View.GONE);
    }

    /**
     * One listener for the mode, offline and location buttons, dispatched by view id.
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_btn_mode:
                    // From battery it goes to map; from map or speed it goes to battery.
                    setViewMode(mode == MODE_BATTERY ? MODE_MAP : MODE_BATTERY);
                    break;
                case R.id.iv_location:
                    // Recenters on the last fix at the map's current zoom, rotated to the fix
                    // heading.
                    if (gnrmcLast != null) {
                        adapter.animateMapStatus(VMapStatus.bulid()
                                        .position(gnrmcLast.latlng)
                                        .zoom(adapter.getZoomBound().zoom)
                                        .rotate(gnrmcLast.direc),
                                AINM_DURATION);
                    }
                    break;
                case R.id.iv_offline:
                    // The offline map screen matches the default map type: Google opens the Google
                    // screen, any other type opens the Baidu screen.
                    if(VMapView.getDefaultMapType()==MapType.GOOGLE){
                        getContext().startActivity(new Intent(getContext(), OfflineGoogleMapActivity.class));
                    }else {
                        getContext().startActivity(new Intent(getContext(), OfflineBaiduMapActivity.class));
                    }
                    break;
            }
        }
    };

    /**
     * Delivered on the main thread, so the view updates below run on the UI thread; messages with
     * other ids are ignored, and param is cast to Gnrmc without a check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(CameraEBusMsg msg) {
        // GPS data message carrying a Gnrmc
        if (msg.msgId == CameraEBusMsg.DEVICE_GPS_CHANGED) {
            Gnrmc gnrmcCur = (Gnrmc) msg.param;
            // Climb is added only when both fixes have valid altitude and the new one is higher;
            // descents add nothing.
            if (gnrmcLast != null && gnrmcCur.isAltitudeValid() && gnrmcLast.isAltitudeValid() && gnrmcLast.altitude < gnrmcCur.altitude) {
                altitudeAdd += gnrmcCur.altitude - gnrmcLast.altitude;
            }
            if (first) {
                first = false;
                setVisibility(View.VISIBLE);
            }
            gnrmcLast = gnrmcCur;
            if (latlngs.size() == 0) {
                latlngs.add(gnrmcLast.latlng);
            }
            latlngs.add(gnrmcLast.latlng);
            update();
        }
    }

    /**
     * Signal icon: -999 hides it, under 1 gives signal_0, 1 to 3 signal_1, 4 to 8 signal_2, 9 and
     * up signal_3; for example 6 satellites show signal_2.
     */
    private void update() {
        ivGpsStatus.setVisibility(gnrmcLast.starNum == -999 ? INVISIBLE : VISIBLE);
        if (gnrmcLast.starNum < 1) {
            ivGpsStatus.setBackgroundResource(R.drawable.gps_icon_signal_0);
        } else if (gnrmcLast.starNum < 4) {
            ivGpsStatus.setBackgroundResource(R.drawable.gps_icon_signal_1);
        } else if (gnrmcLast.starNum < 9) {
            ivGpsStatus.setBackgroundResource(R.drawable.gps_icon_signal_2);
        } else {
            ivGpsStatus.setBackgroundResource(R.drawable.gps_icon_signal_3);
        }

        // Once any fix has an altitude other than -999, the altitude rows are shown and update()
        // never hides them again.
        if (gnrmcLast.altitude != -999) {
            panelAltitudeCurLayout.setVisibility(VISIBLE);
            panelAltitudeUpLayout.setVisibility(VISIBLE);
        }

        if (gnrmcLast.altitude == -1) {
            panelAltitudeCur.setText("-");
            panelAltitudeUp.setText("-");
        } else if (gnrmcLast.altitude != -1) {
            // The int cast truncates: 123.9 m shows as "123".
            panelAltitudeCur.setText(String.valueOf((int) gnrmcLast.altitude));
            panelAltitudeUp.setText(String.valueOf((int) altitudeAdd));
        }

        // sensorX of -999 leaves the sensor row as it is; other values show getSensor() with one
        // decimal place.
        if (gnrmcLast.sensorX != -999) {
            panelSensorLayout.setVisibility(VISIBLE);
            panelSensor.setText(String.format("%.1f", gnrmcLast.getSensor()));
        }

        // A negative speed leaves the last readout; otherwise the number is converted for the
        // configured unit and truncated, while the dial gets the raw speed and heading.
        if (gnrmcLast.speed >= 0) {
            String textValue = String.valueOf((int) CommonUtil.kmhToMphConvert(gnrmcLast.speed, DalterexSDK.configMgr.config.speedUnit));

            titleSpeed.setText(textValue);
            panelSpeed.setSpeed(gnrmcLast.speed, gnrmcLast.direc);
        }

        titleSpeedUnit.setText(DalterexSDK.configMgr.config.speedUnit);

        // Overlays are drawn only once the map has loaded; fixes that arrive earlier still go into
        // latlngs, so the polyline built later includes them.
        if (adapter.isMapMapLoaded()) {
            // The first polyline is built from the whole list at width 8; after that only the
            // newest point is appended.
            if (line == null) {
                OptionLine optionLine = new OptionLine();
                optionLine.points(latlngs);
                optionLine.width(8);
                line = adapter.addOption(optionLine);
            } else {
                line.addPoint(gnrmcLast.latlng);
            }

            // First marker: a fixed 0 rotation, and the camera animates to ZOOM; later fixes move
            // the marker and keep the current zoom, so a zoom the user set is not reset.
            if (marker == null) {
                OptionMarker optionMarker = new OptionMarker();
                optionMarker.iconDrawable(R.drawable.gps_icon_coordinate);
                optionMarker.rotate(0f);
                optionMarker.position(gnrmcLast.latlng);

                marker = adapter.addOption(optionMarker);
                VMapStatus target = VMapStatus.bulid().zoom(ZOOM)
                        .position(gnrmcLast.latlng)
                        .rotate(gnrmcLast.direc);
                adapter.animateMapStatus(target, AINM_DURATION);
            } else {
                marker.setPosition(gnrmcLast.latlng, 0f);
                VMapStatus target = VMapStatus.bulid().position(gnrmcLast.latlng)
                        .zoom(adapter.getZoomBound().zoom)
                        .rotate(gnrmcLast.direc);
                adapter.animateMapStatus(target, AINM_DURATION);
            }
        }
    }

    /**
     * Resumes the map adapter whatever the current mode is.
     */
    @Override
    public void onResume(BaseActivity activity) {
        super.onResume(activity);
        adapter.onResume();
    }

    @Override
    public void onPause(BaseActivity activity) {
        super.onPause(activity);
        adapter.onPause();
    }

    /**
     * Must be called to balance the EventBus registration in init(); it also destroys the map
     * adapter.
     */
    @Override
    public void onDestroy(BaseActivity activity) {
        super.onDestroy(activity);
        adapter.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses the activity field inherited from the base class: the map runs in portrait and is
     * paused in landscape.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (activity.isPortrait()) {
            adapter.onResume();
        } else {
            adapter.onPause();
        }
    }
}
