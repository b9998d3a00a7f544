/*
 * Turns the radar and speed-alert settings held in the device's edogRadarParam into the value
 * strings for outgoing commands. It also passes successful sync responses to an
 * MStarEdogRadarHelper. getSendCmdDetail only reads device state and writes nothing back.
 * handleSynMsg passes the response's key-value map and the device to the helper for two response
 * kinds. Mail messages are ignored.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.helper.MStarEdogRadarHelper;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.util.Map;

public class MStarEdogRadarHanlder extends MStarAbsHandler {

	/**
	 * Each handler instance holds one helper, and only handleSynMsg uses it.
	 */
	MStarEdogRadarHelper helper = new MStarEdogRadarHelper();

	@Override
	public void handleMailMsg(Device device, Object mailObj, Object extraObj) {

	}

	/**
	 * Returns the command value for one setting, read from the Device carried on the message, so
	 * msg.device must be a Device whose edogRadarParam is set.
	 */
	@Override
	public String getSendCmdDetail(AbsApi api, SendMsg msg) {
		Device device = (Device) msg.device;
		String retStr = "";
		switch (api) {
		// The stored mode is an index, and the matching option text is what gets sent; for
		// example, radarMode 2 sends radarModeOptions[2], and an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		case Alarm_RadarMode:
			// 警报模式
			retStr = device.edogRadarParam.radarModeOptions[device.edogRadarParam.radarMode];
			break;

		// Numeric limits are sent as plain decimal text; a highwaySpeedLimit of 90 becomes "90".
		case Alarm_HighwaySpeedLimit:
			// 警报速度 日常公路
			retStr = (device.edogRadarParam.highwaySpeedLimit + "");
			break;

		case Alarm_City1SpeedLimit:
			// 警报速度 城镇
			retStr = (device.edogRadarParam.city1SpeedLimit + "");
			break;

		case Alarm_City2SpeedLimit:
			// 警报速度 市区
			retStr = (device.edogRadarParam.city2SpeedLimit + "");
			break;

		case Alarm_RadarSpeedLimit:
			// 警报速度 雷达
			retStr = (device.edogRadarParam.radarSpeedLimit + "");
			break;

		// Mute speed, off speed, area and overspeed offset use the same index-into-options lookup
		// as the radar mode, with the same bounds requirement.
		case Alarm_RadarMuteSpeed:
			retStr = device.edogRadarParam.radarMuteSpeedOptions[device.edogRadarParam.radarMuteSpeed];
			break;

		case Alarm_RadarOffSpeed:
			retStr = device.edogRadarParam.radarOffSpeedOptions[device.edogRadarParam.radarOffSpeed];
			break;
		case Alarm_AREA:
			retStr = device.edogRadarParam.areaOptions[device.edogRadarParam.area];
			break;
			
		case Alarm_OverspeedOffset:
			// 超速容差
			retStr = device.edogRadarParam.overspeedOffsetOptions[device.edogRadarParam.overspeedOffset];
			break;

		// On/off switches send "1" only when the field is exactly 1; any other value, such as 2 or
		// -1, sends "0".
		case Alarm_AutoMute:
			// 自动静音
			retStr = (device.edogRadarParam.autoMute == 1 ? "1" : "0");
			break;

		case Alarm_HumanVoice:
			// 警报语音
			retStr = (device.edogRadarParam.humanVoice == 1 ? "1" : "0");
			break;

		case Alarm_ExtraMute:
			// 额外消音
			retStr = (device.edogRadarParam.extraMute == 1 ? "1" : "0");
			break;

		case Alarm_DemoMode:
			// 灵敏度 - 演示模式
			retStr = (device.edogRadarParam.demoMode == 1 ? "1" : "0");
			break;

		case Alarm_SpeedCam:
			// 测速摄像头
			retStr = (device.edogRadarParam.speedCam == 1 ? "1" : "0");
			break;

		case Alarm_GPS:
			// GPS
			retStr = (device.edogRadarParam.gps == 1 ? "1" : "0");
			break;

		case Alarm_XBand:
			// X频段
			retStr = (device.edogRadarParam.xband == 1 ? "1" : "0");
			break;

		case Alarm_Kband:
			// K频段
			retStr = (device.edogRadarParam.kband == 1 ? "1" : "0");
			break;

		case Alarm_Laser:
			// Laser 激光
			retStr = (device.edogRadarParam.laser == 1 ? "1" : "0");
			break;

		// Each detection type from here to the end of the switch uses the same exact-1 test to
		// build its "1"/"0" value.
		case Alarm_KRIS:
			// KRIS检测
			retStr = (device.edogRadarParam.kris == 1 ? "1" : "0");
			break;

		case Alarm_BINAR:
			// BINAR检测
			retStr = (device.edogRadarParam.binar == 1 ? "1" : "0");
			break;

		case Alarm_CORDON:
			// CORDON检测
			retStr = (device.edogRadarParam.cordon == 1 ? "1" : "0");
			break;

		case Alarm_KRECHET:
			// KRECHET检测
			retStr = (device.edogRadarParam.krechet == 1 ? "1" : "0");
			break;

		case Alarm_ROBOT:
			// ROBOT检测
			retStr = (device.edogRadarParam.robot == 1 ? "1" : "0");
			break;

		case Alarm_RADIS:
			// RADIS检测
			retStr = (device.edogRadarParam.radis == 1 ? "1" : "0");
			break;

		case Alarm_VIZIR:
			// VIZIR检测
			retStr = (device.edogRadarParam.vizir == 1 ? "1" : "0");
			break;

		case Alarm_ARENA:
			// ARENA检测
			retStr = (device.edogRadarParam.arena == 1 ? "1" : "0");
			break;

		case Alarm_SKAT:
			// SKAT检测
			retStr = (device.edogRadarParam.skat == 1 ? "1" : "0");
			break;

		case Alarm_OSKON:
			// OSKON检测
			retStr = (device.edogRadarParam.oskon == 1 ? "1" : "0");
			break;

		case Alarm_CYCLOPE:
			// CYCLOPE检测
			retStr = (device.edogRadarParam.cyclope == 1 ? "1" : "0");
			break;

		case Alarm_VOCORD:
			// VOCORD检测
			retStr = (device.edogRadarParam.vocord == 1 ? "1" : "0");
			break;

		case Alarm_CW:
			// CW检测
			retStr = (device.edogRadarParam.cw == 1 ? "1" : "0");
			break;

		case Alarm_SOKOL:
			// SOKOL检测
			retStr = (device.edogRadarParam.sokol == 1 ? "1" : "0");
			break;

		case Alarm_POLISCAN:
			// POLISCAN
			retStr = (device.edogRadarParam.poliscan == 1 ? "1" : "0");
			break;

		case Alarm_LISD:
			// LISD检测
			retStr = (device.edogRadarParam.lisd == 1 ? "1" : "0");
			break;

		case Alarm_AMATA:
			// AMATA检测
			retStr = (device.edogRadarParam.amata == 1 ? "1" : "0");
			break;

		case Alarm_Strelka:
			// Strelka检测
			retStr = (device.edogRadarParam.strelka == 1 ? "1" : "0");
			break;

		}
		// Any api without a case here returns an empty string.
		return retStr;
	}

	/**
	 * Responses with a nonzero faultNo or no dataMap are dropped, so the helper never receives a
	 * null map.
	 */
	@Override
	public void handleSynMsg(AbsApi api, RspMsg args) {
		if(args.faultNo != 0 || args.dataMap == null) {
			return;
		}
		Map<String, String> dataMap = args.dataMap;
		Device device = (Device) args.device;
		switch (api) {
			
		// Info responses go to the helper's GPS-info handler together with the device they came
		// from.
		case Alarm_Info:
			helper.handleGpsinfo(device, dataMap);
			break;
			
		// The response carrying every alarm item's value goes to the helper's bulk config handler.
		case Alarm_All_Items_Value:
			helper.handleConfigAllParams(device, dataMap);
			break;

		}
	}

}
