/*
 * Describes one media file on the remote device as the album lists and downloads it. Local paths
 * for the download, the saved copy and the thumbnails are derived lazily from name and mediaType
 * and cached in their fields, so the first call fixes them. Download progress lives in downStatus
 * and downedSize, and localFile links the downloaded VBaseFile; isDownloaded and localDeleted read
 * and reset that link. Ordering puts the newest createTime first, while equality uses name,
 * createTime and both remote URLs.
 */
package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

/**
 * description:远程设备videoFile
 */
public class RemoteFile implements Comparable<RemoteFile>, Serializable {

    public static final int DOWN_STATUS_DONE = 4;

    public static final int DOWN_STATUS_CANCEL = 3;

    public static final int DOWN_STATUS_DOWNING = 2;

    public static final int DOWN_STATUS_WAIT = 1;

    public static final int DOWN_STATUS_FAILED = 5;

    /**文件名*/
    public String name;

    /**所占空间大小 单位：字节*/
    public long fileSize;

    /**图片或者视频*/
    public int mediaType = -1;

    /**app的标识*/
    public int fromSocType = -1;

    /** 视频文件生成类型*/
    public int makeType = 5;

    /**文件类型：紧急、常规文件*/
    public int folderType = 0;

    /**远程文件的绝对URL*/
    public String remoteUrl;

    public String remoteOrginUrl;

    /**远程的缩略图*/
    public String thumbnailRemotePath;

    /**下载缩略图到本地相对的路径*/
    public String thumbnailLocalPath;

    public String thumbnailBigLocalPath;

    /**已经下载的本地文件对象，关联过来的。存在了这个文件才有效，本地删除后就无效了*/
    public VBaseFile localFile ;

    public String datetime;

    public int index;

    /**创建时间*/
    public long createTime;
    /**位置*/
    public int postion = 0;
    /**辅助的头部索引-分类*/
    public int section;
    /**直接下载到的路径：路径+文件名，并不是转换以后的路径*/
    public String downloadPath;
    /**转换以后的保存的路径，*/
    public String savedPath;
    /**下载状态*/
    public int downStatus = DOWN_STATUS_WAIT;
    /**下载的大小*/
    public long downedSize = 0;

    public RemoteFile() {
    }

    /**
     * True only when localFile is set, not flagged deleted, and its local URL still exists on
     * disk.
     */
    public boolean isDownloaded() {
        boolean isDownloaded = localFile != null && !localFile.isDeleted();
        if (isDownloaded) {
            isDownloaded = new File(localFile.getLocalUrl()).exists();
        }
        return isDownloaded;
    }

    /**
     * Drops the link to the local copy and returns progress to waiting with zero bytes, the same
     * state a new instance starts in.
     */
    public void localDeleted() {
        localFile = null;
        downedSize = 0;
        downStatus = RemoteFile.DOWN_STATUS_WAIT;
    }

    /**
     * 下载到路径
     */
    public String getDownloadDestPath() {
        // Computed once: images go under USER_IMG_PATH, every other mediaType, including the
        // default -1, under USER_VIDEO_PATH, followed by the plain name.
        if (StringUtils.isEmpty(downloadPath)) {
                downloadPath = (mediaType==MEDIA_TYPE_IMAGE?StorageMgr.USER_IMG_PATH :StorageMgr.USER_VIDEO_PATH) + toMyFileNameFromat();
        }
        return downloadPath;
    }

    public String getConvertSavedPath(){
        String svaPath = getSavedPath();
        // Takes getSavedPath, which may fill savedPath first, and replaces its extension with .mp4
        // via FileUtils.getFileNameNoEx.
        svaPath = FileUtils.getFileNameNoEx(svaPath)+".mp4";
        return svaPath;
    }

