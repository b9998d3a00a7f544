/*
 * Capability set for one brand that uses the base topics and hide step. It removes the
 * display-mode, capture-resolution and capture-quality menus from the base settings.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.capability.brand;

import com.dalterex.app.core.custom.impl.soc.jieli.capability.JlBaseCapability;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;

/**
 * 特殊功能实现
 */
public class PioneerJlCapability extends JlBaseCapability {
    public PioneerJlCapability(Device dev) {
        super(dev);
    }

    /**
     * Hides the base static factory so callers through this class get this subclass.
     */
    public static JlBaseCapability getCapabilityByModel(Device dev) {
        return new PioneerJlCapability(dev);
    }

    /**
     * 设置能力类
     */
    @Override
    public void loadingSettingCapability(Device dev) {
        // Base values are loaded first; the nulls below then remove whole menus, options and
        // labels together.
        super.loadingSettingCapability(dev);

        dev.params.displayModeOptions = null;
        dev.params.displayModeLabels = null;

        dev.params.captureResolutionOptions = null;
        dev.params.captureResolutionLabels = null;

        dev.params.captureQualityOptions = null;
        dev.params.captureQualityLabels = null;
    }

    @Override
    protected void initMutilTopicCmd() {
        super.initMutilTopicCmd();
    }

    /**
     * Pure delegation, so the base hideUnSupportMenu runs unchanged.
     */
    @Override
    public RspMsg loadingSettingItems(Device dev) {
        return super.loadingSettingItems(dev);
    }

}
