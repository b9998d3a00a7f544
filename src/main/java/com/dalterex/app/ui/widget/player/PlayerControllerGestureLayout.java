package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.dalterex.libs.comnutils.utils.VLog;

/**
 * Player controller base that turns touches into a single click (onSingleClick) and, when video
 * zoom is supported, a pinch into a zoom of the video surface.
 * <p>
 * The pinch scales the size of getScaleView() (the surface's parent) by a factor kept between 1
 * and MAX_SCALE and hands the scaled size to onScaleView, which relays out the surface. Every
 * change is also reported to the OnScaleListener; a scale of exactly 1 means "not zoomed".
 * <p>
 * The constructors do not call init; subclasses call it (and must call super.init).
 */
public abstract class PlayerControllerGestureLayout extends FrameLayout implements GestureDetector.OnGestureListener {

    private static final String TAG = "PlayerControllerGestureLayout";

    /** Largest zoom factor of the surface. */
    public static final float MAX_SCALE = 4.0f;
    /** Zoom factor of a surface that is not zoomed. */
    public static final float MIN_SCALE = 1.0f;

    protected GestureDetector mGestureDetector;
    protected ScaleGestureDetector mScaleGestureDetector;

    /**
     * Whether a pinch zooms the surface. Off by default; subclasses set it from the app functions.
     */
    protected boolean isSupportVideoScale = false;

    /** Current zoom factor of the surface. */
    protected float curScale = MIN_SCALE;

    private OnScaleListener onScaleListener;

    /** Id of the first pointer of the last touch event, reported with each scale change. */
    private int lastPointerId = 0;

    public PlayerControllerGestureLayout(Context context) {
        super(context);
    }

    public PlayerControllerGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerControllerGestureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(context, this);
        }
        if (mScaleGestureDetector == null) {
            mScaleGestureDetector = new ScaleGestureDetector(context, scaleGestureListener);
        }
    }

    /**
     * The view whose size is scaled, normally the parent of the video surface; null when there is
     * nothing to scale yet.
     */
    public abstract View getScaleView();

    /**
     * Applies a zoom: width and height are the scaled size of getScaleView() and scale the factor
     * they were scaled by.
     */
    public abstract void onScaleView(int width, int height, float scale);

    /**
     * Whether a touch of two or more pointers is taken from the children so it can zoom. It
     * matters while children that take touches are shown; otherwise the touches reach this layout
     * anyway.
     */
    public abstract boolean isInterceptScale();

    /**
     * A single tap on this layout.
     */
    public abstract boolean onSingleClick(MotionEvent e);

    public void setOnScaleListener(OnScaleListener onScaleListener) {
        this.onScaleListener = onScaleListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isSupportVideoScale && ev.getPointerCount() > 1 && isInterceptScale()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastPointerId = event.getPointerId(0);
        if (isSupportVideoScale && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                && getParent() != null) {
            // A second finger starts a pinch: a pager around the player must not take it as a
            // swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (isSupportVideoScale && mScaleGestureDetector != null) {
            mScaleGestureDetector.onTouchEvent(event);
            if (mScaleGestureDetector.isInProgress()) {
                return true;
            }
        }
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private final ScaleGestureDetector.OnScaleGestureListener scaleGestureListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return isSupportVideoScale && getScaleView() != null;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = curScale * detector.getScaleFactor();
            if (scale < MIN_SCALE) {
                scale = MIN_SCALE;
            } else if (scale > MAX_SCALE) {
                scale = MAX_SCALE;
            }
            if (scale != curScale) {
                applyScale(detector, scale);
            }
            return true;
        }
    };

    private void applyScale(ScaleGestureDetector detector, float scale) {
        View scaleView = getScaleView();
        if (scaleView == null || scaleView.getWidth() == 0 || scaleView.getHeight() == 0) {
            return;
        }
        curScale = scale;
        int width = (int) (scaleView.getWidth() * scale);
        int height = (int) (scaleView.getHeight() * scale);
        VLog.v(TAG, "scale surface: " + scale + ", " + width + "x" + height);
        onScaleView(width, height, scale);
        if (onScaleListener != null) {
            onScaleListener.onScale(detector, lastPointerId, scale);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Taking the down event is what lets the rest of the gesture reach this layout.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return onSingleClick(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Told of every change of the surface's zoom factor; scale 1 means not zoomed.
     */
    public interface OnScaleListener {
        void onScale(ScaleGestureDetector detector, int pointerId, float scale);
    }
}
