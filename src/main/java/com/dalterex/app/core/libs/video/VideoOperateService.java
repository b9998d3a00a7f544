/*
 * Runs video jobs (compress, mute, mix or replace audio, transcode, full-quality copy), frame
 * extraction, clipping and metadata lookups, mostly through VideoMcLib with VideoLib as fallback.
 * Each asynchronous job keeps its state in fileRstMap under its output path, or under the input
 * path for thumbnail jobs. STATE_IDEL is written on the caller thread, then STATE_INPROCESS and
 * finally STATE_FINISH or STATE_ERROR on a VThreadPool worker, with results reported through the
 * caller's VideoOperateListener. When VideoMcLib accepts a job, the worker stops there and an
 * MCVResamplerListener sets the final state and makes the callbacks as the library reports. The
 * nine-argument zipVideo picks one of eight job methods from its mute, audio-file and keep-quality
 * flags, while static helpers build per-video temp paths, cache bitmaps and cache whether
 * VideoMcLib may be used.
 */
package com.dalterex.app.core.libs.video;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.fw.base.MyFileFactory;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VThreadPool;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.video.VideoLib;
import com.dalterex.libs.video.VideoMcLib;
import com.dalterex.libs.video.mc.MediaHelper;
import com.dalterex.libs.video.mc.VideoResampler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Instance members need getinstance, and several static members read state that the constructor
 * sets up, so getinstance must run before them.
 */
public class VideoOperateService {

	private final static String TAG = "VideoOperateService";


	public static final int UNUSUAL_VIDEO = 0x111111;

	public static final String RESOLUTION_SD = "1920x1080";

	public static final String RESOLUTION_720P = "1920x1080";

	public static final String RESOLUTION_1080P = "1920x1080";

	/**
	 * These suffixes are appended to the video's file name to form cover image paths inside its
	 * crop directory; all four contain COVER_SUF, so thumbnail listings skip every one of them.
	 */
	public static final String COVER_SUF = "_temp_cover.jpeg";
	public static final String COVER_SUF0 = "0_temp_cover.jpeg";
	public static final String COVER_SUF1 = "1_temp_cover.jpeg";
	public static final String COVER_SUF2 = "2_temp_cover.jpeg";
	/**
	 * CROP_PRE starts each extracted thumbnail file name; CROP_SUF marks a per-video temp
	 * directory, and its presence in a path is how getDefualtCropDir, deleteVideoAllTempFile and
	 * the cover-path helpers recognise a path that already lies in one.
	 */
	public static final String CROP_PRE = "crop_";
	public static final String CROP_SUF = "_mycrop_temp";

	/**
	 * Set both by getinstance and by the constructor; static methods that fall back to
	 * instance.fileHandleListenerMap need it to be non-null.
	 */
	private static VideoOperateService instance = null;

	// 应用内部持有一个文件操作监听器,每一个文件均有一个监听器
	private Map<String, VideoOperateListener> fileHandleListenerMap;
	// 文件操作的结果保持,0:未处理，1:处理中..， 2:处理完成，3:处理异常或任务被中断
	private Map<String,Integer> fileRstMap;
	/**
	 * Bitmaps extracted by VideoMcLib, keyed by input path and kept until reSetTempData; the field
	 * is static but created in the constructor, so getTempBitmap returns null until getinstance
	 * has run once.
	 */
	private static Map<String,List<Bitmap>> tempBitmaps;

	private static boolean isCheckSuportMcLib=false;//每一次都只会检测一次

	/**
	 * Set when VideoMcLib.getImgFromVideo returns -3 and cleared only by reSetTempData.
	 */
	public static boolean isMclicGetThumbParaFaild = false;//mclib获取缩略图因为返回mdecfound调用失败,暂存


	/**
	 * Cached answer of isSuportMcLib; it only means something while isCheckSuportMcLib is true.
	 */
	private static boolean isSuportMcLib = false;
	/**
	 * Matched exactly against Build.MODEL by isMcLibConpressGreenOnIOS, and only when Build.BRAND
	 * also matches; a match keeps the video-producing jobs off VideoMcLib.
	 */
	private static String[] ALL_PHONE_CONPRESS_GREEN_MODELS = new String[]{
			"HUAWEI NXT-DL00",
			"HUAWEI NXT-AL10",
			"HUAWEI NXT-CL00",
			"HUAWEI NXT-TL00",
	};

	/**
	 * All three maps are wrapped with Collections.synchronizedMap because pool workers write them
	 * and caller threads read them; a compound step such as get followed by remove is still not
	 * atomic.
	 */
	private VideoOperateService() {
		instance = this;
		fileHandleListenerMap = Collections
				.synchronizedMap(new HashMap<String, VideoOperateListener>());
		fileRstMap = Collections
				.synchronizedMap(new HashMap<String, Integer>());
		tempBitmaps = Collections
				.synchronizedMap(new HashMap<String, List<Bitmap>>());

	}

	/**
	 * Creates the single instance on first use; the method is synchronized so two first callers
	 * cannot build two sets of maps.
	 */
	public static synchronized VideoOperateService getinstance() {

		if (null == instance) {
			instance = new VideoOperateService();
		}
		return instance;
	}

	/**
	 * These flags are shared across threads without synchronization; extractImgsFromVideo sets
	 * isExtractingImags while its loop runs and clears both flags on every exit.
	 */
	private static boolean isExtractingImags = false;
	private static boolean isForceStopExtractingImgs = false;
	/**
	 * Sets the stop flag only while an extraction loop is running, so a call made between runs
	 * leaves no flag behind to abort the next extraction.
	 */
	public static void stopExtractImges(){
		VLog.v(TAG,"stopExtractImges isExtractingImags = " + isExtractingImags);
		if (isExtractingImags){
			isForceStopExtractingImgs = true;
		}
	}

	/**
	 * Compresses with VideoLib only, into a new timestamp-named file in the input's crop
	 * directory, and returns that path before the work runs. The worker looks the listener up
	 * again in fileHandleListenerMap before starting and after finishing, so a registOprListener
	 * or unRegistOprListener call in between takes effect.
	 */
	public String zipVideo(final String inputfile, final VideoOperateListener listener){
		if(StringUtils.isEmpty(inputfile))
			return null;
		final String outputfile=getDefualtVideoTargetName(inputfile,false);
		if (listener!=null) {
			fileHandleListenerMap.put(outputfile, listener);
		}
		fileRstMap.put(outputfile, VideoOperateListener.STATE_IDEL);

		VThreadPool.start(new VRunnable("zipVideo:"+FileUtils.getFileName(inputfile)) {
			@Override
			public void vrun() {

				VideoOperateListener listenerTmp = fileHandleListenerMap.get(outputfile);
				fileRstMap.put(outputfile, VideoOperateListener.STATE_INPROCESS);
				if(listenerTmp != null){
					// interrupt() is asked once, before work starts; true marks the job
					// STATE_ERROR with no callback.
					if(listenerTmp.interrupt()){
						fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
						return;
					}
					listenerTmp.onStart(outputfile);
				}

				// Stays -1 if zipVideo throws, so an exception goes through the normal error
				// branch below.
				int rst = -1;

				try {
					// 压缩视频
					VLog.v(TAG,"VideoLib.getInstance().zipVideo 3333 ");
					rst = VideoLib.getInstance().zipVideo(inputfile, outputfile);
				} catch (Exception e) {
					VLog.e(TAG, e);
				}
				listenerTmp = fileHandleListenerMap.get(outputfile);
				if(rst == 0){
					fileRstMap.put(outputfile, VideoOperateListener.STATE_FINISH);
					if(listenerTmp != null){
						listenerTmp.onFinish(outputfile);
					}

				}else{
					fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
					if(listenerTmp != null){
						listenerTmp.onError(outputfile);
					}
				}

				// Drops the listener once the final callback has been made, so the map stops
				// holding it after the job.
				fileHandleListenerMap.remove(outputfile);
			}
		});


		return outputfile;
	}

