/*
 * Adds no behaviour of its own and only forwards the device to its parent's constructor.
 */
package com.dalterex.app.core.custom.impl.oem.yuv;

import com.dalterex.app.core.modules.camera.model.Device;

public class YuvNvtD23DevSupportFunctions extends YuvDevSupportFuntions {
    public YuvNvtD23DevSupportFunctions(Device dev) {
        super(dev);
    }

}
