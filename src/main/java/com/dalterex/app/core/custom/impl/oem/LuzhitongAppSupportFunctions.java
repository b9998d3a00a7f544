/*
 * Turns on TS-to-MP4 conversion, which is its only real change. The battery-info override (false)
 * and parking-album override (true) repeat the defaults.
 */
package com.dalterex.app.core.custom.impl.oem;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class LuzhitongAppSupportFunctions extends DftAppSupportFuntions {

    @Override
    public boolean isConvertTsToMp4() {
        return true;
    }

    @Override
    public boolean isShowBatteryInfo() {
        return false;
    }

    @Override
    public boolean isSupportParkingAlbum() {
        return true;
    }
}
