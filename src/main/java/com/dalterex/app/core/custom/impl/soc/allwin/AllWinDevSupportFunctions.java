/*
 * Turns on reset, firmware-version display, and Wi-Fi name and password editing on top of the
 * default support flags for this device.
 */
package com.dalterex.app.core.custom.impl.soc.allwin;

import com.dalterex.app.core.custom.function.DftDevSupportFunctions;
import com.dalterex.app.core.modules.camera.model.Device;

public class AllWinDevSupportFunctions extends DftDevSupportFunctions {

	public AllWinDevSupportFunctions(Device dev) {
		super(dev);
		this.isCanResetDevice = true;
		this.isCanDisplayFwVer = true;
		this.isCanModifyWifiName = true;
		this.isCanModifyWifiPwd = true;
	}

}
