/*
 * Catalogues device operations as enum constants, each holding a module number and up to five
 * command strings in public fields. Every constant's arguments pass down a chain of constructors,
 * each of which pads the missing trailing commands with null, to the six-argument constructor.
 * That constructor stores the values and derives two lookup keys: dalterexKey, the text after '@'
 * in dalterexCmd, and nvtKey, the value of the "cmd" parameter in nvtCmd. Nothing is computed
 * after construction, so the constants act as a fixed table read through their fields. Because
 * enum constants are single shared instances, assigning to any of these public fields changes the
 * value for every user of that constant.
 */
package com.dalterex.app.core.custom.api;

import com.dalterex.app.core.utils.StringUtils;

/**
 * Each constant ties one operation to a module code and up to five command strings, one per field
 * (dalterexCmd, nvtCmd, npdCmd, hisiCmd, jieliCmd). A null field means that field has no command for
 * the operation.
 */
public enum AbsApi {
    /**
     * module
     * 1 : dev
     * 2 : album
     * 3 : media
     * 5: config
     * 6: other
     * 7: Basic
     * 9: alert
     */

    //base config
    Basic_GetModel(7, null, "custom=1&cmd=9090"),
    /**
     * The constructor takes the value of the "cmd=" piece as nvtKey, so "custom=1&cmd=9091" gives
     * "9091", and the "custom=1" piece is skipped because its key is not "cmd".
     */
    Basic_Device_GetMac(7, null, "custom=1&cmd=9091"),
    /**
     * nvtKey keeps the '#' text unsplit, so it is "3023#3035". The hisi string ends in "-ip=", so
     * an address goes on its end.
     */
    Basic_Auth_Logon(7, "API_RequestCertificate", "custom=1&cmd=3023#3035", null, "/client.cgi?&-operation=register&-ip="),
    /**
     * nvtKey is "9104#3036#3035"; the last code matches the last code of Basic_Auth_Logon's
     * nvtKey.
     */
    Basic_Auth_Logout(7, "API_Logout", "custom=1&cmd=9104#3036#3035", null, "/client.cgi?&-operation=unregister&-ip="),
    /**
     * Its npd string is the same as Media_Video_GetRecordStatus's, so the npd string alone does
     * not tell the two apart.
     */
    Basic_Msg_MailBox(7, "API_GetMailboxData", "custom=1&cmd=3016", "get&property=Camera.Preview.MJPEG.status.record", "getdeviceattr.cgi?"),  //再检测一下
    /**
     * All five commands are null, so dalterexKey and nvtKey both stay null.
     */
    Basic_Msg_MailBox_2(7, null, null, null, null), //再检测一下
    Basic_Msg_MailBox_3(7, null, null, null, null), //再检测一下
    /**
     * nvtKey "3002"; the two-argument nvt form leaves npd, hisi and jieli null.
     */
    Basic_Device_GetSupportCmd(7, null, "custom=1&cmd=3002"),
    /**
     * Uses the six-argument constructor, so jieliCmd is "UUID" rather than null.
     */
    Basic_Device_GetBaseinfo(7, "API_GetBaseInfo", "custom=1&cmd=3017", "get&property=Net.WIFI_AP.SSID", "getdeviceattr.cgi?", "UUID"),
    /**
     * The nvt string ends in "str=", so a text value goes on its end; nvtKey is still "3008"
     * because "str=" splits to a single piece and is not taken as a key.
     */
    Basic_Device_SetLanguage(7, null, "custom=1&cmd=3008&str="),
    Basic_Device_SetDate(7, "API_SyncDate", "custom=1&cmd=3005&str=", "set&property=TimeSettings&value=", "setsystime.cgi?&-time="),
    Basic_Device_SetTime(7, null, "custom=1&cmd=3006&str="),
    /**
     * Trailing nulls are written out here, which gives the same result as the shorter constructor
     * would.
     */
    Basic_Device_SetTheme(7, null, "custom=1&cmd=8022&par=", null, null),

    /**
     * nvtKey "3019"; the npd and hisi strings are complete requests with nothing to append.
     */
    DEV_GET_BATTERY_STATUS(1, null, "custom=1&cmd=3019", "get&property=Camera.Battery.Level", "getbatterycapacity.cgi?"),
    /**
     * All commands are null; the four-argument constructor pads hisi and jieli with null.
     */
    DEV_GET_BATTERY2_STATUS(1, null, null, null),
    /**
     * nvtKey "8005".
     */
    DEV_GET_BATTERY_VALUE(1, null, "custom=1&cmd=8005", null, null),
    /**
     * Query by npd property "Camera.Menu.SDInfo" and by hisi "getsdstatus.cgi?".
     */
    DEV_SDCARD_STATUS_QUERY(1, null, "custom=1&cmd=3024", "get&property=Camera.Menu.SDInfo", "getsdstatus.cgi?"),
    /**
     * Only npd is set, with a wildcard property ending in ".*".
     */
    DEV_SDCARD_STATUS_QUERY1(1, null, null, "get&property=Camera.Menu.CardInfo.*", null),
    /**
     * nvtKey "3012".
     */
    DEV_GET_VERSION(1, null, "custom=1&cmd=3012"),
    /**
     * The two-argument constructor leaves every command null.
     */
    DEV_GET_REALTIME_GPS_POS(1, null),
    /**
     * nvtKey "8006".
     */
    DEV_QUERY_GPS_PLUGIN_STATUS(1, null, "custom=1&cmd=8006"),


    /**
     * Shares dalterexCmd "API_GeneralQuery" and dalterexKey "record_status" with
     * Media_Video_GetRecordStatus, so that pair alone does not identify one constant.
     */
    Media_Video_GetStreamUrl(1, "API_GeneralQuery@record_status", "custom=1&cmd=2019"),

    /**
     * The pieces are "custom=1", "cmd=3031" and "str=all"; the loop stops at "cmd=3031", so nvtKey
     * is "3031".
     */
    Config_All_Capability(5, null, "custom=1&cmd=3031&str=all"),
    /**
     * dalterexCmd has no '@', so it stays "API_GeneralQuery" and dalterexKey stays null.
     */
    Config_All_Items_Value(5, "API_GeneralQuery", "custom=1&cmd=3014", "get&property=Camera.Menu.*"),
    /**
     * Uses "" rather than null for the dalterex and npd commands. The '@' parse skips it, but a
     * check that tests only for null treats it as present.
     */
    Config_All_Save_Value(5, "", "custom=1&cmd=3021", ""),


