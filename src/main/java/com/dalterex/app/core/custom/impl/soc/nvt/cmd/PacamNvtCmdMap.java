/*
 * NVT command table for one variant: after the base setup it maps the parking duration,
 * auto-record and ADAS APIs to empty-string commands. The device's sp value is read but changes
 * nothing in the map.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.cmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

import java.util.Objects;

public class PacamNvtCmdMap extends DefaultNvtCmdMap {
    @Override
    public void init(Device device) {
        super.init(device);

        hideUnSupportMenu();

        String sp = device.getSp();

        if (!StringUtils.isEmpty(sp)) {
            Objects.requireNonNull(sp);
        }
    }

    @Override
    protected void hideUnSupportMenu() {
        cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), new MyCmd(""));

        cmdMap.put(AbsApi.Config_Video_AutoRecord.name(), new MyCmd(""));

        cmdMap.put(AbsApi.Config_ALARM_ADAS.name(), new MyCmd(""));
    }
}
