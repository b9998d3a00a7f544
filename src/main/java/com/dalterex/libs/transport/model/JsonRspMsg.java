package com.dalterex.libs.transport.model;

import org.json.JSONObject;

/**
 * Reply whose body is JSON.
 */
public class JsonRspMsg extends RspMsg {

    public JSONObject jsonRstData;
}
