/*
 * Builds the table that maps each AbsApi operation name to the camera's command text, written as
 * action&property=... strings, on top of the Ouli command map it extends. initMap fills cmdMap in
 * a fixed order: shared entries first, then one model block chosen by WeiMiUtils checks on the
 * device field, then per-model overrides, and last the common Wi-Fi, album and media entries
 * before parseVerCode runs. Later puts reuse earlier keys, so the order of the blocks decides
 * which command a model ends up with. The eighth character of MStarSPDetector.ouliCode, a static
 * value shared with the detector, also picks the recording-stamp options.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.WeiMiUtils;
import com.dalterex.app.core.custom.impl.soc.mstar.MStarSPDetector;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.OuliMstarCmdMap;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

/**
 * Every entry is a MyCmd built from up to four parts: a command string, a Camera.Menu property
 * name, and one or two string arrays. Where two arrays are given they are always the same length
 * here, and each position pairs a device value with a label, for example "1080P30" with "1080P" in
 * the shared resolution entry.
 */
public class GomotoPlusMstarCmdMap extends OuliMstarCmdMap {
	/**
	 * Adds nothing beyond the parent's init; initMap reads the device field, which this class
	 * never assigns itself.
	 */
	@Override
	public void init(Device device) {
		super.init(device);
	}

