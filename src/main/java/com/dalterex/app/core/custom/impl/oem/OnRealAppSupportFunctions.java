/*
 * Its single override returns true, as the base class already does, so every answer equals the
 * default.
 */
package com.dalterex.app.core.custom.impl.oem;

import com.dalterex.app.core.custom.function.DftAppSupportFuntions;

public class OnRealAppSupportFunctions extends DftAppSupportFuntions {

    @Override
    public boolean isSupportParkingAlbum() {
        return true;
    }
}
