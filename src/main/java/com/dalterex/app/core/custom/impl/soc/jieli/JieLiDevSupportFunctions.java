/*
 * Sets the feature flags for one device of this chip family. Device reset is always offered and
 * the firmware version is hidden. Wi-Fi name and password editing are turned on only for three app
 * modes or for devices whose sp is "FH".
 */
package com.dalterex.app.core.custom.impl.soc.jieli;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.function.DftDevSupportFunctions;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

public class JieLiDevSupportFunctions extends DftDevSupportFunctions {

    private JieLiDevSupportFunctions(Device dev) {
        super(dev);
        isCanResetDevice = true;
        isCanDisplayFwVer = false;
        if(DalterexSDK.appMode == AppMode.honourrobot
            || DalterexSDK.appMode == AppMode.peztio
                || DalterexSDK.appMode == AppMode.hpmizhi
                || (!StringUtils.isEmpty(dev.sp) && dev.sp.equals("FH"))){
            isCanModifyWifiName = true;
            isCanModifyWifiPwd = true;
            // Under lingjing this is reached only through the "FH" sp branch; in that case the
            // Wi-Fi name stays editable but the password does not.
            if (DalterexSDK.appMode == AppMode.lingjing) {
                isCanModifyWifiPwd = false;
            }
        }
    }

    public static JieLiDevSupportFunctions getInstance(Device dev) {
        return new JieLiDevSupportFunctions(dev);
    }
}
