/*
 * Translates configuration settings between the device model and the strings exchanged with the
 * device. getSendCmdDetail reads the current setting from device.params, mostly an index into a
 * matching options array or a 0/1 flag, and returns the string to send; handleSynMsg does the
 * reverse for a successful reply, turning its "value" entry back into a stored index or flag.
 * Because the send side reads stored fields, device.params must already hold the new setting when
 * a command is built. Both directions share the options arrays, so a stored index only means
 * something against the array of the same setting.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.hanlder;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiUtils;
import com.dalterex.app.core.custom.impl.soc.hilicon.helper.HisiConfigHelper;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.util.Map;

public class HisiConfigHandler extends HisiAbsHandler {
    /**
     * Used only for battery replies.
     */
    HisiConfigHelper helper = new HisiConfigHelper();

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        String dataStr = "";
        Device device = (Device) sendMsg.device;
        switch (api) {
            case Config_Voice_StartUp:
                // Switch values go out as the stored integer, so 1 becomes "1"; handleSynMsg reads
                // them back by comparing with "1".
                dataStr = device.params.startupVoiceSwitch + "";
                break;
            case Config_Voice_Tone:
                dataStr = device.params.toneSwitch + "";
                break;
            case Config_Voice_Microphone:
                dataStr = device.params.voiceMicrophone + "";
                break;
            case Config_Voice_SpeakerLevel:
                // Unlike the other cases, the speaker level comes from an index in paramObj rather
                // than a stored field; paramObj must be an Integer and the index must lie inside
                // voiceSpeakerOptions, or unboxing or the array access throws.
                int voiceSpeakerIndex = (int) sendMsg.paramObj;
                dataStr = device.params.voiceSpeakerOptions[voiceSpeakerIndex];
                break;
            case Config_Video_Horizontal_MIRROR:
                // Only 1 maps to "ON"; any other stored value sends "OFF".
                dataStr = device.params.horizontalMirrorMode == 1 ? "ON" : "OFF";
                break;
            case Config_Video_Vertical_FLIP:
                dataStr = device.params.verticalMirrorMode == 1 ? "ON" : "OFF";
                break;
            case Config_Parking_Mode:
                // Index-based settings send the option string at the stored index, so that index
                // must lie inside its options array; handleSynMsg writes these indexes back from
                // replies.
                dataStr = device.params.parkModeOptions[device.params.parkMode];
                break;
            case Config_Parking_Sensor:
                dataStr = device.params.parkingSensorOptions[device.params.parkingSensor];
                break;
            case Config_Snapshot_SensorLevel:
                dataStr = device.params.gSensorOptions[device.params.gSensor];
                break;
            case Config_Video_RecordResolution:
                // Resolution is sent by the name of the stored RecordResolutionInfo, not by an
                // index.
                dataStr = device.params.videoGraphicQC.name;
                break;
            case Config_Video_WideDynamic:
                dataStr = device.params.wdrSwitchOptions[device.params.wdrSwitch];
                break;
            case Config_Video_ENC:
                dataStr = device.params.videoEncodeOptions[device.params.videoEncode];
                break;
            case Config_Video_FileDuration:
                dataStr = device.params.recordFileDurationOptions[device.params.recordFileDuration];
                break;
            case Config_Snapshot_ImageSize:
                dataStr = device.params.captureResolutionOptions[device.params.captureResolution];
                break;
            case Config_Device_ScreenLight:
                dataStr = device.params.screenDormantOptions[device.params.screenDormant];
                break;
            case Config_ANTI_FLICKER:
                dataStr = device.params.antiFlickerOptions[device.params.antiFlicker];
                break;
            case Config_Video_Watermark:
                dataStr = device.params.videoOsd + "";
                break;
            case Config_Parking_TimeLapseSwitch:
                // For devices whose sp matches this string, ignoring case, the switch travels as
                // "ON"/"OFF"; other devices get the raw integer. handleSynMsg parses replies with
                // the same test.
                if ("JUNTAIDA".equalsIgnoreCase(device.sp)) {
                    dataStr = device.params.timelapseRecMode == 1 ? "ON" : "OFF";
                } else {
                    dataStr = device.params.timelapseRecMode + "";
                }
                break;
            case Config_Parking_DurationLimit:
            case Config_Parking_DurationLimit_1:
                // In the app mode checked here the duration is sent as a label from
                // timelapseRecDurationLabels; in any other mode the stored number itself is sent.
                if (DalterexSDK.appMode == AppMode.papago) {
                    dataStr = device.params.timelapseRecDurationLabels[device.params.timelapseRecDuration];
                } else {
                    dataStr = device.params.timelapseRecDuration + "";
                }
                break;
            case Config_Rear_Mirror:
                // A rearMirror of -1 or 0 both send "OFF".
                dataStr = device.params.rearMirror == 1 ? "ON" : "OFF";
                break;
            default:
                break;
        }
        return dataStr;
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
        // Replies are applied only when they are JSON, succeeded with faultNo 0 and carry a
        // dataMap; every case reads the reply's "value" entry except battery info, which hands the
        // whole map to the helper.
        if (rspMsg instanceof JsonRspMsg && rspMsg.faultNo == 0) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            if (jsonMsg.dataMap == null) {
                return;
            }
            final Map<String, String> dataMap = jsonMsg.dataMap;
            final Device device = (Device) rspMsg.device;

            switch (api) {
                case Config_Parking_Mode:
                    // The reply's option string is turned back into a stored index by
                    // HisiUtils.indexOfCapability over the same options array the send side
                    // indexes.
                    device.params.parkMode = HisiUtils.indexOfCapability(device.params.parkModeOptions, dataMap
                            .get("value"));
                    break;
                case Config_Snapshot_SensorLevel:
                    device.params.gSensor = HisiUtils.indexOfCapability(device.params.gSensorOptions, dataMap.get("value"));
                    break;
                case Config_Parking_Sensor:
                    device.params.parkingSensor = HisiUtils.indexOfCapability(device.params.parkingSensorOptions, dataMap
                            .get("value"));
                    break;
                case Config_Video_ENC:
                    device.params.videoEncode = HisiUtils.indexOfCapability(device.params.videoEncodeOptions, dataMap.get
                            ("value"));
                    break;
                case Config_Video_WideDynamic:
                    // Here "ON" gives 1 and anything else, including a missing value, gives 0,
                    // with no options lookup.
                    device.params.wdrSwitch = "ON".equals(dataMap.get("value")) ? 1 : 0;
                    break;
                case Config_Snapshot_ImageSize:
                    device.params.captureResolution = HisiUtils.indexOfCapability(device.params.captureResolutionOptions, dataMap.get("value"));
                    break;
                case Config_Video_RecordResolution:
                    // A fresh RecordResolutionInfo replaces the stored one and carries the reply
                    // name; its index is then set to the first option whose name equals it, so
                    // options [A, B, C] and reply "B" give index 1. If none matches, index keeps
                    // whatever the new object was built with. Option names must be non-null, since
                    // equals is called on them.
                    DeviceParamInfo.RecordResolutionInfo rsTmp = new DeviceParamInfo.RecordResolutionInfo();
                    rsTmp.name = dataMap.get("value");
                    device.params.videoGraphicQC = rsTmp;
                    for (int i = 0; i < device.params.videoGraphicQCOptions.size(); i++) {
                        if (device.params.videoGraphicQCOptions.get(i).name.equals(rsTmp.name)) {
                            device.params.videoGraphicQC.index = i;
                            break;
                        }
                    }
                    break;
                case Config_Video_FileDuration:
                    device.params.recordFileDuration = HisiUtils.indexOfCapability(device.params
                            .recordFileDurationOptions, dataMap.get("value"));
                    break;
                case Config_Voice_Tone:
                    // Only the exact string "1" turns the switch on.
                    device.params.toneSwitch = "1".equals(dataMap.get("value")) ? 1 : 0;
                    break;
                case Config_Voice_StartUp:
                    device.params.startupVoiceSwitch = "1".equals(dataMap.get("value")) ? 1 : 0;
                    break;
                case Config_Voice_Microphone:
                    // Integer.parseInt throws NumberFormatException on a missing or non-numeric
                    // value, and the exception leaves this method; the same holds for watermark
                    // and power supply.
                    device.params.voiceMicrophone = Integer.parseInt(dataMap.get("value"));
                    break;
                case Config_Device_ScreenLight:
                    device.params.screenDormant = HisiUtils.indexOfCapability(device.params
                            .screenDormantOptions, dataMap.get("value"));
                    break;
                case Config_ANTI_FLICKER:
                    device.params.antiFlicker = HisiUtils.indexOfCapability(device.params
                            .antiFlickerOptions, dataMap.get("value"));
                    break;
                case Config_Video_Watermark:
                    device.params.videoOsd = Integer.parseInt(dataMap.get("value"));
                    break;
                case Config_Parking_TimeLapseSwitch:
                    // Parsed with the same device test as on send: "ON"/"OFF" for matching
                    // devices, an integer for the rest.
                    if ("JUNTAIDA".equalsIgnoreCase(device.sp)) {
                        device.params.timelapseRecMode = "ON".equals(dataMap.get("value")) ? 1 : 0;
                    } else {
                        device.params.timelapseRecMode = Integer.parseInt(dataMap.get("value"));
                    }
                    break;
                case Config_Parking_DurationLimit:
                case Config_Parking_DurationLimit_1:
                    String durationValue = dataMap.get("value");
                    // A numeric reply is stored as the value itself, so "5" gives 5; anything else
                    // is looked up as a label and stored as its index, matching the two forms the
                    // send side produces.
                    if (StringUtils.isNumbers(durationValue)) {
                        device.params.timelapseRecDuration = Integer.parseInt(durationValue);
                    } else {
                        device.params.timelapseRecDuration = HisiUtils.indexOfCapability(device.params.timelapseRecDurationLabels,
                                durationValue);
                    }
                    break;
                case Config_Video_Horizontal_MIRROR:
                    device.params.horizontalMirrorMode = "ON".equals(dataMap.get("value")) ? 1 : 0;
                    break;
                case Config_Video_Vertical_FLIP:
                    device.params.verticalMirrorMode = "ON".equals(dataMap.get("value")) ? 1 : 0;
                    break;
                case Config_Rear_Mirror:
                    String value = dataMap.get("value");
                    // Three states: "1" or "ON" gives 1, "0" or "OFF" gives 0, and anything else,
                    // including a missing value, gives -1.
                    device.params.rearMirror = ("1".equals(value) || "ON".equals(value)) ? 1
                            : ("0".equals(value) || "OFF".equals(value)) ? 0 : -1;
                    break;
                case Config_Device_BatteryInfo:
                    // Battery replies are applied only when the app's function settings enable
                    // battery display.
                    if (AppLib.getInstance().funcMgr.appFunctions.isShowBatteryInfo()) {
                        helper.handleBatteryStatus(device, dataMap);
                    }
                    break;
                case Config_Device_PowerSupply:
                    device.params.powerSupplyMode = Integer.parseInt(dataMap.get("value"));
                    break;
                default:
                    break;
            }
        }
    }

}
