/*
 * Keeps the app's local album of images and videos in step with the user folders on disk and with
 * the image and video DAOs, and holds sorted in-memory lists that callers read through copying
 * getters. At startup init sets thumbnail sizes, creates the DAOs and starts a watcher on the user
 * root folder. initDelay then syncs the bundled music assets, moves media out of older folder
 * layouts, and reconciles the database against disk, parsing GPS tracks for videos and pruning
 * stale track files. The add paths (downloads, new saves) and the delete paths update the DAO, the
 * lists and fileChangDate, and post AlbumEBusMsg events on the default EventBus. The lists are
 * shared between threads, so most writers guard them with fileListLock.
 */
package com.dalterex.app.core.modules.album.service;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.FileObserver;
import android.util.DisplayMetrics;

import com.dalterex.app.core.fw.base.MyFileFactory;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.libs.maps.localtion.JpegGpsInfo;
import com.dalterex.app.core.modules.album.db.VImageDaoPlus;
import com.dalterex.app.core.modules.album.db.VVideoDaoPlus;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.DayVTrack;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.utils.SystemUtils;
import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 管理本地视频和图片
 */

public class LocalResService extends AbsService {


    private static String TAG = "LocalResService";

    /**
     * Kept sorted with Collections.sort after every insert. It is replaced wholesale during
     * scanLocalFiles, so readers should go through getDbAllVideos rather than hold this reference.
     */
    public List<VVideo> dbAllVideos = new ArrayList<>();
    public List<VImage> dbAllImages = new ArrayList<>();
    /**
     * Absolute paths of track files that belong to a known video, filled by doFileExistCheck.
     * cleanTrackFile deletes every other file in the track folder, so this set must be filled
     * before that cleanup runs.
     */
    public HashSet<String> needTrackPath =new HashSet<>();
    public VImageDaoPlus imageDao;
    public VVideoDaoPlus videoDao;
    /**
     * Watches only USER_PATH_ROOT itself; an Android FileObserver on a directory does not report
     * events from its subfolders.
     */
    private FileObserver fileObserver;
    private DisplayMetrics dm;

    /**
     * Guards dbAllImages, dbAllVideos and, in most writers, warnVideoFiles. Both the FileObserver
     * thread (through deleteFile) and the download and save callers mutate these lists.
     */
    private Object fileListLock = new Object();

   /**
    * Created in initDelay, before scanLocalFiles runs. doFileExistCheck dereferences it for
    * videos, so a scan that ran earlier would fail.
    */
   private  GpsDataPhraseHandler gpsDataPhraseHandler;

    /**
     * resType values. 1 and 2 equal VBaseFile.MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO.
     */
    public static final int RES_TYPE_IMG = 1;
    public static final int RES_TYPE_VIDEO = 2;
    /**
     * Has no media-type counterpart. The query methods read it as warning-flagged videos, and
     * queryResCount also adds the warning images.
     */
    public static final int RES_TYPE_WARN = 3;


    /**
     * Videos whose makeType is 1. It gets an extra entry whenever a warning video is added to
     * dbAllVideos, and loses it again on delete.
     */
    public List<VVideo> warnVideoFiles = new ArrayList<>();
    /**
     * Wall-clock millis of the last add or delete, so readers can compare it with a value they
     * saved earlier to see whether the album changed.
     */
    public long fileChangDate = 0;


    public LocalResService(Context context) {
        super(context);
    }

    @Override
    protected void init() {

        // dm is needed only here, to compare the screen against the thumbnail size.
        dm = SystemUtils.getDisplaySize(context);

        // THUMB_WIDTH and THUMB_HEIGHT are static, so doubling them changes the size for every
        // VBaseFile. For example, if THUMB_WIDTH were 200, a 1080-pixel-wide screen exceeds 1000,
        // and the thumbnails become 400 wide.
        if(dm.widthPixels>VBaseFile.THUMB_WIDTH*5||dm.heightPixels>VBaseFile.THUMB_HEIGHT*5){
            VBaseFile.THUMB_WIDTH *= 2;
            VBaseFile.THUMB_HEIGHT *=2;
        }


        videoDao =new VVideoDaoPlus();
        imageDao =new VImageDaoPlus();


        // Started before any scan, so a file deleted while initDelay is still reconciling is
        // already routed to deleteFile.
        fileObserver =new LocalResFileObserver(StorageMgr.USER_PATH_ROOT);
        fileObserver.startWatching();

    }

