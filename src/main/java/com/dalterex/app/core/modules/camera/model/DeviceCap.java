/*
 * Plain holder of a device's stream, audio, network and front and rear video capabilities, with
 * int constants for the values its mode fields take.
 */
package com.dalterex.app.core.modules.camera.model;

/**
 * 设备的能力参数
 */
public class DeviceCap {
    public int frameRate = 30;
    /** 码率 */
    public int bitRate;
    /**
     * Values for wifiMode, which starts at NA (0) until one of them is set.
     */
    public static final int WIFIMODE_STA = 1;
    public static final int WIFIMODE_APANDSTA = 2;
    public static final int NETWOR_TYPE_2G = 2;
    public static final int NETWOR_TYPE_3G = 3;
    public static final int NETWOR_TYPE_4G = 4;
    /**
     * Values for networkMode, while the NETWOR_TYPE codes above go into networkType; both fields
     * start at NA (0).
     */
    public static final int NETWOR_MODE_UNDIRECT = 1;
    public static final int NETWOR_MODE_DIRECT = 2;
    public static final int FRAME_7 = 7;
    public static final int FRAME_15 = 15;
    /**
     * frameRate, curFrameRate, videoFps and videoRearFps all start at this value, 30.
     */
    public static final int FRAME_30 = 30;
    /** 音频采样率 */
    public int audioSampleRate;

    public String audioType;
    /** 协议能力字段 */
    public String resolutionRatio;

    /**
     * Shared unset value for wifiMode, networkType and networkMode; the front and rear video
     * fields start at -1 instead.
     */
    public static final int NA = 0;
    /** 码流类型 1:s流 0：b流 */
    public static final int S_STREAM = 1;
    public static final int B_STREAM = 0;
    public int curStreamType = S_STREAM;
    /** 当前分辨率的帧率 */
    public int curFrameRate = 30;
    /** 行车记录仪当前模式  */
    public int curLiveMode = -1;
    /** 运动相机是否支持缩略图 */
    public boolean isSupportThumb = false;
    /** 运动相机是否支持小码流功能 */
    public boolean isSuportSmallStream = false;
    /** wifi模式，ap 还是sta */
    public int wifiMode = NA;
    /** 网络制式， 2g,3g,4g* */
    public int networkType = NA;
    /** 网络模式（直联、非直联） */
    public int networkMode = NA;
    /** 前摄视频格式 */
    public int mediaFormat = -1;
    /** 前摄视频宽度 */
    public int videoWidth = -1;
    /** 前摄视频高度 */
    public int videoHeight = -1;
    /** 前摄视频帧率 */
    public int videoFps = 30;
    /** 前摄录音采样频率 */
    public int audioSample = -1;

    /** 后摄视频格式 */
    public int mediaRearFormat = -1;
    /** 后摄视频宽度 */
    public int videoRearWidth = -1;
    /** 后摄视频高度 */
    public int videoRearHeight = -1;
    /** 后摄视频帧率 */
    public int videoRearFps = 30;
    /** 后摄录音采样频率 */
    public int audioRearSample = -1;


    @Override
    public String toString() {
        // Leaves out the thumbnail and small-stream flags and every front and rear video field.
        return "resolutionRatio:" + resolutionRatio + ",bitRate:" + bitRate
                + ",frameRate:" + frameRate + ",sampleRate:"
                + audioSampleRate + ",audioType:"+audioType + "| curStreamType:"+curStreamType
                + ",curFrameRate:" + curFrameRate + "curLiveMode: " + curLiveMode + ",wifiMode:" + wifiMode + ",networkType:"
                + networkType + ",networkMode:" + networkMode;
    }
}
