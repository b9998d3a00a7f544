/*
 * Reuses the NVT chip device support functions without changes, passing the device straight to the
 * NVT constructor.
 */
package com.dalterex.app.core.custom.impl.oem.yuv;

import com.dalterex.app.core.custom.impl.soc.nvt.NvtDevSupportFunctions;
import com.dalterex.app.core.modules.camera.model.Device;

public class YuvDevSupportFuntions extends NvtDevSupportFunctions {
    public YuvDevSupportFuntions(Device dev) {
        super(dev);
    }
}
