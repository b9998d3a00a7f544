package com.dalterex.app.core.modules.base.model;

import com.dalterex.libs.comnutils.utils.StringUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class ConfigInfo {
    @Id(autoincrement = true)
    public Long id;
    public int isSupportNativePlay = MC_PLAY_UNKNOW;
    public int isLanguageFollowSystem = 0;
    public String language = null;
    public String country = null;
    public String timeFormat = null;
    public String speedUnit = DFT_SPEED_UNIT;
    public boolean isShwoPlayerDial = true;
    public long appStorageSize = 500;
    public String appStoragePath = null;
    public int appUseTimes = 0;
    //崩溃次数
    public int crashNum=0;

    @Generated(hash = 467813738)
    public ConfigInfo(Long id, int isSupportNativePlay, int isLanguageFollowSystem,
            String language, String country, String timeFormat, String speedUnit,
            boolean isShwoPlayerDial, long appStorageSize, String appStoragePath,
            int appUseTimes, int crashNum) {
        this.id = id;
        this.isSupportNativePlay = isSupportNativePlay;
        this.isLanguageFollowSystem = isLanguageFollowSystem;
        this.language = language;
        this.country = country;
        this.timeFormat = timeFormat;
        this.speedUnit = speedUnit;
        this.isShwoPlayerDial = isShwoPlayerDial;
        this.appStorageSize = appStorageSize;
        this.appStoragePath = appStoragePath;
        this.appUseTimes = appUseTimes;
        this.crashNum = crashNum;
    }

    @Generated(hash = 994480153)
    public ConfigInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIsSupportNativePlay() {
        return this.isSupportNativePlay;
    }

    public void setIsSupportNativePlay(int isSupportNativePlay) {
        this.isSupportNativePlay = isSupportNativePlay;
    }

    public int getIsLanguageFollowSystem() {
        return this.isLanguageFollowSystem;
    }

    public void setIsLanguageFollowSystem(int isLanguageFollowSystem) {
        this.isLanguageFollowSystem = isLanguageFollowSystem;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTimeFormat() {
        return this.timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public boolean getIsShwoPlayerDial() {
        return this.isShwoPlayerDial;
    }

    public void setIsShwoPlayerDial(boolean isShwoPlayerDial) {
        this.isShwoPlayerDial = isShwoPlayerDial;
    }

    public long getAppStorageSize() {
        return this.appStorageSize;
    }

    public void setAppStorageSize(long appStorageSize) {
        this.appStorageSize = appStorageSize;
    }

    public String getAppStoragePath() {
        return this.appStoragePath;
    }

    public void setAppStoragePath(String appStoragePath) {
        this.appStoragePath = appStoragePath;
    }

    public int getAppUseTimes() {
        return this.appUseTimes;
    }

    public void setAppUseTimes(int appUseTimes) {
        this.appUseTimes = appUseTimes;
    }

    public int getCrashNum() {
        return this.crashNum;
    }

    public void setCrashNum(int crashNum) {
        this.crashNum = crashNum;
    }

    public void setId(Long id) {
        this.id = id;
    }
    // isSupportNativePlay
    public static final int MC_PLAY_UNKNOW = -1;
    public static final int MC_PLAY_UNSUPPORT = 0;
    public static final int MC_PLAY_SUPPORT = 1;

    public static final String DFT_SPEED_UNIT = "km/h";
    public static boolean isOverseasVersion = false;

    public String getSpeedUnit() {
        if(StringUtils.isEmpty(speedUnit)) {
            speedUnit = DFT_SPEED_UNIT;
        }
        return speedUnit;
    }
    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

}
