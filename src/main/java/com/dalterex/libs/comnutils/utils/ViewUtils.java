package com.dalterex.libs.comnutils.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    /**
     * Measures, lays out and draws the view into a new ARGB_8888 bitmap; works for views that are
     * not attached to a window. A fixed width/height in the view's layout params is kept, other
     * dimensions wrap the content. Returns null for a null view, a zero size or on failure. The
     * caller owns (and may recycle) the bitmap.
     */
    public static Bitmap makeBitmapFromView(View view) {
        if (view == null) {
            return null;
        }
        try {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int widthSpec = (lp != null && lp.width > 0)
                    ? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = (lp != null && lp.height > 0)
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if (width <= 0 || height <= 0) {
                return null;
            }
            view.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        } catch (Throwable t) {
            VLog.e(TAG, t);
            return null;
        }
    }

    /**
     * True when the event's raw (screen) point lies inside the view's on-screen rectangle.
     */
    public static boolean isTouchOnView(View view, MotionEvent ev) {
        if (view == null || ev == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }
}
