/*
 * Declares the app-level feature questions, each a no-argument boolean. DftAppSupportFuntions
 * answers all of them, and per-build subclasses override some of those answers.
 */
package com.dalterex.app.core.custom.function;

public interface IAppFunctions {
    // 网络回放
    // 是否支持TS转MP4
    boolean isConvertTsToMp4();

    // app是否显示电池电量信息
    boolean isShowBatteryInfo();

    // app是否支持地图
    boolean isSupportMap();

    // app是否支持消息推送
    boolean isSupportMsgPush();

    // app是否支持停车相册
    boolean isSupportParkingAlbum();

    // app是否支持新浪微博分享
    boolean isSupportShareSinaWeibo();

    // app是否支持微信好友、朋友圈分享
    boolean isSupportShareTencentMM();

    // app是否支持倍速播放
    boolean isSupportSpeedPlay();

    // app是否支持第三方SDK
    boolean isSupportThirdSdk();
    /**
     * Answered true for every build here, because the default class returns true and none of the
     * subclasses shown overrides it.
     */
    boolean isSupportUMeng();

    // app是否支持更新
    boolean isSupportUpdate();

    // 录像编辑
    // 是否支持运动数据编辑
    boolean isSupportVideoSportDataEdit();

    // 是否支持视频放大
    boolean isSupportVideoZoom();

    // app是否支持变速编辑
    boolean isVideoSpeedEdit();

}
