/*
 * Produces the value string sent with a configuration change and passes configuration replies to
 * the shared helper. In onreal mode the whole value comes from the helper's nelloCmdParam. In
 * other modes each API reads the matching field of device.params. A switch field equal to 1 gives
 * "ON" and any other number gives "OFF". An index field selects an entry from its parallel options
 * array. A few settings use their own strings or the command's option list. Replies carrying a
 * fault or no data map are ignored; otherwise the all-items query and the resolution-capability
 * query hand the whole map to the helper.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.handler;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.mstar.helper.NelloMStarDeviceMsgHelper;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.util.Map;

public class MStarConfigHanlder extends MStarAbsHandler {
    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        Device mDevice = (Device) sendMsg.device;

        // The cast holds only if the shared helper was first created while appMode was onreal,
        // since getHelper picks its type once on its first call.
        if (DalterexSDK.appMode == AppMode.onreal) {
            return ((NelloMStarDeviceMsgHelper) getHelper(mDevice)).nelloCmdParam(api, mDevice);
        } else {
            // The command map is read only for OSD speed below, but device.cmdMap must be non-null
            // here or this line throws.
            Map<String, MyCmd> cmdMap = mDevice.cmdMap.getAllCmdMap();
            switch (api) {
                case Config_ALARM_SpeedCam:
                    // Any value other than 1, including 0 or an unset -1, yields "OFF".
                    return mDevice.params.speedSnapshotSwitch == 1 ? "ON" : "OFF";
                case Config_ANTI_FLICKER:
                    // The stored number is an index into the options array, e.g. antiFlicker 1
                    // returns the second option; an index outside the array throws
                    // ArrayIndexOutOfBoundsException.
                    return mDevice.params.antiFlickerOptions[mDevice.params.antiFlicker];
                case Config_Format_Alert:
                    return mDevice.params.formatAlert == 1 ? "ON" : "OFF";
                case Config_GSensor_powerOn:
                    return mDevice.params.gSensorPowerOnSwitch == 1 ? "ON" : "OFF";
                case Config_Noise_Reduce:
                    return mDevice.params.noiseReduceSwitch == 1 ? "ON" : "OFF";
                case Config_Parking_Guard:
                    return mDevice.params.parkProtect == 1 ? "ON" : "OFF";
                case Config_Parking_Warn:
                    return mDevice.params.parkingWarnOptions[mDevice.params.parkingWarn];
                case Config_host_led:
                    return mDevice.params.hostLedOptions[mDevice.params.hostLed];
                case Config_HeadLight_Alert:
                    return mDevice.params.headLightAlert == 1 ? "ON" : "OFF";
                case Config_Microphone_Record_Sentivity:
                    return mDevice.params.micSensitivityOptions[mDevice.params.micSensitivity];
                case Config_PHONE_SYNC_DATE:
                    return mDevice.params.phoneSyncDateSwitch == 1 ? "ON" : "OFF";
                case Config_Video_timestamp:
                    return mDevice.params.timestampSwitch == 1 ? "ON" : "OFF";
                case Config_Video_Watermark:
                    // -1 marks that no item from the option list was chosen, so the value falls
                    // back to the plain videoOsd on/off switch.
                    if (mDevice.params.videoOsdItem != -1) {
                        return mDevice.params.videoOsdItemOptions[mDevice.params.videoOsdItem];
                    } else {
                        return mDevice.params.videoOsd == 1 ? "ON" : "OFF";
                    }
                case Config_Video_OSD_Speed:
                    MyCmd cmd = cmdMap.get(AbsApi.Config_Video_OSD_Speed.name());
                    // Options defined on the command take priority; osdSpeed then acts as an
                    // index, e.g. osdSpeed 2 returns options[2]. Without options it is read as a
                    // 1-or-not switch. A missing map entry throws NullPointerException on
                    // cmd.options.
                    if (cmd.options != null && cmd.options.length > 0) {
                        return cmd.options[mDevice.params.osdSpeed];
                    } else {
                        return mDevice.params.osdSpeed == 1 ? "ON" : "OFF";
                    }
                case Config_Motion_Detect:
                    return mDevice.params.motionDetectOptions[mDevice.params.motionDetect];
                case Config_Video_RecordResolution:
                    // The selected resolution object supplies its name, which is sent as is.
                    return mDevice.params.videoGraphicQC.name;
                case Config_Rear_Mirror:
                    // Unlike the other switches, mirror on sends "01" and any other value sends
                    // "11".
                    return mDevice.params.rearMirror == 1 ? "01" : "11";
                case Config_Video_ALL_MIRROR:
                    // In these two app modes the stored mirror string is sent unchanged instead of
                    // an ON/OFF switch.
                    if (DalterexSDK.appMode == AppMode.mufuvideo || DalterexSDK.appMode == AppMode.gomotoplus) {
                        return mDevice.params.allMirrorModeMufu;
                    }
                    return mDevice.params.allMirrorMode == 1 ? "ON" : "OFF";
                case Config_Volgate_level_items:
                    return mDevice.params.voltageOptions[mDevice.params.voltageIndex];
                case Config_Device_ScreenLight:
                    return mDevice.params.screenDormantOptions[mDevice.params.screenDormant];
                case Config_UNIT_SPEED:
                    return mDevice.params.speedUnitOptions[mDevice.params.speedUnit];
                case Config_Video_Emer_Rec:
                    return mDevice.params.emerRecSwitch == 1 ? "ON" : "OFF";
                case Config_Parking_RecFrame:
                    return mDevice.params.timelapseRecFrameRateOptions[mDevice.params.timelapseRecFrameRate];
                case Config_Parking_DurationLimit:
                    return mDevice.params.timelapseRecDurationOption[mDevice.params.timelapseRecDuration];
                case Config_Parking_Mode:
                    return mDevice.params.parkModeOptions[mDevice.params.parkMode];
                case Config_Parking_Sensor:
                    return mDevice.params.parkingSensorOptions[mDevice.params.parkingSensor];
                case Config_Video_Exposure:
                    return mDevice.params.movieExposureOptions[mDevice.params.movieExposure];
                case Config_Video_Exposure_Front:
                    return mDevice.params.movieExposureFrontOptions[mDevice.params.movieExposureFront];
                case Config_Video_Exposure_Rear:
                    return mDevice.params.movieExposureRearOptions[mDevice.params.movieExposureRear];
                case Config_Video_ENC:
                    return mDevice.params.videoEncodeOptions[mDevice.params.videoEncode];
                case Config_Video_WideDynamic:
                    return mDevice.params.wdrSwitch == 1 ? "ON" : "OFF";
                case Config_Voice_Ctrl_Switch:
                    return mDevice.params.voiceCtrlSwitch == 1 ? "ON" : "OFF";
                case Config_Voice_Microphone:
                    return mDevice.params.voiceMicrophone == 1 ? "ON" : "OFF";
                case Config_Voice_Tone:
                    return mDevice.params.toneSwitch == 1 ? "ON" : "OFF";
                case Config_Voice_SpeakerLevel:
                    return mDevice.params.voiceSpeakerOptions[mDevice.params.voiceSpeaker];
                case Config_Voice_StartUp:
                    return mDevice.params.startupVoiceSwitch == 1 ? "ON" : "OFF";
                case Config_VOICE_GPS_PLAY:
                    return mDevice.params.gpsPlayVoiceSwitch == 1 ? "ON" : "OFF";
                case Config_Video_DisplayMode:
                    return mDevice.params.displayModeOptions[mDevice.params.displayMode];
                case Config_Video_FileDuration:
                    return mDevice.params.recordFileDurationOptions[mDevice.params.recordFileDuration];
                case Config_Driving_Fatigue:
                    return mDevice.params.drivingFatigueDurationOptions[mDevice.params.drivingFatigueDuration];
                case Config_Time_Zone:
                    return mDevice.params.timeZoneOptions[mDevice.params.timeZone];
                case Config_Snapshot_SensorLevel:
                    return mDevice.params.gSensorOptions[mDevice.params.gSensor];
                case Config_Snapshot_ImageSize:
                    return mDevice.params.captureResolutionOptions[mDevice.params.captureResolution];
                case Config_PowerOff_Delay:
                    return mDevice.params.autoPowerOffDurationOptions[mDevice.params.autoPowerOffDuration];
            }
            // An API with no case here sends an empty value.
            return "";
        }
    }


    @Override
    public void handleMailMsg(Device mDevice, Object mailObj, Object extraObj) {

    }

    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
        if (rspMsg.faultNo != 0) {
            return;
        }
        if (rspMsg.dataMap == null) {
            return;
        }
        Map<String, String> dataMap = rspMsg.dataMap;
        Device mDevice = (Device) rspMsg.device;
        switch (api) {
            // The full settings reply goes to the helper in one call, which fills the device
            // fields that the cases above read back.
            case Config_All_Items_Value:
                getHelper(mDevice).handleConfigAllParams(mDevice, dataMap);
                break;
            // The resolution capability reply is parsed by the helper, separate from the current
            // resolution setting.
            case Config_Video_RecordResolution_Capability:
                getHelper(mDevice).handleVideoRes(mDevice, dataMap);
                break;

        }


    }
}
