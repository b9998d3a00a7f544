/*
 * Turns on TS-to-MP4 conversion and turns off the parking album. The battery-info override repeats
 * the default false.
 */
package com.dalterex.app.core.custom.impl.oem;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class PasensAppSupportFunctions extends DftAppSupportFuntions {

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
        return false;
    }
}
