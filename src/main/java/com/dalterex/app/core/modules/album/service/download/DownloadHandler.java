/*
 * Downloads one remote file at a time from the connected camera through the device router,
 * funnelling every progress callback through one inner listener that updates the current
 * RemoteFile and forwards each event to the shared listener set. downLoadFile sets
 * curDownloadFile, resets the interrupt and success flags, removes any stale local copy, then
 * picks the video or image route. Every callback reads curDownloadFile, so events always describe
 * the file most recently passed to downLoadFile. interruptCurFile raises a flag that the router
 * reads through isInterrupt, and onFinish is the only place that sets the success result.
 */
package com.dalterex.app.core.modules.album.service.download;

import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.listener.FileDonwloadListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.exception.TransportException;
import com.dalterex.libs.transport.listener.DownloadProgressListener;

import java.io.File;
import java.util.Set;

public class DownloadHandler {

    private static String TAG = "DownloadHandler";

    public CameraService cameraService;
    /**
     * The file that all inner listener callbacks update; it is replaced on each downLoadFile call
     * and never cleared.
     */
    public RemoteFile curDownloadFile;
    private Set<FileDonwloadListener> fileDonwloadListeners;
    private boolean isInterruptOnce = false;// operate: true -->interrupt once download operation for curFile

    public DownloadHandler(CameraService cameraService , Set<FileDonwloadListener> fileDonwloadListeners){
        this.cameraService = cameraService;
        this.fileDonwloadListeners = fileDonwloadListeners;
    }
    public boolean isCurDownFile(RemoteFile file){
        return curDownloadFile != null && curDownloadFile.equals(file);
    }

    /**
     * Sets the flag even when there is no router, so a transfer already polling isInterrupt still
     * sees the request; it stays true until the next downLoadFile resets it.
     */
    public void interruptCurFile(){
        isInterruptOnce = true;
        if(cameraService.deviceRouter != null) cameraService.deviceRouter.interruptDownload(cameraService.curConnectedDevice,curDownloadFile,innerListener);
    }


    /**
     * Written only by onFinish after a valid file; downLoadFile returns its value as it stands
     * when the router call returns.
     */
    private boolean isDownSuccess = false;

    /**
     * download file to local
     * @param file
     */
    public boolean downLoadFile(RemoteFile file) throws Exception {
        curDownloadFile = file;
        isInterruptOnce = false;
        isDownSuccess = false;
        // An existing file at the destination is deleted first, so a partial or older copy never
        // survives into the new download.
        File localFile = new File(file.getDownloadDestPath());
        if (localFile.exists()) {
            boolean isDeleteSuccess = localFile.delete();
            String path = localFile.getAbsolutePath();
            VLog.d(TAG,"isDeleteSuccess "+isDeleteSuccess+" "+ path);
            // When deletion fails and the isAndroid_R_AndLater check holds, the existing file goes
            // straight to onFinish, which validates it and may set isDownSuccess true without any
            // transfer.
            if(!isDeleteSuccess && CommonUtil.isAndroid_R_AndLater()){
                innerListener.onFinish(path);
                return isDownSuccess;
            }
        }
        // mediaType 2 takes the video route and 1 the image route; any other value starts nothing
        // and returns false.
        if (file.mediaType == 2) {
            _downloadVideo(file);
        }else if(file.mediaType == 1){
            _downloadImage(file);
        }
        return isDownSuccess;
    }


    /**
     * download video
     * @param file
     * @throws Exception
     */
    private void _downloadVideo(RemoteFile file) throws Exception {
        cameraService.deviceRouter.downloadVideo(cameraService.curConnectedDevice,file,innerListener);
    }

    /**
     * download image
     * @param file
     * @throws Exception
     */
    private void _downloadImage(RemoteFile file) throws Exception {
        cameraService.deviceRouter.downloadImage(cameraService.curConnectedDevice,file,innerListener);
    }

