/*
 * Turns each chunk read from a device's mail socket into an XML response, sets its faultNo from
 * its Cmd element and passes it to the API message handler chosen for the device.
 * NvtTcpSocketShakeHandler creates one instance per device and calls handleData(byte[], int) for
 * every read.
 */
package com.dalterex.app.core.custom.impl.soc.nvt;

import com.dalterex.app.core.custom.api.ApiHandlerAdapter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.IDataHandler;
import com.dalterex.libs.transport.model.AsynRspMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;
import com.dalterex.libs.transport.phraser.third.nvt.XMLRawRspHandler;

import org.json.JSONObject;

public class NvtSocketMailDataPhraser implements IDataHandler {

    private XMLRawRspHandler phraser;

    private Device device;
    private static final String TAG = "NvtSocketMailDataPhraser";

    public NvtSocketMailDataPhraser(Device device) {
        this.device = device;
        phraser = new XMLRawRspHandler();
    }

    @Override
    public void handleData(AsynRspMsg msg) {
    }

    @Override
    public void handleData(byte[] data, int size) {
        try {
            // Only the first size bytes are valid, because the buffer is reused across reads.
            // Decoding uses the platform default charset.
            String txt = new String(data, 0, size);
            XmlRspMsg commMsg = (XmlRspMsg) phraser.phrase(txt, HTTP_OK);
            commMsg.device = device;
            // A missing or non-numeric Cmd gives UNSUPPORT_FUNCTION, which falls through to the
            // final else branch.
            long cmd = NvtUtils.getCmd(commMsg);
            JSONObject json = null;
            // For 8002, 8003, 8004 and 8007 the command number itself becomes faultNo, so the
            // NvtMailMsg lookup below is keyed by command. Other commands are keyed by their
            // Status value, which is 0 when it is absent.
            if (cmd == 8002) {
                commMsg.faultNo = (int) cmd;

                String str = NvtUtils.getString(commMsg);
                json = new JSONObject();
                json.put("gnrmc", str);
            } else if (cmd == 8003 || cmd == 8004) {
                commMsg.faultNo = (int) cmd;
                int status = NvtUtils.getFaultNo(commMsg);
                json = new JSONObject();
                json.put("status", status);

            }else if (cmd == 3020) {
                commMsg.faultNo = NvtUtils.getFaultNo(commMsg);
            }else if (cmd == 8007) {
                json = new JSONObject();
                json.put("status", NvtUtils.getStatus(commMsg));
                commMsg.faultNo = (int) cmd;
            } else {
                commMsg.faultNo = NvtUtils.getFaultNo(commMsg);
            }

            /**
             * dispatch message to apiHandler
             */
            final NvtMailMsg mailMsg = NvtMailMsg.getMsgById(commMsg.faultNo);
            // json is still null here for commands outside the four that build one. A faultNo with
            // no NvtMailMsg is dropped.
            if (mailMsg != null) {
                mailMsg.dataObj = commMsg;
                ApiHandlerAdapter.getInstance().getMsgHandler(mailMsg.model, commMsg.device.devApiType).handleMailMsg(device, mailMsg, json);
            }
        } catch (Exception e) {
            // A failure to parse or dispatch is only logged, so one bad chunk does not end the
            // caller's read loop.
            VLog.e(TAG, e);
        }

    }

    public static final int HTTP_OK = 200;
    @Override
    public void handleDataException(int cmdId) {

    }

}
