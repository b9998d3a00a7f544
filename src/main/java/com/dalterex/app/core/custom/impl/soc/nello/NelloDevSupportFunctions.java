/*
 * Reports which functions a Nello camera offers. The MK1 model, matched ignoring case, has no
 * remote file deletion and no record control; every other case defers to the parent class.
 * Previews always use the direct protocol. A non-null device must have a non-null model, because
 * equalsIgnoreCase is called on it.
 */
package com.dalterex.app.core.custom.impl.soc.nello;

import com.dalterex.app.core.custom.function.DftDevSupportFunctions;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * 摄像机支持功能，Default using for mstar soc method
 */
public class NelloDevSupportFunctions extends DftDevSupportFunctions {
    public NelloDevSupportFunctions(Device device) {
        super(device);
    }

    @Override
    public boolean isSupportDelRemoteFile() {
        if (device != null) {
            if (device.model.equalsIgnoreCase("MK1")) {
                return false;
            }
        }
        return super.isSupportDelRemoteFile();
    }

    /**
     * MK1 型号不支持录像控制
     */
    @Override
    public boolean isSupportRecCtrl() {
        if (device != null) {
            if (device.model.equalsIgnoreCase("MK1")) {
                return false;
            }
        }
        return super.isSupportRecCtrl();
    }

    @Override
    public int previewType() {
        return PREVIEW_PROTOCOL_DIRECT;
    }
}
