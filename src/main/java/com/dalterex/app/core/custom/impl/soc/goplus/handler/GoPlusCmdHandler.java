/*
 * Takes replies and mailbox messages from the camera and turns them into changes on a Device.
 * Synchronous replies pass only with a zero faultNo and non-null data, and then go to a
 * GoPlusCmdHandlerHelper that decodes them. Mailbox messages change state only for a successful
 * SD_UNPLUGIN reply that carries data. Both command-text lookups return null.
 */
package com.dalterex.app.core.custom.impl.soc.goplus.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.IMsgHandler;
import com.dalterex.app.core.custom.impl.soc.goplus.model.GoPlusMailMsg;
import com.dalterex.app.core.custom.impl.soc.goplus.model.GoPlusRspMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

public class GoPlusCmdHandler implements IMsgHandler {

    /**
     * Created once in the constructor, so every synchronous reply reaches the same helper and its
     * stop counter.
     */
    private GoPlusCmdHandlerHelper helper;

    public GoPlusCmdHandler() {
        helper = new GoPlusCmdHandlerHelper();
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
        // Replies of any other type are dropped silently, and so are replies with a fault or no
        // data, so this path never passes a null MsgObj to the helper.
        if (rspMsg instanceof GoPlusRspMsg) {
            if(rspMsg.faultNo != 0) {
                return;
            }
            GoPlusRspMsg goPlusRspMsg = (GoPlusRspMsg) rspMsg;
            if(null == goPlusRspMsg.data) {
                return;
            }
            // The cast assumes the reply's device field holds a Device, and the helper
            // dereferences it.
            Device device = (Device) rspMsg.device;
            helper.handleSynMsg(device, goPlusRspMsg.data);
        }
    }

    @Override
    public void handleMailMsg(Device device, Object mailMsg, Object msg) {
        // All three arguments must be non-null, mailMsg must be a GoPlusMailMsg, and msg must be a
        // successful GoPlusRspMsg with data; otherwise nothing changes.
        if(null != device && null != msg && null != mailMsg) {
            if(!(mailMsg instanceof GoPlusMailMsg)) {
                return;
            }

            if(!(msg instanceof GoPlusRspMsg)) {
                return;
            }

            GoPlusRspMsg goPlusRspMsg = (GoPlusRspMsg) msg;
            if(!goPlusRspMsg.isSuccess()) {
                return;
            }
            if(null == goPlusRspMsg.data) {
                return;
            }
            GoPlusMailMsg mail = (GoPlusMailMsg) mailMsg;
            // Only SD_UNPLUGIN has an effect; every other mail value falls to the default and
            // leaves the device untouched.
            switch (mail) {
                case SD_UNPLUGIN:
                    device.status.sdcardState = DeviceStatus.SDCARD_UNPLUGIN;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getRealCmd(AbsApi api, Device device) {
        return null;
    }

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg msg) {
        return null;
    }

}
