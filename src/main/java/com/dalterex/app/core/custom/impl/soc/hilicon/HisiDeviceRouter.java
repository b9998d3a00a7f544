package com.dalterex.app.core.custom.impl.soc.hilicon;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.custom.impl.soc.hilicon.helper.HisiAlbumHelper;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.listener.DownloadProgressListener;
import com.dalterex.libs.transport.model.HttpConnInfo;
import com.dalterex.libs.transport.model.RspMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Router for HiSilicon devices (commands under /cgi-bin/hisnet/). The phone registers itself with
 * its own address at logon, so that the camera can open the mail connection to the phone. File
 * lists are read folder by folder and parsed by HisiAlbumHelper. Settings go through
 * HisiSettingRouter.
 */
public class HisiDeviceRouter extends AbsDeviceRouter {

    private static final String TAG = "HisiDeviceRouter";

    private HisiAlbumHelper albumHelper;

    public HisiDeviceRouter(Context context) {
        super(context);
        settingRouter = new HisiSettingRouter(context);
        albumHelper = new HisiAlbumHelper();
    }

    @Override
    protected int initDevceBaseInfo(Device dev) {
        dev.uCode = 0;
        RspMsg msg = cmdSender.getDeviceBaseinfo(dev);
        if (msg.faultNo != 0) {
            VLog.e(TAG, "get device:" + dev.deviceName + " base info failed.");
            // base info failed code
            dev.uCode = 131331;
            return msg.faultNo;
        }
        cmdSender.setDeviceDatetime(dev);
        return 0;
    }

