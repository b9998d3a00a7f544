/*
 * Turns an HTTP result into a RspMsg. A non-200 code gives 4114. A body starting with <?xml is
 * handed whole to XMLRawRspHandler. Any other body is read as newline-separated key=value lines
 * with an optional leading numeric status line, whose value becomes the fault number.
 */
package com.dalterex.libs.transport.phraser.third.mstar;

import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;
import com.dalterex.libs.transport.phraser.third.nvt.XMLRawRspHandler;

import java.util.HashMap;
import java.util.Map;


public class MSTARRawResHandler implements IRawRspPhraser {
    private static final String TAG = "MSTARRawResHandler";

    @Override
    public RspMsg phrase(String rawData, int respCode) {
        RspMsg msg = new RspMsg();
        if (respCode != 200) {
            VLog.e(TAG, "http getResponseCode():" + respCode);
            msg.faultNo = 4114;
        } else {
            msg.dataStr = rawData;
            boolean isXML = rawData.startsWith("<?xml");
            if (isXML) {
                // This result replaces msg entirely, so the dataStr set above survives only if
                // that handler sets it too.
                msg = (new XMLRawRspHandler()).phrase(rawData, respCode);
            } else {
                Map<String, String> tmpMap = new HashMap<String, String>();
                int retCode = this.getKeyValueMap(rawData, tmpMap);
                msg.dataMap = tmpMap;
                msg.faultNo = retCode;
            }
        }
        return msg;
    }

    private static final String MID_EQUAL_MARK = "=";

    /**
     * Returns the first line's integer when the text has at least two lines and that line is an
     * integer, otherwise 0, and -1 for empty input. Lines go into the map only when the code is 0.
     * For example, "0\nName=Cam" gives 0 and {name=Cam}, while "3\nx=1" gives 3 and an empty map.
     */
    public int getKeyValueMap(String rawRespData, Map<String, String> retMap) {
        int retCode = 0;
        if (StringUtils.isEmpty(rawRespData)) {
            return -1;
        }
        String segments[] = rawRespData.split("\n");

        if (segments.length > 0) {
            if (segments.length >= 2 && CommonUtil.isInteger(segments[0].trim())) {
                try {
                    retCode = Integer.valueOf(segments[0].trim());
                } catch (Exception e) {
                    // If the integer check passes but parsing still fails, the code falls back to
                    // 0, so the lines are read as pairs.
                    retCode = 0;
                }
            }
            if (retCode == 0) {
                for (String kv : segments) {
                    int midIndex = kv.indexOf(MID_EQUAL_MARK);
                    // Each line is split at its first =, so a value may itself contain =. Lines
                    // with no = or a leading = (an empty key) are skipped, which also skips a
                    // numeric status line.
                    if (midIndex > 0) {
                        String key = kv.substring(0, midIndex).trim().toLowerCase();
                        String value = kv.substring(midIndex + MID_EQUAL_MARK.length()).trim();
                        retMap.put(key, value);
                    }
                }
            }
        }
        return retCode;
    }
}
