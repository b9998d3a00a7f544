/*
 * NVT command table for one variant: the base setup plus the ADAS and auto-record APIs mapped to
 * empty-string commands. init runs these puts twice, with the same result.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.cmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;

public class PeztioNvtCmdMap extends DefaultNvtCmdMap {
    @Override
    public void init(Device device) {
        super.init(device);

        hideUnSupportMenu();
    }

    @Override
    protected void hideUnSupportMenu() {
        //隐藏ADAS功能
        cmdMap.put(AbsApi.Config_ALARM_ADAS.name(), new MyCmd(""));
        cmdMap.put(AbsApi.Config_Video_AutoRecord.name(), new MyCmd(""));
    }
}
