/*
 * Adapts the Nello device to the app's message-handler interface. It names the device command
 * string for each supported API, and routes each response to the HTTP helper when an api is given
 * or to the socket helper when it is null. Both helpers are created once in the constructor and
 * kept for the handler's lifetime.
 */
package com.dalterex.app.core.custom.impl.soc.nello.hanlder;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.IMsgHandler;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.NelloRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

public class NelloMsgHandler implements IMsgHandler {

    public NelloHttpHandleHelper httpHelper;
    public NelloSocketHandleHelper socketHandleHelper;

    public NelloMsgHandler(){
        httpHelper = new NelloHttpHandleHelper();
        socketHandleHelper = new NelloSocketHandleHelper();
    }

    @Override
    public String getRealCmd(final AbsApi api, final Device device) {
        if(api == AbsApi.Config_All_Items_Value){
            return "getiniconfig";
        } else if(api == AbsApi.Album_Video_FileList){
            return "commonvideolist";
        } else if(api == AbsApi.Album_Photo_FileList){
            return "alarmimagelist";
        } else if(api == AbsApi.Album_Event_FileList){
            return "alarmvideolist";
        }
        // Any other api has no device command, which is signalled by null.
        return null;
    }

    @Override
    public String getSendCmdDetail(final AbsApi api, final SendMsg sendMsg) {
        return "";
    }

    @Override
    public void handleSynMsg(final AbsApi api, final RspMsg absRspMsg) {
        // Responses of any other RspMsg type are dropped.
        if (!(absRspMsg instanceof NelloRspMsg)) {
            return;
        }
        final NelloRspMsg rspMsg = (NelloRspMsg)absRspMsg;
        final Device device = (Device)rspMsg.device;
        if (api != null) {
            httpHelper.handleSynMsg(device, api, rspMsg);
        }else {
            socketHandleHelper.handleSynMsg(device, rspMsg);
        }
    }

    @Override
    public void handleMailMsg(Device device, Object mailType, Object msgObj) {
        if (msgObj != null && msgObj instanceof NelloRspMsg) {
            NelloRspMsg msg = (NelloRspMsg) msgObj;
            // Only messages carrying a payload are forwarded. A payload-less message stops here,
            // including a disconnect notice that the socket helper itself would accept.
            if (msg.payloadLength > 0 && msg.paramPayload != null) {
                socketHandleHelper.handleSynMsg(device, msg);
            }
        }
    }
}
