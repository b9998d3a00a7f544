/*
 * Race panel with six title/value rows. Race type, duration and distance are always shown; slope,
 * maximum speed and average speed appear only through setShowResult(true). setRealValue updates
 * the live rows during a run, and resetRealValue restores placeholders and hides the result rows.
 * setRatio rescales text, padding and row sizes from dimension resources.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.app.ui.utils.DisplayUtils;

public class PanelRace extends LinearLayout {
    LinearLayout valueRaceTypeLayout;
    LinearLayout valueDurationLayout;
    LinearLayout valueDistanceLayout;
    LinearLayout valueSlopeLayout;
    LinearLayout valueMaxSpeedLayout;
    LinearLayout valueAvgSpeedeLayout;

    TextView titleRaceType;
    TextView titleDuration;
    TextView titleDistance;
    TextView titleSlope;
    TextView titleMaxSpeed;
    TextView titleAvgSpeed;

    TextView valueRaceType;
    TextView valueDuration;
    TextView valueDistance;
    TextView valueSlope;
    TextView valueMaxSpeed;
    TextView valueAvgSpeed;

    float ratio = 1F;

    public PanelRace(Context context) {
        super(context);
        init(context);
    }

    public PanelRace(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PanelRace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PanelRace(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.sport_race_panel_layout, this);
        valueRaceTypeLayout = findViewById(R.id.race_type_layout);
        valueDurationLayout = findViewById(R.id.race_duration_layout);
        valueDistanceLayout = findViewById(R.id.race_distance_layout);
        valueSlopeLayout = findViewById(R.id.race_slope_layout);
        valueMaxSpeedLayout = findViewById(R.id.race_maxspeed_layout);
        valueAvgSpeedeLayout = findViewById(R.id.race_avgspeed_layout);
        // The three result rows start hidden. setShowResult(true), called by setEndValue or
        // directly, shows them.
        valueSlopeLayout.setVisibility(GONE);
        valueMaxSpeedLayout.setVisibility(GONE);
        valueAvgSpeedeLayout.setVisibility(GONE);

        titleRaceType = findViewById(R.id.tv_title_race_type);
        titleDuration = findViewById(R.id.tv_title_duration);
        titleDistance = findViewById(R.id.tv_title_distance);
        titleSlope = findViewById(R.id.tv_title_slope);
        titleMaxSpeed = findViewById(R.id.tv_title_maxspeed);
        titleAvgSpeed = findViewById(R.id.tv_title_avgspeed);

        valueRaceType = findViewById(R.id.tv_value_race_type);
        valueDuration = findViewById(R.id.tv_value_duration);
        valueDistance = findViewById(R.id.tv_value_distance);
        valueSlope = findViewById(R.id.tv_value_slope);
        valueMaxSpeed = findViewById(R.id.tv_value_maxspeed);
        valueAvgSpeed = findViewById(R.id.tv_value_avgspeed);

        // This must run after every findViewById call, because setRatio touches every row and
        // label.
        setRatio(ratio);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        getPixel(R.dimen.dp_160);
        getPixel(R.dimen.dp_25);
        int size = getPixel(R.dimen.dp_4);

        valueRaceType.setPadding(size, size, size, size);
        valueDuration.setPadding(size, size, size, size);
        valueDistance.setPadding(size, size, size, size);

        // Titles use 12sp and values 14sp, each scaled by ratio and passed through getFont,
        // because setTextSize reads sp.
        titleRaceType.setTextSize(getFont(R.dimen.sp_12));
        valueRaceType.setTextSize(getFont(R.dimen.sp_14));
        titleDuration.setTextSize(getFont(R.dimen.sp_12));
        valueDuration.setTextSize(getFont(R.dimen.sp_14));
        titleDistance.setTextSize(getFont(R.dimen.sp_12));
        valueDistance.setTextSize(getFont(R.dimen.sp_14));
        titleSlope.setTextSize(getFont(R.dimen.sp_12));
        valueSlope.setTextSize(getFont(R.dimen.sp_14));
        titleMaxSpeed.setTextSize(getFont(R.dimen.sp_12));
        valueMaxSpeed.setTextSize(getFont(R.dimen.sp_14));
        titleAvgSpeed.setTextSize(getFont(R.dimen.sp_12));
        valueAvgSpeed.setTextSize(getFont(R.dimen.sp_14));

        // The cast requires each row to sit in a LinearLayout parent. The first row gets a 24dp
        // top gap and a 150 by 25dp size, all scaled by ratio.
        LayoutParams layoutParams = (LayoutParams) valueRaceTypeLayout.getLayoutParams();
        layoutParams.topMargin = getPixel(R.dimen.dp_24);
        layoutParams.width = getPixel(R.dimen.dp_150);
        layoutParams.height = getPixel(R.dimen.dp_25);
        valueRaceTypeLayout.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) valueDurationLayout.getLayoutParams();
        layoutParams.topMargin = getPixel(R.dimen.dp_3);
        layoutParams.width = getPixel(R.dimen.dp_150);
        layoutParams.height = getPixel(R.dimen.dp_25);
        valueDurationLayout.setLayoutParams(layoutParams);
        // One LayoutParams instance is set on the duration row and the four rows below it. They
        // share it, so a later change to it affects all five.
        valueDistanceLayout.setLayoutParams(layoutParams);
        valueSlopeLayout.setLayoutParams(layoutParams);
        valueMaxSpeedLayout.setLayoutParams(layoutParams);
        valueAvgSpeedeLayout.setLayoutParams(layoutParams);
    }

    /**
     * Puts placeholders in the live rows for a new run and hides the result rows.
     */
    public void resetRealValue() {
        valueRaceType.setText("--");
        valueDuration.setText("--.--s");
        valueDistance.setText("-m");
        setShowResult(false);
    }

    public void setRealValue(int modeIndex, float secms, float current) {
        // Indexes 0 and 1 are speed ranges and 2 to 4 are distance ranges. Any other index keeps
        // this default, which is the same label as index 2.
        String type = "0-100m";
        switch (modeIndex) {
            case 0:
                type = "0-100km/h";
                break;
            case 1:
                type = "60-120km/h";
                break;
            case 2:
                type = "0-100m";
                break;
            case 3:
                type = "0-200m";
                break;
            case 4:
                type = "0-400m";
                break;
            default:
        }
        valueRaceType.setText(type);
        // The cast drops the fraction of secms before formatting, so 12345.9 is passed as 12345.
        valueDuration.setText(TimeUtils.generateRaceTimeSecMs((long) secms));
        // String.format without a Locale follows the device locale, so the decimal separator can
        // differ; 98.26 gives "98.3m".
        valueDistance.setText(String.format("%.1f", current) + "m");
    }

    public void setEndValue(double sp, float maxSpeed, float avg) {
        // The result rows are shown first and then filled. Each value is rounded to one decimal
        // and given a fixed unit text, so a slope of 4.27 gives "4.3°".
        setShowResult(true);
        valueSlope.setText(String.format("%.1f", sp) + "°");
        valueMaxSpeed.setText(String.format("%.1f", maxSpeed) + "km/h");
        valueAvgSpeed.setText(String.format("%.1f", avg) + "km/h");
    }

    public void setShowResult(boolean show) {
        valueSlopeLayout.setVisibility(show ? VISIBLE : GONE);
        valueMaxSpeedLayout.setVisibility(show ? VISIBLE : GONE);
        valueAvgSpeedeLayout.setVisibility(show ? VISIBLE : GONE);
    }

    private int getFont(int resId) {
        // Applies the same scaling as getPixel, then DisplayUtils.px2dip, because setTextSize
        // reads sp.
        float size = getResources().getDimensionPixelSize(resId) * ratio;
        return DisplayUtils.px2dip(getContext(), size);
    }

    private int getPixel(int resId) {
        // The scaled pixel size is truncated to int, so 25 px at ratio 0.9 gives 22.5 and returns
        // 22.
        float size = getResources().getDimensionPixelSize(resId) * ratio;
        return (int) size;
    }
}
