/*
 * Turns off the map and the parking album. The battery-info and speed-edit overrides return false,
 * as the defaults already do.
 */
package com.dalterex.app.core.custom.impl.oem;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class WulingAppSupportFunctions extends DftAppSupportFuntions {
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
        return false;
    }

    @Override
    public boolean isVideoSpeedEdit() {
        return false;
    }
}
