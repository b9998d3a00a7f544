/*
 * Supplies the default answers to the app-level feature questions in IAppFunctions, and per-build
 * subclasses override single methods to change an answer. Speed play and video zoom are read from
 * protected fields, so a subclass can also change them by setting the field in its constructor.
 * The sport-data edit answer is checked at run time against the Android API level; every other
 * answer is a fixed constant.
 */
package com.dalterex.app.core.custom.function;

import android.os.Build;

public class DftAppSupportFuntions implements IAppFunctions {
    /**
     * Read by isSupportSpeedPlay on each call, so a subclass constructor that sets it changes the
     * answer without overriding the method.
     */
    protected boolean isSupportSpeedPlay = true;
    protected boolean isSupportVideoZoom = true;

    @Override
    public boolean isSupportSpeedPlay() {
        return this.isSupportSpeedPlay;
    }

    @Override
    public boolean isSupportVideoZoom() {
        return this.isSupportVideoZoom;
    }

    @Override
    public boolean isSupportVideoSportDataEdit() {
        // Depends only on the device's Android version: API 18 (JELLY_BEAN_MR2) or later gives
        // true, so a device on API 17 gets false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    @Override
    public boolean isConvertTsToMp4() {
        return false;
    }

    @Override
    public boolean isShowBatteryInfo() {
        return false;
    }

    @Override
    public boolean isSupportMap() {
        return true;
    }

    @Override
    public boolean isSupportMsgPush() {
        return true;
    }

    @Override
    public boolean isSupportParkingAlbum() {
        return true;
    }

    @Override
    public boolean isSupportShareSinaWeibo() {
        return true;
    }

    @Override
    public boolean isSupportShareTencentMM() {
        return true;
    }

    @Override
    public boolean isSupportThirdSdk() {
        return true;
    }

    @Override
    public boolean isSupportUMeng() {
        return true;
    }

    @Override
    public boolean isSupportUpdate() {
        return true;
    }

    @Override
    public boolean isVideoSpeedEdit() {
        return false;
    }
}
