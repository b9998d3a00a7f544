/*
 * Decodes a MsgObj from the camera by mode and then by command ID, and writes the results into the
 * Device, into static fields on GoPlusCmd and into the CameraService module. Mode 0 covers the
 * status report, loading the menu XML and resetting the file name mapping. Record-mode replies
 * toggle recording or microphone state. Playback and menu messages are forwarded to the two
 * sub-handlers this helper owns. Loading the menu stores the parsed categories on the device and
 * derives a version string, which can also set CamWrapper's new-file flag. recordStoppedCount
 * lives on the instance, so stop detection depends on consecutive status messages reaching the
 * same helper.
 */
package com.dalterex.app.core.custom.impl.soc.goplus.handler;

import android.util.Log;

import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusCmd;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusUtils;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPXMLParse;
import tortenia.com.GPCamLib.MsgObj;

import java.io.File;
import java.util.ArrayList;

public class GoPlusCmdHandlerHelper {

    public static final String TAG = "GoPlusCmdHandlerHelper";

    /**
     * Public so callers can reach the sub-handlers; both are created once and reused for every
     * message.
     */
    public GoPlusSettingHandler settingHandler;
    public GoPlusPlaybackHandler playbackHandler;

    /**
     * Counts consecutive mode-0 status messages whose record bit is clear; it drops back to 0 when
     * the bit is set.
     */
    private int recordStoppedCount = 0;

    public GoPlusCmdHandlerHelper() {
        settingHandler = new GoPlusSettingHandler();
        playbackHandler = new GoPlusPlaybackHandler();
    }

    /**
     * Dispatches on i32Mode, then on i32CMDID; any combination not listed falls through with no
     * effect, and msgObj must be non-null.
     */
    public void handleSynMsg(Device device, MsgObj msgObj) {

            int i32CMDIndex = msgObj.i32CMDIndex;
            int i32Type = msgObj.i32Type;
            int i32Mode = msgObj.i32Mode;
            int i32CMDID = msgObj.i32CMDID;
            int i32DataSize = msgObj.i32DataSize;
            byte[] pbyData = msgObj.pbyData;

            switch (i32Mode) {
                case 0:
                    switch (i32CMDID) {
                        case 1:
                            handleDevStatus(device, msgObj);
                            break;

                        case 2:
                            // 获取默认菜单;
                            readDefaultMenu(device);
                            break;

                        // Applies the same mapping that handleDevStatus uses when bit 7 of status
                        // byte 2 is clear.
                        case 7:
                            // 替换默认类型;
                            CamWrapper.getComWrapperInstance().GPCamSetFileNameMapping("A=MOVI,avi;J=PICT,jpg;L=LOCK,avi;S=SOSO,avi");
                            break;
                    }
                    break;

                // Record
                case 1:
                    Log.e(TAG,"GPSOCK_MODE_Record ... ");
                    // Command 0 flips recording based on the current isStarted value without
                    // reading the payload; command 1 likewise flips voiceMicrophone between 0 and
                    // 1.
                    if (i32CMDID == 0) {
                        if (device.recordInfo.isStarted) {
                            device.recordInfo.stoped();
                        } else {
                            device.recordInfo.started();
                        }
                    } else if (i32CMDID == 1) {
                        device.params.voiceMicrophone = device.params.voiceMicrophone == 1 ? 0 : 1;
                    }
                    break;

                // CapturePicture
                case 2:
                    Log.e(TAG,"GPSOCK_MODE_CapturePicture OK... ");
                    break;

                // Playback
                case 3:
                    Log.e(TAG,"GPSOCK_MODE_Playback ... ");
                    // Forwarded as unpacked fields; the playback handler keeps its file-list state
                    // across these calls.
                    playbackHandler.handleMsg(i32CMDIndex, i32Type, i32Mode, i32CMDID, i32DataSize, pbyData);
                    break;

                // Menu
                case 4:
                    Log.v(TAG,"GPSOCK_MODE_Menu ... ");
                    settingHandler.handleMsg(i32CMDIndex, i32Type, i32Mode, i32CMDID, i32DataSize, pbyData);
                    break;
            }
    }

