/*
 * Handles album APIs for NVT devices and hands file work to one NvtAlbumHelper. For deletion it
 * builds the command detail from the RemoteFile in the message. For a file-list reply it passes
 * the parsed XML response to the helper, and snapshot mail events go to NvtLiveHelper.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtMailMsg;
import com.dalterex.app.core.custom.impl.soc.nvt.helper.NvtAlbumHelper;
import com.dalterex.app.core.custom.impl.soc.nvt.helper.NvtLiveHelper;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;

/**
 * 相册图片一些处理逻辑
 */
public class NvtAlbumHandler extends NvtAbsHandler {
    private static final String TAG = "ResMsgHandler";
    private NvtAlbumHelper helper = new NvtAlbumHelper();

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg msg) {
        String cmdDetail = "";
        
        switch (api) {
            case Album_Event_FileList:
                break;
            case Album_Event_DeleteFile:
                // paramObj must be a RemoteFile for this API, or the cast throws
                // ClassCastException.
                RemoteFile remoteFile = (RemoteFile) msg.paramObj;
                cmdDetail = helper.getDelRemoteFile(remoteFile);
                break;
        }

        return cmdDetail;
    }

    @Override
    public void handleSynMsg(AbsApi absApi, RspMsg rspMsg) {
        // Only XML replies with faultNo 0 and a parsed DOM reach the switch; any other reply is
        // dropped silently.
        if (!(rspMsg instanceof XmlRspMsg) || rspMsg.faultNo != 0) {
            return;
        }

        XmlRspMsg xmlRspMsg = (XmlRspMsg) rspMsg;
        if (xmlRspMsg.rstDom == null) {
            return;
        }
        switch (absApi) {
            case Album_Event_FileList:
                //查询相册list
                helper.handlerRemoteResListQuery(rspMsg);
                break;
            case Album_Event_DeleteFile:
                break;
        }
    }


    @Override
    public void handleMailMsg(Device device, Object mailObj, Object extraObj) {
        // mailObj must be an NvtMailMsg and its dataObj a RspMsg. Other mail constants, the device
        // and extraObj are ignored.
        NvtMailMsg mailMsg = (NvtMailMsg) mailObj;
        switch (mailMsg) {
            case SNAPSHOT_IMG_EVENT: {
                //实时监控的时候的图像
                NvtLiveHelper.handlerVoiceSnapshot((RspMsg) mailMsg.dataObj);
                break;
            }
        }
    }


}
