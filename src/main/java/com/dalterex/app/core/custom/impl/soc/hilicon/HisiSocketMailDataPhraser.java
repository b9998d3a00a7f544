/*
 * Parses JSON mail messages pushed by a device over a socket and forwards each one to the handler
 * chosen by its event. handleData(byte[],int) wraps the object in a JsonRspMsg tied to this
 * parser's device and resolves its "eventid" field to a HisiMailMsg. It then asks
 * ApiHandlerAdapter for the handler matching that message's model and the device API type. The
 * asynchronous and exception callbacks do nothing.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon;

import com.dalterex.app.core.custom.api.ApiHandlerAdapter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.IDataHandler;
import com.dalterex.libs.transport.model.AsynRspMsg;
import com.dalterex.libs.transport.model.JsonRspMsg;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HisiSocketMailDataPhraser implements IDataHandler {

    private static final String TAG = "HisiSocketMailDataPhraser";
    /**
     * The device every parsed message is attributed to, set once at construction.
     */
    private Device device;

    public HisiSocketMailDataPhraser(Device device) {
        this.device = device;

    }

    @Override
    public void handleData(byte[] data, int len) {
        // Only the first len bytes are decoded, using the platform default charset.
        String jsonStr = new String(data, 0, len);
        VLog.v(TAG, jsonStr + "\n------------mail---------------\n" + jsonStr);
        // Every parse or dispatch exception is caught and logged below, and the message is dropped.
        try {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
            if (jsonObj.equals(JSONObject.NULL)) {
                return;
            }

            JsonRspMsg rspMsg = new JsonRspMsg();
            rspMsg.faultNo = 0;
            rspMsg.jsonRstData = jsonObj;
            rspMsg.device = device;

            String event = jsonObj.optString("eventid");
            HisiMailMsg msg = HisiMailMsg.getMsgById(event);

            // An event with no matching constant leaves msg null, so this call throws and the
            // message is dropped.
            ApiHandlerAdapter.getInstance().getMsgHandler(msg.model, rspMsg.device.devApiType)
                    .handleMailMsg((Device) rspMsg.device, msg, jsonObj);

        } catch (Exception e) {
            VLog.v(TAG, "mail message dropped: " + e);
        }
    }

    @Override
    public void handleData(AsynRspMsg asynObj) {


    }

    @Override
    public void handleDataException(int faultNo){}
}
