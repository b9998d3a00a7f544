/*
 * Jieli capability for a robot variant, with a factory that hands the brand "HP" to a different
 * capability class. The setting hooks run the base version first and then override options, labels
 * and two parameter values. The query topic list is built directly, without the base initQueryCmd.
 * Timelapse here is a two-state choice between "0" and "500" rather than a list of intervals.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.capability.sp;

import com.dalterex.app.core.custom.impl.soc.jieli.capability.JlBaseCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.brand.MizhiJlCapabilityCapability;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.transport.model.RspMsg;

public class JlHornorRobotCapability extends JlBaseCapability {
    public JlHornorRobotCapability(Device dev) {
        super(dev);
    }

    /**
     * capability stays null when the model or brand is empty, or when the brand matches no case.
     * In those cases the last line falls back to this class, so the method never returns null.
     */
    public static JlBaseCapability getCapabilityByModel(Device device) {
        JlBaseCapability capability = null;
        if (StringUtils.isEmpty(device.model) || StringUtils.isEmpty(device.brand)) {
            capability = null;
        } else {
            switch (device.brand) {
                // The brand match is exact and case-sensitive, so "hp" falls through to the
                // default class.
                case "HP":
                    capability = new MizhiJlCapabilityCapability(device);
                    break;
            }
        }

        return null == capability ? new JlHornorRobotCapability(device) : capability;
    }

    @Override
    public void loadingSettingCapability(Device dev) {
        super.loadingSettingCapability(dev);
        DeviceParamInfo dpi = dev.params;
        // Paired by index with the labels: "0" is "off" and "500" is "on".
        dpi.timelapseRecFrameRateOptions = new String[]{"0", "500"};
        dpi.timelapseRecFrameRateLabels = new String[]{"off", "on"};
        dpi.displayModeLabels = null;
        dpi.antiFlickerLabels = null;
        dpi.autoScreenSaverDurationLabels = null;

        dpi.movieExposureLabels = null;
        dpi.captureResolutionLabels = null;
    }

    @Override
    protected void initQueryCmd(Device dev) {
        // The base initQueryCmd is not called, so no base topics are added. Unlike the sibling
        // variants, VIDEO_INV is added as a topic here rather than being mapped to LAPSE_REC in
        // the command map.
        supportTopics.add("VIDEO_LOOP");// 循环录像
        supportTopics.add("VIDEO_MIC");// 录音
        supportTopics.add("VIDEO_DATE");// 视频时间戳
        supportTopics.add("PHOTO_QUALITY");// 拍照画质等级
        supportTopics.add("VIDEO_PARAM");// 录像参数
        supportTopics.add("VIDEO_INV");// 延时摄影录像
        supportTopics.add("GRA_SEN");// 重力感应
        supportTopics.add("VIDEO_PAR_CAR");// 停车监控

        supportTopics.add("TF_CAP");// 获取sd卡信息和剩余容量
        supportTopics.add("SD_STATUS");// 获取SD卡状态
        supportTopics.add("PULL_VIDEO_STATUS");// 后置摄像头状态
    }

    @Override
    public RspMsg loadingSettingItems(Device device) {
        RspMsg rspMsg = super.loadingSettingItems(device);

        // Written after the base load so it replaces the value read from the device.
        // startupVoiceSwitch below is handled the same way.
        device.params.toneSwitch = -1;

        device.params.startupVoiceSwitch = -1;
        return rspMsg;
    }

}
