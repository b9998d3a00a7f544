/*
 * Maps the integer command codes of a device message protocol to readable names, mostly for
 * logging and tracing. The codes are grouped by their upper hex digits: 0x00001xxx for access-code
 * authentication, 0x00003xxx for file-list updates, 0x00004xxx for recording and LED control,
 * 0x00006xxx for time, 0x00007xxx for settings and 0x00008xxx for file and storage-card
 * management. Where a request has an answer, the reply code is the request code plus one, for
 * example 0x00007003 and 0x00007004. getCmdStr is the only behaviour and holds no state.
 */
package com.dalterex.app.core.custom.impl.soc.nello.model;

public class NelloTopic {

    /**
     * The two sync codes sit apart from every other group, at the bottom of the number range.
     */
    public static final int CMD_SYNC_PRODUCT_INFO  = 0x00000001;
    public static final int CMD_SYNC_MODEL_INFO    = 0x00000002;

    //系统基本命令
    public static final int CMD_HEART_BEAT         = 0x11111111;//心跳
    public static final int CMD_DISCONNECT_BY_CLIENT = 0x11111112;//主動断开链接
    public static final int CMD_DISCONNECT_BY_SERVER = 0x11111113;//被动断开链接

    // 接入密码相关
    public static final int CMD_ACCESS_AUTH        = 0x00001001;//接入认证查询
    public static final int CMD_ACCESS_AUTH_NEED_CODE = 0x00001002;//待用户输入接入码
    public static final int CMD_ACCESS_AUTH_SEND_CODE = 0x00001003;//发送接入码
    public static final int CMD_ACCESS_AUTH_VERIFY_RESULT = 0x00001004;//待验证的结果
    public static final int CMD_ACCESS_AUTH_REQ_CODE = 0x00001005;//请求验证密码
    // 视频的更新相关
    public static final int CMD_COMMON_VIDEO_JSON_UPDATE = 0x00003001;//普通录像视频更新
    public static final int CMD_ALARM_JPG_JSON_UPDATE      = 0x00003002; // 停车监控图片更新
    public static final int CMD_ALARM_VIDEO_JSON_UPDATE    = 0x00003003;        // 停车监控视频更新
    public static final int CMD_RECORD_STOP_READY          = 0x00003004;       // 录像停止后就绪
    public static final int CMD_FILE_DELETE_UPDATE         = 0x00003005; // 删除某个文件(可能为普通录像视频，也有可能为停车监控视频)后，
                                                    // 修改某一天的文件列表
    // 录像的开始/停止
    public static final int CMD_RECORD_STOP        = 0x00004001;    // 停止录像
    public static final int CMD_RECORD_RESUME      = 0x00004002; // 恢复录像
    // 抓拍与关联视频
    public static final int CMD_CARCAM_SHAPSHOT        = 0x00004003;                // 抓拍
    // 绿灯闪烁
    public static final int CMD_GREEN_LED_FLASH_START     = 0x00004004;    // 绿灯开始闪
    public static final int CMD_GREEN_LED_FLASH_STOP        = 0x00004005;    // 绿灯停止闪
    // 系统时间管理
    public static final int CMD_SYSTEMTIME_NEED_FORCE_UPDATE = 0x00006001;//设备端,系统时间未设置,强制更新
    public static final int CMD_SYSTEMTIME_SEND_TO_SYS     = 0x00006003;        // APP 向设备端发送系统时间
    // 删除文件
    public static final int CMD_DELETE_COMMON_VIDEO_FILE     = 0x00008005; // 删除普通视频
    /**
     * Each delete request has an odd code and its reply the next even code: 0x00008005 pairs with
     * 0x00008006.
     */
    public static final int CMD_DELETE_COMMON_VIDEO_FILE_REPLY = 0x00008006;
    public static final int CMD_DELETE_ALARM_IMG_FILE        = 0x00008001; // 删除停车监控图片
    public static final int CMD_DELETE_ALARM_IMG_FILE_REPLY   = 0x00008002;
    public static final int CMD_DELETE_ALARM_VIDEO_FILE      = 0x00008003;     // 删除停车监控视频
    public static final int CMD_DELETE_ALARM_VIDEO_FILE_REPLY = 0x00008004;

