package com.dalterex.app.core.modules.skin.model;

import com.dalterex.app.core.utils.StringUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

import java.io.File;

@Entity
public class AppBootScreen {
    public static final int AD_SCREEN_USE = 1;
    public static final int AD_SCREEN_NOT_USE = 0;
    public static final int AD_SCREEN_RES_TYPE_ZIP = 1;
    public static final int AD_SCREEN_RES_TYPE_IMAGE = 2;
    public static final int AD_SCREEN_RES_TYPE_VIDEO = 3;
    public static final int AD_SCREEN_RES_TYPE_GIF = 4;
    @Id(autoincrement = true)
    public Long id;
    public long remoreId;//远程服务器的id
    public int verCode;
    public int showTime;
    public long startTime;//时间为毫秒，-1表示无开始时间
    public long endTime;//时间为毫秒，-1表示无结束时间
    public String adLink; //点击链接地址
    public String md5;//广告资源md5
    public String adResUrl;//广告资源url
    public String adResLocalPath;//广告资源本地下载地址
    public int resType;//广告资源类型
    public int formatType;
    public int isUse;//1=是；0否


    @Generated(hash = 684987847)
    public AppBootScreen(Long id, long remoreId, int verCode, int showTime,
            long startTime, long endTime, String adLink, String md5,
            String adResUrl, String adResLocalPath, int resType, int formatType,
            int isUse) {
        this.id = id;
        this.remoreId = remoreId;
        this.verCode = verCode;
        this.showTime = showTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.adLink = adLink;
        this.md5 = md5;
        this.adResUrl = adResUrl;
        this.adResLocalPath = adResLocalPath;
        this.resType = resType;
        this.formatType = formatType;
        this.isUse = isUse;
    }

    @Generated(hash = 1919335237)
    public AppBootScreen() {
    }

    public boolean isValid(){
        boolean valid =  this.isUse == AD_SCREEN_USE
                && !StringUtils.isEmpty(adResLocalPath)
                && (new File(adResLocalPath)).exists();
        return  valid;
    }

    public boolean isAdLinkVaild(){
        return !StringUtils.isEmpty(adLink) && adLink.trim().regionMatches(true, 0, "http", 0, 4);
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AppBootScreen that = (AppBootScreen) o;

        if (remoreId != that.remoreId)
            return false;
        if (showTime != that.showTime)
            return false;
        if (startTime != that.startTime)
            return false;
        if (endTime != that.endTime)
            return false;
        if (resType != that.resType)
            return false;
        if (adLink != null ? !adLink.equals(that.adLink) : that.adLink != null)
            return false;
        return adResUrl != null ? adResUrl.equals(that.adResUrl) : that.adResUrl == null;

    }

    @Override
    public int hashCode() {
        int result = showTime;
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (adLink != null ? adLink.hashCode() : 0);
        result = 31 * result + (adResUrl != null ? adResUrl.hashCode() : 0);
        result = 31 * result + resType;
        return result;
    }

    public boolean isNeedShow(){
        long nowtime = System.currentTimeMillis();
        boolean startvalid = startTime == -1 || nowtime > startTime;
        boolean endvalid = endTime == -1 || nowtime < endTime;
        return startvalid && endvalid;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getRemoreId() {
        return this.remoreId;
    }

    public void setRemoreId(long remoreId) {
        this.remoreId = remoreId;
    }

    public int getVerCode() {
        return this.verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public int getShowTime() {
        return this.showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getAdLink() {
        return this.adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getAdResUrl() {
        return this.adResUrl;
    }

    public void setAdResUrl(String adResUrl) {
        this.adResUrl = adResUrl;
    }

    public String getAdResLocalPath() {
        return this.adResLocalPath;
    }

    public void setAdResLocalPath(String adResLocalPath) {
        this.adResLocalPath = adResLocalPath;
    }

    public int getResType() {
        return this.resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public int getFormatType() {
        return this.formatType;
    }

    public void setFormatType(int formatType) {
        this.formatType = formatType;
    }

    public int getIsUse() {
        return this.isUse;
    }

    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }
}
