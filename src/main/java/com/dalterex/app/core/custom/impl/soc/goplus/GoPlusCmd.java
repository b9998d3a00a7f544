/*
 * Drives the camera through the CamWrapper singleton. Most methods queue a GPCamSend call, log it,
 * then ask GoPlusMgr.sendCmd with a makeCmd(group, id) pair and return that reply; the rest return
 * an empty GoPlusRspMsg without waiting. The static field curMode is shared by all calls. It
 * changes only in setMode, so setMode must run before any mode-specific command. Every command
 * method is static synchronized, so calls are serialized on the class. Mode checks in most methods
 * only log a mismatch; ctrlRec and getFileList return early instead. The setting getters parse a
 * reply that starts with a 4-byte little-endian setting ID.
 */
package com.dalterex.app.core.custom.impl.soc.goplus;

import com.dalterex.app.core.custom.impl.soc.goplus.model.GoPlusCmdInfo;
import com.dalterex.app.core.custom.impl.soc.goplus.model.GoPlusRspMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.VLog;

import tortenia.com.GPCamLib.CamWrapper;

public class GoPlusCmd {
    public static final String TAG = "GoPlusCmd";
    /**
     * Setting IDs that callers pass as settingID to the setter and getter methods below; they are
     * forwarded to the device unchanged.
     */
    public static final int SSID_SETTING_ID = 0x0300;
    public static final int WIFI_NAME_ID = 0x0300;
    public static final int WIFI_PWD_ID = 0x0301;
    public static final int PRODUCT_SETTING_ID = 0x9000;
    public static final int SP_SETTING_ID = 0x9001;
    public static final int MAC_SETTING_ID = 0x9002;
    public static final int PREVIEW_PROTOCOL_ID = 0x9009;
    public static final int FORMAT_ID = 0x0207;
    public static final int RESET_ID = 0x0208;
    public static final int VER_SETTING_ID = 0x209;
    public static int previewMode;
    /**
     * Last mode passed to setMode, using the numbering in the modes comment; each mode-specific
     * method compares against it.
     */
    public static int curMode;
    /**
     * Set to 1 on a record-to-capture switch and 0 on a capture-to-record switch; entering menu or
     * other modes leaves it unchanged.
     */
    public static int curCaptureOrRecordMode;

    /**
     * Read by setMode to decide whether capture() must be sent before leaving capture mode;
     * nothing here writes it.
     */
    public static boolean isCapturing;
    public static boolean isFileListQuerying;
    /**
     * 判断是否无卡
     */
    public static boolean isNoSdCard;
    public static boolean isCheckRecStatus;


    // modes: 0 record, 1 capture picture, 2 playback, 3 menu, 4 USB
    public static synchronized GoPlusRspMsg setMode(Device device, int newMode) {
        // The cleanup below runs while curMode still holds the old mode, which matters because
        // ctrlRec returns early unless curMode is 0; updating curMode first would skip stopping
        // the recording.
        if (curMode == 0 && newMode == 1) {
            ctrlRec(device, false);
            curCaptureOrRecordMode = 1;
        } else if (curMode == 1 && newMode == 0) {
            if (isCapturing) {
                capture();
            }
            curCaptureOrRecordMode = 0;
        } else if (newMode == 3) {
            // Entering menu from record stops recording, and from capture fires capture() if
            // isCapturing; switches to playback or USB do no cleanup.
            if(curMode == 0) {
                ctrlRec(device, false);
            } else if (curMode == 1){
                if (isCapturing) {
                    capture();
                }
            }
        }
        // curMode is updated as soon as the command is queued, before any reply is checked, so a
        // failed switch still changes the tracked mode.
        CamWrapper.getComWrapperInstance().GPCamSendSetMode(newMode);
        curMode = newMode;
        VLog.e(TAG, "set mode to " + modeToStr(curMode));
        // Only the set-mode reply (0,0) is returned; the status request queued next has its (0,1)
        // reply awaited and then discarded.
        GoPlusRspMsg rspMsg = GoPlusMgr.getInstance().sendCmd(GoPlusCmdInfo.makeCmd(0, 0));
        CamWrapper.getComWrapperInstance().GPCamSendGetStatus();
        VLog.e(TAG, "[CMD]:GPCamSendGetStatus");
        GoPlusMgr.getInstance().sendCmd(GoPlusCmdInfo.makeCmd(0, 1));
        return rspMsg;
    }

