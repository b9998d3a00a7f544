/*
 * NVT command table whose hideUnSupportMenu adds nothing, so init leaves an empty map.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.cmd;

import com.dalterex.app.core.modules.camera.model.Device;

public class WulingNvtCmdMap extends DefaultNvtCmdMap {
    @Override
    public void init(Device device) {
        super.init(device);
    }

    @Override
    protected void hideUnSupportMenu() {

    }
}
