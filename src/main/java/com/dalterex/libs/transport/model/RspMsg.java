package com.dalterex.libs.transport.model;

import java.util.Map;

/**
 * Reply of a device command. faultNo 0 means success; a freshly built RspMsg is a success that
 * was never sent, so isExecedAndSuccess tells it apart from a real reply.
 */
public class RspMsg {

    public int faultNo = 0;

    /**
     * Raw body of the reply.
     */
    public String dataStr;

    /**
     * Key/value pairs parsed from the reply, when the format has them.
     */
    public Map<String, String> dataMap;

    /**
     * The device that answered.
     */
    public Terminal device;

    /**
     * Any extra result object a handler attaches.
     */
    public Object cusObj;

    /**
     * Set by the transport once the command was sent and a reply was received.
     */
    public boolean isExeced = false;

    public RspMsg() {
    }

    public RspMsg(int faultNo) {
        this.faultNo = faultNo;
    }

    public boolean isSuccess() {
        return faultNo == 0;
    }

    public boolean isExecedAndSuccess() {
        return isExeced && faultNo == 0;
    }
}
