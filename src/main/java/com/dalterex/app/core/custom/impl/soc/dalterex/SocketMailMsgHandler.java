/*
 * Turns one socket read from a device into JSON messages and hands each one to
 * AbsMail.dispatchMail with the bound Device. handleData decodes the bytes as UTF-8, splits them
 * on NUL, and parses each piece. It puts event and G-sensor messages ahead of the rest, then
 * dispatches in list order. The reused msgList is only touched inside the synchronized method.
 */
package com.dalterex.app.core.custom.impl.soc.dalterex;

import com.dalterex.app.core.custom.api.AbsMail;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.IDataHandler;
import com.dalterex.libs.transport.model.AsynRspMsg;

import java.util.LinkedList;

import org.json.JSONObject;

public class SocketMailMsgHandler implements IDataHandler{

    private final static String TAG = "SocketMailMsgHandler";
    /**
     * A one-character string holding NUL; the text between NUL characters is parsed as separate
     * JSON messages.
     */
    private final static String MSG_SPLIT = new String(new byte[]{0x00});

    private Device device;
    private LinkedList<JSONObject> msgList = new LinkedList<>();

    public SocketMailMsgHandler(Device device) {
        this.device = device;
    }

    @Override
    public void handleData(AsynRspMsg rspMsg) {
    }

    @Override
    synchronized public void handleData(byte[] buffer, int length) {
        String[] jsonStrs;
        try {
            String msgStr = new String(buffer,0,length,"UTF-8");
            jsonStrs = msgStr.split(MSG_SPLIT);
        } catch (Exception e) {
            VLog.e(TAG,e );
            return;
        }


        // Cleared on every call, so messages from an earlier read are not dispatched again.
        msgList.clear();

        for(String jsonStr : jsonStrs){

            try {
                JSONObject msg = new JSONObject(jsonStr);

                String msgId = msg.getString("msgid");
                if(msgId.equals(AbsMail.MSG_EventOccured.msgId)){//事件需要排在第一位
                    VLog.v(TAG,msg.toString());
                    // Inserting at index 0 puts priority messages first but reverses them among
                    // themselves: if events A then B arrive, the list holds B, A, then the others
                    // in arrival order.
                    msgList.add(0,msg);
                }else if(msgId.equals(AbsMail.MSG_GsensorData.msgId)){
                    msgList.add(0,msg);
                }else{
                    msgList.add(msg);
                }

            }catch (Exception e){
                // A segment that is not valid JSON or lacks msgid is logged and skipped, and the
                // other segments still go through.
                VLog.e(TAG,"buff less than msgData!!!!!  "+jsonStr,e);
            }

        }

        for(JSONObject ibMsg : msgList) {

            try {
                AbsMail.dispatchMail(ibMsg, device);
            } catch (Exception e) {
                VLog.e(TAG,e );
            }
        }

    }

    @Override
    public void handleDataException(int socketStatus) {

        VLog.e(TAG,"phrase mail socker data error:"+socketStatus);
    }
}
