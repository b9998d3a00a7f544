/*
 * Holds metadata for one video file as a VBaseFile: local and remote paths, size, times, duration
 * in seconds, GPS coordinates and a thumbnail path. The File constructor fills in the name and
 * path and lets MyFileFactory parse the file name into fields. When the file exists, it also
 * records the size and calls makeFileThumbnailAndDuration. That method reads the duration,
 * resolves the thumbnail path lazily through getThumbnailPath and builds the thumbnail when none
 * is on disk yet. delete removes the video and its thumbnail, and compareTo breaks ties from the
 * base order by id.
 */
package com.dalterex.app.core.modules.album.model;

import android.graphics.Bitmap;

import com.dalterex.app.core.fw.base.MyFileFactory;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.utils.ImgUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.core.utils.VideoUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.video.VideoLib;

import java.io.File;

public class VVideo extends VBaseFile {

    public static final int CODE_RATE_BIG = 1;
    public static final int CODE_RATE_SMALL = 2;
    public static final int CODE_RATE_NORMAL = 3;
    private static final int gpsType = 0;
    private static final String TAG = "VVideo";

    private Long id;
    private String localUrl;
    private String remoteUrl;
    private String name;
    private String datetime;
    private long fileSize;
    private int status;
    private int fileAttr;
    private int makeType = 6;
    private int mediaType = -1;//video, Image
    private int section;
    private int codeRate = CODE_RATE_NORMAL;//视频码率 high, low
    /**
     * Default coordinate strings held by longitude and latitude until a position is set.
     */
    public static final String NULL_LONGITUDE = "00000.00000";
    public static final String NULL_LATITUDE = "0000.00000";

    private long startTime = 0;
    private long endTime = 0;
    /**
     * A value of 0 or less makes makeFileThumbnailAndDuration read the length from the file.
     */
    private long duration = 0;//in seconds

    private boolean isDeleted;
    private int postion;//视频所在列表的位置

    private String location;
    private String longitude = NULL_LONGITUDE;
    private String latitude =NULL_LATITUDE ;
    private long createTime = 0;
    /**
     * Empty means not yet resolved; getThumbnailPath fills it on first call.
     */
    private String thumbnailPath = "";

    public VVideo(){
        this.mediaType = MEDIA_TYPE_VIDEO;
    }

    /**
     * Copies each argument as given without touching the disk; datetime and section keep their
     * defaults.
     */
    public VVideo(int codeRate, long startTime, long endTime, long duration, Long id, String localUrl, String remoteUrl, String name, int fileAttr, long fileSize, int makeType, int mediaType, boolean isDeleted, int postion, String location, String longitude, String latitude, long createTime, String thumbnailPath, int status) {
        this.codeRate = codeRate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.id = id;
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
        this.name = name;
        this.fileAttr = fileAttr;
        this.fileSize = fileSize;
        this.makeType = makeType;
        this.mediaType = mediaType;
        this.isDeleted = isDeleted;
        this.postion = postion;
        this.location = location;
        this.longitude = longitude;
        this.latitude = latitude;
        this.createTime = createTime;
        this.thumbnailPath = thumbnailPath;
        this.status = status;
    }

    public VVideo(File file){
        this.mediaType = MEDIA_TYPE_VIDEO;
        this.name = file.getName();
        this.localUrl = file.getAbsolutePath();
        // name and localUrl are already set when MyFileFactory.phraseMyVideoFileName receives this
        // object.
        MyFileFactory.phraseMyVideoFileName(this);
        // For a missing file the size stays 0 and no thumbnail or duration is produced.
        if (file.exists()) {
            this.fileSize = file.length();
            makeFileThumbnailAndDuration();
        }
    }

