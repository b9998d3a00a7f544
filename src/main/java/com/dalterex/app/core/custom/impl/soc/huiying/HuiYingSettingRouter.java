/*
 * Loads this family's setting capabilities with a single Config_All_Capability command, retrying
 * once if it fails. Label updating is a no-op.
 */
package com.dalterex.app.core.custom.impl.soc.huiying;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.RspMsg;

public class HuiYingSettingRouter extends AbsDeviceSettingRouter {
    public HuiYingSettingRouter(Context context) {
        super(context);
    }

    @Override
    public void loadingSettingCapability(Device device) {
        // The base loading runs first. The capability command is then sent, and sent again once on
        // failure, with the retry's result ignored, before updateLabels runs.
        super.loadingSettingCapability(device);
        DeviceParamInfo paramInfo = device.params;
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_All_Capability);
        if (!rsp.isSuccess()) {
            RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_All_Capability);
        }
        updateLabels(device);
    }

    @Override
    public RspMsg loadingSettingItems(Device device) {
        // Sends the same retry-once capability command as above, but returns the second response
        // when a retry happens.
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_All_Capability);
        if (!rsp.isSuccess()) {
            rsp = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_All_Capability);
        }
        return rsp;
    }

    @Override
    public void updateLabels(Device device) {
    }
}
