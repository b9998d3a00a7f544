/*
 * Variant of the Jieli capability that keeps the base setting options but drops some of their
 * label arrays. It also replaces timelapse with a four-step choice and declares its own query
 * topics. The setting hooks call the base version first and then override parts of dev.params. In
 * contrast, initQueryCmd adds topics directly without calling the base method. Item loading is
 * left to the base class unchanged.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.capability.sp;

import com.dalterex.app.core.custom.impl.soc.jieli.capability.JlBaseCapability;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.transport.model.RspMsg;

public class JlFhNornalJlCapability extends JlBaseCapability {

    public JlFhNornalJlCapability(Device dev) {
        super(dev);
    }

    /**
     * The brand switch has no cases, so every device gets this class whatever its model and brand.
     */
    public static JlBaseCapability getCapabilityByModel(Device device) {
        if (StringUtils.isEmpty(device.model) || StringUtils.isEmpty(device.brand)) {
            return new JlFhNornalJlCapability(device);
        }

        switch (device.brand) {
        }

        return new JlFhNornalJlCapability(device);
    }

    @Override
    public void loadingSettingCapability(Device dev) {
        super.loadingSettingCapability(dev);
        DeviceParamInfo dpi = dev.params;
        // Index-paired with the labels on the next line, for example "3" shows as "3SEC". The
        // helper turns a device gap of 500 into 3.
        dpi.timelapseRecFrameRateOptions = new String[]{"0", "1", "2", "3"};
        dpi.timelapseRecFrameRateLabels = new String[]{"OFF", "1SEC", "2SEC", "3SEC"};
        // Only the label arrays are cleared here. The matching option arrays keep the values the
        // base call set.
        dpi.displayModeLabels = null;
        dpi.antiFlickerLabels = null;
        dpi.autoScreenSaverDurationLabels = null;

        dpi.movieExposureLabels = null;
        dpi.captureResolutionLabels = null;

    }

    @Override
    protected void initMutilTopicCmd() {
        super.initMutilTopicCmd();
        // VIDEO_INV is sent as the LAPSE_REC command. LAPSE_REC is also listed among the query
        // topics below.
        cmdMap.put("VIDEO_INV", new MyCmd("LAPSE_REC"));
    }

    @Override
    protected void initQueryCmd(Device dev) {
        // The base initQueryCmd is not called, so the base class contributes no topics here.
        // supportTopics gets only these entries plus whatever it already held.
        supportTopics.add("VIDEO_LOOP");// 循环录像
        supportTopics.add("VIDEO_MIC");// 录音
        supportTopics.add("BOARD_VOICE");// 开机声音
        supportTopics.add("VIDEO_DATE");// 视频时间戳
        supportTopics.add("PHOTO_QUALITY");// 拍照画质等级
        supportTopics.add("VIDEO_PARAM");// 录像参数
        supportTopics.add("LAPSE_REC");// 延时摄影录像(时间间隔)
        supportTopics.add("GRA_SEN");// 重力感应
        supportTopics.add("VIDEO_PAR_CAR");// 停车监控
        supportTopics.add("TF_CAP");// 获取sd卡信息和剩余容量
        supportTopics.add("SD_STATUS");// 获取SD卡状态

        supportTopics.add("PULL_VIDEO_STATUS");// 后置摄像头状态

    }

    @Override
    public RspMsg loadingSettingItems(Device device) {
        // Pure delegation: no parameter is overridden after loading.
        return super.loadingSettingItems(device);
    }

}
