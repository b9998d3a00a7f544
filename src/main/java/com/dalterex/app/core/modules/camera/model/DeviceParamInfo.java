/*
 * Holds one device's settings as plain public fields: each setting pairs Labels and Options string
 * arrays with an int field that starts at -1, often alongside a matching GPID field. The static
 * helpers indexOf and indexOfIntRang map a reported value back to a position in an options array,
 * exact text first and, for the range helper, the nearest integer option. getCamCount combines
 * camNumIndex, camNumOptions and camOnlineOptions with the device's type and rear support to
 * decide how many camera views exist. It may also raise the device's stored camCount and persist
 * it. isViewedFront and hasMutilStorage are simple checks over the same fields.
 */
package com.dalterex.app.core.modules.camera.model;

import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Cloneable without overriding clone, so Object.clone gives a shallow copy whose
 * arrays, lists and RecordResolutionInfo instances stay shared with the source.
 */
public class DeviceParamInfo implements Cloneable {
    public static final String TAG = DeviceParamInfo.class.getSimpleName();
    public static int MOTO_WORK_MODE = 0;

    public static int CAR_WORK_MODE = 1;

    /**
     * Describes one recording-quality choice; videoGraphicQC holds one of these and
     * videoGraphicQCOptions a list of them. Width and height are numeric, while rate, size and
     * sample values stay as text.
     */
    public static class RecordResolutionInfo {
        public int index;
        public int position;
        public String name;
        public String format;
        public String frameRate;
        public String fps;
        public String size;
        public String audioSample;
        public int width;
        public int height;
    }

    public String[] camPreviewParams;
    public String[] videoOsdItemLabels, videoOsdItemOptions;// 录像OSD
    public String[] captureOSDItemLabels, captureOSDItemOptions;//拍照OSD item
    public String[] gSensorLabels, gSensorOptions;// gSensor的灵敏度值
    public String[] parkingSensorLabels, parkingSensorOptions;// 停车监控灵敏度值
    public String[] motionDetectLabels, motionDetectOptions;// 动检灵敏度
    public String[] gestureSensorLabels, gestureSensorOptions;// 手势灵敏度
    public String[] voiceSpeakerLabels;// 扬声器音量
    public String[] voiceSpeakerOptions;// 扬声器音量

    /**
     * This and the other settings initialised to -1 start at the same value that indexOf and
     * indexOfIntRang return for no match, so an untouched field and a failed lookup look alike.
     */
    public int connectauth = -1;

    // 录音开关
    public int voiceMicrophone = -1;
    public int voiceMicrophoneGPID = -1;
    // 自动录像
    public int autoRecord = -1;
    // 录像：
    // 倒车影像
    public int rearMirror = -1;
    // 报警
    // 大灯未关
    public int headLightAlert = -1;

    //格式化提醒
    public int formatAlert = -1;
    // 动检
    public int motionCheck = -1;
    public int motionCheckGPID = -1;

    public int motionDetect = -1;
    public int tiltSnapshootSwitch = -1;
    // 提示音总开关
    public int toneSwitch = -1;
    public int toneSwitchGPID = -1;
    // 开机声音
    public int startupVoiceSwitch = -1;
    // 关机声音
    public int powerOffVoiceSwitch = -1;
    // gps锁定提示音
    public int gpsReadyVoiceSwitch = -1;
    // gps播报提示音
    public int gpsPlayVoiceSwitch = -1;

    // 抓拍提示音
    // 手势
    public int snapshotVoiceGestureSwitch = -1;
    // G-sensor
    public int snapshotVoiceGsensorSwitch = -1;
    // 手机
    public int snapshotVoicePhoneSwitch = -1;
    // 录像动检
    public int snapshotVoiceMonitorSwitch = -1;

