/*
 * Marks device reset and Wi-Fi name and password changes as supported for a GoPlus device. All
 * other capabilities keep their DftDevSupportFunctions defaults.
 */
package com.dalterex.app.core.custom.impl.soc.goplus;

import com.dalterex.app.core.custom.function.DftDevSupportFunctions;
import com.dalterex.app.core.modules.camera.model.Device;

public class GoPlusDevSupportFunctions extends DftDevSupportFunctions {

	private GoPlusDevSupportFunctions(Device device) {
		super(device);
		isCanResetDevice = true;
		isCanModifyWifiName = true;
		isCanModifyWifiPwd = true;
	}
	
	/**
	 * Builds a new object on every call, not a shared singleton.
	 */
	public static GoPlusDevSupportFunctions getInstance(Device device) {
		return new GoPlusDevSupportFunctions(device);
	}

}