	/**
	 * Compresses into a path the caller chooses. VideoMcLib is tried first when isSuportMcLib, the
	 * device-model check and isMclibConpreessVideo all allow it; a result of 0 or -5 counts as
	 * accepted. Other results fall back to VideoLib with simulated progress, but overlay jobs
	 * cannot fall back and end in STATE_ERROR. This listener is used directly, not looked up in
	 * fileHandleListenerMap.
	 */
	public void zipVideo(String inputfile, String outputfile, boolean isAddOverlay, VideoOperateListener listener) {
		if(StringUtils.isEmpty(inputfile)||StringUtils.isEmpty(outputfile))
			return ;
		fileRstMap.put(outputfile, VideoOperateListener.STATE_IDEL);
		VThreadPool.start(new VRunnable("zipVideo:"+FileUtils.getFileName(inputfile)) {
			@Override
			public void vrun() {

				fileRstMap.put(outputfile, VideoOperateListener.STATE_INPROCESS);

				if(listener != null){
					if(listener.interrupt()){
						fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
						return;
					}
					listener.onStart(outputfile);
				}

				int rst = 0;
				boolean isMclib = false;
				// Shared with the progress thread below, which polls it once a second; it is set
				// true on both the normal path and the exception path so that thread ends.
				final AtomicBoolean zipVideoEnd = new AtomicBoolean(false);
				try {

					// 压缩视频
					if(isSuportMcLib(inputfile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputfile)){
						rst = VideoMcLib.getInstance().zipVideo(inputfile, outputfile, isAddOverlay,new MCVResamplerListener(outputfile,listener,isAddOverlay));
						VLog.v(TAG,"VideoMcLib.getInstance().zipVideo 111 rst = " + rst);
						// Both accepted codes skip the VideoLib fallback; with -5 the worker still
						// reaches the error branch below, because only 0 counts as success there.
						isMclib = rst == 0 || rst == -5;
					}


					if(!isMclib){
						// VideoLib takes no overlay argument, so an overlay job that VideoMcLib
						// did not accept fails here.
						if(isAddOverlay){
							fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
							listener.onError(outputfile);
							return;
						}

						VLog.v(TAG,"VideoLib.getInstance().zipVideo 2222" + rst);

						zipVideoEnd.set(false);
						//模拟进度
						VThreadPool.start(new VRunnable("Update_zipvideo_prgs") {
							int prg = 0;
							final int MAX = 99;
							@Override
							public void vrun() {
								while(!zipVideoEnd.get())
								{
									if(prg>=MAX)
										break;
									if(prg>MAX-10){
										prg +=(int)(Math.random()*2);
									}else{
										prg +=(int)(Math.random()*7);
									}

									if(listener != null)
										listener.onProgressChanged(outputfile, prg>MAX?MAX:prg, null);


									VThreadUtil.sleep(1000);
								}
							}
						});



						rst = VideoLib.getInstance().zipVideo(inputfile, outputfile);

						// Ends the progress thread at its next check of the flag.
						zipVideoEnd.set(true);

						if(listener != null)
							listener.onProgressChanged(outputfile, 100, null);


					}


				} catch (Exception e) {
					VLog.e(TAG, e);
					zipVideoEnd.set(true);
					fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outputfile);
						fileHandleListenerMap.remove(outputfile);
					}

					return;
				}

				VLog.v(TAG,"zipVideo rst = " + rst + ", isMclib = " + isMclib +", listener = " + listener);
				if(rst == 0){
					// On the VideoMcLib path the worker writes no STATE_FINISH and makes no
					// onFinish call; MCVResamplerListener.onFinish does both when the library
					// completes, so the state stays STATE_INPROCESS until then.
					if (isMclib) {
						return;
					}
					fileRstMap.put(outputfile, VideoOperateListener.STATE_FINISH);
					if(listener != null){
						listener.onFinish(outputfile);
					}

				}else{
					fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outputfile);
					}
				}

