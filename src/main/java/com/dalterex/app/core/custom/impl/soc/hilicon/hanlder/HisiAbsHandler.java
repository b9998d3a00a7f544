/*
 * Base for Hisi handlers: ignores mail messages by default and picks the command string each api
 * sends to a device.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.hanlder;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.IMsgHandler;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;

public abstract class HisiAbsHandler implements IMsgHandler {
    @Override
    public void handleMailMsg(Device device, Object mailMsg, Object paramObj) {
    }

    @Override
    public String getRealCmd(AbsApi api, Device device) {
        // A device cmdMap entry keyed by api.name() overrides api.hisiCmd; a null device, a null
        // map or no entry falls back to hisiCmd.
        if (device != null && device.cmdMap != null) {
            MyCmd myCmd = device.cmdMap.getAllCmdMap().get(api.name());
            if (myCmd != null) {
                return myCmd.cmd;
            }
        }
        return api.hisiCmd;
    }
}