	/**
	 * A later put under an existing key replaces the earlier entry, so a model block placed after
	 * the shared defaults wins. Moving such a block above the defaults would bring back the
	 * generic command for that model. Commands ending in "&value=" stop at the value parameter, so
	 * the stored text holds no value.
	 */
	@Override
	protected void initMap() {
		/** 邮箱触发 */
		cmdMap.put(AbsApi.Basic_Msg_MailBox.name(),
				new MyCmd("set&property=StreamStatus&value=ON"));
		/** 心跳包 */
		cmdMap.put(AbsApi.Basic_Msg_MailBox_2.name(), new MyCmd(
				"get&property=Camera.Preview.MJPEG.status.*"));
		/** 在线状态检测 */
		cmdMap.put(AbsApi.Basic_Msg_MailBox_3.name(), new MyCmd(""));
		/** 获取WIFI名字 */
		cmdMap.put(AbsApi.Basic_Device_GetBaseinfo.name(), new MyCmd(
				"get&property=Net.WIFI_AP.SSID"));
		/** 获取机型 */
		cmdMap.put(
				AbsApi.Basic_GetModel.name(),
				new MyCmd("get&property=Camera.Menu.DeviceType",
						"Camera.Menu.DeviceType"));
		/** 获取实时GPS信息 */
		cmdMap.put(
				AbsApi.DEV_GET_REALTIME_GPS_POS.name(),
				new MyCmd("get&property=Camera.Menu.Pos", "Camera.Menu.Pos"));
		/** 发送升级命令 */
		cmdMap.put(AbsApi.DEV_SEND_UPDATE_CMD.name(),
				new MyCmd("set&property=UIMode&value=SD_UPDATE"));
		/** sdcard状态查询 */
		cmdMap.put(
				AbsApi.DEV_SDCARD_STATUS_QUERY.name(),
				new MyCmd("get&property=Camera.Menu.SDInfo",
						"Camera.Menu.SDInfo"));
		// A second SD-card query under its own key. It asks for every CardInfo field with a
		// wildcard instead of the single SDInfo property.
		cmdMap.put(
				AbsApi.DEV_SDCARD_STATUS_QUERY1.name(),
				new MyCmd("get&property=Camera.Menu.CardInfo.*",
						"Camera.Menu.CardInfo.*"));
		/** 查询录像通道数 */
		cmdMap.put(AbsApi.Media_Play_GetCameraNum.name(), new MyCmd(
				"get&property=Camera.Preview.*"));

		/** 获取sensor在位状态 */
		cmdMap.put(
				AbsApi.Media_Play_GetCameraPresentInfo.name(),
				new MyCmd("get&property=Camera.Menu.RearStarus"));

		/** 获取所有的参数列表 */
		cmdMap.put(AbsApi.Config_All_Items_Value.name(), new MyCmd(
				"get&property=Camera.Menu.*"));
		/** 设置 设备时间 */
		cmdMap.put(AbsApi.Basic_Device_SetDate.name(), new MyCmd(
				"set&property=TimeSettings&value="));
		/** 分辨率 */
		cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), new MyCmd(
				"set&property=Videores&value=", "Camera.Menu.VideoRes",
				new String[] { "1080P30", "720P30" }, new String[] { "1080P",
						"720P" }));
		/**
		 * 1、GM1 时间切换：1分钟、3分钟、5分钟 2、其他切换：1分钟、3分钟
		 */
		if (WeiMiUtils.isGM1(device)) {
			// GM1 offers three clip lengths, and the else branch gives other models two. The SP32,
			// Emirro, F488W/F490W and F799W blocks below replace this entry again, so this choice
			// lasts only for models those blocks skip.
			cmdMap.put(AbsApi.Config_Video_FileDuration.name(), new MyCmd(
					"set&property=VideoClipTime&value=",
					"Camera.Menu.VideoClipTime", new String[] { "1MIN", "3MIN",
							"5MIN" }));
		} else {
			// Fallback of 1MIN and 3MIN, kept unless a later model block replaces it.
			cmdMap.put(AbsApi.Config_Video_FileDuration.name(), new MyCmd(
					"set&property=VideoClipTime&value=",
					"Camera.Menu.VideoClipTime", new String[] { "1MIN", "3MIN" }));
		}

		/** 麦克 */
		cmdMap.put(AbsApi.Config_Voice_Microphone.name(), new MyCmd(
				"set&property=SoundRecord&value=", "Camera.Menu.SoundRecord"));
		/** 紧急录影 */
		cmdMap.put(AbsApi.Config_Video_Emer_Rec.name(), new MyCmd(
				"set&property=EmerRec&value=", "Camera.Menu.EmerRec"));
		/**时间戳(标签显示) **/
		cmdMap.put(AbsApi.Config_Video_timestamp.name(), new MyCmd(
				"set&property=TimeStamp&value=", "Camera.Menu.TimeStamp"));
		/** 降噪 */
		cmdMap.put(AbsApi.Config_Noise_Reduce.name(), new MyCmd(
				"set&property=Noise&value=", "Camera.Menu.Noise"));

		/** 速度单位 */
		cmdMap.put(AbsApi.Config_UNIT_SPEED.name(), new MyCmd(
				"set&property=SpeedUint&value=", "Camera.Menu.SpeedUint",
				new String[] { "km/h", "mph" }));

		/** 摄像头倾斜校准 */
		cmdMap.put(AbsApi.Manage_Tilt_Correction.name(),
				new MyCmd("set&property=TiltCorrection&value=ON",
						"Camera.Menu.TiltCorrection"));

		/** 测速 */
		cmdMap.put(AbsApi.Config_ALARM_SpeedCam.name(), new MyCmd(
				"set&property=SpeedCamAlert&value=", "Camera.Menu.SpeedCamAlert"));
		/** 音量 */
		cmdMap.put(
				AbsApi.Config_Voice_SpeakerLevel.name(),
				new MyCmd("set&property=Volume&value=", "Camera.Menu.Volume",
						new String[] { "0", "1", "2", "3", "4","5", "6", "7", "8", "9","10" }));

		// RecStamp
		cmdMap.put(AbsApi.Config_Video_OSD_Speed.name(), new MyCmd(
				"set&property=RecStamp&value=", "Camera.Menu.RecStamp",
				new String[] { "DATELOGO", "DATELOGOSPEED" }));

		// 录影戳记选项由ouliCode第8位决定
		String ouliCode = MStarSPDetector.ouliCode;
		// The RecStamp entry just above is the default. This block replaces it only when ouliCode
		// is non-empty and its eighth character (index 7) is 0, 1, 2, 3 or 5. Any other character,
		// such as '4', leaves the DATELOGO/DATELOGOSPEED default in place. A non-empty code
		// shorter than eight characters makes charAt throw.
		if (!StringUtils.isEmpty(ouliCode)) {
			// ouliCode is read from a static field on MStarSPDetector, so the result depends on
			// what that field holds when initMap runs.
			switch (ouliCode.charAt(7)) {
			case '0':
				cmdMap.put(
						AbsApi.Config_Video_OSD_Speed.name(),
						new MyCmd("set&property=RecStamp&value=",
								"Camera.Menu.RecStamp", new String[] { "DATE",
										"DATELOGO", "OFF" }));
				break;
			case '1':
				cmdMap.put(
						AbsApi.Config_Video_OSD_Speed.name(),
						new MyCmd("set&property=RecStamp&value=",
								"Camera.Menu.RecStamp", new String[] { "OFF",
										"ON" }));
				break;
			case '2':
				cmdMap.put(
						AbsApi.Config_Video_OSD_Speed.name(),
						new MyCmd("set&property=RecStamp&value=",
								"Camera.Menu.RecStamp", new String[] { "DATE",
										"OFF" }));
				break;
			// Case '3' stores the same two options as the default entry, so it ends the same way
			// as an unlisted character.
			case '3':
				cmdMap.put(AbsApi.Config_Video_OSD_Speed.name(), new MyCmd(
						"set&property=RecStamp&value=",
						"Camera.Menu.RecStamp", new String[] { "DATELOGO",
								"DATELOGOSPEED" }));
				break;
			// '5' is the only case with four options, and OFF comes first.
			case '5':
				cmdMap.put(
						AbsApi.Config_Video_OSD_Speed.name(),
						new MyCmd("set&property=RecStamp&value=",
								"Camera.Menu.RecStamp", new String[] { "OFF",
										"LOGO", "DATE", "DATELOGO" }));
				break;
			}
		}

		/** 镜像,Mirror_Flip */
		cmdMap.put(
				AbsApi.Config_Video_ALL_MIRROR.name(),
				new MyCmd("set&property=Camera.Menu.MirrorFlip&value=",
						"Camera.Menu.MirrorFlip"));
		/** 语音控制 */
		cmdMap.put(AbsApi.Config_Voice_Ctrl_Switch.name(), new MyCmd(
				"set&property=VoiceControl&value=", "Camera.Menu.VoiceControl"));
		/** 获取电池状态 */
		cmdMap.put(AbsApi.DEV_GET_BATTERY_STATUS.name(), new MyCmd(
				"get&property=Camera.Menu.BatteryLevel",
				"Camera.Menu.BatteryLevel"));
		/** 获取第二块电池状态 */
		cmdMap.put(AbsApi.DEV_GET_BATTERY2_STATUS.name(), new MyCmd(
				"get&property=Camera.Menu.Battery2Level",
				"Camera.Menu.Battery2Level"));
		/** 停车监控 */
		cmdMap.put(AbsApi.Config_GSensor_powerOn.name(), new MyCmd(
				"set&property=ParkingGuard&value=",
				"Camera.Menu.ParkingGuard"));
		/** 设置设备指示灯 */
		cmdMap.put(
				AbsApi.Config_host_led.name(),
				new MyCmd("set&property=Led&value=", "Camera.Menu.Led",
						new String[] { "ON", "OFF" }, new String[] { "LED_ON",
								"LED_OFF" }));

		
		// The model blocks form one if/else chain, so exactly one of SP32, Emirro, GM4, F450x or
		// the final else runs. The F488W/F490W and F799W checks further down are separate ifs and
		// run on top of whichever branch was taken. Emirro and F450x overwrite RecStamp with
		// OFF/ON, so the ouliCode choice above does not reach them.
		if (WeiMiUtils.isSP32(device)) {
			// SP32 replaces the shared two-resolution entry with three pairs, e.g. "1080P60FPS"
			// with "1920x1080 60fps HDR".
			cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), new MyCmd(
					"set&property=Videores&value=", 
					"Camera.Menu.VideoRes",
					new String[] { "1440P30FPS", "1080P60FPS", "1080P30FPS" }, new String[] {
							"2560x1440 30fps HDR", "1920x1080 60fps HDR","1920x1080 30fps HDR" }));
			
		

			// SP32 and Emirro drive the screen key through the PowerSaving property. GM4, F450x,
			// F799W and the else branch use ScreenSaver for the same key.
			cmdMap.put(AbsApi.Config_Device_ScreenLight.name(), new MyCmd(
					"set&property=PowerSaving&value=", 
					"Camera.Menu.PowerSaving",
					new String[] { "ON", "7SEC", "1MIN", "HUD" },
					new String[] { "ON", "7SEC_CLOSE", "1MIN_CLOSE", "HUD" }));
			/** 设置音量 */
			cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(), new MyCmd(
					"set&property=PlaybackVolume&value=", "Camera.Menu.PlaybackVolume",
					new String[] { "0","1","2", "3","4","5","6", "7","8", "9","10"}));
			/** 设置停车 */
			cmdMap.put(
					AbsApi.Config_Parking_Mode.name(),
					new MyCmd("set&property=MonitorMode&value=",
							"Camera.Menu.MonitorMode", new String[] { "OFF",
									"PARKREC", "MOTION_COLLISION", "TIMELAPSE" },
							new String[] { "OFF", "PARKREC", "MOTION_COLLISION",
									"TIMELAPSE" }));
			
			// SP32 spells time zones as GMT_M_n and GMT_P_n, unlike the GMTDn/GMTAnn form in the
			// other branches. Both arrays hold 25 entries, from -12 to +12 hours. Index 12 is
			// GMT00 paired with "GMT 0", and index 20 is GMT_P_8 paired with "GMT +8".
			cmdMap.put(AbsApi.Config_Time_Zone.name(), new MyCmd(
					"set&property=TimeZone&value=", 
					"Camera.Menu.TimeZone",
					new String[] { "GMT_M_12", "GMT_M_11",
						"GMT_M_10", "GMT_M_9", "GMT_M_8", "GMT_M_7",
						"GMT_M_6", "GMT_M_5", "GMT_M_4", 
						"GMT_M_3", "GMT_M_2", "GMT_M_1",
						"GMT00", "GMT_P_1",	"GMT_P_2",
						"GMT_P_3", "GMT_P_4", "GMT_P_5", "GMT_P_6",
						"GMT_P_7", "GMT_P_8", "GMT_P_9",
						"GMT_P_10", "GMT_P_11", "GMT_P_12" },
						new String[] { "GMT -12", "GMT -11",
						"GMT -10", "GMT -9", "GMT -8", "GMT -7",
						"GMT -6", "GMT -5", "GMT -4", "GMT -3",
						"GMT -2", "GMT -1",	"GMT 0", "GMT +1",
						"GMT +2", "GMT +3", "GMT +4", "GMT +5",
						"GMT +6", "GMT +7", "GMT +8",
						"GMT +9", "GMT +10", "GMT +11", "GMT +12" }));

			
			
			
			/** 设置G-sensor */
			cmdMap.put(
					AbsApi.Config_Snapshot_SensorLevel.name(),
					new MyCmd("set&property=GSensorSensitivity&value=",
							"Camera.Menu.GSensorSensitivity", 
							new String[] { "OFF", "LEVEL4", "LEVEL2", "LEVEL0" },
							new String[] { "OFF", "h_sens", "m_sens", "l_sens" }));
			
			
			
			
			// SP32 sends upper-case 50HZ/60HZ, as F450x does. Emirro and the else branch send
			// 50Hz/60Hz.
			cmdMap.put(
					AbsApi.Config_ANTI_FLICKER.name(),
					new MyCmd("set&property=Flicker&value=",
							"Camera.Menu.Flicker", new String[] { "50HZ",
									"60HZ" }));
			
			
	
			// 提示音
			cmdMap.put(AbsApi.Config_VOICE_GPS_PLAY.name(),
					new MyCmd("set&property=Buzzer&value=",
							"Camera.Menu.Buzzer"));
			// Replaces the GM1/default clip-length entry for SP32 with a list that starts at
			// 30SEC.
			cmdMap.put(
					AbsApi.Config_Video_FileDuration.name(),
					new MyCmd("set&property=VideoClipTime&value=",
							"Camera.Menu.VideoClipTime",
							new String[] { "30SEC", "1MIN", "3MIN" }));
			
			
			
			// SP32 sets the SpeedUnit property, while the shared entry before it sets SpeedUint.
			// This put swaps the property for SP32 only.
			cmdMap.put(
					AbsApi.Config_UNIT_SPEED.name(),
					new MyCmd("set&property=SpeedUnit&value=",
							"Camera.Menu.SpeedUnit", 
							new String[] { "km/h",
									"mph" }));
			
		} else if (WeiMiUtils.isEmirro(device)) {
			/** 录影戳记 */
			cmdMap.put(AbsApi.Config_Video_OSD_Speed.name(), new MyCmd(
					"set&property=RecStamp&value=", "Camera.Menu.RecStamp",
					new String[] { "OFF", "ON" }));
			/** 时区 */
			cmdMap.put(AbsApi.Config_Time_Zone.name(), new MyCmd(
					"set&property=TimeZone&value=", "Camera.Menu.TimeZone",
					new String[] { "GMTD12", "GMTD11","GMTD10", "GMTD9", "GMTD8", "GMTD7","GMTD6", "GMTD5", "GMTD4", 
										"GMTD3", "GMTD2", "GMTD1","GMT00", "GMTA01", "GMTA02", 
										"GMTA03", "GMTA04", "GMTA05","GMTA06", "GMTA07", "GMTA08",
										"GMTA09", "GMTA10", "GMTA11", "GMTA12" }, 
								   new String[] { "GMT -12", "GMT -11","GMT -10", "GMT -9", "GMT -8",
										"GMT -7","GMT -6", "GMT -5", "GMT -4", 
										"GMT -3", "GMT -2", "GMT -1","GMT 0", "GMT +1", 
										"GMT +2","GMT +3", "GMT +4", "GMT +5","GMT +6",
										"GMT +7", "GMT +8", "GMT +9","GMT +10", "GMT +11", "GMT +12" }));
			/** Gsensor */
			cmdMap.put(
					AbsApi.Config_Snapshot_SensorLevel.name(),
					new MyCmd("set&property=GSensor&value=",
							"Camera.Menu.GSensor", new String[] { "OFF",
									"LEVEL4", "LEVEL2", "LEVEL0" },
							new String[] { "OFF", "h_sens", "m_sens", "l_sens" }));

			// Emirro fills Config_Parking_Guard with MonitorMode and no option list. This branch
			// never sets Config_Parking_Mode.
			cmdMap.put(AbsApi.Config_Parking_Guard.name(), new MyCmd(
					"set&property=MonitorMode&value=", "Camera.Menu.MonitorMode"));
			/** 提示音 */
			cmdMap.put(AbsApi.Config_VOICE_GPS_PLAY.name(), new MyCmd(
					"set&property=Buzzer&value=", "Camera.Menu.Buzzer"));
			
			// Emirro clip lengths are 1MIN, 2MIN and 3MIN, replacing the earlier GM1/default
			// entry.
			cmdMap.put(
					AbsApi.Config_Video_FileDuration.name(),
					new MyCmd("set&property=VideoClipTime&value=",
							"Camera.Menu.VideoClipTime",
							new String[] { "1MIN", "2MIN", "3MIN" }));

			// Same PowerSaving value/label pairs as the SP32 entry.
			cmdMap.put(AbsApi.Config_Device_ScreenLight.name(), new MyCmd(
					"set&property=PowerSaving&value=", "Camera.Menu.PowerSaving",
					new String[] { "ON", "7SEC", "1MIN", "HUD" }, new String[] {
							"ON", "7SEC_CLOSE", "1MIN_CLOSE", "HUD" }));
			
			cmdMap.put(AbsApi.Config_ANTI_FLICKER.name(), new MyCmd(
					"set&property=Flicker&value=", "Camera.Menu.Flicker",
					new String[] { "50Hz", "60Hz" }));
			
			
			
			// 曝光等级 0~6
			 cmdMap.put(AbsApi.Config_Video_Exposure_Front.name(), 
				 			new MyCmd("set&property=FrontEV&value=", 
				                "Camera.Menu.FrontEV", 
				                new String[] { "0","1","2","3","4","5","6" },new String[] { "-3","-2","-1","0","+1","+2","+3" }));
			 // Exposure device values 0 to 6 pair with labels -3 to +3, so "4" matches "+1". Front
			 // and rear use identical arrays, and GM4 repeats them.
			 cmdMap.put(AbsApi.Config_Video_Exposure_Rear.name(), new MyCmd(
					 "set&property=RearEV&value=", "Camera.Menu.RearEV", new String[] { "0","1","2","3","4","5","6" },new String[] {"-3","-2","-1","0","+1","+2","+3" }));  
			
		} else if (WeiMiUtils.isGM4(device)) {
			/** 时区 */
			cmdMap.put(AbsApi.Config_Time_Zone.name(), new MyCmd(
					"set&property=TimeZone&value=", "Camera.Menu.TimeZone",
					new String[] { "GMTD12", "GMTD11","GMTD10", "GMTD9", "GMTD8", "GMTD7","GMTD6", "GMTD5", "GMTD4", 
										"GMTD3", "GMTD2", "GMTD1","GMT00", "GMTA01", "GMTA02", 
										"GMTA03", "GMTA04", "GMTA05","GMTA06", "GMTA07", "GMTA08",
										"GMTA09", "GMTA10", "GMTA11", "GMTA12" }, 
								   new String[] { "GMT -12", "GMT -11","GMT -10", "GMT -9", "GMT -8",
										"GMT -7","GMT -6", "GMT -5", "GMT -4", 
										"GMT -3", "GMT -2", "GMT -1","GMT 0", "GMT +1", 
										"GMT +2","GMT +3", "GMT +4", "GMT +5","GMT +6",
										"GMT +7", "GMT +8", "GMT +9","GMT +10", "GMT +11", "GMT +12" }));
			
			
			// GM4 uses the ScreenSaver property with the same four value/label pairs as SP32's
			// PowerSaving entry.
			cmdMap.put(AbsApi.Config_Device_ScreenLight.name(), new MyCmd(
					"set&property=ScreenSaver&value=",
					"Camera.Menu.ScreenSaver", new String[] { "ON", "7SEC",
							"1MIN", "HUD" }, new String[] { "ON",
							"7SEC_CLOSE", "1MIN_CLOSE", "HUD" }));
			
			// GM4 is the only model that registers Config_Parking_Warn, pairing Mute with
			// mute_mode and Warn with warn_mode.
			cmdMap.put(AbsApi.Config_Parking_Warn.name(), new MyCmd(
					"set&property=ParkWarnMode&value=",
					"Camera.Menu.ParkWarnMode", new String[] { "Mute",
							"Warn" }, new String[] { "mute_mode", "warn_mode" }));
			

			// GM4 parking lists three modes without TIMELAPSE, and its labels equal the values.
			cmdMap.put(
					AbsApi.Config_Parking_Mode.name(),
					new MyCmd("set&property=MonitorMode&value=",
							"Camera.Menu.MonitorMode", new String[] { "OFF",
									"PARKREC", "MOTION" }, new String[] { "OFF",
									"PARKREC", "MOTION" }));
			
	
			
			cmdMap.put(AbsApi.Config_Video_Exposure_Front.name(), new MyCmd(
					"set&property=FrontEV&value=", "Camera.Menu.FrontEV",
					new String[] { "0", "1", "2", "3", "4", "5", "6" },
					new String[] { "-3", "-2", "-1", "0", "+1", "+2", "+3" }));
			
			
			cmdMap.put(AbsApi.Config_Video_Exposure_Rear.name(), new MyCmd(
					"set&property=RearEV&value=", "Camera.Menu.RearEV",
					new String[] { "0", "1", "2", "3", "4", "5", "6" },
					new String[] { "-3", "-2", "-1", "0", "+1", "+2", "+3" }));  
			
				// GM4 sends the prompt-sound key to Broadcast, while SP32, Emirro and F799W use
				// Buzzer.
				cmdMap.put(AbsApi.Config_VOICE_GPS_PLAY.name(),
						new MyCmd("set&property=Broadcast&value=",
								"Camera.Menu.Broadcast"));
			
		} else if (WeiMiUtils.isF450x(device)) {
			/** 录影戳记 */
			cmdMap.put(AbsApi.Config_Video_OSD_Speed.name(), new MyCmd(
					"set&property=RecStamp&value=", "Camera.Menu.RecStamp",
					new String[] { "OFF", "ON" }));
			/** 时区 */
			cmdMap.put(AbsApi.Config_Time_Zone.name(), new MyCmd(
					"set&property=TimeZone&value=", "Camera.Menu.TimeZone",
					new String[] { "GMTD12", "GMTD11","GMTD10", "GMTD9", "GMTD8", "GMTD7","GMTD6", "GMTD5", "GMTD4", 
										"GMTD3", "GMTD2", "GMTD1","GMT00", "GMTA01", "GMTA02", 
										"GMTA03", "GMTA04", "GMTA05","GMTA06", "GMTA07", "GMTA08",
										"GMTA09", "GMTA10", "GMTA11", "GMTA12" }, 
								   new String[] { "GMT -12", "GMT -11","GMT -10", "GMT -9", "GMT -8",
										"GMT -7","GMT -6", "GMT -5", "GMT -4", 
										"GMT -3", "GMT -2", "GMT -1","GMT 0", "GMT +1", 
										"GMT +2","GMT +3", "GMT +4", "GMT +5","GMT +6",
										"GMT +7", "GMT +8", "GMT +9","GMT +10", "GMT +11", "GMT +12" }));
			
			// F450x keeps the shared resolution values but labels them with full sizes, e.g.
			// "720P30" with "1280x720 30fps".
			cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), new MyCmd(
					"set&property=Videores&value=", "Camera.Menu.VideoRes",
					new String[] { "1080P30", "720P30" },
					new String[] { "1920x1080 30fps", "1280x720 30fps" }));
			cmdMap.put(AbsApi.Config_ANTI_FLICKER.name(), new MyCmd(
					"set&property=Flicker&value=", "Camera.Menu.Flicker",
					new String[] { "50HZ", "60HZ" }));
			cmdMap.put(AbsApi.Config_VOICE_GPS_PLAY.name(), new MyCmd(
					"set&property=Broadcast&value=", "Camera.Menu.Broadcast"));
			
			
			// F450x pairs the G-sensor levels with labels in the reverse order from the other
			// blocks. Here LEVEL4 goes with l_sens, but it goes with h_sens in SP32, Emirro and
			// the F488W/F490W and F799W overrides.
			cmdMap.put(
					AbsApi.Config_Snapshot_SensorLevel.name(),
					new MyCmd("set&property=GSensor&value=",
							"Camera.Menu.GSensor", new String[] { "OFF",
									"LEVEL4", "LEVEL2", "LEVEL0" },
							new String[] { "OFF", "l_sens", "m_sens", "h_sens" }));
			// F450x parking adds TIMELAPSE to the three modes used by GM4 and the else branch.
			cmdMap.put(AbsApi.Config_Parking_Mode.name(), new MyCmd(
					"set&property=MonitorMode&value=",
					"Camera.Menu.MonitorMode", new String[] { "OFF", "PARKREC",
							"MOTION", "TIMELAPSE" }, new String[] { "OFF",
							"PARKREC", "MOTION", "TIMELAPSE" }));
			
			// F450x is the only block whose first screen value is OFF, paired with the label
			// "alway on". The others send ON there.
			cmdMap.put(AbsApi.Config_Device_ScreenLight.name(), new MyCmd(
					"set&property=ScreenSaver&value=",
					"Camera.Menu.ScreenSaver", new String[] { "OFF", "7SEC",
							"1MIN", "HUD" }, new String[] { "alway on",
							"7SEC_CLOSE", "1MIN_CLOSE", "HUD" }));
		} else {
			
			
			// Fallback for models none of the checks above matched. It sets time zone, screen
			// saver, parking mode, flicker and prompt sound, and keeps the RecStamp chosen through
			// ouliCode.
			cmdMap.put(AbsApi.Config_Time_Zone.name(), new MyCmd(
					"set&property=TimeZone&value=", "Camera.Menu.TimeZone",
					new String[] { "GMTD12", "GMTD11","GMTD10", "GMTD9", "GMTD8", "GMTD7","GMTD6", "GMTD5", "GMTD4", 
										"GMTD3", "GMTD2", "GMTD1","GMT00", "GMTA01", "GMTA02", 
										"GMTA03", "GMTA04", "GMTA05","GMTA06", "GMTA07", "GMTA08",
										"GMTA09", "GMTA10", "GMTA11", "GMTA12" }, 
								   new String[] { "GMT -12", "GMT -11","GMT -10", "GMT -9", "GMT -8",
										"GMT -7","GMT -6", "GMT -5", "GMT -4", 
										"GMT -3", "GMT -2", "GMT -1","GMT 0", "GMT +1", 
										"GMT +2","GMT +3", "GMT +4", "GMT +5","GMT +6",
										"GMT +7", "GMT +8", "GMT +9","GMT +10", "GMT +11", "GMT +12" }));
			
			cmdMap.put(AbsApi.Config_Device_ScreenLight.name(), new MyCmd(
					"set&property=ScreenSaver&value=",
					"Camera.Menu.ScreenSaver", new String[] { "ON", "7SEC",
							"1MIN", "HUD" }, new String[] { "ON",
							"7SEC_CLOSE", "1MIN_CLOSE", "HUD" }));
			
			cmdMap.put(AbsApi.Config_Parking_Mode.name(), new MyCmd(
					"set&property=MonitorMode&value=",
					"Camera.Menu.MonitorMode", new String[] { "OFF", "PARKREC",
							"MOTION" }, new String[] { "OFF", "PARKREC",
							"MOTION" }));
			
			
			cmdMap.put(AbsApi.Config_ANTI_FLICKER.name(), new MyCmd(
					"set&property=Flicker&value=", "Camera.Menu.Flicker",
					new String[] { "50Hz", "60Hz" }));
			
			cmdMap.put(AbsApi.Config_VOICE_GPS_PLAY.name(), new MyCmd(
					"set&property=Broadcast&value=", "Camera.Menu.Broadcast"));
			
			
			
		}
		// Runs after the model chain, so it changes the options of whichever volume entry is
		// stored by then: the shared Volume entry, or SP32's PlaybackVolume entry. The key is
		// always present, because the shared Volume put runs unconditionally earlier. Only the
		// options array is swapped; command and property stay, and level 5 becomes "05".
		if (WeiMiUtils.isLinux(device)) {// Linux版音量取两位数值
			cmdMap.get(AbsApi.Config_Voice_SpeakerLevel.name()).options = new String[]{"00","01","02", "03","04","05","06", "07","08", "09","10"};
			
		}
		/**
		 * F488W/F490W单独定制适配
		 */
		if (WeiMiUtils.isF488w(device) || WeiMiUtils.isF490w(device)) {
			// The F488W/F490W overrides run after the model chain. They replace clip length,
			// parking mode and G-sensor, whichever branch ran before.
			cmdMap.put(AbsApi.Config_Video_FileDuration.name(), new MyCmd(
					"set&property=VideoClipTime&value=", 
					"Camera.Menu.VideoClipTime", new String[] {  "1MIN", "2MIN", "3MIN" }));
				
			// Parking mode here is 12H, 24H and OFF, with no label array.
			cmdMap.put(
					AbsApi.Config_Parking_Mode.name(), 
					new MyCmd("set&property=MonitorMode&value=",
							"Camera.Menu.MonitorMode", new String[] { "12H",
									"24H", "OFF" }));
			
			cmdMap.put(
					AbsApi.Config_Snapshot_SensorLevel.name(),
					new MyCmd("set&property=GSensor&value=",
							"Camera.Menu.GSensor", new String[] { "OFF",
									"LEVEL4", "LEVEL2", "LEVEL0" },
							new String[] { "OFF", "h_sens", "m_sens", "l_sens" }));

		}

		/**
		 * F799W单独定制适配
		 */
		if (WeiMiUtils.isF799w(device)) {
			// The F799W block runs after the F488W/F490W block, so on any key both set, the F799W
			// entry is the one that stays.
			cmdMap.put(AbsApi.Config_VOICE_GPS_PLAY.name(), 
					new MyCmd("set&property=Buzzer&value=",
							"Camera.Menu.Buzzer"));
			
			cmdMap.put(AbsApi.Config_Video_FileDuration.name(),
					new MyCmd("set&property=VideoClipTime&value=",
							"Camera.Menu.VideoClipTime",
							new String[] { "1MIN", "2MIN", "3MIN" }));
			
			cmdMap.put(
					AbsApi.Config_Snapshot_SensorLevel.name(),
					new MyCmd("set&property=GSensor&value=",
							"Camera.Menu.GSensor", new String[] { "OFF",
									"LEVEL4", "LEVEL2", "LEVEL0" },
							new String[] { "OFF", "h_sens", "m_sens", "l_sens" }));
			// F799W keeps three screen options and drops HUD.
			cmdMap.put(AbsApi.Config_Device_ScreenLight.name(), new MyCmd(
					"set&property=ScreenSaver&value=",
					"Camera.Menu.ScreenSaver", new String[] { "ON", "7SEC",
							"1MIN" }, new String[] { "ON", "7SEC_CLOSE",
							"1MIN_CLOSE" }));
			
			// F799W parking adds WAKEUP and drops MOTION.
			cmdMap.put(
					AbsApi.Config_Parking_Mode.name(),
					new MyCmd("set&property=MonitorMode&value=",
							"Camera.Menu.MonitorMode", new String[] { "OFF",
									"PARKREC", "TIMELAPSE", "WAKEUP" },
							new String[] { "OFF", "PARKREC", "TIMELAPSE",
									"WAKEUP" }));

		}

		// Entries from here on are set for every model. Wi-Fi auto close pairs ON with "alway on"
		// and 3MIN with "3m_off".
		cmdMap.put(AbsApi.Manage_Wifi_Auto_Close.name(), new MyCmd(
				"set&property=AutoCloseWifi&value=",
				"Camera.Menu.AutoCloseWifi", new String[] { "ON", "3MIN" },
				new String[] { "alway on", "3m_off" }));
		// Setting the SSID names no Camera.Menu property, unlike the password entry below, which
		// names Camera.Menu.PWD.
		cmdMap.put(AbsApi.Manage_Wifi_Name.name(), new MyCmd(
				"set&property=Net.WIFI_AP.SSID&value="));
		cmdMap.put(
				AbsApi.Manage_Wifi_Password.name(),
				new MyCmd("set&property=Net.WIFI_AP.CryptoKey&value=",
						"Camera.Menu.PWD"));

		/** 重启wifi */
		cmdMap.put(AbsApi.Manage_Reboot_Wifi.name(), new MyCmd(
				"set&property=Net&value=reset"));
		/** 格式化sd卡 */
		cmdMap.put(AbsApi.Manage_Sdcard_Format.name(), new MyCmd(
				"set&property=SD0&value=format"));
		/** 恢复出厂设置 */
		cmdMap.put(AbsApi.Manage_Reset_Config.name(), new MyCmd(
				"set&property=FactoryReset&value=FactoryReset"));

		/** 删除文件 */
		cmdMap.put(AbsApi.Album_Event_DeleteFile.name(), new MyCmd(
				"del&property="));
		// Event lists use the dir action for the front camera and reardir for the rear. The photo
		// and video lists below follow the same pairing.
		cmdMap.put(AbsApi.Album_Event_FileList.name(), new MyCmd(
				"dir&property=Event&format=all"));
		cmdMap.put(AbsApi.Album_Event_Rear_FileList.name(), new MyCmd(
				"reardir&property=Event&format=all"));
		
		/** 获取图片文件列表 */
		if (WeiMiUtils.isF799w(device)) {
			// F799W names its photo list property Photo; every other model uses Picture.
			cmdMap.put(AbsApi.Album_Photo_FileList.name(), new MyCmd(
					"dir&property=Photo&format=all"));
			cmdMap.put(AbsApi.Album_Photo_Rear_FileList.name(), new MyCmd(
					"reardir&property=Photo&format=all"));
		} else {
			cmdMap.put(AbsApi.Album_Photo_FileList.name(), new MyCmd(
					"dir&property=Picture&format=all"));
			cmdMap.put(AbsApi.Album_Photo_Rear_FileList.name(), new MyCmd(
					"reardir&property=Picture&format=all"));
		}

	
		// SP32, F490W and F488W list recordings under Normal; all others use Video.
		if (WeiMiUtils.isSP32(device) || WeiMiUtils.isF490w(device) || WeiMiUtils.isF488w(device)) {
			/** 获取录像后文件列表 */
			cmdMap.put(AbsApi.Album_Video_FileList.name(), new MyCmd(
					"dir&property=Normal&format=all"));
			cmdMap.put(AbsApi.Album_Video_Rear_FileList.name(), new MyCmd(
					"reardir&property=Normal&format=all"));
			
		} else {
			/** 获取录像后文件列表 */
			cmdMap.put(AbsApi.Album_Video_FileList.name(), new MyCmd(
					"dir&property=Video&format=all"));
			cmdMap.put(AbsApi.Album_Video_Rear_FileList.name(), new MyCmd(
					"reardir&property=Video&format=all"));
			
		}


		/** 控制录像启动和关闭 */
		cmdMap.put(AbsApi.Media_Video_SetRecordStatus.name(), new MyCmd(
				"set&property=Video&value=", null, new String[] { "recordoff",
						"recordon" }));

		/** 获取录像状态 */
		cmdMap.put(AbsApi.Media_Video_GetRecordStatus.name(),
				new MyCmd("get&property=Camera.Preview.MJPEG.status.record",
						null, new String[] { "Recording", "Standby" }));

		/** 抓拍 */
		cmdMap.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new MyCmd(
				"set&property=Video&value=capture"));

		/** 切换前后摄 */
		cmdMap.put(AbsApi.Media_Play_SwitchCamera.name(), new MyCmd(
				"setcamid&property=Camera.Preview.Source.1.Camid&value=", null,
				new String[] { "front", "rear" }));

		// Setting and playback toggles take exit/enter options and a null property, the same shape
		// as the record and camera-switch entries above.
		cmdMap.put(AbsApi.UI_Into_Setting.name(), new MyCmd(
				"set&property=Setting&value=", null, new String[] { "exit",
						"enter" }));

		cmdMap.put(AbsApi.UI_Into_Playback.name(), new MyCmd(
				"set&property=Playback&value=", null, new String[] { "exit",
						"enter" }));

		// Called last, once every entry, including the model overrides, has been put.
		parseVerCode();
	}

	/**
	 * Puts an entry with an empty command under the phone date sync key, the same form initMap
	 * uses for the online-status entry.
	 */
	@Override
	protected void hideUnSupportMenu() {
		cmdMap.put(AbsApi.Config_PHONE_SYNC_DATE.name(), new MyCmd(""));
		
	}

}
