/*
 * Capability set for one brand that uses the base topics and settings without the display-mode
 * menu. It replaces the hide step with its own set of items.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.capability.brand;

import com.dalterex.app.core.custom.impl.soc.jieli.capability.JlBaseCapability;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;

/**
 * 特殊功能实现
 */
public class PeztioJlCapability extends JlBaseCapability {
    public PeztioJlCapability(Device dev) {
        super(dev);
    }

    /**
     * Hides the base static factory so callers through this class get this subclass.
     */
    public static JlBaseCapability getCapabilityByModel(Device dev) {
        return new PeztioJlCapability(dev);
    }

    /**
     * 设置能力类
     */
    @Override
    public void loadingSettingCapability(Device dev) {
        super.loadingSettingCapability(dev);

        dev.params.displayModeOptions = null;
        dev.params.displayModeLabels = null;
    }

    @Override
    protected void initMutilTopicCmd() {
        super.initMutilTopicCmd();
    }

    @Override
    public RspMsg loadingSettingItems(Device dev) {
        return super.loadingSettingItems(dev);
    }

    @Override
    protected void hideUnSupportMenu(Device dev) {

        // No super call, so the base's displayMode and autoPowerOffDuration hides are not applied;
        // motionCheck is set here itself.
        dev.params.captureQuality = -1;
        dev.params.startupVoiceSwitch = -1;
        dev.params.timelapseRecFrameRate = -1;

        dev.params.motionCheck = -1;
        dev.params.autoScreenSaverDuration = -1;
    }
}
