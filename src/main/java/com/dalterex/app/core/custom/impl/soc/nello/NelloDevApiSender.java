/*
 * Turns device setting and control requests into NelloCmdInfo commands sent through the NelloMgr
 * singleton. Most setters write the new value into device.params before sending and put the old
 * value back when the response is not successful, so params hold the new value only after a
 * successful reply. The SD-card format sequence stops recording, formats, re-queries the card and
 * then starts recording again.
 */
package com.dalterex.app.core.custom.impl.soc.nello;

import com.dalterex.app.core.custom.impl.soc.nello.model.NelloCmdInfo;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.model.RspMsg;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class NelloDevApiSender extends AbsDevApiSender {

    @Override
    public RspMsg logout(Device device) {
        RspMsg ret;
        NelloCmdInfo cmdInfo = NelloCmdInfo.makeCmdInfo(286331154);
        ret = NelloMgr.getInstance().sendCmd(cmdInfo);
        return ret;
    }

    /**
     * Sends a one-byte payload, 1 when enable is true and 0 otherwise; the response is discarded.
     */
    public void setEnableAuth(Device device, boolean enable) {
        byte[] initData = new byte[1];
        initData[0] = (byte) (enable ? 1 : 0);
        NelloCmdInfo cmdInfo = NelloCmdInfo.makeCmdInfo(28673, initData);
        NelloMgr.getInstance().sendCmd(cmdInfo);
    }

    /**
     * Packs the phone's current local time into seven bytes: the year big-endian in two bytes
     * (high byte first), then month, day, hour, minute and second.
     */
    @Override
    public void setDeviceDatetime(Device device) {
        Calendar calendar = Calendar.getInstance();
        byte[] initData = new byte[7];
        short year = (short) calendar.get(Calendar.YEAR);
        initData[0] = (byte) ((year >> 8) & 0xFF);
        initData[1] = (byte) (year & 0xFF);
        // Calendar.MONTH counts from 0, so 1 is added; March (2) is sent as 3.
        initData[2] = (byte) ((calendar.get(Calendar.MONTH) + 1) & 0xFF);
        initData[3] = (byte) ((calendar.get(Calendar.DAY_OF_MONTH)) & 0xFF);
        initData[4] = (byte) ((calendar.get(Calendar.HOUR_OF_DAY)) & 0xFF);
        initData[5] = (byte) ((calendar.get(Calendar.MINUTE)) & 0xFF);
        initData[6] = (byte) ((calendar.get(Calendar.SECOND)) & 0xFF);
        NelloCmdInfo cmdInfo = NelloCmdInfo.makeCmdInfo(24579, initData);
        NelloMgr.getInstance().sendCmd(cmdInfo);
    }

    /**
     * Start and stop use different command values, and recordInfo changes only when the device
     * reports success, so a failed request leaves the local recording state as it was.
     */
    @Override
    public RspMsg setMediaRecordStatus(Device device, boolean isStart) {
        RspMsg rsp;
        if (isStart) {
            rsp = NelloMgr.getInstance().sendCmd(NelloCmdInfo.makeCmdInfo(16386));
        } else {
            rsp = NelloMgr.getInstance().sendCmd(NelloCmdInfo.makeCmdInfo(16385, 12292));
        }
        if (rsp.isSuccess()) {
            if (isStart) {
                device.recordInfo.started();
            } else {
                device.recordInfo.stoped();
            }
        }
        return rsp;
    }

    @Override
    public RspMsg setVoiceSpeakerLevel(Device device, int newValue) {
        // newValue is an index into voiceSpeakerOptions. The option string at that index is what
        // gets sent, and the index must lie inside the array.
        int oldValue = device.params.voiceSpeaker;
        device.params.voiceSpeaker = newValue;
        RspMsg rsp = NelloMgr.getInstance().sendCmd(NelloCmdInfo.makeCmdInfo(28675, device.params.voiceSpeakerOptions[newValue], 1));
        if (!rsp.isSuccess()) {
            device.params.voiceSpeaker = oldValue;
        }
        return rsp;
    }

    @Override
    public RspMsg setVoiceMicrophone(Device device, boolean newValue) {
        int oldValue = device.params.voiceMicrophone;
        device.params.voiceMicrophone = newValue ? 1 : 0;
        RspMsg rsp = NelloMgr.getInstance().sendCmd(NelloCmdInfo.makeCmdInfo(28679, 28680, newValue ? "1" : "0", 1));
        if (!rsp.isSuccess()) {
            device.params.voiceMicrophone = oldValue;
        }
        return rsp;
    }

    @Override
    public RspMsg setSnapshotSensor(Device device, int newValue) {
        int oldValue = device.params.gSensor;
        device.params.gSensor = newValue;
        RspMsg rsp = NelloMgr.getInstance().sendCmd(NelloCmdInfo.makeCmdInfo(28681, 28682, device.params.gSensorOptions[newValue], 1));
        if (!rsp.isSuccess()) {
            device.params.gSensor = oldValue;
        }
        return rsp;
    }

    /**
     * Recording is started again at the end whatever the format result, even if it was not running
     * before the call.
     */
    @Override
    public RspMsg setDeviceSdcardFormat(Device device, int formatType) {
        setMediaRecordStatus(device, false);

        RspMsg rsp = NelloMgr.getInstance().sendCmd(NelloCmdInfo.makeCmdInfo(32783, 32784));
        if (rsp.isSuccess()) {
            // After a successful format the calling thread waits 3 s, then zeroes sdUsed,
            // re-queries the card and posts DEVICE_SDCARD_FORMAT_SUCCESS.
            VThreadUtil.sleep(3 * 1000L);
            device.params.sdUsed = 0L;
            sdcardPresentQuery(device);
            EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_SDCARD_FORMAT_SUCCESS, device));
        }

        //恢复录像状态
        setMediaRecordStatus(device, true);

        return rsp;
    }

    @Override
    public RspMsg sdcardPresentQuery(Device device) {
        return NelloMgr.getInstance().sendCmd(NelloCmdInfo.makeCmdInfo(32775, 32776));
    }

    @Override
    public RspMsg setSnapshotAssociateVideo(Device device, boolean newValue) {
        int oldValue = device.params.snapshotAssociateVideoSwitch;
        device.params.snapshotAssociateVideoSwitch = newValue ? 1 : 0;
        RspMsg rsp = NelloMgr.getInstance().sendCmd(NelloCmdInfo.makeCmdInfo(28677, 28678, newValue ? "1" : "0", 1));
        if (!rsp.isSuccess()) {
            device.params.snapshotAssociateVideoSwitch = oldValue;
        }
        return rsp;
    }


    @Override
    public RspMsg setStartUpVoice(Device device, boolean isStartVoice) {
        int oldValue = device.params.startupVoiceSwitch;
        device.params.startupVoiceSwitch = isStartVoice ? 1 : 0;
        RspMsg rsp = NelloMgr.getInstance().sendCmd(NelloCmdInfo.makeCmdInfo(28929, 28930, isStartVoice ? "1" : "0", 1));
        if (!rsp.isSuccess()) {
            device.params.startupVoiceSwitch = oldValue;
        }
        return rsp;
    }


    @Override
    public RspMsg setPowerOffVoice(Device device, boolean isStartVoice) {
        int oldValue = device.params.powerOffVoiceSwitch;
        device.params.powerOffVoiceSwitch = isStartVoice ? 1 : 0;
        RspMsg rsp = NelloMgr.getInstance().sendCmd(NelloCmdInfo.makeCmdInfo(28931, 28932, isStartVoice ? "1" : "0", 1));
        if (!rsp.isSuccess()) {
            device.params.powerOffVoiceSwitch = oldValue;
        }
        return rsp;
    }

    /**
     * Only fid 23 is handled; any other fid sends nothing and returns a new RspMsg.
     */
    @Override
    public RspMsg setNormalSwitchAction(int fid, Device device, boolean newValue) {
        RspMsg rsp = new RspMsg();
        switch (fid) {
            // GPS定位成功语音提示
            case 23: {
                int oldValue = device.params.gpsReadyVoiceSwitch;
                device.params.gpsReadyVoiceSwitch = newValue ? 1 : 0;
                rsp = NelloMgr.getInstance().sendCmd(NelloCmdInfo.makeCmdInfo(28933, 28934, newValue ? "1" : "0", 1));
                if (!rsp.isSuccess()) {
                    device.params.gpsReadyVoiceSwitch = oldValue;
                }
                break;
            }
        }
        return rsp;
    }
}
