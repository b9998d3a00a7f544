package com.dalterex.app.core.fw.msg;

/**
 * Receivers match on these type ids, so every value must stay distinct from the ids in the other
 * EventBusMsg subclasses.
 */
public class AlbumEBusMsg extends EventBusMsg {
    // remote
    public static final int RESOURCE_REMOTE_FILE_LIST_CHANGE = 0x30505;
    public static final int RESOURCE_HAS_NEW_REMOTE_FILE = 0x30507;
    // resource manager
    public static final int RESOURCE_IMG_NEED_DOWNLOAD = 0x30600;//img resource not exist in local,need to download img file

    public static final int RESOURCE_ALL_THUMB_CRETED = 0x30801;
    public static final int RESOURCE_COUNT_CHANGED = 0x30901;
    // local file is change
    public static final int RESOURCE_LOCAL_FILE_DELETED = 0x30902;
    // remote file is delete
    public static final int RESOURCE_REMOTE_FILE_DELETED = 0x30903;
    // local resource manager
    public static final int LOACL_RESOURCE_DOWNLOAD_START = 0x30401;
    public static final int LOACL_RESOURCE_DOWNLOAD_FINISH = 0x30402;
    public static final int LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH = 0x30403;
    public static final int LOACL_RESOURCE_TRACk_FINISH = 0x30404;
    public static final int LOACL_RESOURCE_FILTER_VIDEO_FINISH = 0x30405;

    public AlbumEBusMsg(int msgType, Object message) {
        super(msgType, message);
    }

    public AlbumEBusMsg(int msgType, String from, Object message) {
        super(msgType, from, message);
    }
}
