/*
 * Turns on TS-to-MP4 conversion and battery info, and turns off the parking album and speed play.
 * The speed-edit override repeats the default false.
 */
package com.dalterex.app.core.custom.impl.oem;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class MufuVideoAppSupportFunctions extends DftAppSupportFuntions {

    @Override
    public boolean isConvertTsToMp4() {
        return true;
    }

    @Override
    public boolean isShowBatteryInfo() {
        return true;
    }

    @Override
    public boolean isSupportParkingAlbum() {
        return false;
    }

    /**
     * Returns a constant rather than the protected isSupportSpeedPlay field, so setting that field
     * has no effect on this class.
     */
    @Override
    public boolean isSupportSpeedPlay() {
        return false;
    }

    @Override
    public boolean isVideoSpeedEdit() {
        return false;
    }

}
