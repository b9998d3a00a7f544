/*
 * Builds the argument string for album commands and passes successful JSON replies for album
 * queries to a HisiAlbumHelper. The type expected in sendMsg.paramObj depends on the api, and a
 * mismatched type raises ClassCastException at the cast. Apis without a case send an empty
 * argument, and their replies are dropped.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.hanlder;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.hilicon.helper.HisiAlbumHelper;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.util.Map;

import org.json.JSONObject;

public class HisiAlbumHanlder extends HisiAbsHandler {
    HisiAlbumHelper helper = new HisiAlbumHelper();

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        String dataStr = "";
        switch (api) {
            case Album_Event_DeleteFile:
                RemoteFile rf = (RemoteFile) sendMsg.paramObj;
                dataStr = rf.remoteUrl;
                break;
            case Album_Playback_FileList:
                JSONObject jsonObject = (JSONObject) sendMsg.paramObj;
                // Missing keys default to an empty folder and the range 0 to 10000; for example
                // {"folder":"norm","start":"20"} gives "&-dir=norm&-start=20&-end=10000".
                String folder = jsonObject.optString("folder", "");
                String start = jsonObject.optString("start", "0");
                String end = jsonObject.optString("end", "10000");

                dataStr = String.format("&-dir=%s&-start=%s&-end=%s", folder, start, end);
                break;
            case Album_Playback_FileTotalCount:
            case Album_Playback_FileInfoQuery:
                String fileName = (String) sendMsg.paramObj;
                dataStr = fileName;
                break;
            default:
                break;
        }
        return dataStr;
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
        // Replies that are not JsonRspMsg, carry a non-zero faultNo or lack a dataMap are ignored,
        // so the helper only sees successful data.
        if (rspMsg instanceof JsonRspMsg && rspMsg.faultNo == 0) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            if (jsonMsg.dataMap == null) {
                return;
            }
            final Map<String, String> dataMap = jsonMsg.dataMap;
            final Device device = (Device) rspMsg.device;

            switch (api) {
                case Album_Playback_FileInfoQuery:
                    helper.handleFileInfo(device, dataMap);
                    break;
                case Album_Playback_FileFolderListQuery:
                    helper.handleFileFolderList(device, dataMap);
                    break;
                // Delete-all uses only the device, yet it still needs a non-null dataMap because
                // of the check above.
                case Album_Playback_FileDeleteAll:
                    helper.handleDeleteAllFile(device);
                    break;
                default:
                    break;
            }

        }
    }
}