    /**
     * Status payload layout: byte 0 is the device mode, and byte 1 holds flag bits (bit 0 capture
     * or record, bit 1 microphone, bit 7 read into isSupportRTSP). Byte 2 has the battery level in
     * its low 7 bits and a stream flag in bit 7, and bit 7 of byte 3 marks files as deletable. The
     * payload needs at least 4 bytes, and 9 in mode 0 while isCheckRecStatus is set.
     */
    private void handleDevStatus(Device device, MsgObj msgObj) {
        byte[] pbyData = msgObj.pbyData;
        int mode = ((int) pbyData[0]) & 0xff;
        switch (mode) {
            case 1:
                // The curWorkMode written here is replaced after the switch by workModeTransform,
                // and recording is forced off in this mode.
                DalterexSDK.getModule(CameraService.class).curWorkMode = CameraService.CAMERA_PHOTO_MODE;
                boolean isCapturing = (pbyData[1] & 0x01) != 0;
                VLog.e(TAG, "isCapturing:" + isCapturing);
                GoPlusCmd.isCapturing = isCapturing;
                // 更新录影状态;
                device.recordInfo.isStarted = false;
                int isMicOn = ((pbyData[1] & 0x02) == 2) ? 1 : 0;
                VLog.e(TAG, "isMicOn:" + (isMicOn != 0));
                device.params.voiceMicrophone = isMicOn;
                break;

            case 2:
                VLog.e(TAG, "get status in mode: GPDEVICEMODE_Playback");
                break;

            case 3:
                VLog.e(TAG, "get status in mode: GPDEVICEMODE_Menu");
                break;

            case 4:
                VLog.e(TAG, "get status in mode: GPDEVICEMODE_USB");
                break;

            // While isCheckRecStatus is set, the record state is applied at once, with the elapsed
            // value read little-endian from bytes 5 to 8; bytes 0x3C,0,0,0 pass 60 to started.
            case 0:
                if (GoPlusCmd.isCheckRecStatus) {
                    boolean isRecording = (pbyData[1] & 0x01) != 0;
                    if (isRecording) {
                        int recTime = (pbyData[5] & 0xff) + ((pbyData[6] & 0xff) << 8) + ((pbyData[7] & 0xff) << 16) + ((pbyData[8] & 0xff) << 24);
                        device.recordInfo.started(recTime);
                    } else {
                        device.recordInfo.stoped();
                    }
                    VLog.e(TAG, "isRecording:" + isRecording);
                    // 停止重复获取状态;
                    GoPlusCmd.isCheckRecStatus = false;
                }
                // 此处对录影状态的更新做了延迟判断;
                boolean isRecordingDelay = (pbyData[1] & 0x01) != 0;
                // Stopping needs three consecutive clear bits: clear, clear, set, clear leaves the
                // count at 1 and recording running. The count keeps rising past 3, so stopped is
                // called again on every further clear bit.
                if(!isRecordingDelay) {
                    recordStoppedCount++;
                    if(recordStoppedCount >= 3) {
                        device.recordInfo.stoped();
                    }
                } else {
                    recordStoppedCount = 0;
                }
                // 更新麦克风状态;
                int isMicOnBak = ((pbyData[1] & 0x02) == 2) ? 1 : 0;
                VLog.e(TAG, "isMicOn:" + (isMicOnBak != 0));
                device.params.voiceMicrophone = isMicOnBak;
                break;
        }

        // 更新模式;
        int newMode = (pbyData[0] & 0xff);
        DalterexSDK.getModule(CameraService.class).curWorkMode = GoPlusUtils.workModeTransform(newMode, false);
        GoPlusCmd.curMode = newMode;
        VLog.e(TAG, "the new mode from device:" + GoPlusCmd.modeToStr(newMode));

        // get info
        boolean isSupportRTSP = (((pbyData[1]&0xff)>>7)&0x01)==1;
            // 重置StreamLiveUrl，用于控制是直播还是播放;
            if (StringUtils.isEmpty(device.streamLiveUrl)) {
                // Bit 7 of byte 2 picks an RTSP URL with the extended mapping plus a mapping
                // check; otherwise an HTTP URL with the basic mapping is used. Both URLs use port
                // 8080 and device.ipAddrStr.
                int isSupportRTSPStreamLive = ((pbyData[2]&0xff)>>7)&0x01;
                if(isSupportRTSPStreamLive == 1) {
                    device.streamLiveUrl = String.format("rtsp://%s:8080/?action=stream", device.ipAddrStr);
                    // 替换默认类型;
                    CamWrapper.getComWrapperInstance().GPCamSetFileNameMapping("A=MOVI,mov;J=PICT,jpg;L=LOCK,mov;S=SOSO,mov;V=MOVI,avi;K=LOCK,avi;O=SOSO,avi");
                    CamWrapper.getComWrapperInstance().GPCamCheckFileMapping();
                } else{
                    // 重置StreamLiveUrl，用于控制是直播还是播放;
                    device.streamLiveUrl = String.format("http://%s:8080/?action=stream", device.ipAddrStr);
                    // 替换默认类型;
                    CamWrapper.getComWrapperInstance().GPCamSetFileNameMapping("A=MOVI,avi;J=PICT,jpg;L=LOCK,avi;S=SOSO,avi");
                }
            }
        // 电池电量;
        int batteryCapacity = (((int)(pbyData[2])&0xff)) - ((((int)(pbyData[2])&0xff)>>7)*128);
        // 可删除;
        boolean isDeletable = (1==(((int)(pbyData[3])&0xff)>>7));
        device.status.batteryCapactiy = batteryCapacity;
        device.status.isCanDeleteFile = isDeletable;
    }

