/*
 * Device commands for this device family that change how the shared sender handles parameters,
 * fault codes and storage-card formatting. Each method sends a synchronous control command through
 * RemoteOptor or the parent class and then adjusts device.params or the returned RspMsg.
 */
package com.dalterex.app.core.custom.impl.soc.nvt;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;

import org.greenrobot.eventbus.EventBus;

public class NvtDevApiSender extends AbsDevApiSender {

    @Override
    public RspMsg setAutoPowerOffDuration(Device device, int duration) {
        // The new duration is written into device.params before sending and restored from old if
        // faultNo is nonzero. A failed send therefore leaves the previous value in place.
        int old = device.params.autoPowerOffDuration;
        device.params.autoPowerOffDuration = duration;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_autoPowerOffDuration);
        if(rspMsg.faultNo != 0) device.params.autoPowerOffDuration = old;
        return rspMsg;
    }

    /**
     * 数据协议的不同,根据XML返回的状态修改返回结果
     * @param device 设备
     * @param sdSeq 存储卡序号
     */
    @Override
    public RspMsg setSelectSdCard(Device device, int sdSeq) {
        RspMsg rspMsg = super.setSelectSdCard(device, sdSeq);
        // Only XmlRspMsg replies have faultNo overwritten with the status parsed from the XML.
        // Other reply types pass through unchanged.
        if(rspMsg instanceof XmlRspMsg) rspMsg.faultNo = (int) NvtUtils.getStatus((XmlRspMsg) rspMsg);
        return rspMsg;
    }

    @Override
    public RspMsg setDeviceSdcardFormat(Device device, int sdSeq) {
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Manage_Sdcard_Format, sdSeq);
        rspMsg.faultNo = 0;
        // On success, sdUsed is reset to zero, base info and card presence are queried again, and
        // the format event is posted last.
        if(rspMsg.isSuccess()) {
            device.params.sdUsed = 0L;
            getDeviceBaseinfo(device);
            sdcardPresentQuery(device);
            EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_SDCARD_FORMAT_SUCCESS, device));
        }
        return rspMsg;
    }
}