    @Override
    protected void initDelay() {
        if(!VParams.getParam("app_last_version_tagboolean", false)){
            VParams.setParam("app_last_version_tagboolean",true);
        }
        gpsDataPhraseHandler =new GpsDataPhraseHandler();
        // Runs outside the try below. Its own catch keeps a music failure from stopping the album
        // merge and scan.
        scanMusicFile();
        try{
            // The merge must come before scanLocalFiles so that the moved files are in the scanned
            // folders when the DAO is reconciled. Any exception from either step is only logged,
            // leaving the lists as they were.
            mergeAlbum();
            scanLocalFiles();
        }catch (Exception e){
            VLog.v(TAG, "handle file exp:", e);
        }
    }

    /**
     * Moves media from a legacy root (external storage plus the app mode name) into the current
     * user folders. On Android R and later it also moves the three *_OLD folders into their new
     * locations.
     */
    private void mergeAlbum() {
        String appOldRootPath =Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DalterexSDK.appMode.name() + File.separator;
        File appOldRootDir =new File(appOldRootPath);
        // Skipped when the legacy root is the current root, since the move would then target
        // itself. It is also skipped when the legacy root is missing or is not a directory.
        if(!appOldRootPath.equalsIgnoreCase(StorageMgr.USER_PATH_ROOT )  && appOldRootDir.exists()&& appOldRootDir.isDirectory()){
            FileUtils.moveDirectory(appOldRootPath + "Image", StorageMgr.USER_IMG_PATH);
            FileUtils.moveDirectory(appOldRootPath + "Video", StorageMgr.USER_VIDEO_PATH);
            FileUtils.moveDirectory(appOldRootPath + "Track", StorageMgr.USER_TRACk_PATH);
            // The "gps" and "Track" folders both end up in the same track folder.
            FileUtils.moveDirectory(appOldRootPath + "gps", StorageMgr.USER_TRACk_PATH);
            if(!DalterexSDK.appMode.name().equals(DalterexSDK.appMode.album)){
               appOldRootDir.delete();
            }

            VLog.i(TAG, "move local res to new folder.");
        }

        if (CommonUtil.isAndroid_R_AndLater()) {
            FileUtils.moveDirectory(StorageMgr.USER_IMG_PATH_OLD,  StorageMgr.USER_IMG_PATH);
            FileUtils.moveDirectory(StorageMgr.USER_VIDEO_PATH_OLD,  StorageMgr.USER_VIDEO_PATH);
            FileUtils.moveDirectory(StorageMgr.USER_TRACk_PATH_OLD,  StorageMgr.USER_TRACk_PATH);
            VLog.i(TAG, "move local res to android R folder.");
        }

    }


