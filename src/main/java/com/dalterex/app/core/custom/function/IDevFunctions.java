package com.dalterex.app.core.custom.function;

/**
 * Device-level capability queries. An answer may depend on state reported by the connected device,
 * so it can change between devices.
 */
public interface IDevFunctions {

    /**
     * Values returned by previewType(): 0 selects RTSP preview, 1 the private protocol named in
     * the comment below.
     */
    int PREVIEW_PROTOCOL_RTSP = 0;
    int PREVIEW_PROTOCOL_DIRECT = 1;

    // 回放
    // 是否支持回放拖动快进快退
    boolean isSupportSeekbarPlayback();

    // 是否支持多线程下载
    boolean isSupportMutilThreadDownload();

    // 是否支持超畅传
    boolean isSupportSuperSpeedDownload();

    // 消息推送
    // 消息推送类型

    int mailMsgType();

    // 获取录像缩略图

    boolean isSupportPlaybackThumb();

    // 设置
    // 是否支持修改wifi名称
    boolean isSupportModifyWifiName();

    boolean isSupportModifyWifiPassword();

    boolean isSupportVoltageLevel();

    // 是否支持格式化SD卡
    boolean isSupportSDCardFormat();

    // GPS
    // 是否支持GPS状态查看
    boolean isSupportGpsPreview();

    // Edog
    // 是否支持雷达
    boolean isSupportEdogRadar();

    // Preview
    // 是否支持rtsp预览 还是私有协议预览
    int previewType();

    // 是否支持录像控制
    boolean isSupportRecCtrl();

    // 是否支持删除远程文件
    boolean isSupportDelRemoteFile();

    // 是否需要内部重启
    boolean isSupportReset();

    // 是否支持显示固件信息
    boolean isSupportDevVersion();

    // isp
    // 是否支持宽动态
    boolean isSupportVideoWideDynamic();

    // 是否支持命令多線程發送
    boolean isSupportMutilThreadCmdSend();

    boolean isSupportDevAbout();

    // 是否支持 SD 卡 信息获取 SupportGetSDCardDetial
    boolean isSupportGetSDCardDetial();

}
