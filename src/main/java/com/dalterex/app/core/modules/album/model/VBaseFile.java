/*
 * Base type for album media files on the phone; the naming suffixes, media and make type codes and
 * status values are declared here. Subclasses supply thumbnail, media type, deletion and position.
 * The concrete methods here (exists, thumbnaiExists, equals, hashCode, isDownloaded) reach state
 * only through getters, so a subclass that overrides those getters, as VImage does, has these
 * methods read its own fields. Files sort newest createTime first and are equal when their class
 * and local path match.
 */
package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;

import java.io.File;
import java.io.Serializable;

/**
 * description: 视频、图片文件通用类
 */
public abstract class VBaseFile implements Comparable<VBaseFile>, Serializable {

	private static String TAG = "VBaseFile";

	/**图片和视频文件格式命名约定 */
	public static final String SNAPSHOT_SUFFIX = "_snap.jpg";
	public static final String THUMB_SUFFIX = "_thumb.jpg";
	public static final String THUMB_BIG_SUFFIX = "_bigthumb.jpg";
	public static final String TMP_IMG_FILE_SUFFIX = "_tmp.jpg";
	public static final String TMP_FILE_SUFFIX = "_tmp.mp4";
	/**
	 * Matches text of the form video_ or img_, then 16 characters of digits, '-' or '|', an
	 * underscore and a number, the literal u_b_p_r_t_o, then one of u, o or d.
	 */
	protected static final String NAME_PATTERN = "(video|img)_([0-9|-]{16})_([0-9]+)_(u_b_p_r_t_o)_(u|o|d)";

    public static final int UNKNOWN_CAM = 0;//未知
    public static final int FRONT_CAM = 1;//前置摄像头
    public static final int REAR_CAM = 2;//后置摄像头
    public static final int LEFT_CAM = 3;//左摄像头
    public static final int RIGHT_CAM = 4;//右摄像头
    public static final int INNER_CAM = 5;//里面摄像头
    public static final int OUT_CAM = 6;//外面摄像头

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_GPS = 3;

    /**
     * Status codes held in status; isDownloaded treats only END_LOCAL_EXIST as downloaded, and
     * VImage.delete sets END_DELETED_BYUSER.
     */
    public static final int END_NEED_DOWNLOAD = 1;
    public static final int END_DOWNLOAD_FINISH = 2;
    public static final int END_SPACE_SMALL = 3;
    public static final int END_DOWNLOAD_TIMEOUT = 4;
    public static final int END_INVALID_SZIE = 5;
    public static final int END_LOCAL_EXIST = 6;
    public static final int END_RESOURCE_NULL = 7;
    public static final int END_DELETED_BYUSER = 8;


    /**
     * Type codes tested by isWarnFile (1), isEventFile (2 or 3), isRecycleFile (5) and isParkFile
     * (8) below.
     */
    public static final int TYPE_GSENSOR = 1;//全程，正常
    public static final int TYPE_BTN = 2;//按紧急按钮
    public static final int TYPE_SNAPSHOT = 3;//截屏
    public static final int TYPE_QUICK_RECORD = 4;//快速录像
    public static final int TYPE_DEV_RECYCLE = 5;//循环录像
    public static final int TYPE_OTHER = 6;//其它
    public static final int TYPE_EDIT = 7;//编辑
    public static final int TYPE_PARK = 8;//停车

    /**默认缩略图的宽度，高度会按比例计算，增加加载速度*/
    public static int THUMB_WIDTH = 384;
    /**
     * Both sizes are mutable statics; VImage passes only THUMB_WIDTH to ImgUtils.compressImage.
     */
    public static int THUMB_HEIGHT = 216;

    /**
     * Placeholders meaning no coordinate, and the initial longitude and latitude of every
     * instance.
     */
    public static final String NULL_LONGITUDE = "00000.00000";
    public static final String NULL_LATITUDE = "0000.00000";

    /**文件最小视为有效Size大小*/
    public final static int INVALID_FILE_SZIE = 1024;

    /**
     * Based only on status, not on whether the file exists on disk; getStatus is overridable, so a
     * subclass's own status field may be the one read.
     */
    public boolean isDownloaded(){
        return getStatus()  == END_LOCAL_EXIST;
    }



    public abstract Boolean makeFileThumbnailAndDuration();

    public abstract String getThumbnailPath();

    public abstract int getMediaType();

    public abstract boolean delete();

    public abstract int getPostion();

    public abstract void setPostion(int postion);


	/**
	 * These fields back the getters in this class; a subclass that redeclares a field and
	 * overrides its getter, as VImage does, leaves the base copy unread by those getters.
	 */
	private Long id;

