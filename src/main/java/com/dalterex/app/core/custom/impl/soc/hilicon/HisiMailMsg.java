/*
 * Enumerates the mail event ids a device can push, each paired with a model number that the socket
 * mail parser uses to pick a message handler; every constant here carries model 1. getMsgById
 * turns an incoming event id string into its constant.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon;

import com.dalterex.libs.comnutils.utils.VLog;

public enum HisiMailMsg {

    STATEMNG_EMR_BEGIN("STATEMNG_EMR_BEGIN", 1),
    STATEMNG_EMR_END("STATEMNG_EMR_END", 1),
    STATEMNG_START("STATEMNG_START", 1),
    STATEMNG_STOP("STATEMNG_STOP", 1),
    STORAGEMNG_DEV_ERROR("STORAGEMNG_DEV_ERROR", 1),
    STORAGEMNG_FS_CHECK_FAILED("STORAGEMNG_FS_CHECK_FAILED", 1),
    STORAGEMNG_FS_EXCEPTION("STORAGEMNG_FS_EXCEPTION", 1),
    STORAGEMNG_MOUNT_FAILED("STORAGEMNG_MOUNT_FAILED", 1),
    STORAGEMNG_DEV_UNPLUGED("STORAGEMNG_DEV_UNPLUGED", 1),
    STORAGEMNG_DEV_CONNECTING("STORAGEMNG_DEV_CONNECTING", 1),
    STORAGEMNG_FS_CHECKING("STORAGEMNG_FS_CHECKING", 1),
    STATEMNG_TRIGGER("STATEMNG_TRIGGER", 1),
    STORAGEMNG_MOUNTED("STORAGEMNG_MOUNTED", 1),
    STATEMNG_LIVE_SWITCH("STATEMNG_LIVE_SWITCH", 1),

    UNKNOW("UNKNOW",1);

    public String msgId;
    public int model;

    HisiMailMsg(String msgId, int model) {
        this.msgId = msgId;
        this.model = model;
    }

    /**
     * Returns the first constant, in declaration order, whose msgId ends with eventId, so
     * "EMR_END" resolves to STATEMNG_EMR_END. It returns null when nothing matches, and also when
     * eventId is null, because endsWith then throws and the catch logs it.
     */
    public static HisiMailMsg getMsgById(String eventId) {
        try {
            HisiMailMsg msgs[] = HisiMailMsg.values();
            for (HisiMailMsg msg : msgs) {
                if (msg.msgId.endsWith(eventId)) {
                    return msg;
                }
            }
        } catch (Exception e) {
            VLog.e("MailMsg", "unknow msg:" + eventId);
        }
        return null;
    }
}