    //Record
    Config_Dev_WorkMode(5, null, "custom=1&cmd=2028&par=", null, null),

    /**
     * Shares dalterexCmd "API_GeneralSave" and dalterexKey "video_codec" with the next two
     * constants; only the hisi strings (capability, get, set) differ among all three.
     */
    Config_QUERY_Video_ENC_Capability(5, "API_GeneralSave@video_codec", null, null, "getcamparamcapability.cgi?&-workmode=NORM_REC&-type=ENC_PAYLOAD_TYPE"),    //视频格式获取
    /**
     * nvt is the same as Config_Video_ENC's, so nvtKey "2032" matches both.
     */
    Config_QUERY_Video_ENC(5, "API_GeneralSave@video_codec", "custom=1&cmd=2032&par=", null, "getcamparam.cgi?&-workmode=NORM_REC&-type=ENC_PAYLOAD_TYPE"),
    /**
     * The hisi string ends in "-value=", so the setting goes on its end.
     */
    Config_Video_ENC(5, "API_GeneralSave@video_codec", "custom=1&cmd=2032&par=", null, "setcamparam.cgi?&-workmode=NORM_REC&-type=ENC_PAYLOAD_TYPE&-value="),

    /**
     * nvtKey "3030".
     */
    Config_Video_RecordResolution_Capability(5, null, "custom=1&cmd=3030", null, "getcamparamcapability.cgi?&-workmode=NORM_REC&-type=MEDIAMODE"),     //获取一上一下录制分辨率
    /**
     * Its nvt lacks the trailing "&par=", yet nvtKey is "2002", the same as for
     * Config_Video_RecordResolution.
     */
    Config_QUERY_Video_RecordResolution(5, "API_GeneralSave@record_resolution", "custom=1&cmd=2002", null, "getcamparam.cgi?&-workmode=NORM_REC&-type=MEDIAMODE"),
    /**
     * Every one of its fields after module is set apart from jieli: dalterexKey
     * "record_resolution", nvtKey "2002", and npd and hisi strings that end in "=" for the value.
     */
    Config_Video_RecordResolution(5, "API_GeneralSave@record_resolution", "custom=1&cmd=2002&par=", "set&property=Videores&value=", "setcamparam.cgi?&-workmode=NORM_REC&-type=MEDIAMODE&-value="),

    /**
     * Only hisi is set.
     */
    Config_Video_FileDuration_Capability(5, null, null, null, "getcamparamcapability.cgi?&-workmode=NORM_REC&-type=Rec_Split_Time"),                //获取一上一下录制时长
    /**
     * dalterexKey "record_split_time"; nvt and npd are null.
     */
    Config_Query_Video_FileDuration(5, "API_GeneralSave@record_split_time", null, null, "getcamparam.cgi?&-workmode=NORM_REC&-type=Rec_Split_Time"),
    /**
     * nvtKey "2003".
     */
    Config_Video_FileDuration(5, "API_GeneralSave@record_split_time", "custom=1&cmd=2003&par=", "set&property=LoopingVideo&value=", "setcamparam.cgi?&-workmode=NORM_REC&-type=Rec_Split_Time&-value="),

    /**
     * dalterexKey "wdr_enable", shared by the two constants that follow.
     */
    Config_Query_Video_WideDynamic_Capability(5, "API_GeneralSave@wdr_enable", null, null, "getcamparamcapability.cgi?&-workmode=NORM_REC&-type=WDR"),          //获取一上一下宽动态
    /**
     * Query form: the hisi string differs from the capability one only by "getcamparam" instead of
     * "getcamparamcapability".
     */
    Config_Query_Video_WideDynamic(5, "API_GeneralSave@wdr_enable", null, null, "getcamparam.cgi?&-workmode=NORM_REC&-type=WDR"),
    /**
     * nvtKey "2004".
     */
    Config_Video_WideDynamic(5, "API_GeneralSave@wdr_enable", "custom=1&cmd=2004&par=", "set&property=Hdr&value=", "setcamparam.cgi?&-workmode=NORM_REC&-type=WDR&-value="),

    /**
     * All five commands are null.
     */
    Config_Query_Video_Exposure_Capability(5, null, null, null, null),          //曝光(没有，固定0-100)
    /**
     * Shares nvt string, and so nvtKey "2005", with Config_Video_Exposure.
     */
    Config_Query_Video_Exposure(5, null, "custom=1&cmd=2005&par=", null, null),
    //前后路独立曝光
    Config_Video_Exposure(5, null, "custom=1&cmd=2005&par=", "set&property=Exposure&value=", null),
    /**
     * The three-argument constructor with null leaves every command null, as in
     * Config_Video_Exposure_Rear.
     */
    Config_Video_Exposure_Front(5, null, null),
    Config_Video_Exposure_Rear(5, null, null),

    /**
     * The npd string carries a "Config.cgg?action=" prefix that the bare "set&property=" strings
     * elsewhere lack, so npd values do not share one shape.
     */
    Config_Driving_Fatigue(5, null, null, "Config.cgg?action=set&property=Camera.Menu.DriverAlert&value=", null),
    /**
     * nvtKey "2006".
     */
    Config_Video_MotionCheck(5, null, "custom=1&cmd=2006&par="),
    /**
     * All commands are null.
     */
    Config_Video_MotionDetect(5, null),
    /**
     * nvtKey "2012".
     */
    Config_Video_AutoRecord(5, null, "custom=1&cmd=2012&par=", null),
    /**
     * nvtKey "2026".
     */
    Config_Tilt_Snapshoot(5, null, "custom=1&cmd=2026&par=", null, null),                  //向左或向右倾斜大于一定角度时自动拍照

    /**
     * All commands are null.
     */
    Config_GSensor_powerOn(5, null, null, null, null),
    /**
     * nvtKey "3009".
     */
    Config_Video_DisplayMode(5, null, "custom=1&cmd=3009&par="),
    /**
     * The two-argument form still goes through the '@' split: dalterexCmd becomes
     * "API_GeneralSave", dalterexKey "ldc_switch", and the rest stay null.
     */
    Config_Video_DistortedCorrection(5, "API_GeneralSave@ldc_switch"),

