/*
 * Altitude panel with three title/value rows (current, up, hPa) inflated from a layout. setRatio
 * rescales padding, margins, text sizes and minimum widths from dimension resources. setValue
 * fills the rows, showing placeholders for sentinel inputs or hiding the pressure row.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.DisplayUtils;

public class PanelAtitude extends LinearLayout {
    TextView titleCurr;
    TextView valueCurr;
    TextView titleUp;
    TextView valueUp;
    TextView titleHpa;
    TextView valueHpa;

    float ratio = 1F;

    public PanelAtitude(Context context) {
        super(context);
        init(context);
    }

    public PanelAtitude(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PanelAtitude(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PanelAtitude(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.sport_atitude_panel_layout, this);
        titleCurr = findViewById(R.id.tv_title_current);
        valueCurr = findViewById(R.id.tv_value_current);
        titleUp = findViewById(R.id.tv_title_up);
        valueUp = findViewById(R.id.tv_value_up);
        titleHpa = findViewById(R.id.tv_title_hpa);
        valueHpa = findViewById(R.id.tv_value_hpa);

        // Applies the default ratio of 1 so the first layout already gets the scaled sizes; it
        // must run after the views are found above.
        setRatio(ratio);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        int size = getPixel(R.dimen.dp_4);
        valueCurr.setPadding(size, size, size, size);
        valueUp.setPadding(size, size, size, size);

        LinearLayout.LayoutParams params = (LayoutParams) titleCurr.getLayoutParams();
        // The first title gets a scaled 24dp top gap only when ratio exceeds 0.9, so ratio 0.8
        // gives 0. The existing params object is changed in place.
        params.topMargin = ratio > 0.9F ? getPixel(R.dimen.dp_24) : 0;

        params = (LayoutParams) titleUp.getLayoutParams();
        params.topMargin = getPixel(R.dimen.dp_4);

        // TextView.setTextSize(float) reads its argument as sp, so getFont passes the scaled size
        // through DisplayUtils.px2dip rather than raw pixels.
        titleCurr.setTextSize(getFont(R.dimen.sp_10));
        titleUp.setTextSize(getFont(R.dimen.sp_10));
        titleHpa.setTextSize(getFont(R.dimen.sp_10));

        valueCurr.setTextSize(getFont(R.dimen.sp_16));
        valueUp.setTextSize(getFont(R.dimen.sp_16));
        valueHpa.setTextSize(getFont(R.dimen.sp_16));


        titleCurr.setMinWidth(getPixel(R.dimen.dp_60));
        titleUp.setMinWidth(getPixel(R.dimen.dp_60));
        titleHpa.setMinWidth(getPixel(R.dimen.dp_60));

        valueCurr.setMinWidth(getPixel(R.dimen.dp_120));
        valueUp.setMinWidth(getPixel(R.dimen.dp_120));
        valueHpa.setMinWidth(getPixel(R.dimen.dp_120));

        titleCurr.setMinimumWidth(getPixel(R.dimen.dp_60));
        titleUp.setMinimumWidth(getPixel(R.dimen.dp_60));
        titleHpa.setMinimumWidth(getPixel(R.dimen.dp_60));

        valueCurr.setMinimumWidth(getPixel(R.dimen.dp_120));
        valueUp.setMinimumWidth(getPixel(R.dimen.dp_120));
        valueHpa.setMinimumWidth(getPixel(R.dimen.dp_120));
    }

    public void setValue(int current, int up) {
        // -1 and -999 both mean there is no reading. The check looks only at current, so up also
        // gets the placeholder.
        if (current == -1 || current == -999) {
            valueCurr.setText(" -- m");
            valueUp.setText(" -- m");
        } else {
            valueCurr.setText(" " + current + "m");
            valueUp.setText(" " + up + "m");
        }
    }

    public void setValue(int current, int up, double hpa) {
        setValue(current, up);
        // The sentinels are compared exactly as doubles. -1 shows a placeholder, and -999 hides
        // the whole pressure row, which no method here sets VISIBLE again. Other values print via
        // Double.toString, so 1013.25 gives " 1013.25hPa".
        if (hpa == -1) {
            valueHpa.setText(" -- hPa");
        } else if (hpa == -999) {
            titleHpa.setVisibility(GONE);
            valueHpa.setVisibility(GONE);
        } else {
            valueHpa.setText(" " + hpa + "hPa");
        }
    }


    private int getFont(int resId) {
        // The resource pixel size is multiplied by ratio before conversion, so 32 px at ratio 0.75
        // gives 24.
        float size = getResources().getDimensionPixelSize(resId) * ratio;
        return DisplayUtils.px2dip(getContext(), size);
    }

    private int getPixel(int resId) {
        // The result is truncated, so 10 px at ratio 0.75 gives 7.5, which is returned as 7.
        float size = getResources().getDimensionPixelSize(resId) * ratio;
        return (int) size;
    }

}
