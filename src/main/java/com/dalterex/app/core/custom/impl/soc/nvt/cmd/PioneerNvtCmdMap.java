/*
 * NVT command table for one variant that maps the image-size API to an empty-string command.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.cmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;

public class PioneerNvtCmdMap extends DefaultNvtCmdMap {
    @Override
    public void init(Device device) {
        // No second call is needed, because super.init reaches this override through dynamic
        // dispatch.
        super.init(device);
    }

    @Override
    protected void hideUnSupportMenu() {
        // 照片质量
        cmdMap.put(AbsApi.Config_Snapshot_ImageSize.name(), new MyCmd(""));
    }
}