    /**
     * Only hisi is set, the get form of the OSD parameter.
     */
    Config_Query_Video_Watermark(5, null, null, null, "getcamparam.cgi?&-workmode=NORM_REC&-type=OSD"),   //水印
    /**
     * dalterexKey "osd_switch", nvtKey "2008".
     */
    Config_Video_Watermark(5, "API_GeneralSave@osd_switch", "custom=1&cmd=2008&par=", null, "setcamparam.cgi?&-workmode=NORM_REC&-type=OSD&-value="),
    /**
     * All commands are null.
     */
    Config_Video_Emer_Rec(5, null, null, null, null),
    /**
     * All commands are null.
     */
    Config_Video_timestamp(5, null, null, null, null),

    //没用
    Config_Video_ALL_MIRROR(5, null, "custom=1&cmd=9984&par=", null, null),  //headline mirror(None api, 命令预留给ndv)

    /**
     * nvtKey "2031".
     */
    Config_Video_OSD_Speed(5, null, "custom=1&cmd=2031&par=", null, null), // # osd speed switch


    //OLD
    Config_Query_Video_Horizontal_MIRROR(5, null, null, null, "getcamparam.cgi?&-workmode=NORM_REC&-type=MIRROR"),     //镜像
    /**
     * Its hisi string is the same as Config_Rear_Mirror's, and the query above shares its hisi
     * string with Config_Query_Rear_Mirror.
     */
    Config_Video_Horizontal_MIRROR(5, null, "custom=1&cmd=2030&par=", null, "setcamparam.cgi?&-workmode=NORM_REC&-type=MIRROR&-value="),         // 水平镜像设置
    //for new
    Config_Query_Video_Vertical_FLIP(5, null, null, null, "getcamparam.cgi?&-workmode=NORM_REC&-type=FLIP"),           //翻转
    /**
     * Only hisi is set; the FLIP type is separate from the MIRROR type above.
     */
    Config_Video_Vertical_FLIP(5, null, null, null, "setcamparam.cgi?&-workmode=NORM_REC&-type=FLIP&-value="),

    //Voice
    Config_Voice_SpeakerLevelCapability(5, null, null, null, "commparamcapability.cgi?&-type=VOLUME"), //揚声器音量,  //VOLUME
    /**
     * npd holds a "%s" placeholder instead of a trailing "=", so the value is formatted in, not
     * appended; the string is the same as Config_Voice_SpeakerLevel's.
     */
    Config_QUERY_Voice_SpeakerLevel(5, "API_GeneralSave@speaker_turn", null, "Config.cgg?action=set&property=Camera.Menu.DDP_Speaker&value=%s", "getcommparam.cgi?&-type=VOLUME"),
    /**
     * dalterexKey "speaker_turn", the same as the query constant above.
     */
    Config_Voice_SpeakerLevel(5, "API_GeneralSave@speaker_turn", null, "Config.cgg?action=set&property=Camera.Menu.DDP_Speaker&value=%s", "setcommparam.cgi?&-type=VOLUME&-value="),

    /**
     * nvtKey "8009".
     */
    Config_Voice_Speaker_Switch(5, null, "custom=1&cmd=8009&par=", null),
    /**
     * nvtKey "8023".
     */
    Config_Voice_Ctrl_Switch(5, null, "custom=1&cmd=8023&par=", null),

    /**
     * Only hisi is set.
     */
    Config_QUERY_Voice_Microphone(5, null, null, null, "getcommparam.cgi?&-type=AUDIO"),  //声音录制
    /**
     * dalterexKey "mic_switch", nvtKey "2007".
     */
    Config_Voice_Microphone(5, "API_GeneralSave@mic_switch", "custom=1&cmd=2007&par=", "set&property=SoundRecord&value=", "setcommparam.cgi?&-type=AUDIO&-value="),

    /**
     * Its nvt string is the same as the next constant's, so both get nvtKey "9093".
     */
    Config_QUERY_Video_Super_night(5, null, "custom=1&cmd=9093&par=", null, null),   //无bin
    /**
     * Set form; it is told apart from the query only by which constant is used.
     */
    Config_Video_Super_night(5, null, "custom=1&cmd=9093&par=", null, null),

    /**
     * Both this and Config_Video_LER give nvtKey "9092".
     */
    Config_QUERY_Video_LER(5, null, "custom=1&cmd=9092&par=", null, null),   //无bin
    /**
     * Set form; same nvt string as the query above.
     */
    Config_Video_LER(5, null, "custom=1&cmd=9092&par=", null, null),

    /**
     * nvtKey "2029".
     */
    Config_Microphone_Record_Sentivity(5, null, "custom=1&cmd=2029&par=", null, null), //录音灵敏度(无)

    /**
     * Both this and the next constant give nvtKey "9973".
     */
    Config_QUERY_VIOCE_EMOTION_TIP(5, null, "custom=1&cmd=9973&par=", null, null),   //无bin
    /**
     * Set form; same nvt string as the query above.
     */
    Config_VOICE_EMOTION_TIP(5, null, "custom=1&cmd=9973&par=", null, null),


    /**
     * All commands are null.
     */
    Config_QUERY_Voice_Tone(5, null, null, null, null),                                           //按键音
    /**
     * Set by npd or by hisi's KEYTONE type only.
     */
    Config_Voice_Tone(5, null, null, "set&property=Tone&value=", "setcommparam.cgi?&-type=KEYTONE&-value="),
    /**
     * nvtKey is "8038#9955"; the constructor leaves the '#' in place.
     */
    Config_QUERY_Voice_StartUp(5, null, "custom=1&cmd=8038#9955&par=", null, null),                  //启动音(8038开机音已启动; 9955按键音 已启动)
    /**
     * Same nvtKey "8038#9955" as the query; npd and hisi end in "=" for the value.
     */
    Config_Voice_StartUp(5, null, "custom=1&cmd=8038#9955&par=", "set&property=SoundIndicator&value=", "setcommparam.cgi?&-type=BOOTSOUND&-value="),

