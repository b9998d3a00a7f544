/*
 * Turns each device request into a query or setting command built by JlCmdInfo, sends it through
 * the JieliMgr singleton, and hands the reply back to the caller. Most setters follow one pattern:
 * save the current value in dev.params, write the new one, send it (often as the string found at
 * that index of a matching options array), and put the saved value back if the reply is not a
 * success. As a result, dev.params only keeps changes the device accepted. Requests with no
 * matching command here return a new RspMsg without sending anything. Video covers are fetched one
 * file at a time from a queue shared by two synchronized methods, and SD formatting pauses and
 * resumes recording around the FORMAT command.
 */
package com.dalterex.app.core.custom.impl.soc.jieli;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.custom.impl.soc.jieli.model.JlCmdInfo;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlRspMsg;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.model.RspMsg;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class JieLiDevApiSender extends AbsDevApiSender {
    /**
     * Log tag passed to VLog when the thumbnail cycle reports its progress.
     */
    private final String TAG = "JieLiDevApiSender";
    public Map<String, MyCmd> cmdMap;

    public JieLiDevApiSender() {
        super();
    }

    @Override
    public RspMsg logon(Device dev) {
        // CTP_CMD_OPENAPP is sent only when dev.sp equals "FH". Because equals is called on the
        // literal, a null sp takes the other path instead of throwing, and a new RspMsg is
        // returned without contacting the device.
        if("FH".equals(dev.sp)) {
            return JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("CTP_CMD_OPENAPP", new ArrayMap<String, String>()));
        }
        return new RspMsg();
    }

    @Override
    public RspMsg logout(Device dev) {
        // Counterpart of logon: CTP_CMD_EXITAPP is sent only for sp "FH", and every other sp gets
        // a new RspMsg without a command being sent.
        if("FH".equals(dev.sp)) {
            return JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("CTP_CMD_EXITAPP", new ArrayMap<String, String>()));
        }
        return new RspMsg();
    }

    @Override
    public RspMsg getDeviceBaseinfo(Device dev) {
        // The base info is obtained by a single query for the UUID item, and the raw reply is
        // returned.
        return JieliMgr.getInstance().sendCmd(JlCmdInfo.makeQueryCmd("UUID"));
    }

    @Override
    public void setDeviceDatetime(Device dev) {
        GregorianCalendar gc = new GregorianCalendar();
        // Builds a 14-digit local timestamp in year, month, day, hour, minute, second order.
        // GregorianCalendar.MONTH is zero-based, so the +1 is required: month index 2 becomes
        // "03", and hour 9 becomes "09" through the %02d padding.
        String dateTime = String.format("%04d%02d%02d%02d%02d%02d",
                gc.get(GregorianCalendar.YEAR),
                gc.get(GregorianCalendar.MONTH)+1,
                gc.get(GregorianCalendar.DAY_OF_MONTH),
                gc.get(GregorianCalendar.HOUR_OF_DAY),
                gc.get(GregorianCalendar.MINUTE),
                gc.get(GregorianCalendar.SECOND));
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("date", dateTime);
        // The method is void, so the DATE_TIME reply is dropped and a rejected time setting is
        // never reported to the caller.
        JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("DATE_TIME", params));
    }

    @Override
    public RspMsg sdcardPresentQuery(Device dev) {
        return JieliMgr.getInstance().sendCmd(JlCmdInfo.makeQueryCmd("SD_STATUS"));
    }


    @Override
    public RspMsg setMediaRecordBitrate(Device dev, int bitType) {
        return new RspMsg();
    }

    @Override
    public RspMsg setMediaPreviewBitrate(Device dev, int previewQuality) {
        return new RspMsg();
    }

    @Override
    public RspMsg setMediaWorkMode(Device dev, int devWorkType) {
        return new RspMsg();
    }

    @Override
    public RspMsg setMediaPreviewStatus(Device dev, boolean start) {
        RspMsg resp = new RspMsg();
        // RTS is started or stopped only when the preview info derived from dev and the manager's
        // deviceDesc has playProtocol 1. For any other protocol the new RspMsg created above is
        // returned unchanged.
        if(JieliUtils.getPreviewInfo(dev, JieliMgr.getInstance().deviceDesc).playProtocol == 1) {
            if(start) {
                resp = JieliMgr.getInstance().startRTS();
            } else {
                resp = JieliMgr.getInstance().stopRTS();
            }
        }
        return resp;
    }

    @Override
    public RspMsg setMediaRecordStatus(Device dev, boolean start) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("status", start ? "1" : "0");
        // dev.recordInfo is updated only after VIDEO_CTRL succeeds, so a failed start or stop
        // leaves the local record state as it was. setDeviceSdcardFormat relies on that state to
        // decide whether to resume recording.
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("VIDEO_CTRL", params));
        if(cmdResp.isSuccess()) {
            if(start) {
                dev.recordInfo.started();
            } else {
                dev.recordInfo.stoped();
            }
        }
        return cmdResp;
    }

    @Override
    public RspMsg getMediaRecordStatus(Device dev) {
        // The reply is returned as is, and this method does not write dev.recordInfo itself.
        return JieliMgr.getInstance().sendCmd(JlCmdInfo.makeQueryCmd("VIDEO_CTRL"));
    }

    @Override
    public RspMsg setVideoQuality(Device dev, int idx) {
        RspMsg cmdResp = null;
        // The previous entry is kept in tmpInfo and put back if VIDEO_PARAM fails. idx selects the
        // new entry from videoGraphicQCOptions, and that entry is assigned directly as the current
        // quality.
        DeviceParamInfo.RecordResolutionInfo tmpInfo = dev.params.videoGraphicQC;
        dev.params.videoGraphicQC = dev.params.videoGraphicQCOptions.get(idx);
        ArrayMap<String, String> params = new ArrayMap<>();
        // Width and height are turned into decimal strings, while format, audioSample and fps are
        // passed on as stored.
        params.put("w", String.valueOf(dev.params.videoGraphicQC.width));
        params.put("h", String.valueOf(dev.params.videoGraphicQC.height));
        params.put("format", dev.params.videoGraphicQC.format);
        params.put("rate", dev.params.videoGraphicQC.audioSample);
        params.put("fps", dev.params.videoGraphicQC.fps);
        cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("VIDEO_PARAM", params));
        if(!cmdResp.isSuccess()) {
            dev.params.videoGraphicQC = tmpInfo;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setVideoRecordFileDuration(Device dev, int option) {
        // recordFileDuration holds an index into recordFileDurationOptions, not a length. option
        // must be a valid index, and the option string at that index is what is sent as "cyc".
        int old = dev.params.recordFileDuration;
        dev.params.recordFileDuration = option;
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("cyc", dev.params.recordFileDurationOptions[dev.params.recordFileDuration]);
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("VIDEO_LOOP", params));
        if(!cmdResp.isSuccess()) {
            dev.params.recordFileDuration = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setTiltSnapshoot(Device dev, boolean enable) {
        return new RspMsg();
    }

    @Override
    public RspMsg setVideoWideDynamic(Device dev, boolean enable) {
        int old = dev.params.wdrSwitch;
        dev.params.wdrSwitch = enable ? 1 : 0;
        ArrayMap<String, String> params = new ArrayMap<>();
        // The value sent is read back from the field just written, so it is always "1" or "0".
        params.put("wdr", String.valueOf(dev.params.wdrSwitch));
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("VIDEO_WDR", params));
        if(!cmdResp.isSuccess()) {
            dev.params.wdrSwitch = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setVideoEncode(Device dev, int videoEncode) {
        return new RspMsg();
    }

    @Override
    public RspMsg setTimelapseRecMode(Device dev, boolean quality) {
        return new RspMsg();
    }

    @Override
    public RspMsg setTimelapseRecDuration(Device dev, int timelapseRecDuration) {
        return new RspMsg();
    }

    @Override
    public RspMsg setTimelapseRecFrameRate(Device dev, int frameRate) {
        RspMsg cmdResp = null;
        int old = dev.params.timelapseRecFrameRate;
        dev.params.timelapseRecFrameRate = frameRate;
        ArrayMap<String, String> params = new ArrayMap<>();
        // timelapseRecFrameRate is an index as well, and the interval string at that index goes
        // out under the "gap" key of VIDEO_INV.
        params.put("gap", dev.params.timelapseRecFrameRateOptions[dev.params.timelapseRecFrameRate]);
        cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("VIDEO_INV", params));
        if(!cmdResp.isSuccess()) {
            dev.params.timelapseRecFrameRate = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setVideoHorMirror(Device dev, boolean reverse) {
        return new RspMsg();
    }

    @Override
    public RspMsg setVideoAllMirror(Device dev, boolean reverse) {
        return new RspMsg();
    }

    @Override
    public RspMsg setVideoVerFlip(Device dev, boolean reverse) {
        return new RspMsg();
    }

    @Override
    public RspMsg setVideoMotionCheck(Device dev, boolean on) {
        int old = dev.params.motionCheck;
        // The field and the "mot" value are both derived from on, so the local value and the value
        // sent always match.
        dev.params.motionCheck = on ? 1 : 0;
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mot", on ? "1" : "0");
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("MOVE_CHECK", params));
        if(!cmdResp.isSuccess()) {
            dev.params.motionCheck = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setVideoAutoRecord(Device dev, boolean on) {
        return new RspMsg();
    }

    @Override
    public RspMsg setVideoDistortedCorrection(Device dev, boolean on) {
        return new RspMsg();
    }

    @Override
    public RspMsg setVideoWatermark(Device dev, boolean on) {
        // Neither watermark setter keeps a copy in dev.params, so nothing needs to be restored on
        // failure, and the reply is returned directly.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("dat", on ? "1" : "0");
        return JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("VIDEO_DATE", params));
    }

    @Override
    public RspMsg setPhotoWatermark(Device dev, boolean on) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("dat", on ? "1" : "0");
        return JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("PHOTO_DATE", params));
    }

    @Override
    public RspMsg setVoiceSpeakerLevel(Device dev, int volume) {
        return new RspMsg();
    }

    @Override
    public RspMsg setVoiceMicrophone(Device dev, boolean on) {
        int old = dev.params.voiceMicrophone;
        // Same save, write and restore pattern, here for the microphone switch under key "mic".
        dev.params.voiceMicrophone = on ? 1 : 0;
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mic", on ? "1" : "0");
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("VIDEO_MIC", params));
        if(!cmdResp.isSuccess()) {
            dev.params.voiceMicrophone = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setMicRecordSentivity(Device dev, int sentivity) {
        return new RspMsg();
    }

    @Override
    public RspMsg setVTone(Device dev, boolean on) {
        int old = dev.params.toneSwitch;
        // Key tone switch, sent as "kvo" in KEY_VOICE and rolled back to the saved value on
        // failure.
        dev.params.toneSwitch = on ? 1 : 0;
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("kvo", on ? "1" : "0");
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("KEY_VOICE", params));
        if(!cmdResp.isSuccess()) {
            dev.params.toneSwitch = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setStartUpVoice(Device dev, boolean on) {
        int old = dev.params.startupVoiceSwitch;
        // Startup voice switch, sent as "bvo" in BOARD_VOICE.
        dev.params.startupVoiceSwitch = on ? 1 : 0;
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("bvo", on ? "1" : "0");
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("BOARD_VOICE", params));
        if(!cmdResp.isSuccess()) {
            dev.params.startupVoiceSwitch = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setPowerSave(Device dev, boolean on) {
        return new RspMsg();
    }

    @Override
    public RspMsg setRecOsdSpeed(Device dev, boolean on) {
        return new RspMsg();
    }

    @Override
    public RspMsg setParkProtect(Device dev, boolean on) {
        int old = dev.params.parkProtect;
        // Parking protection flag, sent as "par" in VIDEO_PAR_CAR.
        dev.params.parkProtect = on ? 1 : 0;
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("par", on ? "1" : "0");
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("VIDEO_PAR_CAR", params));
        if(!cmdResp.isSuccess()) {
            dev.params.parkProtect = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setAntiProtect(Device dev, boolean on) {
        int old = dev.params.antiProtect;
        // Anti-tremor flag, sent as "sok" in ANTI_TREMOR.
        dev.params.antiProtect = on ? 1 : 0;
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("sok", on ? "1" : "0");
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("ANTI_TREMOR", params));
        if(!cmdResp.isSuccess()) {
            dev.params.antiProtect = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setEDogVoice(Device dev, boolean on) {
        int old = dev.params.edogSwitch;
        dev.params.edogSwitch = on ? 1 : 0;
        RspMsg cmdResp = null;
        String name = "EDOG_VOICE";
        String key = "evo";
        // The command depends on the brand. A brand equal to "HP", ignoring case, uses VIDEO_EDOG
        // with key "edog", and any other or empty brand keeps EDOG_VOICE with key "evo". The local
        // edogSwitch field is the same in both cases.
        if(!StringUtils.isEmpty(dev.brand) && "HP".equalsIgnoreCase(dev.brand)) {
            name = "VIDEO_EDOG";
            key = "edog";
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put(key, on ? "1" : "0");
        cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd(name, params));
        if(!cmdResp.isSuccess()) {
            dev.params.edogSwitch = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setSnapshotImageRes(Device dev, int imageResolution) {
        int old = dev.params.captureResolution;
        dev.params.captureResolution = imageResolution;
        ArrayMap<String, String> params = new ArrayMap<>();
        // captureResolution is an index, and the resolution string at that index of
        // captureResolutionOptions is sent as "res".
        params.put("res", dev.params.captureResolutionOptions[dev.params.captureResolution]);
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("PHOTO_RESO", params));
        if(!cmdResp.isSuccess()) {
            dev.params.captureResolution = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setSnapshotImageQuality(Device dev, int imageQuality) {
        int old = dev.params.captureQuality;
        dev.params.captureQuality = imageQuality;
        ArrayMap<String, String> params = new ArrayMap<>();
        // The quality string is looked up by index in captureQualityOptions, and the index is
        // restored on failure.
        params.put("qua", dev.params.captureQualityOptions[dev.params.captureQuality]);
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("PHOTO_QUALITY", params));
        if(!cmdResp.isSuccess()) {
            dev.params.captureQuality = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setMovieExposure(Device dev, int exposureIdx) {
        int old = dev.params.movieExposure;
        dev.params.movieExposure = exposureIdx;
        ArrayMap<String, String> params = new ArrayMap<>();
        // Exposure also goes out under key "res". It is told apart from the photo resolution only
        // by the VIDEO_EXP command name.
        params.put("res", dev.params.movieExposureOptions[dev.params.movieExposure]);
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("VIDEO_EXP", params));
        if(!cmdResp.isSuccess()) {
            dev.params.movieExposure = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setSnapshotSensor(Device dev, int gSensor) {
        int old = dev.params.gSensor;
        dev.params.gSensor = gSensor;
        ArrayMap<String, String> params = new ArrayMap<>();
        // The array is indexed with the argument gSensor, which is the same value just stored in
        // the field.
        params.put("gra", dev.params.gSensorOptions[gSensor]);
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("GRA_SEN", params));
        if(!cmdResp.isSuccess()) {
            dev.params.gSensor = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setAntiFlicker(Device dev, int antiFlicker) {
        int old = dev.params.antiFlicker;
        dev.params.antiFlicker = antiFlicker;
        ArrayMap<String, String> params = new ArrayMap<>();
        // antiFlicker picks the frequency string sent as "fre". An index outside
        // antiFlickerOptions throws once the field has already been set.
        params.put("fre", dev.params.antiFlickerOptions[antiFlicker]);
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("LIGHT_FRE", params));
        if(!cmdResp.isSuccess()) {
            dev.params.antiFlicker = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setParkingSensorLevel(Device dev, int index) {
        return new RspMsg();
    }

    @Override
    public RspMsg setParkingVoltageLevelSaving(Device dev, float voltage) {
        return new RspMsg();
    }

    @Override
    public RspMsg setTvMode(Device dev, int mode) {
        int old = dev.params.displayMode;
        dev.params.displayMode = mode;
        ArrayMap<String, String> params = new ArrayMap<>();
        // displayMode is an index into displayModeOptions, and the chosen string is sent as "tvm"
        // in TV_MODE.
        params.put("tvm", dev.params.displayModeOptions[mode]);
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("TV_MODE", params));
        if(!cmdResp.isSuccess()) {
            dev.params.displayMode= old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setAutoPowerOffDuration(Device dev, int autoShutdownCtrl) {
        int old = dev.params.autoPowerOffDuration;
        dev.params.autoPowerOffDuration = autoShutdownCtrl;
        ArrayMap<String, String> params = new ArrayMap<>();
        // The auto power off choice is an index, and its string is sent as "aff" in AUTO_SHUTDOWN.
        params.put("aff", dev.params.autoPowerOffDurationOptions[autoShutdownCtrl]);
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("AUTO_SHUTDOWN", params));
        if(!cmdResp.isSuccess()) {
            dev.params.autoPowerOffDuration = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setIntoScreenSaverDuration(Device dev, int autoScreenSaverDuration) {
        int old = dev.params.autoScreenSaverDuration;
        dev.params.autoScreenSaverDuration = autoScreenSaverDuration;
        ArrayMap<String, String> params = new ArrayMap<>();
        // Screen saver duration, sent as "pro" in SCREEN_PRO with the same rollback on failure.
        params.put("pro", dev.params.autoScreenSaverDurationOptions[autoScreenSaverDuration]);
        RspMsg cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("SCREEN_PRO", params));
        if(!cmdResp.isSuccess()) {
            dev.params.autoScreenSaverDuration = old;
        }
        return cmdResp;
    }

    @Override
    public RspMsg setDeviceAccount(Device dev, String ssid, String pwd, boolean accessPointMode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("ssid", ssid);
        params.put("pwd", pwd);
        // ssid and pwd are passed as given, and the status entry is fixed at "1".
        params.put("status", "1");
        return JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("AP_SSID_INFO", params));
    }

    @Override
    public RspMsg setDeviceSdcardFormat(Device dev, int fragCount) {
        JlRspMsg cmdResp = null;
        boolean isRecording = false;
        // The reply of this query is not inspected here, and the branch below reads
        // dev.recordInfo.isStarted instead.
        getMediaRecordStatus(dev);
        if(dev.recordInfo.isStarted) {
            isRecording = true;
            // Recording is stopped and followed by a one-second wait before FORMAT is sent. Only
            // an accepted stop changes recordInfo.
            setMediaRecordStatus(dev, false);
            VThreadUtil.sleep(1000);
        }
        cmdResp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("FORMAT", new ArrayMap<String, String>()));
        if(cmdResp.isSuccess()) {
            // A success reply is rewritten from its "frm" parameter: "1" gives faultNo 0, and any
            // other value gives -1.
            cmdResp.faultNo = cmdResp.data.getParams().get("frm").equals("1") ? 0 : -1;
            // Recording resumes whenever FORMAT was answered, even if "frm" is not "1". If FORMAT
            // had no successful reply, recording is resumed in the else branch below.
            if(isRecording) {
                VThreadUtil.sleep(1000);
                setMediaRecordStatus(dev, true);
            }
            // This is checked again after faultNo was rewritten, so TF_CAP is queried only when
            // the rewritten reply still counts as success. The TF_CAP reply itself is dropped.
            if(cmdResp.isSuccess()) {
                JieliMgr.getInstance().sendCmd(JlCmdInfo.makeQueryCmd("TF_CAP"));
            }
        } else if(isRecording) {
            // FORMAT had no successful reply, so recording that was running before is restarted
            // after the same one-second pause.
            VThreadUtil.sleep(1000);
            setMediaRecordStatus(dev, true);
        }
        return cmdResp;
    }

    @Override
    public RspMsg setDeviceReset(Device dev) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The reset is a SYSTEM_DEFAULT setting with "def" fixed at "1", and the reply is returned
        // unchanged.
        params.put("def", "1");
        return JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("SYSTEM_DEFAULT", params));
    }

    @Override
    public RspMsg setDeviceRebootWifi(Device dev) {
        return new RspMsg();
    }

    @Override
    public RspMsg setDevWorkMode(Device dev, int workMode) {
        return new RspMsg();
    }

    @Override
    public RspMsg setFormatType(Device dev, int formatType) {
        return new RspMsg();
    }


    @Override
    public RspMsg setScreenLight(Device dev, int brightness) {
        return new RspMsg();
    }

    /**
     * Set to the file removed from the queue on each cycle step, and left as is when the queue is
     * found empty.
     */
    public RemoteFile curRemoteForThumb;
    /**
     * Files still waiting for a cover request. requestVideoThumbs refills it, and
     * requestVideoThumbsCycle takes files from its front.
     */
    public List<RemoteFile> reqCoverFileTmpList = new ArrayList<>();
    /**
     * Counts cycle steps since the queue was last found empty, and is reset to 0 at that point.
     */
    public int curCycleTime = 0;
    /*每次取出列表中的第一个文件请求封面*/
    public synchronized RspMsg requestVideoThumbsCycle() {
        // An empty queue ends the cycle: the counter is reset and a new RspMsg is returned without
        // sending a command.
        if(reqCoverFileTmpList.isEmpty()) {
            curCycleTime = 0;
            return new RspMsg();
        }
        curCycleTime++;
        VLog.v(TAG, "recyle get thumb left size:"+reqCoverFileTmpList.size()+", cycle num:"+curCycleTime);
        // The file leaves the queue before its command is sent, so this method does not retry a
        // failed request. Moving on to the next file takes another call.
        curRemoteForThumb = reqCoverFileTmpList.remove(0);
        ArrayMap<String, String> params = new ArrayMap<>();
        // The first character of remoteUrl is dropped before sending, so "/DCIM/a.mp4" becomes
        // "DCIM/a.mp4".
        params.put("path_0", curRemoteForThumb.remoteUrl.substring(1));
        // Each step requests one cover, with the single path placed under key "path_0".
        return JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("MULTI_COVER_FIGURE", params));
    }

    @Override
    public synchronized RspMsg requestVideoThumbs(List<RemoteFile> list) {
        // A null or empty list returns at once and leaves any earlier queue and counter untouched.
        if(list == null || list.isEmpty()) {
            return new RspMsg();
        }
        // A new batch replaces whatever is still queued, and the files left from the previous
        // batch are dropped. The first cover of the new batch is then requested at once.
        reqCoverFileTmpList.clear();
        reqCoverFileTmpList.addAll(list);
        return requestVideoThumbsCycle();
    }

    @Override
    public RspMsg setNormalSwitchAction(int code, Device dev, boolean on) {
        RspMsg resp = new RspMsg();
        // code selects the switch to send. Codes other than the GPS time sync and DMS cases match
        // nothing, so the default RspMsg is returned.
        switch (code) {
            case ACTION_SWITCH_GPS_SYNC_TIME:
                int old = dev.params.gpsSyncTime;
                dev.params.gpsSyncTime = on ? 1 : 0;
                ArrayMap<String, String> params = new ArrayMap<>();
                // GPS time sync is sent as "statesync" in VIDEO_SYNC, and gpsSyncTime is restored
                // on failure.
                params.put("statesync", on ? "1" : "0");
                resp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("VIDEO_SYNC", params));
                if(!resp.isSuccess()) {
                    dev.params.gpsSyncTime = old;
                }
                break;
            case ACTION_SWITCH_DMS:
                int old1 = dev.params.dmsSwitch;
                dev.params.dmsSwitch = on ? 1 : 0;
                ArrayMap<String, String> params1 = new ArrayMap<>();
                // The DMS switch is sent as "rder" in VIDEO_RDER, with dmsSwitch kept in
                // dev.params and rolled back the same way.
                params1.put("rder", on ? "1" : "0");
                resp = JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("VIDEO_RDER", params1));
                if(!resp.isSuccess()) {
                    dev.params.dmsSwitch = old1;
                }
                break;
        }
        return resp;
    }
}
