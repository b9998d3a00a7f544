package com.dalterex.libs.player.abs;

/**
 * Settings for a preview player: the AV data port, the frame rate, and how many seconds of frames
 * to cache.
 */
public interface IPreviewPlayerLib {
    
    /**
     * 设置预览的Av数据端口
     * @param port  av的端口
     * */
    void setAvDataPort(int port);
    
    /**
     * 设置预览的帧率
     * @param fps  预览的帧率
     * */
    void setPreViewFrameRate(int fps);
    
    /**
     * 设置预览视频恢复时的TIME段的缓存，
     * @param time  缓存TIME，单位秒。
     * */
    void setCachaBtimapFrame(int time, int fps);
    
    /**
     * 设置预览视频恢复时的TIME段的缓存，
     * @param time  缓存TIME，单位秒。
     * @param lastHowSecondFps 设置只缓存到最后几秒
     * */
    void setCachaBtimapFrame(int time, int fps, int lastHowSecondFps);
    
}
