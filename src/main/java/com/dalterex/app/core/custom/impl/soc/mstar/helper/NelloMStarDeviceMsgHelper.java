/*
 * Parses the camera's '$'-separated configuration reply into the Device and its DeviceParamInfo,
 * and rebuilds that reply with one field changed when a setting is sent back. handleBaseInfo and
 * handleConfigAllParams both store the split reply in configArray. nelloCmdParam reads that stored
 * copy through makeConfigParamStr, so a config reply must be handled before any setting string can
 * be produced. Switch settings are stored inverted: a device field of "0" becomes 1 in the params,
 * and nelloCmdParam turns 1 back into "0". handleSdcardStatus reads a separate status reply, and
 * handleCameraNum picks the preview camera from another key.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.helper;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;

import java.util.Map;

/**
 * mstar soc device message handler implements,Default using for mstar soc method
 * 摄像机消息处理助手
 *
 */
public class NelloMStarDeviceMsgHelper extends MStarDeviceMsgHelper {

    /**
     * Exact field count a config reply must split into; replies of any other length are ignored by
     * both parsers and by makeConfigParamStr.
     */
    private static final int CONFIG_NUM = 23;//配置参数的数量
    /**
     * Last accepted config reply split into fields. makeConfigParamStr edits it in place, so a
     * change written for one setting string is carried into later ones until a new reply replaces
     * the array.
     */
    private String[] configArray;
    public static final int MODEL_INDEX = 0;//设备型号的下标
    public static final int FW_VERSION_INDEX = 1;//设备版本的下标
    public static final int SSID_INDEX = 2;//设备SSID的下标
    public static final int PWD_INDEX = 3;//设备wifi密码的下标
    public static final int RESOLUTION_INDEX = 4; // 设备的视频分辨率参数的下标；
    public static final int REC_DURATION_INDEX = 5; // 设备录像文件时长参数的下标；
    public static final int MIC_INDEX = 6;  //设备的麦克风；
    public static final int SPEAKER_INDEX = 7;  //设备的喇叭；
    public static final int SENSOR_INDEX = 8;   //G-sensor灵敏度
    /**
     * Indexes 9, 11 and 12 have no named constant, so those fields are always passed back
     * unchanged.
     */
    public static final int PARKING_SENSOR_INDEX = 10;  //停车监控sensor
    public static final int LDWS_INDEX = 13;  //车道偏离报警
    public static final int FCWS_INDEX = 14;  //前向碰撞报警
    public static final int GESTURE_LEVEL_INDEX = 15; //手势拍照灵敏度
    public static final int VOICE_GESTURE_INDEX = 16;//语音手势拍照
    public static final int SPEED_UNIT_INDEX = 17;//速度单位
    public static final int LANGUAGE_INDEX = 18;//语言
    public static final int VOICE_GPS_INDEX = 19; //定位成功语音开关
    public static final int VOICE_SENSOR_SNAP_INDEX = 20;//碰撞锁定拍照语音开关
    public static final int VOICE_PHONE_SNAP_INDEX = 21;//报警拍照语音开关
    public static final int VOICE_MONITOR_INDEX = 22; //监控模式语音开关



    /**
     * Takes model, SSID and Wi-Fi password from the config reply, sets brand to "nello", refreshes
     * the UUID and saves the device; when the reply's model equals the stored one, it caches the
     * fields and returns without saving.
     */
    @Override
    public void handleBaseInfo(Device device, Map<String, String> configs) {
        // Keys are looked up in lowercase, so the map must hold lowercased keys for the reply to
        // be found.
        String MDVRGetInfo = configs.get("DVRGetConfig".toLowerCase());
        if (!StringUtils.isEmpty(MDVRGetInfo)) {
            // The '$' is escaped because split takes a regex, where a bare $ is an end anchor;
            // split also drops trailing empty fields, so a reply ending in empty values falls
            // short of CONFIG_NUM and is skipped.
            String[] fields = MDVRGetInfo.split("\\$");
            if (fields.length == CONFIG_NUM) {
                configArray = fields;
                // configArray was already replaced above, so even an unchanged device leaves a
                // fresh copy for later setting strings.
                if (!StringUtils.isEmpty(device.model) && fields[MODEL_INDEX].equals(device.model)) {
                    return;
                }
                device.model = fields[MODEL_INDEX];
                device.brand = "nello";
                device.ssid = fields[SSID_INDEX];
                device.wifiPwd = fields[PWD_INDEX];
                SocUtils.updateDevUUID(device, false);
                DalterexSDK.getModule(CameraService.class).devDao.save(device);
            }
        }
    }

