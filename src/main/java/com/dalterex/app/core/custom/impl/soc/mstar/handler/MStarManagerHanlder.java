/*
 * Builds the values for Wi-Fi name and password commands, the Wi-Fi auto-close option, and
 * entering or leaving the setting and playback screens. Most cases return the value string. The
 * combined name-and-password case instead writes a full command onto the message. Sync responses
 * and mail messages are not handled here.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.util.Map;

import org.json.JSONObject;

public class MStarManagerHanlder extends MStarAbsHandler {

    @Override
    public void handleMailMsg(Device device, Object mailObj, Object extraObj) {

    }

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg msg) {
        Device device = (Device) msg.device;
        String retStr = "";
        Map<String, MyCmd> cmdAllMap = device.cmdMap.getAllCmdMap();
        switch (api) {
            // The device's command template is filled with the username, then the password, and
            // the result is stored in msg.sendCmdStr. This case returns an empty string. optString
            // gives "" for a missing key.
            case Manage_Wifi_Name_And_Password:
                JSONObject json = (JSONObject) msg.paramObj;
                String username = json.optString("username");
                String password = json.optString("password");
                String realCmd = getRealCmd(api, device);
                String sendCmd = String.format(realCmd, username, password);
                msg.sendCmdStr = sendCmd;
                break;

            // paramObj must be a JSONObject; a missing username key yields an empty value.
            case Manage_Wifi_Name:
                // WIFI名称
                retStr = ((JSONObject) msg.paramObj).optString("username");
                break;

            case Manage_Wifi_Password:
                // WIFI密码

                retStr = ((JSONObject) msg.paramObj).optString("password");
                break;

            // autoCloseWifi is an index into autoCloseWifiOptions, so the value sent is the option
            // text at that position.
            case Manage_Wifi_Auto_Close:
                // WIFI自动关闭
                retStr = (device.params.autoCloseWifiOptions[device.params.autoCloseWifi]);
                break;

            // paramObj must be a Boolean: true selects options[1] and false selects options[0]. A
            // null paramObj throws on unboxing.
            case UI_Into_Setting:
                // 设置UI进入
                boolean isIntoSetting = (Boolean) msg.paramObj;
                MyCmd cmd = cmdAllMap.get(AbsApi.UI_Into_Setting.name());
                retStr = isIntoSetting ? cmd.options[1] : cmd.options[0];
                break;

            // Reuses the cmd variable from the previous case, with the same true-to-options[1]
            // mapping.
            case UI_Into_Playback:
                // 进入回放
                boolean isIntoPlayback = (Boolean) msg.paramObj;
                cmd = cmdAllMap.get(AbsApi.UI_Into_Playback.name());
                retStr = isIntoPlayback ? cmd.options[1] : cmd.options[0];
                break;

        }
        return retStr;
    }

    /**
     * Responses for this handler's apis need no processing, so nothing is done.
     */
    @Override
    public void handleSynMsg(AbsApi api, RspMsg args) {
    }

}