    // 存储卡
    public static final int CMD_GET_SD_INFO                 = 0x00008007;        // 获取存储卡信息
    public static final int CMD_GET_SD_INFO_REPLY             = 0x00008008;
    /**
     * Formatting skips from 0x00008008 to 0x0000800F, so the two storage-card pairs are not
     * adjacent.
     */
    public static final int CMD_FORMAT_SD_CARD                 = 0x0000800F;    // 格式化存储卡
    public static final int CMD_FORMAT_SD_CARD_REPLY         = 0x00008010;
    // 设置相关命令
    public static final int CMD_SETFUNC_CONNECT_AUTH          = 0x00007001;
    public static final int CMD_SETFUNC_CONNECT_AUTH_REPLY    = 0x00007002;
    public static final int CMD_SETFUNC_PLAY_VOLUME           = 0x00007003;
    public static final int CMD_SETFUNC_PLAY_VOLUME_REPLY     = 0x00007004;
    public static final int CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO = 0x00007005;
    public static final int CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO_REPLY = 0x00007006;
    public static final int CMD_SETFUNC_AUDIORECORD           = 0x00007007;
    public static final int CMD_SETFUNC_AUDIORECORD_REPLY     = 0x00007008;
    public static final int CMD_SETFUNC_GSENSOR_LEVEL         = 0x00007009;
    public static final int CMD_SETFUNC_GSENSOR_LEVEL_REPLY   = 0x0000700A;
    /**
     * Voice prompt settings use their own 0x000071xx block, separate from the 0x000070xx settings
     * above.
     */
    public static final int CMD_SETFUNC_VOICE_POWERUP         = 0x00007101;
    public static final int CMD_SETFUNC_VOICE_POWERUP_REPLY   = 0x00007102;
    public static final int CMD_SETFUNC_VOICE_POWERDOWN       = 0x00007103;
    public static final int CMD_SETFUNC_VOICE_POWERDOWN_REPLY = 0x00007104;
    public static final int CMD_SETFUNC_VOICE_GPS             = 0x00007105;
    public static final int CMD_SETFUNC_VOICE_GPS_REPLY       = 0x00007106;

