/*
 * Circular G-force gauge. setSensor clamps the two axis readings from a Gnrmc, stores the combined
 * value and queues a redraw. onDraw paints a base disc, a ring line and a sensor-coloured disc
 * shifted by the clamped axes. An inner disc drawn on top covers its centre, so the visible band
 * is thicker on the side the reading points to, with the value and a "G" label in the middle.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.localtion.Gnrmc;

public class PanelSensor extends AbsPanel {
    int colorCircleBase;
    int colorCircleLine;
    int colorCircleSensor;
    int colorCircleValue;

    int sizePadding;
    int sizeLine;
    int sizeText;

    /**
     * This is the clamp limit per axis; a reading at ±0.5 gives the largest offset of the sensor
     * disc.
     */
    static final float G_MAX = 0.5F;

    double sensorV;
    float sensorX;
    float sensorY;

    public PanelSensor(Context context) {
        super(context);
    }

    public PanelSensor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelSensor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initParam(Context context) {
        colorCircleBase = getColor(R.color.comm_transparent_55);
        colorCircleLine = getColor(R.color.white_alpha40);
        colorCircleSensor = getColor(R.color.color_FFD200);
        colorCircleValue = getColor(R.color.color_181818);

        sizePadding = getPixel(R.dimen.dp_3);
        sizeLine = getPixel(R.dimen.dp_1);
        sizeText = getPixel(R.dimen.sp_10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = sizePadding * ratio;
        float sizeText = this.sizeText * ratio;
        // 底色
        paintFill.setColor(colorCircleBase);
        canvas.drawCircle(cx, cy, cr, paintFill);

        // 环形线
        paintComm.setColor(colorCircleLine);
        paintComm.setStrokeWidth(sizeLine);
        canvas.drawCircle(cx, cy, cr - size, paintComm);

        //传感器信号值
        float sx = sensorX / G_MAX * size * 1 / 1.2F;
        // Each offset is axis / 0.5 * size / 1.2, so it is at most size / 1.2; with size 3 and
        // sensorX 0.25 it is 1.25 px. Because that stays below size, the sensor disc (radius cr -
        // 3 * size) always encloses the inner disc (radius cr - 4 * size) and stays inside the
        // ring line.
        float sy = sensorY / G_MAX * size * 1 / 1.2F;
        paintFill.setColor(colorCircleSensor);
        canvas.drawCircle(cx + sx, cy + sy, cr - size * 3, paintFill);

        //内部底色
        paintFill.setColor(colorCircleValue);
        canvas.drawCircle(cx, cy, cr - size * 4, paintFill);

        // 内容
        paintText.setTextSize(sizeText);
        // The value sits on the centre baseline, and the G label one text size below it.
        canvas.drawText(String.format("%.1f", sensorV), cx, cy, paintText);

        canvas.drawText("G", cx, cy + sizeText * 1F, paintText);

    }

    public void setSensor(Gnrmc gnrmc) {
        float sx = gnrmc.sensorX;
        float sy = gnrmc.sensorY;
        // Each axis is clamped to [-0.5, 0.5], so 0.8 becomes 0.5, keeping the offset within the
        // range onDraw relies on.
        if (sx > G_MAX) {
            sensorX = G_MAX;
        } else if (sx < -G_MAX) {
            sensorX = -G_MAX;
        } else {
            sensorX = sx;
        }
        if (sy > G_MAX) {
            sensorY = G_MAX;
        } else if (sy < -G_MAX) {
            sensorY = -G_MAX;
        } else {
            sensorY = sy;
        }
        sensorV = gnrmc.getSensor();
        // postInvalidate may be called from any thread, so readings need not arrive on the UI
        // thread.
        postInvalidate();
    }
}
