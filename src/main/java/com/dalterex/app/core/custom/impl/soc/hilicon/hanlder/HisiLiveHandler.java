/*
 * Builds argument strings for live-view and media commands and handles successful replies about
 * work mode and camera count. Work-mode replies go to a HisiLiveHelper, while the camera count
 * rebuilds device.params.camNumOptions directly. sendMsg.paramObj must hold the type each case
 * casts to: an Integer for mode and record status, a String for the camera commands.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.hanlder;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.hilicon.helper.HisiLiveHelper;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.util.Map;

public class HisiLiveHandler extends HisiAbsHandler {
    private HisiLiveHelper helper = new HisiLiveHelper();


    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        String dataStr = "";
        switch (api) {
            case Media_Work_SetWorkMode:
                int mode = (int) sendMsg.paramObj;
                // Modes 1 and 2 both send "NORM_REC" and 0 sends "PHOTO"; any other mode matches
                // no inner case and leaves an empty argument.
                switch (mode) {
                    case 1:
                    case 2:
                        dataStr = "NORM_REC";//video media
                        break;
                    case 0:
                        dataStr = "PHOTO";//photo media
                        break;
                }
                break;
            case Media_Video_SetRecordStatus:
                int status = (int) sendMsg.paramObj;
                // Only 1 sends "start"; every other status sends "stop".
                dataStr = status == 1 ? "start" : "stop";
                break;
            case Media_Play_GetCameraChannel:
                String playUrl = (String) sendMsg.paramObj;
                dataStr = playUrl;
                break;
            case Media_Play_SwitchCamera:
                String camNum = (String) sendMsg.paramObj;
                dataStr = camNum;
                break;
            default:
                break;
        }
        return dataStr;
    }


    @Override
    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
        // Non-JSON, failed or data-less replies are dropped.
        if (rspMsg instanceof JsonRspMsg && rspMsg.faultNo == 0) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            if (jsonMsg.dataMap == null) {
                return;
            }
            final Device device = (Device) rspMsg.device;
            final Map<String, String> dataMap = jsonMsg.dataMap;

            switch (api) {
                case Media_Work_GetWorkModeState:
                    helper.handlerWorkModeAndState(device, dataMap);
                    break;
                case Media_Play_GetCameraNum:
                    String numStr = dataMap.get("camnum");
                    // Integer.valueOf throws NumberFormatException when "camnum" is missing or
                    // non-numeric.
                    int camNum = Integer.valueOf(numStr);
                    // A count of 3 yields options {"0", "1", "2"}; a zero or negative count keeps
                    // the previous options.
                    if (camNum > 0) {
                        device.params.camNumOptions = new String[camNum];
                        for (int i = 0; i < camNum; i++) {
                            device.params.camNumOptions[i] = String.valueOf(i);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

}
