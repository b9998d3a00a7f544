/*
 * Sets the inherited speed play and video zoom flags in the constructor, then overrides two checks
 * so battery info is hidden and the parking album is reported as supported.
 */
package com.dalterex.app.core.custom.impl.oem.xiaoshuai;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class XshuaiAppSupportFunctions extends DftAppSupportFuntions {

    public XshuaiAppSupportFunctions() {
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
