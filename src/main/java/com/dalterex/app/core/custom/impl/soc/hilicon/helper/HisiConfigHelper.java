/*
 * Maps battery keys from a status reply onto the device status, either as a charging state or as a
 * capacity value.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.helper;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * 配置辅助类
 */
public class HisiConfigHelper {
    private final static String TAG = "HisiConfigHelper";

    /**
     * If the "charge" or "ac" key is present, whatever its value, the status is set to 5 and
     * capacity is ignored. Capacity is read only when both keys are absent. It must be an integer
     * string, or parseInt throws NumberFormatException.
     */
    public void handleBatteryStatus(Device device, Map<String, String> retStatus) {
        String capacity = retStatus.get("capacity");
        String isCharge = retStatus.get("charge");
        String isAcStatus = retStatus.get("ac");
        // 5: charging
        if (isCharge != null) {
            device.status.setBatteryStatus(5);
        } else if (isAcStatus != null) {
            device.status.setBatteryStatus(5);
        } else if (capacity != null) {
            int cap = Integer.parseInt(capacity);
			device.status.setBatteryCapactiy(cap);
		}
    }
}
