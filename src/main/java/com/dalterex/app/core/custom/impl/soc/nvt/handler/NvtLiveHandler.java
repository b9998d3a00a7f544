/*
 * Builds commands for recording, work mode, preview, camera switching and live start by appending
 * the caller's parameter object to the base command. It reads the matching replies: snapshot
 * results go onto the reply, record status goes into the device's record info, and a camera count
 * above one fills default camera options. Only successful XML replies with a parsed DOM are
 * handled, and asynchronous notifications are ignored.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtUtils;
import com.dalterex.app.core.custom.impl.soc.nvt.helper.NvtLiveHelper;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;

/**
 * 实时视屏相关的接口
 */
public class NvtLiveHandler extends NvtAbsHandler {
    private static final String TAG = "NvtLiveMsgHandler";

    private NvtLiveHelper helper = null;

    public NvtLiveHandler() {
        helper = new NvtLiveHelper();
    }

    @Override
    public String getSendCmdDetail(AbsApi absApi, SendMsg sendMsg) {
        Device device = (Device)sendMsg.device;
        DeviceParamInfo params = device.params;
        // Without a parameter the method returns before setting sendCmdStr, so any earlier value
        // of that field is kept.
        if (sendMsg.paramObj == null) {
            return "";
        }
        String action = getRealCmd(absApi,device);
        switch (absApi) {
            case Media_Video_SetRecordStatus:
            case Media_Work_SetWorkMode:
            case Media_Video_SetPreviewAction:
            case Media_Play_SwitchCamera:
            case Media_Start_Live:
                // paramObj is appended in its string form. Other APIs leave the base command
                // unchanged.
                action += sendMsg.paramObj;
                break;
        }
        sendMsg.sendCmdStr = action;
        return "";
    }

    @Override
    public void handleSynMsg(AbsApi absApi, RspMsg rspMsg) {
        if (rspMsg instanceof XmlRspMsg && rspMsg.faultNo == 0 ) {
            XmlRspMsg rspMsgNvt = (XmlRspMsg) rspMsg;
            if (rspMsgNvt.rstDom == null) {
                return;
            }
            Device device = (Device) rspMsgNvt.device;
            DeviceParamInfo params = device.params;
            long value = 0;
            switch (absApi ) {
                case Media_Snapshot_TakePhotoByLive:
                    // The snapshot is parsed from the raw reply; cusObj is set only when parsing
                    // yields an image.
                    RemoteImage imgObj = NvtLiveHelper.handlerSnapshot(rspMsg);
                    if (imgObj != null) {
                        rspMsg.cusObj = imgObj;
                    }
                    break;
                case Media_Snapshot_TakePhotoByLiveSimple:
                    value = NvtUtils.getStatus(rspMsgNvt);
                    // Replaces faultNo with the device's own status, so a nonzero status reaches
                    // the caller as a fault even though the transport succeeded.
                    rspMsg.faultNo = (int) value;
                    break;
                case Media_Video_GetRecordStatus: // 是否在录制状态 0 停止 1
                    // 录制中状态
                    value = NvtUtils.getValue(rspMsgNvt);
                    // Any positive value counts as recording; zero or a negative value counts as
                    // stopped.
                    if (value > 0) {
                        device.recordInfo.started();
                    } else {
                        device.recordInfo.stoped();
                    }
                    break;
                case Media_Play_GetCameraNum:
                    value = NvtUtils.getValue(rspMsgNvt);
                    if (value > 1) {
                        // Existing non-empty options are kept; the three defaults are filled in
                        // only when none are set and more than one camera is reported.
                        if (device.params.camNumOptions == null
                                || device.params.camNumOptions.length == 0) {
                            device.params.camNumOptions = new String[] {"0","1","2"};
                        }
                    }
                default:
                    break;
            }

        }
    }

    @Override
    public void handleMailMsg(Device device, Object mailType, Object object) {
    }
}
