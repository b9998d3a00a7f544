/*
 * Declares the features this device family supports, overriding the defaults: preview over the
 * direct protocol, plus device-version reporting and reset.
 */
package com.dalterex.app.core.custom.impl.soc.nvt;

import com.dalterex.app.core.custom.function.DftDevSupportFunctions;
import com.dalterex.app.core.modules.camera.model.Device;

public class NvtDevSupportFunctions extends DftDevSupportFunctions {

    public NvtDevSupportFunctions(Device device) {
        super(device);
    }

    @Override
    public int previewType() {
        return PREVIEW_PROTOCOL_DIRECT;
    }

    @Override
    public boolean isSupportDevVersion() {
        return true;
    }

    @Override
    public boolean isSupportReset() {
        return true;
    }
}
