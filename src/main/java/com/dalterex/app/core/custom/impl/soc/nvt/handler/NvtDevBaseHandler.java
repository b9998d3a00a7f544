/*
 * Reads device status replies (version, battery, SD card, update sources, GPS plug-in, stream
 * links) and copies the values onto the shared Device object. Only successful XML replies are
 * read. It also reacts to unsolicited notifications of type NvtMailMsg by updating the Device's
 * record, microphone, battery and GPS state, and posting CameraEBusMsg or PhoneEventBusMsg events
 * on the default EventBus so other parts of the app can react. The send side leaves every message
 * untouched.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.handler;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtMailMsg;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtUtils;
import com.dalterex.app.core.custom.impl.soc.nvt.helper.NvtMsgHelper;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.libs.maps.localtion.Gnrmc;
import com.dalterex.app.core.libs.maps.utils.MapUtils;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 摄像机通用信息的接口
 */
public class NvtDevBaseHandler extends NvtAbsHandler {
	private static final String TAG = "NvtDeviceMsgHandler";

	private NvtMsgHelper helper = null;

	public NvtDevBaseHandler() {
		helper = new NvtMsgHelper();
	}

	@Override
	public String getSendCmdDetail(AbsApi absApi, SendMsg sendMsg) {
		// Every case only breaks, so sendMsg is left as it was and an empty string is returned.
		switch (absApi) {
			case DEV_GET_VERSION:
				break;
			case DEV_SDCARD_STATUS_QUERY:
				break;

			case DEV_QUERY_UPDATE_SOURCE:
				break;
			default:
				break;
		}
		return "";
	}

