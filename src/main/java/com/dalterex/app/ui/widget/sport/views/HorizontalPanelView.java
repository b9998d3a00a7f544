/*
 * Shows telemetry for a recorded track alongside video playback: altitude, g-sensor, speed, track
 * position and, when the track holds a race segment, live and final race figures. setTrack loads
 * the points, detects the race span and computes base data. updatePosition picks the point
 * matching the player's time and pushes it to the child panels. A main-looper handler repeats this
 * every second, or every 100 ms with race data, until destroyed, while orientation changes and
 * resume rescale the children through updateScale.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.localtion.Gnrmc;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.sport.PanelAtitude;
import com.dalterex.app.ui.widget.sport.PanelRace;
import com.dalterex.app.ui.widget.sport.PanelSensor;
import com.dalterex.app.ui.widget.sport.PanelSpeed;
import com.dalterex.app.ui.widget.sport.PanelTrack;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.abs.AbsPlayerLib;

import java.util.Iterator;
import java.util.List;

public class HorizontalPanelView extends AbsPanelView {
    private static int REFRESH_FRAME = 1000;
    private static final int REFRESH_FRAME_RACE = 100;
    private static final String TAG = "HorizontalPanelView";
    private static final int UPDATE_POSITION = 1001;
    private static final int UPDATE_RACE_DATA = 1002;

    PanelAtitude panelAtitude;
    PanelSensor panelSensor;
    PanelSpeed panelSpeed;
    PanelTrack panelTrack;
    private PanelRace panelRace;
    private TextView raceCurTimeTv;

    /**
     * Assigned with isSupportRace in setTrack and used only to decide whether to reload the points
     * with getGnrmcs(true).
     */
    private boolean RACE_SMOOTH = false;
    private boolean isSupportRace = false; // 是否支持竞速统计数据
    private boolean isRaceStart = false;// 是否开始竞速
    /**
     * raceStartTime, raceEndTime, startIndex and endIndex come from the raceStep 2 and 4 points
     * found by pharseRaceSupport; maxSpeed is the top speed among the raceStep 3 points seen.
     */
    private long raceStartTime = 0; // 比赛开始时间
    private long raceEndTime = 0; // 比赛结束时间
    private float maxSpeed = 0;
    private int startIndex = 0;
    private int endIndex = 0;

    float atitudeUp;
    /**
     * Time of the first point; updatePosition adds the playback time to it to find the current
     * point.
     */
    long startTimeMs;
    VTrack vTrack;
    List<Gnrmc> gnrmcs;
    AbsPlayerLib playerLib;
    /**
     * Index of the point last drawn; -1 forces the first draw.
     */
    private int curIndex = -1; // 避免重复刷新
    boolean isDestory = false;

    public HorizontalPanelView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout into this view and caches the child panels; the race timer stays hidden
     * until updatePosition reaches a race.
     */
    private void init(Context context) {
        inflate(context, R.layout.sport_horizontal_panel_layout, this);
        panelAtitude = findViewById(R.id.panel_altiude);
        panelSensor = findViewById(R.id.panel_sensor);
        panelSpeed = findViewById(R.id.panel_speed);
        panelTrack = findViewById(R.id.panel_track);
        panelRace = findViewById(R.id.panel_race);
        raceCurTimeTv = findViewById(R.id.race_cur_time);
        raceCurTimeTv.setVisibility(GONE);
        updateScale(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Clears the destroyed flag and stores the player before the null check; with a null track
     * nothing is loaded or drawn.
     */
    public void setTrack(VTrack vTrack, AbsPlayerLib playerLib) {
        isDestory = false;
        this.playerLib = playerLib;
        if (vTrack == null) {
            return;
        }
        // Points are reloaded only when none are loaded or the track differs by equals, so a
        // repeat call with the same track keeps the list, its rewritten race times and curIndex.
        boolean refresh = gnrmcs == null || gnrmcs.isEmpty() || !vTrack.equals(this.vTrack);
        this.vTrack = vTrack;
        if(refresh){
            gnrmcs = vTrack.getGnrmcs(false);
            // The raw points are parsed first; only if they hold a complete race are they replaced
            // by getGnrmcs(true) and parsed again, and that second result decides race support.
            RACE_SMOOTH = isSupportRace = pharseRaceSupport(gnrmcs);
            if (RACE_SMOOTH) {
                gnrmcs = vTrack.getGnrmcs(true);
                RACE_SMOOTH = isSupportRace = pharseRaceSupport(gnrmcs);
            }
            refreshPanelBasedata();
        }
        raceCurTimeTv.setVisibility(GONE);
        updatePosition();

    }

    /**
     * Reads the player's current time, or 0 without a player; this is what the handler runs on
     * each tick.
     */
    private void updatePosition() {
        updatePosition(playerLib == null ? 0 : playerLib.getCurTime());
    }

    public int getRefreshFreq() {
        return isSupportRace ? REFRESH_FRAME_RACE : REFRESH_FRAME;
    }

    /**
     * Picks the last point whose time is at or before startTimeMs plus curTimeMs, stopping at the
     * first later point, so points must be in ascending time. E.g. times 1000, 2000, 3000 with
     * startTimeMs 1000 and curTimeMs 1500 target 2500, count two points and select index 1.
     */
    public void updatePosition(long curTimeMs) {
        if(gnrmcs != null && !gnrmcs.isEmpty()){
            Gnrmc gnrmc = null;
            int index = 0;
            for (Gnrmc gnrmc1 : gnrmcs) {
                if (gnrmc1.time > startTimeMs + curTimeMs) {
                    break;
                }
                index++;
                gnrmc = gnrmc1;
            }
            // Index of the chosen point; it is 0 both for the first point and when no point
            // qualifies, and then the first point is shown.
            int isUpdate = 0;
            if (index > 0) {
                isUpdate = index -1;
            }

            // Same point as last time, so skip redrawing and only reschedule; index 0 never takes
            // this path, so the first point is redrawn on each tick.
            if (curIndex == isUpdate && isUpdate > 0) {
                if(!isDestory && playerLib != null){
                    handler.removeMessages(UPDATE_POSITION);
                    handler.sendEmptyMessageDelayed(UPDATE_POSITION, !isSupportRace ? REFRESH_FRAME : REFRESH_FRAME_RACE);
                }
                return;
            }
            Gnrmc gnrmcCurrent = gnrmc == null ? gnrmcs.get(0) : gnrmc;
            curIndex = isUpdate;

            panelAtitude.setValue((int)gnrmcCurrent.altitude, (int)atitudeUp, gnrmcCurrent.press);
            if (gnrmcCurrent.isSupportGsensor()) {
                if(panelSensor.getVisibility() == GONE){
                    panelSensor.setVisibility(VISIBLE);
                }
                panelSensor.setSensor(gnrmcCurrent);
            } else {
                if(panelSensor.getVisibility() == VISIBLE){
                    panelSensor.setVisibility(GONE);
                }
            }
            panelSpeed.setSpeed(gnrmcCurrent);
            panelTrack.setPosition(gnrmcs.indexOf(gnrmcCurrent));
            if (isSupportRace) {
                if (panelRace.getVisibility() != View.VISIBLE) {
                    panelRace.setVisibility(View.VISIBLE);
                }
                // Race phases by point time: the last second before the start shows a placeholder
                // timer, the span up to the end shows live values, the end shows the summary once,
                // and earlier times hide the timer.
                if (gnrmcCurrent.time >= raceStartTime - 1000L && gnrmcCurrent.time < raceStartTime) {
                    //竞速准备开始 计时
                    if (raceCurTimeTv.getVisibility() != View.VISIBLE) {
                        raceCurTimeTv.setVisibility(View.VISIBLE);
                    }
                    raceCurTimeTv.setText("--.--");

                } else if (gnrmcCurrent.time >= raceStartTime && gnrmcCurrent.time < raceEndTime) {
                    isRaceStart = true;
                    panelRace.setShowResult(false);
                    if (raceCurTimeTv.getVisibility() != View.VISIBLE) {
                        raceCurTimeTv.setVisibility(View.VISIBLE);
                    }
                    raceCurTimeTv.setText(TimeUtils.generateRaceTimeSecMs(gnrmcCurrent.raceDuration));
                    panelRace.setRealValue(gnrmcCurrent.raceType, gnrmcCurrent.raceDuration, gnrmcCurrent.raceDistance);
                } else if (gnrmcCurrent.time >= raceEndTime) {
                    // Only the first point at or after the end computes the summary; later ticks
                    // leave it shown until playback returns more than a second before the start.
                    if (isRaceStart) {
                        Gnrmc gnrmcStart = gnrmcs.get(startIndex);
                        Gnrmc gnrmcEnd = gnrmcs.get(endIndex);
                        double altitude = (gnrmcEnd.altitude - gnrmcStart.altitude);
                        double distance = gnrmcEnd.raceDistance;
                        // Slope from altitude gain over race distance, turned from radians to
                        // degrees using 3.14.
                        double angle = Math.atan2(altitude, distance) / 3.14 * 180d;
                        // Average speed as distance times 3600 over duration; e.g. a distance of
                        // 500 over a duration of 60000 gives 30.
                        double speed = gnrmcEnd.raceDistance * 3600 / gnrmcEnd.raceDuration;
                        panelRace.setEndValue(angle, maxSpeed, (float) speed);
                        raceCurTimeTv.setText(TimeUtils.generateRaceTimeSecMs(gnrmcEnd.raceDuration));
                        isRaceStart = false;
                    }
                } else if(gnrmcCurrent.time < raceStartTime) {
                    // Reached only more than a second before the start, because the countdown
                    // branch catches the last second; it resets the race panel only if the timer
                    // was showing, e.g. after seeking back.
                    if (raceCurTimeTv.getVisibility() == View.VISIBLE) {
                        isRaceStart = false;
                        panelRace.resetRealValue();
                        raceCurTimeTv.setVisibility(View.GONE);
                    }
                }

            } else {
                panelRace.setVisibility(View.GONE);
            }
            // Removing pending messages first keeps a single refresh queued from this path;
            // scheduling stops once destroyed or without a player.
            if(!isDestory && playerLib != null) {
                handler.removeMessages(UPDATE_POSITION);
                handler.sendEmptyMessageDelayed(UPDATE_POSITION, !isSupportRace ? REFRESH_FRAME : REFRESH_FRAME_RACE);
            }
        }
    }

    /**
     * The last raceStep 2 point before the end marks the start, raceStep 3 points feed maxSpeed,
     * and the first raceStep 4 point marks the end and stops the scan; without a step 4 point the
     * result is false.
     */
    private boolean pharseRaceSupport(List<Gnrmc> gnrmcs) {
        int index = 0;
        int raceStep;
        if (gnrmcs == null || gnrmcs.isEmpty()) {
            return false;
        }
        isSupportRace = false;
        maxSpeed = 0;
        Iterator<Gnrmc> it = gnrmcs.iterator();
        while (it.hasNext()) {
            Gnrmc gnrmc = it.next();
            raceStep = gnrmc.raceStep;
            if (raceStep == 2) {
                raceStartTime = gnrmc.time;
                startIndex = index;
            } else if (raceStep == 4) {
                raceEndTime = gnrmc.time;
                endIndex = index;
                isSupportRace = true;
                break;
            } else if (raceStep == 3) {
                maxSpeed = Math.max(maxSpeed, gnrmc.speed);
            }
            index++;
        }
        if (isSupportRace) {
            index = startIndex;
            while (index <= endIndex) {
                Gnrmc gnrmc = gnrmcs.get(index);
                // Rewrites each race point's time as the start time plus its race duration,
                // changing the point objects in the list, so updatePosition follows the race
                // timeline across this span.
                gnrmc.time = gnrmc.raceDuration + raceStartTime;
                index++;
            }
            return true;
        }
        return false;
    }

    /**
     * startTimeMs is the first point's time and serves as zero for playback offsets. atitudeUp
     * sums each rise between consecutive points. For example, altitudes 100, 90, 95, 80 give 5.
     */
    private void refreshPanelBasedata() {
        if (this.gnrmcs == null || this.gnrmcs.isEmpty()) {
            return;
        }
        atitudeUp = 0;
        Gnrmc pre = null;
        startTimeMs = 0;
        for (Gnrmc gnrmc : this.gnrmcs) {
            if (pre == null) {
                startTimeMs = gnrmc.time;
            } else {
                if (gnrmc.altitude > pre.altitude) {
                    atitudeUp += gnrmc.altitude - pre.altitude;
                }
            }
            pre = gnrmc;
        }
        panelTrack.setTrack(gnrmcs);
    }

    /**
     * Uses 0.7 in portrait and 1.0 otherwise; setRatio stores it on this view, then each child
     * panel gets the same ratio and the fixed-size panels get scaled widths and heights.
     */
    public void updateScale(boolean isPortrait) {
        setRatio(isPortrait ? 0.7f : 1.0f);
        float normalRatio = isPortrait ? 0.7f : 1.0f;
        VLog.v(TAG, "updateScale:" + normalRatio);

        panelAtitude.setRatio(ratio);
        panelSensor.setRatio(ratio);
        panelSpeed.setRatio(ratio);
        panelRace.setRatio(ratio);
        // getFont passes the scaled size through DisplayUtils.px2dip, and setTextSize reads that
        // number as sp.
        raceCurTimeTv.setTextSize(getFont(R.dimen.sp_40));

        panelSensor.getLayoutParams().height = getPixel(R.dimen.dp_54);
        panelSensor.getLayoutParams().width = getPixel(R.dimen.dp_54);

        panelSpeed.getLayoutParams().height = getPixel(R.dimen.dp_96);
        panelSpeed.getLayoutParams().width = getPixel(R.dimen.dp_96);

        panelTrack.getLayoutParams().height = getPixel(R.dimen.dp_124);
        panelTrack.getLayoutParams().width = getPixel(R.dimen.dp_124);
    }

    /**
     * Only stops further rescheduling; a message already queued still runs updatePosition once.
     */
    public void destory() {

        isDestory = true;
    }
    @Override
    public void onResume(BaseActivity activity) {
        super.onResume(activity);
        updateScale(activity.isPortrait());
    }

    @Override
    public void onDestroy(BaseActivity activity) {
        super.onDestroy(activity);
        destory();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScale(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_POSITION:
                    updatePosition();
                    break;
                default:
                    break;
            }
        }
    };
}
