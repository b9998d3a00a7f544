/*
 * Shared base for NVT message handlers: it resolves the command string for an API and gives an
 * empty mail handler that subclasses may override.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.IMsgHandler;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtUtils;
import com.dalterex.app.core.modules.camera.model.Device;

public abstract class NvtAbsHandler implements IMsgHandler {

    @Override
    public String getRealCmd(AbsApi api, Device device) {
        String realCmd = "";
        // do/while(false) works as a breakable block: a per-device entry keyed by api.name() wins,
        // and the default for the API applies only when no such entry is found.
        do {
            // 优先找动态传递过来的
            if (device != null && device.cmdMap != null) {
                MyCmd subCmd = device.cmdMap.getAllCmdMap().get(api.name());
                if (subCmd != null) {
                    realCmd = NvtUtils.getRealCmdStr(subCmd);
                    break;
                }
            }

            // 在找默认的
            realCmd = NvtUtils.getRealCmdStr(api);
        } while (false);

        return realCmd;
    }

    @Override
    public void handleMailMsg(Device device, Object mailObj, Object extraObj) {
    }
}