	@Override
	public void handleSynMsg(AbsApi absApi, RspMsg rspMsg) {
		if (rspMsg instanceof XmlRspMsg && rspMsg.faultNo == 0) {
			XmlRspMsg rspMsgNvt = (XmlRspMsg) rspMsg;
			if (rspMsgNvt.rstDom == null) {
				return;
			}
			Device device = (Device) rspMsgNvt.device;
			DeviceParamInfo params = device.params;
			int value = 0;
			String version;
			switch (absApi) {
				case DEV_GET_VERSION:
					version = NvtUtils.getString(rspMsgNvt);
					device.version = version;
					break;

				case DEV_GET_BATTERY_STATUS:
					// Battery replies are read only when the app has battery display enabled; the
					// value is stored only if the reply's status field is 0.
					if (AppLib.getInstance().funcMgr.appFunctions.isShowBatteryInfo()) {
						value = (int) NvtUtils.getStatus(rspMsgNvt);
						if (value == 0) {
							value = (int) NvtUtils.getValue(rspMsgNvt);
							device.status.setBatteryStatus(value);
						}
					}
					break;
				case DEV_GET_BATTERY_VALUE:
					if (AppLib.getInstance().funcMgr.appFunctions.isShowBatteryInfo()) {
						value = (int) NvtUtils.getStatus(rspMsgNvt);
						if (value == 0) {
							value = (int) NvtUtils.getValue(rspMsgNvt);
							device.status.setBatteryCapactiy(value);
						}
					}
					break;
				case DEV_SDCARD_STATUS_QUERY:
					// In looking mode the value packs two fields: 0x11 gives mode 1 and status 1,
					// so sdcardState 11; 0x21 gives 9; 0x00 gives 2; 0x02 gives 10. Other
					// combinations leave sdcardState unchanged.
					value = (int) NvtUtils.getValue(rspMsgNvt);
					if (DalterexSDK.appMode == AppMode.looking) {
						// 低4位为挂载状态，其余位为进一步的卡状态
						int mode = value & 0x0F;
						int status = value >> 4;
						if (mode == 0x00) {
							device.status.sdcardState = 2;
						} else if (mode == 0x02) {
							device.status.sdcardState = 10;
						} else if (mode == 0x01) {
							// 若果挂载正常则进一步判断
							if (status == 0x01) {
								device.status.sdcardState = 11;
							} else if (status == 0x02) {
								device.status.sdcardState = 9;
							}
						}
					} else {
						// In other modes only value 1 maps to 0, and any other value maps to 99.
						device.status.sdcardState =
								NvtUtils.getValue(rspMsgNvt) == 1 ? 0
										: 99;
					}

					// SDCARD_STATUS:0X01 - SD卡挂载正常，可录像 0X02 - SD卡挂载异常，不可录像
					break;
				case DEV_QUERY_UPDATE_SOURCE:
					version = NvtUtils.getString(rspMsgNvt);
					device.status.updateSourceUrl = version;
					break;
				case DEV_QUERY_UPDATE_UPLOAD_URL:
					version = NvtUtils.getString(rspMsgNvt);
					device.updateUrlAction = version;
					break;
				case DEV_QUERY_GPS_PLUGIN_STATUS:
					// Uses the same encoding as the gpsUpdate notification below: 6 when plugged
					// in, otherwise -1.
					if (NvtUtils.getValue(rspMsgNvt) == 1) {
						device.status.gpsStatus = 6;
					} else {
						device.status.gpsStatus = -1;
					}
					break;
				//获取实时流URL
				case Media_Video_GetStreamUrl:
					// Both live links are read from their own named elements in the same reply.
					device.streamLiveUrl = NvtUtils.getElementStr(rspMsgNvt,"MovieLiveViewLink");
					device.photoLiveUrl = NvtUtils.getElementStr(rspMsgNvt,"PhotoLiveViewLink");
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void handleMailMsg(Device device, Object mailType,
			Object object) {
        EventBus mEventBus = EventBus.getDefault();
		// mailType must be an NvtMailMsg, or the cast throws ClassCastException.
		final NvtMailMsg type = (NvtMailMsg) mailType;
		JSONObject jsonObject;
		Gnrmc gnrmc;
		Boolean status;
		int value;
		switch (type) {
			case MEDIA_VIDEO_RECORD_STATUS_START:
				device.recordInfo.started();
				break;
			case MEDIA_VIDEO_RECORD_STATUS_FAILED:
				device.recordInfo.stoped();
				break;

			// The trigger and stop cases share one event code; the Boolean payload carries the new
			// state.
			case MEDIA_VIDEO_RECORD_SENSORREC_TRIGGER:
				status = true;
				device.recordInfo.isSensorRecOn = status;
				mEventBus.post(new CameraEBusMsg<Boolean>(
						CameraEBusMsg.DEVICE_SENSOR_RECORD_STATUS_CHANGE, status));
				break;
			case MEDIA_VIDEO_RECORD_SENSORREC_STOP:
				status = false;
				device.recordInfo.isSensorRecOn = status;
				mEventBus.post(new CameraEBusMsg<Boolean>(
						CameraEBusMsg.DEVICE_SENSOR_RECORD_STATUS_CHANGE, status));
				break;
			case MEDIA_RECORD_AUDIO_OFF_ON:
				// Keeps the stored microphone setting in step with the device (1 on, 0 off) before
				// the event is posted.
				device.params.voiceMicrophone = 1;
				status = true;
				mEventBus.post(new CameraEBusMsg<Boolean>(
						CameraEBusMsg.NVT_MIC_STATUS_CHANGED, status));
				break;
			case MEDIA_RECORD_AUDIO_ON_OFF:
				device.params.voiceMicrophone = 0;
				status = false;
				mEventBus.post(new CameraEBusMsg<Boolean>(
						CameraEBusMsg.NVT_MIC_STATUS_CHANGED, status));
				break;
			case MEDIA_WORK_MOVIE:// 设备ACC变化导致摄像机工作模式改变
				mEventBus.post(new CameraEBusMsg<Object>(
						CameraEBusMsg.DEVICE_OTHER_USER_LOGIN, device));
				break;
			case SYSTEM_POWER_OK:
				break;
			case SYSTEM_POWER_FAILED:
				break;

			// Each of the three collision notifications is posted with the device as payload under
			// its own event code, so subscribers tell them apart by the code.
			case MEDIA_VIDEO_COLLISION_START:
				mEventBus.post(new CameraEBusMsg<Object>(
						CameraEBusMsg.NVT_SD_CARD_FULL, device));
				break;
			case MEDIA_VIDEO_COLLISION_STOP:
				mEventBus.post(new CameraEBusMsg<Object>(
						CameraEBusMsg.NVT_SD_CARD_ERR, device));
				break;
			case MEDIA_VIDEO_COLLISION_TRIGGER:
				mEventBus.post(new CameraEBusMsg<Object>(
						CameraEBusMsg.NVT_SD_CARD_SLOW, device));
				break;
			case MEDIA_BATTERYLOW:// 电池电量接近耗尽
				// Battery state 4 is set and the event is posted only when battery display is
				// enabled.
				if (AppLib.getInstance().funcMgr.appFunctions.isShowBatteryInfo()) {
					device.status.setBatteryStatus(4);
					mEventBus.post(new CameraEBusMsg<Object>(
							CameraEBusMsg.DEVICE_BATTARY_EXHAUSTED, device));
				}
				break;
			case MEDIA_LOCK_FILE:
				mEventBus.post(new CameraEBusMsg<Object>(
						CameraEBusMsg.DEVICE_POWEROFF_MSG, device));
				break;

			case MEDIA_SDCARD_FILE_PLAY_END:// 播放完最后一个文件时
				mEventBus.post(new CameraEBusMsg<Object>(
						CameraEBusMsg.DEVICE_WIFI_DISCONNECTED, device));
				break;

			case SYSTEMFSM_CMD_gpsUpdate:
				// A missing status key yields -1, which maps to gpsStatus -1 just like an explicit
				// unplugged value.
				jsonObject = (JSONObject) object;
				if (jsonObject.optLong("status", -1) == 1) {
					device.status.gpsStatus = 6;
				} else {
					device.status.gpsStatus = -1;
				}
				mEventBus.post(new CameraEBusMsg<Object>(
						CameraEBusMsg.DEVICE_GPS_PLUGIN_STATUS_CHANGED,
						device.status.gpsStatus));

				break;

			case SYSTEMFSM_CMD_gpsData:
				jsonObject = (JSONObject) object;
				// A fix counts as live only if the sentence parses as valid and MapUtils accepts
				// it as continuous.
				gnrmc = new Gnrmc(jsonObject.optString("gnrmc"));
				boolean lastLive = false;
				if (gnrmc.isGpsDataVaild() && MapUtils.checkLiveContinuousGpsVaild(gnrmc)) {
					lastLive = true;
				}
				// The compare happens before the assignment below so that a change in satellite
				// count can be detected; gpsStatus therefore holds either the plug-in code or the
				// satellite count.
				if (device.status.gpsStatus != gnrmc.starNum){
					mEventBus.post(new PhoneEventBusMsg<Object>(
							PhoneEventBusMsg.GPS_SIGNAL_CHANGE, gnrmc));
				}
				device.status.gpsStatus = gnrmc.starNum;
				if (lastLive){
					mEventBus.post(new CameraEBusMsg<Object>(
							CameraEBusMsg.DEVICE_GPS_CHANGED, gnrmc));
				}
				break;
			case SYSTEMFSM_CMD_batteryVoltage:
				if (object != null) {
					jsonObject = (JSONObject) object;
					value = jsonObject.optInt("status", -1);
					// A missing status key ends handling here without changing the stored battery
					// state.
					if (value == -1) {
						break;
					}
					// The event is posted only when the stored battery status actually changes.
					if (device.status.getBatteryStatus() != value) {
						device.status.setBatteryStatus(value);
						mEventBus.post(new CameraEBusMsg<Object>(
								CameraEBusMsg.DEVICE_BATTARY_STATUS_CHANGED,
								device.status.getBatteryStatus()));
					}
				}

				break;
			case SYSTEMFSM_CMD_batteryCapacity:
				if (object != null) {
					jsonObject = (JSONObject) object;
					value = jsonObject.optInt("status", -1);
					// Unlike the voltage case, a missing key passes -1 to the setter; its boolean
					// result decides whether an event is posted.
					boolean changed = device.status.setBatteryCapactiy(value);
					if (changed) {
						mEventBus.post(new CameraEBusMsg<Object>(
								CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED,
								device.status.batteryCapactiy));
					}
				}
				break;
			default:
				break;
		}
	}
}
