/*
 * Sets the feature flags for an MStar device, starting from the DftDevSupportFunctions defaults.
 * The constructor first enables wifi name, wifi password and factory reset changes. It then
 * narrows them by the device's sp and model and by the current app mode. The overrides fix the
 * preview protocol as direct and the mail message type as -1. Radar support requires sp "ROADRAY"
 * with a non-empty edogModel.
 */
package com.dalterex.app.core.custom.impl.soc.mstar;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.function.DftDevSupportFunctions;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

public class MstarDevSupportFunctions extends DftDevSupportFunctions {

    public MstarDevSupportFunctions(Device device) {
        super(device);

        isCanModifyWifiName = true;
        isCanModifyWifiPwd = true;
        isCanResetDevice = true;
        // A device whose sp is exactly "HALO" loses factory reset, regardless of app mode.
        if (!StringUtils.isEmpty(device.sp)) {
            if (device.sp.equals("HALO")) {//HALO 的设备不支持恢复出厂设置
                isCanResetDevice = false;
            }
        }
        // In onreal mode the wifi name and password are locked. Models whose upper-cased name
        // starts with "MK", so "mk10" counts too, also lose remote file deletion and record
        // control.
        if (DalterexSDK.appMode == AppMode.onreal) {
            //Wifi名称和密码不可以修改
            isCanModifyWifiName = false;
            isCanModifyWifiPwd = false;

            if (device != null && !StringUtils.isEmpty(device.model)) {
                if (device.model.toUpperCase().startsWith("MK")) {
                    //MK系列的相机不需要显示删除文件的操作，以及录像的开始暂停的功能按钮
                    isCanDelRemoteFile = false;
                    isCanRecCtrl = false;
                }
            }
        } else if (DalterexSDK.appMode == AppMode.papago) {
            //支持锁定video的设置
            isCanLockDevVideo = true;
            //不支持拍照分辨率设置
            isSupportPhotoRes = false;
            // In papago mode, video locking is enabled, while photo resolution and power-off delay
            // are disabled. Other modes keep the defaults.
            isSupportPowerOffDelay = false;
        }
    }

    @Override
    public int previewType() {
        return PREVIEW_PROTOCOL_DIRECT;
    }

    @Override
    public int mailMsgType() {
        // Fixed at -1 for every MStar device, whatever its mode or model.
        return -1;
    }

    @Override
    public boolean isSupportEdogRadar() {
        // Uses the same sp and edogModel test that MStarSettingRouter.loadingSettingItems applies
        // before requesting alarm values. Any other sp, including null, returns false.
        if ("ROADRAY".equals(device.sp)) {
            return !StringUtils.isEmpty(device.edogModel);
        }
        return false;
    }
}
