/*
 * Connects to this device family and manages its media by sending commands through RemoteOptor and
 * cmdSender. It downloads files over the device's file transport and builds RTSP preview URLs.
 * connectDev only syncs the device clock. getDevInfosWhenConnected then queries base info and the
 * SD card, starts recording, starts loading settings, saves the device, and posts the connected
 * event. The setting router is a HuiYingSettingRouter.
 */
package com.dalterex.app.core.custom.impl.soc.huiying;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.listener.DownloadProgressListener;
import com.dalterex.libs.transport.model.HttpConnInfo;
import com.dalterex.libs.transport.model.RspMsg;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class HuiYingDeviceRouter extends AbsDeviceRouter {

    private final static String TAG = "HuiYingDeviceRouter";


    public HuiYingDeviceRouter(Context context) {
        super(context);
        // This replaces the settingRouter set up by the base constructor, so setting calls go to
        // this family's router.
        settingRouter = new HuiYingSettingRouter(context);
    }

    @Override
    protected int initDevceBaseInfo(Device device) {
        // Base-info setup here only resets uCode and sends the date-sync command. It returns 0
        // whether or not that command worked.
        device.uCode = 0;
        cmdSender.setDeviceDatetime(device);
        return 0;
    }

    /**
     * Stores the login level and runs the date sync. It does no login exchange and always returns
     * 0.
     */
    @Override
    public int connectDev(Device device, int loginLevel, boolean saveLoginInfo) {
        device.loginLevel = loginLevel;
        device.uCode = 0;
        initDevceBaseInfo(device);
        return 0;
    }

    @Override
    public int getDevInfosWhenConnected(Device device) {
        // Event DEVICE_CONNECTED_FIRST is posted twice: once right away, and again after the settings load starts
        // and the device is saved.
        device.lastAccessDate = System.currentTimeMillis();
        // The device is marked connected before the first event, so listeners already see it as
        // connected.
        device.status.isConnected = true;
        //发出已经完成连接的消息
        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_CONNECTED_FIRST, device));

        //获取设备参数信息
        cmdSender.getDeviceBaseinfo(device);

        //获取Sdcard_Present信息
        RspMsg msg = cmdSender.sdcardPresentQuery(device);
        // A failed SD card query is retried once, and the result of the retry is not checked.
        if (!msg.isSuccess()) {
            cmdSender.sdcardPresentQuery(device);
        }

        //开始录像
        cmdSender.setMediaRecordStatus(device, true);

        // Setting loading is started before the save and the second event, and the method does not
        // wait on its result.
        settingRouter.asynLoadingSetting(device);

        //入库
        devDao.save(device);

        //发出已经完成连接的消息
        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_CONNECTED_FIRST, device));

        return 0;
    }

    /**
     * Requests the video, event, photo and parking lists, in that order. Only the video response
     * is returned, so failures of the other three are not reported.
     */
    @Override
    public RspMsg handleDeviceRemoteFileList(Device device) {
        //Videos
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_FileList);

        RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_FileList);

        RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_FileList);

        RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Park_FileList);
        return rspMsg;
    }


    @Override
    public String getPlayBackFileUrl(HttpConnInfo connInfo, RemoteFile rfile) {
        return connInfo.protol + "://" + connInfo.ipAddr + rfile.remoteUrl;
    }
    @Override
    public void downloadVideo(Device device, RemoteFile rfile, DownloadProgressListener listener) throws Exception {
        // Videos download to a "_tmp.mp4" side file and are renamed only after the file exists, so
        // the final path never holds an unfinished download. The result of the rename is not
        // checked.
        File dest = new File(rfile.getDownloadDestPath() + "_tmp.mp4");
        String url = rfile.remoteUrl;
        device.getTransportLayer(Device.FILE_TP).download(url, dest, listener, true);

        if (dest.exists()) {
            dest.renameTo(new File(rfile.getDownloadDestPath()));
        }
    }

    @Override
    public void downloadImage(Device device, RemoteFile rfile, DownloadProgressListener listener) throws Exception {
        String url = rfile.remoteUrl;
        File dest = new File(rfile.getDownloadDestPath());
        device.getTransportLayer(Device.FILE_TP).download(url, dest, listener, true);

        //删除文件
        if (rfile.mediaType == 1) {
            deleteRemoteFile(device, rfile);
        }

    }

    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile file) {
        return HuiYingUtils.downloadThumbs(device, file);
    }


    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile file) {
        // Every deletion is sent as Album_Event_DeleteFile, whatever the file's category.
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_DeleteFile, file);
        return rspMsg.isSuccess();
    }

    @Override
    public RspMsg takePhoto(Device device, int category) {
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Media_Snapshot_TakePhotoByLive, null);
    }

    @Override
    public String queryPreviewUrl(Device device){
        // A camNumIndex of 1 selects stream ch00_1, and any other value selects ch00_0. The URL is
        // also cached in device.streamLiveUrl.
        if (device.params.camNumIndex == 1) {
            device.streamLiveUrl = "rtsp://" + device.ipAddrStr + "/live/ch00_1";
        } else {
            device.streamLiveUrl = "rtsp://" + device.ipAddrStr + "/live/ch00_0";
        }
        return device.streamLiveUrl;
    }

    @Override
    public RspMsg queryMicStatus(Device device) {
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_QUERY_Voice_Microphone);
    }

    @Override
    public RspMsg restoreFactorySettings(Device device) {
        return cmdSender.setDeviceReset(device);
    }

    @Override
    public RspMsg intoSettingUi(Device device, boolean intoSetUi) {
        // Recording is stopped before the device enters its settings screen. After a successful
        // exit, only the record status is queried again; recording is not restarted here.
        if (intoSetUi) {
            cmdSender.setMediaRecordStatus(device, false);
        }
        RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.UI_Into_Setting, intoSetUi);
        if (rspMsg.isSuccess() && !intoSetUi) {
            cmdSender.getMediaRecordStatus(device);
        }
        return rspMsg;
    }

    @Override
    public String getUploadUrl(Device device, int category) {
        // No upload URL is provided for this family.
        return null;
    }

    @Override
    public int switchCamera(Device device){
        // Sends no command and reports 0.
        return 0;
    }

}
