/*
 * Builds one brand's table of camera command strings for MStar-based devices, keyed by AbsApi
 * constant names, on top of DefaultMstarCmdMap. initMap adds or replaces entries: mailbox polling,
 * setting menus with their device values, SD card and Wi-Fi control, and front and rear album
 * listings of up to 500 items. init first lets the base class build its map. It then merges a menu
 * parsed from the camera's own XML when the sp is HUIYING, and applies per-model overrides.
 * hideUnSupportMenu blanks menuKey on entries, which is how these maps hide menu items.
 * getVideoThumbPath builds thumbnail paths.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.DefaultMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.menuparser.HuiyingParser;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.LlhtMstarCmdMap;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

import java.util.Map;

public class LuzhitongMstarCmdMap extends DefaultMstarCmdMap {

    @Override
    public void init(Device device){
        super.init(device);
        // StringUtils.isEmpty runs before equalsIgnoreCase, so a null or empty sp skips the XML
        // step instead of throwing.
        String sp =device.sp;
        if (!StringUtils.isEmpty(sp) && sp.equalsIgnoreCase("HUIYING")){
            String url = String.format("http://%s/cammenu.xml",device.ipAddrStr);
            HuiyingParser parser = new HuiyingParser();
            Map<String, MyCmd> cmdMapSp = parser.parserXml(url,device);
            // putAll lets every parsed entry replace a built-in entry with the same key.
            cmdMap.putAll(cmdMapSp);
        }
        // The model must be non-null. Matching ignores case, so "DY831" takes the dy831 branch.
        switch (device.model.toLowerCase()){
            case "f100":
                // f100 throws away everything built so far, including the parsed HUIYING menu. It
                // uses LlhtMstarCmdMap's map as the whole table.
                LlhtMstarCmdMap llhtDefSp = new LlhtMstarCmdMap();
                llhtDefSp.init(device);
                cmdMap.clear();
                cmdMap = llhtDefSp.getAllCmdMap();
                break;
            case "dy831":
            case "dy837":
                // dy831 and dy837 share these overrides. Where a second array is given, it has the
                // same count and order as the first; here "1080P30fps" sits with "1080P".
                cmdMap.put(AbsApi.Config_Video_RecordResolution.name(),
                        new MyCmd("set&property=Videores&value="
                                , "Camera.Menu.VideoRes"
                                , new String[]{"1080P30fps", "720P30fps"}
                                , new String[]{"1080P", "720P"}));

                //缩时录影
                cmdMap.put(AbsApi.Config_Parking_RecFrame.name(),
                        new MyCmd("set&property=Timelapse&value="
                                , "Camera.Menu.Timelapse"
                                , new String[]{"OFF", "1SEC", "2SEC","4SEC"}
                                , new String[]{"OFF", "1fps/s", "2fps/s","4fps/s"}));

                // Only device values are given here, so this entry has no separate label array.
                cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(),
                        new MyCmd("set&property=TimelapseTime&value="
                                , "Camera.Menu.TimelapseTime"
                                , new String[]{"2H", "8H", "12H","24H"}));
                // These models take MID rather than the LEVEL0–LEVEL2 values set in initMap, so
                // this replaces that entry.
                cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(),
                        new MyCmd("set&property=GSensor&value="
                                , "Camera.Menu.GSensor"
                                , new String[]{"OFF", "LOW", "MID","HIGH"}
                                , new String[]{"OFF", "LOW", "MIDDLE","HIGH"}));
                //停车监控
                cmdMap.put(AbsApi.Config_Parking_Sensor.name(),
                        new MyCmd("set&property=PowerOnGSensor&value="
                                , "Camera.Menu.PowerOnGSensor"
                                , new String[]{"OFF", "LOW","MID","HIGH"}
                                , new String[]{"OFF", "LOW","MIDDLE","HIGH"}));
                 //麦克风
                cmdMap.put(AbsApi.Config_Voice_Microphone.name(),
                        new MyCmd("set&property=SoundRecord&value="
                                , "Camera.Menu.SoundRecord"));
                //扬声器
                cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(),
                        new MyCmd("set&property=VoiceSwitch&value="
                                , "Camera.Menu.VoiceSwitch"
                                , new String[]{"OFF", "LOW", "MID","HIGH"}
                                , new String[]{"Off", "Low", "Middle","High"}
                                ));
                //视频水印
                cmdMap.put(AbsApi.Config_Video_Watermark.name(),
                        new MyCmd("set&property=DateLogoStamp&value="
                                , "Camera.Menu.DateLogoStamp"
                                , new String[]{"DATE", "OFF"}));

                // Unlike the initMap entry, which is just "set&property=SD0", this format command
                // carries value=format.
                cmdMap.put(AbsApi.Manage_Sdcard_Format.name(),
                        new MyCmd("set&property=SD0&value=format"));

                cmdMap.put(AbsApi.Manage_Reset_Config.name(),
                        new MyCmd("set&property=FactoryReset&value=FactoryReset"));

                //隐藏镜像，电压等级设置
                cmdMap.get(AbsApi.Config_Video_ALL_MIRROR.name()).menuKey="";
                // Each get assumes the key is already in the map; a missing key returns null and
                // the assignment throws.
                cmdMap.get(AbsApi.Config_Volgate_level_items.name()).menuKey="";

                break;
        }
    }

    /**
     * super.initMap runs first, so each put below replaces any base entry with the same key.
     */
    @Override
    protected void initMap() {
        super.initMap();
        // Mailbox polling uses two commands: this one turns the stream status on and the next
        // reads the MJPEG status fields.
        cmdMap.put(AbsApi.Basic_Msg_MailBox.name(),
                new MyCmd("set&property=StreamStatus&value=ON"));
        cmdMap.put(AbsApi.Basic_Msg_MailBox_2.name(),
                new MyCmd("get&property=Camera.Preview.MJPEG.status.*"));
        // Basic device info is read from the Wi-Fi AP SSID.
        cmdMap.put(AbsApi.Basic_Device_GetBaseinfo.name(),
                new MyCmd("get&property=Net.WIFI_AP.SSID"));

        // Only one resolution, 1080P30, is offered by default; the dy models widen it in init.
        cmdMap.put(AbsApi.Config_Video_RecordResolution.name(),
                new MyCmd("set&property=Videores&value="
                        , "Camera.Menu.VideoRes"
                        , new String[]{"1080P30"}));

        cmdMap.put(AbsApi.Config_Voice_Microphone.name(),
                new MyCmd("set&property=RecordWithAudio&value="
                        , "Camera.Menu.RecordWithAudio"));

        cmdMap.put(AbsApi.Config_Video_FileDuration.name(),
                new MyCmd("set&property=VideoClipTime&value="
                        , "Camera.Menu.VideoClipTime"
                        , new String[]{"1MIN", "3MIN", "5MIN"}));
        cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(),
                new MyCmd("set&property=GSensor&value="
                        , "Camera.Menu.GSensor"
                        , new String[]{"OFF", "LEVEL0", "LEVEL1","LEVEL2"}
                        , new String[]{"OFF", "LOW", "MIDDLE","HIGH"}));
        // The parking duration uses the Timelapse property, with five values from OFF to 48H.
        cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(),
                new MyCmd("set&property=Timelapse&value="
                        , "Camera.Menu.Timelapse"
                        , new String[]{"OFF", "10MIN", "12H","24H","48H"}));
        cmdMap.put(AbsApi.Config_Parking_Sensor.name(),
                new MyCmd("set&property=ParkingMonitor&value="
                        , "Camera.Menu.ParkingMonitor"
                        , new String[]{"OFF", "LEVEL0", "LEVEL1","LEVEL2"}
                        , new String[]{"OFF", "LOW", "MIDDLE","HIGH"}));
        cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(),
                new MyCmd("set&property=VoiceSwitch&value="
                        , "Camera.Menu.VoiceSwitch"
                        , new String[]{"OFF", "LEVEL0", "LEVEL1","LEVEL2"}
                        , new String[]{"OFF", "LOW", "MIDDLE","HIGH"}));
        // Battery protection has three levels, each paired with a voltage label, e.g. LEVEL1 with
        // MIDDLE(12.0V).
        cmdMap.put(AbsApi.Config_Volgate_level_items.name(),
                new MyCmd("set&property=BatProtect&value="
                        , "Camera.Menu.BatProtect"
                        , new String[]{"LEVEL0", "LEVEL1", "LEVEL2"}
                        , new String[]{"LOW(11.8V)", "MIDDLE(12.0V)","HIGH(12.2V)"}));
        //sd卡信息
        cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(),
                new MyCmd("get&property=Camera.Menu.CardInfo.*"
                        , "Camera.Menu.CardInfo"));
        cmdMap.put(AbsApi.Manage_Sdcard_Format.name(),
                new MyCmd("set&property=SD0"));
        // Two property/value pairs go in one request: set the network type to AP, then reset the
        // network.
        cmdMap.put(AbsApi.Manage_Reboot_Wifi.name(),
                new MyCmd("set&property=Net.Dev.1.Type&value=AP&property=Net&value=reset"));


        // List commands stop at "from=" so a start position can be appended. Each asks for up to
        // 500 entries.
        cmdMap.put(AbsApi.Album_Event_FileList.name(),new MyCmd(
                "dir&property=Event&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Photo_FileList.name(),new MyCmd(
                "dir&property=Photo&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Video_FileList.name(),new MyCmd(
                "dir&property=Normal&format=all&count=500&from="));

        // reardir is the rear-camera form of the same three listings.
        cmdMap.put(AbsApi.Album_Event_Rear_FileList.name(),new MyCmd(
                "reardir&property=Event&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Photo_Rear_FileList.name(),new MyCmd(
                "reardir&property=Photo&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Video_Rear_FileList.name(),new MyCmd(
                "reardir&property=Normal&format=all&count=500&from="));

    }

    /**
     * Keeps the base class's hidden items and also hides the start-up sound and wide dynamic
     * range.
     */
    @Override
    protected void hideUnSupportMenu(){
        super.hideUnSupportMenu();
        //隐藏开机声音
        cmdMap.get(AbsApi.Config_Voice_StartUp.name()).menuKey="";
        //隐藏宽动态
        cmdMap.get(AbsApi.Config_Video_WideDynamic.name()).menuKey="";
    }

    /**
     * The device is not used. A remoteUrl of "/SD/a.MP4" gives "/thumb/SD/a.MP4", and a null
     * remoteUrl gives "/thumbnull".
     */
    @Override
    public String getVideoThumbPath(RemoteFile remoteFile,Device device){
        return "/thumb"+remoteFile.remoteUrl;
    }

}
