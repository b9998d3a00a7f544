/*
 * Adapts the OuliMstarCmdMap command table first for a brand and then for each device model.
 * initMap and hideUnSupportMenu call the parent's versions first and then replace or blank
 * entries. init(device) runs the parent's init before the model-specific entries are applied, so
 * the model entries win over the brand defaults. Models not named in the switch keep the brand
 * table unchanged.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.LlhtMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.OuliMstarCmdMap;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

public class FichangMstarCmdMap extends OuliMstarCmdMap {
    @Override
    public String getVideoThumbPath(RemoteFile remoteFile, Device device) {
        //需要拼地址 /thumb/DCIM/xxxxxx
        return "/thumb"+remoteFile.remoteUrl;
    }

    @Override
    protected void initMap() {
        super.initMap();
        // The base-info lookup here reads only the Wi-Fi AP SSID property.
        cmdMap.put(AbsApi.Basic_Device_GetBaseinfo.name(),new MyCmd("get&property=Net.WIFI_AP.SSID"));
        // One request sets the network type to AP and then resets Net, in that order within the
        // query string.
        cmdMap.put(AbsApi.Manage_Reboot_Wifi.name(),new MyCmd("set&property=Net.Dev.1.Type&value=AP&property=Net&value=reset"));
    }

    @Override
    protected void hideUnSupportMenu() {
        super.hideUnSupportMenu();
        // Each key blanked here must already be in cmdMap, or get returns null and the assignment
        // throws. Only menuKey is emptied; the command string stays in the map.
        cmdMap.get(AbsApi.Config_Voice_StartUp.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Parking_RecFrame.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Parking_DurationLimit.name()).menuKey = "";
    }

    @Override
    public void init(Device device) {
        // The parent init runs first, so the cases below overwrite its entries.
        super.init(device);
        switch (device.model) {
            // M1, C029LS/C029L1S and C039LS share the same Timelapse frame-rate command and differ
            // only in the TimelapsePowerOff option list, for example OFF/4H/8H for M1.
            case "M1": {
                cmdMap.put(AbsApi.Config_Parking_RecFrame.name(),new MyCmd("set&property=Timelapse&value=","Camera.Menu.Timelapse",new String[]{"1fps/s","2fps/s","5fps/s"}));
                cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(),new MyCmd("set&property=TimelapsePowerOff&value=","Camera.Menu.TimelapsePowerOff",new String[]{"OFF","4H","8H"}));
            }
            break;
            case "C029LS":
            case "C029L1S":{
                cmdMap.put(AbsApi.Config_Parking_RecFrame.name(),new MyCmd("set&property=Timelapse&value=","Camera.Menu.Timelapse",new String[]{"1fps/s","2fps/s","5fps/s"}));
                cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(),new MyCmd("set&property=TimelapsePowerOff&value=","Camera.Menu.TimelapsePowerOff",new String[]{"OFF","8H","12H","24H","48H","72H"}));
                }
                break;
            case "C039LS":
                {
                cmdMap.put(AbsApi.Config_Parking_RecFrame.name(),new MyCmd("set&property=Timelapse&value=","Camera.Menu.Timelapse",new String[]{"1fps/s","2fps/s","5fps/s"}));
                cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(),new MyCmd("set&property=TimelapsePowerOff&value=","Camera.Menu.TimelapsePowerOff",new String[]{"OFF","12H","24H"}));
            }
            break;
            case "C029R":
            case "C029RS": {
                // For these models the whole table is replaced by a fully initialised
                // LlhtMstarCmdMap. The local name shadows the field, so this.cmdMap is needed to
                // reach the field. clear() empties the old map object first, so any other holder
                // of that reference sees it empty.
                LlhtMstarCmdMap cmdMap = new LlhtMstarCmdMap();
                cmdMap.init(device);
                this.cmdMap.clear();
                this.cmdMap = cmdMap.getAllCmdMap();
            }
            break;

            // Unlike the other models, C029HM maps Config_Parking_DurationLimit onto the Timelapse
            // property. Empty command strings register those APIs with no command text. Where two
            // arrays are given, values and labels pair by index, so LEVEL2 shows as High for
            // GSensor.
            case "C029HM": {
                cmdMap.put(AbsApi.Basic_Msg_MailBox.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.*"));
                cmdMap.put(AbsApi.Basic_Msg_MailBox_2.name(), new MyCmd(""));
                cmdMap.put(AbsApi.UI_Into_Setting.name(), new MyCmd(""));
                cmdMap.put(AbsApi.UI_Into_Playback.name(), new MyCmd(""));
                cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), new MyCmd("set&property=VideoRes&value=", "Camera.Menu.VideoRes", new String[]{"1440P", "1600P"}));
                cmdMap.put(AbsApi.Config_Voice_Microphone.name(), new MyCmd("set&property=RecordWithAudio&value=", "Camera.Menu.RecordWithAudio"));
                cmdMap.put(AbsApi.Config_Video_FileDuration.name(), new MyCmd("set&property=VideoClipTime&value=", "Camera.Menu.VideoClipTime", new String[]{"1MIN","3MIN","5MIN"}));
                cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), new MyCmd("set&property=GSensor&value=", "Camera.Menu.GSensor",new String[]{"LEVEL2","LEVEL1","LEVEL0","OFF"},new String[]{"High","Middle","Low","OFF"}));
                cmdMap.put(AbsApi.Config_Parking_Sensor.name(), new MyCmd("set&property=ParkingMonitor&value=", "Camera.Menu.ParkingMonitor",new String[]{"LEVEL2","LEVEL1","LEVEL0","OFF"},new String[]{"High","Middle","Low","OFF"}));
                cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(), new MyCmd("set&property=VoiceSwitch&value=", "Camera.Menu.VoiceSwitch",new String[]{"OFF","LEVEL0","LEVEL1","LEVEL2"},new String[]{"Mute","Low","Middle","High"}));
                cmdMap.put(AbsApi.Config_ANTI_FLICKER.name(), new MyCmd("set&property=Flicker&value=", "Camera.Menu.Flicker",new String[]{"50HZ","60HZ"}));
                cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), new MyCmd("set&property=Timelapse&value=", "Camera.Menu.Timelapse",new String[]{"OFF","10MIN","12HOUR","24HOUR","48HOUR"}));
                cmdMap.put(AbsApi.Config_Volgate_level_items.name(), new MyCmd("set&property=BatProtect&value=", "Camera.Menu.BatProtect",new String[]{"LEVEL2","LEVEL1","LEVEL0"},new String[]{"12.2V","12.0V","11.8V"}));
                cmdMap.get(AbsApi.Config_Snapshot_ImageSize.name()).menuKey = "";//图片设置暂不支持
                cmdMap.get(AbsApi.Config_Video_Exposure.name()).menuKey = "";//图片设置暂不支持
            }
        }

    }
}