    /**
     * Uses the six-argument constructor; hisi is the empty string, which is not null, and jieli is
     * null.
     */
    Config_Time_Zone(5, null, null, null, "", null),
    /**
     * npd is "" rather than null; a test for null alone treats it as present. The same holds for
     * the following entries with "" for npd.
     */
    Config_GPS_SYNC_TIME(5, null, null, "", null),              //使用GPS信号同步时间
    /**
     * npd is "".
     */
    Config_PHONE_SYNC_DATE(5, null, null, "", null),
    /**
     * npd is "".
     */
    Config_UNIT_SPEED(5, null, null, "", null),                 //速度单位

    //DSS
    Config_ALARM_LDWS(5, null, null, "", null),      //车道偏移预警:启用 车道偏移预警(不支持)
    /**
     * npd is "".
     */
    Config_ALARM_FCWS(5, null, null, "", null),         //前方碰撞预警:启用前方碰撞预警(不支持)
    /**
     * nvtKey "8020", the same as Manage_Sdcard_SetDefault, so nvtKey alone does not identify one
     * constant.
     */
    Config_ALARM_ADAS(5, null, "custom=1&cmd=8020&par=", "", null),
    /**
     * npd is "".
     */
    Config_ALARM_ADAS_ITEMS(5, null, null, "", null),
    /**
     * npd is "".
     */
    Config_ALARM_DMS(5, null, null, "", null),          //驾驶员疲劳提醒:启用驾驶员疲劳提醒(不知是否支持)
    /**
     * npd is "".
     */
    Config_ALARM_SpeedCam(5, null, null, "", null),           //移动侦测超速提醒:启用移动侦测超速提醒

    /**
     * npd is "".
     */
    Config_Noise_Reduce(5, null, null, "", null),            //降噪设置
    /**
     * npd is "".
     */
    Config_VOICE_GPS(5, null, null, "", null),
    /**
     * npd is "".
     */
    Config_VOICE_GPS_PLAY(5, null, null, "", null),             //启用GPS 语音播报(不支持)
    /**
     * npd is "".
     */
    Config_VOICE_GESTURE_SNAPSHOT(5, null, null, "", null),   //启用手势控制拍摄(不支持)
    /**
     * npd is "".
     */
    Config_VOICE_GSENSOR_SNAPSHOT(5, null, null, "", null),
    /**
     * npd is "".
     */
    Config_VOICE_PHONE_SNAPSHOT(5, null, null, "", null),        //启用手机遥控拍摄(不支持)
    /**
     * npd is "".
     */
    Config_VOICE_MONITOR(5, null, null, "", null),

    /**
     * All commands are null.
     */
    Config_Snapshot_ImageSize_Capability(5, null, null),
    /**
     * nvtKey "1002".
     */
    Config_Snapshot_ImageSize(5, null, "custom=1&cmd=1002&par="),
    /**
     * Only hisi is set.
     */
    Config_Snapshot_SensorLevel_Capability(5, null, null, null, "getcommparamcapability.cgi?&-type=GSR_SENSITIVITY"),
    /**
     * nvtKey "2011", the same as Config_Snapshot_SensorLevel.
     */
    Config_Query_Snapshot_SensorLevel(5, null, "custom=1&cmd=2011&par=", "get&property=Camera.Menu.GSensor", "getcommparam.cgi?&-type=GSR_SENSITIVITY"),
    /**
     * Set form of the same parameter; npd and hisi end in "=" for the level.
     */
    Config_Snapshot_SensorLevel(5, null, "custom=1&cmd=2011&par=", "set&property=Gsensor&value=", "setcommparam.cgi?&-type=GSR_SENSITIVITY&-value="),  //碰撞灵敏度（分级）

    /**
     * All commands are null.
     */
    Config_autoPowerOffDuration(5, null, null, null),
    /**
     * All commands are null.
     */
    Config_PowerOff_Delay(5, null, null, null, null),

    /**
     * All commands are null.
     */
    Config_Motion_Detect(5, null, null, null, null),        //移动侦测拍照(不支持)
    /**
     * npd is "".
     */
    Config_Snapshot_Gesture_level(5, null, null, "", null), //开启或关闭手势控制拍照（不支持）

    /**
     * Only hisi is set.
     */
    Config_ANTI_FLICKER_Capability(5, null, null, null, "getcamparamcapability.cgi?&-workmode=NORM_REC&-type=ANTIFLICKER"), //抗闪烁
    /**
     * Only hisi is set.
     */
    Config_Query_ANTI_FLICKER(5, null, null, null, "getcamparam.cgi?&-workmode=NORM_REC&-type=ANTIFLICKER"),
    /**
     * Set by npd property "Flicker" or by hisi.
     */
    Config_ANTI_FLICKER(5, null, null, "set&property=Flicker&value=", "setcamparam.cgi?&-workmode=NORM_REC&-type=ANTIFLICKER&-value="),

    /**
     * Its hisi string is the same as Config_Device_PowerSupply's.
     */
    Config_Query_Power_Supply(5, null, null, null, "getcommparam.cgi?&-type=POWER_SUPPLY"),
    /**
     * Same hisi query as Config_Query_Power_Supply.
     */
    Config_Device_PowerSupply(5, null, null, null, "getcommparam.cgi?&-type=POWER_SUPPLY"),   //供电方式
    /**
     * Same hisi string as DEV_GET_BATTERY_STATUS.
     */
    Config_Device_BatteryInfo(5, null, null, null, "getbatterycapacity.cgi?"),    //电池电量/充电状态

    // 车内低帧率录像: 延时录像(5秒)和缩时录像(timertakevideo.cgi 命令码: 0:关闭，1:开启)
    Config_Query_Parking_TimeLapseSwitch(5, "API_GeneralSave@timelapse_rec_switch", null, null, "getcommparam.cgi?&-type=LOW_FPS_REC"),
    /**
     * dalterexKey "timelapse_rec_switch", shared with the query constant above.
     */
    Config_Parking_TimeLapseSwitch(5, "API_GeneralSave@timelapse_rec_switch", null, null, "setcommparam.cgi?&-type=LOW_FPS_REC&-value="),
    /**
     * All commands are null.
     */
    Config_Parking_Guard(5, null, null, null, null), //停车监控switch(ARGUS_PARKING_MONITOR_DEF)  //車內定時拍照 NO
    /**
     * All commands are null.
     */
    Config_Parking_Warn(5, null, null, null, null), //高温报警switch(ARGUS_PARKING_ALARM_DEF)
    /**
     * All commands are null.
     */
    Config_Query_Parking_Mode_Capability(5, null, null, null, null),  //停车模式（不需要传值）
    /**
     * nvtKey "3101", the same as Config_Parking_Mode.
     */
    Config_Query_Parking_Mode(5, null, "custom=1&cmd=3101&par=", null, null),
    /**
     * Same nvt string as the query above.
     */
    Config_Parking_Mode(5, null, "custom=1&cmd=3101&par=", null, null),

