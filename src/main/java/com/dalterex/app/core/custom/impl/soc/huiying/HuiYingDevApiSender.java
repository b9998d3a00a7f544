/*
 * Sends device commands for this device family through RemoteOptor, adding its own date-sync,
 * record-status and Wi-Fi account requests to the inherited sender.
 */
package com.dalterex.app.core.custom.impl.soc.huiying;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.RspMsg;

import org.json.JSONObject;

public class HuiYingDevApiSender extends AbsDevApiSender {

    private final String TAG = "HuiYingDevApiSender";


    @Override
    public void setDeviceDatetime(Device device) {
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Basic_Device_SetDate);
    }

    /**
     * Queries the record status first, then compares the requested state with
     * device.recordInfo.isStarted. Only a different state is passed to the base implementation.
     * When they match, a new RspMsg is returned and no record command is sent.
     */
    @Override
    public RspMsg setMediaRecordStatus(Device device, boolean isRecording) {
        getMediaRecordStatus(device);
        if (isRecording  != device.recordInfo.isStarted){
            return super.setMediaRecordStatus(device, isRecording);
        }else{
            return new RspMsg();
        }
    }

    @Override
    public RspMsg setDeviceAccount(Device device, String userName, String pwdValue, boolean keepConnctor) {
        // The JSON body is built before the arguments are checked. A failure while filling it is
        // only logged, and the method carries on.
        JSONObject params = new JSONObject();
        try {
            params.put("username", userName);
            params.put("password", pwdValue);
        } catch (Exception e) {
            VLog.v(TAG, e.toString());
        }

        RspMsg rspMsg;
        // If the user name or password is null or empty, nothing is sent and RspMsg(-1) is
        // returned.
        if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(pwdValue)) {
            rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Manage_Wifi_Name_And_Password, params);
        } else {
            rspMsg = new RspMsg(-1);
        }
        return rspMsg;
    }


    @Override
    public RspMsg getMediaRecordStatus(Device device){
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Video_GetRecordStatus);
    }


}
