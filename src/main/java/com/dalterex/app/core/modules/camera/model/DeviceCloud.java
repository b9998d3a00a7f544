/*
 * Describes a device model's logo as held in the cloud and works out where to load it from.
 * makeLocalPath derives a path under StorageMgr.APP_SKIN_RES_PATH from the remote file name, and
 * isLocalExist checks that this file exists. makeCurPath uses the local copy when present,
 * otherwise the remote path, and the larger logo is preferred over the small one throughout.
 */
package com.dalterex.app.core.modules.camera.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.app.core.utils.StringUtils;

import java.io.File;

public class DeviceCloud {
    public DeviceCloud() {
    }

    public Long id;

    /**
     * Field initializers run before this body even though the fields are declared below it, so the
     * passed values, null included, replace the empty-string defaults.
     */
    public DeviceCloud(Long id, String uuid, String model, String brand, String devLogoPath, String bigDevLogoPath) {
        this.id = id;
        this.uuid = uuid;
        this.model = model;
        this.brand = brand;
        this.devLogoPath = devLogoPath;
        this.bigDevLogoPath = bigDevLogoPath;
    }

    public String uuid = "";
    public String model = "";
    public String brand = "";

    public String devLogoPath = "";
    public String bigDevLogoPath = "";

    public String localPath;

    /**
     * Prefers bigDevLogoPath over devLogoPath; when both are empty, localPath keeps whatever it
     * held before, which is null on a new instance.
     */
    public String makeLocalPath() {
        if (!StringUtils.isEmpty(bigDevLogoPath)) {
            localPath = StorageMgr.APP_SKIN_RES_PATH + FileUtils.getFileName(bigDevLogoPath);
        } else if (!StringUtils.isEmpty(devLogoPath)) {
            localPath = StorageMgr.APP_SKIN_RES_PATH + FileUtils.getFileName(devLogoPath);
        }
        return localPath;
    }

    /**
     * Refreshes localPath, then returns a File for it only if that file exists, otherwise null.
     */
    public File isLocalExist() {
        makeLocalPath();
        File f = null;
        if (!StringUtils.isEmpty(localPath)) {
            f = new File(localPath);
            if (!f.exists()) {
                f = null;
            }
        }
        return f;
    }

    /**
     * Same preference as makeLocalPath but returns the stored path itself, or null when both logo
     * paths are empty.
     */
    public String makeRemotePath() {
        String r = null;
        if (!StringUtils.isEmpty(bigDevLogoPath)) {
            r = bigDevLogoPath;
        } else if (!StringUtils.isEmpty(devLogoPath)) {
            r = devLogoPath;
        }
        return r;
    }

    /**
     * Does not call makeLocalPath, so it reads localPath as left by an earlier makeLocalPath or
     * isLocalExist; if neither ran, it falls back to the remote path.
     */
    public String makeCurPath() {
        String r = null;
        if (!StringUtils.isEmpty(localPath)) {
            File f = new File(localPath);
            if (!f.exists()) {
                r = makeRemotePath();
            } else {
                r = localPath;
            }
        } else {
            r = makeRemotePath();
        }
        return r;
    }


    public Long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return this.brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDevLogoPath() {
        return this.devLogoPath;
    }

    public void setDevLogoPath(String devLogoPath) {
        this.devLogoPath = devLogoPath;
    }

    public String getBigDevLogoPath() {
        return this.bigDevLogoPath;
    }

    public void setBigDevLogoPath(String bigDevLogoPath) {
        this.bigDevLogoPath = bigDevLogoPath;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
