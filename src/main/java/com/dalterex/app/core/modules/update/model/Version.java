/*
 * Holds one version record that serves both as a stored row (with id, getters and setters, and a
 * constructor for its fields) and as the server's reply to a version query. copyServerData moves
 * the server-supplied fields onto another instance while that instance keeps its own id, local
 * path and st. getShowDesc and getShowUpgradeWarnDesc choose English, Traditional Chinese or
 * default text from ConfigMgr.appInfo.curLocale. getDownloadFolder and getLocalPathByDownloadPath
 * build the cache location from model, version and downloadPath, creating the folder as they go.
 */
package com.dalterex.app.core.modules.update.model;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;

import java.io.File;

public class Version {
    public Version() {
        super();
    }

    /**
     * Sets every field except downStatus and downedSize, which keep their WAIT and 0 defaults.
     */
    public Version(Long id, int category, String model, String version, String oldversion, int useType,
                   int resp, int suggest, int installTime, String downloadPath, String localPath, String md5,
                   int size, String desc, String descEn, String descTw, String warnDes, String warnDesEn, String warnDesTw, String st) {
        this.id = id;
        this.category = category;
        this.model = model;
        this.version = version;
        this.oldversion = oldversion;
        this.useType = useType;
        this.resp = resp;
        this.suggest = suggest;
        this.installTime = installTime;
        this.downloadPath = downloadPath;
        this.localPath = localPath;
        this.md5 = md5;
        this.size = size;
        this.desc = desc;
        this.descEn = descEn;
        this.descTw = descTw;
        this.warnDes = warnDes;
        this.warnDesEn = warnDesEn;
        this.warnDesTw = warnDesTw;
        this.st = st;
    }

    /**
     * Copies from this object into d, not the other way. id, localPath, st, downStatus and
     * downedSize are left alone, so a stored record keeps its identity and any downloaded file
     * while taking the new server data.
     */
    public void copyServerData(Version d) {
        d.category = this.category;
        d.model = this.model;
        d.version = this.version;
        d.oldversion = this.oldversion;
        d.useType = this.useType;
        d.resp = this.resp;
        d.suggest = this.suggest;
        d.downloadPath = this.downloadPath;
        d.md5 = this.md5;
        d.installTime = this.installTime;
        d.size = this.size;
        d.desc = this.desc;
        d.descEn = this.descEn;
        d.descTw = this.descTw;
        d.warnDes = this.warnDes;
        d.warnDesEn = this.warnDesEn;
        d.warnDesTw = this.warnDesTw;
    }

    /**
     * English text is chosen when the language is "en" and descEn is set. Traditional Chinese is
     * chosen when the language or country is "tw" and descTw is set. Otherwise desc is used, and
     * null becomes "". For example, a locale with language "zh" and country "TW" gets descTw if it
     * is non-empty.
     */
    public String getShowDesc() {
        String fin = this.desc;
        if (ConfigMgr.appInfo.curLocale != null) {
            String lan = ConfigMgr.appInfo.curLocale.getLanguage();
            if ("en".equalsIgnoreCase(lan) && !StringUtils.isEmpty(this.descEn)) {
                fin = this.descEn;
            } else if (("tw".equalsIgnoreCase(lan) || "tw".equalsIgnoreCase(ConfigMgr.appInfo.curLocale.getCountry()))
                    && !StringUtils.isEmpty(this.descTw)) {
                fin = this.descTw;
            }
        }
        return fin == null ? "" : fin;
    }

    /**
     * Unlike getShowDesc, this lowercases the language and matches any language containing "tw".
     * It also returns "" for an empty result as well as a null one.
     */
    public String getShowUpgradeWarnDesc() {
        String fin = this.warnDes;
        if (ConfigMgr.appInfo.curLocale != null) {
            String lan = ConfigMgr.appInfo.curLocale.getLanguage().toLowerCase();
            if ("en".equals(lan) && !StringUtils.isEmpty(this.warnDesEn)) {
                fin = this.warnDesEn;
            } else if ((lan.contains("tw") || "tw".equalsIgnoreCase(ConfigMgr.appInfo.curLocale.getCountry()))
                    && !StringUtils.isEmpty(this.warnDesTw)) {
                fin = this.warnDesTw;
            }
        }
        return StringUtils.isEmpty(fin) ? "" : fin;
    }


    /**
     * Only checks that a local path was recorded, not that the file still exists.
     */
    public boolean isDownloaded() {
        return !StringUtils.isEmpty(localPath);
    }

    /**
     * installTime is in seconds. For example, 90 becomes 90000 ms.
     */
    public int computeInstallDuration() {
        return installTime * 1000;//ms
    }

    //////////////////// 固件下载状态 /////////////////////
    /**
     * 等待状态
     */
    public static final int DOWN_STATUS_WAIT = 1;
    /**
     * 下载中
     */
    public static final int DOWN_STATUS_DOWNING = 2;
    /**
     * 取消状态
     */
    public static final int DOWN_STATUS_CANCEL = 3;
    /**
     * 下载完成
     */
    public static final int DOWN_STATUS_DONE = 4;

    /**
     * 下载失败
     */
    public static final int DOWN_STATUS_FAILED = 5;
    ///////////////////////////////////////////////////

