/*
 * Builds the command table for another device family: it first runs the parent's initMap, then
 * replaces or adds entries under AbsApi constant names. Most settings share one DVRSetConfig
 * prefix and an empty property key, so only their map key and value arrays tell them apart.
 * Heartbeat, base info and the all-settings query send the same DVRGetConfig request. File lists
 * ask for 300 entries at a time and end at from=.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.DefaultMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;

public class NelloMstarCmdMap extends DefaultMstarCmdMap {

    /**
     * super.initMap() must run first. The puts below overwrite the parent's entries of the same
     * name, and any entry not listed here keeps the parent's command.
     */
    @Override
    protected void initMap() {
        super.initMap();
        // Heartbeat, base info and the all-items query all send the same DVRGetConfig request, so
        // they differ only in key.
        cmdMap.put(AbsApi.Basic_Msg_MailBox.name(), new MyCmd("get&property=DVRGetConfig"));//心跳
        cmdMap.put(AbsApi.Basic_Msg_MailBox_2.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.record"));//心跳
        cmdMap.put(AbsApi.Basic_Device_GetBaseinfo.name(), new MyCmd("get&property=DVRGetConfig"));
        cmdMap.put(AbsApi.Basic_Device_SetDate.name(), new MyCmd("set&property=TimeSettings&value="));
        // SD status is read through DVRGetStatus, with Camera.Menu.SD0 as the property key.
        cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new MyCmd("get&property=DVRGetStatus", "Camera.Menu.SD0"));

        cmdMap.put(AbsApi.Media_Play_GetCameraNum.name(), new MyCmd("get&property=Camera.Preview.*"));
        cmdMap.put(AbsApi.Config_All_Items_Value.name(), new MyCmd("get&property=DVRGetConfig"));

        // Each DVRSetConfig entry passes an empty string, not null, as its property key. Values
        // pair by index, so 2 stands for 1080P30 and 3 for 720P30.
        cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), new MyCmd("set&property=DVRSetConfig&value=", "", new String[]{"2", "3"}, new String[]{"1080P30", "720P30"}));
        // Three durations here against two in the Mufu map: 0, 1 and 2 pair with 1MIN, 2MIN and
        // 3MIN.
        cmdMap.put(AbsApi.Config_Video_FileDuration.name(), new MyCmd("set&property=DVRSetConfig&value=", "", new String[]{"0", "1", "2"}, new String[]{"1MIN", "2MIN", "3MIN"}));
        cmdMap.put(AbsApi.Config_Voice_Microphone.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        // Volume values are not evenly spaced: 0, 20, 50 and 90 pair with Off, Low, Middle and
        // High.
        cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(), new MyCmd("set&property=DVRSetConfig&value=", "", new String[]{"0", "20","50","90"}, new String[]{"Off", "Low", "Middle", "High"}));
        // The order runs from High to Off, so 1 pairs with High and 0, listed last, pairs with
        // Off. The next two sensitivity entries use the same table.
        cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), new MyCmd("set&property=DVRSetConfig&value=", "", new String[]{"1", "2", "3", "0"}, new String[]{"High", "Middle", "Low", "Off"}));
        cmdMap.put(AbsApi.Config_Parking_Sensor.name(), new MyCmd("set&property=DVRSetConfig&value=", "", new String[]{"1", "2", "3", "0"}, new String[]{"High", "Middle", "Low", "Off"}));
        cmdMap.put(AbsApi.Config_Snapshot_Gesture_level.name(), new MyCmd("set&property=DVRSetConfig&value=", "", new String[]{"1", "2", "3", "0"}, new String[]{"High", "Middle", "Low", "Off"}));
        // These on/off style switches give no value arrays, only the shared prefix and the empty
        // key.
        cmdMap.put(AbsApi.Config_ALARM_LDWS.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        cmdMap.put(AbsApi.Config_ALARM_FCWS.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        cmdMap.put(AbsApi.Config_VOICE_GPS.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        cmdMap.put(AbsApi.Config_VOICE_GESTURE_SNAPSHOT.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        cmdMap.put(AbsApi.Config_VOICE_GSENSOR_SNAPSHOT.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        cmdMap.put(AbsApi.Config_VOICE_PHONE_SNAPSHOT.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        cmdMap.put(AbsApi.Config_VOICE_MONITOR.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        // Here 0 pairs with km/h and 1 with MPH.
        cmdMap.put(AbsApi.Config_UNIT_SPEED.name(), new MyCmd("set&property=DVRSetConfig&value=", "", new String[]{"0", "1"}, new String[]{"km/h", "MPH"}));

        cmdMap.put(AbsApi.Manage_Sdcard_Format.name(), new MyCmd("set&property=SD0&value=format"));
        // Factory reset sends value 1 here, where the Mufu map sends FactoryReset.
        cmdMap.put(AbsApi.Manage_Reset_Config.name(), new MyCmd("set&property=FactoryReset&value=1"));
        cmdMap.put(AbsApi.Album_Event_DeleteFile.name(), new MyCmd("del&property="));
        //获取文件列表
        cmdMap.put(AbsApi.Album_Event_FileList.name(), new MyCmd("dir&property=Event&format=all&count=300&from="));
        // Photos are listed from the Photo property here, not Picture as in the Mufu map.
        cmdMap.put(AbsApi.Album_Photo_FileList.name(), new MyCmd("dir&property=Photo&format=all&count=300&from="));
        cmdMap.put(AbsApi.Album_Video_FileList.name(), new MyCmd("dir&property=Normal&format=all&count=300&from="));
        cmdMap.put(AbsApi.Album_Park_FileList.name(), new MyCmd("dir&property=Parking&format=all&count=300&from="));
        cmdMap.put(AbsApi.Album_Event_Rear_FileList.name(), new MyCmd("reardir&property=Event&format=all&count=300&from="));
        // Rear photos get an empty command, the same marker used for actions the device does not
        // offer.
        cmdMap.put(AbsApi.Album_Photo_Rear_FileList.name(), new MyCmd(""));
        cmdMap.put(AbsApi.Album_Video_Rear_FileList.name(), new MyCmd("reardir&property=Normal&format=all&count=300&from="));
        cmdMap.put(AbsApi.Album_Park_Rear_FileList.name(), new MyCmd("reardir&property=Parking&format=all&count=300&from="));
        //录像拍照
        cmdMap.put(AbsApi.Media_Video_GetRecordStatus.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.record", null, new String[]{"Recording", "Standby"}));
        cmdMap.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new MyCmd("set&property=Video&value=capture"));
        // Camera switching and the setting and playback screens use the same commands and value
        // arrays as the Mufu map.
        cmdMap.put(AbsApi.Media_Play_SwitchCamera.name(), new MyCmd("setcamid&property=Camera.Preview.Source.1.Camid&value=", null, new String[]{"front", "rear"}));
        cmdMap.put(AbsApi.UI_Into_Setting.name(), new MyCmd("set&property=Setting&value=", null, new String[]{"exit", "enter"}));
        cmdMap.put(AbsApi.UI_Into_Playback.name(), new MyCmd("set&property=Playback&value=", null, new String[]{"exit", "enter"}));
    }

}
