/*
 * Prepares setting data for MStar devices so the settings pages can show it. loadingSettingItems
 * asks the device for every config value, retrying once. It also requests alarm values for ROADRAY
 * radar models. loadingSettingCapability runs the base capability loading and then updateLabels,
 * which copies option and label arrays from the device's command map into device.params and,
 * through updateEdogRadarLabels, into device.edogRadarParam. Every copy keys the map by an AbsApi
 * constant's name(). A missing command leaves its fields as they were. A command without labels
 * reuses its options as labels.
 */
package com.dalterex.app.core.custom.impl.soc.mstar;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.EdogRadarParam;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.RspMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备配置路由类
 */
public class MStarSettingRouter extends AbsDeviceSettingRouter {

    public MStarSettingRouter(Context mContext) {
        super(mContext);
    }

    /**
     * Base loading runs first, and updateLabels follows, so the settings pages receive their
     * option and label lists in the same call.
     */
    @Override
    public void loadingSettingCapability(Device device) {
        super.loadingSettingCapability(device);
        updateLabels(device);
    }

    /**
     * 获取所有的配置项
     */
    @Override
    public RspMsg loadingSettingItems(Device device) {
        // The all-items query is sent at most twice. The first reply is kept only when it
        // succeeds. Otherwise the second reply is returned whether or not it succeeds.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_All_Items_Value);
        if (!rspMsg.isSuccess()) {
            rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_All_Items_Value);
        }
        // The alarm query is sent only after a successful config fetch, for a device whose
        // edogModel is non-empty and whose sp is exactly "ROADRAY" (case-sensitive). Its reply is
        // ignored, so the returned message reflects only the config query.
        // MstarDevSupportFunctions.isSupportEdogRadar tests the same condition.
        if (rspMsg.isSuccess()) {
            if (!StringUtils.isEmpty(device.edogModel)
                    && "ROADRAY".equals(device.sp)) {
                //如果是雷达那么需要获取雷达的配置信息
                RemoteOptor.synSendCtrlCmd(device, AbsApi.Alarm_All_Items_Value);
            }
        }
        return rspMsg;
    }

    /**
     * 更新配置项的，这个主要是将设备返回过来的label进行处理下
     * <p>
     * 主要是供页面显示使用
     */
    @Override
    public void updateLabels(Device device) {
        // labelBean is the device's own params object, so every assignment below changes the
        // device in place. Lookups use the enum constant's name() as the map key.
        DeviceParamInfo labelBean = device.params;
        Map<String, MyCmd> cmdMap = device.cmdMap.getAllCmdMap();
        MyCmd myCmd = cmdMap.get(AbsApi.Config_ANTI_FLICKER.name());
        if (myCmd != null) {
            labelBean.antiFlickerOptions = myCmd.options;
            // The labels ?: options fallback used in every block gives the page something to
            // display when the device sends only raw option values.
            labelBean.antiFlickerLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        // 这里需要获取配置的信息
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_RecordResolution_Capability);
        // The resolution capability query is sent first, and the list is checked afterwards. The
        // list is rebuilt from Config_Video_RecordResolution only when it is still null or empty,
        // so an existing non-empty list is kept.
        if (labelBean.videoGraphicQCOptions == null || labelBean.videoGraphicQCOptions.isEmpty()) {
            myCmd = cmdMap.get(AbsApi.Config_Video_RecordResolution.name());
            if (myCmd != null) {
                String[] options = myCmd.options;
                List<DeviceParamInfo.RecordResolutionInfo> recordResolutionInfos = new ArrayList<>();
                // Each option becomes a RecordResolutionInfo whose index is its position in the
                // options array. For example, options {"A","B"} give A at index 0 and B at index
                // 1. The loop reads options.length directly, so options must be non-null here.
                for (int i = 0; i < options.length; i++) {
                    DeviceParamInfo.RecordResolutionInfo recordResolutionInfo = new DeviceParamInfo.RecordResolutionInfo();
                    recordResolutionInfo.name = options[i];
                    VLog.v("AbsDeviceSettingRouter", "Config_Video_RecordResolution info.name:" + recordResolutionInfo.name);
                    recordResolutionInfo.index = i;
                    recordResolutionInfos.add(recordResolutionInfo);
                }
                labelBean.videoGraphicQCOptions = recordResolutionInfos;
                // Unlike the other blocks, options here are stored as objects, while labels stay
                // plain strings taken from labels or, failing that, options.
                labelBean.videoGraphicQCLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
            }
        }

        myCmd = cmdMap.get(AbsApi.Config_Snapshot_ImageSize.name());
        if (myCmd != null) {
            labelBean.captureResolutionOptions = myCmd.options;
            labelBean.captureResolutionLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        myCmd = cmdMap.get(AbsApi.Config_Video_ENC.name());
        if (myCmd != null) {
            labelBean.videoEncodeOptions = myCmd.options;
            labelBean.videoEncodeLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        // 视频录像中的G-sensor
        myCmd = cmdMap.get(AbsApi.Config_Snapshot_SensorLevel.name());
        if (myCmd != null) {
            labelBean.gSensorOptions = myCmd.options;
            labelBean.gSensorLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        // 手势感应的灵敏度
        myCmd = cmdMap.get(AbsApi.Config_Snapshot_Gesture_level.name());
        if (myCmd != null) {
            labelBean.gestureSensorOptions = myCmd.options;
            labelBean.gestureSensorLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        // 获取Mstar泊车的g-sensor选项内容
        myCmd = cmdMap.get(AbsApi.Config_Parking_Sensor.name());
        if (myCmd != null) {
            labelBean.parkingSensorOptions = myCmd.options;
            labelBean.parkingSensorLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        //延时摄影的录制时长
        myCmd = cmdMap.get(AbsApi.Config_Parking_DurationLimit.name());
        if (myCmd != null) {
            labelBean.timelapseRecDurationOption = myCmd.options;
            labelBean.timelapseRecDurationLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        // 获取Mstar泊车模式选项内容
        myCmd = cmdMap.get(AbsApi.Config_Parking_Mode.name());
        if (myCmd != null) {
            labelBean.parkModeOptions = myCmd.options;
            labelBean.parkModeLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        // 获取Mstar泊车断电电压
        myCmd = cmdMap.get(AbsApi.Config_Volgate_level_items.name());
        if (myCmd != null) {
            labelBean.voltageOptions = myCmd.options;
            labelBean.voltageLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        // 获取Mstar延时摄影采集帧率选项内容
        myCmd = cmdMap.get(AbsApi.Config_Parking_RecFrame.name());
        if (myCmd != null) {
            labelBean.timelapseRecFrameRateOptions = myCmd.options;
            labelBean.timelapseRecFrameRateLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        // 获取Mstar录像的曝光选项内容
        myCmd = cmdMap.get(AbsApi.Config_Video_Exposure.name());
        if (myCmd != null) {
            labelBean.movieExposureOptions = myCmd.options;
            labelBean.movieExposureLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        // 获取Mstar前置录像的曝光选项内容
        myCmd = cmdMap.get(AbsApi.Config_Video_Exposure_Front.name());
        if (myCmd != null) {
            labelBean.movieExposureFrontOptions = myCmd.options;
            labelBean.movieExposureFrontLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        // 获取Mstar后置录像的曝光选项内容
        myCmd = cmdMap.get(AbsApi.Config_Video_Exposure_Rear.name());
        if (myCmd != null) {
            labelBean.movieExposureRearOptions = myCmd.options;
            labelBean.movieExposureRearLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        // 获取Mstar停车监控的预警
        myCmd = cmdMap.get(AbsApi.Config_Parking_Warn.name());
        if (myCmd != null) {
            labelBean.parkingWarnOptions = myCmd.options;
            labelBean.parkingWarnLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        // 获取Mstar录制时长
        myCmd = cmdMap.get(AbsApi.Config_Video_FileDuration.name());
        if (myCmd != null) {
            labelBean.recordFileDurationOptions = myCmd.options;
            labelBean.recordFileDurationLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        // 获取Mstar熄屏设置
        myCmd = cmdMap.get(AbsApi.Config_Device_ScreenLight.name());
        if (myCmd != null) {
            labelBean.screenDormantOptions = myCmd.options;
            labelBean.screenDormantLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        // 获取灯开关灯
        myCmd = cmdMap.get(AbsApi.Config_host_led.name());
        if (myCmd != null) {
            labelBean.hostLedOptions = myCmd.options;
            labelBean.hostLedLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        //setting_display_mode
        myCmd = cmdMap.get(AbsApi.Config_Video_DisplayMode.name());
        if (myCmd != null) {
            labelBean.displayModeOptions = myCmd.options;
            labelBean.displayModeLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        //setting_voice_speaker
        myCmd = cmdMap.get(AbsApi.Config_Voice_SpeakerLevel.name());
        if (myCmd != null) {
            labelBean.voiceSpeakerOptions = myCmd.options;
            labelBean.voiceSpeakerLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        //setting_osd_item
        myCmd = cmdMap.get(AbsApi.Config_Video_Watermark.name());
        if (myCmd != null) {
            labelBean.videoOsdItemOptions = myCmd.options;
            labelBean.videoOsdItemLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        //setting_speed_unit
        myCmd = cmdMap.get(AbsApi.Config_UNIT_SPEED.name());
        if (myCmd != null) {
            labelBean.speedUnitOptions = myCmd.options;
            labelBean.speedUnitLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        // Auto power-off delay choices. MstarDevSupportFunctions turns this setting's support flag
        // off in papago mode, but the lists are still filled whenever the command exists.
        myCmd = cmdMap.get(AbsApi.Config_PowerOff_Delay.name());
        if (myCmd != null) {
            labelBean.autoPowerOffDurationOptions = myCmd.options;
            labelBean.autoPowerOffDurationLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        //Config_Driving_Fatigue 疲劳驾驶
        myCmd = cmdMap.get(AbsApi.Config_Driving_Fatigue.name());
        if (myCmd != null) {
            labelBean.drivingFatigueDurationOptions = myCmd.options;
            labelBean.drivingFatigueDurationLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        //Config_Motion_Detect 移动侦测
        myCmd = cmdMap.get(AbsApi.Config_Motion_Detect.name());
        if (myCmd != null) {
            labelBean.motionDetectOptions = myCmd.options;
            labelBean.motionDetectLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        //Config_Microphone_Record_Sentivity 麦克风灵敏度
        myCmd = cmdMap.get(AbsApi.Config_Microphone_Record_Sentivity.name());
        if (myCmd != null) {
            labelBean.micSensitivityOptions = myCmd.options;
            labelBean.micSensitivityLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        //时区设置
        myCmd = cmdMap.get(AbsApi.Config_Time_Zone.name());
        if (myCmd != null) {
            labelBean.timeZoneOptions = myCmd.options;
            labelBean.timeZoneLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        // Wifi auto-close options come from a Manage_ command, not a Config_ one, but are stored
        // alongside the other setting lists.
        myCmd = cmdMap.get(AbsApi.Manage_Wifi_Auto_Close.name());
        if (myCmd != null) {
            labelBean.autoCloseWifiOptions = myCmd.options;
            labelBean.autoCloseWifiLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }

        // Radar labels are refreshed at the end of every call, whether or not the device is a
        // radar model. Their fields stay unchanged if the alarm commands are absent from the map.
        updateEdogRadarLabels(device);

    }

    /**
     * Applies the same lookup-and-copy rule to five alarm commands, writing into
     * device.edogRadarParam instead of device.params. It reads the command map at call time, so it
     * shows only the alarm commands present when it is called.
     */
    public void updateEdogRadarLabels(Device device) {

        EdogRadarParam edogRadarParam = device.edogRadarParam;
        Map<String, MyCmd> cmdMap = device.cmdMap.getAllCmdMap();
        MyCmd myCmd = cmdMap.get(AbsApi.Alarm_RadarMode.name());
        if (myCmd != null) {
            edogRadarParam.radarModeOptions = myCmd.options;
            edogRadarParam.radarModeLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        myCmd = cmdMap.get(AbsApi.Alarm_RadarMuteSpeed.name());
        if (myCmd != null) {
            edogRadarParam.radarMuteSpeedOptions = myCmd.options;
            edogRadarParam.radarMuteSpeedLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        myCmd = cmdMap.get(AbsApi.Alarm_RadarOffSpeed.name());
        if (myCmd != null) {
            edogRadarParam.radarOffSpeedOptions = myCmd.options;
            edogRadarParam.radarOffSpeedLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        myCmd = cmdMap.get(AbsApi.Alarm_AREA.name());
        if (myCmd != null) {
            edogRadarParam.areaOptions = myCmd.options;
            edogRadarParam.areaLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }
        myCmd = cmdMap.get(AbsApi.Alarm_OverspeedOffset.name());
        if (myCmd != null) {
            edogRadarParam.overspeedOffsetOptions = myCmd.options;
            edogRadarParam.overspeedOffsetLabels = myCmd.labels != null ? myCmd.labels : myCmd.options;
        }


    }


}
