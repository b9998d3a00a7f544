/*
 * Capability variant that parses and refreshes settings through GPBaseCapability unchanged and
 * hides the motion check menu.
 */
package com.dalterex.app.core.custom.impl.soc.goplus.capability;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.RspMsg;

import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;

public class PeztioGPBaseCapability extends GPBaseCapability {
    public PeztioGPBaseCapability(Device device) {
        super(device);
    }

    @Override
    protected void praserMenu(ArrayList<GPXMLParse.GPXMLSetting> settingList, Device device, DeviceParamInfo paramInfo) {
		super.praserMenu(settingList, device, paramInfo);
		
    }

    @Override
    public RspMsg loadingSettingItems(Device device) {
        return  super.loadingSettingItems(device);
    }

    /**
     * loadingSettingItems calls this after refreshing every field, so motionCheck ends each
     * refresh as -1 whatever the camera reported; the value parsed by praserMenu stays only until
     * the first refresh.
     */
    @Override
    protected void hideUnSupportMenu(Device device) {
        // 隐藏不支持的菜单
		// 隐藏运动检测
		device.params.motionCheck = -1;
    }

    @Override
    public void updateLabels(Device device) {
    
    }
}