    /**
     * With isSendCmd false the status request is only queued and an empty GoPlusRspMsg comes back
     * at once, leaving the reply for whoever reads it later.
     */
    public static synchronized GoPlusRspMsg getDevStatus(boolean isSendCmd) {
        CamWrapper.getComWrapperInstance().GPCamSendGetStatus();
        VLog.e(TAG, "[CMD]:GPCamSendGetStatus");
        if(isSendCmd) {
            return GoPlusMgr.getInstance().sendCmd(GoPlusCmdInfo.makeCmd(0, 1));
        }
        return new GoPlusRspMsg();
    }

    /**
     * Log names for command codes; unknown codes give an empty string rather than null.
     */
    public static String cmdToStr(int cmd){
        switch (cmd){
            case 4:
                return "CMD_RestartStreaming";
            case 1:
                return "CMD_GetDeviceStatus";
            case 0:
                return "CMD_SetMode";
            case 2:
                return "CMD_GetParameterFile";
        }
        return "";
    }

    /**
     * Log names for the mode numbers used by setMode and curMode; unknown values give an empty
     * string.
     */
    public static String modeToStr(int mode) {
        switch (mode){
            case 0:
                return "MODE_Record";
            case 1:
                return "MODE_CapturePicture";
            case 2:
                return "MODE_Playback";
            case 3:
                return "MODE_Menu";
            case 4:
                return "MODE_USB";
        }
        return "";
    }

    /**
     * GPCamSendRecordCmd takes no argument, so the same call both starts and stops; the isStarted
     * comparison keeps it from toggling the wrong way. Example: isStarted true and isEnable false
     * sends the toggle, while isStarted true and isEnable true returns an empty reply.
     * recordInfo.isStarted is not changed here.
     */
    public static synchronized GoPlusRspMsg ctrlRec(Device device,boolean isEnable) {
        if(curMode != 0){
            VLog.e(TAG, "ctrlRec: expect mode:CamWrapper.GPSOCK_MODE_Record" +
                    ",but is:" + modeToStr( curMode));
            return new GoPlusRspMsg();
        }

        if(device.recordInfo.isStarted == isEnable){
            VLog.e(TAG, "ctrlRec: cur status already :" + isEnable);
            return new GoPlusRspMsg();
        }

        VLog.e(TAG, "ctrlRec: enable rec:" + isEnable);
        CamWrapper.getComWrapperInstance().GPCamSendRecordCmd();
        VLog.e(TAG, "[CMD]:GPCamSendRecordCmd");
        GoPlusRspMsg rspMsg= GoPlusMgr.getInstance().sendCmd(
                GoPlusCmdInfo.makeCmd(1, 0));
        // Only a successful toggle clears isNoSdCard; a failed one leaves it as it was.
        if(rspMsg.isSuccess()){
            isNoSdCard = false;
        }
        return rspMsg;
    }

    /**
     * Unlike ctrlRec, a mode mismatch is only logged and the audio command is still sent.
     */
    public static synchronized GoPlusRspMsg ctrlMic(boolean enable) {
        if(curMode != 0){
            VLog.e(TAG, "ctrlMic: expect mode:CamWrapper.GPSOCK_MODE_Record" +
                    ",but is:" + modeToStr(curMode));
        }
        VLog.e(TAG, "ctrlMic: enable mic:" + enable);
        CamWrapper.getComWrapperInstance().GPCamSendAudioOnOff(enable);
        VLog.e(TAG, "[CMD]:GPCamSendAudioOnOff:" + enable);
        return GoPlusMgr.getInstance().sendCmd(
                GoPlusCmdInfo.makeCmd(1, 1));
    }

