/*
 * Maps each app-level operation, keyed by the name() of an AbsApi constant, to a device command
 * built from property strings such as get&property=... and set&property=...&value=. For settings,
 * an entry also holds a key under Camera.Menu.* and, where given, the allowed values. Static
 * factories pick a subclass, either from the device's sp code or from the app mode, and
 * getCmdMapByModel lets the chosen instance refine itself. init(device) then stores the device,
 * makes a fresh table and fills it through initMap. initMap ends by calling hideUnSupportMenu, so
 * a subclass can trim entries after everything has been added.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.DefaultCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.FichangMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.GomotoPlusMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.LookingMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.LuzhitongMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.MizhiMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.MufuMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.NelloMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.PapagoMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.PasensMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.PeztioMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.YiluMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.OuliMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.RoadrayMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.XinshiCloudMapMstar;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.YifengMstarCmdMap;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

import java.util.HashMap;

/**
 * Default command table for this device family; both factories return instances assigned to this
 * type, and a subclass that overrides initMap or hideUnSupportMenu changes what init builds.
 */
public class DefaultMstarCmdMap extends DefaultCmdMap  {

    /**
     * Assigned by init before initMap runs, so an overriding initMap or hideUnSupportMenu can
     * already read it.
     */
    public Device device;

    /**
     * Must run before the table is used. It replaces cmdMap with a new empty HashMap and refills
     * it, so a second call discards entries added since the last one rather than merging with
     * them.
     */
    public void init(Device device) {
        this.device = device;
        // Created before initMap because every put in initMap writes into this map.
        cmdMap = new HashMap<>();
        initMap();
    }

    /**
     * Selects a table by the device's sp code. A blank code, or a code outside the five cases,
     * yields null, so callers need a fallback. Each match builds a new instance and passes the
     * device to getCmdMapByModel; none of the factories here calls init.
     */
    public static DefaultMstarCmdMap getCmdMapBySP(Device device) {
        // The emptiness check comes first, so the switch only sees a non-empty code; String switch
        // matching is exact and case-sensitive, so the same code in other letter case falls
        // through to null.
        if (!StringUtils.isEmpty(device.sp)) {
            switch (device.sp) {
                case "HALO":
                    return new LookingMstarCmdMap().getCmdMapByModel(device);
                case "OULI":
                    return new OuliMstarCmdMap().getCmdMapByModel(device);
                case "xinshiyun":
                    return new XinshiCloudMapMstar().getCmdMapByModel(device);
                case "ROADRAY":
                    return new RoadrayMstarCmdMap().getCmdMapByModel(device);
                case "YF":
                    return new YifengMstarCmdMap().getCmdMapByModel(device);
            }
        }
        return null;
    }

    /**
     * 按应用模式选择对应品牌的命令表
     */
    public static DefaultMstarCmdMap getCmdMapByAppModel(AppMode appModel) {
        // Stays null for any AppMode without a case, and that null is returned; instances made
        // here go through neither getCmdMapByModel nor init.
        DefaultMstarCmdMap defaultCmdMap = null;
        // Switching on an enum throws NullPointerException when appModel is null, so callers must
        // pass a mode.
        switch (appModel) {
            case pasens:
                defaultCmdMap = new PasensMstarCmdMap();
                break;
            // This case has no statements and no break, so it runs into the next case and both
            // modes get the same table class.
            case yilu:
                //同一套内容
            case xiaoshuai:
                defaultCmdMap = new YiluMstarCmdMap();
                break;
            case hpmizhi:
                defaultCmdMap = new MizhiMstarCmdMap();
                break;
            case mufuvideo:
                defaultCmdMap = new MufuMstarCmdMap();
                break;
            case gomotoplus:
                defaultCmdMap = new GomotoPlusMstarCmdMap();
                break;
            case onreal:
                defaultCmdMap = new NelloMstarCmdMap();
                break;
            case feichang:
                defaultCmdMap = new FichangMstarCmdMap();
                break;
            case luzhitong:
                defaultCmdMap = new LuzhitongMstarCmdMap();
                break;
            case papago:
                defaultCmdMap = new PapagoMstarCmdMap();
                break;
            case peztio:
                defaultCmdMap = new PeztioMstarCmdMap();
                break;
        }
        return defaultCmdMap;
    }

