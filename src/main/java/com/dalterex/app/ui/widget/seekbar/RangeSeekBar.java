package com.dalterex.app.ui.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.DisplayUtils;

/**
 * Two-handle bar over the video thumbnail strip that selects a time window, in ms, between an
 * absolute minimum and maximum. Values are laid out between the handles' inner edges: the value
 * range spans the view width minus one handle width on each side, the MIN handle sits to the left
 * of its value and the MAX handle to the right of it. The handle width is 20 dp, the
 * VideoEditActivity's SEEK_BAR_CROP_WIDTH, so the value range lines up with the thumbnails and the
 * play pointer.
 * <p>
 * The selected window never gets shorter than the min cut time while dragging. A touch that does
 * not start on a handle is not consumed, so the thumbnail strip underneath can scroll.
 */
public class RangeSeekBar extends View {

    /** Handle that is being dragged. */
    public enum Thumb {
        MIN, MAX
    }

    /**
     * Called on ACTION_DOWN and ACTION_UP of a handle drag, and on each ACTION_MOVE when
     * notify-while-dragging is on. A cancelled drag is reported as ACTION_UP.
     */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action,
                                         boolean isMin, Thumb pressedThumb);
    }

    private static final int SHADE_COLOR = 0x99000000;

    private final long absoluteMinValue;
    private final long absoluteMaxValue;
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private long minCutTime = 0L;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener listener;

    private Thumb pressedThumb;
    /** Distance from the touch point to the pressed handle's value position, kept while dragging. */
    private float touchOffset;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float thumbWidth;
    private final float borderWidth;
    private final float cornerRadius;
    private final float gripWidth;
    private final int defaultHeight;
    private final int frameColor;

    public RangeSeekBar(Context context, long absoluteMinValue, long absoluteMaxValue) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        thumbWidth = DisplayUtils.dip2px(context, 20);
        borderWidth = DisplayUtils.dip2px(context, 4);
        cornerRadius = DisplayUtils.dip2px(context, 3);
        gripWidth = DisplayUtils.dip2px(context, 2);
        defaultHeight = DisplayUtils.dip2px(context, 44);
        frameColor = ContextCompat.getColor(context, R.color.color_theme);
    }

    public long getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public void setSelectedMinValue(long value) {
        setNormalizedMinValue(valueToNormalized(value));
    }

    public long getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public void setSelectedMaxValue(long value) {
        setNormalizedMaxValue(valueToNormalized(value));
    }

    /** Shortest window, in the same unit as the values, that dragging can leave. */
    public void setMin_cut_time(long minCutTime) {
        this.minCutTime = minCutTime;
    }

    /** When true, the listener also hears every ACTION_MOVE of a drag. */
    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void setNormalizedMinValue(double value) {
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    private void setNormalizedMaxValue(double value) {
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    private long normalizedToValue(double normalized) {
        return Math.round(absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue));
    }

    private double valueToNormalized(long value) {
        if (absoluteMaxValue == absoluteMinValue) {
            return 0d;
        }
        return (double) (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
    }

    /** Width of the value range: the view minus one handle on each side. */
    private float valueWidth() {
        return Math.max(0f, getWidth() - 2 * thumbWidth);
    }

    private float normalizedToScreen(double normalized) {
        return (float) (thumbWidth + normalized * valueWidth());
    }

    private double screenToNormalized(float x) {
        float width = valueWidth();
        if (width <= 0f) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - thumbWidth) / width));
    }

    /** The shortest window as a fraction of the value range. */
    private double minCutNormalized() {
        if (absoluteMaxValue == absoluteMinValue) {
            return 0d;
        }
        return (double) minCutTime / (absoluteMaxValue - absoluteMinValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = DisplayUtils.dip2px(getContext(), 200);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(width, resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);

        // Dims the parts of the strip outside the selected window.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(SHADE_COLOR);
        if (minX > thumbWidth) {
            canvas.drawRect(thumbWidth, 0, minX, height, paint);
        }
        float rightEnd = getWidth() - thumbWidth;
        if (maxX < rightEnd) {
            canvas.drawRect(maxX, 0, rightEnd, height, paint);
        }

        // Top and bottom edges of the selected window.
        paint.setColor(frameColor);
        canvas.drawRect(minX, 0, maxX, borderWidth, paint);
        canvas.drawRect(minX, height - borderWidth, maxX, height, paint);

        drawThumb(canvas, minX - thumbWidth, height, pressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, height, pressedThumb == Thumb.MAX);
    }

    private void drawThumb(Canvas canvas, float left, float height, boolean pressed) {
        paint.setColor(frameColor);
        rect.set(left, 0, left + thumbWidth, height);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // A white grip line in the middle, longer while the handle is held.
        paint.setColor(Color.WHITE);
        float gripHeight = height * (pressed ? 0.5f : 0.33f);
        float centerX = left + thumbWidth / 2f;
        rect.set(centerX - gripWidth / 2f, (height - gripHeight) / 2f,
                centerX + gripWidth / 2f, (height + gripHeight) / 2f);
        canvas.drawRoundRect(rect, gripWidth / 2f, gripWidth / 2f, paint);
    }

    /**
     * The handle under x, or null. Each handle's touch area reaches half a handle width past its
     * drawn edges; when both match, the one whose centre is nearer wins.
     */
    private Thumb evalPressedThumb(float x) {
        float minCenter = normalizedToScreen(normalizedMinValue) - thumbWidth / 2f;
        float maxCenter = normalizedToScreen(normalizedMaxValue) + thumbWidth / 2f;
        float reach = thumbWidth;
        boolean minHit = Math.abs(x - minCenter) <= reach;
        boolean maxHit = Math.abs(x - maxCenter) <= reach;
        if (minHit && maxHit) {
            return Math.abs(x - minCenter) <= Math.abs(x - maxCenter) ? Thumb.MIN : Thumb.MAX;
        }
        if (minHit) {
            return Thumb.MIN;
        }
        if (maxHit) {
            return Thumb.MAX;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    return false;
                }
                float valueX = normalizedToScreen(pressedThumb == Thumb.MIN ? normalizedMinValue : normalizedMaxValue);
                touchOffset = valueX - event.getX();
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                notifyListener(MotionEvent.ACTION_DOWN);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == null) {
                    return false;
                }
                trackTouchEvent(event);
                if (notifyWhileDragging) {
                    notifyListener(MotionEvent.ACTION_MOVE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == null) {
                    return false;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    trackTouchEvent(event);
                }
                setPressed(false);
                notifyListener(MotionEvent.ACTION_UP);
                pressedThumb = null;
                invalidate();
                return true;
            default:
                return pressedThumb != null;
        }
    }

    /** Moves the pressed handle to the touch point, keeping the window at least min cut long. */
    private void trackTouchEvent(MotionEvent event) {
        double value = screenToNormalized(event.getX() + touchOffset);
        double minGap = minCutNormalized();
        if (pressedThumb == Thumb.MIN) {
            normalizedMinValue = Math.max(0d, Math.min(value, normalizedMaxValue - minGap));
        } else if (pressedThumb == Thumb.MAX) {
            normalizedMaxValue = Math.min(1d, Math.max(value, normalizedMinValue + minGap));
        }
        invalidate();
    }

    private void notifyListener(int action) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(),
                    action, pressedThumb == Thumb.MIN, pressedThumb);
        }
    }
}
