/*
 * Declares this device family's capabilities on top of the defaults: the Wi-Fi name and password
 * can be changed, and version display and factory reset are supported.
 */
package com.dalterex.app.core.custom.impl.soc.huiying;

import com.dalterex.app.core.custom.function.DftDevSupportFunctions;
import com.dalterex.app.core.modules.camera.model.Device;

public class HuiYingDevSupportFunctions extends DftDevSupportFunctions {

    public HuiYingDevSupportFunctions(Device device) {
        super(device);
        isCanModifyWifiName = true;
        isCanModifyWifiPwd = true;

    }

    @Override
    public boolean isSupportDevVersion() {
        return true;
    }

    @Override
    public boolean isSupportReset() {
        return true;
    }
}