    public static DefaultMstarCmdMap getCmdMapByCommonWifiHead(String head) {
        switch (DalterexSDK.appMode) {
            case yilu:
                break;
            case pasens:
                break;
            case gomotoplus:
            case luzhitong:
                break;
        }
        return null;
    }


    /**
     * Fills cmdMap with one entry per supported AbsApi name. Because keys are enum names, putting
     * a key twice would silently replace the earlier command. Distinct keys may share a command:
     * the heartbeat and the record-status read send the same string, and the two parking entries
     * do too. Several entries that this method adds between the display-mode entry and the Wi-Fi
     * group all write the DVRSetConfig property and pass an empty string as their second argument.
     */
    @Override
    protected void initMap() {
        //心跳
        cmdMap.put(AbsApi.Basic_Msg_MailBox.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.record"));
        // 绑定设备 获取SSID
        cmdMap.put(AbsApi.Basic_Device_GetBaseinfo.name(), new MyCmd("get&property=Net.WIFI_AP.SSID"));
        // 获取设备电量信息
        cmdMap.put(AbsApi.DEV_GET_BATTERY_STATUS.name(), new MyCmd("get&property=Camera.Battery.Level","Camera.Battery.Level"));
        //获取设备版本
        cmdMap.put(AbsApi.DEV_GET_VERSION.name(), new MyCmd("get&property=Camera.Menu.FWVersion"));
        //获取实时GPS
        cmdMap.put(AbsApi.DEV_GET_REALTIME_GPS_POS.name(), new MyCmd("get&property=Camera.Menu.Pos", "Camera.Menu.Pos"));
        //设置进入更新模式
        cmdMap.put(AbsApi.DEV_SEND_UPDATE_CMD.name(), new MyCmd("set&property=UIMode&value=SD_UPDATE"));

        //设备基础服务 设置手机时间
        cmdMap.put(AbsApi.Basic_Device_SetDate.name(), new MyCmd("set&property=TimeSettings&value="));

        //SD卡状态
        cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new MyCmd("get&property=Camera.Menu.SDInfo", "Camera.Menu.SDInfo"));
        // The trailing .* asks for every CardInfo property at once, and the same pattern is kept
        // as the second argument.
        cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY1.name(), new MyCmd("get&property=Camera.Menu.CardInfo.*", "Camera.Menu.CardInfo.*"));
        // Wildcard over Camera.Preview, the same prefix under which the heartbeat command reads
        // its record status.
        cmdMap.put(AbsApi.Media_Play_GetCameraNum.name(), new MyCmd("get&property=Camera.Preview.*"));
        cmdMap.put(AbsApi.Media_Play_GetCameraPresentInfo.name(), new MyCmd("get&property=Camera.Menu.RearStarus"));
        // One request for every Camera.Menu property; most setting entries below name a key under
        // this prefix as their second argument.
        cmdMap.put(AbsApi.Config_All_Items_Value.name(), new MyCmd("get&property=Camera.Menu.*"));
        // Set commands stop at value= with nothing after it, so the chosen setting has to be
        // appended. The property written, Videores, differs from the key it is paired with,
        // Camera.Menu.VideoRes, so editing one does not change the other. The array lists the two
        // values this default table offers.
        cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), new MyCmd("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{"1080P30", "720P30"}));
        cmdMap.put(AbsApi.Config_Video_ENC.name(), new MyCmd("set&property=Camera.Menu.EncodeType&value=", "Camera.Menu.EncodeType", new String[]{"H264", "H265"}));
        cmdMap.put(AbsApi.Config_Video_FileDuration.name(), new MyCmd("set&property=LoopingVideo&value=", "Camera.Menu.LoopingVideo", new String[]{"1MIN", "3MIN", "5MIN"}));
        // Values are the literal tokens of the command, such as 5SEC; a separate display label
        // would need a second array, as the exposure entry has.
        cmdMap.put(AbsApi.Config_PowerOff_Delay.name(), new MyCmd("set&property=PowerOffDelay&value=", "Camera.Menu.PowerOffDelay", new String[]{"OFF", "5SEC", "10SEC", "30SEC"}));
        cmdMap.put(AbsApi.Config_Motion_Detect.name(), new MyCmd("set&property=MTD&value=", "Camera.Menu.MTD", new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));
        cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), new MyCmd("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12HOUR", "24HOUR"}));
        // Tokens carry their unit, such as 12HOUR above and 2fps/s here, and stay verbatim, slash
        // included.
        cmdMap.put(AbsApi.Config_Parking_RecFrame.name(), new MyCmd("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s"}));
        // No options array here, unlike the multi-choice entries; the set property is Hdr while
        // the paired key is spelled HDR, so each has to be edited on its own.
        cmdMap.put(AbsApi.Config_Video_WideDynamic.name(), new MyCmd("set&property=Hdr&value=", "Camera.Menu.HDR"));
        // Two 13-entry arrays aligned by index: the first holds the tokens used in the command,
        // the second the labels. Index 0 pairs EVN200 with -2.0 and index 6 pairs EV0 with +0.0,
        // so adding a step means inserting at the same position in both arrays.
        cmdMap.put(AbsApi.Config_Video_Exposure.name(), new MyCmd("set&property=Exposure&value=", "Camera.Menu.EV", new String[]{"EVN200", "EVN167", "EVN133", "EVN100", "EVN067", "EVN033", "EV0", "EVP033", "EVP067", "EVP100", "EVP133", "EVP167", "EVP200"}, new String[]{"-2.0", "-1.6", "-1.3", "-1.0", "-0.6", "-0.3", "+0.0", "+0.3", "+0.6", "+1.0", "+1.3", "+1.6", "+2.0"}));
        cmdMap.put(AbsApi.Config_Snapshot_ImageSize.name(), new MyCmd("set&property=Imageres&value=", "Camera.Menu.ImageRes", new String[]{"1.2MP", "2MP"}));

        // This group of switches, and the UpsideDown entry after it, carry no options array; each
        // gives only the set command and its Camera.Menu key.
        cmdMap.put(AbsApi.Config_Voice_Ctrl_Switch.name(), new MyCmd("set&property=VoiceControl&value=", "Camera.Menu.VoiceControl"));
        cmdMap.put(AbsApi.Config_Voice_Microphone.name(), new MyCmd("set&property=SoundRecord&value=", "Camera.Menu.SoundRecord"));
        cmdMap.put(AbsApi.Config_Voice_Tone.name(), new MyCmd("set&property=Tone&value=", "Camera.Menu.Tone"));
        cmdMap.put(AbsApi.Config_Voice_StartUp.name(), new MyCmd("set&property=SoundIndicator&value=", "Camera.Menu.SoundIndicator"));
        cmdMap.put(AbsApi.Config_Video_ALL_MIRROR.name(), new MyCmd("set&property=UpsideDown&value=", "Camera.Menu.UpsideDown"));
        //Gsensor level

        cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), new MyCmd("set&property=Gsensor&value=", "Camera.Menu.Gsensor", new String[]{"High", "Middle", "Low", "Off"}));
        // Parking  Gsensor
        cmdMap.put(AbsApi.Config_Parking_Sensor.name(), new MyCmd("set&property=Parking&value=", "Camera.Menu.Parking", new String[]{"High", "Middle", "Low", "Off"}));

        // Options mix On with the timeout tokens 7SEC, 1MIN and 3MIN; as elsewhere, each token is
        // a case-sensitive string used exactly as written here.
        cmdMap.put(AbsApi.Config_Device_ScreenLight.name(), new MyCmd("set&property=LCDPower&value=", "Camera.Menu.LCDPower", new String[]{"On", "7SEC", "1MIN", "3MIN"}));
        cmdMap.put(AbsApi.Config_ANTI_FLICKER.name(), new MyCmd("set&property=Flicker&value=", "Camera.Menu.Flicker", new String[]{"50Hz", "60Hz"}));
        // The two TVSystem tokens, PAL and NTSC, follow the same one-array pattern as the flicker
        // entry above.
        cmdMap.put(AbsApi.Config_Video_DisplayMode.name(), new MyCmd("set&property=TVSystem&value=", "Camera.Menu.TVSystem", new String[]{"PAL", "NTSC"}));
        //Gesture level
        cmdMap.put(AbsApi.Config_Snapshot_Gesture_level.name(), new MyCmd("set&property=DVRSetConfig&value=", "", new String[]{"1", "2", "3", "0"}, new String[]{"High", "Middle", "Low", "Off"}));
        //Speed UNIT
        cmdMap.put(AbsApi.Config_UNIT_SPEED.name(), new MyCmd("set&property=DVRSetConfig&value=", "", new String[]{"0", "1"}, new String[]{"km/h", "MPH"}));
        //ADAS ldws
        cmdMap.put(AbsApi.Config_ALARM_LDWS.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        //ADAS fcws
        cmdMap.put(AbsApi.Config_ALARM_FCWS.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        //GPS 语音
        cmdMap.put(AbsApi.Config_VOICE_GPS.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        //gesture voice
        cmdMap.put(AbsApi.Config_VOICE_GESTURE_SNAPSHOT.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        //voice GSENSOR SNAPSHOT
        cmdMap.put(AbsApi.Config_VOICE_GSENSOR_SNAPSHOT.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        //voice PHONE SNAPSHOT
        cmdMap.put(AbsApi.Config_VOICE_PHONE_SNAPSHOT.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));
        //voice MONITOR
        cmdMap.put(AbsApi.Config_VOICE_MONITOR.name(), new MyCmd("set&property=DVRSetConfig&value=", ""));


        //wifi名称和密码
        cmdMap.put(AbsApi.Manage_Wifi_Name_And_Password.name(), new MyCmd("set&property=Net.WIFI_AP.SSID&value=%s&property=Net.WIFI_AP.CryptoKey&value=%s"));
        //设置WiFi 名称
        cmdMap.put(AbsApi.Manage_Wifi_Name.name(), new MyCmd("set&property=Net.WIFI_AP.SSID&value="));

        //设置Wifi  密码
        cmdMap.put(AbsApi.Manage_Wifi_Password.name(), new MyCmd("set&property=Net.WIFI_AP.CryptoKey&value=", "Camera.Menu.PWD"));

        //格式化SD卡
        cmdMap.put(AbsApi.Manage_Sdcard_Format.name(), new MyCmd("set&property=Camera.Menu.SD0&value=format"));
        //恢复出厂
        cmdMap.put(AbsApi.Manage_Reset_Config.name(), new MyCmd("set&property=AppSetDefault&value=true"));
        //重启 WIFI
        cmdMap.put(AbsApi.Manage_Reboot_Wifi.name(), new MyCmd("set&property=Net&value=reset"));

        // The command ends at property= without a file path, so the path has to be appended by
        // whoever sends it.
        cmdMap.put(AbsApi.Album_Event_DeleteFile.name(), new MyCmd("del&property="));
        // Sixteen list commands: four prefixes (dir, reardir, middir, outsidedir) times four
        // categories (Event, Photo, Normal, Parking), with the Video lists using Normal.
        // Supporting another camera position means adding all four categories for its prefix.
        cmdMap.put(AbsApi.Album_Event_FileList.name(), new MyCmd("dir&property=Event&format=all"));
        cmdMap.put(AbsApi.Album_Photo_FileList.name(), new MyCmd("dir&property=Photo&format=all"));
        cmdMap.put(AbsApi.Album_Video_FileList.name(), new MyCmd("dir&property=Normal&format=all"));
        cmdMap.put(AbsApi.Album_Park_FileList.name(), new MyCmd("dir&property=Parking&format=all"));
        cmdMap.put(AbsApi.Album_Event_Rear_FileList.name(), new MyCmd("reardir&property=Event&format=all"));
        cmdMap.put(AbsApi.Album_Photo_Rear_FileList.name(), new MyCmd("reardir&property=Photo&format=all"));
        cmdMap.put(AbsApi.Album_Video_Rear_FileList.name(), new MyCmd("reardir&property=Normal&format=all"));
        cmdMap.put(AbsApi.Album_Park_Rear_FileList.name(), new MyCmd("reardir&property=Parking&format=all"));
        cmdMap.put(AbsApi.Album_Event_Mid_FileList.name(), new MyCmd("middir&property=Event&format=all"));
        cmdMap.put(AbsApi.Album_Photo_Mid_FileList.name(), new MyCmd("middir&property=Photo&format=all"));
        cmdMap.put(AbsApi.Album_Video_Mid_FileList.name(), new MyCmd("middir&property=Normal&format=all"));
        cmdMap.put(AbsApi.Album_Park_Mid_FileList.name(), new MyCmd("middir&property=Parking&format=all"));
        cmdMap.put(AbsApi.Album_Event_Outside_FileList.name(), new MyCmd("outsidedir&property=Event&format=all"));
        cmdMap.put(AbsApi.Album_Photo_Outside_FileList.name(), new MyCmd("outsidedir&property=Photo&format=all"));
        cmdMap.put(AbsApi.Album_Video_Outside_FileList.name(), new MyCmd("outsidedir&property=Normal&format=all"));
        cmdMap.put(AbsApi.Album_Park_Outside_FileList.name(), new MyCmd("outsidedir&property=Parking&format=all"));

        // 开启/关闭录像
        cmdMap.put(AbsApi.Media_Video_SetRecordStatus.name(), new MyCmd("set&property=Video&value=", null, new String[]{"recordoff", "recordon"}));
        //获取录像状态
        cmdMap.put(AbsApi.Media_Video_GetRecordStatus.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.record", null, new String[]{"Recording", "Standby"}));

        // Capture is sent as a value of the Video property, the same property that the record
        // on/off entry above writes.
        cmdMap.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new MyCmd("set&property=Video&value=capture"));
        //切换前后摄像头
        cmdMap.put(AbsApi.Media_Play_SwitchCamera.name(), new MyCmd("setcamid&property=Camera.Preview.Source.1.Camid&value=", null, new String[]{"front", "rear"}));

        // Index 0 is exit and index 1 is enter, the same off-then-on order as the recordoff and
        // recordon tokens above.
        cmdMap.put(AbsApi.UI_Into_Setting.name(), new MyCmd("set&property=Setting&value=", null, new String[]{"exit", "enter"}));
        //进入/退出回放
        cmdMap.put(AbsApi.UI_Into_Playback.name(), new MyCmd("set&property=Playback&value=", null, new String[]{"exit", "enter"}));


        // Parallel arrays again: Off sends 0, Low 1, Middle 5 and High 9, so the tokens are not
        // consecutive numbers and cannot be derived from a label's position.
        cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(), new MyCmd("set&property=Volume&value=", "Camera.Menu.Volume", new String[]{"0", "1", "5", "9"}, new String[]{"Off", "Low", "Middle", "High"}));

        cmdMap.put(AbsApi.Config_Video_Watermark.name(), new MyCmd("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"DATE", "DATELOGO", "OFF"}));



        
        //Parking Guard
        cmdMap.put(AbsApi.Config_Parking_Guard.name(), new MyCmd("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
        // Same command and key as Config_Parking_Guard above, so both API names write the
        // ParkingGuard property; editing one entry leaves the other as it is.
        cmdMap.put(AbsApi.Config_Parking_Mode.name(), new MyCmd("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));

        //雷达类型
        cmdMap.put(AbsApi.Alarm_RadarMode.name(), new MyCmd("set&property=Alarm.RadarMode&value=", "Alarm.RadarMode", new String[]{"1","3","4","5","6"}, new String[]{"Highway", "City1", "City2", "Auto", "Signature"}));

        //高速公路限速
        cmdMap.put(AbsApi.Alarm_HighwaySpeedLimit.name(), new MyCmd("set&property=Alarm.HighwaySpeedLimit&value=", "Alarm.HighwaySpeedLimit"));
        //市区1限速
        cmdMap.put(AbsApi.Alarm_City1SpeedLimit.name(), new MyCmd("set&property=Alarm.City1SpeedLimit&value=", "Alarm.City1SpeedLimit"));
        //市区2限速
        cmdMap.put(AbsApi.Alarm_City2SpeedLimit.name(), new MyCmd("set&property=Alarm.City2SpeedLimit&value=", "Alarm.City2SpeedLimit"));
        //雷达限速
        cmdMap.put(AbsApi.Alarm_RadarSpeedLimit.name(), new MyCmd("set&property=Alarm.RadarSpeedLimit&value=", "Alarm.RadarSpeedLimit"));
        //巡航静音速度
        cmdMap.put(AbsApi.Alarm_RadarMuteSpeed.name(), new MyCmd("set&property=Alarm.RadarMuteSpeed&value=", "Alarm.RadarMuteSpeed", new String[]{"0", "10", "20", "30", "40", "50", "60", "70"}));
        //巡航关闭速度
        cmdMap.put(AbsApi.Alarm_RadarOffSpeed.name(), new MyCmd("set&property=Alarm.RadarOffSpeed&value=", "Alarm.RadarOffSpeed", new String[]{"0", "10", "20", "30", "40", "50", "60", "70"}));
        //电子狗区域配置
        cmdMap.put(AbsApi.Alarm_AREA.name(), new MyCmd("set&property=Alarm.AREA&value=", "Alarm.AREA", new String[]{"0", "400", "500", "600", "700", "800", "900", "1000"}, new String[]{"Auto", "400", "500", "600", "700", "800", "900", "1000"}));
        //超速报警阈值
        cmdMap.put(AbsApi.Alarm_OverspeedOffset.name(), new MyCmd("set&property=Alarm.OverspeedOffset&value=", "Alarm.OverspeedOffset", new String[]{"Off", "5", "10", "15", "20", "30", "40"}));
        //自动静音
        cmdMap.put(AbsApi.Alarm_AutoMute.name(), new MyCmd("set&property=Alarm.AutoMute&value=", "Alarm.AutoMute"));
        //人声播报
        cmdMap.put(AbsApi.Alarm_HumanVoice.name(), new MyCmd("set&property=Alarm.HumanVoice&value=", "Alarm.HumanVoice"));
        //加强静音
        cmdMap.put(AbsApi.Alarm_ExtraMute.name(), new MyCmd("set&property=Alarm.ExtraMute&value=", "Alarm.ExtraMute"));
        //演示模式
        cmdMap.put(AbsApi.Alarm_DemoMode.name(), new MyCmd("set&property=Alarm.DemoMode&value=", "Alarm.DemoMode"));
        //电子狗测速配置项
        cmdMap.put(AbsApi.Alarm_SpeedCam.name(), new MyCmd("set&property=Alarm.SpeedCam&value=", "Alarm.SpeedCam"));
        //GPS
        cmdMap.put(AbsApi.Alarm_GPS.name(), new MyCmd("set&property=Alarm.GPS&value=", "Alarm.GPS"));

        //XBand
        cmdMap.put(AbsApi.Alarm_XBand.name(), new MyCmd("set&property=Alarm.XBand&value=", "Alarm.XBand"));
        //Kband
        cmdMap.put(AbsApi.Alarm_Kband.name(), new MyCmd("set&property=Alarm.Kband&value=", "Alarm.Kband"));
        //激光
        cmdMap.put(AbsApi.Alarm_Laser.name(), new MyCmd("set&property=Alarm.Laser&value=", "Alarm.Laser"));
        //KRIS
        cmdMap.put(AbsApi.Alarm_KRIS.name(), new MyCmd("set&property=Alarm.KRIS&value=", "Alarm.KRIS"));
        //BINAR
        cmdMap.put(AbsApi.Alarm_BINAR.name(), new MyCmd("set&property=Alarm.BINAR&value=", "Alarm.BINAR"));
        //cordon
        cmdMap.put(AbsApi.Alarm_CORDON.name(), new MyCmd("set&property=Alarm.CORDON&value=", "Alarm.CORDON"));
        //KRECHET
        cmdMap.put(AbsApi.Alarm_KRECHET.name(), new MyCmd("set&property=Alarm.KRECHET&value=", "Alarm.KRECHET"));
        //ROBOT
        cmdMap.put(AbsApi.Alarm_ROBOT.name(), new MyCmd("set&property=Alarm.ROBOT&value=", "Alarm.ROBOT"));

        //电子狗测速设备摄像头测速配置
        //RADIS
        cmdMap.put(AbsApi.Alarm_RADIS.name(), new MyCmd("set&property=Alarm.RADIS&value=", "Alarm.RADIS"));
        //VIZIR
        cmdMap.put(AbsApi.Alarm_VIZIR.name(), new MyCmd("set&property=Alarm.VIZIR&value=", "Alarm.VIZIR"));
        //ARENA
        cmdMap.put(AbsApi.Alarm_ARENA.name(), new MyCmd("set&property=Alarm.ARENA&value=", "Alarm.ARENA"));
        //SKAT
        cmdMap.put(AbsApi.Alarm_SKAT.name(), new MyCmd("set&property=Alarm.SKAT&value=", "Alarm.SKAT"));
        //OSKON
        cmdMap.put(AbsApi.Alarm_OSKON.name(), new MyCmd("set&property=Alarm.OSKON&value=", "Alarm.OSKON"));
        //CYCLOPE
        cmdMap.put(AbsApi.Alarm_CYCLOPE.name(), new MyCmd("set&property=Alarm.CYCLOPE&value=", "Alarm.CYCLOPE"));
        //VOCORD
        cmdMap.put(AbsApi.Alarm_VOCORD.name(), new MyCmd("set&property=Alarm.VOCORD&value=", "Alarm.VOCORD"));
        //CW
        cmdMap.put(AbsApi.Alarm_CW.name(), new MyCmd("set&property=Alarm.CW&value=", "Alarm.CW"));
        //SOKOL
        cmdMap.put(AbsApi.Alarm_SOKOL.name(), new MyCmd("set&property=Alarm.SOKOL&value=", "Alarm.SOKOL"));
        //POLISCAN
        cmdMap.put(AbsApi.Alarm_POLISCAN.name(), new MyCmd("set&property=Alarm.POLISCAN&value=", "Alarm.POLISCAN"));
        //LISD
        cmdMap.put(AbsApi.Alarm_LISD.name(), new MyCmd("set&property=Alarm.LISD&value=", "Alarm.LISD"));
        //AMATA
        cmdMap.put(AbsApi.Alarm_AMATA.name(), new MyCmd("set&property=Alarm.AMATA&value=", "Alarm.AMATA"));
        //Strelka
        cmdMap.put(AbsApi.Alarm_Strelka.name(), new MyCmd("set&property=Alarm.Strelka&value=", "Alarm.Strelka"));
        // Runs after every put, so nothing an override removes or replaces is written back by this
        // method; calling it earlier would let the later puts restore entries it had hidden.
        hideUnSupportMenu();
    }

    /**
     * Derives a thumbnail path from the file's remoteUrl. When the path contains /SD/, every /SD/
     * is replaced with /thumb/, so /SD/Normal/a.MOV becomes /thumb/Normal/a.MOV. Any other path
     * gets /thumb prefixed, so /Normal/a.MOV also becomes /thumb/Normal/a.MOV.
     */
    public String getVideoThumbPath(RemoteFile file,Device device) {
        if (file.remoteUrl.contains("/SD/")) {
            return file.remoteUrl.replace("/SD/", "/thumb/");
        } else {
            // Assumes remoteUrl starts with a slash; Normal/a.MOV would become /thumbNormal/a.MOV
            // with no separator.
            return "/thumb" + file.remoteUrl;
        }
    }

    /**
     * Hook called by the sp factory right after construction; this version returns the same
     * instance, so unless a subclass overrides it, the newly built object is the result.
     */
    public DefaultMstarCmdMap getCmdMapByModel(Device device) {
        return this;
    }

    /**
     * 子类可按车型隐藏不支持的菜单
     */
    @Override
    protected void  hideUnSupportMenu(){

    }
}