    //CAR_SETUP_TIMELAPSE_MODEL_DURATION_DDP //延時攝影-拍攝時長
    Config_Parking_DurationLimit_Capability(5, null, null, null, "getcamparamcapability.cgi?&-type=LOW_FPS_REC_TIME"),
    /**
     * nvtKey is "6015#9968#3041", three '#'-joined codes kept as one string.
     */
    Config_Query_Parking_DurationLimit(5, null, "custom=1&cmd=6015#9968#3041&par=", null, "getcommparam.cgi?&-type=LOW_FPS_REC_TIME"),
    /**
     * Same nvtKey as the query; npd has the "Config.cgg?action=" prefix.
     */
    Config_Parking_DurationLimit(5, null, "custom=1&cmd=6015#9968#3041&par=", "Config.cgg?action=set&property=Camera.Menu.DDP_Duration&value=", "setcommparam.cgi?&-type=LOW_FPS_REC_TIME&-value="),
    /**
     * All commands are null.
     */
    Config_host_led(5, null, null, null, null),     //报警led灯

    //NEW
    Config_Parking_DurationLimit_Capability_1(5, null, null, null, "getcommparamcapability.cgi?&-type=FH_LAPESE"),
    /**
     * Only hisi is set.
     */
    Config_Query_Parking_DurationLimit_1(5, null, null, null, "getcommparam.cgi?&-type=FH_LAPESE"),
    /**
     * Only hisi is set; the value goes after "-value=".
     */
    Config_Parking_DurationLimit_1(5, null, null, null, "setcommparam.cgi?&-type=FH_LAPESE&-value="),

    /**
     * nvtKey "6013#9967#3040".
     */
    Config_Parking_RecFrame(5, null, "custom=1&cmd=6013#9967#3040&par=", null, null), //延时拍摄帧率

    /**
     * Only hisi is set.
     */
    Config_Parking_Sensor_Capability(5, null, null, null, "getcommparamcapability.cgi?&-type=GSR_PARKING"),                                             //停车模式灵敏度
    /**
     * Only hisi is set.
     */
    Config_Query_Parking_Sensor(5, null, null, null, "getcommparam.cgi?&-type=GSR_PARKING"),
    /**
     * nvtKey is "3038#8005", which as a whole string differs from DEV_GET_BATTERY_VALUE's "8005".
     */
    Config_Parking_Sensor(5, null, "custom=1&cmd=3038#8005&par=", null, "setcommparam.cgi?&-type=GSR_PARKING&-value="), //碰撞等级

    /**
     * nvtKey "6017".
     */
    Config_Volgate_level(5, null, "custom=1&cmd=6017&par=", null, null),
    /**
     * nvtKey "9001".
     */
    Config_Volgate_level_items(5, null, "custom=1&cmd=9001&par=", null, null),
    /**
     * nvtKey "6019".
     */
    Config_format_type(5, null, "custom=1&cmd=6019&par=", null, null),
    /**
     * nvtKey "6020".
     */
    Config_format_time_duration(5, null, "custom=1&cmd=6020&par=", null, null),

    /**
     * nvtKey "2027".
     */
    Config_Power_save(5, null, "custom=1&cmd=2027&par=", null, null),     //预渲染录像

    // 休眠: 16S 30s 90S, 5Min, 10min, Never
    Config_Query_Device_ScreenLight_Capability(5, null, null, null, "getcommparamcapability.cgi?&-type=SCREEN_DORMANT"),
    /**
     * Only hisi is set.
     */
    Config_Query_Device_ScreenLight(5, null, null, null, "getcommparam.cgi?&-type=SCREEN_DORMANT"),
    /**
     * nvtKey "8021"; npd has the "Config.cgg?action=" prefix.
     */
    Config_Device_ScreenLight(5, null, "custom=1&cmd=8021&par=", "Config.cgg?action=set&property=Camera.Menu.LCDPower&value=", "setcommparam.cgi?&-type=SCREEN_DORMANT&-value="),
    /**
     * Same hisi string as Config_Query_Video_Horizontal_MIRROR.
     */
    Config_Query_Rear_Mirror(5, null, null, null, "getcamparam.cgi?&-workmode=NORM_REC&-type=MIRROR"),
    /**
     * Same hisi string as Config_Video_Horizontal_MIRROR.
     */
    Config_Rear_Mirror(5, null, null, "Config.cgg?action=set&property=Camera.Menu.MirrorFlip&value=", "setcamparam.cgi?&-workmode=NORM_REC&-type=MIRROR&-value="),
    /**
     * Only npd is set.
     */
    Config_HeadLight_Alert(5, null, null, "Config.cgg?action=set&property=Camera.Menu.HeadlightAlert&value=", null),
    /**
     * Only npd is set.
     */
    Config_Format_Alert(5, null, null, "Config.cgg?action=set&property=Camera.Menu.FormatCardOnTime&value=", null),


    //manage Wifi
    //Wifi config
    Manage_Wifi_Auto_Close(6, null, null, "set&property=AutoCloseWifi&value=", null),
    /**
     * The hisi string holds two "%s" placeholders, so formatting it with String.format needs two
     * values, SSID first and key second.
     */
    Manage_Wifi_Name_And_Password(6, null, null, null, "setwifi.cgi?&-wifissid=%s&-wifikey=%s"),//new
    /**
     * nvtKey "3003"; the name goes after "str=".
     */
    Manage_Wifi_Name(6, null, "custom=1&cmd=3003&str=", "set&property=Net.WIFI_AP.SSID&value=", "setwifi.cgi?&-wifissid="),
    /**
     * nvtKey "3004".
     */
    Manage_Wifi_Password(6, null, "custom=1&cmd=3004&str=", "set&property=Net.WIFI_AP.CryptoKey&value=", "setwifi.cgi?&-wifikey="),

