package com.dalterex.libs.transport.phraser.third.allwin;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;

import org.json.JSONObject;

/**
 * Parses a JSON reply (or a JSON mail from the mail socket) into a JsonRspMsg.
 */
public class AllWinRawRspHandler implements IRawRspPhraser {
    public static final String TAG = "AllWinRawRspHandler";

    @Override
    public RspMsg phrase(String rawData, int respCode) {
        JsonRspMsg msg = new JsonRspMsg();
        if (respCode != 200) {
            VLog.e(TAG, "http getResponseCode():" + respCode);
            if (respCode == -1) {
                msg.faultNo = 4120;
            } else {
                msg.faultNo = 4114;
            }
        } else {
            msg.dataStr = rawData;
            msg.faultNo = 0;
            try {
                // Only JSON validity is checked: the "status" of a mail is an event state, not a
                // fault number.
                msg.jsonRstData = new JSONObject(rawData);
            } catch (Exception e) {
                msg.faultNo = 4114;
                VLog.e(TAG, e.getMessage());
            }
        }
        return msg;
    }
}
