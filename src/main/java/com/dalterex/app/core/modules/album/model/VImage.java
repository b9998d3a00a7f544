/*
 * One image file on the phone, with its own copies of the base fields and getters that override
 * the base ones, so base methods such as exists, equals and isDownloaded read this class's values.
 * The File constructor fills name and path, runs the object through
 * MyFileFactory.phraseMyImgFileName, and if the file exists records its size and builds a
 * thumbnail. The long constructor sets fields from explicit values. Thumbnails live under
 * APP_IMG_THUMB_PATH and are produced by ImgUtils.compressImage at THUMB_WIDTH.
 */
package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.fw.base.MyFileFactory;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.utils.ImgUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.File;

/**
 * 文件对象, 为一个单独的图片文件
 *
 */
public class VImage extends VBaseFile {

	/**
	 * Private copies that shadow the base constants with the same values.
	 */
	private static final String NULL_LATITUDE = "0000.00000";
	private static final String NULL_LONGITUDE = "00000.00000";
	private static final String TAG = "VImage";

	/**
	 * Fields from here on shadow the base class's private fields of the same names; getSection and
	 * getDatetime are not overridden, so they still return the base values, not the section and
	 * datetime declared below.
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
     * 位置
     */
    private int postion = 0;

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

    /**图片文件的状态*/
    private int status;

	/**
	 * 缩略图本地路径
	 */
	private String thumbnailPath = "";

    /**辅助的头部索引-分类*/
    private int section;

    /**辅助文本:只有日期格式信息*/
    private String datetime;


	public VImage() {
        this.mediaType = MEDIA_TYPE_IMAGE;
	}

	/**
	 * phraseMyImgFileName is called after name and localUrl are set and before size and thumbnail
	 * are read; for a missing file the size stays 0 and no thumbnail is made.
	 */
	public VImage(File file) {
        this.mediaType = MEDIA_TYPE_IMAGE;
	    this.name = file.getName();
	    this.localUrl = file.getAbsolutePath();
        MyFileFactory.phraseMyImgFileName(this);
		if (file.exists()) {
	        this.fileSize = file.length();
	        makeFileThumbnailAndDuration();
        }
	}

    /**
     * Sets every field except remoteUrl, section and datetime; the mediaType argument is stored as
     * given, though getMediaType always answers MEDIA_TYPE_IMAGE.
     */
    public VImage(Long id, String localUrl, String name, int fileAttr,
                     long fileSize, int makeType, int mediaType,int postion,
                     String location, int gpsType,String longitude, String latitude,
                     long createTime, String thumbnailPath,int status) {
        this.id = id;
        this.localUrl = localUrl;
        this.name = name;
        this.fileAttr = fileAttr;
        this.fileSize = fileSize;
        this.makeType = makeType;
        this.mediaType = mediaType;
        this.postion = postion;
        this.location = location;
        this.gpsType = gpsType;
        this.longitude = longitude;
        this.latitude = latitude;
        this.createTime = createTime;
        this.thumbnailPath = thumbnailPath;
        this.status = status;
    }

	@Override
	public Boolean makeFileThumbnailAndDuration() {
        // Returns false when localUrl is empty or the file is missing, true when the thumbnail
        // already exists, otherwise compressImage's result; any Throwable from compression is
        // logged and gives false. No duration is computed.
        if (StringUtils.isEmpty(localUrl)) {
            return false;
        }
        File func = new File(localUrl);
        if (func.exists()) {
            // The thumbnail file name comes from name, not from localUrl, so name must be set
            // first, as the File constructor does.
            thumbnailPath = getThumbnailPath();
            if (!new File(thumbnailPath).exists()) {
                try {
                    return ImgUtils.compressImage(localUrl, thumbnailPath,
                            THUMB_WIDTH);
                } catch (Throwable ex) {
                    VLog.e(TAG, ex);
                }
            } else {
                VLog.v(TAG, " file thumb is exist: " + thumbnailPath);
                return true;
            }
        }
        return false;
	}

    @Override
    public String getThumbnailPath() {
        // Computed once from name, not from the local path, and cached in thumbnailPath.
        if(StringUtils.isEmpty(thumbnailPath)){
            setThumbnailPath(StorageMgr.APP_IMG_THUMB_PATH + FileUtils.getFileNameNoEx(getName())+THUMB_SUFFIX);
        }
        return thumbnailPath;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
	public boolean delete() {
		// The thumbnail is deleted only if thumbnailPath is already set, and its result is
		// ignored; status becomes END_DELETED_BYUSER only when the image itself was deleted.
		boolean isSuccess = FileUtils.deleteFile(this.localUrl);
		if (!StringUtils.isEmpty(thumbnailPath)) {
			FileUtils.deleteFile(thumbnailPath);
		}
		if (isSuccess) {
			status = END_DELETED_BYUSER;
		}
		return isSuccess;
	}

    @Override
    public int compareTo(VBaseFile another) {
        // On equal createTime, a larger id on the other object gives 1, a smaller one -1, an
        // equal one 0. If either id is null, the result stays 0.
        int result = super.compareTo(another);
        if(result==0){
            if(another.getId()!=null&&this.id!=null){
                return another.getId()>this.id?1:(another.getId()<this.id?-1:0);
            }
        }
        return result;
    }

	public Long getId() {
		return id;
	}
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getGpsType() {
		return gpsType;
	}

	public void setGpsType(int gpsType) {
		this.gpsType = gpsType;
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

    /**
     * Overrides the base getter, so the base isDownloaded sees this private status and not the
     * public status field inherited from VBaseFile.
     */
    public int getStatus(){
        return this.status;
    }

    public void setStatus(int sta){
        this.status = sta;
    }

    /**
     * Accepts null, unlike setId(long).
     */
    public void setId(Long id){
        this.id = id;
    }

    /**
     * Position is held only here; the base class declares it abstract.
     */
    @Override
    public int getPostion() {
        return postion;
    }

    @Override
    public void setPostion(int postion) {
        this.postion = postion;
    }
}