    /**
     * setMode calls this before leaving capture mode, while curMode is still 1, so no mismatch is
     * logged in that path.
     */
    public static synchronized GoPlusRspMsg capture() {
        if(curMode != 1){
            VLog.e(TAG, "capture: expect mode:CamWrapper.GPSOCK_MODE_CapturePicture" +
                    ",but is:" + modeToStr(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamSendCapturePicture();
        VLog.e(TAG, "[CMD]:GPCamSendCapturePicture");
        return GoPlusMgr.getInstance().sendCmd(
                GoPlusCmdInfo.makeCmd(2, 0));
    }

    /**
     * Any running playback is stopped and streaming restarted before the new index is started, in
     * that order; no reply is awaited.
     */
    public static synchronized GoPlusRspMsg startPlayback(int index){
        if(curMode != 2){
            VLog.e(TAG, "startPlayback: expect mode:CamWrapper.GPSOCK_MODE_Playback" +
                    ",but is:" + modeToStr(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
        VLog.e(TAG, "[CMD]:GPCamSendStopPlayback");
        CamWrapper.getComWrapperInstance().GPCamSendRestartStreaming();
        VLog.e(TAG, "[CMD]:GPCamSendRestartStreaming");
        CamWrapper.getComWrapperInstance().GPCamSendStartPlayback(index);
        VLog.e(TAG, "[CMD]:GPCamSendStartPlayback:" + index);
        return new GoPlusRspMsg();
    }
    public static synchronized GoPlusRspMsg pausePlayback(){
        if(curMode != 2){
            VLog.e(TAG, "pausePlayback: expect mode:CamWrapper.GPSOCK_MODE_Playback" +
                    ",but is:" + modeToStr(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamSendPausePlayback();
        VLog.e(TAG, "[CMD]:GPCamSendPausePlayback");
        return GoPlusMgr.getInstance().sendCmd(
                GoPlusCmdInfo.makeCmd(3, 1));

    }

    public static synchronized GoPlusRspMsg stopPlayback() {
        if(curMode != 2){
            VLog.e(TAG, "stopPlayback: expect mode:CamWrapper.GPSOCK_MODE_Playback" +
                    ",but is:" + modeToStr(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
        VLog.e(TAG, "[CMD]:GPCamSendStopPlayback");
        return GoPlusMgr.getInstance().sendCmd(
                GoPlusCmdInfo.makeCmd(3, 6));
    }

    /**
     * Besides ctrlRec, this is the only method that refuses to send outside its mode. In both
     * cases it returns an empty reply without waiting.
     */
    public static synchronized GoPlusRspMsg getFileList() {
        if(curMode != 2){
            VLog.e(TAG, "getFileList cancel: expect mode:CamWrapper.GPSOCK_MODE_Playback" +
                    ",but is:" + modeToStr(curMode));
            return new GoPlusRspMsg();
        }
        CamWrapper.getComWrapperInstance().GPCamSendGetFullFileList();
        VLog.e(TAG, "[CMD]:GPCamSendGetFullFileList");
        return new GoPlusRspMsg();
    }

    /**
     * The index is sent as given; the reply is awaited as (3,8).
     */
    public static synchronized GoPlusRspMsg deleteFile(int idx){
        if(curMode != 2){
            VLog.e(TAG, "deleteFile: expect mode:CamWrapper.GPSOCK_MODE_Playback" +
                    ",but is:" + modeToStr(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamSendDeleteFile(idx);
        VLog.e(TAG, "[CMD]:GPCamSendDeleteFile,index:" + idx);
        return GoPlusMgr.getInstance().sendCmd(
                GoPlusCmdInfo.makeCmd(3, 8));
    }

    /**
     * Queues a thumbnail request for the file at idx and waits on the (3,4) reply.
     */
    public static synchronized GoPlusRspMsg getFileThumb(int idx){
        if(curMode != 2){
            VLog.e(TAG, "getFileThumb: expect mode:CamWrapper.GPSOCK_MODE_Playback" +
                    ",but is:" + modeToStr(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamSendGetFileThumbnail(idx);
        VLog.e(TAG, "[CMD]:GPCamSendGetFileThumbnail:" + idx);
        return GoPlusMgr.getInstance().sendCmd(
                GoPlusCmdInfo.makeCmd(3, 4));
    }

    /**
     * The wrapper's command queue is cleared before the raw-data request is queued. The method
     * returns at once with an empty reply.
     */
    public static synchronized GoPlusRspMsg downloadFile(int idx){
        if(curMode != 2){
            VLog.e(TAG, "getFileRawData: expect mode:CamWrapper.GPSOCK_MODE_Playback" +
                    ",but is:" + modeToStr(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamClearCommandQueue();
        VLog.e(TAG, "[CMD]:GPCamClearCommandQueue");
        CamWrapper.getComWrapperInstance().GPCamSendGetFileRawdata(idx);
        VLog.e(TAG, "[CMD]:GPCamSendGetFileRawdata:" + idx);
        return new GoPlusRspMsg();
    }

    /**
     * Clears the queue, aborts the transfer for idx, then queues a status request, all without
     * waiting for any reply.
     */
    public static synchronized GoPlusRspMsg stopDownloadFile(int idx){
        if(curMode != 2){
            VLog.e(TAG, "getFileRawData: expect mode:CamWrapper.GPSOCK_MODE_Playback" +
                    ",but is:" + modeToStr(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamClearCommandQueue();
        VLog.e(TAG, "[CMD]:GPCamClearCommandQueue");
        CamWrapper.getComWrapperInstance().GPCamAbort(idx);
        VLog.e(TAG, "[CMD]:GPCamAbort:" + idx);
        CamWrapper.getComWrapperInstance().GPCamSendGetStatus();
        VLog.e(TAG, "[CMD]:GPCamSendGetStatus");
        return new GoPlusRspMsg();
    }

    /**
     * A dataSize of 0 means the single zero byte in data is not meant as a value; the setting ID
     * alone is sent as an action.
     */
    public static synchronized GoPlusRspMsg setSettingAction(int settingID) {
        VLog.e(TAG, "setSettingAction: settingID is:" + settingID);
        if(curMode != 3){
            VLog.e(TAG, "setSettingAction: expect mode:CamWrapper.GPSOCK_MODE_Menu" +
                    ",but is:" + modeToStr(curMode));
        }
        byte[] data = new byte[1];
        data[0] = 0;
        int dataSize = 0;
        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(settingID, dataSize, data);
        return GoPlusMgr.getInstance().sendCmd(
                GoPlusCmdInfo.makeCmd(4, 1));
    }


    public static synchronized GoPlusRspMsg setSettingItem(int settingID, int optionID) {
        VLog.e(TAG, "setSettingItem: settingID is:" + settingID + ",optionId:" + optionID);
        if (curMode != 3) {
            VLog.e(TAG, "setSettingItem: expect mode:CamWrapper.GPSOCK_MODE_Menu" +
                    ",but is:" + modeToStr(curMode));
        }
        // An optionID of -1 returns GoPlusRspMsg(-1) without sending anything to the device.
        if (-1 == optionID) {
            return new GoPlusRspMsg(-1);
        }
        byte[] data = new byte[1];
        // Only the low 8 bits of optionID are sent, so 300 (0x12C) goes out as 44 (0x2C).
        data[0] = (byte) optionID;
        int dataSize = 1;
        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(settingID, dataSize, data);
        return GoPlusMgr.getInstance().sendCmd(
                GoPlusCmdInfo.makeCmd(4, 1));
    }


    public static synchronized GoPlusRspMsg setSettingText(int settingID, String text) {
        VLog.e(TAG, "setSettingText: settingID is:" + settingID + ",text：" + text);
        if (curMode != 3) {
            VLog.e(TAG, "setSettingText: expect mode:CamWrapper.GPSOCK_MODE_Menu" +
                    ",but is:" + modeToStr(curMode));
        }
        // The deprecated getBytes(int, int, byte[], int) keeps only the low byte of each char, so
        // the byte count equals the char count; "ab" becomes 0x61 0x62. A null text throws here.
        int dataSize = text.length();
        byte[] data = new byte[dataSize];
        text.getBytes(0, dataSize, data, 0);
        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(settingID, dataSize, data);
        return GoPlusMgr.getInstance().sendCmd(
                GoPlusCmdInfo.makeCmd(4, 1));
    }

    /**
     * Returns -1 when settingID is -1, when the reply fails, when the echoed ID differs, or when
     * the payload is not exactly 5 bytes.
     */
    public static synchronized int getCurSettingValue(int settingID) {
        VLog.e(TAG, "getCurSettingValue: settingID is:" + settingID);
        if(settingID == -1){
            return -1;
        }
        if (curMode != 3) {
            VLog.e(TAG, "getCurSettingValue: expect mode:CamWrapper.GPSOCK_MODE_Menu" +
                    ",but is:" + modeToStr(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamSendGetParameter(settingID);
        GoPlusRspMsg rspMsg = GoPlusMgr.getInstance().sendCmd(
                GoPlusCmdInfo.makeCmd(4, 0));
        if (!rspMsg.isSuccess()) {
            return -1;
        }
        byte[] data = rspMsg.data.pbyData;
        int dataSize = rspMsg.data.i32DataSize;
        // The first four bytes are the setting ID in little-endian order. Bytes 0x00 0x90 0x00
        // 0x00 give 0x9000, which matches PRODUCT_SETTING_ID.
        int curSettingID = (data[0] & 0xff) + ((data[1] & 0xff) << 8) + ((data[2] & 0xff) << 16) + ((data[3] & 0xff) << 24);
        if( settingID != curSettingID){
            VLog.v(TAG, "settting id is not match:" + settingID + "/" + curSettingID);
            return -1;
        }
        // Five bytes means the 4 ID bytes plus one value byte. The value is masked to 0..255, so
        // it can never collide with the -1 failure result.
        if (dataSize == 5) {
            return (data[4] & 0xff);
        } else {
            return -1;
        }
    }

    /**
     * Returns null on the same failures as getCurSettingValue. Because text needs dataSize above
     * 5, a one-character setting (dataSize 5) also yields null.
     */
    public static synchronized String getCurSettingText(int settingID) {
        VLog.e(TAG, "getCurSettingText: settingID is:" + settingID);
        if(settingID == -1){
            return null;
        }
        if(curMode != 3){
            VLog.e(TAG, "getCurSettingText: expect mode:CamWrapper.GPSOCK_MODE_Menu" +
                    ",but is:" + modeToStr(curMode));
        }
        CamWrapper.getComWrapperInstance().GPCamSendGetParameter(settingID);
        GoPlusRspMsg rspMsg = GoPlusMgr.getInstance().sendCmd(
                GoPlusCmdInfo.makeCmd(4, 0));
        if (!rspMsg.isSuccess()) {
            return null;
        }
        byte[] data = rspMsg.data.pbyData;
        int dataSize = rspMsg.data.i32DataSize;
        int curSettingID = (data[0] & 0xff) + ((data[1] & 0xff) << 8) + ((data[2] & 0xff) << 16) + ((data[3] & 0xff) << 24);
        if( settingID != curSettingID){
            VLog.v(TAG, "settting id is not match:" + settingID + "/" + curSettingID);
            return null;
        }
        if (dataSize > 5) {
            // The text length is dataSize minus the four ID bytes, so a dataSize of 12 yields
            // 12 - 4 = 8 chars.
            int curDataSize = dataSize - 4;
            char[] dataInfo = new char[curDataSize];
            for (int i = 0; i < curDataSize; i++) {
                // Each byte is widened to a char in 0..255, the inverse of the low-byte truncation
                // in setSettingText.
                dataInfo[i] = (char) (data[i + 4] & 0xff);
            }
            return String.valueOf(dataInfo);
        }
        return null;
    }
}