    ///////////////////UPDATE TYPE-FIRMWARE-ANDROID-IOS/////////////////
    public static final int CAT_FIRMWARE = 1;
    public static final int CAT_ANDROID = 2;
    public static final int CAT_IOS = 3;
    public static final int CAT_EDOG = 4;
    public static final int CAT_RADAR = 5;
    ///////////////////////////////////////////////////

    ///////////////////SUGGEST 固件升级的定义/////////////////
    public static final int SUGGEST_HINT = 0;
    public static final int SUGGEST_FORCE = 10;
    //////////////////////////////////////////////////////////


    ////////////////////软件更新的消息反馈定义///////////////////////
    public static final int RESP_APP_MGR = 0;
    public static final int RESP_OUT_LINK = 1;
    /////////////////////////////////////////////////

    public Long id;

    /**
     * CAT_EDOG (4) and CAT_RADAR (5) are also used here, and VersionDaoPlus.findVersionsByCategory
     * queries on this value.
     */
    public int category;// 1固件 //2android // 3ios
    public String model;
    public String version;
    public String oldversion;
    /**
     * Not what UpdateNao sends. Its request uses UpdateService.updateType for every entry.
     */
    public int useType = 1;
    public int resp = RESP_APP_MGR;
    public int suggest = SUGGEST_HINT;
    public int installTime = 0;//s
    public String downloadPath;
    public String localPath;
    public String md5;
    public int size = 0;
    public String desc; // 中文
    public String descEn; // 英文
    public String descTw; // 繁中
    public String warnDes;
    public String warnDesEn;
    public String warnDesTw;
    public String st;

    /**
     * downStatus takes the DOWN_STATUS_* values. It and downedSize are outside the full
     * constructor, copyServerData and toString.
     */
    public int downStatus = DOWN_STATUS_WAIT;
    public long downedSize = 0;


    public Long getId() {
        return this.id;
    }

    /**
     * One of two setId overloads. This one takes a primitive that is boxed into the Long field,
     * and the other at setId(Long) can also set null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public int getCategory() {
        return this.category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOldversion() {
        return this.oldversion;
    }

    public void setOldversion(String oldversion) {
        this.oldversion = oldversion;
    }

    public int getUseType() {
        return this.useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public int getSuggest() {
        return this.suggest;
    }

    public void setSuggest(int suggest) {
        this.suggest = suggest;
    }

    public String getDownloadPath() {
        return this.downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescEn() {
        return this.descEn;
    }

    public void setDescEn(String descEn) {
        this.descEn = descEn;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescTw() {
        return this.descTw;
    }

    public void setDescTw(String descTw) {
        this.descTw = descTw;
    }


    public String getWarnDes() {
        return this.warnDes;
    }

    public void setWarnDes(String warnDes) {
        this.warnDes = warnDes;
    }

    public String getWarnDesEn() {
        return this.warnDesEn;
    }

    public void setWarnDesEn(String warnDesEn) {
        this.warnDesEn = warnDesEn;
    }

    public String getWarnDesTw() {
        return this.warnDesTw;
    }

    public void setWarnDesTw(String warnDesTw) {
        this.warnDesTw = warnDesTw;
    }

    public String getSt() {
        return this.st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public int getInstallTime() {
        return this.installTime;
    }

    public void setInstallTime(int installTime) {
        this.installTime = installTime;
    }

    public int getResp() {
        return this.resp;
    }

    public void setResp(int resp) {
        this.resp = resp;
    }

    /**
     * The path is the cache folder, a separator, model + "_" + version, and a trailing separator.
     * For example, model X1 and version 2.0 give <cache>/X1_2.0/. The folder is created on each
     * call if it is missing.
     */
    public String getDownloadFolder() {
        // 缓存目录/model_version/
        String path = DalterexSDK.baseStorage.getCacheAppPath()
                + File.separator
                + model + "_" + version + File.separator;
        FileUtils.createIfNoExists(path);
        return path;
    }

    /**
     * Appends the file name taken from downloadPath. For example, a downloadPath ending in fw.bin
     * gives <cache>/X1_2.0/fw.bin.
     */
    public String getLocalPathByDownloadPath() {
        String fileName = FileUtils.getFileName(downloadPath);
        return getDownloadFolder() + fileName;
    }

    @Override
    public String toString() {
        return "Version{" +
                "id=" + id +
                ", category=" + category +
                ", model='" + model + '\'' +
                ", version='" + version + '\'' +
                ", oldversion='" + oldversion + '\'' +
                ", useType=" + useType +
                ", resp=" + resp +
                ", suggest=" + suggest +
                ", installTime=" + installTime +
                ", downloadPath='" + downloadPath + '\'' +
                ", localPath='" + localPath + '\'' +
                ", md5='" + md5 + '\'' +
                ", size=" + size +
                ", desc='" + desc + '\'' +
                ", descEn='" + descEn + '\'' +
                ", descTw='" + descTw + '\'' +
                ", warnDes='" + warnDes + '\'' +
                ", warnDesEn='" + warnDesEn + '\'' +
                ", warnDesTw='" + warnDesTw + '\'' +
                '}';
    }
}
