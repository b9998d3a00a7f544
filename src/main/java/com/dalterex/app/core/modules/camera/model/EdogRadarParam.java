package com.dalterex.app.core.modules.camera.model;

/**
 * Electronic-dog (speed camera database) and radar detector settings of a device, filled from the
 * Alarm.* menu reply. Like DeviceParamInfo, each int setting stays -1 until the device reports it,
 * and the settings page hides a row whose value is -1. Option settings hold an index into their
 * Options array, and switches hold 1 for on and 0 for off. Speed limits hold the raw km/h value.
 */
public class EdogRadarParam {

    // 选项类: 当前值为 Options 数组的下标
    public int radarMode = -1;         // 雷达模式
    public int area = -1;              // 摄像头区域识别距离
    public int overspeedOffset = -1;   // 超速容差
    public int radarMuteSpeed = -1;    // 雷达静音车速
    public int radarOffSpeed = -1;     // 雷达关闭车速

    public String[] radarModeOptions, radarModeLabels;
    public String[] areaOptions, areaLabels;
    public String[] overspeedOffsetOptions, overspeedOffsetLabels;
    public String[] radarMuteSpeedOptions, radarMuteSpeedLabels;
    public String[] radarOffSpeedOptions, radarOffSpeedLabels;

    // 拖动条类: 限速值 (km/h)
    public int highwaySpeedLimit = -1;   // 高速限速
    public int city1SpeedLimit = -1;     // 市区限速1
    public int city2SpeedLimit = -1;     // 市区限速2
    public int radarSpeedLimit = -1;     // 雷达限速

    /**
     * Range and step of the speed limit seek bars. The device does not report them, so these are
     * the app's fixed values: 0 to 200 km/h in steps of 10, the spacing of the mute and off speed
     * options. A step must never be 0, as the settings page divides by it.
     */
    public int highwaySpeedLimitMax = 200;
    public int city1SpeedLimitMax = 200;
    public int city2SpeedLimitMax = 200;
    public int radarSpeedLimitMax = 200;
    public int highwaySpeedLimitStep = 10;
    public int city1SpeedLimitStep = 10;
    public int city2SpeedLimitStep = 10;
    public int radarSpeedLimitStep = 10;

    // 开关类: 1 开, 0 关
    public int autoMute = -1;      // 自动静音
    public int humanVoice = -1;    // 真人语音
    public int extraMute = -1;     // 额外静音
    public int demoMode = -1;      // 演示模式
    public int speedCam = -1;      // 测速摄像头
    public int gps = -1;
    public int xband = -1;         // X波段
    public int kband = -1;         // K波段
    public int laser = -1;         // 激光
    public int kris = -1;
    public int binar = -1;
    public int cordon = -1;
    public int krechet = -1;
    public int robot = -1;
    public int radis = -1;
    public int vizir = -1;
    public int arena = -1;
    public int skat = -1;
    public int oskon = -1;
    public int cyclope = -1;
    public int vocord = -1;
    public int cw = -1;
    public int sokol = -1;
    public int poliscan = -1;
    public int lisd = -1;
    public int amata = -1;
    public int strelka = -1;
}
