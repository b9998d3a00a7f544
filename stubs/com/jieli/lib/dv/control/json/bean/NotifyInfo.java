/*
 * Stand-in for the JieLi camera SDK (com.jieli.lib.dv.control), which no registry serves: only the
 * members the app uses, with plain behaviour. It does not speak the device protocol.
 */
package com.jieli.lib.dv.control.json.bean;

/**
 * A notification from the device: its topic and parameters, plus an error type (0 means none).
 */
public class NotifyInfo extends CmdInfo {
    private int errorType;

    public int getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "NotifyInfo{topic=" + getTopic() + ", errorType=" + errorType
                + ", params=" + getParams() + "}";
    }
}
