/*
 * Base NVT command table: init discards any earlier cmdMap for a new empty HashMap, then runs
 * hideUnSupportMenu.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.cmd;

import com.dalterex.app.core.custom.impl.soc.DefaultCmdMap;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.HashMap;

public class DefaultNvtCmdMap extends DefaultCmdMap {
    public void init(Device device) {
        cmdMap = new HashMap<>();

        hideUnSupportMenu();
    }
}
