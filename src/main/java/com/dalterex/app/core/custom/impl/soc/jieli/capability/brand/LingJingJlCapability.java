/*
 * Capability set for one brand that reuses the base settings and changes the recording
 * resolutions, durations and time-lapse labels. It maps VIDEO_INV to LAPSE_REC and queries a
 * shorter, self-contained topic list.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.capability.brand;

import com.dalterex.app.core.custom.impl.soc.jieli.capability.JlBaseCapability;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.RspMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊功能实现
 */
public class LingJingJlCapability extends JlBaseCapability {
    public LingJingJlCapability(Device dev) {
        super(dev);
    }

    /**
     * 设置能力类
     */
    @Override
    public void loadingSettingCapability(Device dev) {
        // The base runs first, so any field not reassigned below, such as the g-sensor or
        // capture-quality arrays, keeps the base value.
        super.loadingSettingCapability(dev);
        // Three resolutions with positional indexes: 0 is 2560x1440 ("1440P"), 1 is 1920x1080
        // ("1080P") and 2 is 1280x720 ("720P").
        List<DeviceParamInfo.RecordResolutionInfo> infos = new ArrayList<>();

        DeviceParamInfo.RecordResolutionInfo info0 = new DeviceParamInfo.RecordResolutionInfo();
        info0.format = "1";
        info0.height = 1440;
        info0.width = 2560;
        info0.audioSample = "8000";
        info0.fps = "30";
        info0.index = 0;
        DeviceParamInfo.RecordResolutionInfo info1 = new DeviceParamInfo.RecordResolutionInfo();
        info1.format = "1";
        info1.height = 1080;
        info1.width = 1920;
        info1.audioSample = "8000";
        info1.fps = "30";
        info1.index = 1;
        DeviceParamInfo.RecordResolutionInfo info2 = new DeviceParamInfo.RecordResolutionInfo();
        info2.format = "1";
        info2.height = 720;
        info2.width = 1280;
        info2.audioSample = "8000";
        info2.fps = "30";
        info2.index = 2;
        infos.add(info0);
        infos.add(info1);
        infos.add(info2);
        dev.params.videoGraphicQCOptions = infos;
        dev.params.videoGraphicQCLabels = new String[]{"1440P", "1080P", "720P"};
        // Same four options as the base, but relabelled 1/3/5 minutes instead of 3/5/10.
        dev.params.recordFileDurationOptions = new String[]{"0", "1", "2", "3"};
        dev.params.recordFileDurationLabels = new String[]{"OFF", "1MIN", "3MIN", "5MIN",};
        dev.params.timelapseRecFrameRateOptions = new String[]{"0", "1", "2", "3"};
        dev.params.timelapseRecFrameRateLabels = new String[]{"OFF", "1SEC", "2SEC", "3SEC"};

        // Only the labels are cleared; the matching option arrays from the base remain set.
        dev.params.displayModeLabels = null;
        dev.params.antiFlickerLabels = null;
        dev.params.autoScreenSaverDurationLabels = null;
        dev.params.movieExposureLabels = null;
        dev.params.captureResolutionLabels = null;
    }
    @Override
    protected void initMutilTopicCmd() {
        super.initMutilTopicCmd();
        // Overwrites the entry super just added, so the key VIDEO_INV ends up mapped to the
        // command LAPSE_REC.
        cmdMap.put("VIDEO_INV", new MyCmd("LAPSE_REC"));
    }

    @Override
    protected void initQueryCmd(Device dev) {
        // Does not call super, so none of the base topics are added; the list holds exactly these
        // 12 topics.
        supportTopics.add("VIDEO_LOOP");
        supportTopics.add("VIDEO_MIC");

        //提示音
        supportTopics.add("BOARD_VOICE");
        supportTopics.add("VIDEO_DATE");
        supportTopics.add("PHOTO_QUALITY");
        supportTopics.add("VIDEO_PARAM");
        supportTopics.add("LAPSE_REC");
        supportTopics.add("GRA_SEN");
        supportTopics.add("VIDEO_PAR_CAR");

        supportTopics.add("TF_CAP");
        supportTopics.add("SD_STATUS");
        supportTopics.add("PULL_VIDEO_STATUS");
    }

    @Override
    public RspMsg loadingSettingItems(Device dev) {
        // Pure delegation, so the base hideUnSupportMenu applies unchanged.
        return super.loadingSettingItems(dev);
    }

}
