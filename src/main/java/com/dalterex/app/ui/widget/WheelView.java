package com.dalterex.app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker for a list of strings. It shows the selected item in the middle row,
 * between two lines, with getOffset() items above and below it. Dragging or flinging scrolls the
 * list; when it comes to rest on an item the listener gets that item.
 *
 * Indexes given to the listener count getOffset() empty rows before the first item, so list
 * index = selectedIndex - getOffset(). setSeletion takes a list index.
 */
public class WheelView extends View {

    public interface OnWheelViewListener {
        /**
         * Called when a drag or fling comes to rest, not on setSeletion.
         *
         * @param selectedIndex list index plus getOffset()
         * @param item          the selected item
         */
        void onSelected(int selectedIndex, String item);
    }

    /** Rows shown above and below the selected row. */
    private static final int OFFSET = 1;
    private static final int TEXT_SIZE_SP = 18;
    private static final int ROW_PADDING_DP = 10;
    private static final int SIDE_PADDING_DP = 16;
    private static final int SETTLE_DURATION_MS = 200;

    private final List<String> items = new ArrayList<>();
    private OnWheelViewListener listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final int normalColor;
    private final int itemHeight;
    private final int sidePadding;

    /** Scroll position in pixels: item i is in the middle row at i * itemHeight. */
    private float scrollPos = 0;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float lastTouchY;
    /** Set by a touch; cleared once the wheel has come to rest and reported. */
    private boolean isSettling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedColor = ContextCompat.getColor(context, R.color.color_theme);
        normalColor = ContextCompat.getColor(context, R.color.comm_text_color_gray);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        linePaint.setColor(selectedColor);
        linePaint.setStrokeWidth(DisplayUtils.dip2px(context, 1));

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        itemHeight = (int) Math.ceil(fm.descent - fm.ascent) + 2 * DisplayUtils.dip2px(context, ROW_PADDING_DP);
        sidePadding = DisplayUtils.dip2px(context, SIDE_PADDING_DP);

        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * Replaces the items. The selection keeps its index when the new list is long enough, else
     * it moves to the last item.
     */
    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        scroller.forceFinished(true);
        isSettling = false;
        scrollPos = Math.round(clampScroll(scrollPos) / itemHeight) * (float) itemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * Shows the item at this list index in the middle row, without calling the listener.
     */
    public void setSeletion(int position) {
        scroller.forceFinished(true);
        isSettling = false;
        scrollPos = clampScroll(position * (float) itemHeight);
        invalidate();
    }

    /**
     * @return the number of rows above (and below) the selected row; listener indexes are list
     * indexes plus this
     */
    public int getOffset() {
        return OFFSET;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : items) {
            textWidth = Math.max(textWidth, textPaint.measureText(item));
        }
        int wantWidth = (int) Math.ceil(textWidth) + 2 * sidePadding + getPaddingLeft() + getPaddingRight();
        int wantHeight = itemHeight * (2 * OFFSET + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(wantWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;

        // lines around the selected row
        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), lineTop, getWidth() - getPaddingRight(), lineTop, linePaint);
        canvas.drawLine(getPaddingLeft(), lineBottom, getWidth() - getPaddingRight(), lineBottom, linePaint);

        if (items.isEmpty()) {
            return;
        }
        int selected = getSelectedPosition();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (int i = 0; i < items.size(); i++) {
            float itemCenter = centerY + i * itemHeight - scrollPos;
            if (Math.abs(itemCenter - centerY) > contentHeight / 2f + itemHeight) {
                continue;
            }
            textPaint.setColor(i == selected ? selectedColor : normalColor);
            canvas.drawText(items.get(i), centerX, itemCenter + baselineShift, textPaint);
        }
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                isSettling = false;
                lastTouchY = event.getY();
                requestParentDisallowIntercept(true);
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                scrollPos = clampScroll(scrollPos + lastTouchY - y);
                lastTouchY = y;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityY = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                requestParentDisallowIntercept(false);
                isSettling = true;
                if (Math.abs(velocityY) > minFlingVelocity) {
                    scroller.fling(0, (int) scrollPos, 0, (int) -velocityY, 0, 0, 0, getMaxScroll());
                }
                postInvalidateOnAnimation();
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrY();
            postInvalidateOnAnimation();
            return;
        }
        if (!isSettling) {
            return;
        }
        // Comes to rest exactly on the nearest item, then reports it.
        int target = getSelectedPosition() * itemHeight;
        int current = Math.round(scrollPos);
        if (current != target) {
            scroller.startScroll(0, current, 0, target - current, SETTLE_DURATION_MS);
            postInvalidateOnAnimation();
            return;
        }
        scrollPos = target;
        isSettling = false;
        if (listener != null && !items.isEmpty()) {
            final int position = getSelectedPosition();
            final String item = items.get(position);
            // Posted so the listener can change this or another wheel outside the draw pass.
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSelected(position + OFFSET, item);
                    }
                }
            });
        }
    }

    private int getSelectedPosition() {
        if (items.isEmpty()) {
            return 0;
        }
        int position = Math.round(scrollPos / itemHeight);
        return Math.max(0, Math.min(items.size() - 1, position));
    }

    private int getMaxScroll() {
        return Math.max(0, items.size() - 1) * itemHeight;
    }

    private float clampScroll(float pos) {
        return Math.max(0, Math.min(getMaxScroll(), pos));
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
