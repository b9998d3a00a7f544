/*
 * Sends control commands to a camera device through RemoteOptor and keeps the in-memory
 * device.params copy in step with what the device accepts. Most setters follow one sequence: save
 * the current params field, write the requested value, send the matching AbsApi command, then put
 * the saved value back if the reply's faultNo is nonzero. Callers can therefore read device.params
 * afterwards and see the value the device last accepted. A few methods chain several commands,
 * retry, post EventBus messages or save the app-wide config. The integer ACTION_* codes identify
 * settings actions, and the two dispatch methods at the end route some of them into the same
 * save-send-restore sequence.
 */
package com.dalterex.app.core.modules.camera.service;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.model.RspMsg;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The class is abstract, yet every method here has a body, so a concrete subclass can use them as
 * they are or override any of them. The only instance state is TAG; everything a method changes
 * lives on the Device passed in or in DalterexSDK.configMgr.
 */
public abstract class AbsDevApiSender {
    /**
     * Log tag. In this class only setDeviceAccount logs with it, when filling the JSON payload
     * throws.
     */
    private final String TAG = "AbsDevApiSender";
    /**
     * Action codes for on/off switches. Every ACTION_* value in this class is distinct, and the
     * values fall into bands: 2–47 for switches, 101–103 for confirmations, 201–242 for selections
     * and screen or power items, 301–310 for options, 401–430 for further switches, 8000–8002 for
     * management entries and 9000–9004 for groups. A new code should not reuse an existing value,
     * because setNormalSwitchAction and setNormalItemAction branch on these values.
     */
    public static final int ACTION_SWITCH_SPEAKER_MUTE = 2;
    public static final int ACTION_SWITCH_MICRO = 4;
    public static final int ACTION_SWITCH_SPORT_SENSE = 6;
    public static final int ACTION_SWITCH_AUTO_RECORD = 7;
    public static final int ACTION_SWITCH_WIDE_DYNAMIC = 5;
    public static final int ACTION_SWITCH_QUICK_VIDEO_SWITCH = 9;
    public static final int ACTION_SWITCH_VIDEO_WATER_SWITCH = 10;
    public static final int ACTION_SWITCH_VIDEO_HOR_MIRROR_SWITCH = 11;
    public static final int ACTION_SWITCH_VIDEO_VER_FLIP_SWITCH = 12;
    public static final int ACTION_SWITCH_VIDEO_ALL_MIRROR_SWITCH = 13;
    public static final int ACTION_SWITCH_VIDEO_ENCODE = 14;
    public static final int ACTION_SWITCH_TONE = 15;
    public static final int ACTION_SWITCH_TILT = 16;
    public static final int ACTION_SWITCH_POWER_SAVE = 17;
    public static final int ACTION_SWITCH_OSD_SPEED = 18;
    public static final int ACTION_SWITCH_PARK_PROTECT = 19;
    public static final int ACTION_SWITCH_ANTI_PROTECT = 20;
    public static final int ACTION_SWITCH_VOICE_POWERON = 21;
    public static final int ACTION_SWITCH_VOICE_POWEROFF = 22;
    public static final int ACTION_SWITCH_VOICE_GPS_READY = 23;
    public static final int ACTION_SWITCH_SNAPSHOT_ASSOCIA_VIDEO = 24;
    public static final int ACTION_SWITCH_LDWS = 25;
    public static final int ACTION_SWITCH_FCWS = 26;
    public static final int ACTION_SWITCH_GESTURE_SNAP_VOICE = 27;
    public static final int ACTION_SWITCH_GSENSOR_SNAP_VOICE = 28;
    public static final int ACTION_SWITCH_PHONE_SNAP_VOICE = 29;
    public static final int ACTION_SWITCH_MONITOR_SNAP_VOICE = 30;
    public static final int ACTION_SWITCH_EMOTION_TIP = 31;

    public static final int ACTION_SWITCH_EDOG = 32;
    public static final int ACTION_SWITCH_VOICE_SPEAKER = 33;
    public static final int ACTION_SWITCH_VOICE_CTRL = 34;
    public static final int ACTION_SWITCH_ADAS = 35;
    public static final int ACTION_SWITCH_GPS_SYNC_TIME = 36;
    public static final int ACTION_SWITCH_DMS = 37;
    public static final int ACTION_SWITCH_CAPTURE_SEQUENCE = 38;
    public static final int ACTION_SWITCH_CAPTURE_ANTISHAKING = 39;
    public static final int ACTION_SWITCH_REAR_MIRROR = 40;
    public static final int ACTION_SWITCH_HEADLIGHT_ALERT = 41;
    public static final int ACTION_SWITCH_30_DAYS_FORMATTING_ALERT = 42;
    public static final int ACTION_SWITCH_PHONE_SYNC_DATE = 43;
    public static final int ACTION_SWITCH_SPEED_SNAPSHOT = 44;
    public static final int ACTION_SWITCH_NOISE_REDUCE = 45;
    public static final int ACTION_SWITCH_GSENSOR_POWERON = 46;
    public static final int ACTION_SWITCH_VOICE_GPS_PLAY = 47;
    /**
     * This constant is declared out of order. Its value 3 lies between ACTION_SWITCH_SPEAKER_MUTE
     * (2) and ACTION_SWITCH_MICRO (4).
     */
    public static final int ACTION_SWITCH_SPEAKER_MAX = 3;
    public static final int ACTION_SELECT_MOVICE_EXPOSURE = 210;
    public static final int ACTION_SELECT_SPEAKER_LEVEL = 209;
    /**
     * Hex and decimal literals are mixed in this band. For example, 0x0de is 222 and 0x0ef is 239,
     * while ACTION_SELECT_PARKING_WARN is written as 242 and ACTION_SELECT_SDCARD_SWITCH_FORMAT as
     * 227, which is 0xe3.
     */
    public static final int ACTION_SELECT_VIDEO_OSD_ITEM = 0x0de;
    public static final int ACTION_SELECT_SNAPSHOT_GESTURE_LEVEL_ITEM = 0x0df;
    public static final int ACTION_SELECT_DRIVING_FATIGUE_DURATION = 0x0e7;
    public static final int ACTION_SELECT_UNIT_SPEED_ITEM = 0x0e0;
    public static final int ACTION_SELECT_SENSOR_SENSITIVITY = 0x0ca;
    public static final int ACTION_SELECT_AUTO_CLOSE_WIFI_ITEMS = 0x0ef;
    public static final int ACTION_SELECT_RECORD_RESOLUTION = 0x0c9;
    public static final int ACTION_SELECT_PHOTO_RES = 0x0dc;
    public static final int ACTION_SELECT_MOVICE_EXPOSURE_FRONT= 0x0f0;
    public static final int ACTION_SELECT_MOVICE_EXPOSURE_REAR= 0x0f1;
    public static final int ACTION_SELECT_Motion_Detect = 0x0ed;
    public static final int ACTION_SELECT_PARKING_WARN = 242;
    public static final int ACTION_SELECT_PHOTO_QUALITY  = 0x0cc;
    public static final int ACTION_SELECT_MIC_SENSITIVITY = 0x0d7;
    public static final int ACTION_SELECT_PARKING_SENSITIVITY = 0x0cb; //停车感应灵敏度
    public static final int ACTION_SELECT_RECODE_FILE_DURATION = 0xcd;
    public static final int ACTION_SELECT_RECODE_QUICK_FILE_DURATION = 0xcf;
    public static final int ACTION_SELECT_ANTI_FLICKER = 0xd0;
    public static final int ACTION_SELECT_RECODE_QUICK_FILE_FRAME_RATE = 0xd3;
    public static final int ACTION_SELECT_DEV_WORKMODE = 0x0d6;
    public static final int ACTION_SELECT_PARKING_MODEL = 0x0dd;
    public static final int ACTION_SELECT_FORMAT_TYPE = 0x0d5;
    public static final int ACTION_SELECT_SDCARD_SWITCH_FORMAT = 227;
    public static final int ACTION_SELECT_VOLTAGE_ITEMS = 0x0e5;
    public static final int ACTION_SELECT_LANGUAGE_ITEMS = 0x0e6;
    public static final int ACTION_SELECT_CAPTURE_EXPOSURE_ITEMS = 0x0e8;
    public static final int ACTION_SELECT_CAPTURE_SHARPNESS_ITEMS = 0x0e9;
    public static final int ACTION_SELECT_CAPTURE_ISO_ITEMS = 0x0ea;
    public static final int ACTION_SELECT_CAPTURE_WHITEBALANCE_ITEMS = 0x0ec;
    public static final int ACTION_SELECT_CAPTURE_OSD_ITEMS = 0x0eb;
    public static final int ACTION_SELECT_ADAS_ITEMS = 0x0e4;
    public static final int ACTION_SELECT_TIME_ZONE_ITEMS = 0x0ee;
    /**
     * 0x65, 0x66 and 0x67 are 101, 102 and 103.
     */
    public static final int ACTION_CONFIRM_FORMAT_SDCARD = 0x65;
    public static final int ACTION_CONFIRM_RESET_CONFIG = 0x66;
    public static final int ACTION_CONFIRM_TILT_DETECTION = 0x67;
    /**
     * 0x1f40 to 0x1f42 are 8000 to 8002.
     */
    public static final int ACTION_MGR_WIFI_NAME = 0x1f40;
    public static final int ACTION_MGR_WIFI_PWD = 0x1f41;
    public static final int ACTION_MGR_FW_VERSION = 0x1f42;
    /**
     * 0x2328 to 0x232c are 9000 to 9004. ACTION_GROUP_PARKING (0x232b, 9003) is declared after
     * ACTION_GROUP_MGR (9004).
     */
    public static final int ACTION_GROUP_VIDEO = 0x2328;
    public static final int ACTION_GROUP_IMAGE = 0x2329;
    public static final int ACTION_GROUP_ADVANCE = 0x232a;
    public static final int ACTION_GROUP_MGR = 0x232c;//工程参数界面

