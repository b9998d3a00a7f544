/*
 * Builds the values for the record start/stop and camera switch commands. Applies sync responses
 * about record state, camera count and the current camera to the Device. Record command values
 * come from option strings in the device's command map, looked up by the AbsApi name.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.mstar.helper.MStarDeviceMsgHelper;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.util.Map;

public class MStarLiveHanlder extends MStarAbsHandler {

	@Override
	public void handleMailMsg(Device device, Object mailObj, Object extraObj) {

	}

	@Override
	public String getSendCmdDetail(AbsApi api, SendMsg msg) {
		Device device = (Device) msg.device;
		String retStr = "";
		// The map is keyed by AbsApi enum names, so each api read from it below needs an entry or
		// cmd is null.
		Map<String, MyCmd> cmdAllMap = device.cmdMap.getAllCmdMap();

		switch (api) {
		// paramObj must be an Integer: 1 selects options[1] and any other value selects
		// options[0].
		case Media_Video_SetRecordStatus:
			// 设置开始录像
			int isRecordStart = (Integer) msg.paramObj;
			MyCmd cmd = cmdAllMap.get(AbsApi.Media_Video_SetRecordStatus.name());
			retStr = isRecordStart == 1 ? cmd.options[1] : cmd.options[0];
			break;

		// The camera identifier in paramObj is sent unchanged and must be a String.
		case Media_Play_SwitchCamera:
			// 设置切换摄像头
			retStr = (String) msg.paramObj;
			break;

		}
		return retStr;
	}

	@Override
	public void handleSynMsg(AbsApi api, RspMsg args) {
		if (args.faultNo != 0 || args.dataMap == null) {
			return;
		}
		Map<String, String> dataMap = args.dataMap;
		Device device = (Device) args.device;
		switch (api) {

		// The status is read with a lowercased key. A missing or empty status leaves recordInfo as
		// it was. "Recording" in any letter case marks it started, and any other text marks it
		// stopped.
		case Media_Video_GetRecordStatus:
			//录像状态回复
			String status = dataMap.get("Camera.Preview.MJPEG.status.record".toLowerCase());
			if (!StringUtils.isEmpty(status)) {
				if (status.equalsIgnoreCase("Recording")) {
					device.recordInfo.started();
				} else {
					device.recordInfo.stoped();
				}
			}
			break;

		// Camera-count responses go to the device's helper along with the raw data map.
		case Media_Play_GetCameraNum:
			//获取通道个数返回
			getHelper(device).handleCameraNum(device, dataMap);
			break;

		// Present-info responses are handled by the static helper method with the device and data
		// map.
		case Media_Play_GetCameraPresentInfo:
			//获取当前的通道号及播放路径属性
			getHelper(device);
			MStarDeviceMsgHelper.handleCameraPresentInfo(
								device, dataMap);
			break;

		}
	}

}
