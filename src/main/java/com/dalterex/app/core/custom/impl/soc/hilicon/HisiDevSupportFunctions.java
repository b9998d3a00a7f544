package com.dalterex.app.core.custom.impl.soc.hilicon;

import com.dalterex.app.core.custom.function.DftDevSupportFunctions;
import com.dalterex.app.core.modules.camera.model.Device;

public class HisiDevSupportFunctions extends DftDevSupportFunctions {

    /**
     * Wi-Fi name and key can be changed (setwifi.cgi). There is no Hisi command to restore the
     * factory settings, so reset stays off as in the defaults.
     */
    public HisiDevSupportFunctions(Device device) {
        super(device);
        isCanModifyWifiName = true;
        isCanModifyWifiPwd = true;
    }
}
