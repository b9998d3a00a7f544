/*
 * Turns on battery info and speed-change editing. Every other answer comes from the default class.
 */
package com.dalterex.app.core.custom.impl.oem;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class XbhtAppSupportFunctions extends DftAppSupportFuntions {

    /**
     * Sets both fields to true, which they already hold from the base class, so speed play and
     * zoom stay on.
     */
    public XbhtAppSupportFunctions() {
        this.isSupportSpeedPlay = true;
        this.isSupportVideoZoom = true;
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
