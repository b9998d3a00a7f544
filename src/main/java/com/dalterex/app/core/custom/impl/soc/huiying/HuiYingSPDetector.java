/*
 * Probes a host over HTTP and fills a detect-info object with the model, brand, sp value and
 * device id. It also supplies the command map for this family.
 */
package com.dalterex.app.core.custom.impl.soc.huiying;

import com.dalterex.app.core.custom.impl.soc.SocCameraDetector;
import com.dalterex.app.core.custom.impl.soc.SocDetectInfo;
import com.dalterex.app.core.custom.impl.soc.huiying.cmd.DefaultHuiYingCmdMap;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;

public class HuiYingSPDetector {

    public static SocDetectInfo doSpDetect(String hostName, SocDetectInfo defaultCameraInfo, IRawRspPhraser defalut) {
        // The probe is a plain HTTP request with query cmd=9090. The given phraser parses the
        // reply.
        String url = "http://" + hostName + "/?cmd=9090";
        RspMsg rspMsg = SocCameraDetector.httpBaseRequest(url, defalut);
        if (rspMsg != null && rspMsg.isSuccess()) {
            // This cast requires the phraser to return a JsonRspMsg on success; any other type
            // would throw ClassCastException.
            JsonRspMsg jsonRspMsg = (JsonRspMsg) rspMsg;
            if (jsonRspMsg.isSuccess() && jsonRspMsg.jsonRstData != null) {
                String model = jsonRspMsg.jsonRstData.optString("product");
                if (!StringUtils.isEmpty(model)) {
                    // A product value such as "X5@Brand" sets model "X5" and brand "Brand". Any
                    // other shape keeps the default values.
                    String[] models = model.split("@");
                    if (models.length == 2) {
                        defaultCameraInfo.model = models[0];
                        defaultCameraInfo.brand = models[1];
                    }
                }
                // optString returns "" for a missing key, so sp and uuid are always overwritten,
                // even when the reply lacks them.
                defaultCameraInfo.sp = jsonRspMsg.jsonRstData.optString("sp");
                defaultCameraInfo.uuid = jsonRspMsg.jsonRstData.optString("devid");

                // The uuid is prefixed with the brand only when both are non-empty: brand "B" and
                // devid "123" give "B_123".
                if (!StringUtils.isEmpty(defaultCameraInfo.brand) && !StringUtils.isEmpty(defaultCameraInfo.uuid)) {
                    defaultCameraInfo.uuid = defaultCameraInfo.brand + "_" + defaultCameraInfo.uuid;
                }
            }
        }
        return defaultCameraInfo;
    }

    /**
     * The device argument is not read, and each call returns a new DefaultHuiYingCmdMap.
     */
    public static DefaultHuiYingCmdMap getCmdMap(Device device) {
        return new DefaultHuiYingCmdMap();
    }
}
