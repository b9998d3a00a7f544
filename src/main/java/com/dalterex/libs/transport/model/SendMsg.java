package com.dalterex.libs.transport.model;

/**
 * Command to send to a device.
 */
public class SendMsg {

    public Terminal device;

    /**
     * The api the command is built from.
     */
    public Object sendCmd;

    /**
     * The device command, appended to the transport's url prefix.
     */
    public String sendCmdStr;

    /**
     * Caller parameter the command string is built from.
     */
    public Object paramObj;
}
