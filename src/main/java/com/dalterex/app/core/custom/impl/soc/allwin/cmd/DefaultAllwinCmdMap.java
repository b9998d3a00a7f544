/*
 * Fills the inherited cmdMap, keyed by AbsApi constant names, with MyCmd objects. Each MyCmd holds
 * a relative HTTP request path and, for most entries, the matching command code. Setter paths end
 * with an open "par=" or "str=" parameter so a value can follow; getter paths are complete. The
 * initMap method finishes by calling hideUnSupportMenu, which this class overrides to do nothing.
 */
package com.dalterex.app.core.custom.impl.soc.allwin.cmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.DefaultCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;

public class DefaultAllwinCmdMap extends DefaultCmdMap {

	@Override
	protected void initMap() {
		cmdMap.put(AbsApi.Basic_Msg_MailBox.name(),new MyCmd(""));//虚拟api用于处理信箱消息
		//Config_APIS
		cmdMap.put(AbsApi.Config_Video_RecordResolution.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1001&par=","1001"));
		cmdMap.put(AbsApi.Config_Video_FileDuration.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1002&par=","1002"));
		cmdMap.put(AbsApi.Config_Video_ENC.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1003&par=","1003"));
		cmdMap.put(AbsApi.Config_Video_Exposure.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1004&par=","1004"));
		cmdMap.put(AbsApi.Config_Parking_Guard.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1005&par=","1005"));
		cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1006&par=","1006"));
		cmdMap.put(AbsApi.Config_Device_ScreenLight.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1007&par=","1007"));
		cmdMap.put(AbsApi.Basic_Device_SetLanguage.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1008&par=","1008"));
		cmdMap.put(AbsApi.Config_Voice_Microphone.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1009&par=","1009"));
		cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1010&par=","1010"));
		cmdMap.put(AbsApi.Config_Video_MotionCheck.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1011&par=","1011"));
		cmdMap.put(AbsApi.Config_ANTI_FLICKER.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1012&par=","1012"));
		//Basic APIS
		cmdMap.put(AbsApi.Basic_Device_GetBaseinfo.name(),new MyCmd("getdeviceinfo/?custom=1&cmd=2001","2001"));
		cmdMap.put(AbsApi.Media_Video_GetRecordStatus.name(),new MyCmd("getdeviceinfo/?custom=1&cmd=2005","2005"));
		cmdMap.put(AbsApi.Media_Play_GetCameraNum.name(),new MyCmd("getdeviceinfo/?custom=1&cmd=2006","2006"));

		cmdMap.put(AbsApi.Media_Video_SetRecordStatus.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1100&par=","1100"));
		// The parameter is fixed at 0 here, so this entry needs no appended value.
		cmdMap.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=1101&par=0","1101"));
		// Unlike most entries, this one carries no command code, and its value is a string passed
		// in str=.
		cmdMap.put(AbsApi.Album_Event_DeleteFile.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=4003&str="));
		cmdMap.put(AbsApi.Basic_Device_SetDate.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=3005&str=","3005"));
		cmdMap.put(AbsApi.Basic_Device_SetTime.name(),new MyCmd("setdeviceinfo/?custom=1&cmd=3006&str=","3006"));
		
		// The Wi-Fi name and password take text values, so they use str= rather than par=.
		cmdMap.put(AbsApi.Manage_Wifi_Name.name(), new MyCmd(
        		"setdeviceinfo/?custom=1&cmd=3003&str=","3003"));
		cmdMap.put(AbsApi.Manage_Wifi_Password.name(), new MyCmd(
        		"setdeviceinfo/?custom=1&cmd=3004&str=","3004"));
		
		// Formatting and resetting send a fixed par=0 and carry no command code.
		cmdMap.put(AbsApi.Manage_Sdcard_Format.name(), new MyCmd(
        		"setdeviceinfo/?custom=1&cmd=1013&par=0"));
		cmdMap.put(AbsApi.Manage_Reset_Config.name(), new MyCmd(
        		"setdeviceinfo/?custom=1&cmd=1014&par=0"));

		// Both capability and current-value queries are complete paths with no command code.
		cmdMap.put(AbsApi.Config_All_Capability.name(), new MyCmd(
				"getdeviceinfo/?custom=1&cmd=3031"));

		cmdMap.put(AbsApi.Config_All_Items_Value.name(), new MyCmd(
				"getdeviceinfo/?custom=1&cmd=2002"));

		cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new MyCmd(
				"getdeviceinfo/?custom=1&cmd=2004"));
		
		// This runs after all entries are added, so an override could remove unsupported ones;
		// here nothing is removed.
		this.hideUnSupportMenu();
	}

	/**
	 * Left empty, so every entry added above stays in the map.
	 */
	@Override
	protected void hideUnSupportMenu() {
	}

}
