/*
 * Draws a filling animation: a base camera image with a second version of it revealed under a
 * moving wave. Each onDraw paints the base image, then in an offscreen layer paints the second
 * image and erases everything above a wave path from it with DST_OUT, so only the part below the
 * wave shows. Two infinite ValueAnimators feed dx and dy, which makeWave reads to slide the wave
 * sideways and raise it. The animators start on the first draw after attach and are cancelled on
 * detach. Each update posts an invalidate, so drawing and animation run as a loop.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dalterex.app.R;

public class LoadingView extends View {

    /**
     * Half of mItemWaveLength, used as the x offset of each curve's control point so the crest or
     * trough sits mid-segment.
     */
    private int halfWaveLen;
    private ObjectAnimator rotateAnim;

    /**
     * Vertical offset of each curve's control point from the wave baseline; the drawn crest
     * reaches half of this, as with any quadratic curve.
     */
    private int originY;
    private Path mPath = new Path();
    private Paint mPaint = new Paint();

    /**
     * X length of each quadratic segment, the dp_32 dimension in pixels; consecutive segments
     * alternate up and down, so one crest and trough span twice this.
     */
    private int mItemWaveLength;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mItemWaveLength = dp32();
        originY = dp8();
        halfWaveLen = mItemWaveLength / 2;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling both animators lets onDraw start fresh ones when the view is attached again.
        if (animatorX != null) {
            animatorX.cancel();
            animatorX = null;
        }
        if (animatorY != null) {
            animatorY.cancel();
            animatorY = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int dp8 = dp8();
        Bitmap bm = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.tab_img_camera);// 绘制原图
        canvas.drawBitmap(bm, dp8, dp8, null);
        // The layer confines the DST_OUT erase to the highlighted image; without it the erase
        // would also cut holes in the base image already on the canvas.
        int saveLayer = canvas.saveLayer(dp8, dp8, getWidth(), getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(makeWhiteBg(), dp8, dp8, mPaint);
        // cut the wave area out of the highlighted image
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(makeWave(), dp8, dp8, mPaint);
        // mPaint is reused every frame, so the mode is cleared before the next saveLayer and
        // highlighted-image draw.
        mPaint.setXfermode(null);

        canvas.restoreToCount(saveLayer);

        // Both animators start on the first draw after each attach. The animatorX null check guards both.
        if (animatorX == null) {
            startAnimX();
            startAnimY();
        }

    }

    /**
     * Spins the whole view through its rotation property, one turn every 834 ms, repeating
     * forever.
     */
    private void startRotationAnim(){
        rotateAnim = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
        rotateAnim.setDuration(834);
        rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnim.start();

    }

    /**
     * Returns a view-sized bitmap holding the pressed image at its origin; drawn at the dp8 offset
     * it lines up with the base image.
     */
    private Bitmap makeWhiteBg() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


        Bitmap bm = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.tab_img_camera_pre);// 绘制原图
        canvas.drawBitmap(bm, 0, 0, paint);
        return bitmap;
    }

    private int dx;

    /**
     * Returns a view-sized mask whose opaque area runs from the wave up to the top edge; only its
     * alpha matters to DST_OUT.
     */
    private Bitmap makeWave() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPath.reset();
        // Start x is minus 2.5 segment lengths plus dx, and the baseline y is dp32 minus dy. E.g.
        // with a 64 px segment and a 16 px originY, dx runs 0 to 160, so the start moves from -160
        // to 0; dy runs 0 to 80, so the baseline climbs from 64 to -16.
        mPath.moveTo(-2 * mItemWaveLength - halfWaveLen + dx, dp32() - dy);
        // Six alternating curves, each one segment long, give three crests and three troughs
        // spanning six segment lengths from the start point.
        mPath.rQuadTo(halfWaveLen, -originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, -originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, -originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, originY, mItemWaveLength, 0);
        // These lines close the shape along the top edge, so the filled area lies above the wave.
        mPath.lineTo(getWidth(), 0);
        mPath.lineTo(0, 0);
        mPath.close();
        canvas.drawPath(mPath, paint);
        return bitmap;
    }


    private ValueAnimator animatorX;
    private ValueAnimator animatorY;
    private int dy;

    public void startAnimX() {
        // dx runs linearly from 0 to 2.5 segment lengths every 2.5 s and then restarts; each
        // update redraws the view.
        animatorX = ValueAnimator.ofInt(0, 5 * mItemWaveLength / 2);
        animatorX.setDuration(2500);
        animatorX.setRepeatCount(ValueAnimator.INFINITE);
        animatorX.setInterpolator(new LinearInterpolator());
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dx = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        animatorX.start();
    }

    public void startAnimY() {
        // dy runs from 0 to dp32 plus originY over the same 2.5 s. This lifts the baseline from
        // dp32 to -originY, where even the troughs are above the top edge, so the highlight fills
        // from the bottom up and then restarts empty.
        animatorY = ValueAnimator.ofInt(0, dp32() + originY);
        animatorY.setDuration(2500);
        animatorY.setRepeatCount(ValueAnimator.INFINITE);
        animatorY.setInterpolator(new LinearInterpolator());
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dy = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        animatorY.start();
    }

    /**
     * The dimension is looked up on each call, and onDraw and makeWave call these every frame.
     */
    private int dp32() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.dp_32);
    }

    private int dp8() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.dp_8);
    }

    private int dp1() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.dp_1);
    }
}
