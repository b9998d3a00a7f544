/*
 * Base handler for Jieli responses that filters incoming sync messages before passing them to a
 * subclass hook. handleSynMsg checks the message type and fault number and that a parameter map is
 * present. Only then does it call _handleSynMsg with the device, topic and map. The other
 * IMsgHandler methods return an empty string, null or nothing, so subclasses override only what
 * they need. Each instance creates its own JieliCmdHandlerHelper for subclasses to use.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.handler;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.IMsgHandler;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlRspMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

public abstract class JieLiAbsHandler implements IMsgHandler {

    protected JieliCmdHandlerHelper helper;

    public JieLiAbsHandler() {
        helper = new JieliCmdHandlerHelper();
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
        // Messages that are not JlRspMsg, or that have a non-zero faultNo, are dropped without any
        // callback.
        if (rspMsg instanceof JlRspMsg && rspMsg.faultNo == 0) {
            JlRspMsg jlRspMsg = (JlRspMsg) rspMsg;
            // A missing data block or a null parameter map also ends handling silently, so the
            // hook always receives a non-null map.
            if (jlRspMsg.data == null)
                return;
            ArrayMap<String, String> paramMap = jlRspMsg.data.getParams();
            if (paramMap == null)
                return;
            _handleSynMsg((Device) rspMsg.device, jlRspMsg.topic, paramMap);
        }
    }

    /**
     * Hook for subclasses. It does nothing by default, so filtered messages are ignored unless it
     * is overridden.
     */
    protected void _handleSynMsg(Device dev, String topic, ArrayMap<String, String> paramMap) {
    }

    @Override
    public void handleMailMsg(Device device, Object topic, Object data) {

    }

    @Override
    public String getRealCmd(AbsApi absApi, Device device) {
        return "";
    }

    @Override
    public String getSendCmdDetail(AbsApi absApi, SendMsg sendMsg) {
        return null;
    }

}
