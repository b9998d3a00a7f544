/*
 * Capability set for one brand that removes display-mode and capture-resolution menus and relabels
 * time-lapse as 1–3 second intervals. It maps VIDEO_INV to LAPSE_REC, queries its own 14 topics
 * and hides two more items after loading.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.capability.brand;

import com.dalterex.app.core.custom.impl.soc.jieli.capability.JlBaseCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.sp.JlFhAppCapability;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;

/**
 * 特殊功能实现
 */
public class YiluJlCapability extends JlBaseCapability {
    public YiluJlCapability(Device dev) {
        super(dev);
    }

    /**
     * Hides the base static factory and returns a JlFhAppCapability, not a YiluJlCapability.
     */
    public static JlBaseCapability getCapabilityByModel(Device dev) {
        return new JlFhAppCapability(dev);
    }

    /**
     * 设置能力类
     */
    @Override
    public void loadingSettingCapability(Device dev) {
        super.loadingSettingCapability(dev);

        dev.params.displayModeOptions = null;
        dev.params.displayModeLabels = null;

        dev.params.captureResolutionOptions = null;
        dev.params.captureResolutionLabels = null;

        // Same four option values as the base; only the labels change from milliseconds to
        // seconds.
        dev.params.timelapseRecFrameRateOptions = new String[]{"0", "1", "2", "3",};
        dev.params.timelapseRecFrameRateLabels = new String[]{"off", "1SEC", "2SEC", "3SEC",};
    }

    @Override
    protected void initMutilTopicCmd() {
        super.initMutilTopicCmd();

        // Overwrites the entry super just added, so VIDEO_INV maps to LAPSE_REC.
        cmdMap.put("VIDEO_INV", new MyCmd("LAPSE_REC"));
    }

    @Override
    protected void initQueryCmd(Device dev) {
        // Does not call super, so only these 14 topics are queried.
        supportTopics.add("VIDEO_PARAM");//获取录像分辨率

        supportTopics.add("PHOTO_QUALITY");
        supportTopics.add("VIDEO_MIC");
        supportTopics.add("VIDEO_DATE");
        supportTopics.add("KEY_VOICE");
        //提示音
        supportTopics.add("BOARD_VOICE");

        supportTopics.add("LIGHT_FRE");
        supportTopics.add("GRA_SEN");
        supportTopics.add("VIDEO_PAR_CAR");

        supportTopics.add("LAPSE_REC");
        supportTopics.add("VIDEO_LOOP");

        supportTopics.add("TF_CAP");
        supportTopics.add("SD_STATUS");
        supportTopics.add("PULL_VIDEO_STATUS");
    }

    @Override
    public RspMsg loadingSettingItems(Device dev) {
        // super already ran the base hideUnSupportMenu, so these two hides are added on top of the
        // base's three.
        RspMsg rs = super.loadingSettingItems(dev);

        dev.params.motionCheck = -1;
        dev.params.autoScreenSaverDuration = -1;
        return rs;
    }

}
