/*
 * Builds the parameter text appended to album commands and receives album replies. For all sixteen
 * file-list APIs (front, rear, mid and outside cameras) getSendCmdDetail turns an optional
 * FileListParamRange into paging arguments; for file deletion it rewrites the remote path with "$"
 * separators. Any other API gets an empty string. handleSynMsg drops replies that carry a fault or
 * have no data map, except XML replies, which pass even without a map.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.FileListParamRange;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;

public class MStarAlbumHanlder extends MStarAbsHandler {

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        Device mDevice = (Device) sendMsg.device;
        switch (api) {
            case Album_Event_FileList:
            case Album_Photo_FileList:
            case Album_Video_FileList:
            case Album_Park_FileList:
            case Album_Event_Rear_FileList:
            case Album_Photo_Rear_FileList:
            case Album_Video_Rear_FileList:
            case Album_Park_Rear_FileList:
            case Album_Event_Mid_FileList:
            case Album_Photo_Mid_FileList:
            case Album_Video_Mid_FileList:
            case Album_Park_Mid_FileList:
            case Album_Event_Outside_FileList:
            case Album_Photo_Outside_FileList:
            case Album_Video_Outside_FileList:
            case Album_Park_Outside_FileList:
                // The paging range is optional; when present, pageSize and start become the count
                // and from values, e.g. pageSize 20 and start 40 give
                // "&backward=1&count=20&from=40".
                if (sendMsg.paramObj != null) {
                    FileListParamRange paramRang = (FileListParamRange) sendMsg.paramObj;
                    return String.format("&backward=1&count=%s&from=%s", paramRang.pageSize, paramRang.start);
                } else {
                    // A list request without a range yields the literal "0".
                    return "0";
                }
            // paramObj must be a non-null RemoteFile here, or the cast and the field read throw.
            case Album_Event_DeleteFile:
                //输入文件路径，分隔符使用$ 如：/SD/photo/xx.mp4 则表示为$SD$photo$xx.mp4
                String remoteSplit = ((RemoteFile) sendMsg.paramObj).remoteUrl.replace("/", "$");
                return remoteSplit;
        }
        return "";
    }


    @Override
    public void handleMailMsg(Device mDevice, Object mailObj, Object extraObj) {

    }

    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
        if (rspMsg.faultNo != 0) {
            return;
        }
        // XML replies pass this check even without a data map, so a later case for them cannot
        // assume dataMap is set.
        if (rspMsg.dataMap == null && !(rspMsg instanceof XmlRspMsg)) {
            return;
        }
        Device mDevice = (Device) rspMsg.device;
        switch (api) {
            case Album_Event_FileList:
                break;
            case Album_Photo_FileList:
                break;
            case Album_Video_FileList:

                break;
        }
    }

}