    // 省电模式
    public int powerSaveSwitch = -1;
    // 畸变校正
    public int videoDistortedCorrection = -1;
    // 视频OSD
    public int videoOsd = -1;
    public int videoOsdGPID = -1;
    // 照片OSD
    public int photoOsd = -1;
    // 全局镜像
    public int allMirrorMode = -1;
    /***
     * 是否支持全镜像设置
     * 0:不支持
     * 1:支持
     */
    public String allMirrorModeMufu = "11";
    // 水平镜像
    public int horizontalMirrorMode = -1;
    // 垂直镜像
    public int verticalMirrorMode = -1;
    public int verticalMirrorGPID = -1;
    // 供电模式
    public int powerSupplyMode = -1;
    // 延时录像模式
    public int timelapseRecMode = -1;
    // 速度OSD
    public int osdSpeed = -1;
    // 超级夜视
    public int videoSuperNight = -1;
    public int videoLER = -1;
    // 表情识别
    public int emotionTip = -1;
    // 双录
    public int doubleCamRec = -1;
    public int parkProtect = -1;
    // 防疲劳
    public int antiProtect = -1;
    // 快照联动视频
    public int snapshotAssociateVideoSwitch = -1;
    // 车道偏离预警
    public int ldwsSwitch = -1;
    // 车头碰撞预警
    public int fcwsSwitch = -1;
    public int edogSwitch = -1;
    // 语音提示
    public int voiceSpeakerSwitch = -1;
    public int voiceSpeakerGPID = -1;
    // 语音控制
    public int voiceCtrlSwitch = -1;
    // adas
    public int adasSwitch = -1;
    //GPS授时
    public int gpsSyncTime = -1;
    // dms
    public int dmsSwitch = -1;
    //连拍开关
    public int captureSequenceSwitch = -1;
    public int captureSequenceSwitchGPID = -1;
    //连拍防抖
    public int captureAntiShakingSwitch = -1;
    public int captureAntiShakingSwitchGPID = -1;
    //手机时间同步
    public int phoneSyncDateSwitch = -1;
    //速度抓拍
    public int speedSnapshotSwitch = -1;
    // 降噪
    public int noiseReduceSwitch = -1;
    // wdr
    public int wdrSwitch = -1;
    public int wdrSwitchGPID = -1;
    // G-Sensor开机自动录制
    public int gSensorPowerOnSwitch = -1;
    //事件录制
    public int emerRecSwitch = -1;
    //时间戳
    public int timestampSwitch = -1;

    // 视频编码格式
    public int videoEncode = -1;
    public String[] videoEncodeLabels, videoEncodeOptions;
    // 扬声器音量
    public int voiceSpeaker = -1;
    // 麦克风
    public int micSensitivity = -1;
    public String[] micSensitivityLabels, micSensitivityOptions;

    //划车位侦测
    public int parkingWarn = -1;
    public String[] parkingWarnLabels, parkingWarnOptions;

    // 录像画质
    public RecordResolutionInfo videoGraphicQC = null;
    public List<RecordResolutionInfo> videoGraphicQCOptions;
    public int videoGraphicQCGPID = -1;
    public String[] videoGraphicQCLabels;

    // 拍照参数
    public String[] captureResolutionLabels, captureResolutionOptions;
    public int captureResolution = -1;
    public int captureResolutionGPID = -1;
    public String[] captureQualityLabels, captureQualityOptions;
    public int captureQuality = -1;
    public int captureQualityGPID = -1;
    public String[] captureSharpnessLabels, captureSharpnessOptions;
    public int captureSharpness = -1;
    public int captureSharpnessGPID = -1;
    public String[] captureISOLabels, captureISOOptions;
    public int captureISO = -1;
    public int captureISOGPID = -1;
    public int captureOSDItem = -1;
    public int captureOSDItemGPID = -1;
    public String[] captureWhiteBalanceLabels, captureWhiteBalanceOptions;
    public int captureWhiteBalance = -1;
    public int captureWhiteBalanceGPID = -1;

    // 延时录像
    public String[] timelapseRecFrameRateLabels, timelapseRecFrameRateOptions;// 延时录像帧率
    public int timelapseRecFrameRate = -1;
    public int timelapseRecFrameRateGPID = -1;
    // 停车模式
    public int parkMode = -1;
    public String[] parkModeLabels, parkModeOptions;

    public int timelapseRecDuration = -1;
    public int timelapseRecDurationGPID = -1;
    public String[] timelapseRecDurationLabels, timelapseRecDurationOption;