    @Override
    public Boolean makeFileThumbnailAndDuration() {
        // Returns false when there is no local path or no file at it.
        if (StringUtils.isEmpty(localUrl) || !new File(localUrl).exists()){
            return false;
        }
        if (this.duration <=0) {
            // Integer division by 1000 keeps whole seconds, so 61999 becomes 61, matching the
            // field's seconds unit.
            this.duration = VideoUtils.getDuration(this.localUrl)/1000;
        }

        // getThumbnailPath also stores the derived path in thumbnailPath, so later calls reuse it.
        this.thumbnailPath = getThumbnailPath();

        if (!new File(this.thumbnailPath).exists()){
            Bitmap bitmap = ImgUtils.getImageThumbnailByOs(localUrl, THUMB_WIDTH,THUMB_HEIGHT);
            // When the OS gives no bitmap, VideoLib extracts the frame at 0.0 seconds at
            // THUMB_WIDTH x THUMB_HEIGHT, and only a return code of 0 counts as success.
            if (bitmap == null) {
                int retCode = VideoLib.getInstance().extractImgFromVideo(this.localUrl,
                        this.thumbnailPath,
                        THUMB_WIDTH + "x" + THUMB_HEIGHT, 0.0F);
                return retCode == 0;
            }else{
                // This branch reports true after handing the bitmap to saveBitmapToFile.
                ImgUtils.saveBitmapToFile(bitmap,this.thumbnailPath);
            }
            return true;
        }else {
            // An existing thumbnail is reused and never regenerated here.
            VLog.v(TAG," file thumb is exist: "+this.thumbnailPath);
            return true;
        }
    }

    @Override
    public boolean delete() {
        // The thumbnail is removed whether or not the video deletion worked. Only the video result
        // is returned, only success sets status to END_DELETED_BYUSER, and isDeleted is left
        // unchanged.
        boolean isSuccess = FileUtils.deleteFile(this.localUrl);
        if (!StringUtils.isEmpty(this.thumbnailPath)) {
            FileUtils.deleteFile(this.thumbnailPath);
        }
        if (isSuccess) {
            this.status = END_DELETED_BYUSER;
        }
        return isSuccess;
    }

    @Override
    public int compareTo(VBaseFile o) {
        // Ties from the base order are broken by id with the argument first, which gives
        // descending ids. With this id 5 against 9, 9.compareTo(5) is 1, so 9 sorts first. If
        // either id is null, the tie stays 0.
        int cmp = super.compareTo(o);
        if (cmp == 0){
            if (o.getId() != null && this.id !=null){
                return o.getId().compareTo(this.id);
            }
            return cmp;
        }else {
            return cmp;
        }
    }

    @Override
    public String getThumbnailPath() {
        // The path is APP_IMG_THUMB_PATH plus the name without its extension plus _thumb.jpg, so
        // clip.mp4 gives clip_thumb.jpg in that directory.
        if (StringUtils.isEmpty(this.thumbnailPath)) {
            this.setThumbnailPath(StorageMgr.APP_IMG_THUMB_PATH+ FileUtils.getFileNameNoEx(getName())+"_thumb.jpg");
        }
        return this.thumbnailPath;
    }

    public int getCodeRate() {
        return codeRate;
    }

    public void setCodeRate(int codeRate) {
        this.codeRate = codeRate;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getLocalUrl() {
        return localUrl;
    }

    @Override
    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    @Override
    public String getRemoteUrl() {
        return remoteUrl;
    }

    @Override
    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getFileAttr() {
        return fileAttr;
    }

    @Override
    public void setFileAttr(int fileAttr) {
        this.fileAttr = fileAttr;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int getMakeType() {
        return makeType;
    }

    @Override
    public void setMakeType(int makeType) {
        this.makeType = makeType;
    }

    /**
     * Always reports MEDIA_TYPE_VIDEO; the stored mediaType is not read here.
     */
    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    @Override
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean getIsDeleted() {
        return this.isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public long getCreateTime(){return createTime;}

    @Override
    public void setCreateTime(long createTime){this.createTime = createTime;}

    @Override
    public void setThumbnailPath(String path) {
        this.thumbnailPath = path;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Unlike the setId(long) override, this accepts null, which makes compareTo skip the id
     * tiebreak.
     */
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public int getPostion() {
        return postion;
    }

    @Override
    public void setPostion(int postion) {
        this.postion = postion;
    }
}