    /**
     * Copies every asset under testimg into the user image folder, or into the video folder when
     * the name ends in "mp4". A file whose destination already exists is not overwritten.
     */
    private void prepareTestFile() {
        String[] listFiles;
        try {
            listFiles = this.context.getResources().getAssets().list("testimg");

                if (listFiles.length > 0) {
                    for (int i = 0; i < listFiles.length; i++) {
                        String destPath =StorageMgr.USER_IMG_PATH + FileUtils.getFileName(listFiles[i]);
                        if(listFiles[i].toLowerCase().endsWith("mp4")){
                            destPath = StorageMgr.USER_VIDEO_PATH + FileUtils.getFileName(listFiles[i]);
                        }
                        if(!new File(destPath).exists()){
                            InputStream in = this.context.getResources().getAssets().open("testimg" + File.separator +listFiles[i]);
                            FileOutputStream out =new FileOutputStream(destPath) ;
                            byte[] buf = new byte[1024 * 7];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            out.close();
                            in.close();
                        }
                        // A copied file named like 3.jpg is also copied into the skin resource
                        // folder, unless one is already there.
                        File checkLogoFile =new File(StorageMgr.APP_SKIN_RES_PATH+"3.jpg");
                        if((!checkLogoFile.exists())&&destPath.endsWith("3.jpg")&&destPath.endsWith("3.jpg")){
                            FileUtils.copyFile(destPath,checkLogoFile.getAbsolutePath());
                        }
                    }
                }
        } catch (IOException e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * Makes the music thumb folder mirror the bundled assets/music. An asset is copied when it is
     * missing or differs in byte length, and any audio file in the folder with no matching asset
     * is deleted. Matching is by exact, case-sensitive file name.
     */
    private void scanMusicFile() {
        try{
            VLog.v(TAG, "scanMusicFile: ");
            // Lists only names that FileUtils.isAudio accepts. Other files in the folder are
            // neither compared nor deleted.
            String[] thumbMusicFiles = new File(StorageMgr.APP_MUSIC_THUMB_PATH).list((dir, name) -> FileUtils.isAudio(name));
            AssetManager assetManager = this.context.getAssets();
            String[] bundleMusicFiles = assetManager.list("music");
            for (int i = 0; i < bundleMusicFiles.length; i++) {
                VLog.v(TAG, ": " + bundleMusicFiles[i]);
                boolean findIn = false;
                for (int j = 0; j < thumbMusicFiles.length; j++) {
                    if (bundleMusicFiles[i].equals(thumbMusicFiles[j])) {
                        findIn = true;
                        break;
                    }
                }
                boolean needCopy = !findIn;
                if (!needCopy) {
                    AssetFileDescriptor fileDescriptor = assetManager.openFd("music/" + bundleMusicFiles[i]);
                    File existFile = new File(StorageMgr.APP_MUSIC_THUMB_PATH + bundleMusicFiles[i]);
                    // Byte length is the only sameness test. For example, a 4096-byte asset over a
                    // 4000-byte local file is recopied, while a changed file of the same size is
                    // kept.
                    needCopy = existFile.length() != fileDescriptor.getLength();
                    fileDescriptor.close();
                }
                // need copy
                if (needCopy) {
                    VLog.v(TAG, "copy: " + bundleMusicFiles[i]);
                    // The old file is deleted first, so that FileOutputStream writes a fresh file.
                    // If the copy then fails, the name is simply missing until the next run.
                    FileUtils.deleteFile(StorageMgr.APP_MUSIC_THUMB_PATH + bundleMusicFiles[i]);
                    InputStream is = null;
                    FileOutputStream os = null;
                    try {
                        is = assetManager.open("music/" + bundleMusicFiles[i]);
                        File destFile = new File(StorageMgr.APP_MUSIC_THUMB_PATH + bundleMusicFiles[i]);
                        os = new FileOutputStream(destFile);
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                        }
                    } catch (Exception e) {
                        // a failed copy is skipped
                    } finally {
                        IoUtils.closeSilently(is);
                        IoUtils.closeSilently(os);
                    }

                }
            }
            // The second pass removes leftovers. For example, if the folder holds a.mp3 and b.mp3
            // but the assets hold only a.mp3, then b.mp3 is deleted.
            for (int j = 0; j < thumbMusicFiles.length; j++) {
                boolean findIn = false;
                for (int i = 0; i < bundleMusicFiles.length; i++) {
                    if (thumbMusicFiles[j].equals(bundleMusicFiles[i])) {
                        findIn = true;
                        break;
                    }
                }
                if (!findIn) {
                    VLog.v(TAG, "deleteFile: " + thumbMusicFiles[j]);
                    FileUtils.deleteFile(StorageMgr.APP_MUSIC_THUMB_PATH + thumbMusicFiles[j]);
                }
            }
        }catch (Exception e){
            VLog.e(TAG,e );
        }


    }

    /**
     * Rebuilds both in-memory lists from the DAO, reconciles them against disk, then makes
     * thumbnails and durations. Files that cannot be processed are deleted, and
     * RESOURCE_ALL_THUMB_CRETED is posted at the end.
     */
    private void scanLocalFiles() {
        // addAll appends to whatever is already in the list, outside fileListLock.
        warnVideoFiles.addAll(videoDao.findWarnVideo());
        List<VImage> imageFiles = imageDao.findAll();
        dbAllImages = new ArrayList<>(imageFiles.size());
        dbAllImages.addAll(imageFiles);
        // dbAllImages is assigned before this call, so newFileSave inside the check prepends to
        // this same list.
        dbAllImages = doFileExistCheck(dbAllImages, RES_TYPE_IMG,imageDao);
        Collections.sort(dbAllImages);
        List<VVideo> videoFiles = videoDao.findAll();
        dbAllVideos = new ArrayList<VVideo>(videoFiles.size());
        dbAllVideos.addAll(videoFiles);
        dbAllVideos = doFileExistCheck(dbAllVideos, RES_TYPE_VIDEO, videoDao);
        Collections.sort(dbAllVideos);
        // Must follow both checks, because needTrackPath is filled by the video pass of
        // doFileExistCheck.
        cleanTrackFile();
        //field文件删除状态处理
        List<VBaseFile> errorFile =new ArrayList<>();
        // Sized for the worst case, where every image and video passes.
        List<String> needScanFile = new ArrayList<>(dbAllImages.size()+dbAllVideos.size());
       for(VImage image : getDbAllImages()){
           if(!image.makeFileThumbnailAndDuration()){
                errorFile.add(image);
            }
           else{
               needScanFile.add(image.getLocalUrl());
           }
            
        }

        for(VVideo video: getDbAllVideos()){
            // Records whether a duration was already known before this pass. The DAO is saved only
            // when makeFileThumbnailAndDuration fills in a duration that was 0 before, which
            // avoids a write for every video.
            boolean needDbUpt =video.getDuration()>0;
            if(!video.makeFileThumbnailAndDuration()){
                errorFile.add(video);
            }
            else{
                needScanFile.add(video.getLocalUrl());
                if(!needDbUpt&&video.getDuration()>0){
                    videoDao.save(video);
                }
            }
        }
        // All good paths go to imageDao.scanFileByPath in a single call, for images and videos
        // alike.
        if(needScanFile.size()>0){
            imageDao.scanFileByPath(context,  needScanFile.toArray(new String[needScanFile.size()]));
        }

        // A file whose thumbnail or duration fails is removed from disk, the DAO and the lists,
        // and a delete event is posted for each one.
        if (!errorFile.isEmpty()) {
            deleteAlbumFiles(errorFile);
        }
        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_ALL_THUMB_CRETED, null));
    }

    /**
     * Reconciles one media type in three steps. It adds large disk files that are missing from the
     * DAO, removes DAO rows whose file is gone, and, for videos, makes sure a GPS track exists,
     * recording it in needTrackPath. It returns the same list instance it was given.
     */
    private <T>List<T> doFileExistCheck(List<T> dbFileLis ,int resType, Object daoObj){
        String scanPath = RES_TYPE_IMG==resType? StorageMgr.USER_IMG_PATH : StorageMgr.USER_VIDEO_PATH;
        File[] fileLis = new File(scanPath).listFiles();
        // Short-cut: with more than 50 files and a count equal to the DAO list, the lists are
        // taken as in sync. For example, 60 files and 60 rows return at once, which skips the
        // missing, dangling and track passes, so needTrackPath gets nothing from this call.
        if(fileLis!=null&&fileLis.length>50 && fileLis.length ==dbFileLis.size()){
            return  dbFileLis;
        }
        // 检查文件丢失
        HashSet<String> fileSet =new HashSet<>();
        // Lookup set of DAO paths, so that each disk file is checked in constant time.
        for(VBaseFile  vBaseFile: (List<VBaseFile>) dbFileLis){
            fileSet.add(vBaseFile.getLocalUrl());
        }
        if (fileLis != null && fileLis.length > 0) {
            for (int i = 0; i < fileLis.length; i++) {
                File existFile = fileLis[i];
                // Any regular file ending in _tmp.mp4 in the scanned folder is deleted, whatever
                // the resType.
                if(existFile.isFile() && existFile.getName().endsWith("_tmp.mp4")){
                    existFile.delete();
                }
                else if(MyFileFactory.phaserFileType(existFile.getAbsolutePath())==resType){
                    File flagFile=null,tmpFlagFile =null;
                    
                    // Two marker files per video. When neither exists, the tmp marker is created
                    // for this pass and renamed to the final marker at the end. If a tmp marker is
                    // found on entry, an earlier pass did not reach that rename, and the video is
                    // deleted and skipped.
                    if(resType ==RES_TYPE_VIDEO){
                        flagFile= new File(MyFileFactory.getFileFlagPath(existFile.getAbsolutePath(),true));
                        if(!flagFile.exists()){
                            tmpFlagFile= new File(MyFileFactory.getFileFlagPath(existFile.getAbsolutePath(),false));
                            if(tmpFlagFile.exists()){
                                if(existFile.isFile()){
                                    existFile.delete();
                                    continue;
                                }
                            }
                            else{
                                try {
                                    tmpFlagFile.createNewFile();
                                } catch (IOException e) {
                                }
                            }
                        }
                        else{
                            try {
                                flagFile.createNewFile();
                            } catch (IOException e) {
                            }
                        }
                    }
                    // 文件小于200k,忽略
                    if ((existFile.length() > 1024*200) && !fileSet.contains(existFile.getAbsolutePath())) {
                        // A file larger than 204800 bytes (200 × 1024) is added only when its path
                        // is not already in the DAO. newFileSave inserts it into the DAO, prepends
                        // it to the shared list and posts RESOURCE_COUNT_CHANGED.
                        VBaseFile baseFile = newFileSave(existFile.getAbsolutePath());
                        // newFileSave has already prepended the object to the same list during
                        // scanLocalFiles, so the contains check keeps it from being added twice.
                        // The instanceof check stops a file whose made type differs from resType
                        // from entering this list.
                        if(baseFile!=null && !dbFileLis.contains(baseFile) && ((resType==RES_TYPE_IMG && baseFile instanceof VImage) || (resType==RES_TYPE_VIDEO && baseFile instanceof VVideo))){
                            dbFileLis.add((T) baseFile);
                        }
                    }
                    // Only a tmp marker created or found in this pass is renamed, which marks the
                    // video as fully processed.
                    if(tmpFlagFile != null&&tmpFlagFile.exists()){
                        tmpFlagFile.renameTo(flagFile);
                    }
                }
            }
        }
        // 检查文件悬空
        if (!dbFileLis.isEmpty()) {
            // Matches are collected first and removed after the loop, because removing inside a
            // for-each over dbFileLis would throw ConcurrentModificationException.
            List<T> removeTheTmpList = new LinkedList<T>();
            for (T dbFile  : dbFileLis) {
                VBaseFile localFile = (VBaseFile) dbFile;
                // DAO rows whose file no longer exists are deleted by id from the DAO as well as
                // from the list.
                if (!FileUtils.isFileExist(localFile.getLocalUrl())) {
                    if (resType == RES_TYPE_IMG) {
                        ((VImageDaoPlus)daoObj).delete(localFile.getId());
                    } else {
                        ((VVideoDaoPlus)daoObj).delete(localFile.getId());
                    }
                    removeTheTmpList.add(dbFile);
                }
            }
            if(removeTheTmpList.size()>0){
                dbFileLis.removeAll(removeTheTmpList);
            }
        }
        // The cast is sound only because the early branches for videos put only VVideo entries in
        // this list.
        if(resType==RES_TYPE_VIDEO){
            for(VVideo videoFile: (List<VVideo>)dbFileLis){
                VTrack track =new  VTrack(videoFile.getLocalUrl());
                // An existing track is only recorded. A missing one is first built from the
                // video's own data through gpsDataPhraseHandler, and if that fails, a DayVTrack
                // spanning the video's start and end time is tried. A track path is kept only when
                // one of these succeeds.
                if(!track.exist()){
                    if(gpsDataPhraseHandler.phraseLocalVideoFile(videoFile.getLocalUrl(), track.localUrl, (int)videoFile.getDuration())){
                        needTrackPath.add(track.localUrl);
                    }
                    else{
                        DayVTrack dayVTrack =new DayVTrack(videoFile.getLocalUrl(),   videoFile.getStartTime(),videoFile.getEndTime());
                        if( dayVTrack.parseVideoGpsFile()){
                            needTrackPath.add(dayVTrack.localDayGpsFilePath);
                        }
                    }
                }
                else{
                    needTrackPath.add(track.localUrl);
                }
            }
        }
        return dbFileLis;
    }

    /**
     * Deletes every file in the track folder that is not in needTrackPath.
     */
    private void cleanTrackFile() {
        // 清除track文件
        if(needTrackPath.isEmpty()){
            return;
        }
        File[] trackFiles = new File(StorageMgr.USER_TRACk_PATH).listFiles();
        // Nothing is deleted when needTrackPath is empty or the folder holds fewer than 10
        // entries. For example, with 9 track files all of them stay.
        if(trackFiles==null|| trackFiles.length<10)
            return;
        for(File file :trackFiles){
            if(!needTrackPath.contains(file.getAbsolutePath())){
                file.delete();
            }
        }
    }

    /**
     * Registers a downloaded video from its final local file. The size and name come from the file
     * on disk, and the rest of the metadata from the remote record. Any other media type returns
     * null and changes nothing.
     */
    public VBaseFile newDownloadVideoTransf( RemoteFile 	remoteFile, File localFile ){
        VBaseFile newFile = null;
        // media type 2: video
        if (remoteFile.mediaType == RemoteFile.MEDIA_TYPE_VIDEO) {
            VVideo video = new VVideo();
            video.setCreateTime(remoteFile.createTime);
            video.setFileSize(localFile.length());
            video.setName(localFile.getName());
            video.setMakeType(remoteFile.makeType);
            video.setStatus(VBaseFile.END_DOWNLOAD_FINISH);
            video.setLocalUrl(localFile.getAbsolutePath());
            video.setPostion(remoteFile.postion);
            video.makeFileThumbnailAndDuration();
            // The DAO insert happens before the list update, so the list entry carries its
            // generated id.
            video.setId(videoDao.insert(video));
            newFile = video;
            // Adding at index 0 and then sorting gives the same order as a plain sort. The sort
            // alone decides where the item ends up.
            synchronized (fileListLock) {
                dbAllVideos.add(0, video);
                Collections.sort(dbAllVideos);
                // make type 1: warning video
                if (video.getMakeType() == 1) {
                    warnVideoFiles.add(0, video);
                    Collections.sort(warnVideoFiles);
                }
            }

            imageDao.scanFileByPath(context, video.getLocalUrl());
            fileChangDate = System.currentTimeMillis();
        }
        return newFile;
    }

    /**
     * Like newDownloadVideoTransf, but it also handles images. All fields, including the size and
     * the local path, are taken from the remote record's downloadPath rather than from the disk
     * file.
     */
    public VBaseFile newFileDownload(RemoteFile remoteFile) {
        VBaseFile newFile = null;
        if (remoteFile.mediaType == RemoteFile.MEDIA_TYPE_VIDEO) {
            VVideo video = new VVideo();
            newFile  = video;
            video.setCreateTime(remoteFile.createTime);
            video.setFileSize(remoteFile.fileSize);
            video.setName(remoteFile.name);
            video.setMakeType(remoteFile.makeType);
            video.setStatus(VBaseFile.END_DOWNLOAD_FINISH);
            video.setLocalUrl(remoteFile.downloadPath);
            video.setPostion(remoteFile.postion);
            video.makeFileThumbnailAndDuration();
            video.setId(videoDao.insert(video));
            synchronized (fileListLock){
                dbAllVideos.add(0, video);
                Collections.sort(dbAllVideos);
                if(video.getMakeType()== 1){
                    warnVideoFiles.add(0,video);
                    Collections.sort(warnVideoFiles);
                }
            }
        } else if (remoteFile.mediaType == RemoteFile.MEDIA_TYPE_IMAGE) {
            VImage imageFile = new VImage();
            newFile = imageFile;
            imageFile.setCreateTime(remoteFile.createTime);
            imageFile.setFileSize(remoteFile.fileSize);
            imageFile.setName(remoteFile.name);
            imageFile.setMakeType(remoteFile.makeType);
            imageFile.setStatus(VBaseFile.END_DOWNLOAD_FINISH);
            imageFile.setLocalUrl(remoteFile.downloadPath);
            imageFile.setPostion(remoteFile.postion);
            imageFile.makeFileThumbnailAndDuration();
            imageFile.setId(imageDao.insert(imageFile));
            synchronized (fileListLock){
                dbAllImages.add(0, imageFile);
                Collections.sort(dbAllImages);
            }
        }

        // newFile is dereferenced here, so only the video and image media types are handled.
        imageDao.scanFileByPath(context,newFile.getLocalUrl());
        fileChangDate =System.currentTimeMillis();

        return newFile;
    }

    public VBaseFile newFileSave(String filePath){
      return newFileSave(filePath,null);
    }

    /**
     * Builds a VBaseFile from a path through MyFileFactory. It applies the optional GPS fix,
     * inserts the file into the matching DAO and list, and posts RESOURCE_COUNT_CHANGED with the
     * new file. It returns null, changing nothing, when the factory does not support the type.
     */
    public VBaseFile newFileSave(String filePath, JpegGpsInfo  gpsInfo){
        VBaseFile newFile = MyFileFactory.makeFile(filePath );
        if(newFile!=null){
            if(gpsInfo!=null){
                newFile.setLatitude(gpsInfo.latitude);
                newFile.setLongitude(gpsInfo.longitude);
            }
            // The DAO insert and the list insert share the lock here, unlike the download paths,
            // which insert into the DAO outside it.
            synchronized (fileListLock){
                if( newFile.getMediaType() == VBaseFile.MEDIA_TYPE_IMAGE) {
                    newFile.setId(imageDao.insert((VImage) newFile));
                    dbAllImages.add(0, (VImage) newFile);
                    Collections.sort(dbAllImages);
                } else if (newFile.getMediaType() ==VBaseFile.MEDIA_TYPE_VIDEO) {
                    newFile.setId(videoDao.insert((VVideo) newFile));
                    dbAllVideos.add(0, (VVideo) newFile);
                    Collections.sort(dbAllVideos);
                    if(newFile.getMakeType() == 1){
                        warnVideoFiles.add(0, (VVideo) newFile);
                        Collections.sort(warnVideoFiles);
                    }
                }
            }
            EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_COUNT_CHANGED,newFile));
            imageDao.scanFileByPath(context, newFile.getLocalUrl());
            fileChangDate = System.currentTimeMillis();
       }else{
           VLog.w(TAG,"this file type is not support, file path:"+filePath);
       }
        return newFile;
    }

    /**
     * Reads straight from the DAO, not from the in-memory lists. Any resType other than 1, 2 or 3
     * returns null.
     */
    public List<? extends  VBaseFile> queryResTopSizeExist(int topSize ,int resType){
        if(resType ==RES_TYPE_VIDEO){
             return videoDao.findTopCount(topSize);
        }else if(resType ==RES_TYPE_IMG){
             return imageDao.findTopCount(topSize);
        }else if(resType ==RES_TYPE_WARN){
            List<VVideo> warnVideos = new ArrayList<>();
            warnVideos.addAll(videoDao.findTopWarnVideo(topSize));
            Collections.sort(warnVideos);
            // Sorting happens before truncation, so the first topSize entries in list order are
            // kept. subList returns a view backed by warnVideos.
            if(warnVideos.size()>topSize){
                warnVideos = warnVideos.subList(0, topSize);
            }
            return warnVideos;
        }
        return null;
    }

    /**
     * Paged counterpart of queryResTopSizeExist. topMinTime is passed to the DAO to continue from
     * the last page, and unknown types return null.
     */
    public List<? extends  VBaseFile>   queryResMoreSizeExist(int topSize, int resType, long topMinTime){

        if(resType ==RES_TYPE_VIDEO){
            return videoDao.findMoreCount(topSize, topMinTime);
        }else if(resType ==RES_TYPE_IMG){

           return imageDao.findMoreCount(topSize,topMinTime);
        }else if(resType ==RES_TYPE_WARN){
            List<VVideo> warnVideos = new ArrayList<>();
            warnVideos.addAll(videoDao.findMoreWarnVideoCount(topSize, topMinTime));
            Collections.sort(warnVideos);
            if(warnVideos.size()>topSize){
                warnVideos = warnVideos.subList(0, topSize);
            }
            return warnVideos;
        }
        return null;
    }


    public long  queryResCount( int resType){
        long count = 0;
        if(resType ==RES_TYPE_VIDEO){
             // The video count leaves out warning videos, which are counted under RES_TYPE_WARN
             // instead.
             count = videoDao.findNotWarnVideoCount();
        }else if(resType ==RES_TYPE_IMG){
            count = imageDao.count();
        }else  if(resType ==RES_TYPE_WARN){

            // The warning count adds warning images and warning videos together, while
            // RES_TYPE_WARN queries return only videos.
            count = imageDao.findWarnImageCount()+ videoDao.findWarnVideoCount();
        }
        return count;
    }

    /**
     * resType 1 is image, 2 is video. The disk file is removed first, and only the first list
     * entry with an equal path is dropped. Always returns true and always posts RESOURCE_COUNT_CHANGED with null,
     * even when nothing matched.
     */
    public boolean deleteFile(String filePath, int resType){
        // Deleting the disk file comes first and is not checked, so DAO and list cleanup happens
        // even when the file was already gone, as in the FileObserver path.
        FileUtils.deleteFile(filePath);
        VBaseFile deleteFile =null;
        if(resType ==RES_TYPE_IMG){
            synchronized (fileListLock){
                imageDao.deleteByLocalPath(filePath);
                for(int i=0;i<dbAllImages.size();i++){
                    VImage vImage = dbAllImages.get(i);
                    if(vImage.getLocalUrl().equals(filePath)){
                        dbAllImages.remove(i);
                        deleteFile = vImage;
                        break;
                    }
                }
            }
        }else if(resType == RES_TYPE_VIDEO){
            // The video DAO delete runs outside fileListLock, while the image branch deletes
            // inside it.
            videoDao.deleteByLocalPath(filePath);
            synchronized (fileListLock){
                for(int i=0;i<dbAllVideos.size();i++){
                    VVideo video = dbAllVideos.get(i);
                    if(video.getLocalUrl().equals(filePath)){
                        dbAllVideos.remove(i);
                        if(video.getMakeType()== 1){
                            // The warning list is searched by equals, so an entry is removed only
                            // when the warning list holds a matching object.
                            warnVideoFiles.remove(video);
                        }
                        deleteFile= video;
                        break;
                    }
                }
            }
        }
        // RESOURCE_LOCAL_FILE_DELETED carries the removed item, marked deleted, only when one was found.
        if(deleteFile != null){
            deleteFile.setDeleted(true);
            EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_LOCAL_FILE_DELETED,deleteFile));
        }

        fileChangDate = System.currentTimeMillis();

        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_COUNT_CHANGED,null));
        return true;
    }


    /**
     * Deletes each file from disk, the DAO and the in-memory lists by object equality, and posts
     * RESOURCE_LOCAL_FILE_DELETED per file. One RESOURCE_COUNT_CHANGED follows at the end, and the
     * method always returns true.
     */
    public boolean deleteAlbumFiles(List<VBaseFile> vBaseFiles){
        // Events are posted while the lock is held, so a subscriber that runs synchronously and
        // calls a locking getter on another thread could wait until this loop ends.
        synchronized (fileListLock){
           for (VBaseFile vBaseFile:vBaseFiles){
            FileUtils.deleteFile(vBaseFile.getLocalUrl());
            if(vBaseFile.getMediaType() == VBaseFile.MEDIA_TYPE_IMAGE){
                imageDao.delete(vBaseFile.getId());
                dbAllImages.remove(vBaseFile);
            }else if(vBaseFile.getMediaType() == VBaseFile.MEDIA_TYPE_VIDEO){
                videoDao.delete(vBaseFile.getId());
                dbAllVideos.remove(vBaseFile);
            }
               // The makeType test is not limited to videos, so an image with makeType 1 is also
               // passed to warnVideoFiles.remove.
               if(vBaseFile.getMakeType() == 1){
                   warnVideoFiles.remove(vBaseFile);
               }
               vBaseFile.setDeleted(true);
               EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_LOCAL_FILE_DELETED,vBaseFile));
        }

        }

        fileChangDate = System.currentTimeMillis();

        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_COUNT_CHANGED,null));

        return true;
    }


    /**
     *
     * @param  filePath
     * @param  fileType
     * @return 不考虑时间有效性，同一个视频取值一致
     */
    public String getFileThumbnail(String filePath,int fileType){
          // An existing thumbnail file is returned without consulting the DAO, so the answer for a
          // path does not depend on whether it is still registered.
          String thumPath_jpg= VBaseFile.getThumbnailPath(filePath);
          if(new File(thumPath_jpg).exists()){
            return thumPath_jpg;
        }
        // Falls back to the DAO record, and returns null when the path is not registered or when
        // fileType is neither image nor video.
        VBaseFile vBaseFile= null;
        if(fileType==RES_TYPE_IMG)
             vBaseFile = imageDao.findByLocalPath(filePath);
        else if(fileType==RES_TYPE_VIDEO)
             vBaseFile =videoDao.findByLocalPath(filePath);
        if(vBaseFile!=null){
            return getFileThumbnail(vBaseFile);
        }
        return null;
    }


    /**
     * Generates the thumbnail (and, for videos, the duration) if needed, and returns its path, or
     * null when generation fails.
     */
    public String getFileThumbnail(VBaseFile vBaseFile){

        if(vBaseFile.makeFileThumbnailAndDuration()){

            return vBaseFile.getThumbnailPath();
        }
        return  null;
    }


    /**
     * Returns a snapshot copy made under the lock, so callers can iterate while other threads add
     * or delete. Changing the returned list does not affect the album.
     */
    public List<VVideo> getDbAllVideos() {
        ArrayList<VVideo> tmpList =new ArrayList<>();
        synchronized (fileListLock){
            if(dbAllVideos!=null){
                tmpList =new ArrayList<>(dbAllVideos.size());
                tmpList.addAll(dbAllVideos);
            }
        }

        return tmpList;
    }

    public List<VImage> getDbAllImages() {
        ArrayList<VImage> tmpList =new ArrayList<>();
        synchronized (fileListLock){
            if(dbAllImages!=null){
                tmpList =new ArrayList<>(dbAllImages.size());
                tmpList.addAll(dbAllImages);
            }
        }
        return tmpList;
    }

    /**
     * The copy is made without fileListLock, unlike the other two getters.
     */
    public List<VVideo> getDbAllWarn(){
        List<VVideo> result = new ArrayList<>(warnVideoFiles.size());
        result.addAll(warnVideoFiles);
        return result;
    }

    /**
     * Turns external deletions inside the watched root into album deletes, so that the DAO and the
     * lists drop files removed by other apps or by the user.
     */
    private class LocalResFileObserver extends FileObserver {
        private String rootFolderPath;
        public LocalResFileObserver(String folderPath) {
            super(folderPath);
            this.rootFolderPath = folderPath;
        }

        @Override
        public void onEvent(int event, String path) {
            // Only an event value exactly equal to DELETE is handled; moves and other events are
            // ignored.
            if ((FileObserver.DELETE == event)) {
                int resType = -1;
                File file = new File(rootFolderPath, path);
                // The existence check skips events for paths that have since been recreated.
                if(!file.exists()){
                    String nullFilePath = file.getAbsolutePath();
                    // The type comes from the file name alone. Names that are neither image nor
                    // video leave resType at -1 and are ignored.
                    if (FileUtils.isImage(path)) {
                        resType = RES_TYPE_IMG;
                    } else if (FileUtils.isVideo(path)) {
                        resType = RES_TYPE_VIDEO;
                    }

                    if (resType !=-1) {
                        VLog.v(TAG, "file delete/move : " + event + ", absPath = " + nullFilePath);
                        deleteFile(nullFilePath, resType);
                    }
                }
            }
        }
    }

    /**
     * Stops the watcher and drops it, so that a later destroy call finds null and does nothing.
     */
    @Override
    protected void onDestroy() {
        if(fileObserver != null){
            fileObserver.stopWatching();
            fileObserver =null;
        }
    }

}
