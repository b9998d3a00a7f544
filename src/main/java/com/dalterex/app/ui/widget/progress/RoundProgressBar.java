/*
 * Draws a circular progress ring with the percentage as text in its centre. setProgress clamps the
 * value and repaints only on change; onDraw fits the ring into the padded area and sizes the text
 * from the ring.
 */
package com.dalterex.app.ui.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.DisplayUtils;

/**
 * Round progress indicator: a ring whose arc, from 12 o'clock clockwise, shows the progress, with
 * the percentage written in the middle.
 */
public class RoundProgressBar extends View {

    private static final int MAX_PROGRESS = 100;

    /**
     * Always within 0..MAX_PROGRESS, because only setProgress writes it.
     */
    private int progress = 0;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private float ringWidth;
    private int ringColor;
    private int progressColor;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringWidth = DisplayUtils.dip2px(context, 3);
        ringColor = Color.argb(0x66, 0xFF, 0xFF, 0xFF);
        progressColor = ContextCompat.getColor(context, R.color.color_theme);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress percentage, clamped to 0..100
     */
    public void setProgress(int progress) {
        int value = Math.max(0, Math.min(MAX_PROGRESS, progress));
        // Repainting only on a real change skips redundant redraws when the same percentage
        // arrives repeatedly.
        if (value != this.progress) {
            this.progress = value;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // Padding larger than the view leaves no room, so nothing is drawn.
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The stroke is centred on the rect edge, so the radius is inset by half the stroke on
        // each side: size 100 and ringWidth 6 give radius 47, and the outer edge sits exactly at
        // 50.
        float radius = (size - ringWidth) / 2f;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        ringPaint.setColor(ringColor);
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        ringPaint.setColor(progressColor);
        // Start angle -90 is 12 o'clock; progress 25 sweeps 360 * 25 / 100 = 90 degrees clockwise.
        canvas.drawArc(ringRect, -90, 360f * progress / MAX_PROGRESS, false, ringPaint);

        textPaint.setTextSize(size / 4f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative and descent positive, so this shift centres the glyphs' height on cy
        // rather than placing the baseline there.
        float baseline = cy - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(progress + "%", cx, baseline, textPaint);
    }
}
