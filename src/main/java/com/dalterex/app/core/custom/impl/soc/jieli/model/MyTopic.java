/*
 * Extends the SDK Topic constants with extra topic strings, plus parameter key strings under the
 * KEY_ names.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.model;

import com.jieli.lib.dv.control.utils.Topic;

public class MyTopic extends Topic {
    public static final String VD_PRODUCT_INFO = "PRODUCT_INFO";

    public static final String LT_DMS_DRIVER = "VIDEO_RDER";
    public static final String KEY_LT_DMS_DRIVER = "rder";
    public static final String FH_EDOG_VOICE = "EDOG_VOICE";

    public static final String LT_EDOG_VOICE = "VIDEO_EDOG";
    public static final String KEY_LT_EDOG_VOICE = "edog";
    public static final String KEY_EDOG_EVO = "evo";

    public static final String LT_GPS_SYNC_TIME = "VIDEO_SYNC";
    public static final String KEY_LT_GPS_SYNC_TIME = "statesync";

    public static final String FH_VIDEO_INV = "LAPSE_REC";

    /**
     * Topic strings for the app open, app exit and handshake commands.
     */
    public static final String FH_APP_LOGON = "CTP_CMD_OPENAPP";
    public static final String FH_APP_LOGOUT = "CTP_CMD_EXITAPP";
    public static final String FH_HANDSHAKE = "CTP_CMD_HANDSHAKE";
}
