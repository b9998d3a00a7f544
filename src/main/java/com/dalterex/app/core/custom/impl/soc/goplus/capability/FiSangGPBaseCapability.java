/*
 * Capability variant whose praserMenu and loadingSettingItems overrides only delegate to
 * GPBaseCapability, and whose hideUnSupportMenu and updateLabels are empty like the base ones, so
 * it parses and refreshes settings exactly as the base class does and hides nothing.
 */
package com.dalterex.app.core.custom.impl.soc.goplus.capability;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.RspMsg;

import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;

public class FiSangGPBaseCapability extends GPBaseCapability {

	public FiSangGPBaseCapability(Device device) {
		super(device);
	}

	@Override
	protected void praserMenu(ArrayList<GPXMLParse.GPXMLSetting> settingList,
			Device device, DeviceParamInfo paramInfo) {
		super.praserMenu(settingList, device, paramInfo);
	}

	@Override
	public RspMsg loadingSettingItems(Device device) {
		return super.loadingSettingItems(device);
	}

	@Override
	protected void hideUnSupportMenu(Device device) {
	}

	@Override
	public void updateLabels(Device device) {
	}
}
