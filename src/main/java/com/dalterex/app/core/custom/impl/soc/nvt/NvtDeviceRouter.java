/*
 * Implements the device router for one camera family by sending control commands through
 * RemoteOptor and cmdSender, and file transfers through the device's file transport layer.
 * connectDev logs on first. If that succeeds, initDevceBaseInfo reads the model, MAC, version and
 * battery and sets the clock. getDevInfosWhenConnected then marks the device connected, queries
 * card, GPS, record and stream state, and saves it. Download, snapshot, camera-switch and
 * setting-screen methods all act on the shared Device object that these queries fill. Failures are
 * reported through faultNo and dev.uCode, and events are posted on the default EventBus.
 */
package com.dalterex.app.core.custom.impl.soc.nvt;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.custom.impl.soc.GpsUtils;
import com.dalterex.app.core.custom.impl.soc.SocConstant;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.listener.DownloadProgressListener;
import com.dalterex.libs.transport.model.HttpConnInfo;
import com.dalterex.libs.transport.model.RspMsg;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class NvtDeviceRouter extends AbsDeviceRouter {

    private static final String TAG = "NvtDeviceRouter";

    /**
     * The setting router is created here, so queryDeviceState can later ask it to load the
     * device's settings asynchronously.
     */
    public NvtDeviceRouter(Context context) {
        super(context);
        settingRouter = new NvtSettingRouter(context);
    }

    @Override
    protected int initDevceBaseInfo(Device dev) {
        // uCode is cleared first, so a code left from an earlier attempt does not survive a
        // successful read.
        dev.uCode = 0;
        // Logs out before querying; connectDev calls this only after its own logon has succeeded.
        cmdSender.logout(dev);
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.Basic_GetModel);
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.Basic_Device_GetMac);
        // Only the version reply is checked. Model and MAC failures pass silently, but a failed
        // version read stores a fixed uCode and returns its faultNo before the battery and clock
        // steps run.
        RspMsg msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_VERSION);
        if (msg.faultNo != 0) {
            VLog.e(TAG, "get device:" + dev.deviceName + " base info failed.");
            dev.uCode = 131331;
            return msg.faultNo;
        }
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_BATTERY_STATUS);
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_BATTERY_VALUE);
        cmdSender.setDeviceDatetime(dev);
        return 0;
    }

    @Override
    public int connectDev(Device dev, int level, boolean isAutoMode) {
        dev.loginLevel = level;
        dev.uCode = 0;
        // The supported-command query goes out before logon on every attempt.
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.Basic_Device_GetSupportCmd);
        RspMsg msg = cmdSender.logon(dev);
        if (msg.faultNo == 0) {
            initDevceBaseInfo(dev);
        } else {
            VLog.w(TAG, "auth falied.");
            dev.uCode = 131332;
            EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_LOGON_FAILED, dev));
        }

        String sp = dev.getSp();
        // Work mode 1 is set unless the device's sp equals one particular value, compared ignoring
        // case. An empty or null sp therefore also gets mode 1.
        boolean manualConnected = StringUtils.isEmpty(sp) || !"YOUQING".equalsIgnoreCase(sp);
        if (manualConnected) {
            setMediaWorkMode(dev, 1);
        }
        // Live preview is started whether or not the logon succeeded.
        cmdSender.startPreviewLive(dev, true);
        return msg.faultNo;
    }

    @Override
    public int getDevInfosWhenConnected(Device dev) {
        return deviceConnected(dev);
    }

    @Override
    public RspMsg handleDeviceRemoteFileList(Device dev) {
        // Device base info is refreshed before the file list is requested.
        cmdSender.getDeviceBaseinfo(dev);
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.Album_Event_FileList);
    }

    private int deviceConnected(Device dev) {
        dev.lastAccessDate = System.currentTimeMillis();
        dev.status.isConnected = true;
        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_CONNECTED_FIRST, dev));
        // queryDeviceState runs before the login record is written by BSSID. The connected event
        // is posted both before and after these steps.
        queryDeviceState(dev);

        devDao.updateLastLoginByBssid(dev);
        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_CONNECTED_FIRST, dev));
        return 0;
    }

    private void queryDeviceState(Device dev) {
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.Manage_Sdcard_List);
        // The card presence query is retried once, and the second result is not checked.
        RspMsg sdCardMsg = cmdSender.sdcardPresentQuery(dev);
        if (sdCardMsg.faultNo != 0) {
            cmdSender.sdcardPresentQuery(dev);
        }
        RspMsg baseInfo = cmdSender.getDeviceBaseinfo(dev);
        // This result lets getOtherInfo retry the base info read once if the first read failed.
        boolean baseInfoOk = baseInfo.faultNo == 0;
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.Media_Play_GetCameraNum);
        settingRouter.asynLoadingSetting(dev);
        devDao.save(dev);
        cmdSender.gpsPresentQuery(dev);

        cmdSender.getMediaRecordStatus(dev);
        // Recording is started only when the device is not already recording and the card state is
        // 0.
        if (!dev.recordInfo.isStarted && dev.status.sdcardState == 0) {
            cmdSender.setMediaRecordStatus(dev, true);
        }
        // Fills dev.streamLiveUrl from the device when it is empty; the returned URL is not used
        // here.
        queryPreviewUrl(dev);
        getOtherInfo(dev, baseInfoOk);
    }

    private void getOtherInfo(Device dev, boolean isBaseinfoOk) {
        if (!isBaseinfoOk) {
            cmdSender.getDeviceBaseinfo(dev);
        }
        cmdSender.getUpdateUploadUrl(dev);
    }

    @Override
    public String getPlayBackFileUrl(HttpConnInfo connInfo, RemoteFile rFile) {
        String remoteVideoPath = rFile.remoteUrl;
        if (StringUtils.isEmpty(remoteVideoPath)) {
            remoteVideoPath = SocConstant.NVT_VIDEO_PATH_FRAGMENT + rFile.name;
        }
        String fullUrl = connInfo.protol + "://" + connInfo.ipAddr + ":"
                + connInfo.port + remoteVideoPath;
        return fullUrl;
    }

    @Override
    public void downloadVideo(Device dev, RemoteFile rFile, DownloadProgressListener listener) throws Exception {
        String remoteVideoPath = rFile.remoteUrl;
        if (StringUtils.isEmpty(remoteVideoPath)) {
            remoteVideoPath = SocConstant.NVT_VIDEO_PATH_FRAGMENT + rFile.name;
        }

        VTrack track = new VTrack(rFile.name);
        // The GPS track with the same name is fetched first. Its result is ignored, so a missing
        // or invalid track does not stop the video download.
        this.downloadTrack(dev, track);

        String destPath = rFile.getDownloadDestPath();
        // The video is written to destPath plus "_tmp.mp4" and renamed to destPath only if that
        // file exists afterwards. A partial download therefore never takes the final name, and a
        // failed rename leaves the temp file in place.
        File destFile = new File(destPath + "_tmp.mp4");

        dev.getTransportLayer(Device.FILE_TP).download(remoteVideoPath, destFile, listener, true);
        if (destFile.exists()) {
            destFile.renameTo(new File(destPath));
        }
    }

    @Override
    public void downloadImage(Device dev, RemoteFile rFile,
            DownloadProgressListener listener) throws Exception {
        String remoteUrl = rFile.remoteUrl;
        if (StringUtils.isEmpty(remoteUrl)) {
            remoteUrl = SocConstant.NVT_IMG_PATH_FRAGMENT + rFile.name;
        }
        File destFile = new File(rFile.getDownloadDestPath());
        dev.getTransportLayer(Device.FILE_TP).download(remoteUrl, destFile, listener, true);
        // Without a listener, the file is registered here with the local resource service and
        // marked with downStatus 4. With a listener, this step is left to the caller's side.
        if (listener == null) {
            rFile.localFile = DalterexSDK.getModule(AlbumService.class).localResService.newFileDownload(rFile);
            rFile.downStatus = 4;
        }
        // Only files with mediaType 1 are removed from the camera after download, and only when
        // SocUtils enables deleting remote files.
        if (rFile.mediaType == 1) {
            if (SocUtils.isDelRemoteWhenDownloaded()) {
                this.deleteRemoteFile(dev, rFile);
            }
        }
    }

    @Override
    public boolean downloadTrack(Device dev, VTrack track) {
        // Returns false without a download when the device has no GPS video support, and true at
        // once when the track already exists locally.
        boolean isSupportGps = GpsUtils.isSupportGpsVideo(dev, false);
        if (!isSupportGps) {
            return false;
        }
        if (track.exist()) {
            return true;
        }
        try {
            String remoteTrackPath = SocConstant.NVT_TRACK_PATH_FRAGMENT
                    + track.name;
            File destFile = new File(track.localUrl);
            // Download errors are only logged, so success is judged only by the local file checked
            // below.
            dev.getTransportLayer(Device.FILE_TP).download(remoteTrackPath, destFile, null, true);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        if (track.exist()) {
            // A downloaded track that fails the GPS text check is deleted, so a later call will
            // download it again instead of returning true.
            boolean isValid = GpsDataPhraseHandler.isGpsTxtValid(track.localUrl);
            if (isValid) {
                EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_TRACk_FINISH, track));
                return true;
            } else {
                track.delete();
            }
        }
        return false;
    }

    @Override
    public boolean downloadFileThumbnail(Device dev, RemoteFile rFile) {
        return NvtUtils.downloadThumbs(dev, rFile);
    }

    @Override
    public String getUploadUrl(Device dev, int uploadType) {
        // Returns the URL stored on the device object. During connection, getOtherInfo calls
        // getUpdateUploadUrl for the same device.
        return dev.updateUrlAction;
    }

    @Override
    public RspMsg doUpdateAfterSendPackage(Device dev, int pkgType) {
        return super.doUpdateAfterSendPackage(dev, pkgType);
    }

    @Override
    public boolean deleteRemoteFile(Device dev, RemoteFile rFile) {
        RspMsg msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Album_Event_DeleteFile, rFile);
        return msg.faultNo == 0;
    }

    @Override
    public RspMsg takePhoto(Device dev, int capability) {
        boolean bThisRecord = false;
        if (!dev.status.isSDCardOk()) {
            return null;
        }
        boolean oldRecState = dev.recordInfo.isStarted;
        // When the device was idle, this call starts recording itself and waits 2.5 s before the
        // snapshot. It then stops recording again at the end.
        if (!oldRecState) {
            bThisRecord = true;
            RspMsg recState = cmdSender.setMediaRecordStatus(dev, true);
            if (recState.faultNo != 0) {
                //录像失败
                return null;
            }
            VThreadUtil.sleep(2500);

        }

        RspMsg msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Media_Snapshot_TakePhotoByLiveSimple);
        // If the device was already recording and the snapshot fails with -13, recording is
        // restarted with 1 s pauses and the snapshot is sent again. Any other failure gets one
        // plain retry after 1 s.
        if (oldRecState && msg.faultNo == -13) {
            cmdSender.setMediaRecordStatus(dev, false);
            VThreadUtil.sleep(1000);
            cmdSender.setMediaRecordStatus(dev, true);
            VThreadUtil.sleep(1000);
            msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Media_Snapshot_TakePhotoByLiveSimple);
        } else if (!msg.isSuccess()) {
            VThreadUtil.sleep(1000);
            msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Media_Snapshot_TakePhotoByLiveSimple);
        }

        if (bThisRecord) {
            // The stop is skipped if recordInfo shows recording already ended. The status-change
            // event is posted only when the stop reply succeeds.
            VThreadUtil.sleep(1000);
            if (dev.recordInfo.isStarted) {
                RspMsg stopMsg = cmdSender.setMediaRecordStatus(dev, false);
                if (stopMsg.isSuccess()) {
                    EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE, Boolean.valueOf(false)));
                }
            }
        }
        return msg;
    }

    @SuppressWarnings("unused")
    private RspMsg takePhoto_1001(Device dev, int oldWorkMode) {
        final int NORMAL_MODE = 0;
        if (oldWorkMode != NORMAL_MODE) {
            RspMsg start = cmdSender.setMediaWorkMode(dev, NORMAL_MODE);
            if (start.faultNo != 0) {
                return null;
            }
        }
        RspMsg msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Media_Snapshot_TakePhotoByLive, null);
        if (msg.faultNo == 0) {
            if (msg.cusObj == null || !(msg.cusObj instanceof RemoteFile)) {
                msg.faultNo = -1;
            } else {
                msg.faultNo = 0;
            }
        }
        RspMsg curMode = cmdSender.setMediaWorkMode(dev, oldWorkMode);
        if (curMode.faultNo != 0) {
            VLog.e(TAG, "take photo doen ,recover work mode failed,retry  to mode:" + oldWorkMode);
            cmdSender.setMediaWorkMode(dev, oldWorkMode);
        }
        return curMode;
    }

    /**
     * Takes a snapshot in work mode 0. It stops recording and switches modes if needed, then
     * restores the old mode and restarts recording, each with one retry. It returns null when the
     * card is not OK, the stop fails or the mode switch fails. A successful reply whose cusObj is
     * not a RemoteFile is returned with faultNo -1.
     */
    public RspMsg takePhoto2(Device dev, int oldWorkMode) {
        if (!dev.status.isSDCardOk()) {
            return null;
        }

        RspMsg stop = cmdSender.setMediaRecordStatus(dev, false);
        if (stop.faultNo != 0) {
            return null;
        }

        final int NORMAL_MODE = 0;
        if (oldWorkMode != NORMAL_MODE) {
            RspMsg start = cmdSender.setMediaWorkMode(dev, NORMAL_MODE);
            if (start.faultNo != 0) {
                return null;
            }
        }
        RspMsg msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Media_Snapshot_TakePhotoByLive, null);
        if (msg.faultNo == 0) {
            if (msg.cusObj == null || !(msg.cusObj instanceof RemoteFile)) {
                msg.faultNo = -1;
            } else {
                msg.faultNo = 0;
            }
        }
        RspMsg curMode = cmdSender.setMediaWorkMode(dev, oldWorkMode);
        if (curMode.faultNo != 0) {
            VLog.e(TAG, "take photo doen ,recover work mode failed,retry  to mode:" + oldWorkMode);
            cmdSender.setMediaWorkMode(dev, oldWorkMode);
        }
        if (cmdSender.setMediaRecordStatus(dev, true).faultNo != 0) {
            cmdSender.setMediaRecordStatus(dev, true);
        }
        return msg;
    }

    @Override
    public String queryPreviewUrl(Device dev) {
        // The stream URL is requested only when none is stored. If the device still gives none, an
        // RTSP URL on the device IP with a fixed file name is returned without being stored.
        if (StringUtils.isEmpty(dev.streamLiveUrl)) {
            RemoteOptor.synSendCtrlCmd(dev, AbsApi.Media_Video_GetStreamUrl);
            if (StringUtils.isEmpty(dev.streamLiveUrl)) {
                return "rtsp://" + dev.ipAddrStr + "/xxxx.mov";
            }
        }
        return dev.streamLiveUrl;
    }

    @Override
    public int switchCamera(Device dev) {
        int curIndex = dev.params.camNumIndex;
        int total = dev.params.camNumOptions.length;
        // Steps through the camera options cyclically: index 1 of 2 options becomes 0. An empty
        // options array makes the modulo throw ArithmeticException. The index is saved only when
        // the device accepts the switch.
        int newIndex = (curIndex + 1) % total;
        RspMsg msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Media_Play_SwitchCamera, dev.params.camNumOptions[newIndex]);
        if (msg.faultNo == 0) {
            dev.params.camNumIndex = newIndex;
        }
        return msg.faultNo;
    }

    @Override
    public RspMsg intoSettingUi(Device dev, boolean bEnter) {
        RspMsg msg = null;
        // Entering the setting screen stops recording and live preview. Leaving it saves all
        // config values on the device, then restarts preview and returns that reply.
        if (bEnter) {
            cmdSender.setMediaRecordStatus(dev, false);
            msg = cmdSender.startPreviewLive(dev, false);
        } else {
            RemoteOptor.synSendCtrlCmd(dev, AbsApi.Config_All_Save_Value);
            msg = cmdSender.startPreviewLive(dev, true);
        }
        return msg;
    }

    @Override
    public RspMsg restoreFactorySettings(Device dev) {
        return cmdSender.setDeviceReset(dev);
    }

    @Override
    public RspMsg queryMicStatus(Device dev) {
        // Uses the same all-item config read as the setting router's loadingSettingItems.
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.Config_All_Items_Value);
    }
}
