package com.dalterex.app.ui.widget.photoviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable pages. A zoomed PhotoView keeps horizontal drags in the directions it can
 * still pan: through View.canScrollHorizontally, which ViewPager asks before it starts a drag, and,
 * when a listener is set, through OnInterceptTouchListener, which is asked on every move. Page
 * swiping can also be switched off as a whole (for example while a video is zoomed).
 */
public class PhotoViewPager extends ViewPager {

    /**
     * Which horizontal moves the current page wants for itself. LEFT means the page can still show
     * more of its left side, so moves of the finger to the right go to the page; RIGHT the reverse.
     */
    public enum InterceptType {
        NONE, LEFT, RIGHT, BOTH
    }

    public interface OnInterceptTouchListener {
        /**
         * @param x the x of the last move, in pager coordinates
         * @param y the y of the down event, in pager coordinates
         */
        InterceptType onTouchIntercept(float x, float y);
    }

    private static final int INVALID_POINTER = -1;

    private OnInterceptTouchListener interceptListener;
    private boolean isScrollEnable = true;
    private float lastMotionX;
    private float lastMotionY;
    private int activePointerId = INVALID_POINTER;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        this.interceptListener = listener;
    }

    /**
     * @param enable false stops the pager from taking touch events, so every drag goes to the page
     */
    public void setScrollEenable(boolean enable) {
        this.isScrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isScrollEnable) {
            return false;
        }
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            activePointerId = INVALID_POINTER;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE: {
                if (interceptListener == null || activePointerId == INVALID_POINTER) {
                    break;
                }
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    break;
                }
                final InterceptType type = interceptListener.onTouchIntercept(lastMotionX, lastMotionY);
                final boolean keepLeft = type == InterceptType.BOTH || type == InterceptType.LEFT;
                final boolean keepRight = type == InterceptType.BOTH || type == InterceptType.RIGHT;
                final float x = ev.getX(pointerIndex);
                if ((keepLeft && keepRight)
                        || (keepLeft && x > lastMotionX)
                        || (keepRight && x < lastMotionX)) {
                    // The page pans in this direction: leave the move to it.
                    lastMotionX = x;
                    return false;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == activePointerId) {
                    // The active pointer went up: follow the other one.
                    final int newIndex = pointerIndex == 0 ? 1 : 0;
                    lastMotionX = ev.getX(newIndex);
                    activePointerId = ev.getPointerId(newIndex);
                }
                break;
            }
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScrollEnable && super.onTouchEvent(ev);
    }
}
