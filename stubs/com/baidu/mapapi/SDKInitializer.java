/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: SDK start-up. The
 * stand-in has no engine, key check or native library to load, so it only records the call.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static boolean initialized;
    private static CoordType coordType = CoordType.BD09LL;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        initialized = context != null;
    }

    /**
     * The coordinate type the map takes and gives. The stand-in works in BD-09 (lat/lng) only.
     */
    public static void setCoordType(CoordType type) {
        if (type != null) {
            coordType = type;
        }
    }
}
