/*
 * Supplies the device's setting choices and loads current setting values. loadingSettingCapability
 * fills speaker-volume and G-sensor choices, each as an options array of values paired by index
 * with a labels array, then calls updateLabels, which does nothing here.
 */
package com.dalterex.app.core.custom.impl.soc.nello;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.RspMsg;

public class NelloSettingRouter extends AbsDeviceSettingRouter {

	public NelloSettingRouter(Context context) {
		super(context);
	}

	@Override
	public void loadingSettingCapability(Device device) {
		super.loadingSettingCapability(device);
		DeviceParamInfo dev = device.params;
		dev.voiceSpeakerOptions = new String[] {"0", "5", "12", "20"};
		dev.voiceSpeakerLabels = new String[] { "off", "low", "middle", "high" };
		dev.gSensorOptions = new String[]{"254", "14", "12", "8"};
		dev.gSensorLabels = new String[]{"off", "low", "middle", "high"};
		updateLabels(device);
	}

	@Override
	public void updateLabels(Device device) {
		
	}

	@Override
	public RspMsg loadingSettingItems(Device device) {
		// Retries once: if the first request fails, a second one is made and its result is
		// returned whatever it is.
		RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_All_Items_Value);
		if(!rspMsg.isSuccess()) rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_All_Items_Value);
		return rspMsg;
	}
}
