/*
 * NVT command table for one variant: on top of the base setup it maps four parking and ADAS APIs
 * to commands with an empty string.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.cmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;

public class FitcamxNvtCmdMap extends DefaultNvtCmdMap {
    @Override
    public void init(Device device) {
        super.init(device);

        // This runs the same puts a second time, because super.init already dispatched to this
        // override.
        hideUnSupportMenu();
    }

    @Override
    protected void hideUnSupportMenu() {
        cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), new MyCmd(""));
        cmdMap.put(AbsApi.Config_Query_Parking_Mode.name(), new MyCmd(""));
        cmdMap.put(AbsApi.Config_ALARM_ADAS.name(), new MyCmd(""));

        cmdMap.put(AbsApi.Config_Parking_RecFrame.name(), new MyCmd(""));
    }
}
