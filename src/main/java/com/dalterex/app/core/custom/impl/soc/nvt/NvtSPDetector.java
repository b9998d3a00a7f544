/*
 * Reads identity data and picks the command table for this camera family. doSpDetect asks the
 * camera for an identity string over HTTP through SocCameraDetector. It then writes the
 * "@"-separated fields into the given SocDetectInfo. getCmdMap picks a command map class from the
 * SDK's app mode for a device.
 */
package com.dalterex.app.core.custom.impl.soc.nvt;

import com.dalterex.app.core.custom.impl.soc.SocCameraDetector;
import com.dalterex.app.core.custom.impl.soc.SocDetectInfo;
import com.dalterex.app.core.custom.impl.soc.nvt.cmd.DefaultNvtCmdMap;
import com.dalterex.app.core.custom.impl.soc.nvt.cmd.FiSangNvtCmdMap;
import com.dalterex.app.core.custom.impl.soc.nvt.cmd.FitcamxNvtCmdMap;
import com.dalterex.app.core.custom.impl.soc.nvt.cmd.LuzhitongNvtCmdMap;
import com.dalterex.app.core.custom.impl.soc.nvt.cmd.PacamNvtCmdMap;
import com.dalterex.app.core.custom.impl.soc.nvt.cmd.PapagoNvtCmdMap;
import com.dalterex.app.core.custom.impl.soc.nvt.cmd.PeztioNvtCmdMap;
import com.dalterex.app.core.custom.impl.soc.nvt.cmd.PioneerNvtCmdMap;
import com.dalterex.app.core.custom.impl.soc.nvt.cmd.WulingNvtCmdMap;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.transport.model.XmlRspMsg;
import com.dalterex.libs.transport.phraser.third.nvt.XMLRawRspHandler;

public class NvtSPDetector {
    public static SocDetectInfo doSpDetect(SocDetectInfo info, XMLRawRspHandler rh) {
        // detectInfo is the same object as info, so the fields set below are in the returned info.
        // info.brand in the "NA" check is also the brand just parsed.
        SocDetectInfo detectInfo = info;
        String url = String.format("http://%s/?custom=1&cmd=9090", "192.168.1.254");
        XmlRspMsg msg = (XmlRspMsg) SocCameraDetector.httpBaseRequest(url, rh);
        if (msg.isSuccess()) {
            String s = NvtUtils.getString(msg);
            // A reply without "@", or one that splits into a count other than 2 or 3, leaves info
            // unchanged. For example, "M1@NA@X" gives model M1, sp X and brand X, because a brand
            // of "NA" is replaced by a non-empty sp.
            if (!StringUtils.isEmpty(s) && s.contains("@")) {
                String[] parts = s.split("@");
                if (parts.length == 2) {
                    detectInfo.model = parts[0];
                    detectInfo.brand = parts[1];
                } else if (parts.length == 3) {
                    detectInfo.model = parts[0];
                    detectInfo.brand = parts[1];
                    detectInfo.sp = parts[2];
                    if ("NA".equalsIgnoreCase(info.brand)) {
                        if (!StringUtils.isEmpty(detectInfo.sp)) {
                            detectInfo.brand = detectInfo.sp;
                        }
                    }
                }
            }
        }
        return info;
    }

    /**
     * A new map is built on every call from DalterexSDK.appMode, with unlisted modes getting the
     * default map. init(dev) runs on each new map before it is returned.
     */
    public static DefaultNvtCmdMap getCmdMap(Device dev) {
        DefaultNvtCmdMap cmdMap = null;
        switch (DalterexSDK.appMode) {
            case feichang:
                cmdMap = new FiSangNvtCmdMap();
                break;
            case luzhitong:
                cmdMap = new LuzhitongNvtCmdMap();
                break;
            case peztio:
                cmdMap = new PeztioNvtCmdMap();
                break;
            case fitcamx:
                cmdMap = new FitcamxNvtCmdMap();
                break;
            case papago:
                cmdMap = new PapagoNvtCmdMap();
                break;
            case pacam:
                cmdMap = new PacamNvtCmdMap();
                break;
            case wuling:
                cmdMap = new WulingNvtCmdMap();
                break;
            case pioneer:
                cmdMap = new PioneerNvtCmdMap();
                break;
            default:
                cmdMap = new DefaultNvtCmdMap();
        }
        cmdMap.init(dev);
        return cmdMap;
    }
}
