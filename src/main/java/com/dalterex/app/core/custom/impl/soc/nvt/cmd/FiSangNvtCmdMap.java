/*
 * Builds command overrides for one NVT variant, keyed by AbsApi enum name. init first runs the
 * base setup, then the fixed set of empty-command entries from hideUnSupportMenu, then
 * model-specific entries chosen by device.getModel(), and finally two parking entries that every
 * model gets. A later put replaces an earlier one for the same key, so this order decides the
 * result.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.cmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

public class FiSangNvtCmdMap extends DefaultNvtCmdMap {
    @Override
    public void init(Device device) {
        super.init(device);

        // super.init already ran this override through dynamic dispatch; repeating it puts the
        // same keys again with new objects.
        hideUnSupportMenu();

        String model = device.getModel();
        // A switch on a null String throws, so this guard sends a null or empty model straight to
        // the common parking entries.
        if (!StringUtils.isEmpty(model)) {
            switch (model){
                // M8, M8PRO and any unlisted model add nothing here.
                case "M8":{
                    break;
                }
                case "M8PRO":{
                    break;
                }
                case "M9":{
                    VLog.v(TAG,"nvt special cmd for M9");
                    //没有切换主题功能
                    cmdMap.put(AbsApi.Basic_Device_SetTheme.name(), new MyCmd(""));

                    cmdMap.put(AbsApi.Config_Device_ScreenLight.name(),new MyCmd("custom=1&cmd=8060&par=", "8060"));
                    cmdMap.put(AbsApi.Config_ALARM_ADAS.name(), new MyCmd(""));
                    cmdMap.put(AbsApi.Config_ALARM_ADAS_ITEMS.name(), new MyCmd("custom=1&cmd=8022&par=", "8022"));

                    cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(),new MyCmd("custom=1&cmd=8052&par=", "8052"));

                    break;
                }
                case "M2":{
                    VLog.v(TAG,"nvt special cmd for M2");
                    cmdMap.put(AbsApi.Basic_Auth_Logon.name(), new MyCmd("custom=1&cmd=3035", "3035"));
                    break;
                }
            }
        }

        // 停车录影时间
        cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), new MyCmd("custom=1&cmd=6015#9968#3041#3040&par=", "6015#9968#3041#3040"));
        // 停车监控设置
        cmdMap.put(AbsApi.Config_Parking_Sensor.name(),new MyCmd("custom=1&cmd=8005&par=", "8005"));
    }

    @Override
    protected void hideUnSupportMenu() {
        cmdMap.put(AbsApi.DEV_GET_BATTERY_VALUE.name(), new MyCmd(""));

        cmdMap.put(AbsApi.Config_Video_WideDynamic.name(), new MyCmd(""));

        cmdMap.put(AbsApi.Config_Parking_RecFrame.name(), new MyCmd(""));
        // 照片质量
        cmdMap.put(AbsApi.Config_Snapshot_ImageSize.name(),new MyCmd(""));
        // 自动录影
        cmdMap.put(AbsApi.Config_Video_AutoRecord.name(),new MyCmd(""));
    }
}
