/*
 * Builds the table that turns each abstract API action into this camera's command string, keyed by
 * the AbsApi constant's name. Many entries are prefixes such as "301&param=<setting>&value=" that
 * end open. HuiYingHanlder looks up a prefix with getRealCmd and appends the chosen value before
 * the command is sent. initMap fills the inherited cmdMap and then calls hideUnSupportMenu, which
 * does nothing in this class.
 */
package com.dalterex.app.core.custom.impl.soc.huiying.cmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.DefaultCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;

/**
 * 
 * 命令映射表
 * 
 */
public class DefaultHuiYingCmdMap extends DefaultCmdMap {

	/**
	 * Keys are AbsApi.name() strings, because HuiYingHanlder.getRealCmd finds entries by
	 * api.name() through the device's command map.
	 */
	@Override
	protected void initMap() {
		//--------基本功能---------
		//连接摄像头后通过该方法获取设备当前状态是录像中还是预览中
		cmdMap.put(AbsApi.Basic_Msg_MailBox.name(), new MyCmd("103"));
		//邮箱二
		cmdMap.put(AbsApi.Basic_Msg_MailBox_2.name(), new MyCmd("501"));
		//开始或结束录像 Start/Stop Recording
		cmdMap.put(AbsApi.Media_Video_SetRecordStatus.name(), new MyCmd("10"));
		//录像中进行拍照 Snapshot while recording
		cmdMap.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new MyCmd("105"));
		//========== 影像管理 ==========
		 /*读取视频列表 Read video list
		0: 返回所有普通录制的视频信息
		1: 返回所有加锁的视频信息*/
		cmdMap.put(AbsApi.Album_Video_FileList.name(), new MyCmd("201&type=0"));
		// The list commands differ only in type: 0 for normal video, 1 for locked files, 3 for
		// photos and 4 for parking files. The helper keeps the reply's type on each file as
		// folderType and sends it back when a file is deleted.
		cmdMap.put(AbsApi.Album_Event_FileList.name(), new MyCmd("201&type=1"));
		cmdMap.put(AbsApi.Album_Photo_FileList.name(), new MyCmd("201&type=3"));
		cmdMap.put(AbsApi.Album_Park_FileList.name(), new MyCmd("201&type=4"));
		// The handler appends "type=<folderType>&param=<remoteUrl>" to this prefix.
		cmdMap.put(AbsApi.Album_Event_DeleteFile.name(), new MyCmd("202&"));
		//配置接口
		cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), new MyCmd(
				"301&param=video_resolution&value="));
		 // 录像时长: looping_video 字段
		cmdMap.put(AbsApi.Config_Video_FileDuration.name(), new MyCmd(
				"301&param=looping_video&value=","",new String[]{"1min","3min","5min"}));
		 // 镜像: upsidedown 字段
		cmdMap.put(AbsApi.Config_Video_ALL_MIRROR.name(), new MyCmd(
				"301&param=upsidedown&value="));
		
		//==========图片拍摄 ==========
		 //  G-sensor 灵敏度: emr_gsensor_sensitivity 字段
		cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), new MyCmd(
				"301&param=emr_gsensor_sensitivity&value="));
		
		//==========系统设置 ==========
		cmdMap.put(AbsApi.Config_Voice_Microphone.name(), new MyCmd(
				"301&param=audio_onoff&value="));
		
		//配置接口
		 //驻车监控: G-sensor 灵敏度: park_gsensor_sensitivity 字段
		cmdMap.put(AbsApi.Config_Parking_Sensor.name(), new MyCmd(
				"301&param=park_gsensor_sensitivity&value="));
		 //驻车监控录制帧率: low_fps_rec_time 字段
		cmdMap.put(AbsApi.Config_Parking_RecFrame.name(), new MyCmd(
				"301&param=low_fps_rec_time&value="));
		
		//配置接口
		 //低压保护: low_power_protect 字段
		cmdMap.put(AbsApi.Config_Volgate_level_items.name(), new MyCmd(
				"301&param=low_power_protect&value="));
		
		//====== 照片拍摄=========
		
		//照片拍摄分辨率: picture_resolution 字段
		cmdMap.put(AbsApi.Config_Snapshot_ImageSize.name(), new MyCmd(
				"301&param=picture_resolution&value="));
		cmdMap.put(AbsApi.Config_Video_Exposure.name(), new MyCmd(
				"301&param=exposure&value="));
		
		cmdMap.put(AbsApi.Config_ANTI_FLICKER.name(), new MyCmd(
				"301&param=flicker_frequency&value="));
		
		cmdMap.put(AbsApi.Config_Video_Watermark.name(), new MyCmd(
				"301&param=osd_on&value="));
		
		cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(), new MyCmd(
				"301&param=speaker_volume&value="));
		//寬動態: wdr 字段
		cmdMap.put(AbsApi.Config_Video_WideDynamic.name(), new MyCmd(
								"301&param=wdr&value="));

		//查询摄像头相关信息
		cmdMap.put(AbsApi.Basic_Device_GetBaseinfo.name(), new MyCmd("305"));
		// These query entries reuse the setters' prefixes, but nothing is appended to them,
		// because the handler's switch has no case for either query.
		cmdMap.put(AbsApi.Config_QUERY_Video_RecordResolution.name(), new MyCmd(
				"301&param=video_resolution&value="));
		cmdMap.put(AbsApi.Config_QUERY_Voice_Microphone.name(), new MyCmd(
				"301&param=audio_onoff&value="));
		
		// The handler appends the phone's current time as yyyy-MM-dd$HH:mm:ss to this prefix.
		cmdMap.put(AbsApi.Basic_Device_SetDate.name(), new MyCmd("306&param="));
		// The handler appends "username:password", read from a JSONObject parameter, after the
		// network_ap value.
		cmdMap.put(AbsApi.Manage_Wifi_Name_And_Password.name(), new MyCmd(
				"301&param=network_ap&value=","3003"));
		
		//格式化SD卡
		cmdMap.put(AbsApi.Manage_Sdcard_Format.name(), new MyCmd("308"));
		
		//恢复出厂
		cmdMap.put(AbsApi.Manage_Reset_Config.name(), new MyCmd("309"));
		// Capability and all-values requests send the same code 303; handleSynMsg parses the
		// settings reply only for Config_All_Capability.
		cmdMap.put(AbsApi.Config_All_Capability.name(), new MyCmd("303"));
		cmdMap.put(AbsApi.Config_All_Items_Value.name(), new MyCmd("303"));
		
		//查询sd卡状态
		cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new MyCmd("106"));
		
		//隐藏不支持的菜单
		hideUnSupportMenu();
	}

	/**
	 * The body is empty, so the call at the end of initMap hides no menus for this camera.
	 */
	@Override
	protected void hideUnSupportMenu() {
	}
}
