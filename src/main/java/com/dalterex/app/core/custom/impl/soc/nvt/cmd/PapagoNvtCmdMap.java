/*
 * NVT command table for one variant: the base setup plus one entry mapping the auto-record API to
 * an empty-string command, put twice during init.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.cmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;

public class PapagoNvtCmdMap extends DefaultNvtCmdMap {
    @Override
    public void init(Device device) {
        super.init(device);

        hideUnSupportMenu();
    }

    @Override
    protected void hideUnSupportMenu() {
        cmdMap.put(AbsApi.Config_Video_AutoRecord.name(), new MyCmd(""));
    }
}
