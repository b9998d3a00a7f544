/*
 * Turns on TS-to-MP4 conversion and turns off the map. The battery-info override (false) and
 * parking-album override (true) restate the defaults and change nothing.
 */
package com.dalterex.app.core.custom.impl.oem;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class PapagoAppSupportFunctions extends DftAppSupportFuntions {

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
        return false;
    }

    @Override
    public boolean isSupportParkingAlbum() {
        return true;
    }

}
