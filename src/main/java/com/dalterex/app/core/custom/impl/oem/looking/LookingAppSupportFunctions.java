/*
 * Enables speed play and video zoom by setting flags inherited from the default support functions
 * in the constructor, and overrides two checks so battery info and video speed editing report as
 * supported.
 */
package com.dalterex.app.core.custom.impl.oem.looking;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class LookingAppSupportFunctions extends DftAppSupportFuntions {
    public LookingAppSupportFunctions() {
        isSupportSpeedPlay = true;
        isSupportVideoZoom = true;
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