    public String[] adasItemLabels, adasItemOptions;// adas项
    public int adasItem = -1;

    // 录像设置
    // 录像分段 ，录像时间：
    public int recordFileDuration = -1;
    public int recordFileDurationGPID = -1;
    public String[] recordFileDurationLabels, recordFileDurationOptions;


    public String[] autoPowerOffDurationLabels, autoPowerOffDurationOptions;// 自动断电时间
    public String[] autoScreenSaverDurationLabels, autoScreenSaverDurationOptions;// 自动息屏时间


    // G-Sensor 灵敏度
    public int gSensor = -1;
    // 停车监控灵敏度
    public int parkingSensor = -1;

    // 手势灵敏度
    public int gestureSensor = -1;
    // 速度单位
    public int speedUnit = -1;
    public String[] speedUnitLabels, speedUnitOptions;

    public int antiFlicker = -1;
    public int antiFlickerGPID = -1;
    public String[] antiFlickerLabels, antiFlickerOptions;
    // 显示模式
    public int displayMode = -1;
    public String[] displayModeLabels, displayModeOptions;

    public int movieExposure = -1;
    public int movieExposureGPID = -1;

    //前路录像曝光
    public int movieExposureFront = -1;
    //后路录像曝光
    public int movieExposureRear = -1;

    public String[] movieExposureLabels, movieExposureOptions;// 录像曝光

    public String[] movieExposureFrontLabels, movieExposureFrontOptions;// 前路录像曝光

    public String[] movieExposureRearLabels, movieExposureRearOptions;// 后路录像曝光

    public int captureExposure = -1;
    public int captureExposureGPID = -1;

    public String[] captureExposureLabels, captureExposureOptions;// 照片曝光

    public float voltage = 0;// 电压
    public int voltageIndex = -1;
    public int voltageGPID = -1;
    public String[] voltageLabels, voltageOptions;// 电压

    // 格式化参数
    public String[] formateTypeLabels, formateTypeOptions;
    public int formateType = -1;

    public String[] formateTimeDurationLabels, formateTimeDurationOptions;
    public int formateTimeDuration = -1;


    // 工作模式
    public int devWorkMode = -1;
    public String[] devWorkModeLabels, devWorkModeOptions;

    // 息屏
    public String[] screenDormantLabels, screenDormantOptions;
    public int screenDormant = -1;

    // 主机指示灯
    public int hostLed = -1;

    public String[] hostLedLabels, hostLedOptions;

    //摄像头个数
    public String[] camNumOptions;
    //摄像头开关记录的数据
    public boolean[] camOnlineOptions = {true, false, false}; // 暂时支持三条通道的设置
    // 用即插即用的坐标更新配置参数列表中当前镜头的Index
    public int camNumHistoryIndex = -1;
    // 当前选中的镜头号通道，用于切换摄像头前后画面展示
    public int camNumIndex = -1;
    // 本地代表摄像头是否打开需要这个变量
    public boolean camNeedSwitchByPlugin = false;

    public int autoPowerOffDuration = -1;
    public int autoPowerOffDurationGPID = -1;

    public int autoScreenSaverDuration = -1;
    public int autoScreenSaverDurationGPID = -1;

    public int videoOsdItem = -1;

    public int language = -1;
    public int theme = -1;

    // 主要存储类型，0：sdcard（默认），1：usb
    public int sdcard = 0;

    public String[] sdcardLabels;
    public ArrayList<GPXMLParse.GPXMLCategory> xmlGategory;

