/*
 * Builds the outgoing command for each camera setting by appending the value currently held in the
 * device's parameter object to the base command from getRealCmd, and stores the result on the
 * SendMsg. On the reply side, only successful XML replies with a parsed DOM are processed, and
 * each is passed to NvtConfigHelper to fill the same parameter object with current values or
 * option lists. Many send cases index an options array with a stored selection index, so that
 * index must lie within the array or an ArrayIndexOutOfBoundsException is thrown.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.nvt.helper.NvtConfigHelper;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;

/**
 * 摄像机相关配置的接口
 */
public class NvtConfigHandler extends NvtAbsHandler {
	private static final String TAG = "NvtConfigHandler";

	/**
	 * One helper per handler instance, used only when replies are parsed.
	 */
	private NvtConfigHelper helper = new NvtConfigHelper();

	@Override
	public String getSendCmdDetail(AbsApi absApi, SendMsg sendMsg) {
		Device device = (Device) sendMsg.device;
		DeviceParamInfo params = device.params;
		// The base command comes first and the switch appends at most one value; an API with no
		// case here is sent as the bare base command.
		String action = getRealCmd(absApi,device);
		switch (absApi){
			case Config_Video_FileDuration:
				// Sends the option text, not the selection index: with options {"1","3","5"} and
				// recordFileDuration 1, "3" is appended.
				action += params.recordFileDurationOptions[params.recordFileDuration];
				break;
				/**************宽动态 开始************/
			case Config_Video_WideDynamic:
				// Switch-style settings append the stored field directly through string
				// concatenation, with no lookup in an options array.
				action += params.wdrSwitch;
				break;
				/**************宽动态 结束************/
				/**************运动检测 开始************/
			case Config_Video_MotionCheck:
				action += params.motionCheck;
				break;
				/**************运动检测 结束************/
				/**************自动录制 开始************/
			case Config_Video_AutoRecord:
				action += params.autoRecord;
				break;
				/**************自动录制 结束************/
				/**************显示模式 开始************/
			case Config_Video_DisplayMode:
				action += params.displayModeOptions[params.displayMode];
				break;
				/**************显示模式 结束************/
				/**************视屏叠加 开始************/
			case Config_Video_Watermark:
				action += params.videoOsd;
				break;
				/**************视屏叠加 结束************/
				/**************扬声器开关 开始************/
			case Config_Voice_Speaker_Switch:
				action += params.voiceSpeakerSwitch;
				break;
				/**************扬声器开关 结束************/
				/**************控制声 开始************/
			case Config_Voice_Ctrl_Switch:
				action += params.voiceCtrlSwitch;
				break;
				/**************控制声 结束************/
				/**************录制声音 开始************/
			case Config_Voice_Microphone:
				action += params.voiceMicrophone;
				break;
				/**************录制声音 结束************/
				/**************照片尺寸 开始************/
			case Config_Snapshot_ImageSize:
				action += params.captureResolutionOptions[params.captureResolution];
				break;
				/**************照片尺寸 结束************/
				/**************抓拍重力感应 开始************/
			case Config_Snapshot_SensorLevel:
				action += params.gSensorOptions[device.params.gSensor];
				break;
				/**************抓拍重力感应 结束************/
				/**************停车监控 开始************/
			case Config_Parking_Sensor:
				action += params.parkingSensorOptions[device.params.parkingSensor];
				break;
				/**************停车监控 结束************/
				/**************曝光补偿 开始************/
			case Config_Video_Exposure:
				action += params.movieExposureOptions[device.params.movieExposure];
				break;
				/**************曝光补偿 结束************/
				/**************录像分辨率 开始************/
			case Config_Video_RecordResolution:
				// Appends the index field of videoGraphicQC, so videoGraphicQC must be set before
				// this command is built or a NullPointerException follows.
				action += device.params.videoGraphicQC.index;
				break;
				/**************录像分辨率 结束************/
				/**************停车设定 开始************/
			case Config_Parking_Mode:
				action += device.params.parkModeOptions[device.params.parkMode];
				break;
				/**************停车设定 结束************/
				/**************停车持续时间 开始************/
			case Config_Parking_DurationLimit:
				action += device.params.timelapseRecDurationOption[device.params.timelapseRecDuration];
				break;
				/**************停车持续时间 结束************/
				/**************停车帧率 开始************/
			case Config_Parking_RecFrame:
				action += device.params.timelapseRecFrameRateOptions[device.params.timelapseRecFrameRate];
				break;
				/**************停车帧率 结束************/
				/**************电池电压 开始************/
			case Config_Volgate_level:
				// Voltage is sent in tenths and truncated to an int: a voltage of 11.5 appends
				// "115".
				action += (int) (device.params.voltage*10);
				break;
				/**************电池电压 结束************/
				/**************格式化参数设置 开始************/
			case Config_format_type:
				action += device.params.formateTypeOptions[device.params.formateType];
				break;
			case Config_format_time_duration:
				action += device.params.formateTimeDurationOptions[device.params.formateTimeDuration];
				break;
				/**************格式化参数设置 结束************/
				/**************高级设置 开始************/
			case Config_Video_Horizontal_MIRROR:
				action += device.params.horizontalMirrorMode;
				break;
			case Config_Video_Vertical_FLIP:
				action += device.params.verticalMirrorMode;
				break;
			case Config_Video_ALL_MIRROR:
				action += device.params.allMirrorMode;
				break;
			case Config_Tilt_Snapshoot:
				action += device.params.tiltSnapshootSwitch;
				break;
			case Config_Dev_WorkMode:
				action += device.params.devWorkModeOptions[device.params.devWorkMode];
				break;
			case Config_Power_save:
				action += params.powerSaveSwitch;
				break;
			case Config_Microphone_Record_Sentivity:
				action += device.params.micSensitivityOptions[device.params.micSensitivity];
				break;
			case Config_Video_OSD_Speed:
				action += device.params.osdSpeed;
				break;
			case Config_Video_Super_night:
				action += params.videoSuperNight;
				break;
			case Config_Video_LER:
				action += params.videoLER;
				break;
			case Config_VOICE_EMOTION_TIP:
				action += params.emotionTip;
				break;
			case Config_Voice_StartUp:
				action += params.startupVoiceSwitch;
				break;
			case Config_Video_ENC:
				action += device.params.videoEncodeOptions[device.params.videoEncode];
				break;
			case Config_Device_ScreenLight:
				action += device.params.screenDormantOptions[device.params.screenDormant];
				break;
			case Config_ALARM_ADAS:
				action += params.adasSwitch;
				break;
			case Config_ALARM_ADAS_ITEMS:
				action += device.params.adasItemOptions[device.params.adasItem];
				break;
			case Config_Voice_SpeakerLevel:
				action += device.params.voiceSpeakerOptions[device.params.voiceSpeaker];
				break;
          case Config_autoPowerOffDuration:
              action += device.params.autoPowerOffDurationOptions[device.params.autoPowerOffDuration];
              break;
			case Config_Volgate_level_items:
				// Uses voltageIndex into voltageOptions, which is separate from the raw voltage
				// field used by Config_Volgate_level.
				action += device.params.voltageOptions[device.params.voltageIndex];
				break;
			default: break;
		}

		// The command is handed back through sendMsg.sendCmdStr, and the return value is an empty
		// string on every path.
		sendMsg.sendCmdStr = action;
		return "";
	}

