package com.dalterex.app.core.custom.impl.soc.nvt;

import com.dalterex.libs.comnutils.utils.VLog;

/**
 * Device notification ids paired with a model value; some ids are negative. dataObj belongs to a
 * shared enum constant, so a value set through one use is seen by every holder of that constant.
 */
public enum NvtMailMsg {
    /**
     * The names NvtDevBaseHandler.handleMailMsg switches on. They carry the same ids as the older
     * names further down (REC_STARTED and so on, which nothing uses), and getMsgById returns the
     * first match, so a notification reaches the handler under these names. The event each case
     * posts tells the pairing: the audio cases are the mic notifications, the collision cases the
     * card full, write error and slow notifications, MEDIA_LOCK_FILE the power off,
     * MEDIA_SDCARD_FILE_PLAY_END the disconnect and MEDIA_WORK_MOVIE the other-user login.
     */
    MEDIA_VIDEO_RECORD_STATUS_START(1, 1),
    MEDIA_VIDEO_RECORD_STATUS_FAILED(2, 1),
    MEDIA_SDCARD_FILE_PLAY_END(3, 1),
    MEDIA_RECORD_AUDIO_OFF_ON(4, 1),
    MEDIA_RECORD_AUDIO_ON_OFF(5, 1),
    MEDIA_LOCK_FILE(6, 1),
    MEDIA_WORK_MOVIE(7, 1),
    MEDIA_VIDEO_COLLISION_START(-7, 1),
    MEDIA_VIDEO_COLLISION_STOP(-8, 1),
    MEDIA_VIDEO_COLLISION_TRIGGER(-9, 1),
    MEDIA_BATTERYLOW(-10, 1),
    SYSTEMFSM_CMD_gpsData(8002, 1),
    SYSTEMFSM_CMD_gpsUpdate(8007, 1),
    SYSTEMFSM_CMD_batteryVoltage(8003, 1),
    SYSTEMFSM_CMD_batteryCapacity(8004, 1),
    MEDIA_VIDEO_RECORD_SENSORREC_TRIGGER(20, 1),
    MEDIA_VIDEO_RECORD_SENSORREC_STOP(21, 1),
    /**
     * The handler does nothing for these two, and no notification in this code names a power
     * status, so they take the general OK and FAIL codes (NvtUtils.WIFIAPP_RET_OK and
     * WIFIAPP_RET_FAIL).
     */
    SYSTEM_POWER_OK(0, 1),
    SYSTEM_POWER_FAILED(-13, 1),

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