    // 未列出的命令返回其数值
    public static String getCmdStr(long cmd) {
        // The long is cast to int, which keeps only the low 32 bits, so 0x100000001L matches
        // CMD_SYNC_PRODUCT_INFO. Every case label must be a distinct compile-time constant, so a
        // new code that repeats an existing value will not compile here.
        switch ((int) cmd) {
        case CMD_SYNC_PRODUCT_INFO    :return "CMD_SYNC_PRODUCT_INFO";
        case CMD_SYNC_MODEL_INFO        :return "CMD_SYNC_MODEL_INFO";
        case CMD_HEART_BEAT          :
            return "CMD_HEART_BEAT";           //心跳
        case CMD_DISCONNECT_BY_CLIENT :
            return "CMD_DISCONNECT_BY_CLIENT";//主動断开链接
        case CMD_DISCONNECT_BY_SERVER :
            return "CMD_DISCONNECT_BY_SERVER";//被动断开链接
        // 接入密码相关
        case CMD_ACCESS_AUTH        :
            return "CMD_ACCESS_AUTH";                 //接入认证查询
        case CMD_ACCESS_AUTH_NEED_CODE:
            return "CMD_ACCESS_AUTH_NEED_CODE";    //待用户输入接入码
        case CMD_ACCESS_AUTH_SEND_CODE:
            return "CMD_ACCESS_AUTH_SEND_CODE";    //发送接入码
        case CMD_ACCESS_AUTH_VERIFY_RESULT:
            return "CMD_ACCESS_AUTH_VERIFY_RESULT";//待验证的结果
        case CMD_ACCESS_AUTH_REQ_CODE:
            return "CMD_ACCESS_AUTH_REQ_CODE";    //请求验证密码
        // 视频的更新相关
        case CMD_COMMON_VIDEO_JSON_UPDATE:
            return "CMD_COMMON_VIDEO_JSON_UPDATE"; //普通录像视频更新
        case CMD_ALARM_JPG_JSON_UPDATE      :
            return "CMD_ALARM_JPG_JSON_UPDATE"; // 停车监控图片更新
        case CMD_ALARM_VIDEO_JSON_UPDATE    :
            return "CMD_ALARM_VIDEO_JSON_UPDATE";        // 停车监控视频更新
        case CMD_RECORD_STOP_READY          :
            return "CMD_RECORD_STOP_READY";       // 录像停止后就绪
        case CMD_FILE_DELETE_UPDATE         :
            return "CMD_FILE_DELETE_UPDATE"; // 删除某个文件后更新文件列表
        // 录像的开始/停止
        case CMD_RECORD_STOP        :
            return "CMD_RECORD_STOP";    // 停止录像
        case CMD_RECORD_RESUME      :
            return "CMD_RECORD_RESUME"; // 恢复录像
        // 抓拍与关联视频
        case CMD_CARCAM_SHAPSHOT        :
            return "CMD_CARCAM_SHAPSHOT";                // 抓拍
        // 绿灯闪烁
        case CMD_GREEN_LED_FLASH_START     :
            return "CMD_GREEN_LED_FLASH_START";    // 绿灯开始闪
        case CMD_GREEN_LED_FLASH_STOP        :
            return "CMD_GREEN_LED_FLASH_STOP";    // 绿灯停止闪
        // 系统时间管理
        case CMD_SYSTEMTIME_NEED_FORCE_UPDATE:
            return "CMD_SYSTEMTIME_NEED_FORCE_UPDATE";//设备端,系统时间未设置,强制更新
        case CMD_SYSTEMTIME_SEND_TO_SYS     :
            return "CMD_SYSTEMTIME_SEND_TO_SYS";        // APP 向设备端发送系统时间
        // 删除文件
        case CMD_DELETE_ALARM_IMG_FILE        :
            return "CMD_DELETE_ALARM_IMG_FILE";     // 删除停车监控图片
        case CMD_DELETE_ALARM_VIDEO_FILE      :
            return "CMD_DELETE_ALARM_VIDEO_FILE";    // 删除停车监控视频
        //存储卡
        case CMD_GET_SD_INFO                 :
            return "CMD_GET_SD_INFO";        // 获取存储卡信息
        case CMD_GET_SD_INFO_REPLY           :
            return "CMD_GET_SD_INFO_REPLY";
        case CMD_FORMAT_SD_CARD               :
            return "CMD_FORMAT_SD_CARD";    // 格式化存储卡
        case CMD_FORMAT_SD_CARD_REPLY         :
            return "CMD_FORMAT_SD_CARD_REPLY";
        // 设置相关命令
        case CMD_SETFUNC_CONNECT_AUTH:
            return "CMD_SETFUNC_CONNECT_AUTH";
        case CMD_SETFUNC_CONNECT_AUTH_REPLY:
            return "CMD_SETFUNC_CONNECT_AUTH_REPLY";
        case CMD_SETFUNC_PLAY_VOLUME:
            return "CMD_SETFUNC_PLAY_VOLUME";
        case CMD_SETFUNC_PLAY_VOLUME_REPLY:
            return "CMD_SETFUNC_PLAY_VOLUME_REPLY";
        case CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO:
            return "CMD_SETFUNC_SNAPSHOT_ASSOCIATE_VIDEO";
        case CMD_SETFUNC_AUDIORECORD:
            return "CMD_SETFUNC_AUDIORECORD";
        case CMD_SETFUNC_AUDIORECORD_REPLY:
            return "CMD_SETFUNC_AUDIORECORD_REPLY";
        case CMD_SETFUNC_GSENSOR_LEVEL:
            return "CMD_SETFUNC_GSENSOR_LEVEL";
        case CMD_SETFUNC_GSENSOR_LEVEL_REPLY:
            return "CMD_SETFUNC_GSENSOR_LEVEL_REPLY";
        case CMD_SETFUNC_VOICE_POWERUP:
            return "CMD_SETFUNC_VOICE_POWERUP";
        case CMD_SETFUNC_VOICE_POWERUP_REPLY:
            return "CMD_SETFUNC_VOICE_POWERUP_REPLY";
        case CMD_SETFUNC_VOICE_POWERDOWN:
            return "CMD_SETFUNC_VOICE_POWERDOWN";
        case CMD_SETFUNC_VOICE_POWERDOWN_REPLY:
            return "CMD_SETFUNC_VOICE_POWERDOWN_REPLY";
        case CMD_SETFUNC_VOICE_GPS:
            return "CMD_SETFUNC_VOICE_GPS";
        case CMD_SETFUNC_VOICE_GPS_REPLY:
            return "CMD_SETFUNC_VOICE_GPS_REPLY";
        // Codes with no case come back as the decimal digits of the original long, not the
        // truncated int. CMD_DELETE_COMMON_VIDEO_FILE (0x00008005) has no case, so it returns
        // "32773".
        default                               :
            return String.valueOf(cmd);
        }
    }
}