    /**
     * 处理全部配置参数
     */
    @Override
    public void handleConfigAllParams(Device device, Map<String, String> configs) {
        // Fills every supported setting from the same reply. Option-list fields are turned into an
        // index with DeviceParamInfo.indexOf and fall back to 0 when the device sends a value not
        // in the list.
        String MDVRGetInfo = configs.get("DVRGetConfig".toLowerCase());
        if (!StringUtils.isEmpty(MDVRGetInfo)) {
            DeviceParamInfo params = device.params;
            String[] fields = MDVRGetInfo.split("\\$");
            if (fields.length == CONFIG_NUM) {
                configArray = fields;
                int index = 0;
                //设备型号
                device.model = fields[MODEL_INDEX];
                // Unlike handleBaseInfo, this path does not save the device.
                SocUtils.updateDevUUID(device, false);

                //视频分辨率
                phraseVideoResolution(fields[RESOLUTION_INDEX], params);
                //录像文件时长
                index = DeviceParamInfo.indexOf(params.recordFileDurationOptions, fields[REC_DURATION_INDEX]);
                // Example: with recordFileDurationOptions {"1","3","5"} and a field of "3" the
                // index is 1; an unknown "10" gives -1, which is stored as 0.
                params.recordFileDuration = index == -1 ? 0 : index;
                //麦克风
                params.voiceMicrophone = fields[MIC_INDEX].equals("0") ? 1 : 0;
                //设备喇叭
                int value = Integer.valueOf(fields[SPEAKER_INDEX]);
                // Raw speaker volume is bucketed into a level where 0 is loudest: 70 and up gives
                // 0, 40 to 69 gives 1, 1 to 39 gives 2, and 0 or below gives 3, so 55 becomes 1. A
                // non-numeric field throws NumberFormatException before any later setting is
                // written.
                if (value >= 70) {
                    value = 0;
                } else if (value >= 40 && value < 70) {
                    value = 1;
                } else if (value > 0 && value < 40) {
                    value = 2;
                } else {
                    value = 3;
                }
                params.voiceSpeaker = value;

                //G-sensor灵敏度
                index = DeviceParamInfo.indexOf(params.gSensorOptions, fields[SENSOR_INDEX]);
                params.gSensor = index == -1 ? 0 : index;
                //停车监控sensor
                index = DeviceParamInfo.indexOf(params.parkingSensorOptions, fields[PARKING_SENSOR_INDEX]);
                params.parkingSensor = index == -1 ? 0 : index;
                //手势灵敏度
                index = DeviceParamInfo.indexOf(params.gestureSensorOptions, fields[GESTURE_LEVEL_INDEX]);
                params.gestureSensor = index == -1 ? 0 : index;

                //LDWS
                params.ldwsSwitch = fields[LDWS_INDEX].equals("0") ? 1 : 0;
                //FCWS
                params.fcwsSwitch = fields[FCWS_INDEX].equals("0") ? 1 : 0;
                //语音手势拍照
                params.snapshotVoiceGestureSwitch = fields[VOICE_GESTURE_INDEX].equals("0") ? 1 : 0;
                //定位成功语音开关
                params.gpsReadyVoiceSwitch = fields[VOICE_GPS_INDEX].equals("0") ? 1 : 0;
                //碰撞锁定拍照语音开关
                params.snapshotVoiceGsensorSwitch = fields[VOICE_SENSOR_SNAP_INDEX].equals("0") ? 1 : 0;
                //报警拍照语音开关
                params.snapshotVoicePhoneSwitch = fields[VOICE_PHONE_SNAP_INDEX].equals("0") ? 1 : 0;
                //  监控模式语音开关
                params.snapshotVoiceMonitorSwitch = fields[VOICE_MONITOR_INDEX].equals("0") ? 1 : 0;
                //速度单位
                index = DeviceParamInfo.indexOf(params.speedUnitOptions, fields[SPEED_UNIT_INDEX]);
                params.speedUnit = index == -1 ? 0 : index;

            }
        }
    }

