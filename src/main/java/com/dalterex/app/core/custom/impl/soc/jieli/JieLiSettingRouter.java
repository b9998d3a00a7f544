/*
 * Loads and labels device settings by delegating to a JlBaseCapability chosen by JieliSPDetector.
 * The capability is detected on first use and cached in the router, so later calls reuse it
 * whichever device they pass. loadingSettingCapability ends by refreshing the labels.
 */
package com.dalterex.app.core.custom.impl.soc.jieli;

import android.content.Context;

import com.dalterex.app.core.custom.impl.soc.jieli.capability.JlBaseCapability;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;

public class JieLiSettingRouter extends AbsDeviceSettingRouter {

    private JlBaseCapability capability;
    /**
     * Guards loadingSettingItems against a second call while one is running; that call returns a
     * default RspMsg without loading anything.
     */
    private boolean isLoading = false;

    public JieLiSettingRouter(Context ctxt) {
        super(ctxt);
    }

    public JlBaseCapability getCapability(Device dev) {
        if (capability == null) {
            this.capability = JieliSPDetector.getCapability(dev);
        }
        return this.capability;
    }

    @Override
    public void loadingSettingCapability(Device dev) {
        super.loadingSettingCapability(dev);
        getCapability(dev).loadingSettingCapability(dev);
        this.updateLabels(dev);
    }

    @Override
    public RspMsg loadingSettingItems(Device dev) {
        if(isLoading)
            return new RspMsg();
        isLoading = true;
        super.loadingSettingItems(dev);
        RspMsg rspMsg = getCapability(dev).loadingSettingItems(dev);
        isLoading = false;
        return rspMsg;
    }

    @Override
    public void updateLabels(Device dev) {
        getCapability(dev).updateLabels(dev);
    }

}
