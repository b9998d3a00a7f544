/*
 * Drives a Nello camera connection and its media files on top of AbsDeviceRouter. connectDev
 * starts NelloMgr for the device, then sets the device clock and the default camera index.
 * getDevInfosWhenConnected then marks the device connected, queries the SD card with one retry,
 * starts the settings load through settingRouter and records the login. Listing, downloading,
 * deleting and capturing files go through RemoteOptor, the device's file transport, or
 * NelloCmdInfo commands sent via NelloMgr.
 */
package com.dalterex.app.core.custom.impl.soc.nello;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.custom.impl.soc.nello.model.NelloCmdInfo;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.listener.DownloadProgressListener;
import com.dalterex.libs.transport.model.HttpConnInfo;
import com.dalterex.libs.transport.model.RspMsg;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 摄像机连接助手
 *
 */
public class NelloDeviceRouter extends AbsDeviceRouter {
    public final String TAG = "NelloDeviceRouter";
    private NelloDevApiSender cmdSender;

    /**
     * super.cmdSender is cast to NelloDevApiSender, so the parent must have created that type or
     * construction fails with ClassCastException; the setting router is replaced with a
     * NelloSettingRouter.
     */
    public NelloDeviceRouter(Context context) {
        super(context);
        cmdSender = (NelloDevApiSender) super.cmdSender;
        settingRouter = new NelloSettingRouter(context);
    }

    @Override
    protected int initDevceBaseInfo(Device device) {
        //设置设备时间
        cmdSender.setDeviceDatetime(device);
        // A camera index of -1 is replaced with 0; other values, such as 1 set from a "rear"
        // preview source, are kept.
        if (device.params.camNumIndex == -1) {
            device.params.camNumIndex = 0;
        }
        return 0;
    }

    @Override
    public int connectDev(Device device, int connParam1, boolean isFromAPCameraList) {
        // NelloMgr is started before initDevceBaseInfo because the datetime command is sent
        // through it.
        NelloMgr.getInstance().start(device);
        //初始化连接参数
        initDevceBaseInfo(device);
        return 0;
    }

    @Override
    public int getDevInfosWhenConnected(Device device) {
        RspMsg rsp;
        device.lastAccessDate = System.currentTimeMillis();
        device.status.isConnected = true;
        // DEVICE_CONNECTED_FIRST is posted here and again after the settings load and the database
        // update, so listeners receive it twice per connection.
        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_CONNECTED_FIRST, device));
        //获取设备UUID
        rsp = cmdSender.sdcardPresentQuery(device);
        // Only one retry is made; a second failure is not reported and the flow continues.
        if (!rsp.isSuccess()) {
            rsp = cmdSender.sdcardPresentQuery(device);
        }

        //加载相关设置的状态
        settingRouter.asynLoadingSetting(device);
        // 存储到数据库中
        devDao.updateLastLoginByBssid(device);

        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_CONNECTED_FIRST, device));

        return 0;
    }

    @Override
    public String queryPreviewUrl(Device device) {
        String url = "http://" + device.ipAddrStr + "/livesubstream.h264";
        return url;
    }

    @Override
    public RspMsg handleDeviceRemoteFileList(Device device) {
        // Event, video and photo lists are requested in that order, and only the photo list
        // response is returned.
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Event_FileList);
        RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Video_FileList);
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.Album_Photo_FileList);
    }

    @Override
    public String getPlayBackFileUrl(HttpConnInfo httpConnInfo, RemoteFile file) {
        // The parts are joined with no separator, so remoteUrl must begin with '/'.
        return httpConnInfo.protol + "://" + httpConnInfo.ipAddr + file.remoteUrl;
    }

    @Override
    public void downloadVideo(Device device, RemoteFile file, DownloadProgressListener listener) throws Exception {
        // The download goes to a "_tmp.mp4" sibling, which is renamed to the destination only
        // after download returns without throwing.
        File temp = new File(file.getDownloadDestPath() + "_tmp.mp4");
        device.getTransportLayer(Device.FILE_TP).download(file.remoteUrl, temp, listener, true);
        if (temp.exists()) {
            File dest = new File(file.getDownloadDestPath());
            temp.renameTo(dest);
        }
    }


    @Override
    public void downloadImage(Device device, RemoteFile file, DownloadProgressListener listener) throws Exception {
        // Once the local copy exists, the image is deleted from the camera through
        // deleteRemoteFile.
        File dest = new File(file.getDownloadDestPath());
        device.getTransportLayer(Device.FILE_TP).download(file.remoteUrl, dest, listener, true);
        if (dest.exists()) {
            deleteRemoteFile(device, file);
        }
    }


    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile file) {
        return NelloUtils.downloadThumbs(device, file);
    }


    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile file) {
        // The command value is chosen from mediaType and makeType and is sent with the file name;
        // the method returns whether the camera reports success.
        int id = -1;
        // 1: 图片, 5: 碰撞锁定视频, 其余为普通视频
        if (file.mediaType == 1) {
            id = 32769;
        } else {
            if (file.makeType == 5) {
                id = 32773;
            } else {
                id = 32771;
            }
        }
        if (id != -1) {
            NelloCmdInfo info = NelloCmdInfo.makeCmdInfo(id, file.name, 0);
            RspMsg ret = NelloMgr.getInstance().sendCmd(info);
            return ret.isSuccess();
        } else {
            return false;
        }
    }


    @Override
    public RspMsg restoreFactorySettings(Device device) {
        return new RspMsg();
    }


    @Override
    public RspMsg takePhoto(Device device, int camId) {
        // Recording is started first when it is not running, and the capture command is sent
        // whatever that start returned.
        if (!device.recordInfo.isStarted) {
            cmdSender.setMediaRecordStatus(device, true);
        }
        return NelloMgr.getInstance().sendCmd(NelloCmdInfo.makeCmdInfo(16387));
    }

    @Override
    public String getUploadUrl(Device device, int mediaType) {
        return null;
    }

    @Override
    public int switchCamera(Device device) {
        RspMsg ret = new RspMsg();
        return ret.faultNo;
    }

    @Override
    public RspMsg queryMicStatus(Device device) {
        return new RspMsg();
    }

}
