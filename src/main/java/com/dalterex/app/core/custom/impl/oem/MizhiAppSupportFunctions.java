/*
 * Turns off the map, which is its only real change. The battery-info and speed-edit overrides
 * return false, which is already the default.
 */
package com.dalterex.app.core.custom.impl.oem;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class MizhiAppSupportFunctions extends DftAppSupportFuntions {

    @Override
    public boolean isShowBatteryInfo() {
        return false;
    }

    @Override
    public boolean isSupportMap() {
        return false;
    }

    @Override
    public boolean isVideoSpeedEdit() {
        return false;
    }
}
