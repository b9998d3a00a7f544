package com.dalterex.app.core.custom.impl.soc.nvt;

import com.dalterex.libs.comnutils.utils.VLog;

/**
 * Device notification ids paired with a model value; some ids are negative. dataObj belongs to a
 * shared enum constant, so a value set through one use is seen by every holder of that constant.
 */
public enum NvtMailMsg {
    REC_STARTED(1, 1),
    REC_STOPPED(2, 1),
    WIFIAPP_RET_DISCONNET(3, 1),
    WIFIAPP_RET_MIC_ON(4, 1),
    WIFIAPP_RET_MIC_OFF(5, 1),
    WIFIAPP_RET_POWER_OFF(6, 1),
    OTHER_USER_LOGIN(7, 1),
    SNAPSHOT_IMG_EVENT(100, 2),
    WIFIAPP_RET_MOVIE_FULL(-7, 1),
    WIFIAPP_RET_MOVIE_WR_ERROR(-8, 1),
    WIFIAPP_RET_MOVIE_SLOW(-9, 1),
    WIFIAPP_RET_BATTERY_LOW(-10, 1),

    WIFIAPP_GPS_GNRMC(8002, 1),
    WIFIAPP_GPS_PLUGIN_STATUS(8007, 1),
    WIFIAPP_BATTERY_STATUS(8003, 1),
    WIFIAPP_BATTERY_VALUE(8004, 1),

    SENSOR_REC_STARTED(20, 1),
    SENSOR_REC_STOPPED(21, 1);

    public int msgId;
    public int model;
    public Object dataObj;

    NvtMailMsg(int msgId, int model) {
        this.msgId = msgId;
        this.model = model;
    }

    /**
     * Linear scan where the first matching id wins. Returns null for an unknown id.
     */
    public static NvtMailMsg getMsgById(int msgId) {
        NvtMailMsg result = null;
        try {
            for (NvtMailMsg msg : NvtMailMsg.values()) {
                if (msg.msgId == msgId) {
                    result = msg;
                    break;
                }
            }
        } catch (Exception e) {
            VLog.e("MailMsg", "unknow msg:" + msgId);
        }
        return result;
    }
}
