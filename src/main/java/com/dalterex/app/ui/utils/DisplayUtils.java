/*
 * Static display helpers: window and system-UI flags, device checks, screen and navigation-bar
 * measurement, dp/sp/px conversion, splitting text to fit a label, and compositing "film" bitmaps
 * from a thumbnail plus an overlaid view. hasCombBar, isPhone and hasSoftKey read the application
 * from MyApplication.getApplication() instead of taking a context, so they depend on that being
 * set up. getVirtualBarHeight builds on hasSoftKey, and the cropping overload of
 * makeBitmapFromFilmView builds on the plain one.
 */
package com.dalterex.app.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.vlc.LibVlcUtil;
import com.dalterex.libs.vlc.Util;

import java.lang.reflect.Method;

public class DisplayUtils {

    public static final float ONROAD_PIC_SINGLE_SCALE_SIZE = 0.5f;
    public static final float ONROAD_PIC_ITEM_SCALE_SIZE = 0.8f;

    /**
     * setFlags with the same value as the mask adds only KEEP_SCREEN_ON and leaves the other
     * window flags unchanged.
     */
    public static void keepScreenOn(Activity activity) {
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    public static void keepFullScreen(Activity activity, View view, boolean isFullScreen) {
        keepFullScreen(activity, view, isFullScreen, false);
    }

    /**
     * System UI changes only when all of these checks pass: the Util version and nav-bar checks,
     * no combined bar, Jelly Bean or later, and the caller passing hasNavigationBar true.
     * Otherwise the call does nothing.
     */
    public static void keepFullScreen(Activity activity, View view, boolean isFullScreen,
                                      boolean hasNavigationBar) {
        if ((Util.isHoneycombOrLater()) && Util.hasNavBar()) {
            if (!DisplayUtils.hasCombBar() && (Util.isJellyBeanOrLater())
                    && hasNavigationBar) {
                if (isFullScreen) {
                    hideSystemUI(view);
                } else {
                    showSystemUI(view);
                }
            }
        }
    }

    /**
     * IMMERSIVE_STICKY hides both bars, and a swipe only reveals them briefly. The LAYOUT_* flags
     * keep content laid out behind the bars, so the view does not jump when they toggle.
     */
    private static void hideSystemUI(View view) {
        view.setSystemUiVisibility(
                  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Keeps the same LAYOUT_* flags as hideSystemUI, so content stays in place when the bars come
     * back.
     */
    private static void showSystemUI(View view) {
        view.setSystemUiVisibility(
                  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Passing true makes the window fullscreen. Each branch clears the opposite flag so that
     * FULLSCREEN and FORCE_NOT_FULLSCREEN are never set together.
     */
    public static void disableTitleBar(Activity activity, boolean enable) {
        if (enable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * True only for devices without a telephony radio running API 11 through 16 inclusive.
     */
    public static boolean hasCombBar()
    {
        return ((!isPhone())
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN));
    }

    /**
     * Phone type NONE means the device has no telephony radio; every other type counts as a phone.
     */
    public static boolean isPhone() {
        TelephonyManager tm = (TelephonyManager) MyApplication.getApplication().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE)
            return false;
        else
            return true;
    }

    /**
     * On API 17 and later, getRealSize includes system decorations such as the navigation bar, and
     * only widthPixels and heightPixels are filled in; the other fields of the new DisplayMetrics
     * stay unset. Older versions return the resources' metrics.
     */
    public static DisplayMetrics getDisplaySize(Context mContxt){
        DisplayMetrics dm = new DisplayMetrics();
        if (Util.isJelly_Bean_Mr1OrLater()){//如果系统版本不低于API17
            Display display = ((WindowManager) mContxt
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            dm.widthPixels = outPoint.x;
            dm.heightPixels = outPoint.y;
        }else{
            dm = mContxt.getResources().getDisplayMetrics();
        }
        return dm;
    }

    /**
     * Splits at the middle character when the measured text is wider than the label. For example,
     * "ABCDE" has length 5, so the split is at 2, giving "AB\nCDE". Text of two characters or
     * fewer, or text that fits, is returned unchanged. Before layout the label width is 0, so any
     * nonempty text longer than two characters is split. A null label or null src returns "".
     */
    public static String turnTwoHalfString(TextView label, String src){
        String string = "";
        if (label == null || src == null) {
            return string;
        }
        int tarLength = src.length();
        int textWidth = label.getWidth();
        double size  = Math.ceil(label.getPaint().measureText(src));
        if(textWidth < size){
            if(tarLength > 2){
                String firstHalf,secondHalf;
                int split = tarLength / 2;
                firstHalf = src.substring(0, split);
                secondHalf = src.substring(split);
                string = firstHalf + "\n" + secondHalf;
            }else{
                string = src;
            }
        }else{
            string = src;
        }
        return string;
    }


    // 判断是否有虚拟按键（导航栏）
    public static boolean hasSoftKey(){
        // Starts from the framework resource config_showNavigationBar; an id of 0 means it was not
        // found, and the result stays false.
        Resources resources = MyApplication.getApplication().getResources();
        boolean hasNavBar = false;
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavBar = resources.getBoolean(id);
        }
        try
        {
            // Reads the hidden SystemProperties through reflection. A value of "1" means hardware
            // keys, so there is no bar; "0" forces a bar; any other value keeps the resource
            // result.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", new Class[] { String.class });
            String navBarOverride = (String)m.invoke(systemPropertiesClass, new Object[] { "qemu.hw.mainkeys" });
            if ("1".equals(navBarOverride)) {
                hasNavBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavBar = true;
            }
        } catch (Exception e){
            VLog.e("displayutils.hasSoftKey", e);
            // If reflection fails, on ICS and later a device without a permanent menu key is
            // assumed to have a navigation bar.
            if (LibVlcUtil.isICSOrLater()) {
                hasNavBar = !ViewConfiguration.get(MyApplication.getApplication()).hasPermanentMenuKey();
            }
        }
        return hasNavBar;
    }

    // get pixels of virtual key bar
    public static int getVirtualBarHeight(Context mContxt, boolean isNewD900){
        int vh = 0;
        if(!hasSoftKey()){
            return vh;
        }
        WindowManager windowManager = (WindowManager) mContxt
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            // getRealMetrics, called through reflection, gives the full panel size. Subtracting
            // the app-usable size gives the bar thickness; for example, real height 1920 minus
            // usable 1794 gives 126. With isNewD900 the widths are compared instead, for a bar on
            // the side. If reflection fails, the result stays 0.
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            int height = 0;
            if(isNewD900){
                height = dm.widthPixels;
                vh = height - windowManager.getDefaultDisplay().getWidth();
            }else{
                height = dm.heightPixels;
                vh = height - windowManager.getDefaultDisplay().getHeight();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest integer. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28. Negative inputs truncate toward
        // zero instead.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue){
        // scaledDensity includes the user's font-size setting, so sp conversions follow it, unlike
        // the dp conversions.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     *  thumbnail plus shadow become picture of film
     *  @param context
     *  @param view
     *  @param bitmap
     *  @param screenWidth
     *  @param screenHeight
     *  @param isSimpleStyle
     *  @return
     */
    public static Bitmap makeBitmapFromFilmView(Context context, View view, Bitmap bitmap,
                                                int screenWidth, int screenHeight, boolean isSimpleStyle) {
        // The bitmap is enlarged by a factor based on the screen width: 213–319 gives 4, 320–479
        // gives 3, 480–639 gives 2, and anything else gives 1. For example, a 100x60 thumbnail
        // with screenWidth 360 becomes 300x180.
        float defScreenDpi = 1.0f;

        if(screenWidth >= 213 && screenWidth < 320){
            defScreenDpi = 4.0f;
        }else if (screenWidth >= 320 && screenWidth < 480){
            defScreenDpi = 3.0f;
        }else if (screenWidth >= 480 && screenWidth < 640){
            defScreenDpi = 2.0f;
        }

        int finalW = Float.valueOf(bitmap.getWidth() * defScreenDpi).intValue();
        int finalH = Float.valueOf(bitmap.getHeight() * defScreenDpi).intValue();
        Bitmap image = Bitmap.createBitmap(finalW, finalH, Config.ARGB_8888);
        Canvas cas = new Canvas(image);
        Rect rect = new Rect(0, 0, finalW, finalH);
        cas.drawBitmap(bitmap, null, rect, null);

        int offY = 0;
        if (isSimpleStyle) {
            Paint shapPaint = new Paint();
            shapPaint.setColor(Color.BLACK);
            shapPaint.setAntiAlias(true);
            shapPaint.setStyle(Paint.Style.FILL);
            // The border size in resources is relative to screenHeight and is rescaled to the
            // bitmap height with integer division. For example, finalH 180, offset 24 and
            // screenHeight 640 give 4320 / 640 = 6 px black bars at the top and bottom.
            int offset = context.getResources().getDimensionPixelOffset(R.dimen.img_film_border);
            offset = Float.valueOf(finalH * offset / screenHeight).intValue();
            cas.translate(0, 0);
            cas.drawRect(0, 0, finalW, offset, shapPaint);
            cas.drawRect(0, finalH - offset, finalW, finalH, shapPaint);
            offY = offset;
        }

        // The view is scaled to the bitmap width, so the horizontal offset is 0. It is drawn
        // bottom-aligned above the lower border and raised by 5 px. The view must already be laid
        // out with a nonzero width.
        if (view != null) {
            float scale = 0;
            scale = finalW / (float) view.getWidth();
            int y = finalH - (int) (view.getHeight() * scale) - offY;
            cas.translate(
                    (finalW - (view.getWidth() * scale))
                            / 2.0f, y-5);
            cas.scale(scale, scale);
            view.draw(cas);

        }

        return image;
    }

    /**
     * 
     *  thumbnail plus shadow become  picture of film
     * @param context
     * @param view
     * @param bitmap
     * @param screenWidth
     * @param screenHeight
     * @param isSimpleStyle
     * @param cutRect
     * @return
     */
    public static Bitmap makeBitmapFromFilmView(Context context, View view, Bitmap bitmap,
                                                int screenWidth, int screenHeight, boolean isSimpleStyle, RectF cutRect) {
        // cutRect holds fractions of the composed bitmap. For example, at width 300, left 0.1 and
        // right 0.6 take source pixels 30–180 into a result 150 px wide. A null cutRect returns
        // the uncropped bitmap.
        Bitmap tempBitmap = makeBitmapFromFilmView(context, view, bitmap, screenWidth, screenHeight, isSimpleStyle);
        if (cutRect != null) {
            int width = tempBitmap.getWidth(), height = tempBitmap.getHeight();
            int resultWidth = (int) (width * cutRect.width());
            int resultHeight = (int) (height * cutRect.height());
            Rect dstRect = new Rect(0, 0, resultWidth, resultHeight);
            Rect srcRect = new Rect((int)(width * cutRect.left),
                    (int)(height * cutRect.top),
                    (int)(width * cutRect.right),
                    (int)(height * cutRect.bottom));
            Bitmap resultBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(tempBitmap, srcRect, dstRect, null);
            tempBitmap = resultBitmap;
        }
        return tempBitmap;
    }


    public static int[] getViewdSize(View view) {
        try {
            // Measuring with UNSPECIFIED specs gives the view's natural size, even before it has
            // been laid out.
            view.measure(View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            return  new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
        } catch (Exception e) {
        }
        // If measuring throws, the current laid-out size is returned instead, which is 0x0 before
        // layout.
        return new int[] {view.getWidth(), view.getHeight()};
    }
}
