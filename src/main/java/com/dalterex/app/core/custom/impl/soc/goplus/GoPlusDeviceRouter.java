/*
 * Adapts the generic camera router to GoPlus devices by passing each operation either to the
 * GoPlusDevApiSender taken from the device manager or to static GoPlusCmd calls, and by handing
 * setting work to a GoPlusSettingRouter. Connecting runs connectDev, which only syncs date/time
 * and base info, then getDevInfosWhenConnected, which marks the device connected, loads setting
 * capability, records the login and sets mode 0. Downloads start a transfer through GoPlusCmd and
 * then block the calling thread, polling the file's download status until it leaves the
 * downloading state or a time limit passes.
 */
package com.dalterex.app.core.custom.impl.soc.goplus;

import android.content.Context;

import com.dalterex.app.core.custom.impl.soc.goplus.handler.GoPlusPlaybackHandler;
import com.dalterex.app.core.custom.impl.soc.goplus.model.GoPlusRspMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.exception.TransportException;
import com.dalterex.libs.transport.listener.DownloadProgressListener;
import com.dalterex.libs.transport.model.HttpConnInfo;
import com.dalterex.libs.transport.model.RspMsg;

import org.greenrobot.eventbus.EventBus;

public class GoPlusDeviceRouter extends AbsDeviceRouter {
    public final String TAG = "GoPlusDeviceRouter";
    private GoPlusDevApiSender cmdSender;

    public GoPlusDeviceRouter(Context context) {
        super(context);
        settingRouter = new GoPlusSettingRouter(context);
        // The cast assumes the device manager was built with a GoPlusDevApiSender; any other
        // sender type throws ClassCastException here.
        cmdSender = (GoPlusDevApiSender)devMgr.cmdSender;

    }

    @Override
    protected int initDevceBaseInfo(Device dev) {
        cmdSender.setDeviceDatetime(dev);
        cmdSender.getDeviceBaseinfo(dev);
        return 0;
    }

    @Override
    public int connectDev(Device dev, int chlCount, boolean isInitSetting) {
        initDevceBaseInfo(dev);
        return 0;
    }

