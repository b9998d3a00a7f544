/*
 * Implements the message handler for this camera. It resolves each AbsApi action to its command
 * prefix from the device's command map and completes the outgoing string from the device's current
 * parameters. It routes synchronous JSON replies to HuiYingHandleHelper or sets simple fields
 * itself. Option settings are sent as positions in arrays filled from the capability reply, so
 * that reply must be handled before those settings are changed.
 */
package com.dalterex.app.core.custom.impl.soc.huiying.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.IMsgHandler;
import com.dalterex.app.core.custom.impl.soc.allwin.AllWinMailMsg;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class HuiYingHanlder implements IMsgHandler {
    /**
     * The helper keeps no per-instance state, so one instance serves every call.
     */
    private HuiYingHandleHelper huiYingHandleHelper = new HuiYingHandleHelper();

    @Override
    public String getRealCmd(AbsApi api, Device device) {
        // A missing device or map, or an action absent from the map, yields an empty string rather
        // than null, so callers can still append values to the result.
        if(device == null || device.cmdMap == null){
            return "";
        }
        MyCmd myCmd = device.cmdMap.getAllCmdMap().get(api.name());
        if(myCmd != null){
            return myCmd.cmd;
        }
        return "";
    }

    /**
     * 构建消息
     */
    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg msg) {
        // The message must carry a Device with params. The action's prefix is looked up first, and
        // the matching case appends the value.
        Device device = (Device) msg.device;
        DeviceParamInfo info = device.params;
        String param = getRealCmd(api,device);
        switch (api){
            // 开始录像：1，停止录像：2
            case Media_Video_SetRecordStatus:
                // paramObj must be an Integer: 1 appends 1 (start recording) and any other value
                // appends 2 (stop recording).
                param = param + (((int)msg.paramObj) == 1?"1":"2");
                break;
            case Basic_Device_SetDate:
                // The phone's current time is sent with a literal $ between date and time.
                param = param + new SimpleDateFormat("yyyy-MM-dd$HH:mm:ss").format(new Date());
                break;
            case Config_Video_RecordResolution:
                param = param + device.params.videoGraphicQC.name;
                break;
            case Config_Snapshot_ImageSize:
                param = param + device.params.captureResolutionOptions[device.params.captureResolution];
                break;
            case Config_Video_Exposure:
                param = param + device.params.movieExposureOptions[device.params.movieExposure];
                break;
            case Config_Voice_SpeakerLevel:
                param = param + device.params.voiceSpeakerOptions[device.params.voiceSpeaker];
                break;
            case Config_Video_FileDuration:
                // Option settings append the stored string at the stored position; with options
                // [1min, 3min, 5min] and recordFileDuration 2, the command ends with "value=5min".
                // A position outside the array throws ArrayIndexOutOfBoundsException.
                param = param + device.params.recordFileDurationOptions[device.params.recordFileDuration];
                break;
            case Config_ANTI_FLICKER:
                param = param + device.params.antiFlickerOptions[device.params.antiFlicker];
                break;
            case Config_Snapshot_SensorLevel:
                param = param + device.params.gSensorOptions[device.params.gSensor];
                break;
            case Config_Parking_Sensor:
                param = param + device.params.parkingSensorOptions[device.params.parkingSensor];
                break;
            case Config_Volgate_level_items:
                param = param + device.params.voltageOptions[device.params.voltageIndex ];
                break;
            case Config_Parking_RecFrame:
                param = param + device.params.timelapseRecFrameRateOptions[device.params.timelapseRecFrameRate];
                break;
            case Config_Video_WideDynamic:
                // Switches send "on" only when the stored value is 1; both 0 and the unknown value
                // -1 send "off".
                param = param + (device.params.wdrSwitch == 1?"on":"off");
                break;
            case Config_Voice_Microphone:
                param = param + (device.params.voiceMicrophone == 1?"on":"off");
                break;
            case Config_Video_Watermark:
                param = param + (device.params.videoOsd == 1?"on":"off");
                break;
            case Config_Video_ALL_MIRROR:
                param = param + (device.params.allMirrorMode == 1?"on":"off");
                break;
            case Album_Event_DeleteFile:
                param = param + huiYingHandleHelper.getDelRemoteFile((RemoteFile)msg.paramObj);
                break;
            case Manage_Wifi_Name_And_Password:
                // paramObj must be a JSONObject; a missing username or password becomes an empty
                // string on its side of the colon.
                JSONObject jsonObject = (JSONObject) msg.paramObj;
                param = param + jsonObject.optString("username")+":"+jsonObject.optString("password");
                break;
            default:
                break;
        }
        // The finished command goes back through msg.sendCmdStr; the returned string is always
        // empty.
        msg.sendCmdStr = param;
        return "";
    }

    /**
     * 处理同步方式下返回的结果数据消息
     */
    @Override
    public void handleSynMsg(AbsApi api, RspMsg msg) {
        // Replies that are not JSON, that report a non-zero faultNo, or that carry no data are
        // ignored without changing the device.
        if(!(msg instanceof JsonRspMsg) || msg.faultNo != 0){
            return ;
        }
        JsonRspMsg rspMsg = (JsonRspMsg)msg;
        if(rspMsg.jsonRstData == null){
            return;
        }
        JSONObject jsonObject = rspMsg.jsonRstData;
        Device dev = (Device)msg.device;
        switch (api){
            case Basic_Msg_MailBox:
            case Media_Video_GetRecordStatus:
                // Only 0 marks recording as started; any other value, including a missing one read
                // as -1, marks it as stopped.
                int status  = jsonObject.optInt("value",-1);
                dev.recordInfo.isStarted = (status == 0);//0开启 1停止
                break;
            case Album_Event_FileList:
            case Album_Photo_FileList:
            case Album_Video_FileList:
            case Album_Park_FileList:
                huiYingHandleHelper.handleFileList(dev,jsonObject,api);
                break;
            case Basic_Device_GetBaseinfo:
                huiYingHandleHelper.handleBaseInfo(dev,jsonObject);
                break;
            case Config_All_Capability:
                huiYingHandleHelper.handleConfigAllCapability(dev, dev.params,jsonObject);
                break;
            case DEV_SDCARD_STATUS_QUERY:
                huiYingHandleHelper.handleSDInfo(dev,jsonObject);
                break;
            case Config_QUERY_Voice_Microphone:
                // This query stores the raw numeric value, or -1 when it is absent, while the
                // capability path maps on/off strings to 1 and 0.
                dev.params.voiceMicrophone = jsonObject.optInt("value", -1);
                break;
            default:
                break;
        }
    }

    /**
     * 处理邮箱消息
     */
    @Override
    public void handleMailMsg(Device dev, Object msg, Object msgBody) {
        // The body must be a JSONObject and msg an AllWinMailMsg, or the casts throw
        // ClassCastException; the status defaults to -1 when absent.
        JSONObject msgBodyTemp = (JSONObject) msgBody;
        int retCode = msgBodyTemp.optInt("status", -1);
        AllWinMailMsg mailMsg = (AllWinMailMsg) msg;
        // 目前没有需要处理的邮箱消息
        switch (mailMsg) {
            default:
                break;
        }
    }


}