    //sdcard Config
    Manage_Sdcard_Format(6, null, "custom=1&cmd=3010&par=", "set&property=SD0&value=format", "sdcommand.cgi?&-format"),

    /**
     * nvtKey "8018".
     */
    Manage_Sdcard_List(6, null, "custom=1&cmd=8018"),
    /**
     * nvtKey "8019".
     */
    Manage_Sdcard_Select(6, null, "custom=1&cmd=8019&par="),
    /**
     * Shares nvtKey "8020" with Config_ALARM_ADAS.
     */
    Manage_Sdcard_SetDefault(6, null, "custom=1&cmd=8020&par="),

    //common
    Manage_Reset_Config(6, null, "custom=1&cmd=3011", "set&property=AppSetDefault&value=true"),
    /**
     * nvtKey "3018".
     */
    Manage_Reboot_Wifi(6, null, "custom=1&cmd=3018", "set&property=Net&value=reset"),


    /**
     * npd already ends in "value=ON", so there is nothing to append.
     */
    Manage_Tilt_Correction(6, null, null, "set&property=Camera.Menu.TiltCorrection&value=ON"), //倾斜校正的转动

    /**
     * Only dalterexCmd is set; no '@', so dalterexKey is null.
     */
    Album_Each_FileSizeAllocation(2, "API_GetEachFileSize"),
    /**
     * Only dalterexCmd is set.
     */
    Album_Sdcard_StorageInfo(2, "API_GetStorageInfo"),
    /**
     * nvtKey "4003".
     */
    Album_Event_DeleteFile(2, "APP_DeleteEvent", "custom=1&cmd=4003&str=", "del&property=", "deletefile.cgi?&-name="),
    /**
     * Shares dalterexCmd "APP_EventListReq" with Album_Event_FileCount, and its npd string with
     * the photo, video and rear list constants that follow.
     */
    Album_Event_FileList(2, "APP_EventListReq", "custom=1&cmd=3015", "dir&property=DCIM&format=all&count=64&from="),
    /**
     * The npd string is the same as the event list's, so the kind of list is told apart only by
     * which constant is used.
     */
    Album_Photo_FileList(2, null, null, "dir&property=DCIM&format=all&count=64&from="),
    /**
     * Same npd string as the entries above.
     */
    Album_Video_FileList(2, null, null, "dir&property=DCIM&format=all&count=64&from="),
    /**
     * npd is "".
     */
    Album_Park_FileList(2, null, null, ""),   //new no

    /**
     * Same npd string as the front lists.
     */
    Album_Event_Rear_FileList(2, null, null, "dir&property=DCIM&format=all&count=64&from="),
    /**
     * Same npd string as the front lists.
     */
    Album_Photo_Rear_FileList(2, null, null, "dir&property=DCIM&format=all&count=64&from="),
    /**
     * Same npd string as the front lists.
     */
    Album_Video_Rear_FileList(2, null, null, "dir&property=DCIM&format=all&count=64&from="),
    /**
     * npd is "".
     */
    Album_Park_Rear_FileList(2, null, null, ""),

    /**
     * Uses "middir" with a property name for the kind of file.
     */
    Album_Event_Mid_FileList(2, null, null, "middir&property=Event&format=all"),
    /**
     * Property "Photo".
     */
    Album_Photo_Mid_FileList(2, null, null, "middir&property=Photo&format=all"),
    /**
     * Property "Normal".
     */
    Album_Video_Mid_FileList(2, null, null, "middir&property=Normal&format=all"),
    /**
     * Property "Parking".
     */
    Album_Park_Mid_FileList(2, null, null, "middir&property=Parking&format=all"),

    /**
     * Uses "outsidedir" with the same property names as the "middir" group.
     */
    Album_Event_Outside_FileList(2, null, null, "outsidedir&property=Event&format=all"),
    /**
     * Property "Photo".
     */
    Album_Photo_Outside_FileList(2, null, null, "outsidedir&property=Photo&format=all"),
    /**
     * Property "Normal".
     */
    Album_Video_Outside_FileList(2, null, null, "outsidedir&property=Normal&format=all"),
    /**
     * Property "Parking".
     */
    Album_Park_Outside_FileList(2, null, null, "outsidedir&property=Parking&format=all"),


    /**
     * Same dalterexCmd as Album_Event_FileList, with no other commands.
     */
    Album_Event_FileCount(2, "APP_EventListReq"),
    /**
     * Only hisi is set; the folder goes after "-dir=".
     */
    Album_Playback_FileTotalCount(2, null, null, null, "getdirfilecount.cgi?&-dir="),
    /**
     * Only hisi is set.
     */
    Album_Playback_FileDeleteAll(2, null, null, null, "deleteallfiles.cgi?"),
    /**
     * Only hisi is set.
     */
    Album_Playback_FileFolderListQuery(2, null, null, null, "getdircapability.cgi?"),

    /**
     * Only dalterexCmd is set.
     */
    Album_Playback_FilePagingStatus(2, "API_Get_PageFileListStatus", null, null),
    /**
     * Set by dalterexCmd or by hisi.
     */
    Album_Playback_FileList(2, "APP_PlaybackListReq", null, null, "getdirfilelist.cgi?"),
    /**
     * Only dalterexCmd is set.
     */
    Album_Playback_FileListReardev(2, "APP_PlaybackListReq_RearCam"),
    /**
     * The file name goes after "-name=".
     */
    Album_Playback_FileInfoQuery(2, "APP_PlaybackPageListReq", null, null, "getfileinfo.cgi?&-name="),
    /**
     * Only dalterexCmd is set.
     */
    Media_Video_SetCapacity(3, "APP_AvCapSet"),
    /**
     * Only dalterexCmd is set.
     */
    Media_Video_GetCapacity(3, "APP_AvCapReq"),
    /**
     * Only dalterexCmd is set.
     */
    Media_Play_SetPlayinfo(3, "APP_PlaybackLiveSwitch"),
    /**
     * nvtKey "2015".
     */
    Media_Start_Live(3, null, "custom=1&cmd=2015&par=", null, null),//preview mode
    /**
     * Its hisi string is the same as Media_Video_GetRecordStatus's.
     */
    Media_Video_SetRecordStatus(3, null, "custom=1&cmd=2001&par=", "set&property=Video&value=", "workmodecmd.cgi?&-cmd="),   //exReq
    /**
     * Its dalterexCmd and dalterexKey match Media_Video_GetStreamUrl's, and its hisi matches
     * Media_Video_SetRecordStatus's.
     */
    Media_Video_GetRecordStatus(3, "API_GeneralQuery@record_status", "custom=1&cmd=2016", "get&property=Camera.Preview.MJPEG.status.record", "workmodecmd.cgi?&-cmd="),

