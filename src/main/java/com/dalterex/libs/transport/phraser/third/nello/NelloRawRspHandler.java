/*
 * Turns an HTTP result into a NelloRspMsg. A non-200 code gives 4120 for -1 and 4114 otherwise. A
 * 200 body is stored as dataStr and parsed as a JSON object into jsonRstData. A parsed body leaves
 * fault 0 whatever its content, and only a parse failure sets 4114.
 */
package com.dalterex.libs.transport.phraser.third.nello;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.NelloRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;

import org.json.JSONObject;

public class NelloRawRspHandler implements IRawRspPhraser {
    public static final String TAG = "NelloRawRspHandler";

    @Override
    public RspMsg phrase(String rawData, int respCode) {
        NelloRspMsg msg = new NelloRspMsg();
        if (respCode != 200) {
            VLog.e(TAG, "http getResponseCode():" + respCode );
            if (respCode == -1) {
                msg.faultNo = 4120;
            } else {
                msg.faultNo = 4114;
            }
        } else {
            msg.dataStr = rawData;
            msg.faultNo = 0;
            try {
                JSONObject obj = new JSONObject(rawData);
                msg.jsonRstData = obj;
            } catch (Exception e) {
                msg.faultNo = 4114;
                VLog.e(TAG, e.getMessage());
            }
        }
        return msg;
    }
}
