/*
 * Keeps the app's in-memory copy of the files on the connected camera, split into four lists
 * (recycle/playback, event, warning and parking), and ties each entry to a matching local
 * download. Device listings come in through remoteFileListChanged and the paging getXxxMoreList
 * methods. Each merges them with the current lists so existing objects survive, links files
 * already on disk, queues missing thumbnails on DownloadKeeper from a background VRunnable, and
 * posts an AlbumEBusMsg so the UI reloads. All four lists are guarded by remoteListUpdateLocker,
 * and getters hand out copies. A device disconnect or SD card format clears them, and deleteFile
 * removes entries after deleting on the device.
 */
package com.dalterex.app.core.modules.album.service;

import android.content.Context;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.custom.impl.soc.jieli.JieliMgr;
import com.dalterex.app.core.custom.impl.soc.mstar.MStarUtils;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.listener.FileDonwloadListener;
import com.dalterex.app.core.modules.album.listener.OnFileDeletedListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.service.download.DownloadKeeper;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RemoteResService extends AbsService {
    /**
     * Set in the constructor and used for the local database queries (localResService) and the
     * full-file download manager (cameraDownloadMgr).
     */
    private AlbumService albumService;
    /**
     * Looked up from DalterexSDK in initDelay, not in the constructor, so it is null until
     * initDelay has run.
     */
    private CameraService cameraService;
    /**
     * Queue that fetches thumbnails and new files; it is created and started in initDelay, so
     * every method that queues jobs needs initDelay to have run first.
     */
    public DownloadKeeper downloadKeeper;

    /**
     * Guards reads, appends and reassignment of the four file lists below; getters copy under it
     * so callers never iterate a list that another thread is changing.
     */
    private Object remoteListUpdateLocker = new Object();
    /**
     * Recycle (loop-recording) list, tied to RECYCLE_FILE and to more-list type 0; it is replaced
     * as a whole by remoteFileListChanged and appended to by getRecyclerVideoMoreList.
     */
    private List<RemoteFile> playbackFileList;
    public List<RemoteFile> eventFileList;
    public List<RemoteFile> warnFileList;
    public List<RemoteFile> parkFileList;
    /**
     * Time of the last full list fetch in refreshCameraFileListAndChangModeToPlayback, used to
     * rate-limit further fetches.
     */
    private long lastUpdateListTime = 0;
    public RemoteFile tmpFile;
    public List<RemoteFile> tmpDownFileList = new ArrayList<>();
    /**
     * Serializes refreshCameraFileListAndChangModeToPlayback so that two callers cannot switch
     * mode and fetch at the same time.
     */
    private Object refreshFileLock = new Object();

    public RemoteResService(Context context, AlbumService albumService) {
        super(context);
        this.albumService = albumService;
    }

    @Override
    protected void init() {
        // The lists start empty, never null, so getters and onCameraMsg can use them before the
        // first device listing arrives.
        playbackFileList = new ArrayList<>();
        eventFileList = new ArrayList<>();
        warnFileList = new ArrayList<>();
        parkFileList = new ArrayList<>();
        // Registration makes onCameraMsg receive device events; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initDelay() {
        cameraService = DalterexSDK.getModule(CameraService.class);
        // Fails fast, because every device operation in this class goes through cameraService.
        if(cameraService == null) throw new IllegalStateException("inject cameraService can't be null!");
        downloadKeeper = new DownloadKeeper(cameraService);
        downloadKeeper.start();
    }

    /**
     * Returns false only when no device is connected; in every other case except a failed list
     * fetch it returns true, so callers treat a failed mode switch or a skipped fetch as nothing
     * to retry.
     */
    public boolean refreshCameraFileListAndChangModeToPlayback(boolean needUpdate) {
        if(!cameraService.isCurDevConnected()) return false;//当前未连接设备
        synchronized (refreshFileLock) {
            // Switches the connected device to work mode 2 before listing; if the switch fails,
            // the list is not fetched.
            if(cameraService.swithchWorkMode(cameraService.curConnectedDevice, 2)) {
                {
                    // A fetch runs when the caller asks for one and more than 2 s have passed, or
                    // when more than 60 s have passed regardless. Example: needUpdate true, last
                    // fetch 1500 ms ago, gives no fetch and returns true; needUpdate false, last
                    // fetch 70 s ago, gives a fetch.
                    if((needUpdate && System.currentTimeMillis() - lastUpdateListTime > 2000)
                    || System.currentTimeMillis() - lastUpdateListTime > 60000) {
                        // The timestamp is stored before the fetch, so a failed fetch still holds
                        // off the next one for the same interval.
                        lastUpdateListTime = System.currentTimeMillis();
                        // The device router fetches the listing; the result is delivered back into
                        // remoteFileListChanged. Only its success flag is returned here.
                        return cameraService.deviceRouter.handleDeviceRemoteFileList(cameraService.curConnectedDevice).isSuccess();
                    }
                }
                return true;
            }
            else {
                return true;//切换模式失败，不需要再次重刷
            }
        }
    }

    /**
     * Replaces one category list with a fresh device listing. fileType selects both the list to
     * merge into and which local database rows (videos, images or both) can satisfy a match;
     * warning files can be either kind, so both are loaded.
     */
    public void remoteFileListChanged(List<RemoteFile> list, int fileType) {
        List<RemoteFile> thisList = null;
        final List<VBaseFile> localFileList = new ArrayList<>();

        switch (fileType) {
            case ALL_FILE:

                break;
            case RECYCLE_FILE:
                thisList = playbackFileList;
                localFileList.addAll(albumService.localResService.getDbAllVideos());
                break;

            case PHOTO_FILE:
                thisList = eventFileList;
                localFileList.addAll(albumService.localResService.getDbAllImages());
                break;

            case WARN_FILE:
                thisList = warnFileList;
                localFileList.addAll(albumService.localResService.getDbAllVideos());
                localFileList.addAll(albumService.localResService.getDbAllImages());

                break;

            case PARK_FILE:
                thisList = parkFileList;
                localFileList.addAll(albumService.localResService.getDbAllVideos());

                break;
        }
        //新列表中已存在的文件替换为当前列表中的旧对象
        synchronized (remoteListUpdateLocker) {
            // For each entry already held, look it up in the new listing by remoteUrl; on a match,
            // the old object takes the new one's slot. Example: old [A, B], new [B', C] with B'
            // sharing B's URL becomes [B, C], so state already set on B, such as localFile and
            // downStatus, carries over.
            for(int i = 0; i < thisList.size(); i++) {
                RemoteFile oldFile = thisList.get(i);
                RemoteFile newFile = null;
                int index = -1;
                for(int j = 0; j < list.size(); j++) {
                    if(list.get(j).remoteUrl.equals(oldFile.remoteUrl)) {
                        newFile = list.get(j);
                        index = j;
                        break;
                    }
                }
                //如果新的列表中旧文件还存在，则需要替换一下
                if(newFile != null) {
                    //把旧对象放回原位置
                    list.remove(newFile);
                    list.add(index, oldFile);
                }
            }

        }
        // Files whose thumbnail is not yet on disk; they are queued after the loop in a single
        // batch.
        List<RemoteFile> tmpThumbFileList = new LinkedList<>();
        //判断下载状态，并同步本地数据
        for(int i = 0; i < list.size(); i++) {
            RemoteFile remoteFile = list.get(i);
            if(!remoteFile.isThumbnailExists()) {
                tmpThumbFileList.add(remoteFile);
            }

            // A file counts as downloaded if either the original saved path or the
            // converted-format path exists on disk.
            String localFilePath = remoteFile.getSavedPath();
            String localFilePath2 = remoteFile.getConvertSavedPath();//转换后的文件
            File file = new File(localFilePath);
            File file2 = new File(localFilePath2);
            if(file.exists() || file2.exists()) {//本地已经存在
                // Files that already have a localFile are skipped; others are linked to the
                // database row whose local URL equals either path, and the inner loop does not
                // break, so the last matching row wins.
                if(remoteFile.localFile == null) {
                    for(VBaseFile curFile : localFileList) {
                        if(curFile.getLocalUrl().equals(localFilePath) ||
                                curFile.getLocalUrl().equals(localFilePath2)) {
                                remoteFile.localFile = curFile;
                                remoteFile.downStatus = RemoteFile.DOWN_STATUS_DONE;
                        }
                    }
                }
            }
        }
        if(!tmpThumbFileList.isEmpty()) {
            final List<RemoteFile> allNeedDownThumbnails = tmpThumbFileList;
            // Queuing runs on its own thread, so this method returns without waiting on
            // DownloadKeeper.
            new VRunnable("add_thumb_jobs") {

                @Override
                public void vrun() {
                    downloadKeeper.addJobs(allNeedDownThumbnails);
                }
            }.start();
        }

        // The merged list replaces the field under the lock only after linking is done, so readers
        // see either the old list or the fully prepared new one.
        synchronized (remoteListUpdateLocker) {
            switch (fileType) {
                case ALL_FILE:

                    break;
                case RECYCLE_FILE:
                    playbackFileList = list;
                    break;

                case PHOTO_FILE:
                    eventFileList = list;
                    break;

                case WARN_FILE:
                    warnFileList = list;
                    break;

                case PARK_FILE:
                    parkFileList = list;
                    break;
            }
        }

        // The message carries fileType so listeners can reload just that category.
        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_REMOTE_FILE_LIST_CHANGE, fileType));
    }

    /**
     * Replaces all four lists from one full device listing. It uses the same keep-old-object merge
     * as the single-list version, links local files only by the original saved path, and posts
     * ALL_FILE once at the end.
     */
    public void remoteFileListChanged(List<RemoteFile> eventList, List<RemoteFile> recycleList, List<RemoteFile> warnList, List<RemoteFile> parkList) {
        final List<VBaseFile> localFileList = new ArrayList<>();
        // True only on the first listing after the recycle list was empty, for example after
        // connect or after onCameraMsg cleared it.
        boolean isNeedLoadFirstMore = (playbackFileList.isEmpty() && !recycleList.isEmpty());
        //如果当前列表为空，先加入第一个文件并下载，触发刷新UI
        if(isNeedLoadFirstMore) {
            synchronized (remoteListUpdateLocker) {
                // The first recycle file is shown and queued at once, and the ALL_FILE event lets
                // the UI draw it before the longer merge below. The 50 ms sleep gives that event a
                // head start. The later merge finds this same object by URL and keeps it at index
                // 0.
                playbackFileList.add(recycleList.get(0));
            }
            downloadKeeper.addJob(recycleList.get(0));
            EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_REMOTE_FILE_LIST_CHANGE, ALL_FILE));
            VThreadUtil.sleep(50);
        }

        synchronized (remoteListUpdateLocker) {
            for(int i = 0; i < playbackFileList.size(); i++) {
                RemoteFile oldFile = playbackFileList.get(i);
                RemoteVideo newFile = null;
                int index = -1;
                for(int j = 0; j < recycleList.size(); j++) {
                    if(recycleList.get(j).remoteUrl.equals(oldFile.remoteUrl)) {
                        // The cast assumes every recycle entry is a RemoteVideo; any other
                        // RemoteFile subtype here would throw ClassCastException.
                        newFile = (RemoteVideo)recycleList.get(j);
                        index = j;
                        break;
                    }
                }
                //如果新的列表中旧文件还存在，则需要替换一下
                if(newFile != null) {
                    //把旧对象放回原位置
                    recycleList.remove(newFile);
                    recycleList.add(index, oldFile);
                }
            }

            for(int i = 0; i < eventFileList.size(); i++) {
                RemoteFile oldFile = eventFileList.get(i);
                RemoteFile newFile = null;
                int index = -1;
                for(int j = 0; j < eventList.size(); j++) {
                    if(eventList.get(j).remoteUrl.equals(oldFile.remoteUrl)) {
                        newFile = eventList.get(j);
                        index = j;
                        break;
                    }
                }
                //如果新的列表中旧文件还存在，则需要替换一下
                if(newFile != null) {
                    //把旧对象放回原位置
                    eventList.remove(newFile);
                    eventList.add(index, oldFile);
                }
            }

            for(int i = 0; i < warnFileList.size(); i++) {
                RemoteFile oldFile = warnFileList.get(i);
                RemoteFile newFile = null;
                int index = -1;
                for(int j = 0; j < warnList.size(); j++) {
                    if(warnList.get(j).remoteUrl.equals(oldFile.remoteUrl)) {
                        newFile = warnList.get(j);
                        index = j;
                        break;
                    }
                }
                //如果新的列表中旧文件还存在，则需要替换一下
                if(newFile != null) {
                    //把旧对象放回原位置
                    warnList.remove(newFile);
                    warnList.add(index, oldFile);
                }
            }

            for(int i = 0; i < parkFileList.size(); i++) {
                RemoteFile oldFile = parkFileList.get(i);
                RemoteFile newFile = null;
                int index = -1;
                for(int j = 0; j < parkList.size(); j++) {
                    if(parkList.get(j).remoteUrl.equals(oldFile.remoteUrl)) {
                        newFile = parkList.get(j);
                        index = j;
                        break;
                    }
                }
                //如果新的列表中旧文件还存在，则需要替换一下
                if(newFile != null) {
                    //把旧对象放回原位置
                    parkList.remove(newFile);
                    parkList.add(index, oldFile);
                }
            }
        }

        // Presized to the sum of the four listings so the combined list is built without
        // regrowing.
        final List<RemoteFile> allRemoteFileList = new ArrayList<>(eventList.size() +
                recycleList.size() + warnList.size() + parkList.size());
        allRemoteFileList.addAll(eventList);
        allRemoteFileList.addAll(recycleList);
        allRemoteFileList.addAll(warnList);
        allRemoteFileList.addAll(parkList);
        //所有图片和视频
        localFileList.addAll(albumService.localResService.getDbAllImages());
        localFileList.addAll(albumService.localResService.getDbAllVideos());
        AppLib.getInstance().funcMgr.appFunctions.isConvertTsToMp4();
        final List<RemoteFile> allNeedDownThumbnails = new LinkedList<>();
        //判断下载状态，并同步本地数据
        for(int i = 0; i < allRemoteFileList.size(); i++) {
            RemoteFile remoteFile = allRemoteFileList.get(i);
            String localFilePath = remoteFile.getSavedPath();
            if(!remoteFile.isThumbnailExists()) {
                allNeedDownThumbnails.add(remoteFile);
            }

            // Only the original saved path is tested here, unlike the single-list version, which
            // also accepts the converted path.
            File file = new File(localFilePath);
            if(file.exists()) {//本地存在
                if(remoteFile.localFile == null) {
                    for(VBaseFile curFile : localFileList) {
                        if(curFile.getLocalUrl().equals(localFilePath)) {
                                remoteFile.localFile = curFile;
                                remoteFile.downStatus = RemoteFile.DOWN_STATUS_DONE;
                        }
                    }
                }
            }
        }
        new VRunnable("add_thumb_jobs") {

            @Override
            public void vrun() {
                // Devices with devApiType 4 fetch thumbnails through cmdSender.requestVideoThumbs
                // when JieliMgr.isUseThumbUtils is set; all other devices use DownloadKeeper. This
                // runs even when the list is empty.
                if(cameraService.curConnectedDevice != null && cameraService.curConnectedDevice.devApiType == 4 &&
                        JieliMgr.getInstance().isUseThumbUtils){
                    cameraService.cmdSender.requestVideoThumbs(allNeedDownThumbnails);
                }else{
                    downloadKeeper.addJobs(allNeedDownThumbnails);
                }
            }
        }.start();

        // All four fields are swapped in one locked block, so a reader never sees a mix of old and
        // new categories.
        synchronized (remoteListUpdateLocker) {
            warnFileList = warnList;
            playbackFileList = recycleList;
            eventFileList = eventList;
            parkFileList = parkList;
        }

        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_REMOTE_FILE_LIST_CHANGE, ALL_FILE));
    }

    /**
     * 获取回收文件列表
     */
    public List<RemoteFile> getRecyclerVideoList() {
        // Returns a copy, so callers may keep or change it without holding the lock.
        synchronized (remoteListUpdateLocker) {
            List<RemoteFile> list = new ArrayList<>(playbackFileList.size());
            list.addAll(playbackFileList);
            return list;
        }
    }

    /**
     * 加载更多回收视频并合并到当前列表
     */
    public List<RemoteFile> getRecyclerVideoMoreList() {
        // Asks the device for the next page of type 0 (the RECYCLE_FILE value). The returned list
        // is changed in place below, because parking entries are removed from it.
        List<RemoteFile> videoMoreList = cameraService.deviceRouter.handleDeviceRemoteFileMoreList(cameraService.curConnectedDevice, 0);
        if(videoMoreList != null && !videoMoreList.isEmpty()) {
            final List<RemoteFile> allNeedDownThumbnails = new LinkedList<>();
            //判断下载状态，并同步本地数据
            for(int i = 0; i < videoMoreList.size(); i++) {
                RemoteFile remoteFile = videoMoreList.get(i);
                if(!remoteFile.isThumbnailExists()) {
                    allNeedDownThumbnails.add(remoteFile);
                }
                // The local video list is reloaded from the database for each remote file in the
                // page.
                final List<VBaseFile> localFileList = new ArrayList<>();
                //所有视频
                localFileList.addAll(albumService.localResService.getDbAllVideos());
                final String localFilePath = remoteFile.getSavedPath();
                final String localConvertFilePath = remoteFile.getConvertSavedPath();
                File file = new File(localFilePath);
                File convertFile = new File(localConvertFilePath);
                if(file.exists() || convertFile.exists()) {//本地存在
                    if(remoteFile.localFile == null) {

                        for(VBaseFile curFile : localFileList) {
                            if(curFile.getLocalUrl().equals(localFilePath) ||
                                    curFile.getLocalUrl().equals(localConvertFilePath)) {
                                    remoteFile.localFile = curFile;
                                    remoteFile.downStatus = RemoteFile.DOWN_STATUS_DONE;
                            }
                        }
                    }
                }
            }
            if(!allNeedDownThumbnails.isEmpty()) {
                new VRunnable("add_thumb_jobs") {

                    @Override
                    public void vrun() {
                        // Uses the two-argument addJobs overload with false, unlike the full-list
                        // refresh, which uses the one-argument form.
                        downloadKeeper.addJobs(allNeedDownThumbnails, false);
                    }
                }.start();
            }

            if(cameraService.curConnectedDevice != null) {
                // For devType 2 devices that SocUtils reports as supporting a parking album,
                // parking files arrive mixed into the recycle page. They are moved into
                // parkFileList by name (MStarUtils.isParkingFile) through the iterator, which
                // allows removal during the loop.
                if(cameraService.curConnectedDevice.devType == 2 && SocUtils.isSupportParkingAlbum(cameraService.curConnectedDevice)) {
                    //从回收列表中提取出停车列表
                    List<RemoteFile> tmpList = new LinkedList<>();
                    for(Iterator<RemoteFile> it = videoMoreList.iterator();it.hasNext();) {
                        RemoteFile remoteFile = it.next();
                        if(MStarUtils.isParkingFile(remoteFile.remoteUrl)) {
                            tmpList.add(remoteFile);
                            it.remove();
                        }
                    }
                    if(!tmpList.isEmpty()) {
                        synchronized (remoteListUpdateLocker) {
                            parkFileList.addAll(tmpList);
                            // Sorting relies on RemoteFile's natural order, because appended pages
                            // may interleave with entries already held.
                            Collections.sort(parkFileList);
                        }
                        // A PARK_FILE event is posted only when parking files were found; the
                        // recycle list itself is returned, not posted.
                        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_REMOTE_FILE_LIST_CHANGE, PARK_FILE));
                    }
                }
                else if(cameraService.curConnectedDevice.devType == 8) {
                    List<RemoteFile> tmpList = new LinkedList<>();
                    for(RemoteFile remoteFile : videoMoreList) {
                    }
                    if(!tmpList.isEmpty()) {
                        warnFileList.addAll(tmpList);
                        Collections.sort(warnFileList);
                        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_REMOTE_FILE_LIST_CHANGE, WARN_FILE));
                    }

                }
            }

            // Appends the remaining page to the recycle list and returns a copy of the whole list,
            // not just the new page.
            synchronized (remoteListUpdateLocker) {
                playbackFileList.addAll(videoMoreList);
                List<RemoteFile> list = new ArrayList<>(playbackFileList.size());
                list.addAll(playbackFileList);

                return list;
            }
        }
        // Reached when the page is null or empty; the caller gets that value unchanged, so null is
        // possible.
        return videoMoreList;
    }

    /**
     * 获取全部报警视频列表
     */
    public List<RemoteFile> getWarnFileList() {
        synchronized (remoteListUpdateLocker) {
            List<RemoteFile> list = new ArrayList<>(warnFileList.size());
            list.addAll(warnFileList);
            return list;
        }
    }

    public List<RemoteFile> getWarnFileMoreList() {
        // On devType 8 devices warning files come through the recycle paging, so this delegates to
        // getRecyclerVideoMoreList. It returns the full warning copy when that page was non-empty,
        // or the empty/null page otherwise.
        if(cameraService.curConnectedDevice.devType == 8) {
            List<RemoteFile> videoMoreList = getRecyclerVideoMoreList();
            if(videoMoreList != null && videoMoreList.size() > 0) {
                return getWarnFileList();
            }
            else {
                return videoMoreList;
            }
        }
        // Other devices page warning files directly with type 2, the WARN_FILE value.
        List<RemoteFile> videoMoreList = cameraService.deviceRouter.handleDeviceRemoteFileMoreList(cameraService.curConnectedDevice, 2);
        if(videoMoreList != null && !videoMoreList.isEmpty()) {
            final List<RemoteFile> allNeedDownThumbnails = new LinkedList<>();
            //判断下载状态，并同步本地数据
            for(int i = 0; i < videoMoreList.size(); i++) {
                RemoteFile remoteFile = videoMoreList.get(i);
                if(!remoteFile.isThumbnailExists()) {
                    allNeedDownThumbnails.add(remoteFile);
                }
                final List<VBaseFile> localFileList = new ArrayList<>();
                //所有视频
                localFileList.addAll(albumService.localResService.getDbAllVideos());
                final String localFilePath = remoteFile.getSavedPath();
                final String localConvertFilePath = remoteFile.getConvertSavedPath();
                File file = new File(localFilePath);
                File convertFile = new File(localConvertFilePath);
                if(file.exists() || convertFile.exists()) {//本地存在
                    if(remoteFile.localFile == null) {

                        for(VBaseFile curFile : localFileList) {
                            if(curFile.getLocalUrl().equals(localFilePath) ||
                                    curFile.getLocalUrl().equals(localConvertFilePath)) {
                                    remoteFile.localFile = curFile;
                                    remoteFile.downStatus = RemoteFile.DOWN_STATUS_DONE;
                            }
                        }
                    }
                }
            }
            if(!allNeedDownThumbnails.isEmpty()) {
                new VRunnable("add_thumb_jobs") {

                    @Override
                    public void vrun() {
                        downloadKeeper.addJobs(allNeedDownThumbnails, false);
                    }
                }.start();
            }

            synchronized (remoteListUpdateLocker) {
                // Pages are appended without sorting, so the list keeps device order, and a copy
                // of the whole list is returned.
                warnFileList.addAll(videoMoreList);
                List<RemoteFile> list = new ArrayList<>(warnFileList.size());
                list.addAll(warnFileList);
                return list;
            }
        }
        return videoMoreList;
    }

    /**
     * 获取所有停车文件列表
     */
    public List<RemoteFile> getParkFileList() {
        synchronized (remoteListUpdateLocker) {
            List<RemoteFile> list = new ArrayList<>(parkFileList.size());
            list.addAll(parkFileList);
            return list;
        }
    }

    public List<RemoteFile> getParkFileMoreList() {
        // Pages parking files with type 3, the PARK_FILE value. Matching, thumbnail queuing and
        // appending follow the same steps as the warning pager.
        List<RemoteFile> videoMoreList = cameraService.deviceRouter.handleDeviceRemoteFileMoreList(cameraService.curConnectedDevice, 3);
        if(videoMoreList != null && !videoMoreList.isEmpty()) {
            final List<RemoteFile> allNeedDownThumbnails = new LinkedList<>();
            //判断下载状态，并同步本地数据
            for(int i = 0; i < videoMoreList.size(); i++) {
                RemoteFile remoteFile = videoMoreList.get(i);
                if(!remoteFile.isThumbnailExists()) {
                    allNeedDownThumbnails.add(remoteFile);
                }
                final List<VBaseFile> localFileList = new ArrayList<>();
                //所有视频
                localFileList.addAll(albumService.localResService.getDbAllVideos());
                final String localFilePath = remoteFile.getSavedPath();
                final String localConvertFilePath = remoteFile.getConvertSavedPath();
                File file = new File(localFilePath);
                File convertFile = new File(localConvertFilePath);
                if(file.exists() || convertFile.exists()) {//本地存在
                    if(remoteFile.localFile == null) {

                        for(VBaseFile curFile : localFileList) {
                            if(curFile.getLocalUrl().equals(localFilePath) ||
                                    curFile.getLocalUrl().equals(localConvertFilePath)) {
                                    remoteFile.localFile = curFile;
                                    remoteFile.downStatus = RemoteFile.DOWN_STATUS_DONE;
                            }
                        }
                    }
                }
            }
            if(!allNeedDownThumbnails.isEmpty()) {
                new VRunnable("add_thumb_jobs") {

                    @Override
                    public void vrun() {
                        downloadKeeper.addJobs(allNeedDownThumbnails, false);
                    }
                }.start();
            }

            synchronized (remoteListUpdateLocker) {
                parkFileList.addAll(videoMoreList);
                List<RemoteFile> list = new ArrayList<>(parkFileList.size());
                list.addAll(parkFileList);
                return list;
            }
        }
        return videoMoreList;
    }

    /**
     * 获取所有视频事件列表
     */
    public List<RemoteFile> getEventFileList() {
        synchronized (remoteListUpdateLocker) {
            List<RemoteFile> list = new ArrayList<>(eventFileList.size());
            list.addAll(eventFileList);
            return list;
        }
    }

    public List<RemoteFile> getEventFileMoreList() {
        // devType 8 devices have no separate event paging, so an empty list is returned without
        // asking the device.
        if(cameraService.curConnectedDevice.devType == 8) return new ArrayList<>();
        // Pages event files with type 1, the PHOTO_FILE value; local matching here is done against
        // database images only.
        List<RemoteFile> videoMoreList = cameraService.deviceRouter.handleDeviceRemoteFileMoreList(cameraService.curConnectedDevice, 1);
        if(videoMoreList != null && !videoMoreList.isEmpty()) {
            final List<RemoteFile> allNeedDownThumbnails = new LinkedList<>();
            //判断下载状态，并同步本地数据
            for(int i = 0; i < videoMoreList.size(); i++) {
                RemoteFile remoteFile = videoMoreList.get(i);
                if(!remoteFile.isThumbnailExists()) {
                    allNeedDownThumbnails.add(remoteFile);
                }
                final List<VBaseFile> localFileList = new ArrayList<>();
                //所有图片
                localFileList.addAll(albumService.localResService.getDbAllImages());
                final String localFilePath = remoteFile.getSavedPath();
                final String localConvertFilePath = remoteFile.getConvertSavedPath();
                File file = new File(localFilePath);
                File convertFile = new File(localConvertFilePath);
                if(file.exists() || convertFile.exists()) {//本地存在
                    if(remoteFile.localFile == null) {

                        for(VBaseFile curFile : localFileList) {
                            if(curFile.getLocalUrl().equals(localFilePath) ||
                                    curFile.getLocalUrl().equals(localConvertFilePath)) {
                                    remoteFile.localFile = curFile;
                                    remoteFile.downStatus = RemoteFile.DOWN_STATUS_DONE;
                            }
                        }
                    }
                }
            }
            if(!allNeedDownThumbnails.isEmpty()) {
                new VRunnable("add_thumb_jobs") {

                    @Override
                    public void vrun() {
                        downloadKeeper.addJobs(allNeedDownThumbnails, false);
                    }
                }.start();
            }

            synchronized (remoteListUpdateLocker) {
                eventFileList.addAll(videoMoreList);
                List<RemoteFile> list = new ArrayList<>(eventFileList.size());
                list.addAll(eventFileList);
                return list;
            }
        }
        return videoMoreList;
    }

    /**
     * Filters a snapshot taken under the lock, so the isDownloaded checks run without blocking
     * list updates.
     */
    public List<RemoteFile> getUnDownloadEventFileList() {
        List<RemoteFile> list;
        synchronized (remoteListUpdateLocker) {
            list = new ArrayList<>(eventFileList.size());
            list.addAll(eventFileList);
        }
        for(Iterator<RemoteFile> it = list.iterator();it.hasNext();) {
            RemoteFile file = it.next();
            if(file.isDownloaded()) {
                it.remove();
            }
        }
        return list;
    }

    /**
     * Handles a single file reported by the device. It is queued for download first, then filed
     * into the first category whose makeType check matches. If none matches, it is still queued
     * and announced but stored in no list.
     */
    public void newRemoteFile(RemoteFile file) {
        VLog.v(TAG, "new remote file path: " + file.name);
        downloadKeeper.addJob(file);

        synchronized (remoteListUpdateLocker) {
            if(VBaseFile.isEventFile(file.makeType)) eventFileList.add(file);
            else if(VBaseFile.isWarnFile(file.makeType)) warnFileList.add(file);
            else if(VBaseFile.isRecycleFile(file.makeType)) playbackFileList.add(file);
            else if(VBaseFile.isParkFile(file.makeType)) parkFileList.add(file);
        }

        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_HAS_NEW_REMOTE_FILE, file));
    }

    /**
     * 删除设备上的文件，如果本地已存在，同步删除
     */
    public boolean deleteFile(RemoteFile view, boolean isDeleteLocalFileSync, OnFileDeletedListener listener) {
        List<RemoteFile> list = new ArrayList<>(1);
        list.add(view);
        return deleteFile(list, isDeleteLocalFileSync, listener);
    }

    /**
     * Returns false when no device is connected, true for a null or empty list, and otherwise true
     * only if every file was deleted. Each file's result goes to the listener when one is given.
     */
    public boolean deleteFile(final List<RemoteFile> views, boolean isDeleteLocalFileSync, OnFileDeletedListener listener) {
        if(!cameraService.isCurDevConnected()) return false;//未连接设备
        boolean isDelAll = true;
        if(views == null || views.isEmpty()) return isDelAll;

        for(RemoteFile view : views) {
            // Device deletion is always tried first; the local copy is deleted only when that
            // succeeded.
            boolean isDelSucc = cameraService.deviceRouter.deleteRemoteFile(cameraService.curConnectedDevice, view);
            if(isDeleteLocalFileSync && view.localFile != null) {//同步删除本地文件
                // A linked local file that no longer exists leaves the device result unchanged. If
                // it exists but the device or local delete fails, the file counts as failed.
                if(view.localFile.exists()) {
                    if(isDelSucc && view.localFile.delete()) {

                    }
                    else {
                        isDelSucc = false;
                    }
                }
            }
            if(!isDelSucc) isDelAll = false;
            if(listener != null) {
                if(isDelSucc) {
                    listener.deleteSuccessed(view);
                }
                else {
                    isDelAll = false;
                    listener.deleteFailed(view);
                }
            }
        }

        // Every given file is dropped from all four lists and the download queue, even if its
        // deletion failed, so the UI stops showing it either way.
        synchronized (remoteListUpdateLocker) {
            playbackFileList.removeAll(views);
            eventFileList.removeAll(views);
            warnFileList.removeAll(views);
            parkFileList.removeAll(views);
        }
        downloadKeeper.removeJobs(views);
        // The event carries the whole input list, successes and failures alike.
        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_REMOTE_FILE_DELETED, views));

        return isDelAll;
    }

    /**
     * 处理双录设备的双删机制
     */
    public <T extends RemoteFile,R extends RemoteFile> void dealDoubleCamDelFile(List<T> oriList, List<R> delList) {
        Device curDev = cameraService.curConnectedDevice;
        if(curDev == null || !curDev.isDoubleCam() || curDev.devApiType != 2) return;//不是双录
        // Iterates a copy because judgeAndAddDelFile appends to delList, and changing a list while
        // a for-each loop walks it would throw ConcurrentModificationException.
        List<R> tmpList = new ArrayList<>(delList.size());
        tmpList.addAll(delList);
        for(RemoteFile remoteFile : tmpList) {
            // Only the direct neighbours (index − 1 and index + 1) are checked, so paired files
            // must sit next to each other in oriList.
            int index = oriList.indexOf(remoteFile);
            int preIndex = index - 1;
            int nextIndex = index + 1;
            if(preIndex >= 0) {
                judgeAndAddDelFile(oriList, delList, remoteFile, preIndex);
            }
            if(nextIndex <= oriList.size()-1) {
                judgeAndAddDelFile(oriList, delList, remoteFile, nextIndex);
            }
        }

        tmpList.clear();
    }

    /**
     * Adds oriList[index] to delList if its name, without the extension and the character before
     * it, matches remoteFile's name, or failing that if both have the same createTime. contains
     * prevents duplicates.
     */
    private <T extends RemoteFile,R extends RemoteFile> void judgeAndAddDelFile(List<T> oriList, List<R> delList, RemoteFile remoteFile, int index) {
        RemoteFile file = oriList.get(index);
        if(file != null) {
            /**
             * 先按照文件名称来判断
             * 如果名称不一致，再按照前后两个文件的时间是否一致来判断
             */
            try {
                // Example: for "ABC_0001F.MP4" the dot is at 9, so dotIndex is 8 and baseName is
                // "ABC_0001"; "ABC_0001R.MP4" gives the same base and is added.
                int dotIndex = remoteFile.name.lastIndexOf(".") - 1;
                String baseName = remoteFile.name.substring(0, dotIndex);
                // The neighbour's name is cut at the same index. If it is shorter, or a name has
                // no dot, substring throws, the exception is logged, and the createTime test below
                // decides.
                String otherBaseName = file.name.substring(0, dotIndex);
                if(otherBaseName.equals(baseName)) {
                    if(!delList.contains(file)) {
                        delList.add((R)file);
                    }

                    // Returns early after a name match so the time test is skipped.
                    return;
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
            }


            // The fallback runs when the names differ or the name comparison threw.
            if(file.createTime == remoteFile.createTime) {
                if(!delList.contains(file)) {
                    delList.add((R)file);
                }
            }
        }
    }

    public void downloadThumbnails(List<RemoteFile> views) {
        // Queues with the one-argument addJobs, the same form the full-list refresh uses.
        downloadKeeper.addJobs(views);
    }

    /**
     * 优先下载缩略图
     */
    public void downloadThumbnailsPrior(RemoteFile view) {
        VLog.v(TAG, "downloadKeeper prior:" + view.remoteUrl);
        // The true flag asks DownloadKeeper to treat this one thumbnail as a priority job, for
        // example a file the user just scrolled to.
        downloadKeeper.addJob(view, true);
    }

    public void downloadFile(RemoteFile view, final FileDonwloadListener listener) {
        // The listener is registered only around the downloadFilePrior call, so it receives only
        // callbacks the manager sends between these two lines.
        albumService.cameraDownloadMgr.registerFileDonwloadListener(listener);
        albumService.cameraDownloadMgr.downloadFilePrior(view);
        albumService.cameraDownloadMgr.unRegisterFileDonwloadListener(listener);
    }

    /**
     * Synchronized on this instance so that two stop calls do not interleave. The thumbnail queue
     * is paused and waited on before its jobs are cleared, then full-file downloads are stopped
     * and waited on.
     */
    public synchronized void stopAllDownload() {
        downloadKeeper.pauseAndWait();
        downloadKeeper.clearJobs();
        albumService.cameraDownloadMgr.stopDownloadAndWait();
    }

    @Subscribe
    public void onCameraMsg(CameraEBusMsg<Device> msg) {
        switch (msg.msgId) {
            // After a disconnect or a successful SD card format the device's files are gone, so
            // all four lists are emptied in place; copies already returned by the getters keep
            // their contents.
            case CameraEBusMsg.DEVICE_DISCONNECTED:
            case CameraEBusMsg.DEVICE_SDCARD_FORMAT_SUCCESS:
                synchronized (remoteListUpdateLocker) {
                    playbackFileList.clear();
                    eventFileList.clear();
                    warnFileList.clear();
                    parkFileList.clear();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so that no further device events reach this service while the keeper
        // is being destroyed.
        EventBus.getDefault().unregister(this);
        downloadKeeper.destory();
    }

    /**
     * Category codes used for fileType and in AlbumEBusMsg. RECYCLE_FILE through PARK_FILE (0–3)
     * also serve as the type argument for device paging, and ALL_FILE (4) marks an event covering
     * every list.
     */
    public static final int ALL_FILE = 4;          //所有文件

    public static final int RECYCLE_FILE = 0;          //回收文件

    public static final int PHOTO_FILE = 1;                 //照片

    public static final int WARN_FILE = 2;                 //报警文件

    public static final int PARK_FILE = 3;                 //停车文件
}
