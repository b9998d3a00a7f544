/*
 * Turns an HTTP result into a JsonRspMsg. A non-200 code gives fault 4120 when the code is -1 and
 * 4114 otherwise. A 200 body is kept as dataStr and parsed as a JSON object, whose status field
 * becomes the fault number (0 when absent, through optInt). A body that is not valid JSON gives
 * 4114.
 */
package com.dalterex.libs.transport.phraser.third;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;

import org.json.JSONObject;


public class HuiYingRawRspHandler implements IRawRspPhraser {
	public static final String TAG = "HuiYingRawRspHandler";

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
				JSONObject obj = new JSONObject(rawData);
				msg.jsonRstData = obj;
				msg.faultNo = obj.optInt("status");
			} catch (Exception e) {
				msg.faultNo = 4114;
				VLog.e(TAG, e.getMessage());
			}
		}
		return msg;
	}
}
