/*
 * Changes the device's auto screen-saver duration optimistically: the new value is written into
 * dev.params before the command is sent, and the previous value is put back when the reply carries
 * a nonzero faultNo.
 */
package com.dalterex.app.core.custom.impl.soc.allwin;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.RspMsg;

public class AllWinDevApiSender extends AbsDevApiSender {

	@Override
	public RspMsg setIntoScreenSaverDuration(Device dev, int time) {
		int oldTime = dev.params.autoScreenSaverDuration;
		dev.params.autoScreenSaverDuration = time;
		RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev,
				AbsApi.Config_Device_ScreenLight);
		// A failed send restores oldTime, so dev.params keeps matching what the device actually
		// holds.
		if (0 != rsp.faultNo) {
			dev.params.autoScreenSaverDuration = oldTime;
		}
		return rsp;
	}

}
