/*
 * Handles device-status traffic: successful replies update SD card and work-mode state, and
 * unsolicited mail messages from the device change recording and SD card state and announce the
 * changes on the default EventBus. No command here sends an argument, so getSendCmdDetail returns
 * an empty string for every api.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.hanlder;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiMailMsg;
import com.dalterex.app.core.custom.impl.soc.hilicon.helper.HisiDevHelper;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HisiDevHandler extends HisiAbsHandler {
    HisiDevHelper helper = new HisiDevHelper();

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        String dataStr = "";
        switch (api) {
            case DEV_GET_BATTERY_STATUS:
            default:
                break;
        }
        return dataStr;
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
        // Only successful JSON replies carrying a dataMap reach the switch.
        if (rspMsg instanceof JsonRspMsg && rspMsg.faultNo == 0) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            if (jsonMsg.dataMap == null) {
                return;
            }
            final Device device = (Device) rspMsg.device;
            final Map<String, String> dataMap = jsonMsg.dataMap;

            switch (api) {
                case DEV_SDCARD_STATUS_QUERY:
                    helper.handleSdcardStatus(device, dataMap);
                    break;
                case DEV_GET_BATTERY_STATUS:
                    // Only the "workmode" entry is kept; a missing key stores null.
                    device.status.workMode = jsonMsg.dataMap.get("workmode");
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void handleMailMsg(Device device, Object mailMsg, Object paramObj) {
        // mailMsg must be a HisiMailMsg; any other type throws ClassCastException, and null throws
        // NullPointerException at the switch.
        HisiMailMsg cmd = ((HisiMailMsg) mailMsg);
        switch (cmd) {
            case STATEMNG_EMR_BEGIN:
                // The flag is updated before the event is posted, so a subscriber that reads
                // recordInfo on delivery sees the new value; the event carries true for begin and
                // false for end.
                device.recordInfo.isSensorRecOn = true;
                // emergency record state changed
                CameraEBusMsg<Boolean> ebusMsg = new CameraEBusMsg<>(CameraEBusMsg.DEVICE_SENSOR_RECORD_STATUS_CHANGE, true);
                EventBus.getDefault().post(ebusMsg);
                break;
            case STATEMNG_EMR_END:
                device.recordInfo.isSensorRecOn = false;
                ebusMsg = new CameraEBusMsg<>(CameraEBusMsg.DEVICE_SENSOR_RECORD_STATUS_CHANGE, false);
                EventBus.getDefault().post(ebusMsg);
                break;
            case STORAGEMNG_DEV_UNPLUGED: {
                // sd card not present
                device.status.sdcardState = DeviceStatus.SDCARD_UNPLUGIN;
                // While recording, recordInfo.stoped() is called instead of posting the SD card
                // event; SD_CARD_STATUS_CHANGED with false is posted only when not recording.
                if (device.recordInfo.isStarted) {
                    device.recordInfo.stoped();
                } else {
                    // sd card mount state changed
                    EventBus.getDefault().post(new CameraEBusMsg<Boolean>(CameraEBusMsg.SD_CARD_STATUS_CHANGED, false));
                }
                break;
            }
            case STATEMNG_START:
                // Recording start only updates recordInfo through started(); no event is posted
                // here.
                device.recordInfo.started();
                break;
            case STORAGEMNG_MOUNTED:
                // If the camera module is not registered, the mounted message changes nothing.
                CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                if (cameraService != null) {
                    // After a mount, SD card presence and media record status are requested again,
                    // and the record event below depends on recordInfo.isStarted as it stands when
                    // this message is handled.
                    cameraService.cmdSender.sdcardPresentQuery(device);
                    cameraService.cmdSender.getMediaRecordStatus(device);
                    if (device.recordInfo.isStarted) {
                        // record state changed
                        EventBus.getDefault().post(new CameraEBusMsg<Boolean>(CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE, true));
                    }
                }
                break;
            default:
                break;
        }
    }
}