    /**
     * nvtKey "1001"; npd and hisi carry their full values.
     */
    Media_Snapshot_TakePhotoByLive(3, null, "custom=1&cmd=1001", "set&property=Video&value=capture", "workmodecmd.cgi?-cmd=trigger"),
    /**
     * nvtKey "2017".
     */
    Media_Snapshot_TakePhotoByLiveSimple(3, null, "custom=1&cmd=2017", null, null),

    /**
     * nvtKey "2019", the same as Media_Video_GetStreamUrl and Media_Play_SetPreviewBitrate.
     */
    Media_Video_SetPreviewAction(3, null, "custom=1&cmd=2019&par="),        //surface create 发送 开启码流1 关闭码流3.    pause 关闭码流  resume 启动码流

    /**
     * nvtKey "3001".
     */
    Media_Work_SetWorkMode(3, null, "custom=1&cmd=3001&par=", null, "setworkmode.cgi?&-workmode="),     //驾驶员完成等 比较特殊
    /**
     * Only hisi is set.
     */
    Media_Work_GetWorkMode(3, null, null, null, "getworkmode.cgi?"),
    /**
     * Only hisi is set.
     */
    Media_Work_GetWorkModeState(3, null, null, null, "getworkstate.cgi?"),

    /**
     * nvtKey "2013".
     */
    Media_Video_SetRecordBitrate(3, null, "custom=1&cmd=2013&par="),    //new 不支持码流
    /**
     * Same nvt string as Media_Video_SetPreviewAction.
     */
    Media_Play_SetPreviewBitrate(3, null, "custom=1&cmd=2019&par="),         // 支持多码率切换
    /**
     * nvtKey "3028", shared with Media_Play_GetCurCameraId and Media_Play_GetCameraChannel; its
     * hisi matches the latter's too.
     */
    Media_Play_SwitchCamera(3, null, "custom=1&cmd=3028&par=", null, "getcamchnl.cgi?&-camid="),
    /**
     * nvtKey "9095".
     */
    Media_Play_GetCameraNum(3, null, "custom=1&cmd=9095", null, "getcamnum.cgi?"),
    /**
     * All commands are null.
     */
    Media_Play_GetCameraPresentInfo(3, null, null, null, null),
    /**
     * Same nvt string as Media_Play_SwitchCamera; only the hisi string differs.
     */
    Media_Play_GetCurCameraId(3, null, "custom=1&cmd=3028&par=", null, "getpreviewcamid.cgi?"),
    /**
     * Its nvt and hisi strings are the same as Media_Play_SwitchCamera's.
     */
    Media_Play_GetCameraChannel(3, null, "custom=1&cmd=3028&par=", null, "getcamchnl.cgi?&-camid="),  // 0 一上   1 一下

    /**
     * Only npd and hisi are set, each with its full value.
     */
    Media_Video_Lock(3, null, null, "set&property=Video&value=lock", "workmodecmd.cgi?-cmd=emrbegin"),


    //other
    UI_Into_Setting(6, null, null, "action=set&property=Setting&value="),
    /**
     * Same "action=set" form.
     */
    UI_Into_Playback(6, null, null, "action=set&property=Playback&value="),

    /**
     * nvtKey "3013".
     */
    DEV_SEND_UPDATE_CMD(1, null, "custom=1&cmd=3013"),
    /**
     * nvtKey "3025".
     */
    DEV_QUERY_UPDATE_SOURCE(1, null, "custom=1&cmd=3025"),
    /**
     * nvtKey "3026".
     */
    DEV_QUERY_UPDATE_UPLOAD_URL(1, null, "custom=1&cmd=3026"),


