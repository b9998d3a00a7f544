/*
 * Turns on TS-to-MP4 conversion and speed-change editing. The battery override (false) and map
 * override (true) repeat the defaults, so those two answers stay unchanged.
 */
package com.dalterex.app.core.custom.impl.oem;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class FitcamxAppSupportFunctions extends DftAppSupportFuntions {
    @Override
    public boolean isConvertTsToMp4() {
        return true;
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
    public boolean isVideoSpeedEdit() {
        return true;
    }
}