    public static final int ACTION_GROUP_PARKING = 0x232b;
    public static final int ACTION_INTO_SCREEN_SAVER = 0xd9;//降为屏保时间
    public static final int ACTION_SCREEN_LIGHT = 0xd8;//屏幕亮度
    public static final int ACTION_TV_MODE = 0xdb;//TV mode
    public static final int ACTION_SELECT_FORMAT_TIME_DURATION = 0x0e1;
    public static final int ACTION_AUTO_POWEROFF = 0xda;//自动关机
    public static final int ACTION_SELECT_DEV_THEME = 0x0e2;
    /**
     * Option codes run consecutively from 301 to 310, one per constant.
     */
    public static final int ACTION_OPTION_RadarMode = 301;
    public static final int ACTION_OPTION_HighwaySpeedLimit = 302;
    public static final int ACTION_OPTION_City1SpeedLimit = 303;
    public static final int ACTION_OPTION_City2SpeedLimit = 304;
    public static final int ACTION_OPTION_RadarSpeedLimit = 305;
    public static final int ACTION_OPTION_RadarMuteSpeed = 306;
    public static final int ACTION_OPTION_RadarOffSpeed = 307;
    public static final int ACTION_OPTION_AREA = 308;
    public static final int ACTION_OPTION_OverspeedOffset = 309;
    public static final int ACTION_OPTION_HOST_LED = 310;
    /**
     * These switch codes lie between 401 and 430 but are declared out of numeric order. No
     * constant here takes the value 411.
     */
    public static final int ACTION_SWITCH_DemoMode=404;
    public static final int ACTION_SWITCH_SpeedCam=405;
    public static final int ACTION_SWITCH_GPS=406;
    public static final int ACTION_SWITCH_Xband=407;
    public static final int ACTION_SWITCH_Kband=408;
    public static final int ACTION_SWITCH_Laser=409;
    public static final int ACTION_SWITCH_KRIS=410;
    public static final int ACTION_SWITCH_ROBOT=415;
    public static final int ACTION_SWITCH_KRECHET=414;
    public static final int ACTION_SWITCH_CORDON=413;
    public static final int ACTION_SWITCH_BINAR=412;
    public static final int ACTION_SWITCH_VIZIR=417;
    public static final int ACTION_SWITCH_RADIS=416;
    public static final int ACTION_SWITCH_ARENA=418;
    public static final int ACTION_SWITCH_SKAT=419;
    public static final int ACTION_SWITCH_OSKON=420;
    public static final int ACTION_SWITCH_CYCLOPE=421;
    public static final int ACTION_SWITCH_VOCORD=422;
    public static final int ACTION_SWITCH_CW=423;
    public static final int ACTION_SWITCH_SOKOL=424;
    public static final int ACTION_SWITCH_POLISCAN=425;
    public static final int ACTION_SWITCH_LISD=426;
    public static final int ACTION_SWITCH_AMATA=427;
    public static final int ACTION_SWITCH_Strelka=428;
    public static final int ACTION_SWITCH_EmerRec=429;
    public static final int ACTION_SWITCH_TimeStamp=430;
    public static final int ACTION_SWITCH_AutoMute=401;
    public static final int ACTION_SWITCH_HumanVoice=402;
    public static final int ACTION_SWITCH_ExtraMute=403;

    /**
     * 登录
     */
    public RspMsg logon(Device device) {
        // Sends the logon command with no payload and returns the reply unchanged. No
        // device.params field is read or written.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Basic_Auth_Logon);
    }

