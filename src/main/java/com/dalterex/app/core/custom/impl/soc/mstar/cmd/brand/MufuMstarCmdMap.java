/*
 * Builds the table of device command strings for each API action, keyed by the name of an AbsApi
 * constant. init hands over to the parent. initMap fills cmdMap without calling super.initMap(),
 * picks the video-list folder from the inherited device field, and ends by calling parseVerCode.
 * hideUnSupportMenu then overwrites a few keys with empty commands. Settings entries give a
 * command prefix, a menu property key and, where present, value arrays that line up index by
 * index.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.WeiMiUtils;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.OuliMstarCmdMap;
import com.dalterex.app.core.modules.camera.model.Device;

public class MufuMstarCmdMap extends OuliMstarCmdMap {

    /**
     * Adds nothing to the parent's setup. initMap below reads the inherited device field, so
     * whatever the parent stores there decides which video-list commands are chosen.
     */
    @Override
    public void init(Device device) {
        super.init(device);
    }

    /**
     * super.initMap() is not called, so a key not set here keeps only what the parent may already
     * have put in cmdMap. Each put replaces any earlier entry stored under the same AbsApi name.
     */
    @Override
    protected void initMap() {
        // Two heartbeat commands: the first sets a fixed value, and the second reads the preview
        // status properties with a wildcard.
        cmdMap.put(AbsApi.Basic_Msg_MailBox.name(), new MyCmd("set&property=StreamStatus&value=ON"));//心跳
        cmdMap.put(AbsApi.Basic_Msg_MailBox_2.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.*"));//心跳
        // An empty command string marks an action the device side does not offer;
        // hideUnSupportMenu uses the same marker.
        cmdMap.put(AbsApi.Basic_Msg_MailBox_3.name(), new MyCmd(""));//生产端没有此功能
        cmdMap.put(AbsApi.Basic_Device_GetBaseinfo.name(), new MyCmd("get&property=Net.WIFI_AP.SSID"));
        // Query entries also pass the queried property as a second argument, so the key matches
        // the property in the command.
        cmdMap.put(AbsApi.Basic_GetModel.name(), new MyCmd("get&property=Camera.Menu.DeviceType", "Camera.Menu.DeviceType"));
        cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new MyCmd("get&property=Camera.Menu.SDInfo","Camera.Menu.SDInfo"));
        cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY1.name(), new MyCmd("get&property=Camera.Menu.CardInfo.*","Camera.Menu.CardInfo.*"));
        cmdMap.put(AbsApi.DEV_SEND_UPDATE_CMD.name(), new MyCmd("set&property=UIMode&value=SD_UPDATE"));

        cmdMap.put(AbsApi.Media_Play_GetCameraNum.name(), new MyCmd("get&property=Camera.Preview.*"));
        cmdMap.put(AbsApi.Config_All_Items_Value.name(), new MyCmd("get&property=Camera.Menu.*"));
        // Commands that end at value= hold no value of their own; the date or setting is supplied
        // separately each time the command is used.
        cmdMap.put(AbsApi.Basic_Device_SetDate.name(), new MyCmd("set&property=TimeSettings&value="));

        // Settings entries take a command prefix, a menu property key, then values whose positions
        // match the second array: 1080P30 pairs with 1080P and 720P30 with 720P.
        cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), new MyCmd("set&property=Videores&value=","Camera.Menu.VideoRes",new String[]{"1080P30","720P30"},new String[]{"1080P","720P"}));
        cmdMap.put(AbsApi.Config_Video_FileDuration.name(), new MyCmd("set&property=VideoClipTime&value=","Camera.Menu.VideoClipTime",new String[]{"1MIN","3MIN"}));
        cmdMap.put(AbsApi.Config_Voice_Microphone.name(), new MyCmd("set&property=SoundRecord&value=","Camera.Menu.SoundRecord"));
        cmdMap.put(AbsApi.Config_Video_Emer_Rec.name(), new MyCmd("set&property=EmerRec&value=","Camera.Menu.EmerRec"));
        cmdMap.put(AbsApi.Config_Video_timestamp.name(), new MyCmd("set&property=TimeStamp&value=","Camera.Menu.TimeStamp"));
        // Pairing by position turns 0 into LOW, 1 into MID and 2 into HIGH, or the other way
        // round.
        cmdMap.put(AbsApi.Config_Microphone_Record_Sentivity.name(), new MyCmd("set&property=AINoiseSensitivity&value=","Camera.Menu.AINoiseSensitivity",new String[]{"0","1","2"},new String[]{"LOW","MID","HIGH"}));
        cmdMap.put(AbsApi.Config_UNIT_SPEED.name(), new MyCmd("set&property=SpeedUint&value=","Camera.Menu.SpeedUint",new String[]{"km/h","mph"}));
        // Unlike its neighbours, this command already carries value=ON, so it does not end open
        // for a value.
        cmdMap.put(AbsApi.Manage_Tilt_Correction.name(), new MyCmd("set&property=TiltCorrection&value=ON","Camera.Menu.TiltCorrection"));
        cmdMap.put(AbsApi.Config_ALARM_SpeedCam.name(), new MyCmd("set&property=SpeedCamAlert&value=","Camera.Menu.SpeedCamAlert"));
        // Both arrays hold 25 entries that pair by position: index 0 GMTD12 with GMT -12, index 12
        // GMT00 with GMT 0, and index 13 GMTA01 with GMT +1. Adding a zone to one array but not
        // the other shifts every later pair.
        cmdMap.put(AbsApi.Config_Time_Zone.name(), new MyCmd("set&property=TimeZone&value=","Camera.Menu.TimeZone",
                new String[]{"GMTD12","GMTD11","GMTD10","GMTD9","GMTD8","GMTD7","GMTD6","GMTD5","GMTD4","GMTD3","GMTD2","GMTD1","GMT00",
                        "GMTA01","GMTA02","GMTA03","GMTA04","GMTA05","GMTA06","GMTA07","GMTA08","GMTA09","GMTA10","GMTA11","GMTA12",},
                new String[]{"GMT -12","GMT -11","GMT -10","GMT -9","GMT -8","GMT -7","GMT -6","GMT -5","GMT -4","GMT -3","GMT -2","GMT -1","GMT 0",
                        "GMT +1","GMT +2","GMT +3","GMT +4","GMT +5","GMT +6","GMT +7","GMT +8","GMT +9","GMT +10","GMT +11","GMT +12"}));
        // Only one array is given, listing eleven levels from 0 to 10 in order.
        cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(), new MyCmd("set&property=Volume&value=","Camera.Menu.Volume",new String[]{"0","1","2","3","4","5","6","7","8","9","10"}));
        cmdMap.put(AbsApi.Config_Video_OSD_Speed.name(), new MyCmd("set&property=RecStamp&value=","Camera.Menu.RecStamp",new String[]{"OFF","ON"}));
        cmdMap.put(AbsApi.Config_ANTI_FLICKER.name(), new MyCmd("set&property=Flicker&value=","Camera.Menu.Flicker",new String[]{"50Hz","60Hz"}));
        cmdMap.put(AbsApi.Config_Video_ALL_MIRROR.name(), new MyCmd("set&property=Camera.Menu.MirrorFlip&value=","Camera.Menu.MirrorFlip"));
        cmdMap.put(AbsApi.Config_Voice_Ctrl_Switch.name(), new MyCmd("set&property=VoiceControl&value=","Camera.Menu.VoiceControl"));
        cmdMap.put(AbsApi.DEV_GET_BATTERY_STATUS.name(), new MyCmd("get&property=Camera.Menu.BatteryLevel","Camera.Menu.BatteryLevel"));
        cmdMap.put(AbsApi.DEV_GET_BATTERY2_STATUS.name(), new MyCmd("get&property=Camera.Menu.Battery2Level","Camera.Menu.Battery2Level"));
        cmdMap.put(AbsApi.Config_GSensor_powerOn.name(), new MyCmd("set&property=ParkingGuard&value=","Camera.Menu.ParkingGuard"));
        cmdMap.put(AbsApi.Manage_Wifi_Auto_Close.name(), new MyCmd("set&property=AutoCloseWifi&value=","Camera.Menu.AutoCloseWifi", new String[]{"ON", "3MIN"}, new String[]{"alway on", "3m_off"}));
        cmdMap.put(AbsApi.Manage_Wifi_Name.name(), new MyCmd("set&property=Net.WIFI_AP.SSID&value="));
        cmdMap.put(AbsApi.Manage_Wifi_Password.name(), new MyCmd("set&property=Net.WIFI_AP.CryptoKey&value=","Camera.Menu.PWD"));
        cmdMap.put(AbsApi.Manage_Reboot_Wifi.name(), new MyCmd("set&property=Net&value=reset"));
        cmdMap.put(AbsApi.Manage_Sdcard_Format.name(), new MyCmd("set&property=SD0&value=format"));
        cmdMap.put(AbsApi.Manage_Reset_Config.name(), new MyCmd("set&property=FactoryReset&value=FactoryReset"));
        // Ends at property=, so the name of the file to delete is not part of the stored string.
        cmdMap.put(AbsApi.Album_Event_DeleteFile.name(), new MyCmd("del&property="));
        //获取文件列表
        cmdMap.put(AbsApi.Album_Event_FileList.name(), new MyCmd("dir&property=Event&format=all"));
        // Each list has a front form using dir and a rear form using reardir with the same
        // property.
        cmdMap.put(AbsApi.Album_Event_Rear_FileList.name(), new MyCmd("reardir&property=Event&format=all"));
        cmdMap.put(AbsApi.Album_Photo_FileList.name(), new MyCmd("dir&property=Picture&format=all"));
        cmdMap.put(AbsApi.Album_Photo_Rear_FileList.name(), new MyCmd("reardir&property=Picture&format=all"));
        // The video folder depends on the device: isV70P devices list Normal and all others list
        // Video, for both front and rear lists.
        if (WeiMiUtils.isV70P(device)) {
            cmdMap.put(AbsApi.Album_Video_FileList.name(), new MyCmd("dir&property=Normal&format=all"));
            cmdMap.put(AbsApi.Album_Video_Rear_FileList.name(), new MyCmd("reardir&property=Normal&format=all"));
        } else {
            cmdMap.put(AbsApi.Album_Video_FileList.name(), new MyCmd("dir&property=Video&format=all"));
            cmdMap.put(AbsApi.Album_Video_Rear_FileList.name(), new MyCmd("reardir&property=Video&format=all"));
        }
        //录像拍照
        cmdMap.put(AbsApi.Media_Video_SetRecordStatus.name(), new MyCmd("set&property=Video&value=", null, new String[]{"recordoff", "recordon"}));
        cmdMap.put(AbsApi.Media_Video_GetRecordStatus.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.record", null, new String[]{"Recording", "Standby"}));
        cmdMap.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new MyCmd("set&property=Video&value=capture"));
        // Switching cameras fills value= with front or rear, the two listed values.
        cmdMap.put(AbsApi.Media_Play_SwitchCamera.name(), new MyCmd("setcamid&property=Camera.Preview.Source.1.Camid&value=", null, new String[]{"front", "rear"}));
        cmdMap.put(AbsApi.UI_Into_Setting.name(), new MyCmd("set&property=Setting&value=", null, new String[]{"exit", "enter"}));
        cmdMap.put(AbsApi.UI_Into_Playback.name(), new MyCmd("set&property=Playback&value=", null, new String[]{"exit", "enter"}));
        //led控制
        cmdMap.put(AbsApi.Config_host_led.name(), new MyCmd("set&property=Led&value=","Camera.Menu.Led", new String[]{"ON","OFF"},new String[]{"LED_ON","LED_OFF"}));

        // Called last, after every entry above is in the map.
        parseVerCode();
    }

    /**
     * Overwrites three keys with empty commands. Config_ANTI_FLICKER was already given a Flicker
     * command in initMap, so which command that key ends up with depends on this method running
     * after initMap.
     */
    @Override
    protected void hideUnSupportMenu() {
        cmdMap.put(AbsApi.Config_PHONE_SYNC_DATE.name(), new MyCmd(""));
        cmdMap.put(AbsApi.Config_Noise_Reduce.name(), new MyCmd(""));
        cmdMap.put(AbsApi.Config_ANTI_FLICKER.name(), new MyCmd(""));
    }

}
