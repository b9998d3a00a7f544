/*
 * Sends device commands for one device family through RemoteOptor's synchronous control calls and
 * keeps the shared Device model in step with the results. Most setters write the new value into a
 * Device field, send a command, and put the old value back when the reply's faultNo is non-zero;
 * the send call gets only the device and a command id, so the field must already hold the new
 * value. Logon and logout resume and pause the UDP handler reached through cameraService. SD card
 * formatting blocks the calling thread with sleeps and polling, then refreshes device info and
 * posts a bus event. Ids and states not handled here fall through to AbsDevApiSender.
 */
package com.dalterex.app.core.custom.impl.soc.mstar;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.model.RspMsg;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MStarDevApiSender extends AbsDevApiSender {

    private final String TAG = "MStarDevApiSender";
    /**
     * Looked up once in the constructor; logon and logout reach the UDP handler through its
     * deviceRouter.
     */
    private CameraService cameraService;

    public MStarDevApiSender() {
        this.cameraService = DalterexSDK.getModule(CameraService.class);
    }

    @Override
    public RspMsg logon(Device device) {
        // The handler is resumed before super.logon runs, so UDP push messages can be received
        // while logon is still in progress.
        if (cameraService.deviceRouter.udpSocketHandler != null) {
            cameraService.deviceRouter.udpSocketHandler.resume();  // enable udp pushmsg receive
        }
        return super.logon(device);
    }

    @Override
    public RspMsg logout(Device device) {
        // Pausing happens before super.logout, so push reception stops before the session is torn
        // down.
        if (cameraService.deviceRouter != null && cameraService.deviceRouter.udpSocketHandler != null) {
            cameraService.deviceRouter.udpSocketHandler.pause();  // disable udp pushmsg receive
        }
        return super.logout(device);
    }

    @Override
    public RspMsg getMediaRecordStatus(Device device) {
        // Sends the record-status query with no parameters. setMediaRecordStatus ignores this
        // return value and reads device.recordInfo.isStarted right after the call.
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Video_GetRecordStatus);
    }

    @Override
    public RspMsg setMediaRecordStatus(Device device, boolean isRec) {
        // Devices without record control get a fresh RspMsg back and no command is sent.
        if (!AppLib.getInstance().funcMgr.getDevFunctions(device).isSupportRecCtrl()) {
            return new RspMsg();
        }
        RspMsg rspMsg = new RspMsg();
        // The query runs first so the check below compares against the device's current state.
        // Example: isRec true and isStarted already true, so no command is sent and the fresh
        // RspMsg is returned. If the states differ, the base implementation sends the change.
        getMediaRecordStatus(device);
        if (isRec != device.recordInfo.isStarted) {
            rspMsg = super.setMediaRecordStatus(device, isRec);
        }
        return rspMsg;
    }

    @Override
    public RspMsg setDeviceAccount(Device device, String newWifiName,
            String newWifiPwd, boolean isSetName) {
        // Both username and password go into params whatever isSetName is. A failed put is only
        // logged, and the method carries on.
        JSONObject params = new JSONObject();
        try {
            params.put("username", newWifiName);
            params.put("password", newWifiPwd);
        } catch (Exception e) {
            VLog.v(TAG, e.toString());
        }
        // Validation runs after params are built. Setting the name needs a non-empty name, and
        // setting the password needs a non-empty password. Example: isSetName false with an empty
        // password returns RspMsg(-1) and nothing is sent.
        if ((isSetName && StringUtils.isEmpty(newWifiName))
                || (!isSetName && StringUtils.isEmpty(newWifiPwd))) {
            return new RspMsg(-1);
        }
        // isSetName chooses the name or password command. The wifi reboot is sent only after a
        // successful change, and its reply is ignored, so the returned rspMsg reflects only the
        // name or password command.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, isSetName ? AbsApi.Manage_Wifi_Name
                : AbsApi.Manage_Wifi_Password, params);
        if (rspMsg.isSuccess()) {
            RemoteOptor.synSendCtrlCmd(device, AbsApi.Manage_Reboot_Wifi);
        }
        return rspMsg;
    }

    @Override
    public RspMsg setDeviceSdcardFormat(Device device, int partNum) {
        // Both flags are set before the command is sent, so other code reading device.status
        // already sees formatting in progress. The polling loop below waits for sdcardState to
        // move away from 13.
        device.status.sdcardFormatting = true;
        device.status.sdcardState     = 13;
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device,
                AbsApi.Manage_Sdcard_Format, partNum);
        // Only devices whose sp matches this string, ignoring case, take the polling path. Every
        // other device goes straight to the fixed 2 s pause.
        if ("OULI".equalsIgnoreCase(device.sp)) { //该机型格式化是异步的，需实时查询状态
            // The budget is 12000 ms spent in 500 ms steps, so the loop runs at most 24 times.
            // Nothing inside the loop writes sdcardState, so it ends early only when some other
            // code changes the field.
            long timeOut = 12 * 1000;
            while (timeOut > 0 && device.status.sdcardState == 13) {
                long sleepTime = 500;
                timeOut -= sleepTime;
                VThreadUtil.sleep(sleepTime);
            }
            // On timeout the state is forced to 0, which makes the faultNo check at the end report
            // 0 unless the later queries change sdcardState again.
            if (device.status.sdcardState == 13) {
                device.status.sdcardState = 0;
                VLog.v(TAG, "format time out " + (12) + "s.");
            }
        }
        // All devices wait 2 s here before the refresh. sdUsed is cleared locally rather than read
        // back from the device.
        VThreadUtil.sleep(2000);
        device.params.sdUsed = 0;
        //格式化完成后，再一次查询基本信息
        getDeviceBaseinfo(device);
        //设备状态查询
        RspMsg sdcardRspMsg = sdcardPresentQuery(device);
        // A failed presence query gets one retry after another 2 s. The retry's reply is not
        // checked.
        if (!sdcardRspMsg.isSuccess()) {
            VThreadUtil.sleep(2000);
            sdcardPresentQuery(device);
        }
        // The success event is posted whatever the outcome. Listeners must read device.status to
        // learn the real result.
        EventBus.getDefault().post(
                new CameraEBusMsg<>(CameraEBusMsg.DEVICE_SDCARD_FORMAT_SUCCESS, device));
        // faultNo is rebuilt only from the final sdcardState: 0 gives 0 and anything else gives
        // -1. The format command's own fault code is overwritten. Worked time: a polling device
        // that times out blocks for about 12 s plus 2 s, plus 2 s more if the first presence query
        // fails.
        rspMsg.faultNo = device.status.sdcardState == 0 ? 0 : -1;
        // Cleared only at the end, so sdcardFormatting stays true for the whole blocking sequence.
        device.status.sdcardFormatting = false;
        return rspMsg;
    }

    @Override
    public RspMsg sdcardPresentQuery(Device device) {
        // Two status queries are sent one after the other. Only the first reply is returned, and
        // the second's result is ignored, so callers such as setDeviceSdcardFormat judge success
        // from the first alone.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_SDCARD_STATUS_QUERY, null);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_SDCARD_STATUS_QUERY1, null);
        return rspMsg;
    }

    @Override
    public RspMsg setIntoScreenSaverDuration(Device device, int screenDormantNew) {
        // Same write-send-restore pattern as the switch setters: the new duration is stored before
        // the send, and the old one comes back if faultNo is not 0.
        int screenDormantOld = device.params.screenDormant;
        device.params.screenDormant = screenDormantNew;
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                AbsApi.Config_Device_ScreenLight);
        if (rsp.faultNo != 0) {
            device.params.screenDormant = screenDormantOld;
        }
        return rsp;
    }

    @Override
    public RspMsg getUpdateUploadUrl(Device device) {
        return super.getUpdateUploadUrl(device);
    }

    @Override
    public RspMsg setNormalSwitchAction(int id, Device device, boolean isOn) {
        // Each listed id maps to one Device field and one command. The field is set to 1 for on or
        // 0 for off, and the command is sent. The previous value is restored when faultNo is
        // non-zero, and the reply is returned unchanged. Example: id 406 with isOn true and gps at
        // 0 sets gps to 1 and sends Alarm_GPS. A reply with faultNo 3 puts gps back to 0 and
        // returns that reply. Ids with no case here go to the base class.
        switch (id) {
            // Each case keeps its old value in a block-scoped local, so the identical local names
            // in other cases don't clash.
            case 401: {
                int edogAutoMuteOld = device.edogRadarParam.autoMute;
                device.edogRadarParam.autoMute = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_AutoMute);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.autoMute = edogAutoMuteOld;
                }
                return rsp;
            }
            case 402: {
                int edogHumanVoiceOld = device.edogRadarParam.humanVoice;
                device.edogRadarParam.humanVoice = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_HumanVoice);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.humanVoice = edogHumanVoiceOld;
                }
                return rsp;
            }
            case 403: {
                // The local name differs from the field, but the value saved and restored is
                // extraMute.
                int edogVopublicscanOld = device.edogRadarParam.extraMute;
                device.edogRadarParam.extraMute = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_ExtraMute);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.extraMute = edogVopublicscanOld;
                }
                return rsp;
            }
            case 404: {
                int edogDemoModeOld = device.edogRadarParam.demoMode;
                device.edogRadarParam.demoMode = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_DemoMode);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.demoMode = edogDemoModeOld;
                }
                return rsp;
            }
            case 405: {
                int edogSpeedCamOld = device.edogRadarParam.speedCam;
                device.edogRadarParam.speedCam = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_SpeedCam);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.speedCam = edogSpeedCamOld;
                }
                return rsp;
            }
            case 406: {
                int edogGpsOld = device.edogRadarParam.gps;
                device.edogRadarParam.gps = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_GPS);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.gps = edogGpsOld;
                }
                return rsp;
            }
            case 407: {
                int edogXbandOld = device.edogRadarParam.xband;
                device.edogRadarParam.xband = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_XBand);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.xband = edogXbandOld;
                }
                return rsp;
            }
            case 408: {
                int edogKbandOld = device.edogRadarParam.kband;
                device.edogRadarParam.kband = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_Kband);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.kband = edogKbandOld;
                }
                return rsp;
            }
            case 409: {
                int edogLaserOld = device.edogRadarParam.laser;
                device.edogRadarParam.laser = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_Laser);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.laser = edogLaserOld;
                }
                return rsp;
            }
            case 410: {
                int edogKrisOld = device.edogRadarParam.kris;
                device.edogRadarParam.kris = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_KRIS);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.kris = edogKrisOld;
                }
                return rsp;
            }
            // No case exists for 411, so that id reaches the default branch and the base
            // implementation.
            case 412: {
                int edogBinarOld = device.edogRadarParam.binar;
                device.edogRadarParam.binar = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_BINAR);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.binar = edogBinarOld;
                }
                return rsp;
            }
            case 413: {
                int edogCordonOld = device.edogRadarParam.cordon;
                device.edogRadarParam.cordon = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_CORDON);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.cordon = edogCordonOld;
                }
                return rsp;
            }
            case 414: {
                int edogKrechetOld = device.edogRadarParam.krechet;
                device.edogRadarParam.krechet = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_KRECHET);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.krechet = edogKrechetOld;
                }
                return rsp;
            }
            case 415: {
                int edogRobotOld = device.edogRadarParam.robot;
                device.edogRadarParam.robot = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_ROBOT);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.robot = edogRobotOld;
                }
                return rsp;
            }
            case 416: {
                int edogRadisOld = device.edogRadarParam.radis;
                device.edogRadarParam.radis = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_RADIS);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.radis = edogRadisOld;
                }
                return rsp;
            }
            case 417: {
                int edogVizirOld = device.edogRadarParam.vizir;
                device.edogRadarParam.vizir = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_VIZIR);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.vizir = edogVizirOld;
                }
                return rsp;
            }
            case 418: {
                int edogArenaOld = device.edogRadarParam.arena;
                device.edogRadarParam.arena = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_ARENA);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.arena = edogArenaOld;
                }
                return rsp;
            }
            case 419: {
                int edogSkatOld = device.edogRadarParam.skat;
                device.edogRadarParam.skat = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_SKAT);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.skat = edogSkatOld;
                }
                return rsp;
            }
            case 420: {
                int edogOskonOld = device.edogRadarParam.oskon;
                device.edogRadarParam.oskon = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_OSKON);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.oskon = edogOskonOld;
                }
                return rsp;
            }
            case 421: {
                int edogCyclopeOld = device.edogRadarParam.cyclope;
                device.edogRadarParam.cyclope = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_CYCLOPE);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.cyclope = edogCyclopeOld;
                }
                return rsp;
            }
            case 422: {
                int edogVocordOld = device.edogRadarParam.vocord;
                device.edogRadarParam.vocord = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_VOCORD);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.vocord = edogVocordOld;
                }
                return rsp;
            }
            case 423: {
                int edogCwOld = device.edogRadarParam.cw;
                device.edogRadarParam.cw = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_CW);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.cw = edogCwOld;
                }
                return rsp;
            }
            case 424: {
                int edogSokolOld = device.edogRadarParam.sokol;
                device.edogRadarParam.sokol = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_SOKOL);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.sokol = edogSokolOld;
                }
                return rsp;
            }
            case 425: {
                int edogPoliscanOld = device.edogRadarParam.poliscan;
                device.edogRadarParam.poliscan = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_POLISCAN);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.poliscan = edogPoliscanOld;
                }
                return rsp;
            }
            case 426: {
                int edogLisdOld = device.edogRadarParam.lisd;
                device.edogRadarParam.lisd = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_LISD);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.lisd = edogLisdOld;
                }
                return rsp;
            }

            // Later cases follow the same pattern; only the field and command change.
            case 427: {
                int edogAmataOld = device.edogRadarParam.amata;
                device.edogRadarParam.amata = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_AMATA);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.amata = edogAmataOld;
                }
                return rsp;
            }
            case 428: {
                int edogStrelkaOld = device.edogRadarParam.strelka;
                device.edogRadarParam.strelka = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_Strelka);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.strelka = edogStrelkaOld;
                }
                return rsp;
            }

            // From here on the cases write device.params, not edogRadarParam, but the
            // restore-on-failure rule is the same.
            case 429: {
                int emerRecSwitchOld = device.params.emerRecSwitch;
                device.params.emerRecSwitch = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Config_Video_Emer_Rec);
                if (rsp.faultNo != 0) {
                    device.params.emerRecSwitch = emerRecSwitchOld;
                }
                return rsp;
            }
            // Restoring on failure keeps timestampSwitch equal to what the device last accepted,
            // as far as faultNo reports it.
            case 430: {
                int timestampSwitchOld = device.params.timestampSwitch;
                device.params.timestampSwitch = isOn ? 1 : 0;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Config_Video_timestamp);
                if (rsp.faultNo != 0) {
                    device.params.timestampSwitch = timestampSwitchOld;
                }
                return rsp;
            }
            // Unmatched ids are delegated with their original arguments, and nothing in Device has
            // been changed at that point.
            default:
                return super.setNormalSwitchAction(id, device, isOn);
        }
    }

    /**
     * Works like setNormalSwitchAction, but it stores the raw option integer rather than a 0/1
     * flag. No range check happens here, so any int is written and sent. Example: id 302 with
     * option 5 and highwaySpeedLimit at 3 sets it to 5 and sends Alarm_HighwaySpeedLimit. A
     * non-zero faultNo sets it back to 3.
     */
    @Override
    public RspMsg setNormalItemAction(int id, Device device, int option) {
        switch (id) {
            case 301: {
                int edogradarmodeOld = device.edogRadarParam.radarMode;
                device.edogRadarParam.radarMode = option;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_RadarMode);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.radarMode = edogradarmodeOld;
                }
                return rsp;
            }
            case 302: {
                int edogHighwayspeedlimitOld = device.edogRadarParam.highwaySpeedLimit;
                device.edogRadarParam.highwaySpeedLimit = option;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_HighwaySpeedLimit);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.highwaySpeedLimit = edogHighwayspeedlimitOld;
                }
                return rsp;
            }
            case 303: {
                int edogCity1speedlimitold = device.edogRadarParam.city1SpeedLimit;
                device.edogRadarParam.city1SpeedLimit = option;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_City1SpeedLimit);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.city1SpeedLimit = edogCity1speedlimitold;
                }
                return rsp;
            }
            case 304: {
                int edogCity2speedlimitold = device.edogRadarParam.city2SpeedLimit;
                device.edogRadarParam.city2SpeedLimit = option;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_City2SpeedLimit);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.city2SpeedLimit = edogCity2speedlimitold;
                }
                return rsp;
            }
            case 305: {
                int edogRadarSpeedlimitOld = device.edogRadarParam.radarSpeedLimit;
                device.edogRadarParam.radarSpeedLimit = option;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_RadarSpeedLimit);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.radarSpeedLimit = edogRadarSpeedlimitOld;
                }
                return rsp;
            }
            case 306: {
                int edogRadarMuteSpeedOld = device.edogRadarParam.radarMuteSpeed;
                device.edogRadarParam.radarMuteSpeed = option;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_RadarMuteSpeed);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.radarMuteSpeed = edogRadarMuteSpeedOld;
                }
                return rsp;
            }
            case 307: {
                // Each speed field gets its own command, so a failure restores only the field that
                // case changed.
                int edogRadarOffSpeedOld = device.edogRadarParam.radarOffSpeed;
                device.edogRadarParam.radarOffSpeed = option;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_RadarOffSpeed);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.radarOffSpeed = edogRadarOffSpeedOld;
                }
                return rsp;
            }
            case 308: {
                int edogAreaOld = device.edogRadarParam.area;
                device.edogRadarParam.area = option;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_AREA);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.area = edogAreaOld;
                }
                return rsp;
            }
            // overspeedOffset follows the same rule. The old value is captured before the write so
            // it can be restored.
            case 309: {
                int edogOverSpeedOffsetOld = device.edogRadarParam.overspeedOffset;
                device.edogRadarParam.overspeedOffset = option;
                RspMsg rsp = RemoteOptor.synSendCtrlCmd(device,
                        AbsApi.Alarm_OverspeedOffset);
                if (rsp.faultNo != 0) {
                    device.edogRadarParam.overspeedOffset = edogOverSpeedOffsetOld;
                }
                return rsp;
            }
            // Ids outside 301 to 309 are left to the base class, with no Device field touched.
            default:
                return super.setNormalItemAction(id, device, option);
        }
    }

}
