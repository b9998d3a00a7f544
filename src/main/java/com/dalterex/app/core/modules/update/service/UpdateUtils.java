/*
 * Two device checks for UpdateService: whether a device is a DB-1 unit whose version isLower says
 * is below "DB-1 V1.46", and whether its sp equals one fixed name, ignoring case.
 */
package com.dalterex.app.core.modules.update.service;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

public class UpdateUtils {
    public static boolean isDb1OldVersion(Device device) {
        // An empty device version also qualifies, since isLower treats it as lower.
        if (!StringUtils.isEmpty(device.getModel()) && device.getModel().equals("DB-1") && UpdateService.isLower(device.getVersion(), "DB-1 V1.46")) {
            return true;
        }
        return false;
    }

    public static boolean isUserRebootDevManual(Device device) {
        boolean isUserRebootDevManual = false;
        if (device != null) {
            if ("APICAL".equalsIgnoreCase(device.sp)) {
                isUserRebootDevManual = true;
            }
        }
        return isUserRebootDevManual;
    }
}
