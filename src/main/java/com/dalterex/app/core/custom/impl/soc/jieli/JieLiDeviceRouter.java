/*
 * Drives a connected camera of this chip family. It reads a device description over HTTP on port
 * 8080, stores it in the JieliMgr singleton and loads the command map, then serves preview URLs,
 * album listing, downloads, deletion and control commands. Most commands are built as JlCmdInfo
 * objects and sent through JieliMgr, while recording status and reset go through the
 * JieLiDevApiSender taken from devMgr. initDevceBaseInfo, which connectDev calls, must run before
 * queryPreviewUrl, because the preview choice reads the stored description. Listing downloads one
 * JSON file per camera, turns its entries into RemoteVideo and RemoteImage objects and hands
 * sorted lists to AlbumService.
 */
package com.dalterex.app.core.custom.impl.soc.jieli;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.custom.impl.soc.jieli.model.DeviceDesc;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlCmdInfo;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlPreviewInfo;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlRspMsg;
import com.dalterex.app.core.custom.impl.soc.jieli.sdp.SdpServerMgr;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VSingleThreadPool;
import com.dalterex.libs.transport.listener.DownloadProgressListener;
import com.dalterex.libs.transport.model.HttpConnInfo;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.utils.HttpDownloader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class JieLiDeviceRouter extends AbsDeviceRouter {

    public final String TAG = "JieLiDeviceRouter";
    /**
     * Used here only to save the device when a changed firmware version is found.
     */
    private CameraService cameraService = DalterexSDK.<CameraService>getModule(CameraService.class);
    private JieLiDevApiSender cmdSender;
    /**
     * Filled by initDevceBaseInfo from the detected capability and given to cmdSender as well, so
     * both use the same map; it is null until then.
     */
    public Map<String, MyCmd> cmdMap;

    public JieLiDeviceRouter(Context context) {
        super(context);
        settingRouter = new JieLiSettingRouter(context);
        // The cast assumes devMgr holds a JieLiDevApiSender; any other sender type makes
        // construction throw ClassCastException.
        cmdSender = (JieLiDevApiSender) devMgr.cmdSender;
    }

    /**
     * Fetches dev_desc.txt from the camera and records its description and firmware version, then
     * loads the command map and sets the device clock. It returns 0 whether or not the download or
     * parsing worked.
     */
    @Override
    protected int initDevceBaseInfo(Device dev) {
        HttpDownloader downloader = new HttpDownloader();
        String url = "http://" + dev.ipAddrStr + ":8080/mnt/spiflash/res/dev_desc.txt";
        File tmpFile = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.getFileName(url));
        // Removing the previous copy first means the exists check after the download sees only a
        // file fetched by this call, not an old one.
        if (tmpFile.exists() && tmpFile.isFile()) {
            tmpFile.delete();
        }
        try {
            downloader.downloadFile(url, tmpFile, null, false);
            if (tmpFile.exists()) {
                String txt = JieliUtils.readTxtFile(tmpFile.getAbsolutePath());
                DeviceDesc deviceDesc = JieliUtils.parseDeviceDescTxt(txt);
                deviceDesc = JieliUtils.judgeDeviceDesc(dev, deviceDesc);
                // Stored globally so that queryPreviewUrl can read it later; it is replaced on
                // every connection that reads the file.
                JieliMgr.getInstance().deviceDesc = deviceDesc;

                String fwVer = SocUtils.filterFwVersion(dev, deviceDesc.getFirmware_version());
                // Only a non-empty version that differs when case is ignored is written to dev and
                // saved, so reconnecting with the same firmware skips the database write.
                if (!StringUtils.isEmpty(fwVer) && !fwVer.equalsIgnoreCase(dev.version)) {
                    dev.version = fwVer;
                    cameraService.devDao.save(dev);
                }
            }
        } catch (IOException e) {
            VLog.e(TAG, e);
        }
        // Runs even when the description download threw, so the capability, command map and device
        // time are set in every case.
        this.cmdMap = JieliSPDetector.getCapability(dev).cmdMap;
        cmdSender.cmdMap = cmdMap;
        cmdSender.setDeviceDatetime(dev);
        // A camNumIndex of -1 becomes 0, so switchCamera and other readers start from a valid
        // index.
        if (dev.params.camNumIndex == -1) {
            dev.params.camNumIndex = 0;
        }
        return 0;
    }

    /**
     * Ignores type and isAutoPreview; connecting here only loads the base info, and the result is
     * always 0.
     */
    @Override
    public int connectDev(Device dev, int type, boolean isAutoPreview) {

        initDevceBaseInfo(dev);

        return 0;
    }

    /**
     * Stamps the access time, marks the device connected, starts the recording-status query and
     * the asynchronous setting load, and updates the last login by BSSID, posting
     * DEVICE_CONNECTED_FIRST both before and after these steps.
     */
    @Override
    public int getDevInfosWhenConnected(Device dev) {
        dev.lastAccessDate = System.currentTimeMillis();
        dev.status.isConnected = true;
        EventBus.getDefault().post(new CameraEBusMsg<>
                (CameraEBusMsg.DEVICE_CONNECTED_FIRST, dev));
        cmdSender.getMediaRecordStatus(dev);
        settingRouter.asynLoadingSetting(dev);
        devDao.updateLastLoginByBssid(dev);
        EventBus.getDefault().post(new CameraEBusMsg<>
                (CameraEBusMsg.DEVICE_CONNECTED_FIRST, dev));
        return 0;
    }

    @Override
    public String queryPreviewUrl(Device dev) {
        JlPreviewInfo previewInfo = JieliUtils.getPreviewInfo(dev, JieliMgr.getInstance().deviceDesc);
        String url = "";
        if (previewInfo.playProtocol == 1) {
            return SdpServerMgr.SDP_URL;
        } else {

            if (previewInfo.camera == 1) {
                if (previewInfo.videoLevel == 2) {
                    url = String.format("rtsp://%s:554/264_pcm_rt/XXX.fhd", dev.ipAddrStr);
                } else if (previewInfo.videoLevel == 1) {
                    url = String.format("rtsp://%s:554/264_pcm_rt/XXX.hd", dev.ipAddrStr);
                } else {
                    url = String.format("rtsp://%s:554/264_pcm_rt/XXX.sd", dev.ipAddrStr);
                }
            } else {
                if (previewInfo.videoLevel == 2) {
                    url = String.format("rtsp://%s:554/264_pcm_rt/rear.fhd", dev.ipAddrStr);
                } else if (previewInfo.videoLevel == 1) {
                    url = String.format("rtsp://%s:554/264_pcm_rt/rear.hd", dev.ipAddrStr);
                } else {
                    url = String.format("rtsp://%s:554/264_pcm_rt/rear.sd", dev.ipAddrStr);
                }
            }

        }
        return url;
    }

    /**
     * Asks the device for the path of its front media list and, when the camera count exceeds one,
     * of its rear list, then downloads and parses each list and reports the combined result to
     * AlbumService. The returned RspMsg is a fresh default one whatever the outcome.
     */
    @Override
    public RspMsg handleDeviceRemoteFileList(final Device dev) {
        List<String> listPath = new ArrayList<>();
        boolean frontListed = false;
        ArrayMap<String, String> params = new ArrayMap<>();
        // The same params map with type=1 is sent with both list requests.
        params.put("type", "1");
        JlCmdInfo cmdInfo = JlCmdInfo.makeSettingCmd("FORWARD_MEDIA_FILES_LIST", params);
        JlRspMsg rspMsg = JieliMgr.getInstance().sendCmd(cmdInfo);
        if (rspMsg.isSuccess()) {
            String remotePath = rspMsg.data.getParams().get("path");
            if (!StringUtils.isEmpty(remotePath)) {
                listPath.add(remotePath);
                frontListed = true;
            }
        }

        boolean hasTwo = dev.params.getCamCount(dev) > 1;
        if (hasTwo) {
            JlCmdInfo cmdInfo2 = JlCmdInfo.makeSettingCmd("BEHIND_MEDIA_FILES_LIST", params);
            JlRspMsg rspMsg2 = JieliMgr.getInstance().sendCmd(cmdInfo2);
            if (rspMsg2.isSuccess()) {
                String remotePath2 = rspMsg2.data.getParams().get("path");
                if (!StringUtils.isEmpty(remotePath2)) {
                    listPath.add(remotePath2);
                }
            }
        }
        if (listPath.size() > 0) {
            String url;
            int camIndex = frontListed ? 0 : 1;
            String camName = "";
            List<RemoteFile> videos = new LinkedList<>();
            List<RemoteFile> videosSp = new LinkedList<>();
            List<RemoteFile> images = new LinkedList<>();
            // Set as soon as any list's file_list array parses, so a valid but empty list still
            // triggers the AlbumService callback with empty lists.
            boolean listRead = false;
            for (String path : listPath) {
                // Names depend on which request succeeded. If the first request fails, the second
                // list still gets "R" and position 2.
                camName = camIndex == 0 ? "F" : "R";
                HttpDownloader downloader = new HttpDownloader();
                url = "http://" + dev.ipAddrStr + ":8080/" + path;
                // The temp file is named after the file name in the URL; any earlier copy is
                // deleted first so that parsing never reads an old list.
                File tmpFile = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.getFileName(url));
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                try {
                    downloader.downloadFile(url, tmpFile, null, false);
                    if (tmpFile.exists()) {
                        String jsonStr = JieliUtils.readTxtFile(tmpFile.getAbsolutePath());
                        VLog.v(TAG, tmpFile.getAbsolutePath() + "\n" + jsonStr);
                        // Used to read the "t" field as local time in yyyyMMddHHmmss form.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        JSONObject jObj = new JSONObject(jsonStr);
                        JSONArray array = jObj.getJSONArray("file_list");
                        listRead = true;
                        if (array.length() > 0) {
                            boolean hasModifyTimezone = false;
                            for (int index = 0; index < array.length(); index++) {
                                JSONObject object = array.getJSONObject(index);
                                String y = object.optString("y", "1");//1 普通 2紧急
                                // The added slash makes remoteUrl an absolute path:
                                // getPlayBackFileUrl appends it after the port, and
                                // deleteRemoteFile strips it again. Because of the slash, fileName
                                // is never empty.
                                String fileName = "/" + object.optString("f");
                                // e is in seconds and defaults to 0, and t defaults to the decimal
                                // text of e when missing. A non-numeric e, s or d throws
                                // NumberFormatException, which the catch logs; this ends the rest
                                // of that list.
                                long fileCreateDateLong = Long.parseLong(object.optString("e", "0"));
                                String fileCreateDateStr = object.optString("t", fileCreateDateLong + "");
                                String size = object.optString("s", "0");
                                long fileSize = Long.parseLong(size);
                                int duration = Integer.parseInt(object.optString("d", "0"));
                                if (!StringUtils.isEmpty(fileName) && !y.equals("0")) {
                                    // Until some entry's parsed t lies within an hour of its e,
                                    // each entry's time is replaced by the parsed t. For example,
                                    // e=1000 with t parsing to 8200 differs by 7200 s, so 8200 is
                                    // used. After the first entry that agrees within 3600 s, later
                                    // entries keep their e unchecked.
                                    if (!hasModifyTimezone && !StringUtils.isEmpty(fileCreateDateStr)) {
                                        long tmpFileCreateDateLong = (simpleDateFormat.parse(fileCreateDateStr).getTime()) / 1000;
                                        if (Math.abs(tmpFileCreateDateLong - fileCreateDateLong) < 60 * 60) {
                                            hasModifyTimezone = true;
                                        } else {
                                            fileCreateDateLong = tmpFileCreateDateLong;
                                        }
                                    }
                                    if (FileUtils.isVideo(fileName)) //视频
                                    {
                                        RemoteVideo video = new RemoteVideo();
                                        // createTime is in milliseconds, while startTime and
                                        // endTime stay in seconds; endTime is startTime plus the
                                        // duration d.
                                        video.createTime = fileCreateDateLong * 1000;
                                        video.fileSize = fileSize;
                                        // The name is the camera letter, the entry's index in its
                                        // list, "C_", the t text and the extension; for example,
                                        // entry 3 of the front list with file a.mp4 gives
                                        // F3C_<t>.mp4.
                                        video.name = camName + index + "C_" + fileCreateDateStr + "." + FileUtils.getFileExtension(fileName);
                                        video.remoteUrl = fileName;
                                        video.startTime = fileCreateDateLong;
                                        video.duration = duration;
                                        video.endTime = video.startTime + video.duration;
                                        // A position of 1 or 2 is set only on double-camera
                                        // devices; otherwise postion keeps its default.
                                        if (dev.isDoubleCam()) {
                                            video.postion = camIndex == 0 ? 1 : 2;
                                        }
                                        if (y.equals("2")) {
                                            video.makeType = VBaseFile.TYPE_GSENSOR;
                                            videosSp.add(video);
                                        } else {
                                            videos.add(video);
                                        }
                                    } else {
                                        // Anything FileUtils does not count as video becomes an
                                        // image, with no duration and no split by the y field.
                                        RemoteImage image = new RemoteImage();
                                        image.createTime = fileCreateDateLong * 1000;
                                        image.fileSize = fileSize;
                                        image.name = camName + index + "C_" + fileCreateDateStr + "." + FileUtils.getFileExtension(fileName);
                                        image.remoteUrl = fileName;
                                        if (dev.isDoubleCam()) {
                                            image.postion = camIndex == 0 ? 1 : 2;
                                        }
                                        images.add(image);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure in one list (download, JSON or date parse) is logged, and the loop
                    // moves on to the next list with camIndex still advanced.
                    VLog.e(TAG, e);
                }
                camIndex++;
            }
            //回调处理
            if (listRead || images.size() > 0 || videos.size() > 0 || videosSp.size() > 0) {
                // The three lists are sorted by their natural order before hand-off, and the
                // fourth list passed is always empty.
                Collections.sort(images);
                Collections.sort(videos);
                Collections.sort(videosSp);
                DalterexSDK.<AlbumService>
                        getModule(AlbumService.class).remoteResService.
                        remoteFileListChanged(images, videos, videosSp, new ArrayList<>());
            }
        }

        return new RspMsg();
    }

    @Override
    public String getPlayBackFileUrl(HttpConnInfo cfg, RemoteFile r) {
        return cfg.protol + "://" + cfg.ipAddr + ":8080" + r.remoteUrl;
    }

    @Override
    public void downloadVideo(Device dev, RemoteFile remote, DownloadProgressListener listener) throws Exception {
        // The file is downloaded to a "_tmp.mp4" sibling and renamed to the final path only if it
        // exists afterwards, so the final name appears only after the transport call returns.
        File destFile = new File(remote.getDownloadDestPath() + "_tmp.mp4");
        dev.getTransportLayer(Device.FILE_TP).download(remote.remoteUrl, destFile, listener, true);
        if (destFile.exists()) {
            destFile.renameTo(new File(remote.getDownloadDestPath()));
        }
    }

    @Override
    public void downloadImage(Device dev, RemoteFile remote, DownloadProgressListener listener) throws Exception {
        File destFile = new File(remote.getDownloadDestPath());
        // An existing big thumbnail is copied instead of downloaded. Without a listener, the file
        // is registered locally here and downStatus is set to DOWN_STATUS_DONE.
        if (remote.isThumbnailBigExists()) {
            if (FileUtils.copyFile(remote.thumbnailBigLocalPath, destFile.getAbsolutePath())) {
                if (listener != null) {
                    listener.onFinish(destFile.getAbsolutePath());
                } else {
                    remote.localFile = DalterexSDK.<AlbumService>
                            getModule(AlbumService.class).localResService.newFileDownload(remote);
                    remote.downStatus = RemoteFile.DOWN_STATUS_DONE;
                }
            }
        } else {
            dev.getTransportLayer(Device.FILE_TP).download(remote.remoteUrl, destFile, listener, true);
        }
        // Applies to both the copy and the download branch: once the destination exists and the
        // SDK setting asks for it, the copy on the camera is deleted.
        if (destFile.exists() && SocUtils.isDelRemoteWhenDownloaded()) {
            deleteRemoteFile(dev, remote);
        }
    }

    @Override
    public boolean downloadFileThumbnail(Device dev, RemoteFile remoteFile) {
        // Records the file in JieliMgr as the current thumbnail target before the download; the
        // result is whatever JieliUtils.downloadThumbs returns.
        JieliMgr.getInstance().curRemoteForThumb = remoteFile;
        return JieliUtils.downloadThumbs(dev, remoteFile);
    }

    @Override
    public boolean deleteRemoteFile(Device dev, RemoteFile remoteFile) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The leading slash of remoteUrl is removed and the same path is sent under both file0 and
        // path_0; an empty remoteUrl makes substring throw.
        params.put("file0", remoteFile.remoteUrl.substring(1));
        params.put("path_0", remoteFile.remoteUrl.substring(1));
        JlCmdInfo cmdInfo = JlCmdInfo.makeSettingCmd("FILES_DELETE", params);
        JlRspMsg rspMsg = JieliMgr.getInstance().sendCmd(cmdInfo);

        return rspMsg.isSuccess();
    }


    @Override
    public RspMsg takePhoto(Device dev, int sourceType) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // PHOTO_CTRL is sent with an empty params map; dev and sourceType are not used.
        JlCmdInfo cmdInfo = JlCmdInfo.makeSettingCmd("PHOTO_CTRL", params);
        return JieliMgr.getInstance().sendCmd(cmdInfo);
    }

    @Override
    public RspMsg restoreFactorySettings(Device dev) {
        return cmdSender.setDeviceReset(dev);
    }

    @Override
    public RspMsg queryMicStatus(Device dev) {
        JlCmdInfo cmdInfo = JlCmdInfo.makeQueryCmd("VIDEO_MIC");
        return JieliMgr.getInstance().sendCmd(cmdInfo);
    }

    /**
     * The index change runs later on the single-thread pool and advances camNumIndex modulo the
     * option count (for example, index 1 with 2 options wraps to 0); it does nothing when
     * camNumOptions is null. The method returns a default RspMsg's faultNo without waiting.
     */
    @Override
    public int switchCamera(Device dev) {
        VSingleThreadPool.
                getInstance().
                start(new VRunnable("switchCamera") {
                    @Override
                    public void vrun() {
                        if (dev.params.camNumOptions != null) {
                            dev.params.camNumIndex = (dev.params.camNumIndex + 1) % dev.params.camNumOptions.length;
                        }
                    }
                });
        return new RspMsg().faultNo;
    }

    /**
     * Entering settings first stops recording, then sends UI_Into_Setting. Leaving settings reads
     * the recording status again, but only when the control command succeeded.
     */
    @Override
    public RspMsg intoSettingUi(Device dev, boolean isIntoSettingPage) {
        if (isIntoSettingPage) {
            cmdSender.setMediaRecordStatus(dev, false);
        }
        RspMsg r = RemoteOptor.synSendCtrlCmd(dev, AbsApi.UI_Into_Setting, isIntoSettingPage);
        if (r.isSuccess() && !isIntoSettingPage) {
            cmdSender.getMediaRecordStatus(dev);
        }
        return r;
    }

    /**
     * No upload URL exists for this device family; null is returned for every resType.
     */
    @Override
    public String getUploadUrl(Device dev, int resType) {
        return null;
    }


}
