/*
 * Turns on three features the default support functions define, TS-to-MP4 conversion, battery info
 * and video speed editing, by overriding each check to return true.
 */
package com.dalterex.app.core.custom.impl.oem.dalterex;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class DalterexAppSupportFunctions extends DftAppSupportFuntions {

    @Override
    public boolean isConvertTsToMp4() {
        return true;
    }

    @Override
    public boolean isShowBatteryInfo() {
        return true;
    }

    @Override
    public boolean isVideoSpeedEdit() {
        return true;
    }
}