	@Override
	public void handleSynMsg(AbsApi absApi, RspMsg rspMsg) {
		// Replies that are not XML, or that carry a nonzero faultNo, are ignored and leave the
		// parameters unchanged.
		if (rspMsg instanceof XmlRspMsg && rspMsg.faultNo == 0 ) {
			XmlRspMsg rspMsgNvt = (XmlRspMsg) rspMsg;
			Device device = (Device) rspMsgNvt.device;
			// 摄像头基本参数（画面、音频、录制、抓拍等）
			DeviceParamInfo params = device.params;
			// A successful reply without a parsed DOM has nothing to read, so the method returns
			// before touching the parameters.
			if (rspMsgNvt.rstDom == null) {
				return;
			}
			switch (absApi ) {
				case Config_All_Items_Value:
					// 处理全部配置参数
					helper.handleConfigAllParams(device,params,rspMsgNvt.rstDom,rspMsgNvt);
					break;
				case Config_All_Capability:
					// 处理全部配置参数选项
					helper.handleConfigAllOptions(device,params,rspMsgNvt.rstDom);
					break;
				case Config_Video_RecordResolution_Capability:
                    // Falls through to the default branch, which only breaks, so nothing else
                    // runs.
                    helper.handleVideoRecordResolutionOptions(device,params,rspMsgNvt.rstDom);
				default:
					break;
			}
		}
	}
}
