/*
 * Handles messages the device pushes over a socket. The raw bytes are decoded with the platform
 * default charset, parsed as an HTTP-200 JSON reply, and tagged with the owning device. The
 * "event" field is then looked up in AllWinMailMsg, and a known event is dispatched to the handler
 * that ApiHandlerAdapter picks by the event's model and the device's devApiType.
 */
package com.dalterex.app.core.custom.impl.soc.allwin;

import android.util.Log;

import com.dalterex.app.core.custom.api.ApiHandlerAdapter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.IDataHandler;
import com.dalterex.libs.transport.model.AsynRspMsg;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.phraser.third.allwin.AllWinRawRspHandler;

import org.json.JSONObject;

public class AllWinSocketMailDataPhraser implements IDataHandler{

	private static final String TAG = "NvtSocketMailDataPhraser";
	public static final int HTTP_OK=200;
	private AllWinRawRspHandler phraser;
	private Device device;
	
	public AllWinSocketMailDataPhraser(Device device){
		this.device = device;
		phraser = new AllWinRawRspHandler();
	}
	@Override
	public void handleData(final byte[] data, final int len) {
		try {
			String str = new String(data, 0, len);
			Log.v(TAG, "------------mail---------------\n"+str);
			JsonRspMsg mail = (JsonRspMsg) phraser.phrase(str, HTTP_OK);
			mail.device = this.device;
			JSONObject jsonRstData = mail.jsonRstData;
			// Replies without a JSON result body are dropped silently.
			if(jsonRstData==null)return;
			AllWinMailMsg mailMsg= AllWinMailMsg.getMsgById(jsonRstData.getInt("event"));
			// Unknown event ids give null and are ignored.
			if(mailMsg!=null){
				ApiHandlerAdapter.getInstance().getMsgHandler(mailMsg.model, mail.device.devApiType)
				.handleMailMsg((Device)mail.device, mailMsg, jsonRstData);
			}
			
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
	}

	@Override
	public void handleData(AsynRspMsg rspMsg) {
	}

	@Override
	public void handleDataException(int faultNo) {
		
	}
	
}
