/*
 * Capability set for one brand that removes several base setting menus, relabels time-lapse as 1–3
 * second intervals and maps VIDEO_INV to LAPSE_REC. One model also loses its recording resolution
 * list. It queries its own topic list and extends the base hide step.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.capability.brand;

import com.dalterex.app.core.custom.impl.soc.jieli.capability.JlBaseCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.sp.JlFhAppCapability;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

/**
 * 特殊功能实现
 */
public class PasensJlCapability extends JlBaseCapability {
    public PasensJlCapability(Device dev) {
        super(dev);
    }

    /**
     * Hides the base static factory and returns a JlFhAppCapability, not a PasensJlCapability.
     */
    public static JlBaseCapability getCapabilityByModel(Device dev) {
        return new JlFhAppCapability(dev);
    }

    /**
     * 设置能力类
     */
    @Override
    public void loadingSettingCapability(Device dev) {
        // Unlike label-only clearing, both options and labels are nulled here for each removed
        // menu.
        super.loadingSettingCapability(dev);

        dev.params.displayModeOptions = null;
        dev.params.displayModeLabels = null;

        dev.params.captureResolutionOptions = null;
        dev.params.captureResolutionLabels = null;

        dev.params.antiFlickerLabels = null;
        dev.params.antiFlickerOptions = null;

        dev.params.autoScreenSaverDurationLabels = null;
        dev.params.autoScreenSaverDurationOptions = null;

        dev.params.movieExposureLabels = null;
        dev.params.movieExposureOptions = null;

        // Same option values as the base, but the labels become 1–3 second intervals instead of
        // milliseconds.
        dev.params.timelapseRecFrameRateOptions = new String[]{"0", "1", "2", "3"};
        dev.params.timelapseRecFrameRateLabels = new String[]{"off", "1SEC", "2SEC", "3SEC"};

        // Runs only when both model and brand are non-empty. The model is lowercased, so "M1Pro"
        // matches "m1pro", which loses the recording resolution list.
        if (!StringUtils.isEmpty(dev.model) && !StringUtils.isEmpty(dev.brand)) {
            String model = dev.model.toLowerCase();
            switch (model) {
                case "m1pro":

                    dev.params.videoGraphicQCOptions = null;
                    dev.params.videoGraphicQCLabels = null;

                    break;
            }
        }
    }

    @Override
    protected void initMutilTopicCmd() {
        super.initMutilTopicCmd();
        // Overwrites the entry super just added, so VIDEO_INV maps to LAPSE_REC.
        cmdMap.put("VIDEO_INV", new MyCmd("LAPSE_REC"));
    }

    @Override
    protected void initQueryCmd(Device dev) {
        // Does not call super, so only these 13 topics are queried.
        supportTopics.add("VIDEO_PARAM");//获取录像分辨率

        supportTopics.add("PHOTO_QUALITY");
        supportTopics.add("VIDEO_MIC");
        supportTopics.add("VIDEO_DATE");
        supportTopics.add("KEY_VOICE");
        supportTopics.add("LIGHT_FRE");
        supportTopics.add("GRA_SEN");
        supportTopics.add("VIDEO_PAR_CAR");
        supportTopics.add("VIDEO_INV");
        supportTopics.add("VIDEO_LOOP");

        supportTopics.add("TF_CAP");
        supportTopics.add("SD_STATUS");
        supportTopics.add("PULL_VIDEO_STATUS");
    }

    @Override
    protected void hideUnSupportMenu(Device dev) {
        // Calls super first, so the base's three hidden items stay hidden alongside these.
        super.hideUnSupportMenu(dev);
        dev.params.motionCheck = -1;
        dev.params.autoScreenSaverDuration = -1;
        dev.params.startupVoiceSwitch = -1;
    }
}
