/*
 * Carries an integer errCode, from the constants below, along with an update failure. Each
 * constructor mirrors one of Exception's and also sets the code.
 */
package com.dalterex.app.core.modules.update.model;

public class UpdateException extends Exception {
    ///////////////////  更新错误码 : 开始/////////////////
    public static final int UPDATE_ERR_UNKNOWN = -1;
    /**
     * The codes are plain ints, so callers branch on errCode and not on subclasses.
     */
    public static final int UPDATE_ERR_FILE_NOEXIST = 1;
    public static final int UPDATE_ERR_ANOTHER_UPDATING = 2;
    public static final int UPDATE_ERR_UPLOAD_URL_EMPTY = 3;//url为空
    public static final int UPDATE_ERR_SEND_CMD = 4;//发送更新命令失败
    ///////////////////  更新错误码 : 结束/////////////////
    public int errCode = UPDATE_ERR_UNKNOWN;

    /**
     * Every constructor overwrites errCode, so the UNKNOWN initializer holds only until the
     * constructor body runs.
     */
    public UpdateException(int errCode) {
        this.errCode = errCode;
    }

    public UpdateException(int errCode, String detailMessage) {
        super(detailMessage);
        this.errCode = errCode;
    }

    public UpdateException(int errCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errCode = errCode;
    }

    public UpdateException(int errCode, Throwable throwable) {
        super(throwable);
        this.errCode = errCode;
    }
}
