/*
 * Sends Jieli responses into JieliCmdHandlerHelper, which writes the parameters onto the Device.
 * Sync messages arrive through the filtering in the base class. Mail messages are checked here and
 * then follow the same helper path, so both kinds update the same fields.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.handler;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.custom.impl.soc.jieli.model.JlRspMsg;
import com.dalterex.app.core.modules.camera.model.Device;

public class JieLiCmdHandler extends JieLiAbsHandler {

    @Override
    protected void _handleSynMsg(Device dev, String topic, ArrayMap<String, String> paramMap) {

        // The base class has already checked the type, fault number and map, so the helper
        // receives a non-null map.
        helper.handleSynMsg(dev, topic, paramMap);

    }

    @Override
    public void handleMailMsg(Device device, Object topic, Object data) {
        // Mail data that is not a JlRspMsg, or that is not successful, is ignored.
        if (data == null || topic == null)
            return;
        if(data instanceof JlRspMsg){
            JlRspMsg rspMsg = (JlRspMsg)data;
            if(rspMsg.isSuccess()
                && rspMsg.data!=null){
                ArrayMap<String, String> paramMap = rspMsg.data.getParams();
                if (paramMap == null)
                    return;
                // topic is cast to String, so callers must pass a String. Any other type throws
                // ClassCastException.
                String realTopic = (String)topic;
                helper.handleSynMsg(device,realTopic,paramMap);
            }
        }
    }

}
