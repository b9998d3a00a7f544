package com.dalterex.libs.transport.model;

import org.json.JSONObject;

/**
 * Reply of the binary TCP protocol (cmdId and payload of a frame) or of its HTTP side (JSON).
 */
public class NelloRspMsg extends RspMsg {

    public JSONObject jsonRstData;

    public long cmdId;

    public byte[] paramPayload;

    public int payloadLength;
}