    @Override
    public int connectDev(Device dev, int loginLevel, boolean isUserOper) {
        dev.loginLevel = loginLevel;
        // uCode is cleared before logon so a code from an earlier failed attempt does not carry
        // over.
        dev.uCode = 0;
        // client.cgi register, with the phone's address as the device sees it (dev.appIp).
        RspMsg rspMsg = cmdSender.logon(dev);
        int faultNo = rspMsg.faultNo;
        if (0 == faultNo) {
            faultNo = initDevceBaseInfo(dev);
        } else {
            VLog.w(TAG, "auth falied.");
            // login failed code
            dev.uCode = 131332;
            // notify that the device connection failed
            EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_LOGON_FAILED, dev));
        }
        return faultNo;
    }

    @Override
    public int getDevInfosWhenConnected(Device dev) {
        dev.lastAccessDate = System.currentTimeMillis();
        dev.status.isConnected = true;
        // device params query event, posted before and after loading
        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_CONNECTED_FIRST, dev));
        // Work mode and record state (getworkstate.cgi).
        cmdSender.getMediaRecordStatus(dev);
        // The SD card query is retried once, and the second result is not checked.
        if (!cmdSender.sdcardPresentQuery(dev).isSuccess()) {
            cmdSender.sdcardPresentQuery(dev);
        }
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.Media_Play_GetCameraNum);
        if (dev.params.camNumIndex == -1) {
            dev.params.camNumIndex = 0;
        }
        dev.params.camNumHistoryIndex = dev.params.camNumIndex;
        // Battery and power supply; HisiConfigHandler applies the battery reply only when the app
        // shows battery info.
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.Config_Device_BatteryInfo);
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.Config_Device_PowerSupply);
        settingRouter.asynLoadingSetting(dev);
        devDao.save(dev);
        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_CONNECTED_FIRST, dev));
        return 0;
    }

    /**
     * The folders come from getdircapability.cgi (HisiAlbumHelper.handleFileFolderList fills
     * dev.fileFolderCountMap). Each folder's list (getdirfilelist.cgi) is the raw ';'-separated
     * reply, which HisiAlbumHelper.handleFileList sorts into videos, emergency videos and photos by
     * folder name. The album is notified once all folders are read. The folder query's reply is
     * returned.
     */
    @Override
    public synchronized RspMsg handleDeviceRemoteFileList(Device dev) {
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Album_Playback_FileFolderListQuery);
        if (!rsp.isSuccess()) {
            return rsp;
        }
        Map<String, List<RemoteFile>> fileMap = new HashMap<>();
        List<String> folders = new ArrayList<>(dev.fileFolderCountMap.keySet());
        for (String folder : folders) {
            try {
                JSONObject param = new JSONObject();
                // No start or end: HisiAlbumHanlder then asks for the range 0 to 10000.
                param.put("folder", folder);
                RspMsg listRsp = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Album_Playback_FileList, param);
                if (listRsp.isSuccess() && !StringUtils.isEmpty(listRsp.dataStr)) {
                    albumHelper.handleFileList(dev, folder, listRsp.dataStr, fileMap);
                }
            } catch (Exception e) {
                // A folder whose list cannot be read or parsed is skipped; the others still count.
                VLog.e(TAG, e);
            }
        }
        List<RemoteFile> images = fileMap.get("image");
        List<RemoteFile> videos = fileMap.get("video");
        List<RemoteFile> emergencyVideos = fileMap.get("urgent");
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(
                images != null ? images : new LinkedList<RemoteFile>(),
                videos != null ? videos : new LinkedList<RemoteFile>(),
                emergencyVideos != null ? emergencyVideos : new LinkedList<RemoteFile>(),
                new LinkedList<RemoteFile>());
        return rsp;
    }

    /**
     * Remote names are paths on the device's web root, with or without a leading '/'.
     */
    private static String toRemotePath(String remoteUrl) {
        if (remoteUrl.startsWith("/")) {
            return remoteUrl;
        }
        return "/" + remoteUrl;
    }

    @Override
    public String getPlayBackFileUrl(HttpConnInfo connInfo, RemoteFile rfile) {
        return connInfo.protol + "://" + connInfo.ipAddr + toRemotePath(rfile.remoteUrl);
    }

    @Override
    public void downloadVideo(Device dev, RemoteFile rfile, DownloadProgressListener listener) throws Exception {
        // Downloads to a temporary name and renames afterwards, so an interrupted download never
        // sits at the final path. The rename result is not checked.
        File dest = new File(rfile.getDownloadDestPath() + "_tmp.mp4");
        dev.getTransportLayer(Device.FILE_TP).download(toRemotePath(rfile.remoteUrl), dest, listener, true);
        if (dest.exists()) {
            dest.renameTo(new File(rfile.getDownloadDestPath()));
        }
    }

    @Override
    public void downloadImage(Device dev, RemoteFile rfile, DownloadProgressListener listener) throws Exception {
        File dest = new File(rfile.getDownloadDestPath());
        dev.getTransportLayer(Device.FILE_TP).download(toRemotePath(rfile.remoteUrl), dest, listener, true);
        // The remote copy is deleted only for mediaType 1, and only when that option is enabled.
        if (rfile.mediaType == 1 && SocUtils.isDelRemoteWhenDownloaded()) {
            deleteRemoteFile(dev, rfile);
        }
    }

    @Override
    public boolean downloadFileThumbnail(Device dev, RemoteFile file) {
        return HisiUtils.downloadThumbs(dev, file);
    }

    @Override
    public boolean deleteRemoteFile(Device dev, RemoteFile file) {
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Album_Event_DeleteFile, file);
        return rspMsg.isSuccess();
    }

    @Override
    public RspMsg takePhoto(Device dev, int photoMode) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.Media_Snapshot_TakePhotoByLive, null);
    }

    /**
     * HisiLiveHandler casts the argument to int, so the mode goes out as an Integer rather than the
     * String the base class sends.
     */
    @Override
    public RspMsg setMediaWorkMode(Device dev, int mode) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.Media_Work_SetWorkMode, Integer.valueOf(mode));
    }

    @Override
    public int switchCamera(Device dev) {
        if (dev.params.camNumOptions == null || dev.params.camNumOptions.length == 0) {
            dev.params.camNumIndex = 0;
            dev.params.camNumHistoryIndex = dev.params.camNumIndex;
            return new RspMsg().faultNo;
        }
        // Cycles through the camera ids from getcamnum.cgi; with two cameras the index goes 0, 1, 0.
        // The index changes only on success.
        int newIndex = (dev.params.camNumIndex + 1) % dev.params.camNumOptions.length;
        RspMsg msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Media_Play_SwitchCamera, dev.params.camNumOptions[newIndex]);
        if (msg.faultNo == 0) {
            dev.params.camNumIndex = newIndex;
            dev.params.camNumHistoryIndex = dev.params.camNumIndex;
        }
        return msg.faultNo;
    }

    @Override
    public RspMsg queryMicStatus(Device dev) {
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.Config_QUERY_Voice_Microphone);
    }

    @Override
    public RspMsg restoreFactorySettings(Device dev) {
        return cmdSender.setDeviceReset(dev);
    }

    @Override
    public String getUploadUrl(Device dev, int type) {
        // No firmware upload address is known for this device type, so callers get null.
        return null;
    }
}
