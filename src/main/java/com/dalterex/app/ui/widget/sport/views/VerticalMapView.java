/*
 * Shows a recorded track on an embedded map panel and keeps it in step with media playback.
 * setTrack loads the track's GPS fixes and fits the camera to their bounds, then calls
 * updatePosition, which reschedules itself through a main-looper handler. Each pass splits the
 * fixes into driven and not-yet-driven points by comparing fix time with the track start plus the
 * player's current time. When that split point changes, updateTrack draws or updates two
 * polylines, a start marker and a moving position marker. Map visibility is saved in VParams and
 * also resumes or pauses the map adapter, and onDestroy stops the update loop.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.libs.maps.IMapAdapter;
import com.dalterex.app.core.libs.maps.VMapView;
import com.dalterex.app.core.libs.maps.localtion.Gnrmc;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.libs.maps.modle.VLatLngBounds;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.core.libs.maps.modle.VMapStatus;
import com.dalterex.app.core.libs.maps.options.OptionLine;
import com.dalterex.app.core.libs.maps.options.OptionMarker;
import com.dalterex.app.core.libs.maps.overlays.OverlayLine;
import com.dalterex.app.core.libs.maps.overlays.OverlayMarker;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.ui.activity.OfflineBaiduMapActivity;
import com.dalterex.app.ui.activity.OfflineGoogleMapActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.sport.MapMarkLayout;
import com.dalterex.libs.comnutils.utils.ViewUtils;
import com.dalterex.libs.player.abs.AbsPlayerLib;

import java.util.ArrayList;
import java.util.List;

public class VerticalMapView extends AbsPanelView {
    private static final String TAG = "VerticalMaplView";

    /**
     * Duration in milliseconds passed to every animateMapStatus call in this class.
     */
    private final static int AINM_DURATION = 100;

    VMapView mapView;
    IMapAdapter adapter;

    /**
     * Set by onDestroy and cleared by setTrack; updatePosition schedules its next pass only while
     * this is false.
     */
    boolean isDestory = false;

    List<Gnrmc> gnrmcs;
    VTrack vTrack;
    AbsPlayerLib playerLib;

    View mapLayout;
    View btnMapClose, btnMapOpen, btnofflineMapDown;

    OverlayLine lineDrived, lineUnDrived;
    /**
     * Both point lists are cleared and refilled on each updatePosition pass, and the same
     * instances are handed to the polylines in updateTrack.
     */
    private List<VLatlng> latlngDrived = new ArrayList<>();
    private List<VLatlng> latlngUnDrived = new ArrayList<>();
    /**
     * Bounds of every fix in the current track; null until a non-empty track is loaded, so the
     * location button does nothing before that.
     */
    VLatLngBounds lngBounds;

    MapMarkLayout markLayout;
    /**
     * Time of the last marker icon rebuild, used to throttle bitmap regeneration in updateTrack.
     */
    long lastMarkerTime = System.currentTimeMillis();
    Gnrmc lastMarkerGnrmc = null;

    OverlayMarker marker;
    OverlayMarker startMarker;

    private boolean isMapVisibaled = true;

    /**
     * Time of the first fix; the player's current time is added to it as an offset into the track.
     */
    long startTimeMs;

    /**
     * First fix later than the playback position on the previous pass; an unchanged value means
     * there is nothing to redraw.
     */
    Gnrmc lastDrivedGnrmc = null;

    private final static int UPDATE_POSITION = 0x3e9;
    /**
     * Messages are handled on the main looper, so every scheduled updatePosition pass touches the
     * views and map on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_POSITION:
                    updatePosition();
                    break;
            }
        }
    };

    public VerticalMapView(Context context) {
        super(context);
        init(context);
    }

    public VerticalMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.sport_vertical_map_layout, this);
        markLayout = new MapMarkLayout(context);
        mapLayout = findViewById(R.id.mapview_layout);

        mapView = findViewById(R.id.mapview);
        adapter = mapView.getAdapter();
        btnMapClose = findViewById(R.id.mapview_btn_close);
        btnMapOpen = findViewById(R.id.mapview_btn_open);
        btnofflineMapDown = findViewById(R.id.iv_offline);

        btnMapClose.setOnClickListener(listener);
        btnMapOpen.setOnClickListener(listener);
        btnofflineMapDown.setOnClickListener(listener);
        findViewById(R.id.iv_location).setOnClickListener(listener);

        // consume clicks so they don't reach the views underneath
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Hides the zoom, scale and compass controls and locks tilt and rotation, leaving pan and
        // zoom gestures.
        adapter.showZoomControls(false);
        adapter.showScaleControl(false);
        adapter.setCompassEnabled(false);
        adapter.setGesturesOverlooking(false);
        adapter.setGesturesRotate(false);

        // Restores the saved visibility choice, defaulting to visible when nothing is stored.
        boolean isMapViewVisibale = VParams.getParam("sport_data_map_switch_tagboolean", true).booleanValue();
        updateMode(isMapViewVisibale);
    }

    public void setViewMode(boolean isShow) {
        VParams.setParam("sport_data_map_switch_tagboolean", isShow);
        updateMode(isShow);
    }

    /**
     * Hiding the panel also pauses the map adapter, and showing it resumes the adapter, so a
     * hidden map does no rendering work.
     */
    private void updateMode(boolean isMapViewVisibale) {
        this.isMapVisibaled = isMapViewVisibale;
        if (isMapViewVisibale) {
            adapter.onResume();
            btnMapClose.setVisibility(View.VISIBLE);
            btnMapOpen.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
        } else {
            adapter.onPause();
            btnMapClose.setVisibility(View.GONE);
            btnMapOpen.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.GONE);
        }
    }

    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mapview_btn_close:
                case R.id.mapview_btn_open:
                    // Close and open share one toggle, and updateMode shows only one of them at a
                    // time.
                    setViewMode(!isMapVisibaled);
                    break;
                case R.id.iv_location: {
                    // Re-centres and re-zooms on the whole track, but only once the map has loaded
                    // and a track has set the bounds.
                    if (adapter.isMapMapLoaded() && lngBounds != null) {
                        VMapStatus status = VMapStatus.bulid()
                                .zoom(lngBounds.getZoomLevel(adapter))
                                .position(lngBounds.getCenter());
                        adapter.animateMapStatus(status, AINM_DURATION);
                    }
                }
                break;
                //打开离线地图下载地图
                case R.id.iv_offline:
                    // Opens the offline-download screen that matches the default map provider; any
                    // provider other than Google gets the Baidu screen.
                    if (VMapView.getDefaultMapType() == MapType.GOOGLE) {
                        getContext().startActivity(new Intent(
                                getContext(), OfflineGoogleMapActivity.class));
                    } else {
                        getContext().startActivity(new Intent(
                                getContext(), OfflineBaiduMapActivity.class));
                    }
                    break;
            }
        }
    };

    /**
     * The player is stored even when vTrack is null. Fixes are reloaded only when none are held
     * yet or vTrack is not equal to the current track, so repeat calls with the same track just
     * run another update pass.
     */
    public void setTrack(VTrack vTrack, AbsPlayerLib playerLib) {
        isDestory = false;
        this.playerLib = playerLib;
        if (vTrack == null) return;
        boolean isNeedRefreshPanelBasedata = false;
        if (gnrmcs == null || gnrmcs.isEmpty() || (vTrack != null && !vTrack.equals(this.vTrack))) {
            isNeedRefreshPanelBasedata = true;
        }
        this.vTrack = vTrack;
        if (isNeedRefreshPanelBasedata) {
            gnrmcs = vTrack.getGnrmcs(false);
            refreshPanelBasedata();
        }
        updatePosition();
    }

    /**
     * Rebuilds the bounds and start time from every fix, then animates the camera to fit the whole
     * track.
     */
    private void refreshPanelBasedata() {
        if (gnrmcs == null || gnrmcs.isEmpty()) return;
        latlngDrived.clear();
        latlngUnDrived.clear();

        lngBounds = new VLatLngBounds();
        startTimeMs = 0;
        Gnrmc gnrmcFirst = null;
        // Clearing this ensures the next updatePosition pass finds a changed split point and
        // redraws the overlays for the new track.
        lastDrivedGnrmc = null;
        for (Gnrmc gnrmc : gnrmcs) {
            lngBounds.putLagLng(gnrmc.latlng);
            if (gnrmcFirst == null) {
                startTimeMs = gnrmc.time;
                gnrmcFirst = gnrmc;
            }
        }
        // The start marker exists only if an earlier track created it in updateTrack; here it is
        // moved to the new first fix.
        if (startMarker != null) {
            startMarker.setPosition(gnrmcFirst.latlng, 0);
        }

        VMapStatus status = VMapStatus.bulid()
                .zoom(lngBounds.getZoomLevel(adapter))
                .position(lngBounds.getCenter());
        adapter.animateMapStatus(status, AINM_DURATION);
    }

    /**
     * For example, with startTimeMs 1000 and player time 5000 the cutoff is 6000. Fixes at 1000,
     * 3000 and 6000 are not greater than that and go to the driven list, while 8000 and later go
     * to the undriven list.
     */
    public void updatePosition() {
        if (gnrmcs == null || gnrmcs.isEmpty()) return;
        latlngDrived.clear();
        latlngUnDrived.clear();
        long curTimeMs = playerLib == null ? 0 : playerLib.getCurTime();
        boolean isDrivedfind = false;
        boolean loopIsComplete = true;
        for (Gnrmc gnrmc : gnrmcs) {
            if (!isDrivedfind && gnrmc.time > startTimeMs + curTimeMs) {
                // If the split fix is the same as on the previous pass, the loop stops early and
                // the half-built lists are not drawn.
                if (gnrmc == lastDrivedGnrmc) {
                    loopIsComplete = false;
                    break;
                }
                lastDrivedGnrmc = gnrmc;
                isDrivedfind = true;
            }
            if (isDrivedfind) {
                latlngUnDrived.add(gnrmc.latlng);
            } else {
                latlngDrived.add(gnrmc.latlng);
            }
        }

        // Once playback passes the last fix, no split is found and the overlays keep their last
        // state.
        if (isDrivedfind && loopIsComplete) {
            updateTrack(lastDrivedGnrmc);
        }
        if (!isDestory) {
            // The polling delay scales with playback speed: 2x gives 500 ms, 20x would give 50 ms
            // and is raised to 100 ms, and a zero or negative speed falls back to 1000 ms.
            float rate = playerLib == null ? 1f : playerLib.getSpeed();
            rate = rate > 0 ? rate : 1f;
            long delay = (long) (1000f / rate);
            delay = Math.max(delay, 100);
            handler.sendEmptyMessageDelayed(UPDATE_POSITION, delay);
        }

    }


    private void updateTrack(Gnrmc markerGnrmc) {
        // If the map has not loaded yet, lastDrivedGnrmc is reset so the next updatePosition pass
        // retries the draw.
        if (lastMarkerGnrmc == markerGnrmc) return;
        if (!adapter.isMapMapLoaded()) {
            lastDrivedGnrmc = null;
            return;
        }
        lastMarkerGnrmc = markerGnrmc;

        if (adapter.isMapMapLoaded()) {
            // A polyline needs at least two points, so each line is created or updated only when
            // its list has two or more.
            if (latlngUnDrived.size() >= 2) {
                if (lineUnDrived == null) {
                    OptionLine options = new OptionLine();
                    options.points(latlngUnDrived);
                    options.width(6);
                    options.color(getResources().getColor(R.color.color_theme_80));
                    lineUnDrived = adapter.addOption(options);
                } else {
                    lineUnDrived.setPoints(latlngUnDrived);
                }
            }

            if (latlngDrived.size() >= 2) {
                if (lineDrived == null) {
                    OptionLine options = new OptionLine();
                    options.points(latlngDrived);
                    options.width(8);
                    options.color(0xFF2074FF);
                    lineDrived = adapter.addOption(options);

                    // The start-point marker is added only when the driven line is first created,
                    // at the first driven point; a new track moves it to its own start.
                    OptionMarker marker = new OptionMarker();
                    marker.iconDrawable(R.drawable.gps_icon_point_01);
                    marker.position(latlngDrived.get(0));
                    startMarker = adapter.addOption(marker);
                } else {
                    lineDrived.setPoints(latlngDrived);
                }
            }

            // The position marker uses markLayout as its icon view. Creating it for the first time
            // also fits the camera to the track bounds.
            if (this.marker == null) {
                markLayout.updateGnrmc(lastMarkerGnrmc);
                OptionMarker options = new OptionMarker();
                options.iconView(markLayout);
                options.position(lastMarkerGnrmc.latlng);
                this.marker = adapter.addOption(options);

                VMapStatus status = VMapStatus.bulid()
                        .zoom(lngBounds.getZoomLevel(adapter))
                        .position(lngBounds.getCenter());
                adapter.animateMapStatus(status, AINM_DURATION);

            } else {
                // The icon bitmap is rebuilt from markLayout at most once every 1200 ms, while the
                // marker position is updated on every call.
                if ((System.currentTimeMillis() - lastMarkerTime) > 1200) {
                    lastMarkerTime = System.currentTimeMillis();
                    markLayout.updateGnrmc(lastMarkerGnrmc);
                    Bitmap bitmap = ViewUtils.makeBitmapFromView(markLayout);
                    this.marker.setMarkerIcon(bitmap);
                }
                this.marker.setPosition(lastMarkerGnrmc.latlng, 0);
            }
        }
    }

    @Override
    public void onResume(BaseActivity act) {
        super.onResume(act);
        // Forwards the host's lifecycle to the map adapter even when the panel is hidden.
        adapter.onResume();
    }

    @Override
    public void onPause(BaseActivity act) {
        super.onPause(act);
        adapter.onPause();
    }

    @Override
    public void onDestroy(BaseActivity act) {
        super.onDestroy(act);
        // Setting the flag and removing pending messages together stops the updatePosition loop
        // before the adapter is destroyed.
        isDestory = true;
        handler.removeMessages(UPDATE_POSITION);
        adapter.onDestroy();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resumes the map in portrait and pauses it in landscape.
        if (activity.isPortrait()) {
            adapter.onResume();
        } else {
            adapter.onPause();
        }
    }
}