    /**
     * One listener instance is passed to every router call, including interruptDownload, so all of
     * them share curDownloadFile and the flags above.
     */
    private DownloadProgressListener innerListener = new DownloadProgressListener() {
        @Override
        public void onStart(long fileSize) {
            VLog.v(TAG, "download start :" + curDownloadFile.getDownloadDestPath());
            curDownloadFile.fileSize = fileSize;
            curDownloadFile.downStatus = 2;
            if(fileDonwloadListeners.size() > 0){
                for (FileDonwloadListener listener : fileDonwloadListeners) {
                    listener.onStart(curDownloadFile, fileSize);
                }
            }

        }

        @Override
        public void onDownloadSize(long downloadSize) {
            curDownloadFile.downedSize = downloadSize;
            curDownloadFile.downStatus = 2;
            if(fileDonwloadListeners.size() > 0){
                for (FileDonwloadListener listener : fileDonwloadListeners) {
                    listener.onDownloadSize(curDownloadFile, downloadSize);
                }
            }
        }

        @Override
        public void onDownloadPercent(float percent) {
            // Percent is treated as a fraction of the known size: fileSize 10,000,000 with percent
            // 0.25 reports 2,500,000 bytes through onDownloadSize.
            onDownloadSize( (long)(curDownloadFile.fileSize * percent) );
        }

        @Override
        public void onDownError(TransportException e, String file) {
            VLog.v(TAG, "download err :" + e.getMessage());
            curDownloadFile.downStatus = 5;
            // The partial file is removed before listeners are told, so they never see a broken
            // file on disk.
            FileUtils.deleteFile(file);
            if(fileDonwloadListeners.size() > 0){
                for (FileDonwloadListener listener : fileDonwloadListeners) {
                    listener.onDownError(curDownloadFile, e);
                }
            }
        }

        @Override
        public void onStopped(String stopCause, String file) {
            VLog.v(TAG, "download stop :" + stopCause);
            curDownloadFile.downStatus = 3;
            // A stopped transfer leaves no partial file behind, the same as an error.
            FileUtils.deleteFile(file);
            if(fileDonwloadListeners.size() > 0){
                for (FileDonwloadListener listener : fileDonwloadListeners) {
                    listener.onStopped(curDownloadFile);
                }
            }
        }

        @Override
        public boolean isInterrupt() {
            return isInterruptOnce;
        }

        // Order matters: the thumbnail is copied and the file renamed to downloadPath before the
        // album registers it, so the local record points at the final path.
        @Override
        public void onFinish(String file) {
            // if the file is invaild, we need delete it
            if (isFileValid(file)) {
                VLog.v(TAG, "new download file path: " + file);
                if(curDownloadFile.copyThumbToLocalFile()){
                    VLog.v(TAG, "copy remote file thumb to local path: " + curDownloadFile.getThumbnailLocalPath());
                }
                String path = file;
                // The rename is skipped when the paths differ only in letter case.
                if(!path.equalsIgnoreCase(curDownloadFile.downloadPath)) FileUtils.rename(path,curDownloadFile.downloadPath);
                AlbumService module = (AlbumService) DalterexSDK.getModule("module_album");
                VBaseFile localFile = module.localResService.newFileDownload(
                        curDownloadFile);
                // If the album returns no local file, status and video handling are skipped, yet
                // success is still set and listeners still get onFinish.
                if(localFile != null){
                    curDownloadFile.localFile = localFile;
                        curDownloadFile.downStatus = 4;
                    if(localFile.getMediaType() == 2){
                        VTrack track = new VTrack(curDownloadFile.downloadPath);
                        // GPS data is parsed only when no track exists for this video yet, with
                        // the video duration cut to whole units by the int cast.
                        if(!track.exist()){
                            // phrase gps data
                            GpsDataPhraseHandler gpsDataHandler = new GpsDataPhraseHandler();
                            gpsDataHandler.phraseLocalVideoFile(
                                    curDownloadFile.downloadPath,
                                    track.localUrl,
                                    (int)((VVideo)localFile).getDuration());
                        }
                        cameraService.deviceRouter.convertDownloadVideo(cameraService.curConnectedDevice,localFile,curDownloadFile);
                    }
                }
                isDownSuccess = true;

                if(fileDonwloadListeners.size() > 0){
                    for (FileDonwloadListener listener : fileDonwloadListeners) {
                        listener.onFinish(curDownloadFile);
                    }
                }
            } else {
                // An invalid file is handled as a download error, which deletes it and sends
                // onDownError rather than onFinish.
                innerListener.onDownError(new TransportException(
                        "the file is invaild! file :" + file), file);
            }
        }
    };

    /**
     * A file counts as valid only if it exists and is larger than 2048 bytes; a file of exactly
     * 2048 bytes fails.
     */
    private boolean isFileValid(String filePath) {
        File file = new File(filePath);
        return file.exists() && file.length() > 2 * 1024;
    }
}
