/*
 * Copies SD card state, total size and free space from a status reply into the device, converting
 * sizes given in megabytes to bytes.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.helper;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;

import java.util.Map;

public class HisiDevHelper {

    private final static String TAG = "HisiDevHelper";

    public void handleSdcardStatus(Device device, Map<String, String> retStatus) {

        String sdstatus = retStatus.get("sdstatus");
        String sdfreespace = retStatus.get("sdfreespace");
        String sdtotalspace = retStatus.get("sdtotalspace");
        String partitionnum = retStatus.get("partitionnum");

        // sdstatus must be present: a switch on a null String throws NullPointerException. Only
        // "0" and "1" map to specific states; "4" and every other value become
        // SDCARD_UNKNOW_ERROR.
        switch (sdstatus) {
            case "0":
                device.status.sdcardState = DeviceStatus.SDCARD_UNPLUGIN;
                break;
            case "1":
                device.status.sdcardState = DeviceStatus.SDCARD_INIT_OK;
                break;
            case "4":
                device.status.sdcardState = DeviceStatus.SDCARD_UNKNOW_ERROR;
                break;
            default:
                device.status.sdcardState = DeviceStatus.SDCARD_UNKNOW_ERROR;
                break;
        }

        if (sdtotalspace != null) {
            // The " MB" suffix is removed and the number scaled to bytes, so "512 MB" becomes
            // 536870912. Any other suffix makes parseLong throw.
            device.sdCapacity = Long.parseLong(sdtotalspace.replace(" MB", "")) * 1024 * 1024;
        }
        if (sdfreespace != null) {
            // Free space uses the same conversion but is stored in device.params, not on the
            // device itself.
            device.params.sdFree = Long.parseLong(sdfreespace.replace(" MB", "")) * 1024 * 1024;
        }
    }
}
