package com.dalterex.libs.vlc;

import android.os.Build;

/**
 * Platform version checks, after libVLC's LibVlcUtil.
 */
public class LibVlcUtil {

    /**
     * True on Android 4.0 (Ice Cream Sandwich, API 14) or later.
     */
    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
