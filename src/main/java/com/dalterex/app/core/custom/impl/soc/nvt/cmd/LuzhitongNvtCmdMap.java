/*
 * NVT command table for one variant: after the base setup it maps the battery, wide-dynamic,
 * parking-sensor, image-size and auto-record APIs to empty-string commands. The device's sp value
 * is then checked, but no branch changes the map.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.cmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

public class LuzhitongNvtCmdMap extends DefaultNvtCmdMap {
    @Override
    public void init(Device device) {
        super.init(device);

        hideUnSupportMenu();

        String sp = device.getSp();

        // The guard avoids the exception that a switch on a null String throws.
        if (!StringUtils.isEmpty(sp)) {
            switch (sp) {
                case "HUIYING": {
                    break;
                }
            }
        }
    }

    @Override
    protected void hideUnSupportMenu() {
        cmdMap.put(AbsApi.DEV_GET_BATTERY_VALUE.name(), new MyCmd(""));

        cmdMap.put(AbsApi.Config_Video_WideDynamic.name(), new MyCmd(""));

        // 停车监控设置
        cmdMap.put(AbsApi.Config_Parking_Sensor.name(),new MyCmd(""));
        // 照片质量
        cmdMap.put(AbsApi.Config_Snapshot_ImageSize.name(),new MyCmd(""));
        // 自动录影
        cmdMap.put(AbsApi.Config_Video_AutoRecord.name(),new MyCmd(""));
    }
}