    /**
     * 保存到本地的路径，如果是ts文件且开启了转换，将会转换成mp4
     */
    public String getSavedPath() {
        // Cached after the first call, so a later change to name, mediaType or the ts-to-mp4
        // setting does not alter it; name must be non-null when savedPath is still empty.
        if (StringUtils.isEmpty(savedPath)) {
                    savedPath = (mediaType==MEDIA_TYPE_IMAGE?StorageMgr.USER_IMG_PATH :StorageMgr.USER_VIDEO_PATH) + toMyFileNameFromat();
                    /**ts文件转换成mp4后的保存路径*/
                if (name.toLowerCase().endsWith("ts")
                        && AppLib.getInstance().funcMgr.appFunctions.isConvertTsToMp4()) {
                    // The check lowercases the name and only looks at its last two letters, e.g. a
                    // name ending in .TS gets its extension replaced by .mp4 when conversion is
                    // on.
                    savedPath = FileUtils.getFileNameNoEx(savedPath)+".mp4";
                }
            }
        return savedPath;
    }

    /**
     * 规划本地保存的文件名
     */
    public String toMyFileNameFromat(){
        // Local files keep the remote name unchanged.
        return this.name;
    }



    /**
     * 本地生辰的缩略图路径
     */
    public String getThumbnailLocalPath() {
        if (StringUtils.isEmpty(thumbnailLocalPath)) {
            // Device-side thumbnail path: DEV_IMG_THUMB_PATH plus the name without extension plus
            // _thumb.jpg; the big-thumbnail getter below uses _bigthumb.jpg in the same folder.
            thumbnailLocalPath =StorageMgr.DEV_IMG_THUMB_PATH+FileUtils.getFileNameNoEx(name)+VBaseFile.THUMB_SUFFIX;
        }
        return thumbnailLocalPath;
    }

    public String getBigThumbnailLocalPath() {
        if (StringUtils.isEmpty(thumbnailBigLocalPath)) {
            thumbnailBigLocalPath =StorageMgr.DEV_IMG_THUMB_PATH+FileUtils.getFileNameNoEx(name)+VBaseFile.THUMB_BIG_SUFFIX;
        }
        return thumbnailBigLocalPath;
    }

    public boolean isThumbnailExists() {
        File file = new File(getThumbnailLocalPath());
        return file.exists();
    }

    public boolean isThumbnailBigExists() {
        File file = new File(getBigThumbnailLocalPath());
        return file.exists();
    }

    public boolean isSomeThumbnailBigExists() {
        return isThumbnailExists()||isThumbnailBigExists();
    }

    /**
     * 拷贝设备端上的缩略图到本地app缩略图目录
     */
    public boolean copyThumbToLocalFile() {
        // isThumbnailExists runs first and fills thumbnailLocalPath, which the copy below reads as
        // its source. The copy into APP_IMG_THUMB_PATH is skipped when a file is already there,
        // and the result is true whenever the app copy exists or was copied.
        if (isThumbnailExists()) {
            String phonePath = StorageMgr.APP_IMG_THUMB_PATH
                    + FileUtils.getFileNameNoEx(name) +VBaseFile.THUMB_SUFFIX;
            File localFile = new File(phonePath);
            boolean result = localFile.exists();
            if (!result) {
                result = FileUtils.copyFile(thumbnailLocalPath, phonePath);
            }
            return result;
        }
        return false;
    }

    @Override
    public int compareTo(RemoteFile remoteFile) {
        // Newest createTime first. On equal times the smaller postion comes first.
        if (remoteFile.createTime > createTime) {
            return 1;
        } else if (remoteFile.createTime == createTime) {
            return Integer.compare(postion, remoteFile.postion);
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof RemoteFile)) return false;

        RemoteFile f1 = (RemoteFile)o;
        // Matches hashCode, which hashes the same four fields.
        return this.createTime==f1.createTime && Objects.equals(this.name,f1.name) && Objects.equals(this.remoteUrl,f1.remoteUrl)
                && Objects.equals(this.remoteOrginUrl,f1.remoteOrginUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name,createTime,remoteUrl,remoteOrginUrl);
    }

    /**
     * Same values as VBaseFile.MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO.
     */
    public static final int MEDIA_TYPE_IMAGE =1;
    public static final int MEDIA_TYPE_VIDEO =2;

}