	/**
	 * 文件所在手机中的绝对路径
	 */
	private String localUrl;

	/**
	 * Linux 中sd卡中相对路径
	 */
	private String remoteUrl;

	/**
	 * 文件名称
	 */
	private String name;

	/**
	 * 文件属性：是否加密
	 */
	private int fileAttr;

	/**
	 * 所占空间大小 单位：字节
	 */
	private long fileSize;

	/**
	 * 产生类型：手动，定时，优先
	 */
	private int makeType = 6;

	/**
	 * 图片或者视频
	 */
	private int mediaType = -1;

	/**
	 * 是否删除
	 */
	private boolean isDeleted = false;

	/**
	 * 视频位置：前、后、左、右、内、外
	 */
	private String location;

	/** 是否存在GPS */
	private int gpsType = 0;

	/** 经度 ,如：00000.00000 */
	private String longitude = NULL_LONGITUDE;

	/** 纬度 ,如：0000.00000 */
	private String latitude = NULL_LATITUDE;

	/** 创建时间*/
	private long createTime = 0;

    /**
     * 缩略图本地路径
     */
    private String thumbnailPath = "";

    /**辅助的头部索引-分类*/
    private int section;

    /**辅助文本:只有日期格式信息*/
    private String datetime;

    /**视频状态*/
    public int status;

	/**
	 * 根据父视频文件名称获取对应的缩略图绝对路径
	 * @param videoName
	 * @return
	 */
	public static String getThumbnailPath(String videoName){
		// Static helper: takes the file name from the path, drops its extension and appends
		// _thumb.jpg under APP_IMG_THUMB_PATH.
		return StorageMgr.APP_IMG_THUMB_PATH + FileUtils.getFileNameNoEx(FileUtils.getFileName(videoName))+THUMB_SUFFIX;
	}

    /**
     * 文件夹标识为紧急文件
     * @param mType
     * @return
     */
    public static boolean isEventFile(int mType){
        // Event files are the button and snapshot types, codes 2 and 3.
        return mType== VBaseFile.TYPE_BTN ||mType== VBaseFile.TYPE_SNAPSHOT;
    }

    public static boolean isRecycleFile(int mType){
        return mType== VBaseFile.TYPE_DEV_RECYCLE ;
    }

    public static boolean isParkFile(int mType){
        return mType== VBaseFile.TYPE_PARK ;
    }

    public static boolean isWarnFile(int mType){
        return mType== VBaseFile.TYPE_GSENSOR;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the local path, so objects that are equal under equals share a hash; a null
		// path hashes to 31 (31 * 1 + 0).
		result = prime * result + ((getLocalUrl() == null) ? 0 : getLocalUrl().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Exact class match, so instances of two different subclasses are never equal even with
		// the same local path.
		if (getClass() != obj.getClass()) return false;
		VBaseFile other = (VBaseFile) obj;
		if (getLocalUrl() == null) {
			if (other.getLocalUrl() != null) return false;
		} else if (!getLocalUrl().equals(other.getLocalUrl())) return false;
		return true;
	}

    @Override
    public int compareTo(VBaseFile another) {
        // Newer createTime sorts first; equal times give 0, which subclasses may break with a
        // tie-breaker.
        if(another.getCreateTime()>this.getCreateTime()){
            return 1;
        }else if(another.getCreateTime()==this.getCreateTime()){
            return 0;
        }else{
            return -1;
        }
    }

    public boolean exists() {
        // A null or empty local path counts as missing without touching the file system.
        if(StringUtils.isEmpty(getLocalUrl())){
            return false;
        }
        File file = new File(getLocalUrl());
        return file.exists();
    }

    public boolean thumbnaiExists() {
        // An empty thumbnail path is first filled from the local path via the static helper, then
        // the existence check uses the overridden getThumbnailPath.
        if(StringUtils.isEmpty(getThumbnailPath())){
            setThumbnailPath(getThumbnailPath(getLocalUrl()));
        }
        File file = new File(getThumbnailPath());
        return file.exists();
    }

    public Long getId() {
        return id;
    }

    /**
     * id stays null until set; this setter takes a primitive long, so it cannot put null back.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFileAttr() {
        return fileAttr;
    }

    public void setFileAttr(int fileAttr) {
        this.fileAttr = fileAttr;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getMakeType() {
        return makeType;
    }

    public void setMakeType(int makeType) {
        this.makeType = makeType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getGpsType() {
        return gpsType;
    }


    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getStatus(){
        return this.status;
    }

    public void setStatus(int sta){
        this.status = sta;
    }
}
