/*
 * Enumerates the messages a device can push and tags each with the module number that
 * ApiHandlerAdapter uses to choose a handler. dispatchMail reads the message id and its JSON data,
 * resolves the constant through getMsgById, and forwards the device, the constant and the parsed
 * data to the handler for that module and the device's API type. Messages that match no constant,
 * or that have no handler, are dropped without error.
 */
package com.dalterex.app.core.custom.api;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.VLog;

import org.json.JSONObject;

public enum AbsMail {

	/**
	 * The second argument is the module number: 1 device, 2 album, 3 media, 4 track, 7 basic, 8
	 * smart, matching the ApiHandlerAdapter module constants.
	 */
	MSG_PlaybackFileSwitched("MSG_PlaybackFileSwitched",3),
	MSG_CameraCaptureDone("MSG_CameraCaptureDone",3),
	MSG_PlaybackLiveSwitch("MSG_PlaybackLiveSwitch",3),
	MSG_PbResolutionChanged("MSG_PbResolutionChanged",3),
	MSG_EventOccured("MSG_EventOccured",2),
	MSG_DeleteEvent("MSG_DeleteEvent",2),
	MSG_PlaybackListUpdate("MSG_PlaybackListUpdate",2),
	MSG_MMCWarning("MSG_MMCWarning",7),
	MSG_RecordSizeWarning("MSG_RecordSizeWarning",7),
	MSG_AssociateStart("MSG_AssociateStart",1),
	MSG_PowerDown("MSG_PowerDown",1),
	MSG_ButtonMatch("MSG_ButtonMatch",1),
	MSG_ButtonBattery("MSG_ButtonBattery",1),
	MSG_CameraNeedUpdate("MSG_CameraNeedUpdate",1),
	MSG_UpdateFailed("MSG_UpdateFailed",1),
	MSG_RecordStatusChanged("MSG_RecordStatusChanged",1),
	MSG_TrackInfoChanged("MSG_TrackInfoChanged",1),
	MSG_EDogStatusChanged("MSG_EDogStatusChanged", 1),
	MSG_ModuleState("MSG_ModuleState",1),
	MSG_OtherWifiStateChanged("MSG_OtherWifiStateChanged",8),
	MSG_BindWifiBegin("MSG_BindWifiBegin",8),
	MSG_BindWifiResult("MSG_BindWifiResult",8),
	MSG_RearCamStateChanged("MSG_RearCamStateChanged",8),

	MSG_4GStatusChange("MSG_4GStatusChange",8),

	MSG_4GPlugStatus("MSG_4GPlugStatus",8),

	MSG_SimState_Change("MSG_SimState_Change",8),

	MSG_TopvdnStatus("MSG_TopvdnStatus",1),

	MSG_CallTopVdnMedia("MSG_CallTopVdnMedia",1),


	MSG_WiFi_To_Sta("MSG_WiFi_To_Sta",8),

	MSG_AR_StateChange("MSG_AR_State_Change",8),

	MSG_SetRouterAuth("MSG_SetRouterAuth",1),

	MSG_GpsState("MSG_GpsState", 4),

	MSG_GpsData("MSG_GpsData",4),

	MSG_GsensorData("MSG_GsensorData", 4),

	MSG_SportPointData("MSG_SportPointData", 4),

	MSG_GpsDataReady("MSG_GpsDataReady", 4),


	MSG_AddGpxFile("MSG_AddGpxFile", 4),

	MSG_AddGitFile("MSG_AddGitFile", 4),

	MSG_AddGsxFile("MSG_AddGsxFile", 4),

	MSG_AddGstFile("MSG_AddGstFile", 4),

	MSG_GyroData("MSG_GyroData", 4);

	
	public String msgId;
	/** Module id used to look up the message handler. */
	public int model;
	
	private AbsMail(String id,int model){
		this.msgId=id;
		this.model = model;
	}
	
	/**
	 * Enum.valueOf matches the constant's declared name, not its msgId field. An unknown or null
	 * id throws, is logged, and yields null instead of propagating.
	 */
	public static AbsMail getMsgById(String msgId){
		AbsMail msg = null;
		try {
			msg = AbsMail.valueOf(msgId);
		} catch (Exception e) {
			VLog.e("MailMsg", "unknow msg:"+msgId);
		}
		return msg;
	}
	/**
	 * Parses a pushed message and hands it to the handler of its module.
	 */
	public static void dispatchMail(JSONObject jsonMsg,Device dev) throws Exception{
		// Both keys must be present and data must hold a JSON object string, or a JSONException
		// reaches the caller.
		String msgid = jsonMsg.getString("msgid");
		String data = jsonMsg.getString("data");
		JSONObject json = new JSONObject(data);
		AbsMail msg = getMsgById(msgid);
		// The second lookup is served from the adapter cache. Example: MSG_GpsData has module 4,
		// and no track handler is built for an NVT device, so the message is ignored.
		if(msg!=null && ApiHandlerAdapter.getInstance().getMsgHandler(msg.model, dev.devApiType)!=null){
			ApiHandlerAdapter.getInstance().getMsgHandler(msg.model, dev.devApiType).handleMailMsg(dev, msg, json);
		}
	}
	
}
