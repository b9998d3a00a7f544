package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.custom.impl.soc.GpsUtils;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.libs.video.VideoOperateService;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.impl.udp.UdpSocketHandler;
import com.dalterex.libs.transport.listener.DownloadProgressListener;
import com.dalterex.libs.transport.model.HttpConnInfo;
import com.dalterex.libs.transport.model.RspMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * desc: routes device business operations to model specific implementations.
 * <p>
 * all the methods take the Device parameter instead of the current connected device,
 * because the device may not be the current connected device.
 */
public abstract class AbsDeviceRouter {
    public static final String TAG = "AbsDeviceRouter";

    public UdpSocketHandler udpSocketHandler;

    /**
     * app status relative
     */
    protected Context context;

    /**
     * low level route used
     */
    protected DeviceDaoPlus devDao;
    protected CameraService devMgr;
    protected AbsDevApiSender cmdSender;
    /**
     * Collaborators come from the registered CameraService module, so that module must exist
     * before any router is built. devDao and cmdSender are read once here and are not refreshed
     * afterwards.
     */
    protected AbsDeviceRouter(Context context){
        this.context = context;
        this.devMgr = DalterexSDK.getModule(CameraService.class);
        this.devDao = devMgr.devDao;
        cmdSender = devMgr.cmdSender;
    }

    /**
     * 设备升级包发送后的处理，默认返回空的 RspMsg
     *
     * @param dev
     * @param devType
     * @return
     */
    public RspMsg doUpdateAfterSendPackage(Device dev, int devType){
        // Default for models with no post-update step: an empty RspMsg that the caller reads as
        // the result.
        return new RspMsg();
    }

    protected abstract int initDevceBaseInfo(Device dev);
    /**
     * connect the given device
     *
     * @param cd
     * @param timeout
     * @param isFindAndConnect
     * @return
     */
    public abstract int connectDev(Device cd, int timeout, boolean isFindAndConnect);

    /**
     * 获取设备讯息
     *
     * @param cd
     * @return
     */
    public abstract int getDevInfosWhenConnected(Device cd);

    /**
     * Default for models without a preview query: an empty string, never null.
     */
    public String queryPreviewUrl(Device cd){
        return "";
    }

    /**
     * 切换摄像头
     *
     * @param cd
     * @return
     */
    public abstract int switchCamera(Device cd);

    /**
     * 拍照
     *
     * @param cd
     * @param time
     * @return
     */
    public abstract RspMsg takePhoto(Device cd, int time);

    /**
     * support: 获取麦克风开启状态
     *
     * @param cd
     * @return
     */
    public abstract RspMsg queryMicStatus(Device cd);

