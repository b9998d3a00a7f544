/*
 * Collects date-time pattern strings for naming files, matching per-chip device time formats and
 * stamping crash logs.
 */
package com.dalterex.app.core.constant;

import android.content.Context;

import com.dalterex.app.core.AppLib;

public class DateFormateConstant {

    /**
     * Read once when this class is loaded, so it stays null for good if the class loads before
     * AppLib.appContext is assigned.
     */
    public static final  Context context  = AppLib.getInstance().appContext;

    public static final String DATE_FORMATE_yyyy_MM_dd_HHmmss = "yyyy_MM_dd_HHmmss";

    public static final String DATE_FILE_NAME = "yyyyMMddHHmmss";


    public static final String DATE_FILE_NAME_F1 = "yyyy-MMdd-HHmmss";

    /**
     * mstar模式当前时间格式
     */
    public static final String DATE_FORMATE_MSTAR_FILE = "yyyy-MM-dd HH:mm:ss";
    /**
     * nvt模式当前时间格式
     */
    public static final String DATE_FORMATE_NVT_FILE = "yyyy/MM/dd HH:mm:ss";



    public static final String DATE_FORMATE_HHmmss = "HH:mm:ss";


    public static final String DATE_FORMATE_HH_MM = "HH:mm";

    /**
     * 在崩溃日志记录时使用
     */
    public static final String CRASH_LOG_TIME = "yyyy-MM-dd HH:mm:ss";
}
