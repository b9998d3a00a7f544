/*
 * Builds a camera's setting options and labels by sending synchronous control commands through
 * RemoteOptor and storing the results in device.params. loadingSettingCapability asks for each
 * capability and splits its comma-separated "capability" string into option arrays. It supplies a
 * few defaults and finishes with updateLabels, which fills labels from string resources or the
 * device's command map. loadingSettingItems then sends the matching query commands and reads the
 * wdrSwitchOptions that the capability pass set. A failed or empty capability reply leaves that
 * field as it was, and the next query still runs.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon;

import android.content.Context;

import com.dalterex.app.core.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HisiSettingRouter extends AbsDeviceSettingRouter {

    public HisiSettingRouter(Context context) {
        super(context);
    }

    /**
     * Separator for every capability list the device returns, e.g. "1080P,720P".
     */
    public static final String ITEM_SPLIT = ",";


    @Override
    public void loadingSettingCapability(Device device) {
        // Each block below follows one pattern: only a reply reported as executed and successful
        // is read, and it is treated as a JsonRspMsg. An empty "capability" value leaves the
        // target field untouched.
        super.loadingSettingCapability(device);
        DeviceParamInfo devParamInfo = device.params;

        RspMsg result;

        // 画质
        result = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_RecordResolution_Capability);
        if (result.isExecedAndSuccess()) {
            JsonRspMsg res = (JsonRspMsg) result;
            String capability = res.dataMap.get("capability");
            if (!StringUtils.isEmpty(capability)) {
                // 分辨率/码率/帧率
                String[] options = capability.split(ITEM_SPLIT);
                List<DeviceParamInfo.RecordResolutionInfo> infoList = new ArrayList<>();
                // Each option keeps its position as index, so "1080P,720P" yields 1080P at index 0
                // and 720P at index 1; the raw array also serves as the labels.
                for (int i = 0; i < options.length; i++) {
                    DeviceParamInfo.RecordResolutionInfo resolutionInfo = new DeviceParamInfo.RecordResolutionInfo();
                    resolutionInfo.name = options[i];
                    resolutionInfo.index = i;
                    infoList.add(resolutionInfo);
                }

                devParamInfo.videoGraphicQCOptions = infoList;
                devParamInfo.videoGraphicQCLabels = options;
            }
        }


        //拍照尺寸
        result = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Snapshot_ImageSize_Capability);
        if (result.isExecedAndSuccess()) {
            JsonRspMsg res = (JsonRspMsg) result;
            String capability = res.dataMap.get("capability");
            if (!StringUtils.isEmpty(capability)) {
                // 分辨率
                String[] options = capability.split(ITEM_SPLIT);
                // Only options are set here; updateLabels pairs them with resource labels
                // afterwards.
                devParamInfo.captureResolutionOptions = options;
            }
        }

        //编码
        result = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_QUERY_Video_ENC_Capability);
        if (result.isExecedAndSuccess()) {
            JsonRspMsg res = (JsonRspMsg) result;
            String capability = res.dataMap.get("capability");
            if (!StringUtils.isEmpty(capability)) {
                // 编码
                String[] options = capability.split(ITEM_SPLIT);
                devParamInfo.videoEncodeOptions = options;
                // Labels share the same array as options, so the device strings are shown as they
                // are.
                devParamInfo.videoEncodeLabels = devParamInfo.videoEncodeOptions;
            }
        }

        // 循环录像
        result = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Video_FileDuration_Capability);
        if (result.isExecedAndSuccess()) {
            JsonRspMsg res = (JsonRspMsg) result;
            String capability = res.dataMap.get("capability");
            if (!StringUtils.isEmpty(capability)) {
                String[] options = capability.split(ITEM_SPLIT);
                devParamInfo.recordFileDurationOptions = options;
                devParamInfo.recordFileDurationLabels = devParamInfo.recordFileDurationOptions;
            }
        }

        // GSensor 碰撞检测
        result = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Snapshot_SensorLevel_Capability);
        if (result.isExecedAndSuccess()) {
            JsonRspMsg res = (JsonRspMsg) result;
            String capability = res.dataMap.get("capability");
            if (!StringUtils.isEmpty(capability)) {
                String[] options = capability.split(ITEM_SPLIT);
                devParamInfo.gSensorOptions = options;
                devParamInfo.gSensorLabels = devParamInfo.gSensorOptions;
            }
        }


        // 停车监控传感器
        result = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Parking_Sensor_Capability);
        if (result.isExecedAndSuccess()) {
            JsonRspMsg res = (JsonRspMsg) result;
            String capability = res.dataMap.get("capability");
            if (!StringUtils.isEmpty(capability)) {
                String[] options = capability.split(ITEM_SPLIT);
                devParamInfo.parkingSensorOptions = options;
                devParamInfo.parkingSensorLabels = devParamInfo.parkingSensorOptions;
            }
        }
        // 语音提示音
        result = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Voice_SpeakerLevelCapability);
        if (result.isExecedAndSuccess()) {
            JsonRspMsg res = (JsonRspMsg) result;
            String capability = res.dataMap.get("capability");
            if (!StringUtils.isEmpty(capability)) {
                String[] options = capability.split(ITEM_SPLIT);
                devParamInfo.voiceSpeakerOptions = options;
            }
        }
        // Runs whether or not the query succeeded, so labels always mirror the current options,
        // including null; updateLabels may later fill both from the command map.
        devParamInfo.voiceSpeakerLabels = devParamInfo.voiceSpeakerOptions;

        // 快录模式
        result = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Parking_DurationLimit_Capability);
        if (result.isExecedAndSuccess()) {
            JsonRspMsg res = (JsonRspMsg) result;
            String capability = res.dataMap.get("capability");
            if (!StringUtils.isEmpty(capability)) {
                String[] options = capability.split(ITEM_SPLIT);
                // Only labels come from this reply; when it is missing, updateLabels substitutes
                // the resource defaults.
                devParamInfo.timelapseRecDurationLabels = options;
            }
        }
        // 工频
        result = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_ANTI_FLICKER_Capability);
        if (result.isExecedAndSuccess()) {
            JsonRspMsg res = (JsonRspMsg) result;
            String capability = res.dataMap.get("capability");
            if (!StringUtils.isEmpty(capability)) {
                String[] options = capability.split(ITEM_SPLIT);
                // A single option is ignored, leaving anti-flicker unset. Numeric entries get a
                // unit, so "50,60,AUTO" becomes the labels "50Hz", "60Hz", "AUTO" while the
                // options stay unchanged.
                if (options.length > 1) {
                    devParamInfo.antiFlickerOptions = options;
                    devParamInfo.antiFlickerLabels = new String[options.length];
                    for (int i = 0; i < options.length; i++) {
                        devParamInfo.antiFlickerLabels[i] = StringUtils.isNumbers(options[i]) ? (options[i] + "Hz") : options[i];
                    }
                }
            }
        }


        // 宽动态范围
        result = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Video_WideDynamic_Capability);
        if (result.isExecedAndSuccess()) {
            JsonRspMsg res = (JsonRspMsg) result;
            String capability = res.dataMap.get("capability");
            if (!StringUtils.isEmpty(capability)) {
                String[] options = capability.split(ITEM_SPLIT);
                devParamInfo.wdrSwitchOptions = options;
            }
        }
        // Without a usable reply, WDR defaults to an OFF/ON switch; loadingSettingItems queries
        // the current WDR value only when there are exactly two options.
        if (devParamInfo.wdrSwitchOptions == null) {
            devParamInfo.wdrSwitchOptions = new String[]{"OFF", "ON"};
        }

        // 屏幕息屏
        result = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Device_ScreenLight_Capability);
        if (result.isExecedAndSuccess()) {
            JsonRspMsg res = (JsonRspMsg) result;
            String capability = res.dataMap.get("capability");
            if (!StringUtils.isEmpty(capability)) {
                String[] options = capability.split(ITEM_SPLIT);
                devParamInfo.screenDormantOptions = options;
            }
        }
        // As with the speaker level, labels are copied outside the success check and mirror the
        // options even when they are null.
        devParamInfo.screenDormantLabels = devParamInfo.screenDormantOptions;

        // 停车模式
        result = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Parking_Mode_Capability);
        if (result.isExecedAndSuccess()) {
            JsonRspMsg res = (JsonRspMsg) result;
            String capability = res.dataMap.get("capability");
            if (!StringUtils.isEmpty(capability)) {
                String[] options = capability.split(ITEM_SPLIT);
                devParamInfo.parkModeOptions = options;
            }
            // Labels are a copy, so renaming the first entry does not change the options sent to
            // the device: "OFF,ON" gives the labels "PowerOff","ON" while the options stay
            // "OFF","ON".
            if (devParamInfo.parkModeOptions != null) {
                devParamInfo.parkModeLabels = Arrays.copyOf(devParamInfo.parkModeOptions, devParamInfo.parkModeOptions.length);
                if (devParamInfo.parkModeLabels != null && devParamInfo.parkModeLabels.length > 0) {
                    if ("OFF".equalsIgnoreCase(devParamInfo.parkModeLabels[0])) {
                        devParamInfo.parkModeLabels[0] = "PowerOff";
                    }
                }
            }
        }

        // Runs last so it sees the options filled in above.
        updateLabels(device);
    }

    @Override
    public RspMsg loadingSettingItems(Device device) {

        RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Play_GetCameraNum);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_QUERY_Video_ENC);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_QUERY_Voice_SpeakerLevel);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_QUERY_Voice_Microphone);
        // Depends on the wdrSwitchOptions set by loadingSettingCapability; with the OFF/ON default
        // this query is always sent.
        if (device.params.wdrSwitchOptions != null && device.params.wdrSwitchOptions.length == 2) {
            RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Video_WideDynamic);
        }

        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Power_Supply);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Parking_TimeLapseSwitch);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Parking_DurationLimit);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Video_Horizontal_MIRROR);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Video_Vertical_FLIP);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Video_Watermark);

        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_ANTI_FLICKER);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Snapshot_SensorLevel);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Parking_Sensor);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_QUERY_Video_RecordResolution);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Video_FileDuration);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_QUERY_Voice_Tone);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_QUERY_Voice_StartUp);


        // The screen light query is skipped when the model is empty or is "X1" or "2950".
        if (!StringUtils.isEmpty(device.model) && !device.model.equals("X1") && !device.model.equals("2950")) {
            RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Device_ScreenLight);
        }

        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Parking_Mode);

        RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_Query_Rear_Mirror);
        return new RspMsg();
    }

    @Override
    public void updateLabels(Device device) {

        DeviceParamInfo devParamInfo = device.params;
        Map<String, MyCmd> cmdMap = device.cmdMap.getAllCmdMap();

        if (devParamInfo.captureResolutionOptions != null) {
            // 必须配套，和 options 一一对应
            devParamInfo.captureResolutionLabels = mContext.getResources().getStringArray(R.array.hisi_capture_size_labels);

            if (devParamInfo.captureResolutionLabels.length != devParamInfo.captureResolutionOptions.length) {
                devParamInfo.captureResolutionLabels = devParamInfo.captureResolutionOptions;
            }
        }

        // A null or empty array takes the resource defaults.
        if (devParamInfo.timelapseRecDurationLabels == null
                || devParamInfo.timelapseRecDurationLabels.length <= 0) {
            devParamInfo.timelapseRecDurationLabels = mContext.getResources().getStringArray(R.array.hisi_quick_video_duration_labels);
        }

        // When the device reported no speaker levels, the options come from the command map entry
        // keyed by the capability command's enum name. The labels fall back to those options when
        // the entry has none; with no such entry, both stay as they were.
        if (devParamInfo.voiceSpeakerOptions == null
                || devParamInfo.voiceSpeakerOptions.length <= 0) {
            MyCmd cmd = cmdMap.get(AbsApi.Config_Voice_SpeakerLevelCapability.name());
            if (cmd != null) {
                devParamInfo.voiceSpeakerOptions = cmd.options;
                devParamInfo.voiceSpeakerLabels = cmd.labels != null ? cmd.labels : cmd.options;
            }
        }
    }
}
