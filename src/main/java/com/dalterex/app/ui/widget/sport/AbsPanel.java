/*
 * Base for the circular sport gauges. Every constructor runs init, which prepares three shared
 * paints and then calls the subclass hook initParam for colours and sizes. The paints are a stroke
 * paint, a fill paint and a centred white text paint. onLayout derives the centre and the largest
 * radius that fits. Subclasses draw around cx, cy and cr in onDraw, scaled by ratio, which
 * setRatio changes before queuing a redraw.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dalterex.app.R;

public abstract class AbsPanel extends View {
    protected int cx;
    protected int cy;
    protected int cr;

    protected int width;
    protected int height;

    protected float ratio = 1F;

    protected Paint paintComm;
    protected Paint paintFill;
    protected TextPaint paintText;

    public AbsPanel(Context context) {
        super(context);
        init(context);

    }

    public AbsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();

        // The radius is half the shorter side, so the circle always fits: a 200x150 view gives cx
        // 100, cy 75 and cr 75. All three stay 0 until the first layout.
        cx = width / 2;
        cy = height / 2;
        cr = Math.min(cx, cy);
    }

    private void init(Context context) {
        paintComm = new Paint();
        paintFill = new Paint();
        paintText = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

        paintText.setColor(getColor(R.color.white_full));
        paintText.setTextSize(getPixel(R.dimen.sp_20));
        paintText.setTextAlign(Paint.Align.CENTER);

        paintComm.setStyle(Paint.Style.STROKE);
        paintFill.setStyle(Paint.Style.FILL);
        paintText.setStyle(Paint.Style.FILL);

        paintComm.setAntiAlias(true);
        paintFill.setAntiAlias(true);
        paintText.setAntiAlias(true);
        // This runs inside the superclass constructor, before subclass field initialisers, so a
        // subclass field with an explicit initialiser would overwrite whatever initParam set.
        initParam(context);
    }


    protected abstract void initParam(Context context);

    protected int getColor(int resId) {
        return getResources().getColor(resId);
    }

    protected int getPixel(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    protected String getString(int resId) {
        return getResources().getString(resId);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        postInvalidate();
    }
}
