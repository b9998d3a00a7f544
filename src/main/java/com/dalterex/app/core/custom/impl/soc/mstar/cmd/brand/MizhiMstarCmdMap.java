/*
 * Builds the command table for another brand, extending OuliMstarCmdMap. This initMap does not
 * call super, so it defines its own set of entries rather than adding to the parent's. Album
 * listings ask for 40 items with backward=1. init runs the parent's init and then overrides
 * entries for two groups of models. hideUnSupportMenu is empty and skips super, so this map hides
 * nothing.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.OuliMstarCmdMap;
import com.dalterex.app.core.modules.camera.model.Device;

public class MizhiMstarCmdMap extends OuliMstarCmdMap {

    @Override
    public void init(Device device){
        super.init(device);
        // The model must be non-null; matching ignores case. Models that match no case keep their
        // entries unchanged.
        switch (device.model.toLowerCase()){
            case "f986x":
            case "f970x":
            case "f990x":
            case "f986w":
            case "f970w":
            case "f990w":
            case "f980x":
                // The X and W models send the same 1080P30 and 720P30 values as initMap but label
                // the first "1296P".
                cmdMap.put(AbsApi.Config_Video_RecordResolution.name(),new MyCmd(
                        "set&property=Videores&value=",
                        "Camera.Menu.VideoRes"
                        , new String[]{"1080P30", "720P30"}
                        , new String[]{"1296P", "720P"}));
                break;
            // x3 lists photos and videos under Photo and Normal instead of initMap's Picture and
            // Video. Its event listings stay as initMap sets them.
            case "x3":
                cmdMap.put(AbsApi.Album_Photo_FileList.name(),new MyCmd(
                        "dir&property=Photo&format=all&count=40&backward=1&from="));
                cmdMap.put(AbsApi.Album_Photo_Rear_FileList.name(),new MyCmd(
                        "reardir&property=Photo&format=all&count=40&backward=1&from="));
                cmdMap.put(AbsApi.Album_Video_FileList.name(),new MyCmd(
                        "dir&property=Normal&format=all&count=40&backward=1&from="));
                cmdMap.put(AbsApi.Album_Video_Rear_FileList.name(),new MyCmd(
                        "reardir&property=Normal&format=all&count=40&backward=1&from="));

                // x3 offers three time-lapse frame rates; the same strings serve as device values,
                // with no label array.
                cmdMap.put(AbsApi.Config_Parking_RecFrame.name(),new MyCmd(
                        "set&property=Timelapse&value="
                        , "Camera.Menu.Timelapse"
                        , new String[]{"1fps/s", "2fps/s", "5fps/s"}));
                // x3's parking duration uses TimelapsePowerOff with OFF, 8H or 12H.
                cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(),new MyCmd(
                        "set&property=TimelapsePowerOff&value="
                        ,"Camera.Menu.TimelapsePowerOff",
                        new String[]{"OFF", "8H", "12H"}));
                break;
            default:
                break;
        }



    }

    /**
     * Without a super call, only the entries put here come from this method.
     */
    @Override
    protected void initMap() {
        cmdMap.put(AbsApi.Basic_Msg_MailBox.name(),
                new MyCmd("set&property=StreamStatus&value=ON"));
        cmdMap.put(AbsApi.Basic_Msg_MailBox_2.name(),
                new MyCmd("get&property=Camera.Preview.MJPEG.status.*"));

        cmdMap.put(AbsApi.Basic_Device_GetBaseinfo.name(),
                new MyCmd("get&property=Net.WIFI_AP.SSID"));
        // The SD card query and its menu key both use SDInfo.
        cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(),
                new MyCmd("get&property=Camera.Menu.SDInfo"
                        , "Camera.Menu.SDInfo"));

        // Media_Play_GetCameraNum reads every preview property with a wildcard, and
        // Config_All_Items_Value reads every menu value the same way.
        cmdMap.put(AbsApi.Media_Play_GetCameraNum.name(),
                new MyCmd("get&property=Camera.Preview.*"));
        cmdMap.put(AbsApi.Config_All_Items_Value.name(),
                new MyCmd("get&property=Camera.Menu.*"));
        // The value is left open so the date settings can be appended.
        cmdMap.put(AbsApi.Basic_Device_SetDate.name(),
                new MyCmd("set&property=TimeSettings&value="));
        cmdMap.put(AbsApi.Config_Video_RecordResolution.name(),
                new MyCmd("set&property=Videores&value="
                        , "Camera.Menu.VideoRes"
                        , new String[]{"1080P30", "720P30"}
                        , new String[]{"1080P", "720P"}));
        cmdMap.put(AbsApi.Config_Video_FileDuration.name(),
                new MyCmd("set&property=VideoClipTime&value="
                        , "Camera.Menu.VideoClipTime"
                        , new String[]{"1MIN", "2MIN", "3MIN"}));
        cmdMap.put(AbsApi.Config_Voice_Microphone.name(),
                new MyCmd("set&property=SoundRecord&value="
                        , "Camera.Menu.SoundRecord"));
        cmdMap.put(AbsApi.Config_Video_Watermark.name(),
                new MyCmd("set&property=RecStamp&value="
                        , "Camera.Menu.RecStamp"));

        //wifi名称
        cmdMap.put(AbsApi.Manage_Wifi_Name.name(),
                new MyCmd("set&property=Net.WIFI_AP.SSID&value="));
        //wifi密码
        cmdMap.put(AbsApi.Manage_Wifi_Password.name(),
                new MyCmd("set&property=Net.WIFI_AP.CryptoKey&value="
                        , "Camera.Menu.PWD"));
        cmdMap.put(AbsApi.Manage_Reboot_Wifi.name(),
                new MyCmd("set&property=Net&value=reset"));

        //格式化SD
        cmdMap.put(AbsApi.Manage_Sdcard_Format.name(),
                new MyCmd("set&property=SD0&value=format"));
        //恢复出厂设置
        cmdMap.put(AbsApi.Manage_Reset_Config.name(),
                new MyCmd("set&property=FactoryReset&value=FactoryReset"));

        // Delete ends at "property=" so the file to remove can be appended.
        cmdMap.put(AbsApi.Album_Event_DeleteFile.name(),new MyCmd(
                "del&property="));
        // Each listing asks for up to 40 entries with backward=1 and is left open at "from=" for a
        // start position.
        cmdMap.put(AbsApi.Album_Event_FileList.name(),new MyCmd(
                "dir&property=Event&format=all&count=40&backward=1&from="));
        cmdMap.put(AbsApi.Album_Event_Rear_FileList.name(),new MyCmd(
                "reardir&property=Event&format=all&count=40&backward=1&from="));
        cmdMap.put(AbsApi.Album_Photo_FileList.name(),new MyCmd(
                "dir&property=Picture&format=all&count=40&backward=1&from="));
        cmdMap.put(AbsApi.Album_Photo_Rear_FileList.name(),new MyCmd(
                "reardir&property=Picture&format=all&count=40&backward=1&from="));
        cmdMap.put(AbsApi.Album_Video_FileList.name(),new MyCmd(
                "dir&property=Video&format=all&count=40&backward=1&from="));
        cmdMap.put(AbsApi.Album_Video_Rear_FileList.name(),new MyCmd(
                "reardir&property=Video&format=all&count=40&backward=1&from="));

        // No menu key is given. The value list orders off before on, so position 0 is recordoff.
        cmdMap.put(AbsApi.Media_Video_SetRecordStatus.name(),new MyCmd(
                "set&property=Video&value="
                ,null
                ,new String[]{"recordoff", "recordon"}));

        // The two status strings are the ones matched when reading the record state.
        cmdMap.put(AbsApi.Media_Video_GetRecordStatus.name(),new MyCmd(
                "get&property=Camera.Preview.MJPEG.status.record"
                ,null
                ,new String[]{"Recording", "Standby"}));


        // Taking a photo from live view sends capture on the same Video property that starts and
        // stops recording.
        cmdMap.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(),new MyCmd(
                "set&property=Video&value=capture"));

        // Camera switching picks front or rear as the value for the Camid property.
        cmdMap.put(AbsApi.Media_Play_SwitchCamera.name(),new MyCmd(
                "setcamid&property=Camera.Preview.Source.1.Camid&value="
                ,null
                ,new String[]{"front", "rear"}));

        // Both UI entries are mapped with an empty command string.
        cmdMap.put(AbsApi.UI_Into_Setting.name(), new MyCmd(""));
        cmdMap.put(AbsApi.UI_Into_Playback.name(), new MyCmd(""));

    }

    /**
     * Overrides the parent without calling super, so none of its hidden items are hidden here.
     */
    @Override
    protected void hideUnSupportMenu(){
        //不隐藏任何选项
    }

}
