/*
 * Draws a ring progress indicator. onDraw first paints a full circle in one color, then overlays
 * the not-yet-reached arc in gray, from where progress ends back round to the top. The reached
 * portion therefore shows only the first circle. The two progress setters differ only in redrawing
 * through invalidate or postInvalidate.
 */
package com.dalterex.app.ui.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.DisplayUtils;

public class CircleProgressView extends View {
    private static final String TAG = "CircleProgressBar";

    private int mMaxProgress = 100;
    private int mProgress = 0;

    private int mCircleLineStrokeWidth = 4;

    private Context mContext;
    private Paint mPaint;

    private RectF mRectF;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mRectF = new RectF();
        initPaint();
    }

    private void initPaint() {

        // The 2dp stroke replaces the field's default of 4 and also sets the inset of the drawing
        // rectangle.
        mCircleLineStrokeWidth = DisplayUtils.dip2px(mContext, 2.0f);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mCircleLineStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int mViewWidth = getWidth();
        int mViewHeight = getHeight();
        // A non-square view is drawn in its top-left square of side min(width, height), so the
        // ring stays circular.
        if (mViewWidth != mViewHeight) {
            int min = Math.min(mViewWidth, mViewHeight);
            mViewWidth = min;
            mViewHeight = min;
        }

        // Insetting by half the stroke keeps the stroke inside the bounds; integer division means
        // a 5 px stroke insets by 2.
        mRectF.left = mCircleLineStrokeWidth / 2;//左上角x
        mRectF.top =  mCircleLineStrokeWidth / 2;//左上角y
        mRectF.right =  mViewWidth - mCircleLineStrokeWidth / 2;//右下角x
        mRectF.bottom =  mViewHeight - mCircleLineStrokeWidth / 2;//右下角y

        mPaint.setColor(mContext.getResources().getColor(R.color.white_alpha0));
        // Angle -90 is the top of the circle, and a sweep of 360 draws the whole ring.
        canvas.drawArc(mRectF, -90, 360, false, mPaint);
        mPaint.setColor(mContext.getResources().getColor(R.color.comm_text_color_gray));

        // Draw the remaining (not yet reached) part of the circle
        canvas.drawArc(mRectF, -90 + mProgress * 360.0f / mMaxProgress, 360 - mProgress * 360.0f / mMaxProgress, false, mPaint);

    }

    /**
     * @return The maximum value of progress
     */
    public int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * Set the maximum value of progress
     * @param maxProgress
     */
    public void setMaxProgress(int maxProgress){
        // Does not redraw; the new maximum shows on the next draw.
        mMaxProgress = maxProgress;
    }

    /**
     * Set the progress in UI thread
     * @param progress
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * Set the progress in not UI thread
     * @param progress
     */
    public void setProgressNotInUiThread(int progress) {
        this.mProgress = progress;
        this.postInvalidate();
    }

}
