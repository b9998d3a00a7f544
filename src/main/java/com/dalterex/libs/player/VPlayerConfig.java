/*
 * Holds global player settings, mostly as mutable static fields read across the library: support
 * states, debug flags, decode choices and temp paths. Support states use 0 for unsupported, 1 for
 * supported and -1 for unknown. The setters for the temp path and VideoLib logging pass their
 * values on to VideoLib and VideoResampler, so those classes stay in step.
 */
package com.dalterex.libs.player;

import android.os.Environment;
import android.os.Handler;

import com.dalterex.libs.comnutils.utils.VThreadPool;
import com.dalterex.libs.video.VideoLib;
import com.dalterex.libs.video.mc.VideoResampler;

public  class VPlayerConfig {
	 private static String CACHE_PATH_TEMP = Environment.getExternalStorageDirectory().getAbsolutePath()+
			 "/Android/data/com.dalterex.app/tmp/";
	 /**
	  * This is derived once at class load from the initial temp path, and updateTemPath leaves it
	  * unchanged, so it changes only through setTempCachePath.
	  */
	 private static String CACHE_TEMP_CACHE = CACHE_PATH_TEMP+"cache/";
	 public static VPlayerConfig instance;
	
	public VPlayerConfig(){}
	/**
	 * Double-checked lazy creation that locks on VThreadPool.class; only globalUiHanlder is held
	 * per instance.
	 */
	public static VPlayerConfig getInstance(){
		if(instance == null){
			synchronized (VThreadPool.class) {
				if(instance == null){
					instance = new VPlayerConfig();
				}
			}
		}
		return instance;
	}
	public Handler globalUiHanlder = null;
	
/**设备支持状态，0为不支持，1为为支持，-1为未知*/
	public static final int PLAY_UNSUPPORT = 0;
	public static final int PLAY_SUPPORT = 1;
	public static final int PLAY_UNKNOW = -1;
	public static int isSupportCurPlayer =  PLAY_UNKNOW;
/**设备硬解码支持状态，0为不支持，1为为支持，-1为未知*/
	public static final int MDCODEC_PLAY_UNSUPPORT = 0;
	public static final int MDCODEC_PLAY_SUPPORT = 1;
	public static final int MDCODEC_PLAY_UNKNOW = -1;
	/**
	 * MediaDecoderFactory reads this and chooses hardware decoding only when it equals
	 * MDCODEC_PLAY_SUPPORT.
	 */
	public static int isSupportMdCodec =  MDCODEC_PLAY_UNKNOW;
	
	public static boolean isForceDropProfff3 = false;
	/**是否展示丢帧的数量*/
	public static boolean isShowDropFrameNum = false;
	/**回放时使用软解*/
	public static boolean isPlaybackSoftDecode = false;
	/**开发模式，开启部分log*/
	public static boolean IS_DEV_MOD = false;
	/**是否显示解码的log*/
	public static boolean IS_SHOW_DECODER_LOG = false;
	/**是否从udp上接收预览数据*/
	public static boolean isUseUdpReceicePreviewData = false;
	/**预览视频时是否保存h264的视频*/
	public static boolean isSavePriviewH264 = false;
	public static String getTemPath(){
		return CACHE_PATH_TEMP;
	}
	public static void updateTemPath(String path){
		CACHE_PATH_TEMP = path;
		VideoLib.updateTemPath(CACHE_PATH_TEMP);
	}
     public static String getTempCachePath(){
		return CACHE_TEMP_CACHE;
	}
	public static void setTempCachePath(String mTempCachePath) {
		CACHE_TEMP_CACHE = mTempCachePath;
	}
	/**是否显示VideoLib的Log*/
	private static boolean isVideoLibShowLog = false;

	public static boolean isVideoLibShowLog() {
		return isVideoLibShowLog;
	}
	public static void setVideoLibShowLog(boolean isVideoLibShowLog) {
		VPlayerConfig.isVideoLibShowLog = isVideoLibShowLog;
		VideoLib.isShowLog = isVideoLibShowLog;
		VideoResampler.VERBOSE = isVideoLibShowLog ;
	}
}