    /**
     * 退出
     */
    public RspMsg logout(Device device) {
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Basic_Auth_Logout);
    }

    /**
     * 获取设备基础信息
     */
    public RspMsg getDeviceBaseinfo(Device device) {
        // setDeviceSdcardFormat and setDeviceReset call this again after a successful operation
        // and ignore its reply. Called directly, it returns the reply for the caller to inspect.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Basic_Device_GetBaseinfo);
    }

    /**
     * 设置设备的时间
     */
    public void setDeviceDatetime(Device device) {
        // Date and time go out as two separate commands, date first. Both replies are discarded,
        // so the caller cannot tell whether either one failed.
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Basic_Device_SetDate);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Basic_Device_SetTime);
    }

    /**
     * 基础设置
     */
    /**
     * 设置语种
     */
    public RspMsg setDevLanguage(Device device, int index) {
        // This is the save-assign-send-restore pattern used by most setters below. The old value
        // goes into bakItem, and the new index is staged in device.params before the send, because
        // the call receives only the device and the command, with no separate value. A nonzero
        // faultNo puts the old value back. For example, with language 0, index 2 and a reply
        // faultNo of 5, language ends at 0; with faultNo 0 it stays 2.
        int bakItem = device.params.language;
        device.params.language = index;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Basic_Device_SetLanguage);
        if (rspMsg.faultNo != 0) {
            device.params.language = bakItem;
        }
        return rspMsg;
    }

    /**
     * 设置时区
     */
    public RspMsg setDevTimeZone(Device device, int index) {
        int bakItem = device.params.timeZone;
        device.params.timeZone = index;
        // The rollback is the same as for language, but the command comes from the Config_ group
        // rather than Basic_Device_.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Time_Zone);
        if (rspMsg.faultNo != 0) {
            device.params.timeZone = bakItem;
        }
        return rspMsg;
    }

    /**
     * 设置主题
     */
    public RspMsg setDevTheme(Device device, int index) {
        // index is stored as given, with no range check. Whether a value is acceptable is decided
        // only by the device's faultNo.
        int bakItem = device.params.theme;
        device.params.theme = index;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Basic_Device_SetTheme);
        if (rspMsg.faultNo != 0) {
            device.params.theme = bakItem;
        }
        return rspMsg;
    }

    /**
     * 设备基础属性相关
     */
    public RspMsg startPreviewLive(Device device, boolean isStart) {
        // isStart is sent as 1 for start and 0 for stop. No cached field changes, so preview state
        // is not tracked in device.params.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Start_Live, isStart ? 1 : 0);
    }

    /**
     * 查询是否已插入SD Card
     */
    public RspMsg sdcardPresentQuery(Device device) {
        // This passes an explicit null third argument, unlike logon, which uses the two-argument
        // form. The reply is returned untouched.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_SDCARD_STATUS_QUERY, null);
    }

    /**
     * 查询gps是否已插入
     */
    public RspMsg gpsPresentQuery(Device device) {
        // Same shape as sdcardPresentQuery: an explicit null payload, and the reply is returned
        // as-is.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_QUERY_GPS_PLUGIN_STATUS, null);
    }
    /**
     * 固件升级额外接口
     */
    /**
     * 获取设备的上传地址
     */
    public RspMsg getUpdateUploadUrl(Device device) {
        // Part of the firmware update flow. The reply is returned unchanged and nothing is cached
        // on the device.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_QUERY_UPDATE_UPLOAD_URL, null);
    }

    /**
     * 发送升级指令
     */
    public RspMsg sendUpateCmd(Device device) {
        // Sends the update command with a null payload. Nothing here sequences it after
        // getUpdateUploadUrl, so any required order is up to the caller.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_SEND_UPDATE_CMD, null);
    }

    /**
     * 设置视频流的码率设置
     */
    public RspMsg setMediaRecordBitrate(Device device, int bitType) {
        // bitType goes directly into the command as its value. Unlike the settings setters,
        // nothing is cached in device.params, so params does not reflect the bitrate afterwards.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Video_SetRecordBitrate, bitType);
    }

    /**
     * 设置视频流的码率设置
     */
    public RspMsg setMediaPreviewBitrate(Device device, int bitType) {
        // Same as setMediaRecordBitrate but uses the preview bitrate command. No cache and no
        // rollback.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Play_SetPreviewBitrate, bitType);
    }

    public RspMsg setMediaWorkMode(Device device, int workModel) {
        // workModel is sent as its decimal String, for example 3 becomes "3". Most other setters
        // here pass int values instead.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Work_SetWorkMode, String.valueOf(workModel));
    }

    public RspMsg setMediaPreviewStatus(Device device, boolean start) {
        // start is sent as 1 or 0. Nothing is cached, so repeated calls simply resend.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Video_SetPreviewAction, start ? 1 : 0);
    }

    /**
     * 开启/关闭 录像
     */
    public RspMsg setMediaRecordStatus(Device device, boolean start) {
        // If the first attempt does not succeed, the thread blocks for 3000 ms and sends the same
        // command once more. The second reply replaces the first, so the caller sees only the last
        // outcome. A call can therefore take two round trips plus 3 s.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Video_SetRecordStatus, start ? 1 : 0);
        if (!rspMsg.isSuccess()) {//失败后等待再重试一次
            VThreadUtil.sleep(3000L);
            rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Video_SetRecordStatus, start ? 1 : 0);
        }
        // recordInfo changes only after a successful reply. started() or stoped() is chosen from
        // the requested flag, not read back from the device.
        if (rspMsg.isSuccess()) {
            if (start) {
                device.recordInfo.started();
            } else {
                device.recordInfo.stoped();
            }
        }
        return rspMsg;
    }

    /**
     * 获取视频流的状态
     */
    public RspMsg getMediaRecordStatus(Device device) {
        // Returns the reply directly. device.recordInfo is not updated from it here.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Video_GetRecordStatus);
    }

    //
    //
    //录像设置
    //
    //

    /**
     * 设置录像画质
     */
    public RspMsg setVideoQuality(Device device, int index) {
        // Unlike the int setters, the stored value is the option object at position index in
        // videoGraphicQCOptions, not the index itself. If that lookup throws for an out-of-range
        // index, it does so before the assignment, so videoGraphicQC stays unchanged and nothing
        // is sent.
        DeviceParamInfo.RecordResolutionInfo bakItem = device.params.videoGraphicQC;
        device.params.videoGraphicQC = device.params.videoGraphicQCOptions.get(index);
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_RecordResolution);
        if (rspMsg.faultNo != 0) {
            device.params.videoGraphicQC = bakItem;
        }
        return rspMsg;
    }

    /**
     * 设置录制文件周期
     */
    public RspMsg setVideoRecordFileDuration(Device device, int index) {
        int bakItem = device.params.recordFileDuration;
        // index is stored as given in recordFileDuration. The device decides validity through
        // faultNo.
        device.params.recordFileDuration = index;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_FileDuration);
        if (rspMsg.faultNo != 0) {
            device.params.recordFileDuration = bakItem;
        }
        return rspMsg;
    }

    /**
     * 设置Tilt snapshoot
     */
    public RspMsg setTiltSnapshoot(Device device, boolean enable) {
        int bakItem = device.params.tiltSnapshootSwitch;
        // Boolean switches are cached as 1 for on and 0 for off. Every boolean setter in this
        // class uses this form, and the restore brings back whatever int was there before.
        device.params.tiltSnapshootSwitch = enable ? 1 : 0;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Tilt_Snapshoot);
        if (rspMsg.faultNo != 0) {
            device.params.tiltSnapshootSwitch = bakItem;
        }
        return rspMsg;
    }

    /**
     * 宽动态
     */
    public RspMsg setVideoWideDynamic(Device device, boolean enable) {
        int bakItem = device.params.wdrSwitch;
        device.params.wdrSwitch = enable ? 1 : 0;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_WideDynamic);
        if (rspMsg.faultNo != 0) {
            device.params.wdrSwitch = bakItem;
        }
        return rspMsg;
    }

    /**
     * 视频编码
     */
    public RspMsg setVideoEncode(Device device, int index) {
        int bakItem = device.params.videoEncode;
        device.params.videoEncode = index;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_ENC);
        if (rspMsg.faultNo != 0) {
            device.params.videoEncode = bakItem;
        }
        return rspMsg;
    }

    /**
     * 设置定时启动
     */
    public RspMsg setTimelapseRecMode(Device device, boolean enable) {
        int bakItem = device.params.timelapseRecMode;
        device.params.timelapseRecMode = enable ? 1 : 0;
        // The timelapse setters each pair one params field with a Config_Parking_ command. This
        // one stores 1 or 0 in timelapseRecMode.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Parking_TimeLapseSwitch);
        if (rspMsg.faultNo != 0) {
            device.params.timelapseRecMode = bakItem;
        }
        return rspMsg;
    }

    /**
     * 设置循环延时
     */
    public RspMsg setTimelapseRecDuration(Device device, int index) {
        // Same rollback as the other index setters. timelapseRecDuration holds the index the
        // caller chose.
        int bakItem = device.params.timelapseRecDuration;
        device.params.timelapseRecDuration = index;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Parking_DurationLimit);
        if (rspMsg.faultNo != 0) {
            device.params.timelapseRecDuration = bakItem;
        }
        return rspMsg;
    }

    /**
     * 设置缩时录像帧率
     */
    public RspMsg setTimelapseRecFrameRate(Device device, int index) {
        // timelapseRecFrameRate also holds an index, not a rate, because it is assigned the index
        // argument unchanged.
        int bakItem = device.params.timelapseRecFrameRate;
        device.params.timelapseRecFrameRate = index;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Parking_RecFrame);
        if (rspMsg.faultNo != 0) {
            device.params.timelapseRecFrameRate = bakItem;
        }
        return rspMsg;
    }

    /**
     * 设置视频水平镜像
     */
    public RspMsg setVideoHorMirror(Device device, boolean enable) {
        int bakItem = device.params.horizontalMirrorMode;
        device.params.horizontalMirrorMode = enable ? 1 : 0;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_Horizontal_MIRROR);
        if (rspMsg.faultNo != 0) {
            device.params.horizontalMirrorMode = bakItem;
        }
        return rspMsg;
    }

    /**
     * 设置视频全方向镜像
     */
    public RspMsg setVideoAllMirror(Device device, boolean enable) {
        int bakItem = device.params.allMirrorMode;
        device.params.allMirrorMode = enable ? 1 : 0;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_ALL_MIRROR);
        if (rspMsg.faultNo != 0) {
            device.params.allMirrorMode = bakItem;
        }
        return rspMsg;
    }

    /**
     * 设置视频全方向镜像 of mufu
     */
    public RspMsg setVideoAllMirrorMufu(Device device, String enable) {
         // String-valued variant. enable is stored unchanged in allMirrorModeMufu, and the same
         // Config_Video_ALL_MIRROR command as setVideoAllMirror is sent, so the two setters differ
         // only in which params field they stage and restore.
         String bakItem = device.params.allMirrorModeMufu;
        device.params.allMirrorModeMufu = enable;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_ALL_MIRROR);
        if (rspMsg.faultNo != 0) {
            device.params.allMirrorModeMufu = bakItem;
        }
        return rspMsg;
    }
    /**
     * 设置视频垂直翻转
     */
    public RspMsg setVideoVerFlip(Device device, boolean enable) {
        // Same 1/0 pattern as the horizontal mirror, applied to verticalMirrorMode.
        int bakItem = device.params.verticalMirrorMode;
        device.params.verticalMirrorMode = enable ? 1 : 0;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_Vertical_FLIP);
        if (rspMsg.faultNo != 0) {
            device.params.verticalMirrorMode = bakItem;
        }
        return rspMsg;
    }

    /**
     * 设置视频移动侦测
     */
    public RspMsg setVideoMotionCheck(Device device, boolean enable) {
        // motionCheck is a 1/0 switch here. The selection-style motionDetect field is set
        // separately through setNormalItemAction.
        int bakItem = device.params.motionCheck;
        device.params.motionCheck = enable ? 1 : 0;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_MotionCheck);
        if (rspMsg.faultNo != 0) {
            device.params.motionCheck = bakItem;
        }
        return rspMsg;
    }

    /**
     * 自动连续录像
     */
    public RspMsg setVideoAutoRecord(Device device, boolean enable) {
        int bakItem = device.params.autoRecord;
        device.params.autoRecord = enable ? 1 : 0;
        // Unlike most switch setters, enable is also passed to the command as an explicit
        // argument, besides being staged as 1 or 0 in params. Both must agree for the device and
        // the cache to match.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_AutoRecord, enable);
        if (rspMsg.faultNo != 0) {
            device.params.autoRecord = bakItem;
        }
        return rspMsg;
    }

    /**
     * 后视镜
     */
    public RspMsg setRearMirror(Device device, boolean enable) {
        int bakItem = device.params.rearMirror;
        device.params.rearMirror = enable ? 1 : 0;
        // Like setVideoAutoRecord, this stages 1 or 0 and also passes enable explicitly.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Rear_Mirror, enable);
        if (rspMsg.faultNo != 0) {
            device.params.rearMirror = bakItem;
        }
        return rspMsg;
    }

    /**
     * 开车灯
     */
    public RspMsg setHeadLightAlert(Device device, boolean enable) {
        int bakItem = device.params.headLightAlert;
        device.params.headLightAlert = enable ? 1 : 0;
        // Same dual form: a cached 1/0 plus an explicit enable argument.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_HeadLight_Alert, enable);
        if (rspMsg.faultNo != 0) {
            device.params.headLightAlert = bakItem;
        }
        return rspMsg;
    }

    /**
     * 格式化提醒
     */
    public RspMsg setFormattingAlert(Device device, boolean enable) {
        int bakItem = device.params.formatAlert;
        device.params.formatAlert = enable ? 1 : 0;
        // Same dual form as the two setters above. A nonzero faultNo restores formatAlert.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Format_Alert, enable);
        if (rspMsg.faultNo != 0) {
            device.params.formatAlert = bakItem;
        }
        return rspMsg;
    }

    /**
     * 视频 畸形矫正
     */
    public RspMsg setVideoDistortedCorrection(Device device, boolean enable) {
        int bakItem = device.params.videoDistortedCorrection;
        device.params.videoDistortedCorrection = enable ? 1 : 0;
        // Stages videoDistortedCorrection only. The command receives no value argument.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_DistortedCorrection);
        if (rspMsg.faultNo != 0) {
            device.params.videoDistortedCorrection = bakItem;
        }
        return rspMsg;
    }

    /**
     * 视角的wather mark
     */
    public RspMsg setVideoWatermark(Device device, boolean enable) {
        // The boolean watermark switch is cached in videoOsd. setVideoWaterOsdItem sends the same
        // command but stages videoOsdItem.
        int bakItem = device.params.videoOsd;
        device.params.videoOsd = enable ? 1 : 0;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_Watermark);
        if (rspMsg.faultNo != 0) {
            device.params.videoOsd = bakItem;
        }
        return rspMsg;
    }

    /**
     * 照片的水印
     */
    public RspMsg setPhotoWatermark(Device device, boolean enable) {
        // Sends nothing and leaves device.params alone. The caller gets a default-constructed
        // RspMsg whatever enable is.
        return new RspMsg();
    }

    /**
     * 设置音量
     */
    public RspMsg setVoiceSpeakerLevel(Device device, int index) {
        int bakItem = device.params.voiceSpeaker;
        device.params.voiceSpeaker = index;
        // index is both staged in voiceSpeaker and passed explicitly as the command value.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Voice_SpeakerLevel, index);
        if (rspMsg.faultNo != 0) {
            device.params.voiceSpeaker = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setVoiceSpeakerSwitch(Device device, boolean enable) {
        int bakItem = device.params.voiceSpeakerSwitch;
        device.params.voiceSpeakerSwitch = enable ? 1 : 0;
        // voiceSpeakerSwitch is independent of the level in voiceSpeaker. Each has its own command
        // and rollback.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Voice_Speaker_Switch);
        if (rspMsg.faultNo != 0) {
            device.params.voiceSpeakerSwitch = bakItem;
        }
        return rspMsg;
    }

    /**
     * 语音控制
     */
    public RspMsg setVoiceCtrlSwitch(Device device, boolean enable) {
        int bakItem = device.params.voiceCtrlSwitch;
        device.params.voiceCtrlSwitch = enable ? 1 : 0;
        // Standard 1/0 switch with rollback on voiceCtrlSwitch.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Voice_Ctrl_Switch);
        if (rspMsg.faultNo != 0) {
            device.params.voiceCtrlSwitch = bakItem;
        }
        return rspMsg;
    }

    /**
     * 语音录制设置
     */
    public RspMsg setVoiceMicrophone(Device device, boolean enable) {
        int bakItem = device.params.voiceMicrophone;
        device.params.voiceMicrophone = enable ? 1 : 0;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Voice_Microphone);
        if (rspMsg.faultNo != 0) {
            device.params.voiceMicrophone = bakItem;
        }
        return rspMsg;
    }

    /**
     * 语音细节设置
     */
    public RspMsg setVoiceMicrophoneSetting(Device device, boolean enable) {
        // Delegates entirely to setVoiceMicrophone, so both names change voiceMicrophone and share
        // its rollback.
        return setVoiceMicrophone(device, enable);
    }

    public RspMsg setMicRecordSentivity(Device device, int index) {
        int bakItem = device.params.micSensitivity;
        device.params.micSensitivity = index;
        // micSensitivity holds the chosen index. No explicit value is passed to the command.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Microphone_Record_Sentivity);
        if (rspMsg.faultNo != 0) {
            device.params.micSensitivity = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setVTone(Device device, boolean enable) {
        int bakItem = device.params.toneSwitch;
        device.params.toneSwitch = enable ? 1 : 0;

        // The Config_Voice_Tone command is sent after toneSwitch is staged. A nonzero faultNo
        // restores the previous value.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Voice_Tone);
        if (rspMsg.faultNo != 0) {
            device.params.toneSwitch = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setStartUpVoice(Device device, boolean enable) {
        int bakItem = device.params.startupVoiceSwitch;
        device.params.startupVoiceSwitch = enable ? 1 : 0;

        // Same staging and rollback on startupVoiceSwitch.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Voice_StartUp);
        if (rspMsg.faultNo != 0) {
            device.params.startupVoiceSwitch = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setPowerOffVoice(Device device, boolean enable) {
        // Like setPhotoWatermark, this sends no command, changes no field and returns a
        // default-constructed RspMsg.
        return new RspMsg();
    }

    public RspMsg setPowerSave(Device device, boolean slow) {
        int bakItem = device.params.powerSaveSwitch;
        // The parameter is named slow, but it maps like every other switch: true stores 1 and
        // false stores 0.
        device.params.powerSaveSwitch = slow ? 1 : 0;

        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Power_save);
        if (rspMsg.faultNo != 0) {
            device.params.powerSaveSwitch = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setRecOsdSpeed(Device device, boolean enable) {
        int bakItem = device.params.osdSpeed;
        device.params.osdSpeed = enable ? 1 : 0;

        // osdSpeed is a 1/0 switch. It is distinct from the speed unit handled by setUnitSpeed.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_OSD_Speed);
        if (rspMsg.faultNo != 0) {
            device.params.osdSpeed = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setEmotionTip(Device device, boolean enable) {
        int bakItem = device.params.emotionTip;
        device.params.emotionTip = enable ? 1 : 0;

        // Standard switch with rollback on emotionTip.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_VOICE_EMOTION_TIP);
        if (rspMsg.faultNo != 0) {
            device.params.emotionTip = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setParkProtect(Device device, boolean enable) {
        int bakItem = device.params.parkProtect;
        device.params.parkProtect = enable ? 1 : 0;

        // parkProtect is staged, then Config_Parking_Guard is sent. A nonzero faultNo restores it.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Parking_Guard);
        if (rspMsg.faultNo != 0) {
            device.params.parkProtect = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setAntiProtect(Device device, boolean enable) {
        return new RspMsg();
    }

    public RspMsg setEDogVoice(Device device, boolean enable) {
        return new RspMsg();
    }

    public RspMsg setSnapshotImageRes(Device device, int index) {
        int bakItem = device.params.captureResolution;
        device.params.captureResolution = index;

        // captureResolution holds the index, not a resolution value.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Snapshot_ImageSize);
        if (rspMsg.faultNo != 0) {
            device.params.captureResolution = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setSnapshotImageQuality(Device device, int index) {
        // Returns a default-constructed RspMsg without contacting the device or touching params.
        return new RspMsg();
    }

    public RspMsg setMovieExposure(Device device, int index) {
        int bakItem = device.params.movieExposure;
        device.params.movieExposure = index;

        // movieExposure is a single exposure setting. The front and rear exposures are set through
        // setNormalItemAction.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_Exposure);
        if (rspMsg.faultNo != 0) {
            device.params.movieExposure = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setDrivingFatigueDuration(Device device, int index) {
        int bakItem = device.params.drivingFatigueDuration;
        device.params.drivingFatigueDuration = index;

        // drivingFatigueDuration holds the index and is restored on a nonzero faultNo.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Driving_Fatigue);
        if (rspMsg.faultNo != 0) {
            device.params.drivingFatigueDuration = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setUnitSpeed(Device device, int index) {
        int bakItem = device.params.speedUnit;
        device.params.speedUnit = index;

        // speedUnit in params stores the index, while the app config below stores the label text
        // found at that index.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_UNIT_SPEED);
        if (rspMsg.faultNo != 0) {
            device.params.speedUnit = bakItem;
        } else {
            // Only on a zero faultNo is the app-wide speed unit set from speedUnitLabels[index]
            // and saved. index must lie within speedUnitLabels, or an
            // ArrayIndexOutOfBoundsException is thrown after the command has already been sent.
            DalterexSDK.configMgr.config.speedUnit = device.params.speedUnitLabels[index];
            // The whole shared config object is saved, not just speedUnit, so any other pending
            // changes on it are persisted by this call too.
            DalterexSDK.configMgr.configDao.save(DalterexSDK.configMgr.config);
        }
        return rspMsg;
    }

    public RspMsg setSnapshotSensor(Device device, int index) {
        int bakItem = device.params.gSensor;
        device.params.gSensor = index;

        // The field is named gSensor and the command is Config_Snapshot_SensorLevel. Both hold the
        // same index.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Snapshot_SensorLevel);
        if (rspMsg.faultNo != 0) {
            device.params.gSensor = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setSnapshotGesture(Device device, int index){
        int bakItem = device.params.gestureSensor;
        device.params.gestureSensor = index;

        // gestureSensor holds the index and is restored on a nonzero faultNo.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Snapshot_Gesture_level);
        if (rspMsg.faultNo != 0) {
            device.params.gestureSensor = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setAntiFlicker(Device device, int index) {
        int bakItem = device.params.antiFlicker;
        device.params.antiFlicker = index;

        // antiFlicker holds the index. No value is passed with the command.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_ANTI_FLICKER);
        if (rspMsg.faultNo != 0) {
            device.params.antiFlicker = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setParkingModel(Device device, int index) {
        int bakItem = device.params.parkMode;
        device.params.parkMode = index;

        // parkMode holds the index and is restored if the device reports a fault.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Parking_Mode);
        if (rspMsg.faultNo != 0) {
            device.params.parkMode = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setParkingSensorLevel(Device device, int index) {
        int bakItem = device.params.parkingSensor;
        device.params.parkingSensor = index;

        // parkingSensor holds the index and is restored if the device reports a fault.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Parking_Sensor);
        if (rspMsg.faultNo != 0) {
            device.params.parkingSensor = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setParkingVoltageLevelSaving(Device device, float v) {
        // This overload takes a float. It stores the raw voltage and sends Config_Volgate_level,
        // whereas the int overload stores a list position and sends the _items command. An int
        // argument always selects the int overload, so pass for example 12.0f to reach this one.
        float bakItem = device.params.voltage;
        device.params.voltage = v;

        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Volgate_level);
        if (rspMsg.faultNo != 0) {
            device.params.voltage = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setParkingVoltageLevelSaving(Device device, int index) {
        // int overload: voltageIndex is staged and restored independently of the float voltage
        // field.
        int bakItem = device.params.voltageIndex;
        device.params.voltageIndex = index;

        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Volgate_level_items);
        if (rspMsg.faultNo != 0) {
            device.params.voltageIndex = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setAutoPowerOffDuration(Device device, int index) {
        int bakItem = device.params.autoPowerOffDuration;
        device.params.autoPowerOffDuration = index;

        // autoPowerOffDuration holds the index and is restored on a nonzero faultNo.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_PowerOff_Delay);
        if (rspMsg.faultNo != 0) {
            device.params.autoPowerOffDuration = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setTvMode(Device device, int index) {
        int bakItem = device.params.displayMode;
        device.params.displayMode = index;

        // The method is named for TV mode, but the field it stages is displayMode, sent with
        // Config_Video_DisplayMode.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_DisplayMode);
        if (rspMsg.faultNo != 0) {
            device.params.displayMode = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setIntoScreenSaverDuration(Device device, int index) {
        // Returns a default-constructed RspMsg and sends nothing.
        return new RspMsg();
    }

    public RspMsg setDeviceAccount(Device device, String username, String password, boolean isName) {
        // Both username and password go into one JSON object whichever one is being changed.
        // isName only chooses between the Wi-Fi name command and the Wi-Fi password command.
        JSONObject param = new JSONObject();
        try {
            param.put("username", username);
            param.put("password", password);
        } catch (Exception ex) {
            VLog.v(TAG, ex.toString());
        }
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, isName ? AbsApi.Manage_Wifi_Name : AbsApi.Manage_Wifi_Password, param);
        // After a successful change, the Wi-Fi module is rebooted with a second command whose
        // reply is ignored. The returned reply is the one from the name or password change.
        if (rspMsg.isSuccess()) {
            RemoteOptor.synSendCtrlCmd(device, AbsApi.Manage_Reboot_Wifi);
        }
        return rspMsg;
    }

    public RspMsg setDeviceSdcardFormat(Device device, int index) {
        // Recording is stopped first through setMediaRecordStatus, which can block about 3 s while
        // it retries. Its reply is not checked, so the format command is sent even if stopping
        // failed.
        setMediaRecordStatus(device, false);
        // index is passed as the value of the format command.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Manage_Sdcard_Format, index);
        rspMsg.faultNo = 0;
        // On this path the cached sdUsed is reset to 0, base info and SD presence are queried
        // again with their replies discarded, and DEVICE_SDCARD_FORMAT_SUCCESS is posted to
        // EventBus subscribers with the device as payload.
        if (rspMsg.isSuccess()) {
            device.params.sdUsed = 0L;
            getDeviceBaseinfo(device);
            sdcardPresentQuery(device);
            EventBus.getDefault().post(new CameraEBusMsg<Object>(CameraEBusMsg.DEVICE_SDCARD_FORMAT_SUCCESS, device));
        }
        return rspMsg;
    }

    public RspMsg setDeviceReset(Device device) {
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Manage_Reset_Config);
        if (rspMsg.faultNo == 0) {
            getDeviceBaseinfo(device);//如果成功,需要重新更新设备的基础属性的信息.
        } else {
            // For one model and brand pair, matched by joining getModel() and getBrand() with '@',
            // a failed reset reply is replaced by a default-constructed RspMsg, so the caller does
            // not see the device's faultNo. String concatenation turns a null model or brand into
            // the text null, so this comparison cannot throw.
            if ((device.getModel() + "@" +device.getBrand()).equals("A2@pasens")) {
                rspMsg = new RspMsg();
            }
        }
        return rspMsg;
    }

    public RspMsg setDeviceRebootWifi(Device device) {
        // Only the reply to the reboot command is checked. No device.params field changes here.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Manage_Reboot_Wifi);
        // The event is posted only on a zero faultNo, with DEVICE_WIFI_DISCONNECTED and the value true.
        if (rspMsg.faultNo == 0) {
            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_WIFI_DISCONNECTED, true));
        }
        return rspMsg;
    }

    public RspMsg setDevWorkMode(Device device, int index) {
        int bakItem = device.params.devWorkMode;
        device.params.devWorkMode = index;

        // devWorkMode holds the index and is restored if the device reports a fault.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Dev_WorkMode);
        if (rspMsg.faultNo != 0) {
            device.params.devWorkMode = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setFormatType(Device device, int index) {
        int bakItem = device.params.formateType;
        device.params.formateType = index;
        // formateType holds the index. Sending it does not itself format the card.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_format_type);
        if (rspMsg.faultNo != 0) {
            device.params.formateType = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setFormatTimeDuration(Device device, int index) {
        int bakItem = device.params.formateTimeDuration;
        device.params.formateTimeDuration = index;
        // formateTimeDuration holds the index and is restored on a nonzero faultNo.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_format_time_duration);
        if (rspMsg.faultNo != 0) {
            device.params.formateTimeDuration = bakItem;
        }
        return rspMsg;
    }


    public RspMsg setScreenLight(Device device, int index) {
        // The value is stored in screenDormant while Config_Device_ScreenLight is sent, so look
        // for screenDormant when reading the cached brightness.
        int bakItem = device.params.screenDormant;
        device.params.screenDormant = index;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Device_ScreenLight);
        if (rspMsg.faultNo != 0) {
            device.params.screenDormant = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setHostLed(Device device, int index) {
        int bakItem = device.params.hostLed;
        device.params.hostLed = index;
        // hostLed holds the index and is restored on a nonzero faultNo.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_host_led);
        if (rspMsg.faultNo != 0) {
            device.params.hostLed = bakItem;
        }
        return rspMsg;
    }

    public RspMsg requestVideoThumbs(List<RemoteFile> videoList) {
        // Takes no device and sends nothing. It returns a default-constructed RspMsg for any
        // videoList, including null or empty.
        return new RspMsg();
    }

    public RspMsg setSnapshotAssociateVideo(Device device, boolean enable) {
        // Sends nothing and returns a default-constructed RspMsg.
        return new RspMsg();
    }

    public RspMsg setVideoWaterOsdItem(Device device, int index) {
        // Shares Config_Video_Watermark with setVideoWatermark but stages videoOsdItem instead of
        // videoOsd. The command is the same while the cached field differs.
        int bakItem = device.params.videoOsdItem;
        device.params.videoOsdItem = index;

        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_Watermark);
        if (rspMsg.faultNo != 0) {
            device.params.videoOsdItem = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setLDWS(Device device, boolean enable) {
        int bakItem = device.params.ldwsSwitch;
        device.params.ldwsSwitch = enable ? 1 : 0;
        // ldwsSwitch is a 1/0 switch restored on a nonzero faultNo.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_ALARM_LDWS);
        if (rspMsg.faultNo != 0) {
            device.params.ldwsSwitch = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setFCWS(Device device, boolean enable) {
        int bakItem = device.params.fcwsSwitch;
        device.params.fcwsSwitch = enable ? 1 : 0;
        // fcwsSwitch follows the same 1/0 staging and rollback.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_ALARM_FCWS);
        if (rspMsg.faultNo != 0) {
            device.params.fcwsSwitch = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setAdas(Device device, boolean enable) {
        int bakItem = device.params.adasSwitch;
        device.params.adasSwitch = enable ? 1 : 0;
        // adasSwitch is the on/off flag. setAdasItem changes adasItem separately with its own
        // command.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_ALARM_ADAS);
        if (rspMsg.faultNo != 0) {
            device.params.adasSwitch = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setAdasItem(Device device, int index) {
        int bakItem = device.params.adasItem;
        device.params.adasItem = index;
        // adasItem holds the index chosen for ADAS and is restored on a nonzero faultNo.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_ALARM_ADAS_ITEMS);
        if (rspMsg.faultNo != 0) {
            device.params.adasItem = bakItem;
        }
        return rspMsg;
    }

    public RspMsg setLockVideo(Device device) {
        // A one-shot command with no cached state. The reply is returned unchanged.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Video_Lock);
    }

    public RspMsg setTiltDetectionCorrect(Device device) {
        // A one-shot correction command. Nothing in params changes.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Manage_Tilt_Correction);
    }

    public RspMsg setSelectSdCard(Device device, int index) {
        int bakItem = device.params.sdcard;
        device.params.sdcard = index;

        // Unlike the other index setters, the value sent is the type of the entry at index in
        // sdcardList, while params.sdcard keeps the index. index must be a valid position in
        // sdcardList.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Manage_Sdcard_Select,device.params.sdcardList.get(index).type);
        if (rspMsg.faultNo != 0) {
            device.params.sdcard = bakItem;
        }
        return rspMsg;
    }

    /**
     * Routes a switch action code to the save-send-restore sequence for one params field. Twelve
     * codes are handled: GPS sync time, DMS, the four snapshot-voice switches, GPS-ready voice,
     * phone date sync, speed snapshot, noise reduction, G-sensor power-on and GPS play voice. Any
     * other code sends nothing, changes nothing and returns a default-constructed RspMsg.
     */
    public RspMsg setNormalSwitchAction(int action, Device device, boolean isSwitchOn) {
        // All branches share bakItem, and each case overwrites it before use, so its initial 0 is
        // never written back.
        int bakItem=0;
        RspMsg rspMsg=null;
        switch (action) {
            case ACTION_SWITCH_GPS_SYNC_TIME: {
                bakItem = device.params.gpsSyncTime;
                device.params.gpsSyncTime = isSwitchOn ? 1 : 0;

                // isSwitchOn becomes 1 or 0 in gpsSyncTime, and the command carries no separate
                // value.
                rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_GPS_SYNC_TIME);
                if (rspMsg.faultNo != 0) {
                    device.params.gpsSyncTime = bakItem;
                }
                break;
            }
            case ACTION_SWITCH_DMS: {
                bakItem = device.params.dmsSwitch;
                device.params.dmsSwitch = isSwitchOn ? 1 : 0;

                rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_ALARM_DMS);
                if (rspMsg.faultNo != 0) {
                    device.params.dmsSwitch = bakItem;
                }
                break;
            }
            case ACTION_SWITCH_GESTURE_SNAP_VOICE: {
                bakItem = device.params.snapshotVoiceGestureSwitch;
                device.params.snapshotVoiceGestureSwitch = isSwitchOn ? 1 : 0;
                // The four snapshot-voice cases use the same shape, each with its own field and
                // Config_VOICE_ command.
                rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_VOICE_GESTURE_SNAPSHOT);
                if (rspMsg.faultNo != 0) {
                    device.params.snapshotVoiceGestureSwitch = bakItem;
                }
                break;
            }
            case ACTION_SWITCH_GSENSOR_SNAP_VOICE: {
                bakItem = device.params.snapshotVoiceGsensorSwitch;
                device.params.snapshotVoiceGsensorSwitch = isSwitchOn ? 1 : 0;

                rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_VOICE_GSENSOR_SNAPSHOT);
                if (rspMsg.faultNo != 0) {
                    device.params.snapshotVoiceGsensorSwitch = bakItem;
                }
                break;
            }
            case ACTION_SWITCH_PHONE_SNAP_VOICE: {
                bakItem = device.params.snapshotVoicePhoneSwitch;
                device.params.snapshotVoicePhoneSwitch = isSwitchOn ? 1 : 0;

                rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_VOICE_PHONE_SNAPSHOT);
                if (rspMsg.faultNo != 0) {
                    device.params.snapshotVoicePhoneSwitch = bakItem;
                }
                break;
            }
            case ACTION_SWITCH_MONITOR_SNAP_VOICE: {
                bakItem = device.params.snapshotVoiceMonitorSwitch;
                device.params.snapshotVoiceMonitorSwitch = isSwitchOn ? 1 : 0;
                rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_VOICE_MONITOR);
                if (rspMsg.faultNo != 0) {
                    device.params.snapshotVoiceMonitorSwitch = bakItem;
                }
                break;
            }
            // This case has no braces, unlike its neighbours, but it still ends with break, so it
            // behaves the same way.
            case ACTION_SWITCH_VOICE_GPS_READY:
                bakItem = device.params.gpsReadyVoiceSwitch;
                device.params.gpsReadyVoiceSwitch = isSwitchOn ? 1 : 0;

                rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_VOICE_GPS);
                if (rspMsg.faultNo != 0) {
                    device.params.gpsReadyVoiceSwitch = bakItem;
                }
                break;
            case ACTION_SWITCH_PHONE_SYNC_DATE:{
                bakItem=device.params.phoneSyncDateSwitch;
                device.params.phoneSyncDateSwitch=isSwitchOn ? 1 : 0;
                rspMsg=RemoteOptor.synSendCtrlCmd(device,AbsApi.Config_PHONE_SYNC_DATE);
                if(rspMsg.faultNo !=0){
                    device.params.phoneSyncDateSwitch =bakItem;
                }
                break;
            }
            case ACTION_SWITCH_SPEED_SNAPSHOT:{
                bakItem=device.params.speedSnapshotSwitch;
                device.params.speedSnapshotSwitch=isSwitchOn ? 1 : 0;
                // ACTION_SWITCH_SPEED_SNAPSHOT sends Config_ALARM_SpeedCam and stages
                // speedSnapshotSwitch. The action name and the command name differ.
                rspMsg=RemoteOptor.synSendCtrlCmd(device,AbsApi.Config_ALARM_SpeedCam);
                if(rspMsg.faultNo !=0){
                    device.params.speedSnapshotSwitch =bakItem;
                }
                break;
            }
            case ACTION_SWITCH_NOISE_REDUCE:{
                bakItem=device.params.noiseReduceSwitch;
                device.params.noiseReduceSwitch=isSwitchOn ? 1 : 0;
                rspMsg=RemoteOptor.synSendCtrlCmd(device,AbsApi.Config_Noise_Reduce);
                if(rspMsg.faultNo !=0){
                    device.params.noiseReduceSwitch =bakItem;
                }
                break;
            }
            case ACTION_SWITCH_GSENSOR_POWERON:{
                bakItem=device.params.gSensorPowerOnSwitch;
                device.params.gSensorPowerOnSwitch=isSwitchOn ? 1 : 0;
                rspMsg=RemoteOptor.synSendCtrlCmd(device,AbsApi.Config_GSensor_powerOn);
                if(rspMsg.faultNo !=0){
                    device.params.gSensorPowerOnSwitch =bakItem;
                }
                break;
            }
            case ACTION_SWITCH_VOICE_GPS_PLAY:{
                bakItem=device.params.gpsPlayVoiceSwitch;
                device.params.gpsPlayVoiceSwitch=isSwitchOn ? 1 : 0;
                // GPS play voice is a separate field from the GPS-ready voice handled above. Each
                // has its own command.
                rspMsg=RemoteOptor.synSendCtrlCmd(device,AbsApi.Config_VOICE_GPS_PLAY);
                if(rspMsg.faultNo !=0){
                    device.params.gpsPlayVoiceSwitch =bakItem;
                }
                break;
            }
        }
        // null here means no case matched, and the caller then receives a default-constructed
        // RspMsg that no device produced.
        if(rspMsg==null){
            rspMsg=new RspMsg();
        }
        return rspMsg;
    }

    /**
     * Index-valued counterpart of setNormalSwitchAction for five selection codes: automatic Wi-Fi
     * close, front and rear exposure, motion detection and parking warning. index is stored as
     * given. For example, with ACTION_SELECT_PARKING_WARN (242) and index 1, parkingWarn becomes
     * 1, Config_Parking_Warn is sent, and a nonzero faultNo sets it back. Any other code returns a
     * default RspMsg without sending anything.
     */
    public RspMsg setNormalItemAction(int action, Device device, int index) {
        int bakItem=0;
        RspMsg rspMsg=null;
        switch (action) {
            case ACTION_SELECT_AUTO_CLOSE_WIFI_ITEMS: {
                bakItem = device.params.autoCloseWifi;
                device.params.autoCloseWifi = index;
                // This case uses a Manage_ command rather than a Config_ one, but the rollback is
                // the same.
                rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Manage_Wifi_Auto_Close);
                if (rspMsg.faultNo != 0) {
                    device.params.autoCloseWifi = bakItem;
                }
                break;
            }
            case ACTION_SELECT_MOVICE_EXPOSURE_FRONT: {
                bakItem = device.params.movieExposureFront;
                device.params.movieExposureFront = index;

                rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_Exposure_Front);
                if (rspMsg.faultNo != 0) {
                    device.params.movieExposureFront = bakItem;
                }
                break;
            }
            case ACTION_SELECT_MOVICE_EXPOSURE_REAR: {
                bakItem = device.params.movieExposureRear;
                device.params.movieExposureRear = index;

                rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_Exposure_Rear);
                if (rspMsg.faultNo != 0) {
                    device.params.movieExposureRear = bakItem;
                }
                break;
            }
            case ACTION_SELECT_Motion_Detect: {
                bakItem = device.params.motionDetect;
                device.params.motionDetect = index;

                // motionDetect here is the index-valued setting, separate from the 1/0 motionCheck
                // switch.
                rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Motion_Detect);
                if (rspMsg.faultNo != 0) {
                    device.params.motionDetect = bakItem;
                }
                break;
            }
            case ACTION_SELECT_PARKING_WARN: {
                bakItem = device.params.parkingWarn;
                device.params.parkingWarn = index;

                rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Parking_Warn);
                if (rspMsg.faultNo != 0) {
                    device.params.parkingWarn = bakItem;
                }
                break;
            }
        }
        // null means the action matched none of the five cases. No field was changed and no
        // command was sent.
        if (rspMsg == null) {
            rspMsg = new RspMsg();
        }
        return rspMsg;
    }

}
