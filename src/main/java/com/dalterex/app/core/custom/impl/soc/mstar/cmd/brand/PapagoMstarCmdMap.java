/*
 * Adjusts an inherited command map for one camera brand, where each API key name maps to a MyCmd
 * holding a device command string, often with a property name and value lists. initMap adds or
 * replaces brand-wide entries after the parent's entries. init runs the parent's init first and
 * then applies per-model overrides. hideUnSupportMenu clears the menuKey of selected entries. All
 * three methods work on the shared cmdMap, and a later put replaces any earlier entry for the same
 * key.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.OuliMstarCmdMap;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

public class PapagoMstarCmdMap extends OuliMstarCmdMap {
    @Override
    public void init(Device model) {
        super.init(model);
        // A null or empty model string leaves the map untouched here, and unlisted models get no
        // override; the switch compares in lower case, so "P100PRO" and "p100pro" both match.
        if(StringUtils.isEmpty(model.model)) return;
        switch (model.model.toLowerCase()) {
            case "p100pro":
                // Replaces the brand-wide resolution entry with two choices; the second array
                // pairs each value by index with a label, e.g. "720P30" at index 1 beside "720P
                // 30fps".
                MyCmd originResCmd = new MyCmd("set&property=Videores&value=", "Camera.Menu.VideoRes",
                        new String[]{"1080P30", "720P30"}, new String[]{"1080P 30fps", "720P 30fps"});
                cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), originResCmd);
                // get() must find Config_Parking_RecFrame already in the map, otherwise setting
                // menuKey throws NullPointerException; the same holds for every get(...).menuKey
                // line in this class.
                cmdMap.get(AbsApi.Config_Parking_RecFrame.name()).menuKey = "";
                break;
            case "s100pro":
                cmdMap.get(AbsApi.Config_Parking_RecFrame.name()).menuKey = "";
                break;
            case "f666":
                originResCmd = new MyCmd("set&property=Videores&value=", "Camera.Menu.VideoRes",
                        new String[]{"1296P", "1080P"}, new String[]{"1296P+720P", "1080P+720P"});
                cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), originResCmd);
                cmdMap.put(AbsApi.Config_Device_ScreenLight.name(), new MyCmd("set&property=LCDPower&value=", "Camera.Menu.LCDPower",
                        new String[]{"OFF", "30SEC", "1MIN", "2MIN"}));//屏幕保护
                // For f666 this replaces the Timelapse-based parking-mode entry from initMap with
                // the MonitorMode property, whose values and labels are identical strings.
                MyCmd pkModeCmd = new MyCmd("set&property=MonitorMode&value=", "Camera.Menu.MonitorMode",
                        new String[]{"OFF", "WAKEUP", "TIMELAPSE"},
                        new String[]{"OFF", "WAKEUP", "TIMELAPSE"});
                cmdMap.put(AbsApi.Config_Parking_Mode.name(), pkModeCmd);//停车模式
                // Thirteen steps EV0 to EV12 map by index to -2.0 through +2.0, with EV6 at +0.0
                // in the middle.
                cmdMap.put(AbsApi.Config_Video_Exposure.name(), new MyCmd("set&property=Exposure&value=", "Camera.Menu.EV",
                        new String[]{"EV0", "EV1", "EV2", "EV3", "EV4", "EV5", "EV6", "EV7", "EV8", "EV9", "EV10", "EV11", "EV12"},
                        new String[]{"-2.0", "-1.6", "-1.3", "-1.0", "-0.6", "-0.3", "+0.0", "+0.3", "+0.6", "+1.0", "+1.3", "+1.6", "+2.0"}
                ));
                // Only f666 gets an entry for MailBox_3, and its command string is empty.
                cmdMap.put(AbsApi.Basic_Msg_MailBox_3.name(), new MyCmd(""));
                break;
        }
    }

    @Override
    protected void initMap() {
        // Runs the parent's initMap first, so each put below overrides any parent entry that uses
        // the same key.
        super.initMap();
        MyCmd fCmd = new MyCmd("set&property=Flicker&value=", "Camera.Menu.Flicker",
                new String[]{"50HZ", "60HZ"});
        cmdMap.put(AbsApi.Config_ANTI_FLICKER.name(), fCmd);

        // Volume accepts eleven levels, "0" through "10".
        MyCmd vCmd = new MyCmd("set&property=Volume&value=", "Camera.Menu.Volume",
                new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"});
        cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(), vCmd);

        // Only even levels plus OFF are offered, and LEVEL0 is labelled High while LEVEL4 is Low,
        // so the label falls as the level number rises.
        MyCmd gsCmd = new MyCmd("set&property=GSensor&value=", "Camera.Menu.GSensor",
                new String[]{"LEVEL0", "LEVEL2", "LEVEL4", "OFF"},
                new String[]{"High", "Middle", "Low", "OFF"});
        cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), gsCmd);

        MyCmd mfCmd = new MyCmd("set&property=MirrorFlip&value=", "Camera.Menu.MirrorFlip",
                new String[]{"OFF", "ON"});
        cmdMap.put(AbsApi.Config_Rear_Mirror.name(), mfCmd);

        MyCmd haCmd = new MyCmd("set&property=HeadlightAlert&value=", "Camera.Menu.HeadlightAlert",
                new String[]{"OFF", "ON"});
        cmdMap.put(AbsApi.Config_HeadLight_Alert.name(), haCmd);

        MyCmd daCmd = new MyCmd("set&property=DriverAlert&value=", "Camera.Menu.DriverAlert",
                new String[]{"OFF", "1H", "2H"});
        cmdMap.put(AbsApi.Config_Driving_Fatigue.name(), daCmd);

        MyCmd fcCmd = new MyCmd("set&property=FormatCardOnTime&value=", "Camera.Menu.FormatCardOnTime",
                new String[]{"OFF", "ON"});
        cmdMap.put(AbsApi.Config_Format_Alert.name(), fcCmd);

        MyCmd slCmd = new MyCmd("set&property=LCDPower&value=", "Camera.Menu.LCDPower",
                new String[]{"OFF", "30SEC", "1MIN", "2MIN"});
        cmdMap.put(AbsApi.Config_Device_ScreenLight.name(), slCmd);

        // The order here is the reverse of the G-sensor entry: LEVEL0 is Low and LEVEL2 is High.
        MyCmd msCmd = new MyCmd("set&property=ParkingMonitor&value=", "Camera.Menu.ParkingMonitor",
                new String[]{"LEVEL0", "LEVEL1", "LEVEL2"},
                new String[]{"Low", "Middle", "High"});
        cmdMap.put(AbsApi.Config_Parking_Sensor.name(), msCmd);

        // Brand-wide parking mode uses the Timelapse property, and its values (e.g. "30fps/s")
        // differ from its labels (e.g. "NORMREC"); f666 swaps this entry out in init.
        MyCmd pkModeCmd = new MyCmd("set&property=Timelapse&value=", "Camera.Menu.Timelapse",
                new String[]{"OFF", "30fps/s", "1fps/s"},
                new String[]{"OFF", "NORMREC", "LAPSEREC"});
        cmdMap.put(AbsApi.Config_Parking_Mode.name(), pkModeCmd);//停车模式

        MyCmd tsCmd = new MyCmd("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff",
                new String[]{"1H", "6H","24H", "48H"});
        cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), tsCmd);//延时录影


        /*******取紧急录像文件列表*********/
        cmdMap.put(AbsApi.Album_Event_FileList.name(), new MyCmd("dir&property=Event&format=all&count=40&from="));

        // Each list request asks for 40 entries, and the reardir form serves the Rear keys with
        // otherwise identical parameters.
        cmdMap.put(AbsApi.Album_Event_Rear_FileList.name(), new MyCmd("reardir&property=Event&format=all&count=40&from="));

        /*******取录像文件列表******/
        cmdMap.put(AbsApi.Album_Video_FileList.name(), new MyCmd("dir&property=Normal&format=all&count=40&backward=&from="));

        // Video list commands carry an empty backward= parameter that the event and photo list
        // commands lack.
        cmdMap.put(AbsApi.Album_Video_Rear_FileList.name(), new MyCmd("reardir&property=Normal&format=all&count=40&backward=&from="));

        cmdMap.put(AbsApi.Album_Photo_FileList.name(), new MyCmd("dir&property=Photo&format=all&count=40&from="));

        cmdMap.put(AbsApi.Album_Photo_Rear_FileList.name(), new MyCmd("reardir&property=Photo&format=all&count=40&from="));
    }

    @Override
    protected void hideUnSupportMenu() {
        // Does not call super, so this override clears only these five entries, and each must
        // already exist in cmdMap.
        cmdMap.get(AbsApi.Config_Video_DisplayMode.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Video_WideDynamic.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Video_ALL_MIRROR.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Voice_StartUp.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Motion_Detect.name()).menuKey = "";
    }

    @Override
    public String getVideoThumbPath(RemoteFile file, Device model) {
        // Keeps the parent's thumbnail path for every model.
        return super.getVideoThumbPath(file, model);
    }
}
