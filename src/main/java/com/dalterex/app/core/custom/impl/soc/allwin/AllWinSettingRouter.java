/*
 * Loads device settings by sending the all-capability and all-item-value commands. Each command is
 * retried once when the first reply is not a success, and the second reply is the one that counts.
 * Label updating does nothing here.
 */
package com.dalterex.app.core.custom.impl.soc.allwin;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.RspMsg;

public class AllWinSettingRouter extends AbsDeviceSettingRouter {
	public AllWinSettingRouter(Context context) {
		super(context);
	}

	@Override
	public void loadingSettingCapability(Device dev) {
		// The base capability loading runs before the AllWin-specific capability query.
		super.loadingSettingCapability(dev);

		DeviceParamInfo params = dev.params;
		RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev,
				AbsApi.Config_All_Capability);
		if (!rsp.isSuccess()) {
			rsp = RemoteOptor.synSendCtrlCmd(dev,
					AbsApi.Config_All_Capability);
		}
		updateLabels(dev);
	}

	@Override
	public RspMsg loadingSettingItems(Device dev) {
		
		RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev,
				AbsApi.Config_All_Items_Value);
		if (!rsp.isSuccess()) {
			rsp = RemoteOptor.synSendCtrlCmd(dev,
					AbsApi.Config_All_Items_Value);
		}
		return rsp;
	}

	@Override
	public void updateLabels(Device dev) {
	}
}