    /**
     * 处理SD卡信息
     */
    @Override
    public void handleSdcardStatus(Device device, Map<String, String> configs) {
        // The status reply must have exactly 11 fields. Field 4 becomes the device UUID, field 5
        // decides the card state, and fields 5 and 6 are sizes written as a number followed by a
        // two-character unit.
        String MDVRGetInfo = configs.get("DVRGetStatus".toLowerCase());

        if (!StringUtils.isEmpty(MDVRGetInfo)) {
            String[] fields = MDVRGetInfo.split("\\$");
            if (fields.length == 11) {
                device.devUuid = fields[4];
                String tmp = fields[5];
                // A field of "0.00GB" in any letter case sets sdcardState to 2 and leaves the
                // stored sizes as they were; anything else sets state 0.
                if (tmp.equalsIgnoreCase("0.00GB")) {
                    device.status.sdcardState = 2;
                } else {
                    device.status.sdcardState = 0;

                    tmp = fields[5];
                    String total = fields[6];
                    if (!StringUtils.isEmpty(tmp) && !StringUtils.isEmpty(total)) {
                        // The last two characters are cut off and the number is scaled by 1024³ in
                        // float precision, so "2.00GB" gives 2.0 × 1073741824 = 2147483648 bytes.
                        // A value without a parseable number throws NumberFormatException.
                        device.sdCapacity = (long) (Float.valueOf(tmp.substring(0, tmp.length() - 2)) * 1024 * 1024 * 1024L);
                        device.params.sdFree = (long) (Float.valueOf(total.substring(0, total.length() - 2)) * 1024 * 1024 * 1024L);
                    }
                }
            }
        }
    }

    /**
     * Selects the resolution option whose index equals the numeric field, and a non-numeric string
     * throws NumberFormatException. When nothing matches, the first option is used only if no
     * resolution was set before; otherwise the earlier choice stays. An empty option list leaves
     * params untouched.
     */
    @Override
    protected void phraseVideoResolution(String resoStr, DeviceParamInfo params) {
        if (params.videoGraphicQCOptions.size() > 0) {
            for (int i = 0; i < params.videoGraphicQCOptions.size(); i++) {
                DeviceParamInfo.RecordResolutionInfo temp = params.videoGraphicQCOptions.get(i);
                if (temp.index == Integer.valueOf(resoStr)) {
                    params.videoGraphicQC = temp;
                    break;
                }
            }
            if (params.videoGraphicQC == null) {
                params.videoGraphicQC = params.videoGraphicQCOptions.get(0);
            }
        }
    }

