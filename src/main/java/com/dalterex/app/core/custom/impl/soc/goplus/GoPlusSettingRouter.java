/*
 * Routes GoPlus setting calls to a capability object from GoPlusSPDetector after running the base
 * router's own steps.
 */
package com.dalterex.app.core.custom.impl.soc.goplus;

import android.content.Context;

import com.dalterex.app.core.custom.impl.soc.goplus.capability.GPBaseCapability;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;

public class GoPlusSettingRouter extends AbsDeviceSettingRouter{
    private boolean isLoading = false;
    private GPBaseCapability capability;

    public GoPlusSettingRouter(Context context) {
        super(context);
    }

    public GPBaseCapability getCapability(Device dev){
        // Keeps the first capability obtained for this router and returns it for any later device.
        if(capability!=null){
            return capability;
        }
        return (capability =  GoPlusSPDetector.getCapability(dev));
    }

    @Override
    public void loadingSettingCapability(Device dev) {
        super.loadingSettingCapability(dev);
        getCapability(dev).loadingSettingCapability(dev);
        // update labels
        updateLabels(dev);
    }

    @Override
    public RspMsg loadingSettingItems(Device dev) {
        // A call that arrives while items are loading returns an empty RspMsg instead of loading
        // again.
        if(isLoading){
            return new RspMsg();
        }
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
