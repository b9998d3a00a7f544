/*
 * Builds the arguments for Wi-Fi name and password commands from a JSONObject in sendMsg.paramObj;
 * replies are not processed.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.hanlder;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import org.json.JSONObject;

public class HisiManagerHanlder extends HisiAbsHandler {

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        String dataStr = "";
        final Device device = (Device) sendMsg.device;
        switch (api) {
            case Manage_Wifi_Name:
                JSONObject paramObj = (JSONObject) sendMsg.paramObj;
                // optString returns an empty string when the key is absent, so a missing name
                // sends an empty argument.
                dataStr = paramObj.optString("username");
                break;
            case Manage_Wifi_Password:
                paramObj = (JSONObject) sendMsg.paramObj;
                dataStr = paramObj.optString("password");
                break;
            case Manage_Wifi_Name_And_Password:
                paramObj = (JSONObject) sendMsg.paramObj;
                String username = paramObj.optString("username");
                String password = paramObj.optString("password");
                // The combined case writes the full command into sendMsg.sendCmdStr by formatting
                // the resolved command with username and then password, and returns an empty
                // argument; String.format throws if the command has more placeholders than these
                // two values.
                sendMsg.sendCmdStr = String.format(getRealCmd(api, device), username, password);
                break;
            default:
                break;
        }
        return dataStr;
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {

    }


}
