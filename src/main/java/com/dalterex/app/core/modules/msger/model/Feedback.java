/*
 * Plain data holder for one user feedback report. catalog marks it as an issue report or a
 * suggestion, and type picks the area it concerns. The client model, client version and app
 * version fields are filled in when each instance is created, from the phone's build information
 * and the app configuration.
 */
package com.dalterex.app.core.modules.msger.model;

import android.os.Build;

import com.dalterex.app.core.modules.base.service.ConfigMgr;

/**
 * @ClassName: Feedback
 * @Description: 意见反馈模型
 */

public class Feedback {

    public static final int CATALOG_ISSUE = 0;
    public static final int CATALOG_SUGGEST = 1;

    public static final int TYPE_OTHER = 1;
    public static final int TYPE_ALBUM_SHARE = 2;
    public static final int TYPE_DEVICE_CONNECT = 3;
    public static final int TYPE_DEVICE_PREVIEE = 4;
    public static final int TYPE_DEVICE_DOWNLOAD = 5;
    public static final int TYPE_DEVICE_STORAGE = 6;
    public static final int TYPE_DEVICE_HARDWARE = 7;

    public Feedback() {
    }

    public int type = TYPE_OTHER;
    public int catalog;//意见类型 0：问题报告 1：功能建议
    public String deviceModel;
    public String appModel;
    public String clientModel = "android";
    public String clientVersion = Build.BRAND + " " + Build.VERSION.RELEASE;
    /**
     * Read from ConfigMgr.appInfo each time an instance is built, so appInfo must be non-null
     * before any Feedback is created.
     */
    public String appVersion = ConfigMgr.appInfo.appVersion;
    public String content;
    public String contact;
    public int contactType;
    public String logPath;
    public String imei;
    public String deviceBrand;


}
