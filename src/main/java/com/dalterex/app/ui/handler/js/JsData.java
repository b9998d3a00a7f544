/*
 * Holds a JS message as a head object and a params object. isRequest inspects the head, and
 * toString serializes both back into one JSON object.
 */
package com.dalterex.app.ui.handler.js;

import com.dalterex.libs.comnutils.utils.VLog;

import org.json.JSONObject;

/**
 * JS 交互数据
 */
public class JsData {
    public static final String TAG = "JsData";
    private String HEAD_KEY_TRANS = "transID";
    private String HEAD_KEY_MSG = "msgID";
    private String HEAD_KEY_ISACK = "isAck";
    private String HEAD_KEY_NEEDACK = "needAck";

    public JSONObject head;
    public JSONObject params;
    /**
     * Bad JSON is swallowed and leaves head and params null; a missing key also gives null through
     * optJSONObject.
     */
    public JsData(String data) {
        try {
            JSONObject object = new JSONObject(data);
            head = object.optJSONObject("head");
            params = object.optJSONObject("params");
        } catch (Exception e){
        }
    }

    public JsData(JSONObject head, JSONObject params) {
        this.head = head;
        this.params = params;
    }

    /**
     * A missing isAck counts as false and a missing msgID as an empty string, so head
     * {"msgID":"a"} with msgId "a" is a request. A null head lands in the catch and returns false.
     */
    public boolean isRequest(String msgId){
        try {
            boolean isAck = head.optBoolean(HEAD_KEY_ISACK);
            String headMsgId = head.optString(HEAD_KEY_MSG);
            return !isAck && headMsgId.equals(msgId);
        } catch (Exception e){
            VLog.v(TAG, "RequestData.isRequest() ", e);
        }
        return false;
    }

    @Override
    public String toString() {
        try {
            JSONObject object = new JSONObject();
            object.put("head", head);
            object.put("params", params);
            return object.toString();
        } catch (Exception e){
            VLog.v(TAG, "RequestData.toString() ", e);
        }
        return "{}";
    }
}
