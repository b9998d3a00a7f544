package com.dalterex.libs.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Screen size and snapshot helpers for the player libraries.
 */
public class VPlayerUtil {
    private static final String TAG = "VPlayerUtil";

    /**
     * Full physical screen size in pixels, including the navigation bar (widthPixels and
     * heightPixels follow the current orientation). Only the two sizes are filled.
     */
    public static DisplayMetrics getDisplaySize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getDisplay(context);
        if (display == null) {
            return context.getResources().getDisplayMetrics();
        }
        Point size = new Point();
        display.getRealSize(size);
        dm.widthPixels = size.x;
        dm.heightPixels = size.y;
        return dm;
    }

    /**
     * Screen area usable by the app, that is without the navigation bar (the virtual keys).
     */
    public static DisplayMetrics getDisplaySizeNoHasVirtualKey(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getDisplay(context);
        if (display == null) {
            return context.getResources().getDisplayMetrics();
        }
        display.getMetrics(dm);
        return dm;
    }

    private static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm == null ? null : wm.getDefaultDisplay();
    }

    /**
     * Writes the bitmap to path, as PNG for a ".png" path and as JPEG (quality 100) otherwise,
     * creating missing parent folders. The bitmap is not recycled.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            VLog.w(TAG, "saveBitmapToFile: cannot create " + parent);
            return false;
        }
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(format, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            VLog.e(TAG, "saveBitmapToFile failed: " + path, e);
            return false;
        } finally {
            IoUtils.closeSilently(out);
        }
    }
}
