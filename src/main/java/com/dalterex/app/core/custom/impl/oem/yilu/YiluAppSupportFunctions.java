/*
 * The constructor enables inherited speed play and video zoom flags; the overrides hide battery
 * info and report parking album support, matching the Xshuai variant.
 */
package com.dalterex.app.core.custom.impl.oem.yilu;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class YiluAppSupportFunctions extends DftAppSupportFuntions {

    public YiluAppSupportFunctions() {
        isSupportSpeedPlay = true;
        isSupportVideoZoom = true;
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