    /**
     * Starts from 1 and, once camNumIndex is set and camNumOptions is non-empty, uses the option
     * count; for devType 2 or 4 it instead counts true entries in camOnlineOptions. Example: three
     * options, devType 2 and online flags {true, true, false} give 2.
     */
    public int getCamCount(Device device) {
        int count = 1;

        if (camNumIndex != -1 && camNumOptions != null && camNumOptions.length >= 1) {
            VLog.v("getCamCount", "camNumOptions.length = " + camNumOptions.length);
            count = camNumOptions.length;
            // Only ever raises the stored camCount and persists it through CameraService's devDao,
            // so a device that once listed more options keeps the higher number.
            if (device.camCount < camNumOptions.length) {
                device.camCount = camNumOptions.length;
                DalterexSDK.getModule(CameraService.class).devDao.updateCamCount(device);
            }
            if (isCheckCamOnline(device)) {
                count = 0;
                for (boolean isCamOnline : camOnlineOptions) {
                    if (isCamOnline) {
                        count++;
                    }
                }
            }

        }

        // Applied last, so when SocUtils.isEnableRear reports false the result is 1 whatever was
        // counted above, although a camCount raise has already been saved.
        if (!SocUtils.isEnableRear(device)) {
            count = 1;
        }

        VLog.v(TAG, "get exist CamCount = " + count);
        return count;
    }

    private boolean isCheckCamOnline(Device device) {
        return camOnlineOptions != null && (device.devType == 4 || device.devType == 2);
    }

    /** 是否查看的是前路*/
    public boolean isViewedFront() {
        return camNumIndex <= 0;
    }

    public String[] themeOptions, themeLabels, languageLabels, languageOptions;

    public String[] timeZoneOptions, timeZoneLabels;
    //选择的时区
    public int timeZone = -1;
    public long sdUsed = 0l, sdFree = 0l;

    public String[] sdcardOptions;
    // 日期格式
    public String[] dateFormatLabels, dateFormatOptions;
    public int dateFormat = -1;
    public int dateFormatGPID = -1;

    public int autoCloseWifi = -1;
    public String[] autoCloseWifiOptions, autoCloseWifiLabels;
    // 防疲劳-倒计时
    public String[] drivingFatigueDurationOptions, drivingFatigueDurationLabels;
    public int drivingFatigueDuration = -1;

    public String[] wdrSwitchOptions;

    /**
     * More than one storage option means multiple storages; a null or single-entry sdcardOptions
     * gives false.
     */
    public boolean hasMutilStorage() {
        return sdcardOptions != null && sdcardOptions.length > 1;
    }

    /**
     * Entries order by numeric index through DeviceSdCard.compareTo, so a plain sort puts them in
     * index order.
     */
    public List<DeviceSdCard> sdcardList;

    /**
     * Returns the position of the first option equal to value ignoring case, or -1 when there is
     * no match or the array or value is empty; with duplicate options the first position wins.
     */
    public static int indexOf(String[] ops, String value) {
        int index = 0;
        if (ops == null || ops.length <= 0 || StringUtils.isEmpty(value)) {
            return -1;
        }


        for (String op : ops) {
            if (op.equalsIgnoreCase(value)) {
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * Tries an exact, case-insensitive match first and, failing that, reads value and every option
     * as integers to pick a nearby option, with asc telling which way the options run.
     */
    public static int indexOfIntRang(String[] ops, String value, boolean asc) {
        int index = 0;
        if (ops == null || ops.length <= 0 || StringUtils.isEmpty(value)) {
            return -1;
        }

        for (String op : ops) {
            if (op.equalsIgnoreCase(value)) {
                return index;
            }
            index++;
        }

        //非精准匹配
        try {
            int v = Integer.valueOf(value);
            int index2 = 0;
            // 升序时返回第一个不小于目标值的选项的前一项
            int prevIndex = 0;
            for (String op : ops) {
                int op_i = Integer.valueOf(op);
                // Ascending: returns the index before the first option not below v, that is the
                // largest smaller option. Example: ops 1, 3, 5 and value 4 pass 1 and 3, then 5 >=
                // 4 returns 1 (option 3). If the first option already qualifies, prevIndex is
                // still 0.
                if (asc) {
                    if (op_i >= v) {
                        return prevIndex;
                    }
                } else {
                    // Descending: returns the first option that v reaches. Example: ops 60, 30, 10
                    // and value 45 skip 60 and return 1 (option 30).
                    if (v >= op_i) {
                        return index2;
                    }
                }
                prevIndex = index2;
                index2++;
            }

        } catch (Exception e) {
        }

        // Reached when Integer.valueOf throws on non-numeric text (the exception is swallowed),
        // when every ascending option is below value, or when value is below every descending
        // option.
        return -1;

    }
}
