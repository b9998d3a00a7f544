/*
 * Draws like a normal ImageView, but returns from onDraw without drawing when the drawable is a
 * BitmapDrawable whose bitmap is recycled, logging this at verbose level.
 */
package com.dalterex.app.ui.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalterex.libs.comnutils.utils.VLog;

/**
 * ImageView that skips drawing when its bitmap has been recycled elsewhere (for example a cached
 * preview frame replaced by a newer one), instead of crashing.
 */
public class RecycledImageView extends AppCompatImageView {
    private static final String TAG = "RecycledImageView";

    public RecycledImageView(Context context) {
        super(context);
    }

    public RecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Only BitmapDrawables are checked; every other drawable type goes straight to the normal
        // drawing.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Drawing a recycled bitmap makes the canvas throw, so this frame is left blank; a
            // null bitmap still goes to the normal drawing.
            if (bitmap != null && bitmap.isRecycled()) {
                VLog.v(TAG, "skip drawing a recycled bitmap");
                return;
            }
        }
        super.onDraw(canvas);
    }
}
