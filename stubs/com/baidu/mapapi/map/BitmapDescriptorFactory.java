/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: makes marker and
 * overlay images from a bitmap, a drawable resource, a file, an asset or a view. Each returns null
 * when the image can't be had (no such resource, file or asset, an empty view). Resources and
 * assets are read through the context of the first MapView made.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.InputStream;

public final class BitmapDescriptorFactory {

    /** Set by the MapView constructor. */
    static volatile Context context;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The caller may recycle its bitmap once the descriptor is made, so it keeps a copy.
        Bitmap copy = bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false);
        return copy == null ? null : new BitmapDescriptor(copy);
    }

    public static BitmapDescriptor fromResource(int resId) {
        Context ctx = context;
        if (ctx == null) {
            return null;
        }
        try {
            return wrap(BitmapFactory.decodeResource(ctx.getResources(), resId));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A path; a relative one is taken from the app's files directory.
     */
    public static BitmapDescriptor fromFile(String fileName) {
        if (fileName == null) {
            return null;
        }
        File file = new File(fileName);
        Context ctx = context;
        if (!file.isAbsolute() && ctx != null) {
            file = new File(ctx.getFilesDir(), fileName);
        }
        return wrap(BitmapFactory.decodeFile(file.getPath()));
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        Context ctx = context;
        if (ctx == null || assetName == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = ctx.getAssets().open(assetName);
            return wrap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // nothing left to do
                }
            }
        }
    }

    /**
     * Draws the view at its measured size (measured here when it has no size yet).
     */
    public static BitmapDescriptor fromView(View view) {
        if (view == null) {
            return null;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    private static BitmapDescriptor wrap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }
}
