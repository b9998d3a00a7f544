/*
 * Controls an MStar camera device through synchronous control commands, an RTSP preview URL and
 * file transport. Connecting runs connectDev, which sends the base-info queries, and then
 * getDevInfosWhenConnected, which sets the camera index, loads settings, saves the device and
 * builds the preview URL; queryPreviewUrl and switchCamera later read the same device.params.
 * Album listing is handed to a helper behind synchronized methods. Video and image downloads fetch
 * a GPS track or write a thumbnail once the file has arrived. The settings and playback screen
 * transitions stop or restart recording, and pause or resume the UDP listener that is created at
 * connection time in two app modes.
 */
package com.dalterex.app.core.custom.impl.soc.mstar;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.custom.impl.soc.GpsUtils;
import com.dalterex.app.core.custom.impl.soc.mstar.helper.MstarAlbumFileListHelper;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.libs.maps.utils.MapUtils;
import com.dalterex.app.core.modules.album.handler.parser.OuliSpGpsParser;
import com.dalterex.app.core.modules.album.model.DayVTrack;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.ErrCode;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.ImgUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.impl.udp.UdpSocketHandler;
import com.dalterex.libs.transport.listener.DownloadProgressListener;
import com.dalterex.libs.transport.model.HttpConnInfo;
import com.dalterex.libs.transport.model.RspMsg;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MStarDeviceRouter extends AbsDeviceRouter {
    private static final String TAG = "MStarDeviceRouter";
    private static final int STEP_FILE_QUERY = 40;
    private int lastLoopVideoIndex = 0;
    private int lastLoopVideoRearIndex = 0;

    private int lastSnapshotIndex = 0;
    private int lastSnapshotRearIndex = 0;

    private int lastWarnIndex = 0;
    private int lastWarnRearIndex = 0;

    private int lastParkIndex = 0;
    private int lastParkRearIndex = 0;
    /**
     * Does the list work for handleDeviceRemoteFileList and its "more" variant; both are
     * synchronized on this router, so only one listing call uses the helper at a time.
     */
    private MstarAlbumFileListHelper albumHelper;
    /**
     * Created by the first HTTP track request in downloadTrack and reused for later ones.
     */
    private OuliSpGpsParser ouliSpGpsParser = null;
    public MStarDeviceRouter(Context context) {
        super(context);
        settingRouter = new MStarSettingRouter(context);
        albumHelper = new MstarAlbumFileListHelper();
    }

    /**
     * Sends each query synchronously in order and ignores the replies, so 0 is returned even when
     * a command fails. The phone's time is pushed to the device only when phoneSyncDateSwitch is
     * nonzero.
     */
    @Override
    public int initDevceBaseInfo(final Device device) {
        RemoteOptor.synSendCtrlCmd(device,AbsApi.Basic_Device_GetBaseinfo);
        if (device.params.phoneSyncDateSwitch != 0) {
            cmdSender.setDeviceDatetime(device);
        }
        //获取电池模式
        RemoteOptor.synSendCtrlCmd(device,AbsApi.DEV_GET_BATTERY_STATUS);
        RemoteOptor.synSendCtrlCmd(device,AbsApi.DEV_GET_BATTERY2_STATUS);
        //获取设备型号
        RemoteOptor.synSendCtrlCmd(device,AbsApi.Basic_GetModel);
        return 0;
    }

    @Override
    public int connectDev(Device device, int connectType, boolean isConnectRetry) {
        initDevceBaseInfo(device);
        return 0;
    }

    @Override
    public int getDevInfosWhenConnected(Device device) {
        // Record status is read first because the check below needs recordInfo.isStarted to decide
        // whether to enter playback mode.
        cmdSender.getMediaRecordStatus(device);
        if (!device.recordInfo.isStarted) { // 当不在录像中时,主动进入回放,否则不需要
            intoPlaybackUi(device, false);
        }
        device.lastAccessDate = System.currentTimeMillis();
        device.status.isConnected = true;
        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_CONNECTED_FIRST, device));
        RemoteOptor.synSendCtrlCmd(device,AbsApi.DEV_GET_VERSION);
        // The SD card query is sent a second time if the first reply is not a success; the second
        // reply is not checked.
        if (!cmdSender.sdcardPresentQuery(device).isSuccess()) {
            cmdSender.sdcardPresentQuery(device);
        }
        // The index must be valid before queryPreviewUrl uses it to index camPreviewParams; -1
        // means no camera has been chosen yet.
        if (device.params.camNumIndex == -1) {
            device.params.camNumIndex = 0; // 从前录开始
        }
        RemoteOptor.synSendCtrlCmd(device,AbsApi.Media_Play_GetCameraNum);
        RemoteOptor.synSendCtrlCmd(device,AbsApi.Media_Play_GetCameraPresentInfo);
        settingRouter.asynLoadingSetting(device);
        devDao.save(device);
        queryPreviewUrl(device);
        // In the mufuvideo and gomotoplus modes a UDP listener on port 49142 feeds
        // MstarUdpDataHandler. It is kept in udpSocketHandler so the playback and settings
        // transitions can pause or resume it, or test whether it exists.
        if (DalterexSDK.appMode == AppMode.mufuvideo || DalterexSDK.appMode == AppMode.gomotoplus) {
            udpSocketHandler = new UdpSocketHandler();
            udpSocketHandler.start(49142, new MstarUdpDataHandler(device));
        }
        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_CONNECTED_FIRST, device));
        return 0;
    }

    @Override
    public String queryPreviewUrl(Device device) {
        if (-1 != device.params.camNumIndex && device.params.camPreviewParams != null && device.params.camPreviewParams.length >= 2) {
            device.streamLiveUrl = "rtsp://"+device.ipAddrStr+"/liveRTSP/av" + device.params.camPreviewParams[device.params.camNumIndex];
        } else if (StringUtils.isEmpty(device.streamLiveUrl)) { // mstar默认直播地址
            device.streamLiveUrl = "rtsp://"+device.ipAddrStr+"/liveRTSP/av4";
            if (!StringUtils.isEmpty(device.streamType)){
                device.streamLiveUrl = String.format("rtsp://%s/liveRTSP/%s",device.ipAddrStr, device.streamType);
            }
            if ("H2980II".equalsIgnoreCase(device.getModel())){
                device.streamLiveUrl = "rtsp://"+device.ipAddrStr+"/liveRTSP/v1";
            } else if(DalterexSDK.appMode == AppMode.hpmizhi){
                String model = device.getModel();
                if(!StringUtils.isEmpty(model)){
                    // The lowercased model is matched as a substring of the pipe-joined list, so
                    // "F970W" matches "f970w".
                    if("f970x|f970w|f986x|f986w|f990x|f990w|f980x|f965w|".contains(model.toLowerCase())){
                        device.streamLiveUrl = "rtsp://"+device.ipAddrStr+"/liveRTSP/v3";
                    }
                }
            }
        }
        return device.streamLiveUrl;
    }

    @Override
    public RspMsg takePhoto(Device device, int cmdId) {
        RspMsg msg = RemoteOptor.synSendCtrlCmd(device,AbsApi.Media_Snapshot_TakePhotoByLive, null);
        // After a successful capture the preview URL is derived again from the current camera
        // index.
        if (msg.faultNo == 0) {
            queryPreviewUrl(device);
        }
        return msg;
    }

    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile remoteFile) {
        return MStarUtils.downloadThumbs(device,remoteFile);
    }

    @Override
    public synchronized RspMsg handleDeviceRemoteFileList(Device device) {
      return albumHelper.handleDeviceRemoteFileList(device);
    }

    @Override
    public synchronized List<RemoteFile> handleDeviceRemoteFileMoreList(Device device, int cmdId) {
       return albumHelper.handleDeviceRemoteFileMoreList(device,cmdId);
    }

    @Override
    public String getPlayBackFileUrl(HttpConnInfo httpConn, RemoteFile remoteFile) {
        return httpConn.protol + "://" + httpConn.ipAddr + (httpConn.port > 0 ? ":" + httpConn.port : "") + remoteFile.remoteUrl;
    }

    /**
     * The file is written to the destination path plus "_tmp.mp4", and download exceptions reach
     * the caller before the track step. If the file then reports isDownloaded() and is a video,
     * its GPS track is fetched for the window from startTime to startTime + duration.
     */
    @Override
    public void downloadVideo(Device device, RemoteFile remoteFile, DownloadProgressListener dpListener) throws Exception {
        File tmpFile = new File(remoteFile.getDownloadDestPath() + "_tmp.mp4");
        device.getTransportLayer(Device.FILE_TP).download(remoteFile.remoteUrl,
             tmpFile,dpListener, true);
        if (remoteFile.isDownloaded() && remoteFile instanceof RemoteVideo) {
            RemoteVideo rv = (RemoteVideo) remoteFile;
            downloadTrack(device,VTrack.newVTrack(device, rv.remoteUrl,rv.startTime, rv.startTime + rv.duration));
        }
    }

    /**
     * Returns false at once when the device does not support GPS video. A day track first deletes
     * its local day file, then tries the primary GPS file name and, if that is still missing,
     * getRemoteName2(), both under /SD/GPS/; download errors are only logged. A day file that
     * parses posts LOACL_RESOURCE_TRACk_FINISH. The two HTTP modes parse the track text with the
     * reused parser, other modes use the base class, and the result says whether the track exists
     * afterwards.
     */
    @Override
    public boolean downloadTrack(Device device, VTrack vt) {
        if (!GpsUtils.isSupportGpsVideo(device, false)) {
            return false;
        }
        if (vt instanceof DayVTrack) {
            DayVTrack dayVTrack = ((DayVTrack) vt);
            dayVTrack.deleteDayFile();
            if (!dayVTrack.isLocalDayGpsFileNameExist()) {
                try {
                    device.getTransportLayer(Device.FILE_TP).download("/SD/GPS/"+ dayVTrack.dayGpsFileName,
                            new File(dayVTrack.localDayGpsFilePath), null, true);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                try {
                    if (!dayVTrack.isLocalDayGpsFileNameExist()) {
                        device.getTransportLayer(Device.FILE_TP).download("/SD/GPS/"+ dayVTrack.getRemoteName2(),
                                new File(dayVTrack.localDayGpsFilePath), null, true);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
            if (dayVTrack.isLocalDayGpsFileNameExist()) {
                if (dayVTrack.parseVideoGpsFile()) {
                    EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_TRACk_FINISH, vt));
                }
            }
        }  else if(DalterexSDK.appMode == AppMode.mufuvideo || DalterexSDK.appMode == AppMode.gomotoplus) { // 通过http接口获取轨迹
            if (vt.exist()) {
                return true;
            }
            if (ouliSpGpsParser == null) {
                ouliSpGpsParser = new OuliSpGpsParser();
            }
            ouliSpGpsParser.phraseHttpTxt(device, vt);
        } else {
            return super.downloadTrack(device, vt);
        }
        return vt.exist();
    }

    /**
     * Whether a big thumbnail exists is read before the download. Only when none existed is the
     * downloaded image scaled to THUMB_WIDTH x THUMB_HEIGHT, saved as the thumbnail and announced
     * with LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH. Nothing is posted when the file is missing or
     * scaling returns null.
     */
    @Override
    public void downloadImage(Device device, RemoteFile remoteFile, DownloadProgressListener dpListener) throws Exception {
        boolean isExistSring = remoteFile.isSomeThumbnailBigExists();
        File tmpFile = new File(remoteFile.getDownloadDestPath());
        device.getTransportLayer(Device.FILE_TP).download(remoteFile.remoteUrl,
              tmpFile,dpListener, true);
        if (!isExistSring) {
            if(tmpFile.exists()){
                Bitmap bitmap = ImgUtils.getImageScale(tmpFile.getAbsolutePath(), VBaseFile.THUMB_WIDTH, VBaseFile.THUMB_HEIGHT);
                if (bitmap != null) {
                    ImgUtils.saveBitmapToFile(bitmap, remoteFile.getThumbnailLocalPath());
                    EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH, remoteFile));
                }
            }

        }
    }

    @Override
    public String getUploadUrl(Device device, int type) {
        return String.format("http://%s/cgi-bin/FWupload.cgi", device.ipAddrStr);
    }

    @Override
    public String getUploadFilename(Device device, int type) {
        return null;
    }

    /**
     * A response code of 1 sends the update command to the device; the base class handles any
     * other code.
     */
    @Override
    public RspMsg doUpdateAfterSendPackage(Device device, int responeHttpCode) {
        if (1 == responeHttpCode) {
          return cmdSender.sendUpateCmd(device);
        }
        return super.doUpdateAfterSendPackage(device,responeHttpCode);
    }


    @Override
    public RspMsg queryMicStatus(Device device) {
        return null;
    }

    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile remoteFile) {
        return RemoteOptor.synSendCtrlCmd(device,AbsApi.Album_Event_DeleteFile,remoteFile).isSuccess();
    }

    /**
     * Recording is stopped first, and the reset is sent only if that stop succeeds. A new RspMsg
     * is returned in both cases, not a device reply.
     */
    @Override
    public RspMsg restoreFactorySettings(Device device) {
        if (cmdSender.setMediaRecordStatus(device, false).isSuccess()) {
            cmdSender.setDeviceReset(device);
        }
        return new RspMsg();
    }

    /**
     * The next index wraps around camNumOptions, and the camera count and presence are refreshed
     * unless it wraps to 0. With three options, index 2 and camOnlineOptions {false,true,true},
     * candidate 0 is offline, so the loop moves on to 1 and the switch goes there. If the only
     * online candidate is the current one, if every checked candidate is offline, or if there is a
     * single option, the candidate ends equal to the current index and DEV_CAMERA_NO_EXIST is
     * returned without a switch command.
     */
    @Override
    public int switchCamera(Device device) {
        int shouldUpdateCamNumIndex = (device.params.camNumIndex + 1) % device.params.camNumOptions.length;
        if (shouldUpdateCamNumIndex != 0) {
            RemoteOptor.synSendCtrlCmd(device,AbsApi.Media_Play_GetCameraNum);
            RemoteOptor.synSendCtrlCmd(device,AbsApi.Media_Play_GetCameraPresentInfo);
        }
        if(device.params.camOnlineOptions != null){
            int checkedCount = 0;
            while (!device.params.camOnlineOptions[shouldUpdateCamNumIndex]) { // 摄像头已拔出则切换到下一个可用摄像头
                if (++checkedCount >= device.params.camNumOptions.length) {
                    shouldUpdateCamNumIndex = device.params.camNumIndex;
                    break;
                }
                shouldUpdateCamNumIndex = ++shouldUpdateCamNumIndex % device.params.camNumOptions.length;
            }
        }
        if (shouldUpdateCamNumIndex == device.params.camNumIndex) {
            return ErrCode.DEV_CAMERA_NO_EXIST;
        }
        RspMsg msg = RemoteOptor.synSendCtrlCmd(device,AbsApi.Media_Play_SwitchCamera,device.params.camNumOptions[shouldUpdateCamNumIndex]);
        // Index and history are updated only when the switch reply carries faultNo 0.
        if (msg.faultNo == 0) {
            device.params.camNumIndex = shouldUpdateCamNumIndex;
            device.params.camNumHistoryIndex = device.params.camNumIndex;
        }
        return msg.faultNo;
    }

    /**
     * Recording is stopped before entering the setting screen and restarted after leaving it. When
     * leaving, the live GPS point list is also cleared if the UDP listener exists.
     */
    @Override
    public RspMsg intoSettingUi(Device device, boolean isEnter) {
        if (udpSocketHandler != null && !isEnter) {
            MapUtils.liveCheckGpsPointList.clear();
        }
        if (isEnter) {
            cmdSender.setMediaRecordStatus(device, false);
        }
        RspMsg msg = RemoteOptor.synSendCtrlCmd(device,AbsApi.UI_Into_Setting,isEnter);
        if (!isEnter) {
            cmdSender.setMediaRecordStatus(device, true);
        }
        return msg;
    }

    /**
     * Entering playback pauses the UDP listener; leaving resumes it and clears the live GPS point
     * list. The base class sends the mode change, and after that, leaving also restarts recording.
     */
    @Override
    public RspMsg intoPlaybackUi(Device device, boolean isEnter) {
        if (udpSocketHandler != null) {
            if (isEnter) {
                udpSocketHandler.pause();
            } else {
                udpSocketHandler.resume();
                MapUtils.liveCheckGpsPointList.clear();
            }
        }
        RspMsg msg = super.intoPlaybackUi( device,  isEnter);
        if (!isEnter) {
            cmdSender.setMediaRecordStatus(device, true);
        }
        return msg;
    }
}