    @Override
    public int getDevInfosWhenConnected(Device dev) {
        // Static flag on GoPlusCmd, raised before the mode change at the end of this method, so it
        // is shared by every GoPlusCmd caller.
        GoPlusCmd.isCheckRecStatus = true;
        dev.lastAccessDate = System.currentTimeMillis();
        dev.status.isConnected = true;
        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_CONNECTED_FIRST, dev));
        settingRouter.loadingSettingCapability(dev);
        devDao.updateLastLoginByBssid(dev);
        GoPlusCmd.setMode(dev, 0);
        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_CONNECTED_FIRST, dev));
        return 0;
    }

    @Override
    public String queryPreviewUrl(Device dev) {
        // Base info is queried only when the stream URL is still empty; if that query does not
        // fill it, the empty value is returned as it is.
        if (StringUtils.isEmpty(dev.streamLiveUrl)) {
            cmdSender.getDeviceBaseinfo(dev);
        }
        return dev.streamLiveUrl;
    }

    @Override
    public RspMsg handleDeviceRemoteFileList(Device dev) {
        return GoPlusCmd.getFileList();
    }

    @Override
    public String getPlayBackFileUrl(HttpConnInfo httpConnInfo, RemoteFile bean) {
        // The file name itself serves as the playback URL; the connection info is not used.
        return bean.name;
    }

    @Override
    public void downloadVideo(Device dev, RemoteFile file,
                              DownloadProgressListener downloadListener) throws Exception {
        downloadListener.onStart(file.fileSize);
        // set listener
        GoPlusPlaybackHandler.downloadListener = downloadListener;
        GoPlusCmd.downloadFile(file.index);
        // Budget in milliseconds: each pass below sleeps 1000 ms and subtracts 1000, so there are
        // at most 60 polls. The loop only ends early when something else moves downStatus off
        // DOWN_STATUS_DOWNING.
        int count = 60000;//60s
        while (file.downStatus == RemoteFile.DOWN_STATUS_DOWNING && count > 0) {
            VThreadUtil.sleep(1000);
            count = count - 1000;
        }
        // A timeout is reported only if the budget ran out while the file was still downloading; a
        // status change seen on the last poll counts as finished.
        if(count<=0 && file.downStatus == RemoteFile.DOWN_STATUS_DOWNING){
            downloadListener.onDownError(new TransportException("time out."),"");
        }
    }

    @Override
    public void downloadImage(Device dev, RemoteFile file,
                              DownloadProgressListener downloadListener) throws Exception {
        downloadListener.onStart(file.fileSize);
        // set listener
        GoPlusPlaybackHandler.downloadListener = downloadListener;
        GoPlusCmd.downloadFile(file.index);
        // Same polling as downloadVideo with a 5000 ms budget, that is at most 5 one-second polls.
        int count = 5000;//5s
        while (file.downStatus == RemoteFile.DOWN_STATUS_DOWNING && count > 0) {
            VThreadUtil.sleep(1000);
            count = count - 1000;
        }
        if(count<=0 && file.downStatus == RemoteFile.DOWN_STATUS_DOWNING){
            downloadListener.onDownError(new TransportException("time out."),"");
        }
    }

    @Override
    public void interruptDownload(Device dev, RemoteFile deviceFileInfo,
                                  DownloadProgressListener downloadProgressListener) {
        // With a null device or file nothing is stopped and the listener is not told.
        if (dev != null && deviceFileInfo != null) {
            GoPlusCmd.stopDownloadFile(deviceFileInfo.index);
            downloadProgressListener.onStopped(null, deviceFileInfo
                    .getDownloadDestPath());
        }
    }

    @Override
    public boolean downloadFileThumbnail(Device dev, RemoteFile header) {
        RspMsg msg = GoPlusCmd.getFileThumb(header.index);
        return msg.isSuccess();
    }

    // =======BEGIN API CONTROL FUNS ==========
    @Override
    public boolean deleteRemoteFile(Device dev, RemoteFile header) {
        RspMsg msg = GoPlusCmd.deleteFile(header.index);
        return msg.isSuccess();
    }

    @Override
    public RspMsg takePhoto(Device dev, int photoType) {
        // Only photo type 0 is handled; any other type returns a response built with -1 without
        // contacting the device.
        if(photoType!=0){
            return new RspMsg(-1);
        }else{
            return GoPlusCmd.capture();
        }
    }

    @Override
    public RspMsg setMediaWorkMode(Device device, int mode){
        // The app-level mode is mapped to the device's mode numbering by GoPlusUtils before being
        // sent.
        return GoPlusCmd.setMode(device, GoPlusUtils.workModeTransform(mode,true));
    }

    // ============BEGIN SETTINGS =========================================//

    @Override
    public RspMsg restoreFactorySettings(Device device) {
        return cmdSender.setDeviceReset(device);
    }

    @Override
    public RspMsg queryMicStatus(Device device) {
        return new RspMsg();
    }

    @Override
    public RspMsg intoPlaybackUi(Device device, boolean isPlayback) {
        return new GoPlusRspMsg();
    }

    @Override
    public RspMsg intoSettingUi(Device device, boolean inSetting) {
        RspMsg rspMsg;
        if(inSetting){
            // Entering settings switches the device mode first, then loads the setting items
            // whether or not the switch succeeded.
            rspMsg = GoPlusCmd.setMode(device, 3);
            settingRouter.loadingSettingItems(device);
        }else{
            // Leaving settings restores the capture or record mode saved in GoPlusCmd; the record
            // status is re-queried only when that switch succeeds.
            rspMsg = GoPlusCmd.setMode(device,GoPlusCmd.curCaptureOrRecordMode);
        }
        if(rspMsg.isSuccess()){
            if(!inSetting){
                cmdSender.getMediaRecordStatus(device);
            }
        }
        return rspMsg;
    }

    @Override
    public String getUploadUrl(Device device, int handleUrlType) {
        return null;
    }

    @Override
    public int switchCamera(Device device) {
        return 0;
    }
}