    /**
     * set media work mode : video,photo
     *
     * @param dev
     * @param mode
     * @return
     */
    public RspMsg setMediaWorkMode(Device dev, int mode){
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.Media_Work_SetWorkMode,String.valueOf(mode));
    }

    /**
     * 进入：退出 设置：
     * 注意：退出需要调用查询录制状态api触发
     * @param cd
     * @param enterSetting
     */
    public RspMsg intoSettingUi(Device cd,boolean enterSetting){
        RspMsg rMsg = RemoteOptor.synSendCtrlCmd(cd,AbsApi.UI_Into_Setting,enterSetting);
        // The status query runs only after a successful exit. Entering, or a failed exit, sends
        // nothing more.
        if(rMsg.isSuccess() && !enterSetting){
            cmdSender.getMediaRecordStatus(cd);
        }
        return rMsg;
    }


    /**
     * 进入：退出 回放：
     * 注意：退出需要调用查询录制状态api触发
     * @param cd
     * @param enterPlayback
     */
    public RspMsg intoPlaybackUi(Device cd,boolean enterPlayback){
        RspMsg rMsg = RemoteOptor.synSendCtrlCmd(cd,AbsApi.UI_Into_Playback,enterPlayback);
        // The status query runs on every exit request, whatever rMsg holds.
        if(!enterPlayback){
            cmdSender.getMediaRecordStatus(cd);
        }
        return rMsg;
    }

    /**
     * get device remote files
     *
     * @param dev
     * @return
     */
    public abstract RspMsg handleDeviceRemoteFileList(Device dev);

    /**
     * Default returns an empty list, never null, so callers can iterate without a check.
     */
    public List<RemoteFile> handleDeviceRemoteFileMoreList(Device dev,int catId){
        return new ArrayList<>();
    }
    /**
     * get current device uploadable URL by given connect type
     *
     * @param cd
     * @param connType
     * @return
     */
    public abstract String getUploadUrl(Device cd, int connType);

    /**
     * get current device uploadable file name by given connect type
     *
     * @param cd
     * @param connType
     * @return
     */
    public String getUploadFilename(Device cd, int connType){
        // Default returns null; callers must handle a missing file name.
        return null;
    }

    /**
     * get the playback url of the given remote file
     *
     * @return
     */
    public abstract String getPlayBackFileUrl(HttpConnInfo connInfo,RemoteFile remoteFile);
    /**
     * download file thumbnail if not exists
     *
     * @param cd
     * @return
     */
    public abstract boolean downloadFileThumbnail(Device cd, RemoteFile remoteFile);

    /**
     * download image file
     *
     * @param cd
     * @param remoteFile
     * @param downloadListener
     */
    public abstract void downloadImage(Device cd, RemoteFile remoteFile, DownloadProgressListener downloadListener) throws Exception;
    /**
     * download video file
     *
     * @param cd
     * @param remoteFile
     * @param downloadListener
     */
    public abstract void downloadVideo(Device cd, RemoteFile remoteFile, DownloadProgressListener downloadListener) throws Exception;

    /**
     * Default is a no-op for models that cannot cancel a running download.
     */
    public void interruptDownload(Device device, RemoteFile remoteFile, DownloadProgressListener downloadListener) {

    }

    /**
     * Conversion runs only when the local path ends in "ts" (any case) and the app function is
     * enabled. Otherwise the downloaded file is left as it is.
     */
    public void convertDownloadVideo(Device dev,VBaseFile vBaseFile,RemoteFile rf){
        if(vBaseFile.getLocalUrl().toLowerCase().endsWith("ts")) {
            if(AppLib.getInstance().funcMgr.appFunctions.isConvertTsToMp4()){
                //if can convert mp4 do it
                String targFile = rf.getSavedPath();
                int ret = VideoOperateService.tsToMp4Video(vBaseFile.getLocalUrl(),targFile);
                // The TS file is deleted only when the converter returned 0 and the target exists,
                // so a failed conversion keeps the original recording.
                if(ret == 0 && FileUtils.isFileExist(targFile)){
                    //转换完成：记录新的mp4文件，删除TS文件
                    LocalResService localResService = ((AlbumService)DalterexSDK.getModule("module_album")).localResService;
                    // Set before newDownloadVideoTransf so rf already carries the mp4 path when it
                    // is passed in.
                    rf.downloadPath =targFile;
                    rf.localFile = localResService.newDownloadVideoTransf(rf,new File(targFile));
                    localResService.deleteFile(vBaseFile.getLocalUrl(), 2);
                }else{
                    VLog.e(TAG,"convert to mp4 failed:"+vBaseFile.getLocalUrl());
                }
            }
        }
    }

    /**
     * delete file by device
     *
     * @param cd
     * @param remoteFile
     * @return
     */
    public abstract boolean deleteRemoteFile(Device cd, RemoteFile remoteFile);

    /**
     * 恢复出厂设置
     * @param device
     */
    public abstract RspMsg restoreFactorySettings(Device device);

    /**
     * Only GPS-video devices are fetched. Otherwise the result is just whether a track file
     * already exists.
     */
    public boolean downloadTrack(Device device, VTrack track){
        if(GpsUtils.isSupportGpsVideo(device,true)){
            GpsDataPhraseHandler gpsDataPhraseHandler = new GpsDataPhraseHandler();
            String url = "http://"+device.ipAddrStr;
            if(!track.associaVideoUrl.startsWith("/")){
                url += "/";
            }
            url += track.associaVideoUrl;
            gpsDataPhraseHandler.phaserHttpVideoFile(device, url, track.localUrl);
            if(track.exist()){
                //gps txt文件解析都有效 发送数据到gps列表
                if(GpsDataPhraseHandler.isGpsTxtValid(track.localUrl)) {
                    EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_TRACk_FINISH, track));
                    return true;
                }
                // A parsed file that fails validation is removed, so the final exist() check
                // returns false.
                track.delete();
            }
        }
        return track.exist();
    }

    public AbsDeviceSettingRouter settingRouter;

}
