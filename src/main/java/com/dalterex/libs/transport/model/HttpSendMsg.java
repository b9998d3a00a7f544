package com.dalterex.libs.transport.model;

import com.dalterex.libs.transport.constant.NetworkContast;

/**
 * Command sent over HTTP. For GET the payload is appended to the url; for POST it is the body.
 */
public class HttpSendMsg extends SendMsg {

    public int httpMethod = NetworkContast.HTTP_METHOD_GET;

    public String payloadStr;

    public HttpSendMsg(Terminal device) {
        this.device = device;
    }
}
