package com.dalterex.app.core.custom.impl.soc.hilicon;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.RspMsg;

import org.json.JSONObject;

/**
 * Command sender for HiSilicon devices. The defaults of AbsDevApiSender are used except where the
 * Hisi handlers expect another argument type or another command.
 */
public class HisiDevApiSender extends AbsDevApiSender {

    private final String TAG = "HisiDevApiSender";

    /**
     * HisiLiveHandler casts the argument to int, so the mode goes out as an Integer rather than the
     * String the base class sends.
     */
    @Override
    public RspMsg setMediaWorkMode(Device device, int workModel) {
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Work_SetWorkMode, Integer.valueOf(workModel));
    }

    /**
     * The record state comes with the work state (getworkstate.cgi): HisiLiveHelper reads the work
     * mode and, in NORM_REC, the running and emergency record flags.
     */
    @Override
    public RspMsg getMediaRecordStatus(Device device) {
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Work_GetWorkModeState);
    }

    /**
     * Name and key are set together (setwifi.cgi with -wifissid and -wifikey); HisiManagerHanlder
     * fills both into the command. Both must be given.
     */
    @Override
    public RspMsg setDeviceAccount(Device device, String userName, String pwdValue, boolean isName) {
        JSONObject params = new JSONObject();
        try {
            params.put("username", userName);
            params.put("password", pwdValue);
        } catch (Exception e) {
            VLog.v(TAG, e.toString());
        }

        RspMsg rspMsg;
        if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(pwdValue)) {
            rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Manage_Wifi_Name_And_Password, params);
        } else {
            rspMsg = new RspMsg(-1);
        }
        return rspMsg;
    }
}
