package com.dalterex.libs.vlc;

import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Platform checks used by the display helpers, after VLC's Util.
 */
public class Util {

    /**
     * ICS phones that still have hardware navigation keys and so draw no navigation bar.
     */
    private static final Set<String> DEVICES_WITHOUT_NAV_BAR = new HashSet<String>(Arrays.asList(
            "HTC One V", "HTC One S", "HTC One X", "HTC One XL"));

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJelly_Bean_Mr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * True when the system may show a software navigation bar: Android 4.0 or later, except on
     * the models listed above.
     */
    public static boolean hasNavBar() {
        return LibVlcUtil.isICSOrLater() && !DEVICES_WITHOUT_NAV_BAR.contains(Build.MODEL);
    }
}