    /**
     * Builds the full '$'-joined config string that carries one changed setting, chosen by the api
     * value. Switches are written back inverted ("1" when the param is not 1), and list settings
     * write the option string at the stored index, which must lie inside its array. Unlisted apis
     * return "".
     */
    public String nelloCmdParam(AbsApi cmd, Device device) {
        switch (cmd) {
            case Config_Video_RecordResolution: {
                return makeConfigParamStr(String.valueOf(device.params.videoGraphicQC.index), RESOLUTION_INDEX);
            }
            case Config_Voice_Microphone: {
                String str = device.params.voiceMicrophone != 1 ? "1" : "0";
                return makeConfigParamStr(str, MIC_INDEX);
            }
            case Config_Video_FileDuration: {
                String str = device.params.recordFileDurationOptions[device.params.recordFileDuration];
                return makeConfigParamStr(str, REC_DURATION_INDEX);
            }
            case Config_Voice_SpeakerLevel: {
                String str = device.params.voiceSpeakerOptions[device.params.voiceSpeaker];
                return makeConfigParamStr(str, SPEAKER_INDEX);
            }
            case Config_Snapshot_SensorLevel: {
                String str = device.params.gSensorOptions[device.params.gSensor];
                return makeConfigParamStr(str, SENSOR_INDEX);
            }
            case Config_Parking_Sensor: {
                String str = device.params.parkingSensorOptions[device.params.parkingSensor];
                return makeConfigParamStr(str, PARKING_SENSOR_INDEX);
            }
            case Config_Snapshot_Gesture_level: {
                String str = device.params.gestureSensorOptions[device.params.gestureSensor];
                return makeConfigParamStr(str, GESTURE_LEVEL_INDEX);
            }
            case Config_ALARM_LDWS: {
                String str = device.params.ldwsSwitch != 1 ? "1" : "0";
                return makeConfigParamStr(str, LDWS_INDEX);
            }
            case Config_ALARM_FCWS: {
                String str = device.params.fcwsSwitch != 1 ? "1" : "0";
                return makeConfigParamStr(str, FCWS_INDEX);
            }
            case Config_VOICE_GPS: {
                String str = device.params.gpsReadyVoiceSwitch != 1 ? "1" : "0";
                return makeConfigParamStr(str, VOICE_GPS_INDEX);
            }
            case Config_VOICE_GESTURE_SNAPSHOT: {
                String str = device.params.snapshotVoiceGestureSwitch != 1 ? "1" : "0";
                return makeConfigParamStr(str, VOICE_GESTURE_INDEX);
            }
            case Config_VOICE_GSENSOR_SNAPSHOT: {
                String str = device.params.snapshotVoiceGsensorSwitch != 1 ? "1" : "0";
                return makeConfigParamStr(str, VOICE_SENSOR_SNAP_INDEX);
            }
            case Config_VOICE_PHONE_SNAPSHOT: {
                String str = device.params.snapshotVoicePhoneSwitch != 1 ? "1" : "0";
                return makeConfigParamStr(str, VOICE_PHONE_SNAP_INDEX);
            }
            case Config_VOICE_MONITOR: {
                String str = device.params.snapshotVoiceMonitorSwitch != 1 ? "1" : "0";
                return makeConfigParamStr(str, VOICE_MONITOR_INDEX);
            }

            case Config_UNIT_SPEED: {
                String str = device.params.speedUnitOptions[device.params.speedUnit];
                return makeConfigParamStr(str, SPEED_UNIT_INDEX);
            }
        }
        return "";
    }

    /**
     * Overwrites one field of configArray and appends '$' after every field, the last one
     * included, so index 1 set to "x" on fields "a","b",… gives "a$x$…$". Returns "" when no valid
     * configArray is held.
     */
    private String makeConfigParamStr(String newValue, int index) {
        StringBuilder sb = new StringBuilder();
        if (configArray != null && configArray.length == CONFIG_NUM) {
            configArray[index] = newValue;
            for (String item : configArray) {
                sb.append(item);
                sb.append('$');
            }
        }
        return sb.toString();
    }

    /**
     * Uses camera 1 when the preview source key is "rear" in any case, and 0 otherwise, including
     * when the key is absent. It then copies the camera options from the device's switch-camera
     * command entry, which must exist in the command map.
     */
    @Override
    public void handleCameraNum(Device device, Map<String, String> configs) {
        String Camera = configs.get("Camera.Preview.Source.1.Camid".toLowerCase());
        if (!StringUtils.isEmpty(Camera) && Camera.equalsIgnoreCase("rear")) {
            device.params.camNumIndex = 1;
        } else {
            device.params.camNumIndex = 0;
        }
        MyCmd myCmd = device.cmdMap.getAllCmdMap().get(AbsApi.Media_Play_SwitchCamera.name());
        device.params.camNumOptions = myCmd.options;
    }
}