    /**
     * 读取默认菜单;
     */
    private boolean readDefaultMenu(Device device) {
        ArrayList<GPXMLParse.GPXMLCategory> xmlGategory = phraseMenuFile();
        if(null != xmlGategory && xmlGategory.size() > 0) {
            device.params.xmlGategory = xmlGategory;
            // A null or empty version keeps the previous device.version.
            String version = parherVersion(xmlGategory);
            if(!StringUtils.isEmpty(version)) {
                device.version = version;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 读取XML文件;
     */
    public static ArrayList<GPXMLParse.GPXMLCategory> phraseMenuFile() {
        String fileName = StorageMgr.TEMP_CACHE_FILE_PATH + "Menu.xml";
        File file = new File(fileName);
        if(!file.exists()) {
            fileName = String.format(StorageMgr.TEMP_CACHE_FILE_PATH + "Default_Menu.xml");
            file = new File(fileName);
            if(!file.exists()){
                VLog.e(TAG, "the menu file is not exist.");
                return null;
            }
        }

        GPXMLParse gpXMLParse = new GPXMLParse();
        gpXMLParse.GetCategories();
        return gpXMLParse.GetGPXMLInfo(fileName);
    }

    /**
     * Gathers the settings of all categories and returns the default value of the first whose ID
     * equals "0x00000300" ignoring case; returns null for a null or empty list or when nothing
     * matches.
     */
    public static String getWifiName(ArrayList<GPXMLParse.GPXMLCategory> gpXMLCategories) {
        if(null != gpXMLCategories && gpXMLCategories.size() > 0) {
            ArrayList<GPXMLParse.GPXMLSetting> gpXmlSettings = new ArrayList<>();
            for (GPXMLParse.GPXMLCategory category : gpXMLCategories) {
                gpXmlSettings.addAll(category.aryListGPXMLSettings);
            }
            for (GPXMLParse.GPXMLSetting xmlSetting : gpXmlSettings) {
                if (xmlSetting.strXMLSettingID.equalsIgnoreCase("0x00000300")) {
                    return xmlSetting.strXMLSettingDefaultValue;
                }
            }
        }
        return null;
    }

    /**
     * 解析版本号;
     */
    private String parherVersion(ArrayList<GPXMLParse.GPXMLCategory> gpXMLCategories) {
        String version = null;
        if(null != gpXMLCategories && gpXMLCategories.size() > 0) {
            boolean isNewFile = false;
            for (int i = 0; i < gpXMLCategories.size(); i++) {
                for (int j = 0; j < gpXMLCategories.get(i).aryListGPXMLSettings.size(); j++) {
                    // Long.decode parses the hex IDs; an ID it cannot parse throws
                    // NumberFormatException out of this method, because this loop sits outside the
                    // try.
                    if (Long.decode(gpXMLCategories.get(i).aryListGPXMLSettings.get(j).strXMLSettingID) == GPXMLParse.Version_Setting_ID) {
                        version = gpXMLCategories.get(i).aryListGPXMLSettings.get(j).aryListGPXMLValues.get(GPXMLParse.Version_Value_Index).strXMLValueName;
                        if (!StringUtils.isEmpty(version)) {
                            String[] values = version.split("V");
                            // If splitting on "V" does not give exactly two parts, or a part is
                            // not numeric, the version is returned without touching the new-file
                            // flag.
                            if(2 == values.length) {
                                try {
                                    String[] nums = values[1].split("\\.");
                                    int versionNum = 0;
                                    int moveBit = 24;
                                    for (int k = 0; k < nums.length; k++) {
                                        int num = Integer.valueOf(nums[k]);
                                        versionNum |= num << moveBit;
                                        moveBit = moveBit - 8;
                                        // Only the first four numbers are used, since a fifth
                                        // would need a negative shift.
                                        if(moveBit < 0) {
                                            break;
                                        }
                                    }
                                    isNewFile = versionNum > Integer.parseInt("01000000", 16);
                                    CamWrapper.getComWrapperInstance().setIsNewFile(isNewFile);
                                    return version;
                                } catch (Exception e) {
                                    return version;
                                }
                            } else {
                                return version;
                            }
                        }else{
                            // An empty value sets the flag true and the scan goes on, so a later
                            // setting with the same ID can still supply the version.
                            CamWrapper.getComWrapperInstance().setIsNewFile(true);
                        }
                    }
                }
            }
        }
        return null;
    }
}
