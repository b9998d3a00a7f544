package com.dalterex.libs.transport.model;

/**
 * Address of the remote end of a transport.
 */
public class ConnInfo {

    public String ipAddr;

    public int port;
}