				fileHandleListenerMap.remove(outputfile);
			}
		});
	}


	/**
	 * Transcodes only through VideoMcLib.transcodingVideoInner. When the VideoMcLib checks reject
	 * the file, isMclib is cleared and rst stays -1, so the job ends in STATE_ERROR with onError.
	 * Its MCVResamplerListener has no overlay, so library onError callbacks are ignored and only
	 * the returned code decides failure.
	 */
	public void transcodingVideo(String inputfile, String outputfile, VideoOperateListener listener) {
		if(StringUtils.isEmpty(inputfile)||StringUtils.isEmpty(outputfile))
			return ;
		fileRstMap.put(outputfile, VideoOperateListener.STATE_IDEL);
		VThreadPool.start(new VRunnable("transcodingVideo:"+FileUtils.getFileName(inputfile)) {
			@Override
			public void vrun() {

				fileRstMap.put(outputfile, VideoOperateListener.STATE_INPROCESS);

				if(listener != null){
					if(listener.interrupt()){
						fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
						return;
					}
					listener.onStart(outputfile);
				}

				int rst = -1;
				// Starts true and is cleared only in the reject branch; a non-zero VideoMcLib
				// result goes to the error branch with isMclib still true.
				boolean isMclib = true;
				try {

					if(isSuportMcLib(inputfile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputfile)){
						MCVResamplerListener mCVResamplerListener = new MCVResamplerListener(outputfile,listener,false);
						rst = VideoMcLib.getInstance().transcodingVideoInner(inputfile,outputfile,mCVResamplerListener);

						VLog.v(TAG,"VideoMcLib.getInstance().zipVideo 111 rst = " + rst);
					}else{
						isMclib = false;
					}
				} catch (Exception e) {
					VLog.e(TAG, e);
					fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outputfile);
						fileHandleListenerMap.remove(outputfile);
					}

					return;
				}

				VLog.v(TAG,"zipVideo rst = " + rst + ", isMclib = " + isMclib +", listener = " + listener);
				if(rst == 0){
					if (isMclib) {
						return;
					}
					fileRstMap.put(outputfile, VideoOperateListener.STATE_FINISH);
					if(listener != null){
						listener.onFinish(outputfile);
					}

				}else{
					fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outputfile);
					}
				}

				fileHandleListenerMap.remove(outputfile);
			}
		});
	}

	/**
	 * Removes the audio track while keeping quality. VideoMcLib is used only for overlay jobs or
	 * for sources that getVideoQualityByRelution rates 3 or higher (at least 1920 by 1080 in
	 * either orientation); lower-rated sources without overlay go straight to VideoLib.muteVideo.
	 */
	private void muteVideo(String inputfile, String outputfile, boolean isAddOverlay, String videoResolution, VideoOperateListener listener) {
		if(StringUtils.isEmpty(inputfile)||StringUtils.isEmpty(outputfile))
			return ;
		fileRstMap.put(outputfile,VideoOperateListener.STATE_IDEL);
		VThreadPool.start(new VRunnable("MuteVideo:"+FileUtils.getFileName(inputfile)) {
			@Override
			public void vrun() {

				fileRstMap.put(outputfile, VideoOperateListener.STATE_INPROCESS);
				if(listener != null){
					if(listener.interrupt()){
						fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
						return;
					}
					listener.onStart(outputfile);
				}

				int rst = -1;
				boolean isMclib = false;
				try {

					if(isSuportMcLib(inputfile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputfile) && ( isAddOverlay || getVideoQualityByRelution(videoResolution) >= 3)){
						// An exception from VideoMcLib becomes -6, a code outside the accepted
						// set, so a job without overlay still falls back to VideoLib instead of
						// failing.
						try {
							rst = VideoMcLib.getInstance().muteVideo(inputfile, outputfile, isAddOverlay,new MCVResamplerListener(outputfile, listener, isAddOverlay));
						} catch (Exception e) {
							VLog.e(TAG, e.toString());
							rst = -6;
						}
						isMclib = rst == 0 || rst == -5;
					}


					if(!isMclib){
						if(isAddOverlay){
							fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
							listener.onError(outputfile);
							return;
						}
						rst = VideoLib.getInstance().muteVideo(inputfile, outputfile);
					}


				} catch (Exception e) {
					VLog.e(TAG, e);
					fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outputfile);
						fileHandleListenerMap.remove(outputfile);
					}

					return;
				}

				if(rst == 0){
					if(isMclib == true)return;
					fileRstMap.put(outputfile, VideoOperateListener.STATE_FINISH);
					if(listener != null){
						listener.onFinish(outputfile);
					}

				}else{
					fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outputfile);
					}
				}

				fileHandleListenerMap.remove(outputfile);
			}
		});
	}

	/**
	 * Compresses and removes the audio in one pass, trying VideoMcLib whenever its checks allow,
	 * whatever the resolution. When this job ends through its final branches, the listener entry
	 * for outputfile, if any, stays in fileHandleListenerMap.
	 */
	private void zipAndMuteVideo(String inputfile, String outputfile, boolean isAddOverlay, VideoOperateListener listener) {
		if(StringUtils.isEmpty(inputfile)||StringUtils.isEmpty(outputfile))
			return ;
		fileRstMap.put(outputfile,VideoOperateListener.STATE_IDEL);
		VThreadPool.start(new VRunnable("zipAndMuteVideo:"+FileUtils.getFileName(inputfile)) {
			@Override
			public void vrun() {

				fileRstMap.put(outputfile, VideoOperateListener.STATE_INPROCESS);
				if(listener != null){
					if(listener.interrupt()){
						fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
						return;
					}
					listener.onStart(outputfile);
				}

				int rst = -1;
				boolean isMclib = false;
				try {

					if(isSuportMcLib(inputfile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputfile)){
						rst = VideoMcLib.getInstance().zipAndMuteVideo(inputfile,outputfile,isAddOverlay,new MCVResamplerListener(outputfile, listener, isAddOverlay));
						isMclib = rst == 0 || rst == -5;
					}


					if(!isMclib){
						if(isAddOverlay){
							fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
							listener.onError(outputfile);
							return;
						}
						rst = VideoLib.getInstance().zipAndMuteVideo(inputfile,outputfile);
					}


				} catch (Exception e) {
					VLog.e(TAG, e);
					fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outputfile);
						fileHandleListenerMap.remove(outputfile);
					}

					return;
				}

				if(rst == 0){
					if(isMclib == true)return;
					fileRstMap.put(outputfile, VideoOperateListener.STATE_FINISH);
					if(listener != null){
						listener.onFinish(outputfile);
					}

				}else{
					fileRstMap.put(outputfile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outputfile);
					}
				}
			}
		});
	}

	/**
	 * Mixes inputAudioFile into the video's own sound without compressing, always through
	 * VideoLib; duration arrives in milliseconds and is passed on in seconds, so 90000 becomes
	 * 90.0. There is no overlay parameter, so the dispatcher drops isAddOverlay for this route.
	 */
	public void mixAudio(final String inputVideoFile, final String outPutFile, final String inputAudioFile, long duration,final VideoOperateListener listener){
		if(StringUtils.isEmpty(inputVideoFile)||StringUtils.isEmpty(outPutFile))
			return ;
		fileRstMap.put(outPutFile,VideoOperateListener.STATE_IDEL);
		VThreadPool.start(new VRunnable("mixAudio:"+FileUtils.getFileName(inputVideoFile)) {
			@Override
			public void vrun() {

				fileRstMap.put(outPutFile, VideoOperateListener.STATE_INPROCESS);
				if(listener != null){
					if(listener.interrupt()){
						fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
						return;
					}
					listener.onStart(outPutFile);
				}

				int rst = -1;

				try {

					rst = VideoLib.getInstance().mixAudio(inputVideoFile,inputAudioFile,outPutFile, duration/1000f);

				} catch (Exception e) {
					VLog.e(TAG, e);
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outPutFile);
						fileHandleListenerMap.remove(outPutFile);
					}

					return;
				}

				if(rst == 0){

					fileRstMap.put(outPutFile, VideoOperateListener.STATE_FINISH);
					if(listener != null){
						listener.onFinish(outPutFile);
					}

				}else{
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outPutFile);
					}
				}
			}
		});
	}

	/**
	 * Compresses and mixes audio. VideoMcLib receives duration in milliseconds unchanged, while
	 * the VideoLib fallback receives it divided by 1000; an overlay job that VideoMcLib does not
	 * accept fails.
	 */
	public void zipAndMixAudio(final String inputVideoFile, final String outPutFile, final String inputAudioFile,
			final boolean isAddOverlay,final long duration,final VideoOperateListener listener) {
		if(StringUtils.isEmpty(inputVideoFile)||StringUtils.isEmpty(outPutFile))
			return ;
		fileRstMap.put(outPutFile,VideoOperateListener.STATE_IDEL);
		VThreadPool.start(new VRunnable("zipAndMixAudio:"+FileUtils.getFileName(inputVideoFile)) {
			@Override
			public void vrun() {

				fileRstMap.put(outPutFile, VideoOperateListener.STATE_INPROCESS);
				if(listener != null){
					if(listener.interrupt()){
						fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
						return;
					}
					listener.onStart(outPutFile);
				}

				int rst = -1;
				boolean isMclib = false;
				try {

					if(isSuportMcLib(inputVideoFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputVideoFile)){
						rst = VideoMcLib.getInstance().zipAndMixAudio(inputVideoFile,inputAudioFile,outPutFile,duration, isAddOverlay,new MCVResamplerListener(outPutFile, listener, isAddOverlay));
						isMclib = rst == 0 || rst == -5;
					}

					if(!isMclib){

						if(isAddOverlay){
							fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
							listener.onError(outPutFile);
							return;
						}

						rst = VideoLib.getInstance().zipAndMixAudio(inputVideoFile,inputAudioFile,outPutFile, duration/1000f);
					}

				} catch (Exception e) {
					VLog.e(TAG, e);
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outPutFile);
						fileHandleListenerMap.remove(outPutFile);
					}

					return;
				}

				if(rst == 0){
					if(isMclib == true)return;

					fileRstMap.put(outPutFile, VideoOperateListener.STATE_FINISH);
					if(listener != null){
						listener.onFinish(outPutFile);
					}

				}else{
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outPutFile);
					}
				}
			}
		});
	}

	/**
	 * Replaces the soundtrack while keeping quality. Even when VideoMcLib is allowed, it runs only
	 * for overlay jobs or for sources rated 3 or higher, and here it takes duration in seconds,
	 * unlike zipAndReplaceAudio.
	 */
	private void replaceAudio(final String inputVideoFile, final String outPutFile,
							  final String inputAudioFile,final boolean isAddOverlay, final long duration, String videoResolution,
							  final VideoOperateListener listener) {

		if(StringUtils.isEmpty(inputVideoFile)||StringUtils.isEmpty(outPutFile))
			return ;
		fileRstMap.put(outPutFile,VideoOperateListener.STATE_IDEL);
		VThreadPool.start(new VRunnable("replaceAudio:"+FileUtils.getFileName(inputVideoFile)) {
			@Override
			public void vrun() {
				fileRstMap.put(outPutFile, VideoOperateListener.STATE_INPROCESS);
				if(listener != null){
					if(listener.interrupt()){
						fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
						return;
					}
					listener.onStart(outPutFile);
				}

				int rst = -1;
				boolean isMclib = false;
				try {

					if(isSuportMcLib(inputVideoFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputVideoFile)){
						if(isAddOverlay || getVideoQualityByRelution(videoResolution) >= 3){
							// An exception from VideoMcLib becomes -6, so a job without overlay
							// can still fall back to VideoLib.
							try {
								rst = VideoMcLib.getInstance().replaceAudio(inputVideoFile,inputAudioFile,outPutFile,duration/1000f,
																		isAddOverlay,new MCVResamplerListener(outPutFile, listener, isAddOverlay));
							} catch (Exception e) {
								VLog.e(TAG, e.toString());
								rst = -6;
							}
							isMclib = rst == 0 || rst == -5;
						}else{
							rst = VideoLib.getInstance().replaceAudio(inputVideoFile,inputAudioFile,outPutFile, duration/1000f);
						}
					}

					if(!isMclib){

						if(isAddOverlay){
							fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
							listener.onError(outPutFile);
							return;
						}

						rst = VideoLib.getInstance().replaceAudio(inputVideoFile,inputAudioFile,outPutFile, duration/1000f);
					}

				} catch (Exception e) {
					VLog.e(TAG, e);
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outPutFile);
						fileHandleListenerMap.remove(outPutFile);
					}

					return;
				}

				if(rst == 0){
					if(isMclib == true)return;
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_FINISH);
					if(listener != null){
						listener.onFinish(outPutFile);
					}

				}else{
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outPutFile);
					}
				}
			}
		});

	}

	/**
	 * Compresses and replaces the soundtrack; as in zipAndMixAudio, VideoMcLib gets duration in
	 * milliseconds and the VideoLib fallback gets seconds.
	 */
	private void zipAndReplaceAudio(final String inputVideoFile, final String outPutFile, final String inputAudioFile,
			final boolean isAddOverlay, final long duration, final VideoOperateListener listener) {
		if(StringUtils.isEmpty(inputVideoFile)||StringUtils.isEmpty(outPutFile))
			return ;
		fileRstMap.put(outPutFile,VideoOperateListener.STATE_IDEL);
		VThreadPool.start(new VRunnable("zipAndReplaceAudio:"+FileUtils.getFileName(inputVideoFile)) {
			@Override
			public void vrun() {

				fileRstMap.put(outPutFile, VideoOperateListener.STATE_INPROCESS);
				if(listener != null){
					if(listener.interrupt()){
						fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
						return;
					}
					listener.onStart(outPutFile);
				}

				int rst = -1;
				boolean isMclib = false;
				try {

					if(isSuportMcLib(inputVideoFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inputVideoFile)){
						rst = VideoMcLib.getInstance().zipAndReplaceAudio(inputVideoFile,inputAudioFile,outPutFile, duration, isAddOverlay,
								new MCVResamplerListener(outPutFile, listener, isAddOverlay));
						isMclib = rst == 0 || rst == -5;
					}

					if(!isMclib){

						if(isAddOverlay){
							fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
							listener.onError(outPutFile);
							return;
						}

						rst = VideoLib.getInstance().zipAndReplaceAudio(inputVideoFile,inputAudioFile,outPutFile, duration/1000f);
					}

				} catch (Exception e) {
					VLog.e(TAG, e);
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outPutFile);
						fileHandleListenerMap.remove(outPutFile);
					}

					return;
				}


				if(rst == 0){
					if(isMclib == true)return;
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_FINISH);
					if(listener != null){
						listener.onFinish(outPutFile);
					}

				}else{
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outPutFile);
					}
				}
			}
		});
	}

	/**
	 * Produces a full-quality copy at outPutFile by one of three paths. Equal input and output
	 * paths finish at once. When VideoMcLib is not allowed, or the source rates below 3 without
	 * overlay, the file is copied on the calling thread. Otherwise a pool job runs
	 * VideoMcLib.keepVideo and falls back to copying if the result is not accepted, unless an
	 * overlay was requested.
	 */
	private void keepVideoMaxQuality(final String inputVideoFile, final String outPutFile, final boolean isAddOverlay,String videoResolution, final VideoOperateListener listener){
		if(StringUtils.isEmpty(inputVideoFile)||StringUtils.isEmpty(outPutFile))
			return ;
		// Compares the strings only, so two different spellings of the same file still take the
		// copy or re-encode path.
		if (inputVideoFile.equals(outPutFile)) {
			// 直接完成
			fileRstMap.put(outPutFile, VideoOperateListener.STATE_FINISH);
			if(listener != null){
				listener.onFinish(outPutFile);
			}
			return;
		}

		if(!isSuportMcLib(inputVideoFile) || isMcLibConpressGreenOnIOS() || !isMclibConpreessVideo(inputVideoFile)
				||(getVideoQualityByRelution(videoResolution) < 3 && !isAddOverlay)){
			// This copy blocks the caller for as long as the file takes to copy; STATE_IDEL is
			// never written on this path, and onStart is not called.
			boolean rst =FileUtils.copyFile(inputVideoFile, outPutFile);

			if (rst) {
				fileRstMap.put(outPutFile, VideoOperateListener.STATE_FINISH);
			}else{
				fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
			}
			if(listener != null){
				if (rst) {
					listener.onFinish(outPutFile);
				}else{
					listener.onError(outPutFile);
				}
			}
			return;
		}

		fileRstMap.put(outPutFile,VideoOperateListener.STATE_IDEL);
		VThreadPool.start(new VRunnable("keepVideoMaxQuality:"+FileUtils.getFileName(inputVideoFile)) {

			@Override
			public void vrun() {
				fileRstMap.put(outPutFile, VideoOperateListener.STATE_INPROCESS);
				if(listener != null){
					if(listener.interrupt()){
						fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
						return;
					}
					listener.onStart(outPutFile);
				}
				try {

					int rst = -1;
					boolean isMclib = true;
					try {
						rst = VideoMcLib.getInstance().keepVideo(inputVideoFile, outPutFile, isAddOverlay, new MCVResamplerListener(outPutFile, listener, isAddOverlay));
					} catch (Exception e) {
						VLog.e(TAG, e.toString());
						rst = -6;
					}

					// As in the other jobs, 0 and -5 count as accepted; any other code, including
					// -6 from an exception, leads to the copy fallback or, with overlay, to
					// STATE_ERROR.
					if(rst != 0 && rst != -5){
						if(isAddOverlay){
							fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
							listener.onError(outPutFile);
							return;
						}

						boolean isCopyFinished = FileUtils.copyFile(inputVideoFile, outPutFile);
						if(isCopyFinished){
							// A successful copy counts as a finished job, so the worker itself
							// writes STATE_FINISH and calls onFinish.
							rst = 0;
						}else{
							VLog.i(TAG, "COPY inputVideoFile :" + inputVideoFile + " to outPutFile:" + outPutFile + "faild");
							rst = -1;
						}
						isMclib = false;
					}

					if(rst == 0){
						if (isMclib) {
							return;
						}
						fileRstMap.put(outPutFile, VideoOperateListener.STATE_FINISH);
						if(listener != null){
							listener.onFinish(outPutFile);
						}


					}else{
						fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
						if(listener != null){
							listener.onError(outPutFile);
						}
					}

				} catch (Exception e) {
					VLog.e(TAG, e);
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
					if(listener != null){
						listener.onError(outPutFile);
						fileHandleListenerMap.remove(outPutFile);
					}

					return;
				}
			}
		});



	}


	/**
	 * The overlay image is stored in VideoMcLib, not in this class; no job method here takes an
	 * overlay image directly.
	 */
	public void setAddOverlayBitmap(Bitmap bitmap){
		VideoMcLib.getInstance().setAddOverlayBitmap(bitmap);
	}

	/**
	 * Calls only VideoMcLib.stop() and makes no call into VideoLib.
	 */
	public void stopAddOverlayBitmap(){
		VideoMcLib.getInstance().stop();
	}



	/**
	 * Routes to one job by three flags. Mute with no audio file goes to muteVideo or
	 * zipAndMuteVideo, mute with an audio file replaces the track, no mute with no audio file goes
	 * to keepVideoMaxQuality or the compressing zipVideo, and no mute with an audio file mixes.
	 * isKeepQuality picks the first of each pair, so mute=false, empty mixAudioFile and
	 * isKeepQuality=true call keepVideoMaxQuality. videoResolution reaches only muteVideo,
	 * replaceAudio and keepVideoMaxQuality.
	 */
	public void zipVideo(String inputFile, String zipOutputFile, boolean isKeepQuality, boolean isAddOverlay,
						 boolean mute, String mixAudioFile, long replaceAudioDuration, String videoResolution, VideoOperateListener listener){
		VLog.d(TAG, "inputFile:" + inputFile);
		VLog.d(TAG, "zipOutputFile:" + zipOutputFile);
		VLog.d(TAG, "isKeepQuality:" + isKeepQuality);
		VLog.d(TAG, "isAddOverlay:" + isAddOverlay);
		VLog.d(TAG, "mute:" + mute);
		VLog.d(TAG, "mixAudioFile:" + mixAudioFile);
		// The arguments are logged before this check; an empty path returns with no callback and
		// no state entry.
		if(StringUtils.isEmpty(inputFile)||StringUtils.isEmpty(zipOutputFile))
			return ;

		if(mute){
			if(StringUtils.isEmpty(mixAudioFile)){
				if(isKeepQuality ){
					muteVideo(inputFile, zipOutputFile, isAddOverlay, videoResolution, listener);
				} else {
					zipAndMuteVideo(inputFile, zipOutputFile, isAddOverlay, listener);
				}
			}else{
				if(isKeepQuality ){
					replaceAudio(inputFile,zipOutputFile,mixAudioFile,isAddOverlay,replaceAudioDuration,videoResolution,listener);
				} else {
					zipAndReplaceAudio(inputFile,zipOutputFile,mixAudioFile,isAddOverlay,replaceAudioDuration,listener);
				}
			}
		}else{
			if(StringUtils.isEmpty(mixAudioFile)){
				if(isKeepQuality ){
					keepVideoMaxQuality(inputFile, zipOutputFile, isAddOverlay, videoResolution, listener);
				} else {
					zipVideo(inputFile, zipOutputFile, isAddOverlay, listener);
				}
			}else{
				if(isKeepQuality ){
					//混合原声和外部声音
					mixAudio(inputFile,zipOutputFile,mixAudioFile,replaceAudioDuration, listener);
				} else {
					zipAndMixAudio(inputFile,zipOutputFile,mixAudioFile,isAddOverlay,replaceAudioDuration, listener);
				}
			}
		}
	}


	/**
	 * 获取视频封面
	 * @param inputFile 输入文件路径
	 * @param outPutFile 输出文件路径
	 * @param width 宽度
	 * @param height 高度
	 * @param listener 操作监听器
	 */
	public void getVideoCover(final String inputFile,final String outPutFile,final int width,final int height,final VideoOperateListener listener){

		// Cover extraction has no interrupt check and grabs the frame at time 0 at width by height
		// through extractImgFromVideo, which tries VideoMcLib before VideoLib.
		if(StringUtils.isEmpty(inputFile)||StringUtils.isEmpty(outPutFile))
			return ;
		// 开始生成封面
		fileRstMap.put(outPutFile,VideoOperateListener.STATE_IDEL);
		 
		// 开启线程生成封面
		VThreadPool.start(new VRunnable("getVideoCover:"+FileUtils.getFileName(inputFile)) {
			
			@Override
			public void vrun() {
				fileRstMap.put(outPutFile, VideoOperateListener.STATE_INPROCESS);
				if(listener != null) listener.onStart(outPutFile);
				int rst;
				try {
					// 0 ms becomes 0 s in the int overload, so the first frame is taken.
					rst = extractImgFromVideo(inputFile, outPutFile, width, height, 0);
				} catch (Exception e) {
					VLog.e(TAG, e);
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
					if(listener != null) listener.onError(inputFile);
					return;
				}
				if(rst == 0){// 封面生成成功
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_FINISH);
					if(listener != null) listener.onFinish(outPutFile);
				}else{
					fileRstMap.put(outPutFile, VideoOperateListener.STATE_ERROR);
					if(listener != null) listener.onError(outPutFile);
				}
			}
		});
	}

	/**
	 * 获取视频缩略图
	 * @param fps 抽帧间隔时间(秒)
	 * @param thumbCount 抽帧的数量
	 * @param inputFile  视频文件
	 * @param outPutDir  输出目录
	 * @param listener 操作监听器
	 */
	public void getVideoThum(final float fps,final int thumbCount,final String inputFile,final String outPutDir,final VideoOperateListener listener){

		// Thumbnail jobs key their state by inputFile, not by an output path, so getOperateResult
		// must be asked with the video path; an empty outPutDir means the default crop directory.
		if(StringUtils.isEmpty(inputFile))
			return ;
		// 开始生成缩略图
		fileRstMap.put(inputFile,VideoOperateListener.STATE_IDEL);
		 
		// 开启线程生成缩略图
		VThreadPool.start(new VRunnable("getVideoThum:"+FileUtils.getFileName(inputFile)) {
			
			@Override
			public void vrun() {
				// Here interrupt() is checked before STATE_INPROCESS is written and returns
				// without an error state, so an interrupted request stays at STATE_IDEL.
				if(listener != null){
					if(listener.interrupt()){
						return;
					}
					listener.onStart(inputFile);
				}
				fileRstMap.put(inputFile, VideoOperateListener.STATE_INPROCESS);
				try {
					extractImgsFromVideo(fps,thumbCount,inputFile,outPutDir,listener);
				} catch (Exception e) {
					VLog.e(TAG, e);
					fileRstMap.put(inputFile, VideoOperateListener.STATE_ERROR);
					if(listener != null) listener.onError(inputFile);
					return;
				}
				// The array from extractImgsFromVideo is not checked, so any run that does not
				// throw counts as finished, including a null return for a missing or non-video
				// input.
				fileRstMap.put(inputFile, VideoOperateListener.STATE_FINISH);
				if(listener != null) listener.onFinish(inputFile);
			}
		});
	}


	/**
	 * Asks VideoLib to stop converting, then checks every 100 ms while it is still operating and
	 * not yet stopped, for at most 5000 ms (50 checks). A timeout is only logged and onFinish is
	 * still called; all callbacks here receive null instead of a path.
	 */
	public void stop(final VideoOperateListener listener){


		VThreadPool.start(new VRunnable("stop covert....") {

			@Override
			public void vrun() {
				if(listener != null) listener.onStart(null);
				long totalTime = 5000;
				try {
					VideoLib.getInstance().stopConvert();
					while (VideoLib.getInstance().isOprating && !VideoLib.getInstance().isStoppedConvert() && (totalTime >0)){
						try {
							Thread.sleep(100);
							totalTime-=100;
						} catch (InterruptedException e) {
							VLog.e(TAG,e);
							if(listener != null) listener.onError(null);
							return;
						}
					}

				} catch (Exception e) {
					VLog.e(TAG, e);
					if(listener != null) listener.onError(null);
					return;
				}
				if(totalTime <= 0)
					VLog.e(TAG,"stop wait timeout.");
				if(listener != null) listener.onFinish(null);
			}
		});
	}

	/**
	 * 获取视频操作结果
	 * @param outputFile
	 * @return 0：未处理；
					1：处理中；
	 				2: 处理完成；
	 				3: 处理失败或中断；
	 * @see 默认返回0
	 */
	public int getOperateResult(String outputFile){
		try {
			// A path never submitted reads as STATE_IDEL. Nothing here removes entries from
			// fileRstMap, so a finished path keeps its last state.
			if(fileRstMap.get(outputFile)==null)
				return VideoOperateListener.STATE_IDEL;
			else
				return fileRstMap.get(outputFile);
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return VideoOperateListener.STATE_IDEL;
	}
	
	
	/**
	 * Deletes the crop directory that a path lies in by cutting the path right after the first
	 * CROP_SUF: "/t/a.mp4_mycrop_temp/17.mp4" deletes "/t/a.mp4_mycrop_temp". A path without
	 * CROP_SUF deletes nothing.
	 */
	public void deleteVideoAllTempFile(String path){
		if(StringUtils.isEmpty(path))
			return ;
		// 将裁剪的目录也删除
		int pos = path.indexOf(CROP_SUF);
		if(pos>=0){
			FileUtils.DeleteFolder(path.substring(0,pos+CROP_SUF.length()), null);
		}
	}
	
	
	/**
	 * Listeners are keyed by path: a second registration for the same path replaces the first, and
	 * a null listener leaves any existing one in place.
	 */
	public void registOprListener(String filePath,VideoOperateListener listener){
		if(StringUtils.isEmpty(filePath))
			return ;
		if (listener!=null) {
			fileHandleListenerMap.put(filePath, listener);
		}
	}
	
	
	public void unRegistOprListener(String filePath){
		if(StringUtils.isEmpty(filePath))
			return ;
		fileHandleListenerMap.remove(filePath);
	}
	
	
	/**
	 * 将视频抽取图片
	 * @param fps 抽帧间隔时间(秒)
	 * @param thumbCount 抽帧的数量
	 * @param inputFile  视频文件
	 * @param outPutDir 输出目录
	 * @param l 回调接口
	 */
	public static String[] extractImgsFromVideo(float fps,int thumbCount,String inputFile,String outPutDir,VideoOperateListener l) throws Exception{

		// Returns null without touching the flags when the input is empty, not recognised as a
		// video, or missing.
		if(StringUtils.isEmpty(inputFile) || !FileUtils.isVideo(inputFile) || !(new File(inputFile).exists()))
			return null;

		isExtractingImags = true;
		long s = System.currentTimeMillis();

		VLog.v(TAG,"extractImgsFromVideo:"+inputFile+", l = "+l+",thumbCount:"+thumbCount);
		VLog.v(TAG,"extractImgsFromVideo start: "+s);
		String picPaht = null;
		String outPutFile = null;
		// Frames go to outPutDir/<name> plus CROP_SUF when a directory is given, otherwise to the
		// default crop directory, which getDefualtCropDir also creates.
		if (StringUtils.isEmpty(outPutDir))
			outPutFile = getDefualtCropDir(inputFile);
		else
			outPutFile = outPutDir + "/" + FileUtils.getUrlFileName(inputFile) + CROP_SUF;
		FileUtils.createIfNoExists(outPutFile);
		String strPre = outPutFile + "/" + CROP_PRE;
		int rst = 0;
		// Frame i is taken at i*fps seconds, so fps 2 with thumbCount 3 gives 0, 2 and 4 seconds.
		// Each pass first checks the listener's interrupt(), VideoLib's busy flag and the
		// force-stop flag, and every abort resets both extraction flags before throwing.
		for (int i = 0; i < thumbCount; i++) {

			// With no listener given, the one registered for inputFile is looked up on each pass
			// until one is found; this reads instance, so getinstance must already have run.
			if (l == null) {
				l = instance.fileHandleListenerMap.get(inputFile);
			}
			if (l!=null && l.interrupt()) {
				isExtractingImags = false;
				isForceStopExtractingImgs = false;
				throw new Exception("extractImgsFromVideo end failed.");
			}


			// Each name is CROP_PRE plus "0" plus the index, giving crop_00.jpeg to crop_09.jpeg
			// and then crop_010.jpeg, so sorting by name differs from frame order past ten frames.
			picPaht = strPre+"0"+i+".jpeg";

			VLog.v(TAG,"VideoLib.getInstance().isOprating = " + VideoLib.getInstance().isOprating + ", isForceStopExtractingImgs = " + isForceStopExtractingImgs);
			if (VideoLib.getInstance().isOprating || isForceStopExtractingImgs){
				VLog.e(TAG,"VideoLib.getInstance().isOprating, stop.");
				isExtractingImags = false;
				isForceStopExtractingImgs = false;
				throw new Exception("extractImgsFromVideo end failed.");
			}

			// Each frame is requested at a fixed "96x54" size from VideoLib directly, not through
			// the helper that tries VideoMcLib first.
			rst = VideoLib.getInstance().extractImgFromVideo(inputFile, picPaht, "96x54", i*fps);

			VLog.v(TAG,"l != null : " + (l != null));

			// Progress is (i+1)*10, so ten frames end at exactly 100; more frames report values
			// above 100, and fewer end below it.
			if(l != null) l.onProgressChanged(inputFile, (i+1)*10, picPaht);

			// 给底层留出处理时间
			TimeUtils.sleep(100);

			// 抽帧失败、底层正忙或被强制停止时结束
			if (rst == -5 || VideoLib.getInstance().isOprating || isForceStopExtractingImgs) {
				VLog.v(TAG,"rst = " + rst + ", isOprating = " + VideoLib.getInstance().isOprating + ", isForceStopExtractingImgs = " + isForceStopExtractingImgs);
				isExtractingImags = false;
				isForceStopExtractingImgs = false;
				throw new Exception("extractImgsFromVideo end failed.");
			}

		}
		isExtractingImags = false;
		isForceStopExtractingImgs = false;

		long now = System.currentTimeMillis();
		VLog.v(TAG,"extractImgsFromVideo end:cost-"+(now-s));
		
		
		
		// The result lists the whole directory, so thumbnails left by earlier runs are included.
		// Non-cover JPEG entries become full paths, while other entries, such as covers or the
		// no-media marker, stay in the array as bare names; the array is returned only if at least
		// one thumbnail exists.
		File file = new File(outPutFile);  
		if (file.exists() && file.isDirectory()) {
			String[] childFiles = file.list();

			if(childFiles!=null){
				boolean isExistThumb = false;
				for(int i=0;i<childFiles.length;i++){
					if(childFiles[i].contains(COVER_SUF))
						continue;
					if(!childFiles[i].endsWith(".jpeg"))
						continue;
					childFiles[i]=outPutFile+"/"+childFiles[i];
					isExistThumb = true;
				}
				if (isExistThumb)
					return childFiles;
				else
					return null;
			}
		}  
		
		return null;
	}

	/**
	 * 将视频抽取图片
	 * @param fps 抽帧间隔时间(秒)
	 * @param inputFile  视频文件
	 */
	public static List<Bitmap> extractImgsFromVideo(float fps, String inputFile, final VideoOperateListener l){

		// Frames come from VideoMcLib at fps-second intervals and are cached per input path in
		// tempBitmaps. A cached list is returned at once with one progress call that carries the
		// whole list, while a fresh run reports each bitmap at progress 100 as it arrives.
		VLog.v(TAG,"extractImgsFromVideo by VideoMcLib:");

		List<Bitmap> bitmaps = new ArrayList<>();
		if(StringUtils.isEmpty(inputFile) || !(new File(inputFile).exists()))
			return bitmaps;

		// getTempBitmap returns null until getinstance has created tempBitmaps, and the put below
		// needs it too.
		List<Bitmap> tempBitmap = getTempBitmap(inputFile);
		if(tempBitmap != null){
			if(l!=null)l.onProgressChanged(inputFile, 100,tempBitmap);
			VLog.v(TAG,"VideoMcLib:temp bitmap exsit:"+inputFile);
			return tempBitmap;
		}

		bitmaps = new ArrayList<Bitmap>();

		VLog.v(TAG,"VideoMcLib:extractImgsFromVideo:"+inputFile);

		long s = System.currentTimeMillis();
		VLog.v(TAG,"VideoMcLib:extractImgsFromVideo start: "+s);

		bitmaps.addAll(VideoMcLib.getInstance().extractImgsFromVideo(fps, inputFile, true, new VideoResampler.RecoderListener() {
			@Override
			public void recoderPrepare(Bitmap bitmap) {
				if(l!=null)l.onProgressChanged(inputFile, 100,bitmap);
			}
		}));

		// The cached list is the same object returned to the caller, so any change the caller
		// makes shows up in later calls.
		tempBitmaps.put(inputFile,bitmaps);

		long now = System.currentTimeMillis();
		VLog.v(TAG,"VideoMcLib extractImgsFromVideo end:cost-"+(now-s));

		return bitmaps;

	}

	/**
	 * Builds a "WxH" string and turns milliseconds into seconds: 640, 360 and 2500 give "640x360"
	 * at 2.5 s.
	 */
	public static int extractImgFromVideo(String inputFile,String outPutFile,int videoWidth,int videoHeight, long milliseconds){

		String strResolution = videoWidth+"x"+videoHeight;
		int result = extractImgFromVideo(inputFile, outPutFile, strResolution, milliseconds / 1000f);
		return result;

	}

	public static int extractImgFromVideo(String inputFile,String outPutFile,String strResolution, float time){
		return extractImgFromVideo(inputFile, outPutFile, strResolution, time, true);
	}

	/**
	 * Tries VideoMcLib first when isSuportMcLib allows it, passing the time in microseconds (1.5 s
	 * becomes 1,500,000), and returns early only on 0. Any other result falls through to VideoLib
	 * at strResolution; -3 also sets isMclicGetThumbParaFaild.
	 */
	public static int extractImgFromVideo(String inputFile,String outPutFile,String strResolution, float time, boolean needLoc){

		int rst = -1;

		if (isSuportMcLib(inputFile)) {
			rst = VideoMcLib.getImgFromVideo(inputFile, outPutFile, ((long)(time * 1000 * 1000)));
			if (rst == 0) {
				return rst;
			} else if (rst == -3) {
				isMclicGetThumbParaFaild = true;
				VLog.i(TAG,"isMclicGetThumbParaFaild:mdec out of service");
			}
		}

		rst = VideoLib.getInstance().extractImgFromVideo(inputFile, outPutFile, strResolution, time);

		return rst;

	}

	/**
	 * Goes to VideoMcLib only, with no VideoLib fallback, after dividing the argument by 1000, so
	 * 500 becomes 0.5.
	 */
	public static Bitmap extractImgFromVideo(String inputFile, float milliseconds){
		return VideoMcLib.getInstance().extractImgFromVideo(inputFile, milliseconds / 1000f);
	}

	/**
	 * @param inputFile
	 * @return 如果不为null,表示本地已有缩略图
	 * @note 获取本地的所有裁剪图片
	 */
	public static String[] extractVideoLocalImg(String inputFile){

		// Only reads the default crop directory and never extracts; getDefualtCropDir creates that
		// directory, so even a lookup leaves an empty directory behind.
		if(StringUtils.isEmpty(inputFile) || !FileUtils.isVideo(inputFile) || !(new File(inputFile).exists()))
			return null;


		String outPutFile = getDefualtCropDir(inputFile);

		File file = new File(outPutFile);
		// Filters as the file-based extractImgsFromVideo does: non-cover JPEG names become full
		// paths, and null means no thumbnail was found.
		if (file.exists() && file.isDirectory()) {
			String[] childFiles = file.list();

			if(childFiles!=null){
				boolean isExistThumb = false;
				for(int i=0;i<childFiles.length;i++){
					if(childFiles[i].contains(COVER_SUF))
						continue;
					if(!childFiles[i].endsWith(".jpeg"))
						continue;
					childFiles[i]=outPutFile+"/"+childFiles[i];
					isExistThumb = true;
				}
				if (isExistThumb)
					return childFiles;
				else
					return null;
			}
		}

		return null;
	}

	/**
	 * 修改视频速率，并生成视频
	 * @param inputFile 要修改速率的视频文件
	 * @param outPutFile 修改后视频的保存路径
	 * @param speed 新视频播放的速率倍数
	 * @return 是否修改成功
	 */
	public static boolean modifyPlaySpeed(String inputFile,String outPutFile, float speed) {
		// Returns true only if VideoConcatUtil.modifyPlaySpeed completes without throwing; any
		// Throwable, errors included, gives false.
		try {
			VideoConcatUtil.modifyPlaySpeed(inputFile, outPutFile, speed);
			return true;
		} catch (Throwable e) {
			VLog.i(TAG, "modifyPlaySpeed", e);
		}
		return false;
	}

	/**
	 * 合并视频
	 * @param inputFiles 需要合并的视频列表
	 * @param outPutFile 合并后的视频保存路径
	 * @return 0 成功, -1 失败
	 */
	public static int concatVideo(ArrayList<String> inputFiles,String outPutFile) {
		// Success maps to 0 and any Throwable to -1.
		try {
			VideoConcatUtil.startConcat(inputFiles, outPutFile);
			return 0;
		} catch (Throwable e) {
			VLog.e(TAG, e);
		}

		return -1;
	}


	/**
	 * 获取某一帧，并存储
	 * @param inputFile 视频文件
	 * @param outPutFile 输出文件路径
	 * @param milliseconds 时间
	 */
	public static boolean extractImgFromVideo(String inputFile, String outPutFile, long milliseconds){

		// The source's own resolution is looked up first, with "1920x1080" as default, so the
		// VideoLib fallback keeps the native size.
		String strResoltion = getVideoResolution(inputFile,"1920x1080");
		// 1500 ms becomes 1.5 s.
		int result = extractImgFromVideo(inputFile, outPutFile, strResoltion, milliseconds / 1000f);
		return (result == 0 );
	}
	
	/**
	 * Positions are in ms and VideoLib gets seconds. With isInclude the clip from startPos to
	 * endPos is kept, so 2000 to 5000 gives start 2.0 s, length 3.0 s. Without it the range is cut
	 * out: a range from 0 keeps endPos to the end (0 to 3000 of 10000 gives start 3.0, length
	 * 7.0), a range ending at totalDuration keeps 0 to startPos, and a middle range goes to
	 * delVideo.
	 */
	public static int splitVideo(long startPos,long endPos,long totalDuration,String inputFile,String outPutFile,boolean isInclude){

		VLog.v(TAG, "inputFile="+inputFile+",outPutFile="+outPutFile+",isInclude="+isInclude);
		try {
			if (isInclude)
				return VideoLib.getInstance().splitVideo(startPos/ 1000f, (endPos-startPos) / 1000f, inputFile, outPutFile);
			else {
				if(startPos==0)
					return VideoLib.getInstance().splitVideo(endPos / 1000f, (totalDuration-endPos) / 1000f, inputFile, outPutFile);
				else if(endPos==totalDuration)
					return VideoLib.getInstance().splitVideo(0, startPos/1000f, inputFile, outPutFile);
				else
					return VideoLib.getInstance().delVideo(startPos/1000f, endPos/ 1000f,inputFile, outPutFile);
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return -1;
	}

	/**
	 * Differs from toMp4Video only in passing false as the third argument to VideoLib.toMp4Video;
	 * both report 0 only if the output file also exists.
	 */
	public static int tsToMp4Video(String inputFile,String outPutFile){
		VLog.v(TAG, "inputFile="+inputFile+",outPutFile="+outPutFile);
		try {
			VideoLib.getInstance();
			if(VideoLib.getInstance().toMp4Video(inputFile, outPutFile, false)==0 && new File(outPutFile).exists())
				return 0;
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return -1;
	}

	public static int toMp4Video(String inputFile,String outPutFile){

		VLog.v(TAG, "inputFile="+inputFile+",outPutFile="+outPutFile);
		try {
			if(VideoLib.getInstance().toMp4Video(inputFile, outPutFile, true)==0 && new File(outPutFile).exists())
				return 0;
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return -1;
	}


	/**
	 * Asks both libraries to stop asynchronously and swallows any exception; if VideoLib throws,
	 * VideoMcLib is not asked.
	 */
	public void stopAsync(){
		try {
			VideoLib.getInstance().stopAsync();
			VideoMcLib.getInstance().stopAsync();
		}catch (Exception e){

		}
	}

	/**
	 * 获取目标文件的缩略图存储的目录，视频名字上加   _mycrop_temp
	 * 视频截取出的缩略图存储目录或者压缩视频下的缩略图存储目录
	 * @param inputFile 输入文件路径
	 * @return 目录路径
	 */
	public static String getDefualtCropDir(String inputFile) {
		// A normal video maps to TEMP_CACHE_FILE_PATH plus its name plus CROP_SUF; a path that
		// already contains CROP_SUF maps to itself without its extension plus CROP_SUF. The
		// directory is created and a no-media marker file is put in it, so every call writes to
		// the file system.
		if (inputFile == null) {
			return null;
		}
		String path = StorageMgr.TEMP_CACHE_FILE_PATH+ FileUtils.getUrlFileName(inputFile)+ CROP_SUF;
		if(inputFile.contains(CROP_SUF)){
			path = FileUtils.getFileNameNoEx(inputFile)+CROP_SUF;
		}
		FileUtils.createIfNoExists(path);
		
		if(!new File(path+StorageMgr.NOMEDIA_FOLDER_FILENAME).exists()){
			try {
				new File(path,StorageMgr.NOMEDIA_FOLDER_FILENAME).createNewFile();
			} catch (IOException e) {
				VLog.e(TAG, e);
			}
		}
		return path;
	}

	/**
	 * 视频操作目标文件名字。
	 * 名字 ：创建时间戳.视频文件后缀
	 */
	public static String getDefualtVideoTargetName(String videoPath,boolean isNeedCopy2OldDir){
		// Both variants name the target by the current millis plus the source extension, so millis
		// 12345 and an mp4 source give "12345.mp4"; false puts it in the crop directory, which is
		// created along the way.
		if(isNeedCopy2OldDir){//保存到原来的目录
			return FileUtils.getFileUrlNoName(videoPath)+"/"+System.currentTimeMillis()+"."+FileUtils.getFileExtension(videoPath);
		}else//保存到同名的_mycrop_temp目录下
			return getDefualtCropDir(videoPath)+"/"+System.currentTimeMillis()+"."+FileUtils.getFileExtension(videoPath);
	}

    /**
     * 获取默认的视频封面文件
     * @param inputFile
     * @return
     */
   	public static String getDefualtCoverfile0(String inputFile) {
   		// A source already inside a crop directory gets the cover next to its path without
   		// extension; any other source gets <cropdir>/<name>0_temp_cover.jpeg. The four cover
   		// helpers differ only in suffix.
   		if (inputFile == null) {
   			return null;
   		}
   		String path;
   		if(inputFile.contains(CROP_SUF)){
   			path = FileUtils.getFileNameNoEx(inputFile)+COVER_SUF0;
   		}else{
   			path = getDefualtCropDir(inputFile)+ "/" + FileUtils.getUrlFileName(inputFile) + COVER_SUF0;
   		}
   		return path;
   	}
    
    /**
     * 获取默认的视频封面文件
     * @param inputFile
     * @return
     */
  	public static String getDefualtCoverfile1(String inputFile) {
  		if (inputFile == null) {
  			return null;
  		}
  		String path;
  		if(inputFile.contains(CROP_SUF)){
  			path = FileUtils.getFileNameNoEx(inputFile)+COVER_SUF1;
  		}else{
  			path = getDefualtCropDir(inputFile)+ "/" + FileUtils.getUrlFileName(inputFile) + COVER_SUF1;
  		}
  		return path;
  	}
  		
  	

	/**	
	 * 获取默认的视频封面文件
	 * @param inputFile
	 * @return
	 */
  	public static String getDefualtCoverfile(String inputFile) {
		if (inputFile == null) {
			return null;
		}
		String path;
		if(inputFile.contains(CROP_SUF)){
			path = FileUtils.getFileNameNoEx(inputFile)+ COVER_SUF;
		}else{
			path = getDefualtCropDir(inputFile) + "/" + FileUtils.getUrlFileName(inputFile) + COVER_SUF;
		}
		return path;
	}

	public static String getDefualtCoverfile2(String inputFile) {
		if (inputFile == null) {
			return null;
		}
		String path;
		if(inputFile.contains(CROP_SUF)){
			path = FileUtils.getFileNameNoEx(inputFile)+COVER_SUF2;
		}else{
			path = getDefualtCropDir(inputFile)+ "/" + FileUtils.getUrlFileName(inputFile) + COVER_SUF2;
		}
		return path;
	}
	
	/**
	 * Takes the resolution from MediaHelper when VideoMcLib is allowed; a zero width or height is
	 * turned into an exception so the MediaStore lookup runs instead. That lookup reads the
	 * RESOLUTION column of the newest row for the exact path; with no row the default stays, and
	 * an empty default becomes RESOLUTION_1080P.
	 */
	public static String getVideoResolution(String url,String defaultRlt){
		if(StringUtils.isEmpty(defaultRlt))
			defaultRlt = RESOLUTION_1080P;
		if(StringUtils.isEmpty(url)){
			return defaultRlt;
		}
		if(isSuportMcLib(url)) {
			try {
				int width = MediaHelper.GetWidth(Uri.parse("file://" + url));
				int height = MediaHelper.GetHeight(Uri.parse("file://" + url));
				if (width == 0 || height == 0)
					throw new RuntimeException("McLib width or height is 0.");
				return width + "x" + height;
			} catch (Exception e) {

			}
		}

		String resolution = defaultRlt;
		// The query runs on the calling thread with the application context from AppLib.
		ContentResolver resolver = AppLib.getInstance().appContext.getContentResolver();
		String[] args = new String[]{url};
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA+"=?", args, MediaStore.Video.Media.DATE_ADDED +" desc limit 0, 1");
		if(cursor!=null){
			if(cursor.moveToNext()){
				resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
			}
			cursor.close();
		}
		VLog.v(TAG, "resolution="+resolution);
		return resolution;
	}


	/**
	 * Tries four sources in order and takes the first positive value: MediaHelper,
	 * VideoLib.getDuraion, the MediaStore duration for the exact path, then
	 * VideoConcatUtil.getDuration, whose answer is returned even if it is zero or negative.
	 * Failures in the first three are swallowed, and empty input gives 0.
	 */
	public static long getVideoDuration(String url) {

		if(StringUtils.isEmpty(url)){
			return 0;
		}
		long duration = 0;
		if(isSuportMcLib(url)) {
			try {
				duration = MediaHelper.GetDuration(Uri.parse("file://" + url));
				if (duration > 0)
					return duration;
			} catch (Exception ignored) {

			}
		}

		try {
			duration = VideoLib.getInstance().getDuraion(url);
			if (duration > 0)
				return duration;
		} catch (Exception ignored) {

		}

		try{
			ContentResolver resolver = AppLib.getInstance().appContext.getContentResolver();
			Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DURATION,MediaStore.Audio.Media.DATA}, MediaStore.Video.Media.DATA+"=?", new String[]{url}, null);
			try {
				if(cursor!=null) {
					while (cursor.moveToNext()) {
						// Takes a row's duration only when its DATA column equals the path
						// exactly.
						if (url.equals(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)))) {
							duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
							break;
						}
					}
					cursor.close();
				}
			}catch(IllegalArgumentException e){

			}

		}catch (Exception e){

		}

		if (duration > 0)
			return duration;

		duration = VideoConcatUtil.getDuration(url);

		return duration;

	}


	/**
	 * Adapts VideoMcLib callbacks to a VideoOperateListener for one target file and writes the
	 * final state into fileRstMap. Progress and detail callbacks pass only strictly increasing
	 * values, so 10, 30, 20, 40 reach the listener as 10, 30, 40.
	 */
	private class MCVResamplerListener implements VideoResampler.VideoResamplerListener{
		VideoOperateListener vl;
		String targetfile;
		/**
		 * Both start at -1 so the first report, even 0, always passes.
		 */
		int temPro = -1;
		long tmpTime = -1;
		boolean isAddOverlay = false;
		MCVResamplerListener(String targetfile,VideoOperateListener vl, boolean isAddOverlay){
			this.vl = vl;
			this.targetfile = targetfile;

			this.isAddOverlay = isAddOverlay;
		}

		@Override
		public void onStart(Uri uri) {
			VLog.d(TAG, "onStart uri:" + uri.getPath());
			if(vl == null)
				return;
			VLog.d(TAG, "onStart uri:" + uri.getPath() + " vl != null");
			vl.onStart(targetfile);
		}

		@Override
		public void onFinish(Uri uri) {
			// Written before the null check, so a library finish marks STATE_FINISH even without a
			// listener.
			fileRstMap.put(targetfile, VideoOperateListener.STATE_FINISH);
			if(vl == null)
				return;
			vl.onFinish(targetfile);
		}

		@Override
		public void onError(Uri uri) {
			// Errors are dropped unless the job has an overlay; for other jobs, state and
			// callbacks come only from the code the job method gets back.
			if(!isAddOverlay){
				VLog.e(TAG, "isAddOverlay = false, onError return.");
				return;
			}
			fileRstMap.put(targetfile, VideoOperateListener.STATE_ERROR);
			if(vl == null)
				return;
			vl.onError(targetfile);
		}

		@Override
		public void onInterrupt(Uri uri) {
			if(vl == null)
				return;

			vl.onInterrupt(targetfile);
		}

		@Override
		public void onProgress(Uri uri, int prs) {
			VLog.d(TAG, "uri:" + uri.getPath() + " progress:" + prs);
			if(vl == null)
				return;
			if(temPro >= prs)
				return;

			temPro = prs;
			vl.onProgressChanged(targetfile, prs, null);
		}

		@Override
		public void onPorgressDetail(Uri uri, int prs, long presentationTimeMS, long durationMs) {
			VLog.d(TAG, "uri:" + uri.getPath() + " progress:" + prs + ", presentationTime = "+presentationTimeMS+ ", maxTime = "+durationMs);
			if(vl == null)
				return;
			if(tmpTime >= presentationTimeMS)
				return;

			tmpTime = presentationTimeMS;
			vl.onProgressChangedDetail(targetfile, prs,presentationTimeMS, durationMs,null);
		}

		@Override
		public void onEncodeEx(Uri uri, String ExStr, String exStr) {
			if(vl == null)
				return;
			vl.onEncodeEx(targetfile, ExStr, exStr);
		}
	}
	/**
	 * Replays a status to the listener registered for targetfile: finish and error call the
	 * matching callback, in-process sends progress 0, and STATE_IDEL or any other value does
	 * nothing. fileRstMap is left unchanged.
	 */
	public void noticeStatusChanged(String targetfile, int status){
		VideoOperateListener l = fileHandleListenerMap.get(targetfile);
		if(l==null)
			return;
		if(status== VideoOperateListener.STATE_FINISH){
			l.onFinish(targetfile);
		}
		else if(status== VideoOperateListener.STATE_ERROR){
			l.onError(targetfile);
		}
		else if(status== VideoOperateListener.STATE_INPROCESS){
			l.onProgressChanged(targetfile,0, null);
		}
	}
	public static List<Bitmap> getTempBitmap(String inpulFile){
		if (tempBitmaps!=null)
			return tempBitmaps.get(inpulFile);
		return null;
	}
	/**
	 * Clears the bitmap cache and both cached flags, so the next isSuportMcLib call checks again;
	 * fileRstMap and the listener map are left as they are.
	 */
	public static void reSetTempData(){
		if (tempBitmaps!=null)
			tempBitmaps.clear();
		isCheckSuportMcLib = false;
		isMclicGetThumbParaFaild = false;
	}

	/**
	 * A missing file gives false and is not cached. The first existing file sets the cache to
	 * true, and from then on every existing file gets true until reSetTempData.
	 */
	public static boolean isSuportMcLib(String inputFile) {
		if (!FileUtils.isFileExist(inputFile)) {
			VLog.v(TAG, "isSuportMcLib url unexist:" + inputFile);
			return false;
		}

		if (isCheckSuportMcLib) {
			VLog.i(TAG, "isSuportMcLib:" + isSuportMcLib);
			return isSuportMcLib;//一旦判断过后为true,之后的视频由于针对同一手机,一样
		}

		isSuportMcLib = true;
		isCheckSuportMcLib = true;
		return true;

	}

	/**
	 * True only when Build.BRAND and Build.MODEL both match exactly, case included.
	 */
	public static boolean isMcLibConpressGreenOnIOS(){
		boolean isMcLibConpressGreenOnIOS = false;
		if ("HUAWEI".equals(android.os.Build.BRAND)){
			for (String model : ALL_PHONE_CONPRESS_GREEN_MODELS) {
				if (model.equals(android.os.Build.MODEL)) {
					isMcLibConpressGreenOnIOS = true;
					VLog.v(TAG,"isMcLibConpressGreenOnIOS = false, android.os.Build.BRAND = " + android.os.Build.BRAND + ", model = " + android.os.Build.MODEL );
					break;
				}
			}

		}
		return isMcLibConpressGreenOnIOS;
	}

	/**
	 * When PhoneService reports SF_DECODE decoding, files that MyFileFactory.isH265VideoFile
	 * recognises by name are kept off VideoMcLib; otherwise VideoMcLib may be used.
	 */
	public boolean isMclibConpreessVideo(String inputfile){
		if(PhoneService.supportHardDecode == PhoneService.SF_DECODE){
			return !MyFileFactory.isH265VideoFile(FileUtils.getFileName(inputfile));
		}
		return true;
	}

	/**
	 * Orientation does not matter: the longer side must reach 2560 and the shorter 1440, so
	 * "1440x2560" is true and "2560x1080" is false. Malformed input gives false.
	 */
	public static boolean isVideoRelutionHigherThan2K(String relution) {
		VLog.v(TAG, "relution="+relution);
		if(StringUtils.isEmpty(relution) || !relution.contains("x"))
			return false;
		String[] array = relution.split("x");
		int[] wh = new int[2];
		try{
			wh[0]= Integer.parseInt(array[0]);
			wh[1] = Integer.parseInt(array[1]);
		}catch (Exception e){
			VLog.e(TAG, e);
			return false;
		}
		VLog.v(TAG, "wh[0]="+wh[0]+",wh[1]="+wh[1]);
		boolean isVideoRelutionHigherThan2K= false;
		if(Math.max(wh[0], wh[1])>=2560 && Math.min(wh[0], wh[1])>=1440)
			isVideoRelutionHigherThan2K=true;
		return isVideoRelutionHigherThan2K;
	}

	/**
	 * Rates a "WxH" string by its longer and shorter sides, checked top down: 6 for at least 2560
	 * by 1600, 4 for 2560 by 1440, 5 for 2304 by 1296, 3 for 1920 by 1080, 2 for 1280 by 720, 0
	 * for a non-positive side, else 1. Because of this order, 2560x1440 gets 4 although it also
	 * passes the test for 5; 2400x1300 is 5 and 640x360 is 1. "1920x1080x30" uses the first two
	 * parts, and empty or unparsable strings give 0.
	 */
	public static int getVideoQualityByRelution(String relution) {
		VLog.v(TAG, "relution="+relution);
		if(StringUtils.isEmpty(relution))
			return 0;
		if(!relution.contains("x"))
			return 0;
		String[] array = relution.split("x");

		if (array == null || array.length < 2)
			return 0;

		int[] wh = new int[2];
		try{
			wh[0]= Integer.parseInt(array[0]);
			wh[1] = Integer.parseInt(array[1]);
		}catch (Exception e){
			VLog.e(TAG, e);
			return 0;
		}
		VLog.v(TAG, "wh[0]="+wh[0]+",wh[1]="+wh[1]);
		if(Math.max(wh[0], wh[1])>=2560 && Math.min(wh[0], wh[1])>=1600)
			return 6;
		if(Math.max(wh[0], wh[1])>=2560 && Math.min(wh[0], wh[1])>=1440)
			return 4;
		if(Math.max(wh[0], wh[1])>=2304 && Math.min(wh[0], wh[1])>=1296)
			return 5;
		if(Math.max(wh[0], wh[1])>=1920 && Math.min(wh[0], wh[1])>=1080)
			return VideoQuality3;
		if(Math.max(wh[0], wh[1])>=1280 && Math.min(wh[0], wh[1])>=720)
			return VideoQuality2;
		if(Math.max(wh[0], wh[1])<=0 || Math.min(wh[0], wh[1])<= 0)
			return VideoQuality0;
		return VideoQuality1;
	}

	/**
	 * Names only the lower ratings; 4, 5 and 6 appear as plain numbers in
	 * getVideoQualityByRelution and getResolutionString.
	 */
	private final static int VideoQuality0 = 0;//	无效分辨率
	private final static int VideoQuality1 = 1;//	720p以下(不含720)
	private final static int VideoQuality2 = 2;//	720p-1080p(不含1080)
	private final static int VideoQuality3 = 3;//	1080p及以上(不含2K)




	/**
	 * Turns a rating into a display label; 0, 1 and any unknown value give an empty string.
	 */
	public static String getResolutionString(int videoQuality) {
		switch (videoQuality) {
			case VideoQuality2:
				return "720P";
			case VideoQuality3:
				return "1080P";
			case 4:
				return "2K";
			case 5:
				return "1296P";
			case 6:
				return "2K+";
		}

		return "";
	}
}
