/*
 * Turns an HTTP result into a JsonRspMsg for bodies written as script-style variable lines. A
 * non-200 code maps to 4120 for -1 and to 4114 otherwise. A 200 body containing SvrFuncResult
 * yields only a result code. Any other body is parsed into dataMap by getKeyValueMap, with faultNo
 * staying 0.
 */
package com.dalterex.libs.transport.phraser.third.hisilicon;

import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;

import java.util.HashMap;
import java.util.Map;


public class HisiRawRspHandler implements IRawRspPhraser {
	public static final String TAG = "HisiRawRspHandler";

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
			Map<String, String> retMap = new HashMap<>();
			if (rawData.contains("SvrFuncResult")) {
				try {
					// Fixed offsets: the five characters from index 15 up to 20 are taken as the
					// code. A non-numeric slice, or a body shorter than 20 characters (substring
					// throws), gives -1.
					String tstr = rawData.substring(15, 20);
					if (StringUtils.isNumbers(tstr)) {
						msg.faultNo = Integer.parseInt(tstr);
					} else {
						msg.faultNo = -1;
					}
				} catch (Exception e) {
					msg.faultNo = -1;
					VLog.e(TAG, e.getMessage(), e);
				}
			} else {
				getKeyValueMap(rawData, retMap);
				msg.dataMap = retMap;
			}
		}
		return msg;
	}

	private static final String HEAD_VAR = "var ";
	private static final String MID_EQUAL_MARK = "=\"";
	private static final String TAIL_SEMICOLON = "\";\r\n";

	/**
	 * Walks each entry of the form var key="value"; followed by CRLF in order, trims key and
	 * value, stores them and returns how many were stored. For example, var a="1"; and var b="2";
	 * on two such lines give {a=1, b=2} and 2. It stops at the first var that is not followed by
	 * =" and then the terminator in that order. A null map returns 0, and a repeated key
	 * overwrites the earlier value but is counted again.
	 */
	public static int getKeyValueMap(String rawData, Map<String, String> retMap) {
		int retCnt = 0;
		if (retMap == null) {
			return retCnt;
		}
		int startIndex = 0;
		startIndex = rawData.indexOf(HEAD_VAR, startIndex);
		while (startIndex >= 0) {
			int equalIndex = rawData.indexOf(MID_EQUAL_MARK, startIndex);
			int semiIndex = rawData.indexOf(TAIL_SEMICOLON, startIndex);
			if (startIndex < equalIndex && equalIndex < semiIndex) {
				String key = rawData.substring(startIndex + HEAD_VAR.length(), equalIndex).trim();
				String value = rawData.substring(equalIndex + MID_EQUAL_MARK.length(), semiIndex).trim();
				retMap.put(key, value);
				retCnt++;
				startIndex = semiIndex + TAIL_SEMICOLON.length();
				startIndex = rawData.indexOf(HEAD_VAR, startIndex);
			} else {
				break;
			}
		}
		return retCnt;
	}
}
