/*
 * Sets the SDK-wide camera work mode from a reply and, in recording mode, copies the running and
 * emergency-record flags into the device.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.helper;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;

import java.util.Map;

public class HisiLiveHelper {
    private final static String TAG = "HisiLiveHelper";

    /**
     * Only "PHOTO" and "NORM_REC" change anything; any other workmode is ignored. The record flags
     * change only for NORM_REC, and each is true only for the exact string "true", so a missing
     * key sets false.
     */
    public void handlerWorkModeAndState(Device device, Map<String, String> data) {
        String workMode = data.get("workmode");
        if (!StringUtils.isEmpty(workMode)) {
            // The CameraService instance is fetched from DalterexSDK's module lookup, and its
            // curWorkMode is shared beyond this device.
            CameraService cameraService = DalterexSDK.getModule(CameraService.class);
            // 0: photo mode, 1: record mode
            if (workMode.equals("PHOTO")) {
                cameraService.curWorkMode = CameraService.CAMERA_PHOTO_MODE;
            } else if (workMode.equals("NORM_REC")) {
                cameraService.curWorkMode = CameraService.CAMERA_MOVIE_MODE;
                String running = data.get("running");
                String emrrecord = data.get("emrrecord");
                device.recordInfo.isStarted = "true".equals(running);
                device.recordInfo.isSensorRecOn = "true".equals(emrrecord);
            }
        }
    }
}
