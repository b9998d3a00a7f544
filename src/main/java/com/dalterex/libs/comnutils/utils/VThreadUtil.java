package com.dalterex.libs.comnutils.utils;

import com.android.filecache.utils.Utils;

public class VThreadUtil {

    /**
     * Sleeps ms milliseconds; an interrupt ends the sleep early and is swallowed. ms <= 0 returns
     * at once.
     */
    public static void sleep(long ms) {
        Utils.sleep(ms);
    }
}
