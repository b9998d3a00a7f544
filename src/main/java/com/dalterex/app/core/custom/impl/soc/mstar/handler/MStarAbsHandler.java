/*
 * Base for the MStar message handlers: it resolves the command string for an API from the device's
 * command map and hands subclasses one shared helper that parses device replies.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.handler;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.IMsgHandler;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.mstar.helper.MStarDeviceMsgHelper;
import com.dalterex.app.core.custom.impl.soc.mstar.helper.NelloMStarDeviceMsgHelper;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

public abstract class MStarAbsHandler implements IMsgHandler {

    /**
     * One static instance is shared by every subclass and every device once created.
     */
    private static MStarDeviceMsgHelper helper;

    @Override
    public String getRealCmd(AbsApi api, Device device) {
        // With no device or no command map, the API's own default command is used; the same
        // fallback applies when the map has no entry for the API.
        if (device == null || device.cmdMap == null) {
            return api.npdCmd;
        }
        MyCmd cmd = device.cmdMap.getAllCmdMap().get(api.name());
        return cmd != null ? cmd.cmd : api.npdCmd;
    }

    /**
     * Synchronized so concurrent first calls create only one helper. The helper type is fixed by
     * appMode at that first call; the device argument plays no part in the choice.
     */
    protected static synchronized MStarDeviceMsgHelper getHelper(Device device) {
        if (helper == null) {
            if (DalterexSDK.appMode == AppMode.onreal) {
                helper = new NelloMStarDeviceMsgHelper();
            } else {
                helper = new MStarDeviceMsgHelper();
            }
        }
        return helper;
    }
}
