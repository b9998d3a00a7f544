/*
 * Turns on TS-to-MP4 conversion and turns off the map. The parking-album override returns true, as
 * the base class already does, so in effect only those first two answers change.
 */
package com.dalterex.app.core.custom.impl.oem;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

/**
 * 个性化配置
 */
public class FeichangAppSupportFunctions extends DftAppSupportFuntions {
   @Override
    public boolean isConvertTsToMp4() {
        return true;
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
