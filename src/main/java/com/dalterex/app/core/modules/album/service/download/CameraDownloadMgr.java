/*
 * Queues remote camera files and downloads them one at a time on a background VRunnable through
 * DownloadHandler. Files wait in prior, image and video queues guarded by fileListUpdateLock, and
 * the worker takes them in that order. downStatus moves from INIT to DOWNING, then to STOPPING on
 * request, and to STOPPED or FINISHED when the worker ends; every change is made under statusLock,
 * and onEnd can start another run. EventBus messages drive it: a disconnect stops and clears
 * everything, a remote list change may queue undownloaded event files, and a new image is queued
 * with priority.
 */
package com.dalterex.app.core.modules.album.service.download;

import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.listener.FileDonwloadListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraDownloadMgr {

    private static final String TAG = "CameraDownloadMgr";
    private static final int STATUS_INIT = 1;
    private static final int STATUS_DOWNING = 2;
    private static final int STATUS_STOPPING = 3;
    private static final int STATUS_STOPPED = 4;
    private static final int STATUS_FINISHED = 5;
    /**
     * Volatile because the worker thread, callers and event handlers read it without holding
     * statusLock.
     */
    protected volatile  int downStatus = STATUS_INIT;

    public CameraService cameraService;
    public int devId = -1;
    protected DownloadHandler handler;
    private List<RemoteFile> priorList = new LinkedList<>();
    private List<RemoteFile> imageList = new LinkedList<>();
    private List<RemoteFile> videoList = new LinkedList<>();
    /**
     * The same set object is handed to DownloadHandler, so listeners registered here reach it;
     * adding one twice has no effect.
     */
    private Set<FileDonwloadListener> fileDonwloadListeners = new CopyOnWriteArraySet<>();
    private Object fileListUpdateLock = new Object();
    private Object statusLock = new Object();
    // Guarded by statusLock: a start was requested while the previous run was still stopping.
    private boolean restartAfterStop = false;

    public CameraDownloadMgr(CameraService service){
        this.cameraService = service;
        if (this.cameraService ==null){
            throw new IllegalStateException("inject cameraService can't be null!");
        }
        EventBus.getDefault().register(this);
        handler = new DownloadHandler(this.cameraService, this.fileDonwloadListeners);
    }

    public void registerFileDonwloadListener(FileDonwloadListener listener){
        this.fileDonwloadListeners.add(listener);
    }

    public void unRegisterFileDonwloadListener(FileDonwloadListener listener){
        this.fileDonwloadListeners.remove(listener);
    }

    public void downloadFile(List<RemoteFile> fileList) {
        downloadFile(fileList, false);
    }

    public void downloadFile(List<RemoteFile> fileList, boolean isPrier) {
        downloadFile(fileList, isPrier, false);
    }

    /**
     * @param desSort 是否按排序后的倒序下载. default false
     */
    public void downloadFile(List<RemoteFile> fileList, boolean isPrier, boolean desSort) {
        // The caller's list is sorted in place by RemoteFile's natural order. With isPrier set,
        // each file is pushed to the front of the prior queue, so a sorted [a, b, c] walked
        // ascending is taken as c, b, a.
        Collections.sort(fileList);
        VLog.v(TAG, "downloadFile size:" + fileList.size());
        if (desSort) {
            for (int i = fileList.size() - 1; i >= 0; i--) {
                _downloadFile(fileList.get(i), isPrier);
            }
        } else {
            for (RemoteFile file : fileList) {
                _downloadFile(file, isPrier);
            }
        }
    }

    //优先进行下载
    public void downloadFilePrior(RemoteFile file) {
        _downloadFile(file, true);
    }

    private void _downloadFile(RemoteFile file, boolean isPrier) {
        VLog.v(TAG, "downloadFile file:" + file.remoteUrl + ", is prior:" + isPrier);
        file.downStatus = STATUS_INIT;
        //此处操作时，使用可能会导致下载过程中的添加，造成并发错误修改。此处加锁
        synchronized(this.fileListUpdateLock) {
            // Prior files are inserted at the head, so the newest prior request runs first, while
            // image and video files are appended and run oldest first. A non-prior file of any
            // other media type is not queued.
            if (isPrier) {
                priorList.add(0, file);
            } else {
                if (file.mediaType == RemoteFile.MEDIA_TYPE_VIDEO) {
                    videoList.add(file);
                } else if (file.mediaType == RemoteFile.MEDIA_TYPE_IMAGE) {
                    imageList.add(file);
                }
            }
        }

        // A run starts only in work mode 2; otherwise the file waits in its queue until
        // startDownload is called. While STOPPING, startDownload records a restart instead.
        if (this.downStatus != STATUS_DOWNING && cameraService.curWorkMode == 2) {
            startDownload(0);
        }
    }

    /**
     * Holds this object's monitor, as stopDownloadAndWait does, so a start waits while a stop is
     * being awaited. DOWNING ignores the call and STOPPING records a restart; INIT, STOPPED or
     * FINISHED switch to DOWNING and launch a new worker thread.
     */
    public synchronized void startDownload(long delayMs) {
        synchronized (statusLock) {
            if (this.downStatus == STATUS_DOWNING) {
                return;
            } else if (this.downStatus == STATUS_STOPPING) {
                restartAfterStop = true;
                return;
            } else {
                this.downStatus= STATUS_DOWNING;
            }
        }
        VRunnable downRunnable = new VRunnable(this.devId + "_download_thread") {
            @Override
            public void vrun() {
                // The delay runs after the status is already DOWNING, so a stopDownload during it
                // makes the check fail and no file is fetched.
                TimeUtils.sleep(delayMs);
                if (downStatus== STATUS_DOWNING) {
                    _doDownload();
                }
            }

            @Override
            protected void onEnd() {
                // Empty queues mean FINISHED and, for devType 9, the keeper paused below is
                // resumed. Otherwise STOPPED; a start requested while stopping, or a file queued
                // as the loop ended, starts a new run, else a later startDownload continues with
                // what is left.
                boolean restart = false;
                synchronized (statusLock) {
                    if (priorList.isEmpty() && videoList.isEmpty() && imageList.isEmpty()) {
                        downStatus = STATUS_FINISHED;
                        if (cameraService.curConnectedDevice != null && cameraService.curConnectedDevice.devType == 9) {
                            ((AlbumService) DalterexSDK.getModule("module_album")).remoteResService.downloadKeeper.resume();
                        }
                        VLog.i(TAG, "one round download is finish,status:" + "STATUS_FINISHED");
                    } else {
                        restart = restartAfterStop || downStatus == STATUS_DOWNING;
                        downStatus = STATUS_STOPPED;
                        VLog.i(TAG, "download is end,status: STATUS_STOPPED");
                    }
                    restartAfterStop = false;
                }
                // startDownload is called after statusLock is released. It takes this object's
                // monitor and then statusLock, so calling it while holding statusLock could
                // deadlock against another caller of startDownload.
                if (restart) {
                    startDownload(0);
                }
            }
        };
        downRunnable.start();
    }

    private void _doDownload() {
        RemoteResService remoteResService= ((AlbumService) DalterexSDK.getModule("module_album")).remoteResService;
        // Each pass rechecks the status and the queues, so STOPPING ends the loop before the next
        // file, not during the current one.
        while (_isNeedContinueDownload()) {
            // For devType 9 the keeper is paused on every pass; only onEnd resumes it, and only
            // when the queues are empty.
            if (cameraService.curConnectedDevice != null && cameraService.curConnectedDevice.devType == 9) {
                remoteResService.downloadKeeper.pauseAndWait();
            }
            // After a 500 ms wait per pass, files are taken prior first, then images, then videos.
            TimeUtils.sleep(500);
            RemoteFile curFile = null;
            //加锁防止不断操作
            synchronized(fileListUpdateLock) {
                if (!priorList.isEmpty()) {
                    curFile = priorList.remove(0);
                } else if (!imageList.isEmpty()) {
                    curFile = imageList.remove(0);
                } else if (!videoList.isEmpty()) {
                    curFile = videoList.remove(0);
                }
            }
            // A cancel or clean-up between the loop check and the take can leave nothing to fetch;
            // the loop condition is then rechecked.
            if (curFile == null) {
                continue;
            }
            //下载完成的文件不需要下载
            if (curFile.isDownloaded()) {
                continue;
            }
            // A failed or throwing file is logged and not requeued; the loop goes on. Only success
            // posts the LOACL_RESOURCE_DOWNLOAD_FINISH message.
            try {
                boolean isSuccess = handler.downLoadFile(curFile);
                if (!isSuccess) {
                    VLog.e(TAG, "file donwload failed:" + curFile.remoteUrl);
                }else{
                    EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_DOWNLOAD_FINISH,curFile));
                }
            } catch (Throwable t) {
                VLog.e(TAG, t);
            }
        }
    }


    public void cancelDownloadFiles(List<RemoteFile> fileList) {
        for (RemoteFile file : fileList) {
            this.cancelDownloadFile(file);
        }
    }

    /**
     * Interrupts the transfer if it is this file, then removes the file from the prior queue or,
     * when it is not found there, from the queue for its media type. The worker's status is
     * unchanged.
     */
    public void cancelDownloadFile(RemoteFile file) {
        VLog.v(TAG, "cancelDownloadFile:" + file.remoteUrl);
        if (handler.isCurDownFile(file)) {
            handler.interruptCurFile();
        }
        synchronized(fileListUpdateLock) {
            if (!priorList.remove(file)) {
                if (file.mediaType == RemoteFile.MEDIA_TYPE_VIDEO) {
                    videoList.remove(file);
                } else if (file.mediaType == RemoteFile.MEDIA_TYPE_IMAGE) {
                    imageList.remove(file);
                }
            }
        }
    }

    public void stopDownload() {
        // Only DOWNING moves to STOPPING, and any restart recorded while stopping is dropped. The
        // worker sees this at its next loop check; the file in progress is not interrupted here.
        synchronized (statusLock) {
            restartAfterStop = false;
            if (this.downStatus== STATUS_DOWNING) {
                downStatus= STATUS_STOPPING;
            }
        }
        VLog.v(TAG, "stopDownload.");
    }

    public synchronized void stopDownloadAndWait() {
        VLog.v(TAG, "stopDownloadAndWait start");
        // Returns at once unless DOWNING, including when a stop is already under way.
        if (downStatus != STATUS_DOWNING) {
            VLog.v(TAG, "stopDownloadAndWait end");
            return;
        }
        //发送停止命令
        stopDownload();
        //等待下载线程停止
        int count = 0;
        int sleepTime = 200;
        int timeout = 5000;
        // Polls every 200 ms for up to 5000 ms, which is 25 polls, then returns even if the worker
        // is still stopping.
        while (count < timeout && !_isInUnDownloadStatus()) {
            TimeUtils.sleep(sleepTime);
            count += sleepTime;
        }
        VLog.v(TAG, "stopDownloadAndWait end");
    }

    private boolean _isNeedContinueDownload() {
        // True only while DOWNING with at least one queued file; STOPPING or empty queues end the
        // loop.
        if ((downStatus== STATUS_DOWNING) && (!priorList.isEmpty() || !videoList.isEmpty() || !imageList.isEmpty())) {
            return true;
        } else {
            return false;
        }
    }

    private boolean _isInUnDownloadStatus() {
        return downStatus== STATUS_INIT || downStatus== STATUS_STOPPED || downStatus== STATUS_FINISHED;
    }

    public boolean isInDownloading(){
        // STOPPING still counts, since the worker may be finishing a file.
        return downStatus == STATUS_DOWNING || downStatus == STATUS_STOPPING;
    }

    private void _cleanData(){
        synchronized(fileListUpdateLock) {
            imageList.clear();
            videoList.clear();
            priorList.clear();
        }
        // Listeners are dropped too, and DownloadHandler shares this set, so they must register
        // again after a disconnect or destroy.
        fileDonwloadListeners.clear();
    }

    @Subscribe
    public void onCameraMsg(CameraEBusMsg eBusMsg){
        switch (eBusMsg.msgId){
            case CameraEBusMsg.DEVICE_DISCONNECTED:
                // Once the queues are cleared, a running worker ends as FINISHED in onEnd.
                stopDownload();
                _cleanData();
                break;
        }

    }

    /**
     * Runs on an EventBus background thread. A remote list change queues undownloaded event files
     * as normal downloads in ascending order, and only when SocUtils reports auto download
     * support.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAlbumMsgReceive(AlbumEBusMsg eBusMsg){
        switch (eBusMsg.msgId){
            case AlbumEBusMsg.RESOURCE_REMOTE_FILE_LIST_CHANGE:
                if (SocUtils.isSupportAutoDownRemoteImg()){
                    RemoteResService remoteResService = ((AlbumService)DalterexSDK.getModule("module_album")).remoteResService;
                    List<RemoteFile> fileList = remoteResService.getUnDownloadEventFileList();
                    if (fileList.size()>0){
                        downloadFile(fileList);
                    }
                }
                break;
                //当前TF卡上产生一张新的图片时，就插入过来
            case AlbumEBusMsg.RESOURCE_IMG_NEED_DOWNLOAD:
                // The message parameter must be a RemoteImage; it is queued at the head of the
                // prior queue.
                RemoteImage newFile = (RemoteImage)eBusMsg.param;
                VLog.v(TAG, "NEW file ----" + newFile.remoteUrl);
                downloadFilePrior(newFile);
                break;
        }
    }


    public void onDestroy() {
        // Unregistering first stops further messages from queueing files while the queues are
        // cleared.
        EventBus.getDefault().unregister(this);
        stopDownload();
        _cleanData();
    }
}