    //alert
    Alarm_All_Items_Value(9, null, null, "get&property=Alarm.*&value="),
    /**
     * Each alarm constant from here on sets only npd, with the value after "value=".
     */
    Alarm_Info(9, null, null, "set&property=Alarm.Info&value="),
    Alarm_SpeedCam(9, null, null, "set&property=Alarm.SpeedCam&value="),
    Alarm_RadarMode(9, null, null, "set&property=Alarm.RadarMode&value="),
    Alarm_HighwaySpeedLimit(9, null, null, "set&property=Alarm.HighwaySpeedLimit&value="),      //高速公路--超速限制
    Alarm_City1SpeedLimit(9, null, null, "set&property=Alarm.City1SpeedLimit&value="),          //市内--超速限制
    Alarm_City2SpeedLimit(9, null, null, "set&property=Alarm.City2SpeedLimit&value="),          //市-外-限制
    Alarm_AutoMute(9, null, null, "set&property=Alarm.AutoMute&value="),
    Alarm_XBand(9, null, null, "set&property=Alarm.XBand&value="),          //X波段 了     AlarmPresetFilterFragment
    Alarm_Kband(9, null, null, "set&property=Alarm.Kband&value="),
    Alarm_Laser(9, null, null, "set&property=Alarm.Laser&value="),
    Alarm_KRIS(9, null, null, "set&property=Alarm.KRIS&value="),
    Alarm_ISKRA(9, null, null, "set&property=Alarm.ISKRA&value="),
    Alarm_BINAR(9, null, null, "set&property=Alarm.BINAR&value="),           // AlarmCameraFragment:Binar 装置
    Alarm_CORDON(9, null, null, "set&property=Alarm.CORDON&value="),
    Alarm_KRECHET(9, null, null, "set&property=Alarm.KRECHET&value="),
    Alarm_ROBOT(9, null, null, "set&property=Alarm.ROBOT&value="),
    Alarm_RADIS(9, null, null, "set&property=Alarm.RADIS&value="),
    Alarm_VIZIR(9, null, null, "set&property=Alarm.VIZIR&value="),
    Alarm_ARENA(9, null, null, "set&property=Alarm.ARENA&value="),
    Alarm_SKAT(9, null, null, "set&property=Alarm.SKAT&value="),
    Alarm_OSKON(9, null, null, "set&property=Alarm.OSKON&value="),
    Alarm_CYCLOPE(9, null, null, "set&property=Alarm.CYCLOPE&value="),
    Alarm_VOCORD(9, null, null, "set&property=Alarm.VOCORD&value="),
    Alarm_CW(9, null, null, "set&property=Alarm.CW&value="),
    Alarm_SOKOL(9, null, null, "set&property=Alarm.SOKOL&value="),
    Alarm_POLISCAN(9, null, null, "set&property=Alarm.POLISCAN&value="),
    Alarm_LISD(9, null, null, "set&property=Alarm.LISD&value="),
    Alarm_AMATA(9, null, null, "set&property=Alarm.AMATA&value="),         //Amata 装置
    Alarm_Strelka(9, null, null, "set&property=Alarm.Strelka&value="),
    Alarm_RadarMuteSpeed(9, null, null, "set&property=Alarm.RadarMuteSpeed&value="),       // 超速预警距离不能小于静音距离	//高速公路--静音速度控制
    Alarm_RadarOffSpeed(9, null, null, "set&property=Alarm.RadarOffSpeed&value="),       // 超速预警距离不能小于关闭距离	//高速公路--关闭速度 控制
    Alarm_GPS(9, null, null, "set&property=Alarm.GPS&value="),       //GPS  了
    Alarm_RadarSpeedLimit(9, null, null, "set&property=Alarm.RadarSpeedLimit&value="),    //雷达超速预警速度
    Alarm_AREA(9, null, null, "set&property=Alarm.AREA&value="),       //AREA  //在都靠内控制
    Alarm_OverspeedOffset(9, null, null, "set&property=Alarm.OverspeedOffset&value="),       //  速度容差
    Alarm_HumanVoice(9, null, null, "set&property=Alarm.HumanVoice&value="),  //人声
    Alarm_ExtraMute(9, null, null, "set&property=Alarm.ExtraMute&value="),   //静音
    /**
     * The last constant ends with ';'; a constant added after it needs this changed to ','.
     */
    Alarm_DemoMode(9, null, null, "set&property=Alarm.DemoMode&value=");  //演示

    /**
     * Pads nvt, npd, hisi and jieli with null.
     */
    AbsApi(int module, String dalterexCmd) {
        this(module, dalterexCmd, null, null);
    }

    /**
     * Pads npd, hisi and jieli with null.
     */
    AbsApi(int module, String dalterexCmd, String nvtCmd) {
        this(module, dalterexCmd, nvtCmd, null);
    }

    /**
     * Pads hisi and jieli with null.
     */
    AbsApi(int module, String dalterexCmd, String nvtCmd, String npdCmd) {
        this(module, dalterexCmd, nvtCmd, npdCmd, null);
    }

    /**
     * Pads jieli with null.
     */
    AbsApi(int module, String dalterexCmd, String nvtCmd, String npdCmd, String hisiCmd) {
        this(module, dalterexCmd, nvtCmd, npdCmd, hisiCmd, null);
    }

    /**
     * Stores all six values, then derives dalterexKey and nvtKey; the fields are declared below
     * the constructor, which Java allows.
     */
    AbsApi(int module, String dalterexCmd, String nvtCmd, String npdCmd, String hisiCmd, String jieliCmd) {
        this.module = module;
        this.dalterexCmd = dalterexCmd;
        this.nvtCmd = nvtCmd;
        this.npdCmd = npdCmd;
        this.hisiCmd = hisiCmd;
        this.jieliCmd = jieliCmd;

        // A dalterex command written as "name@key" is split in two. For example,
        // "API_GeneralSave@video_codec" leaves dalterexCmd "API_GeneralSave" and dalterexKey
        // "video_codec". Without '@', dalterexKey stays null. Only the first two pieces are kept, so
        // "a@b@c" gives "a" and "b". With "API@", split drops the trailing empty piece, the array
        // has one element, and dalterexCmd keeps the whole string including '@'.
        if (!StringUtils.isEmpty(dalterexCmd) && dalterexCmd.contains("@")) {
            // Anything after the second '@' is dropped.
            String[] ss = dalterexCmd.split("@");
            if (ss.length >= 2) {
                this.dalterexCmd = ss[0];
                // Only this line writes dalterexKey.
                dalterexKey = ss[1];
            }
        }

        //获取cmd，
        if (nvtCmd != null && nvtCmd.contains("&")) {
            // Each '&'-separated piece is read as key=value; a piece such as "par=" splits to one
            // element and is skipped.
            String[] ss = nvtCmd.split("&");
            for (String cc : ss) {
                String[] kv = cc.split("=");
                // Both conditions are needed: the "custom=1" piece has two parts but the wrong
                // key.
                if (kv.length == 2 && "cmd".equals(kv[0])) {
                    this.nvtKey = kv[1];
                    // The return ends the constructor at the first match, so any step added below
                    // this loop would be skipped whenever nvtKey is found.
                    return;
                }
            }
        }
    }

    /**
     * One of the module numbers listed at the top of the enum.
     */
    public int module;
    /**
     * After construction it holds only the part before '@' when an '@' split happened.
     */
    public String dalterexCmd;
    /**
     * Set only from the part after '@' in dalterexCmd; null for every entry without '@'.
     */
    public String dalterexKey;
    /**
     * Value of the first "cmd=" piece in nvtCmd, '#' codes included; null when nvtCmd is null, has
     * no '&', or has no such piece.
     */
    public String nvtKey;

    /**
     * Kept as given, including the "cmd" part, since nvtKey is a separate copy.
     */
    public String nvtCmd;
    /**
     * May be null, "" or a string in one of several request shapes.
     */
    public String npdCmd;
    /**
     * Set only through the five- and six-argument constructors.
     */
    public String hisiCmd;
    /**
     * Set only through the six-argument constructor, so it is null everywhere except
     * Basic_Device_GetBaseinfo, where it is "UUID".
     */
    public String jieliCmd;
}
