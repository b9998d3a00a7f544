/*
 * Implements IMsgHandler for this device family by building outgoing command strings and applying
 * JSON replies and pushed notifications to the Device. Outgoing requests resolve the AbsApi to the
 * command map's cmd string and append the value to send. Synchronous replies are checked and
 * routed by API to AllWinHandleHelper. Pushed mail messages update SD card, recording and
 * camera-number state and post EventBus events. Option-type settings send entries from option
 * arrays that the helper fills from the capability reply, so that reply must be processed before
 * those settings are sent.
 */
package com.dalterex.app.core.custom.impl.soc.allwin.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.IMsgHandler;
import com.dalterex.app.core.custom.impl.soc.allwin.AllWinMailMsg;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AllWinHanlder implements IMsgHandler {

    /**
     * One helper instance serves every call; it holds no per-device state.
     */
    private AllWinHandleHelper helper = new AllWinHandleHelper();

    /**
     * Outgoing commands use the map entry's cmd, while replies are matched by its menuKey; "" is
     * returned when the device or mapping is missing.
     */
    @Override
    public String getRealCmd(AbsApi api, Device device) {
        if (device != null && device.cmdMap != null) {
            MyCmd mCommand = device.cmdMap.getAllCmdMap().get(api.name());
            if (mCommand != null) {
                return mCommand.cmd;
            }
        }
        return "";
    }

    /**
     * Builds the command and stores it in sendMsg.sendCmdStr rather than returning it; the return
     * value is always "".
     */
    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        Device device = (Device) sendMsg.device;
        DeviceParamInfo paramInfo = device.params;
        String cmdStr = getRealCmd(api, device);
        // APIs not listed here send the bare command with nothing appended.
        switch (api) {
            case Basic_Device_SetDate: {
                // Date and time are taken from the phone's clock at send time.
                String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                cmdStr += dateStr;
                break;
            }
            case Basic_Device_SetTime: {
                String timeStr = new SimpleDateFormat("HH:mm:ss").format(new Date());
                cmdStr += timeStr;
                break;
            }
            case Config_Video_RecordResolution:
                cmdStr += device.params.videoGraphicQC.index;
                break;
            case Config_Video_FileDuration:
                // The stored selection is a position into the option keys; for example, options
                // {"1","3","5"} with recordFileDuration 1 append "3".
                cmdStr += paramInfo.recordFileDurationOptions[paramInfo.recordFileDuration];
                break;
            case Config_Video_ENC:
                cmdStr += device.params.videoEncodeOptions[device.params.videoEncode];
                break;
            case Config_Video_Exposure:
                cmdStr += paramInfo.movieExposureOptions[device.params.movieExposure];
                break;
            case Config_Parking_Guard:
                // Parking guard, microphone and motion check append their stored value directly
                // instead of looking it up in an option array.
                cmdStr += paramInfo.parkProtect;
                break;
            case Config_Snapshot_SensorLevel:
                cmdStr += paramInfo.gSensorOptions[device.params.gSensor];
                break;
            case Config_Device_ScreenLight:
                cmdStr += paramInfo.autoScreenSaverDurationOptions[device.params.autoScreenSaverDuration];
                break;
            case Basic_Device_SetLanguage:
                cmdStr += paramInfo.languageOptions[device.params.language];
                break;
            case Config_Voice_Microphone:
                cmdStr += paramInfo.voiceMicrophone;
                break;
            case Config_Voice_SpeakerLevel:
                cmdStr += paramInfo.voiceSpeakerOptions[device.params.voiceSpeaker];
                break;
            case Config_Video_MotionCheck: {
                cmdStr += paramInfo.motionCheck;
                break;
            }
            case Config_ANTI_FLICKER: {
                cmdStr += paramInfo.antiFlickerOptions[device.params.antiFlicker];
                break;
            }
            case Album_Event_DeleteFile:
                // For deletes, paramObj must be a RemoteFile.
                cmdStr += helper.getDelRemoteFile((RemoteFile) sendMsg.paramObj);
                break;
            case Manage_Wifi_Name: {
                // For Wi-Fi changes, paramObj must be a JSONObject; a missing key appends "".
                String wifiName = ((JSONObject) sendMsg.paramObj).optString("username");
                cmdStr += wifiName;
                break;
            }
            case Manage_Wifi_Password:
                String wifiPwd = ((JSONObject) sendMsg.paramObj).optString("password");
                cmdStr += wifiPwd;
                break;
            case Media_Video_SetRecordStatus:
                // paramObj is appended in its string form.
                cmdStr += sendMsg.paramObj;
                break;
        }
        sendMsg.sendCmdStr = cmdStr;
        return "";
    }

    /**
     * Applies a reply only if it is a JsonRspMsg with faultNo 0 and non-null result data; other
     * replies are ignored.
     */
    @Override
    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
        if (!(rspMsg instanceof JsonRspMsg) || rspMsg.faultNo != 0) {
            return;
        }

        JSONObject rstDataObj = ((JsonRspMsg) rspMsg).jsonRstData;
        if (rstDataObj == null) {
            return;
        }
        Device device = (Device) rspMsg.device;
        switch (api) {
            case Basic_Device_GetBaseinfo: {
                helper.handleBaseInfo(device, rstDataObj);
                break;
            }
            case Config_All_Items_Value: {// info包裹
                helper.handleConfigAllItemValue(device, device.params, rstDataObj);
                break;
            }
            case Config_All_Capability: {
                helper.handleConfigAllCapability(device, device.params, rstDataObj);
                break;
            }

            case DEV_SDCARD_STATUS_QUERY:
                helper.handleSDInfo(device, rstDataObj);
                break;
            // A missing "AHDStatus" counts as 0, which clears the channel options.
            case Media_Play_GetCameraNum: {
                int status = rstDataObj.optInt("AHDStatus", 0);
                helper.handleCamNumInfo(device, status);
                break;
            }
            case Media_Video_GetRecordStatus:
                helper.handleRecStatus(device, rstDataObj);
                break;
        }
    }

    /**
     * rspObj must be a JSONObject and mail an AllWinMailMsg; a missing "status" reads as -1.
     */
    @Override
    public void handleMailMsg(Device device, Object mail, Object rspObj) {
        int status = ((JSONObject) rspObj).optInt("status", -1);
        switch ((AllWinMailMsg) mail) {
            case SD_PLUGIN_STATE:
                if (status == 1) {// 1 插入卡 2 拔出卡
                    device.status.sdcardState = DeviceStatus.SDCARD_INIT_OK;
                    CameraService service = DalterexSDK.getModule(CameraService.class);
                    // On insertion, a presence query is sent when the camera service and its
                    // sender are available.
                    if (service != null && service.cmdSender != null) {
                        service.cmdSender.sdcardPresentQuery(device);
                    }
                } else {
                    device.status.sdcardState = DeviceStatus.SDCARD_UNPLUGIN;
                }
                // The event is posted for both insertion and removal and carries the new state.
                EventBus.getDefault().post(
                        new CameraEBusMsg<>(
                                CameraEBusMsg.SD_CARD_STATUS_CHANGED,
                                device.status.sdcardState));
                break;
            case REC_STATUS_STATE:
                if (status == 1) {
                    device.recordInfo.started();
                } else {
                    device.recordInfo.stoped();
                }
                break;
            case AHD_PLUGIN_STATE:
                // The same status rule as the camera-number reply applies; listeners receive no
                // payload and must reread device.params.
                helper.handleCamNumInfo(device, status);
                EventBus.getDefault().post(
                        new CameraEBusMsg<>(CameraEBusMsg.DEV_CAM_NUM_STATUS_CHANGED, null));
                break;
        }
    }
}
