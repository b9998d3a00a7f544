package com.dalterex.libs.transport.model;

/**
 * Address of an HTTP device: protocol, host, port and the path prefix of its commands.
 */
public class HttpConnInfo extends ConnInfo {

    /**
     * Path prefix put between host:port and the command, e.g. "/?".
     */
    public String httpUrlPre;

    public String protol = "http";
}
