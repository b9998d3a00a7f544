/*
 * Plays an RTSP video stream by chaining three threads. A background runnable drives the JNI
 * demuxer, which calls `jniDemuxDataListener` with each packet in `jniShareBuffer`. The listener
 * copies packets into a ten-slot ring that `DecoderThread` drains, either into `MediaCodec` (which
 * renders straight to the surface) or into FFmpeg decoding that fills `CacheBitmap` slots.
 * `RefreshFrameThread` draws those slots oldest-first and paces itself by how many are waiting.
 * `init` must run before `setMediaPath`, and `stop` coordinates shutdown by polling the per-thread
 * stopped flags.
 */
package com.dalterex.libs.player.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.player.UnsupportPlayerException;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.player.abs.AbsSurfacePlayerLib;
import com.dalterex.libs.player.abs.IPreviewPlayerLib;
import com.dalterex.libs.utils.FFmpegRtsJniLib;
import com.dalterex.libs.utils.decoder.CacheBitmap;
import com.dalterex.libs.utils.demuxer.IDemuxer;
import com.dalterex.libs.vlc.EventHandler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Rtsp2McoderPlayerLib extends AbsSurfacePlayerLib implements IPreviewPlayerLib {
	private static final String TAG = "Rtsp2McoderPlayerLib";
	/**
	 * Capacity of the packet ring; the write index, the read index and the pending count all wrap
	 * or cap at this value.
	 */
	private static final int MAX_DECODE_DATA_BUFFER_NUM = 10;
	/**
	 * Each ring slot is a direct buffer of 500*1024 = 512,000 bytes.
	 */
	private static final int DFT_NALU_BUFFER_SIZE = 500*1024;
	private RefreshFrameThread renderThread;
	private DecoderThread decoderThread;
	public boolean isDestroy = false;
	public boolean isToStopPlay = false;
	public boolean isStarting = true;
	public boolean isStopped = true;
	/**
	 * Each worker thread clears its own flag when it starts and sets it again on exit; `stop`
	 * polls these flags.
	 */
	public boolean isDecodeStopped = true;
	public boolean isRendStopped = true;
	public boolean isDemuxStopped = true;
	public FFmpegRtsJniLib rtspDemuxer;
	/**
	 * The demuxer writes each packet here, and `cacheToDecodeData` copies it out before the next
	 * packet overwrites it.
	 */
	private ByteBuffer jniShareBuffer = ByteBuffer.allocateDirect(2*1024*1024);
	private MediaCodec mcDecoder;
	private ByteBuffer [] inputBuffers,outputBuffers;
	private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	private String playPath;
	private long lastTime = System.currentTimeMillis();
	private ArrayList<ByteBuffer> toDecodeDataList;
	/**
	 * The decoder thread waits on this lock when the ring is empty, and it also guards updates to
	 * `validCacheBitmapNum`.
	 */
	private Object dataDecoderLock = new Object();
	
	protected Rect mCanvasRect = new Rect();
	
	public static final int IMG_CACHE_SIZE = 6;
	
	public CacheBitmap [] cacheBitmapArray = null;
	/**
	 * Count of decoded bitmaps not yet drawn: the decoder increments it, the renderer decrements
	 * it, and it drives the render pacing.
	 */
	private int validCacheBitmapNum = 0;
	private int cachaMinFrame = 2;
	private int cachaMaxFrame = IMG_CACHE_SIZE;
	private int FRAME_FRE_SEC = 30;
	/**
	 * Integer division, so the default 30 fps gives 33 ms.
	 */
	public int FRAME_PERIOD = 1000/FRAME_FRE_SEC;//ms
	private int curWriteBufPos = 0;
	private int curReadBufPos = 0;
	/**
	 * Number of filled ring slots not yet consumed; it is atomic because the demuxer callback and
	 * the decoder thread both change it.
	 */
	private AtomicInteger curToDecodeDataNum = new AtomicInteger(0);
	/**
	 * Defaults used for the codec format and bitmap size until `onVideoInfo` reports the real
	 * size.
	 */
	private int widthVideo = 848;
	private int heightVideo = 480;
	/**
	 * Frame counter used to derive presentation timestamps; it grows across calls and is not reset
	 * by `init` or `stop`.
	 */
	private long decodeCount = 0;
	private boolean isFirstFrameHasOut = false;
	public boolean isFirstIFrameDataReceived = false;
	/*
	 * surface声明周期回调监听
	 */
	
	public Rtsp2McoderPlayerLib(SurfaceView sv, Context c) {
		super(sv, c);
		mLocalSurfaceCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				VLog.v(TAG,
						"--surfaceChanged--:width-" + width + ",height-"
								+ height+",format:"+format+",mSurfaceView.getWidth():"+mSurfaceView.getWidth()+",mSurfaceView.getHeight():"+mSurfaceView.getHeight());
				// Bitmaps are drawn scaled into this rectangle, so each frame fills the whole
				// surface.
				mCanvasRect.set(0, 0, width, height);
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				VLog.v(TAG, "--surfaceCreated-- " + holder.getSurface().isValid());
				isSurfaceCreate = true;
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				isSurfaceCreate = false;
				VLog.v(TAG, "--surfaceDestroyed--");
				// Makes `doMediaCodecDecode` discard incoming packets once the surface is gone.
				isDestroy = true;
			}
		};
		mSurfaceView.getHolder().addCallback(mLocalSurfaceCallback);

	}
	
	@Override
	public void init() {
		VLog.v(TAG, "init");
		rtspDemuxer = new FFmpegRtsJniLib();
		rtspDemuxer.init(VPlayerConfig.IS_SHOW_DECODER_LOG);
		// Low-delay mode picks the smaller buffer size and zero max delay; every option value is
		// passed as a string.
		rtspDemuxer.setOptions("buffer_size", useLowDelay?"50000":"100000", 0);
		rtspDemuxer.setOptions("rtsp_transport", useTcp?"tcp":"udp", 0);
		rtspDemuxer.setOptions("max_delay", useLowDelay?"0":"300", 0);
		rtspDemuxer.setOptions("stimeout", "5000000", 0);
		rtspDemuxer.setOptions("probesize", "2048", 0);// 单位字节
		rtspDemuxer.setOptions("analyzeduration", "50000", 0);
		// Preallocates the packet ring so that no buffers are allocated per packet during
		// playback.
		toDecodeDataList = new ArrayList<ByteBuffer>(MAX_DECODE_DATA_BUFFER_NUM);
		for(int i = 0; i < MAX_DECODE_DATA_BUFFER_NUM;i++) {
			toDecodeDataList.add(ByteBuffer.allocateDirect(DFT_NALU_BUFFER_SIZE));
		}
		curWriteBufPos = 0;
		curReadBufPos = 0;
		curToDecodeDataNum.set(0);
		isFirstFrameHasOut = false;
		isFirstIFrameDataReceived = false;
		// Hardware mode renders decoded frames onto the SurfaceView surface. If creation fails,
		// `mcDecoder` stays null and the later `start` call lands in `setMediaPath`'s error path.
		if (isHwDecode) {
			try {
				displayDecoders();
				mcDecoder = MediaCodec.createDecoderByType("video/avc");
				MediaFormat format = MediaFormat.createVideoFormat("video/avc",
						widthVideo, heightVideo);
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
						MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
				mcDecoder.configure(format, mSurfaceView.getHolder().getSurface(), null, 0);
				
			} catch (Exception e) {
				VLog.e(TAG, e.getMessage());
			}
		}else{
			// Software mode uses six bitmap slots shared between the decoder thread and the render
			// thread.
			cacheBitmapArray = new CacheBitmap[IMG_CACHE_SIZE];
			for(int i = 0; i < IMG_CACHE_SIZE; i++) {
				CacheBitmap cmap = new CacheBitmap();
				cacheBitmapArray[i] = cmap;
			}
		}
		
		// Resets the stop flags so that the worker loops run again after an earlier `stop`.
		isStopped = false;
		isToStopPlay = false;
		isDestroy = false;
	}
	/**
	 * Only logs the names of the available decoders, and only on Lollipop or later, where
	 * `MediaCodecList` instances exist.
	 */
	private void displayDecoders() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MediaCodecList mediaCodecList = new MediaCodecList(
					MediaCodecList.REGULAR_CODECS);
			MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
			StringBuilder decoderString = new StringBuilder();
			for (MediaCodecInfo codec : codecInfos) {
				if (!codec.isEncoder()) {
					decoderString.append(codec.getName()).append("\n");
				}
			}
			VLog.v(TAG, "HW Decoders:\n" + decoderString.toString());
		}
	}
	@Override
	public int setMediaPath(String path, int pos)
			throws UnsupportPlayerException {
		// Tells `stop` to wait for all threads to come up before tearing anything down.
		isStarting = true;
		// `stop` nulls `rtspDemuxer`, so a replay after stopping rebuilds the demuxer, the ring
		// and the decoder here.
		if (rtspDemuxer == null) {
			init();
		}
		playPath = path;
		VLog.v(TAG, "LIVE set media:" + playPath);
		this.curStatus = PLAYER_STATUS.PLAYER_PREPARING;
		isDestroy = false;
		// Returns 0 at once; startup and the blocking demux loop run on this separate thread.
		new VRunnable("") {

			@Override
			public void vrun() {
				int ret = -1;
				try {
					// Hardware mode needs no render thread, since `releaseOutputBuffer` draws to
					// the surface.
					if (isHwDecode) {
						mcDecoder.start();
						inputBuffers = mcDecoder.getInputBuffers();
						outputBuffers = mcDecoder.getOutputBuffers();
					}else{
						renderThread = new RefreshFrameThread("my_render_refresh");
						renderThread.setPriority(Thread.MAX_PRIORITY - 2);
						renderThread.start();
					}
					decoderThread = new DecoderThread("my_decoder_thread");
					decoderThread.setPriority(Thread.MAX_PRIORITY);
					decoderThread.start();
					curStatus = PLAYER_STATUS.PLAYER_PLAYING;
					isDemuxStopped = false;
					// Blocks until the stream ends or `stopAndWait` is called, delivering packets
					// through the listener as they arrive.
					ret = rtspDemuxer.demuxer(path, jniShareBuffer, jniDemuxDataListener);
					isDemuxStopped = true;
					// A return of -1 is reported as a playback error; other return values are only
					// logged.
					if (ret == -1) {
						EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, null);
					}
					VLog.v(TAG, "demuxer thread is exist... ret:"+ret);
				} catch (Exception e) {
					// Any startup failure stops the player and reports an error event.
					VLog.e(TAG, e);
					stop();
					curStatus = PLAYER_STATUS.PLAYER_ERR;
					EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, null);
				}
			}
		}.start();
		return 0;
	}
	
	/**
	 * True once every thread needed for the current mode has cleared its stopped flag.
	 */
	private boolean checkIsStartingCompleted() {
		return isHwDecode?!isDecodeStopped && !isDemuxStopped:
			!isDecodeStopped && !isRendStopped && !isDemuxStopped;
	}
	/**
	 * Shuts down in a fixed order: wait for startup, signal the threads, wait for them to exit,
	 * stop the demuxer, then release the codec and the bitmaps.
	 */
	@Override
	public synchronized void stop() {
		if (isStopped) {
			return;
		}
		VLog.v(TAG, "... start to stop!!");
		// Polls every 50 ms for at most 60 tries, about 3 s, so that no thread is still starting
		// while the rest are being torn down.
		if(isStarting) {
			int try_times = 0;
			int maxWaitTime = 3000;
			while(try_times*50 < maxWaitTime && !checkIsStartingCompleted()){
				try_times++;
				VThreadUtil.sleep(50);
			}
			if(try_times*50 >= maxWaitTime){
				VLog.e(TAG, "full start timeout");
			}
			isStarting = false;
		}
		isToStopPlay = true;
		if (renderThread != null) {
			this.renderThread.stopThread();
			this.renderThread = null;
		}
		if (decoderThread != null) {
			// Wakes the decoder if it is waiting on an empty ring so that it can see
			// `isToStopPlay`.
			synchronized (dataDecoderLock) {
				dataDecoderLock.notify();
			}
			this.decoderThread =null;
		}
		int try_times = 0;
		int maxWaitTime = 5000;
		// Waits up to 100 × 50 ms = 5 s. In hardware mode `isRendStopped` is never cleared, so
		// only the decoder is awaited.
		while(try_times*50 < maxWaitTime && (!isDecodeStopped || !isRendStopped)){
			try_times++;
			VThreadUtil.sleep(50);
		}
		if(try_times*50 >= maxWaitTime){
			VLog.e(TAG, "stop decoder timeout");
		}
		// The demuxer is stopped only after the decoder has exited, because its `decodeFrame` is
		// used by software decoding.
		if (rtspDemuxer != null) {
			rtspDemuxer.stopAndWait();
			this.rtspDemuxer = null;
		}
		if (mcDecoder != null) {
			mcDecoder.stop();
			mcDecoder.release();
			mcDecoder = null;
		}
		if(cacheBitmapArray != null) {
			for(CacheBitmap cbmap : cacheBitmapArray) {
				if(cbmap != null && cbmap.bitmap != null) {
					cbmap.bitmap.recycle();
					cbmap.bitmap = null;
				}
			}
		}
		this.curWriteBufPos = 0;
		this.curReadBufPos = 0;
		curToDecodeDataNum.set(0);
		this.curStatus = PLAYER_STATUS.PLAYER_STOP;
		validCacheBitmapNum = 0;
		this.toDecodeDataList = null;
		isStopped = true;
		VLog.v(TAG, "... stopped!");
	}
	/**
	 * Single consumer of the packet ring; the read index advances only on this thread.
	 */
	private class DecoderThread extends Thread {
		public DecoderThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			isDecodeStopped = false;
			VLog.v(TAG, "decoder thread start...");
			ByteBuffer byteBuffer = null;
			while (!isToStopPlay) {
				if (curToDecodeDataNum.get() > 0) {
					if (VPlayerConfig.IS_SHOW_DECODER_LOG)
						VLog.v(TAG, "to decode one data.");
					// Takes the oldest slot. The pending count is decremented later, inside the
					// decode method, once the slot's data has been used.
					byteBuffer = toDecodeDataList.get(curReadBufPos);
					curReadBufPos = (curReadBufPos+1)%MAX_DECODE_DATA_BUFFER_NUM;
					try {
						if (isHwDecode) {
							doMediaCodecDecode(byteBuffer);
						}else{
							doFFmpegDecode(byteBuffer);
						}

					} catch (Exception e) {
						VLog.e(TAG, e);
					}
				} else {
					synchronized (dataDecoderLock) {
						try {
							// Rechecks under the lock, because a packet may arrive between the
							// outer check and entering the lock, and its notify would otherwise be
							// missed.
							if (curToDecodeDataNum.get() == 0 && !isToStopPlay) {
								dataDecoderLock.wait();
							}
						} catch (InterruptedException e) {
							// An interrupt is treated as a stop request and ends the loop.
							isToStopPlay = true;
						}
					}
				}
			}
			isDecodeStopped = true;
			VLog.v(TAG, "decoder thread exit...");
		}
	}
	
	/**
	 * Software-mode renderer; draws one cached bitmap per cycle at roughly the configured frame
	 * rate.
	 */
	private class RefreshFrameThread extends Thread {
		private Object lockRenderObj = new Object();
		private Canvas videoCanvas = null;
		public RefreshFrameThread(String name) {
			super(name);
		}

		/**
		 * Wakes the short idle wait on `lockRenderObj`. It can block until the current pacing
		 * sleep, which holds the same lock, ends.
		 */
		public void stopThread() {
			synchronized (lockRenderObj) {
				lockRenderObj.notify();
			}
		}

		@Override
		public void run() {
			isRendStopped = false;
			VLog.v(TAG, "RefreshFrameThread started...");
			long lastTime = 0;
			CacheBitmap cmap;
			while(!isToStopPlay){
				lastTime = System.currentTimeMillis();
				// Picks the pending frame with the lowest dts, so frames are shown in decode
				// order.
				cmap = getShowCacheBitmap();
				if(cmap == null){
					try {
						synchronized (lockRenderObj) {
							// With nothing to draw, polls again after at most 5 ms.
							lockRenderObj.wait(5);
						}
					} catch (InterruptedException e) {
					}
					continue;
				}
				try {
					if (isSurfaceCreate) {
						// While the surface is changing, skips up to six cycles without drawing.
						if (isSurfaceChangeing && surfaceChangeWaitTime < 6) {
							surfaceChangeWaitTime++;
						} else {
							surfaceChangeWaitTime = 0;
							isSurfaceChangeing = false;
							// A canvas left locked by a cycle that ran during a surface change is
							// posted first, before a new lock is taken.
							if (videoCanvas != null) {
								Canvas lockedCanvas = videoCanvas;
								videoCanvas = null;
								mSurfaceView.getHolder().unlockCanvasAndPost(lockedCanvas);
							}
							if (!mSurfaceView.getHolder().getSurface().isValid()) {
								if (VPlayerConfig.IS_SHOW_DECODER_LOG)
									Log.v(TAG,"mSurfaceView.getHolder().getSurface().isValid()");
							} else {
								videoCanvas = mSurfaceView.getHolder().lockCanvas();//可能会出现该方法返回null
								if (videoCanvas != null) {
									if (cmap != null && cmap.bitmap != null
											&& !cmap.bitmap.isRecycled()) {
										long lt1 = System.currentTimeMillis();
										videoCanvas.drawBitmap(cmap.bitmap, null, mCanvasRect, null);
										if (VPlayerConfig.IS_SHOW_DECODER_LOG)
											Log.v(TAG,"cmap.dts  drawBitmap="+ (System.currentTimeMillis() - lt1));
										// Marks the slot reusable for the decoder only after its
										// bitmap has been drawn.
										cmap.isFree = true;
										synchronized (dataDecoderLock) {
											validCacheBitmapNum--;
										}
									}
									if (isSurfaceCreate && !isSurfaceChangeing) {
										mSurfaceView.getHolder().unlockCanvasAndPost(videoCanvas);
										videoCanvas = null;
									}
								}
							}
						}
					}
					// Pacing: the elapsed work time is subtracted from the target period, and the
					// sleep is capped at two periods.
					synchronized (lockRenderObj) {
						// speed up when the cache runs low, slow down when it fills up
						int ajdustTime = 0;
						// At 30 fps with min 2 and max 6: fewer than 2 waiting gives +10, for 43
						// ms; more than 3 waiting gives -(33/4) = -8, for 25 ms.
						if(validCacheBitmapNum < cachaMinFrame && validCacheBitmapNum >= 0) {
							ajdustTime = 10;
						}else if(validCacheBitmapNum > cachaMaxFrame/2) {
							ajdustTime = -(FRAME_PERIOD/4);
						}
						long sleeptime = Math.min(FRAME_PERIOD + ajdustTime - (System.currentTimeMillis() - lastTime), FRAME_PERIOD * 2);
						if(sleeptime > 0){
							long startTime = System.currentTimeMillis();
							while(true){
								// Sleeps in halves until the full time has passed. For example, a
								// 20 ms target gives sleeps of 10 ms until 20 ms have elapsed.
								VThreadUtil.sleep(sleeptime/2);
								if(System.currentTimeMillis() - startTime >= sleeptime){
									break;
								}
							}
						}
					}
					
				} catch (Exception e) {
					VLog.e(TAG, e);
				}
			}
			isRendStopped = true;
			VLog.v(TAG, "refresh frame thread exit...");
		}
	}

	
	/**
	 * Feeds one packet to `MediaCodec` and handles at most one output buffer per call, so output
	 * can lag input by several calls.
	 */
	private void doMediaCodecDecode(ByteBuffer dataBuffer) {
		// Packets arriving during a stop or after the surface is destroyed are counted as consumed
		// and dropped.
		if(isToStopPlay || isDestroy) {
			curToDecodeDataNum.decrementAndGet();
			return;
		}
		int inIndex = -1;
		int outIndex = -1;
		// Retries in 10 ms waits (10000 µs) until an input buffer frees up or a stop is requested.
		do {
			inIndex = mcDecoder.dequeueInputBuffer(10000);
		} while (inIndex < 0 && !isToStopPlay);
		if(VPlayerConfig.IS_SHOW_DECODER_LOG)VLog.v(TAG, "in queueInputBuffer inIndex:" + inIndex);
		if (inIndex >= 0) {
			ByteBuffer buffer = inputBuffers[inIndex];
			buffer.rewind();
			buffer.put(dataBuffer.array(), 0, dataBuffer.limit());
			this.curToDecodeDataNum.decrementAndGet();
			// The timestamp is synthesised from the frame count; for example, frame 3 at 30 fps
			// gives 3 * 1000000 / 30 = 100000 µs.
			mcDecoder.queueInputBuffer(inIndex, 0, dataBuffer.limit(), decodeCount * 1000000 / FRAME_FRE_SEC, 0);
			decodeCount++;
		}
		// Waits up to 10 ms for output. Negative results are the codec's info codes, and any other
		// value is a real buffer index.
		outIndex = mcDecoder.dequeueOutputBuffer(info, 10000);
		if(VPlayerConfig.IS_SHOW_DECODER_LOG)VLog.v(TAG, "in handleFrame :" + outIndex);
		switch (outIndex) {
		case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
			VLog.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
			outputBuffers = mcDecoder.getOutputBuffers();
			break;
		case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
			VLog.d("DecodeActivity", "New format " + mcDecoder.getOutputFormat());
			break;
		case MediaCodec.INFO_TRY_AGAIN_LATER:
			VLog.d("DecodeActivity", "dequeueOutputBuffer timed out!");
			break;
		default:
			// `true` renders the buffer to the configured surface instead of reading its pixels.
			mcDecoder.releaseOutputBuffer(outIndex, true);
			if(VPlayerConfig.IS_SHOW_DECODER_LOG){
				long currentTime = System.currentTimeMillis();
				if(VPlayerConfig.IS_SHOW_DECODER_LOG)VLog.v(TAG, "cost time :" + (currentTime - lastTime));
				lastTime = currentTime;
			}
			// The first rendered frame fires a single video-output event per `init`.
			if(!isFirstFrameHasOut){
				isFirstFrameHasOut = true;
				EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, null);
			}
			break;
		}

		if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
			VLog.d("DecodeActivity",
					"OutputBuffer BUFFER_FLAG_END_OF_STREAM");
			return;
		}
	}
	
	/**
	 * Decodes one packet through the JNI library, which leaves the image in the same buffer and
	 * returns its byte size (0 or less if no picture is produced).
	 */
	private void doFFmpegDecode(ByteBuffer buffer) {
		long currentTime = System.currentTimeMillis();
		long dt = decodeCount*1000000/FRAME_FRE_SEC;
		long imgSize = rtspDemuxer.decodeFrame(buffer, buffer.limit(), dt);
		decodeCount++;
		if(imgSize > 0){
			// Uses the first free slot. If all six are pending, the decoded image is dropped, but
			// the packet is still counted as consumed.
			for(CacheBitmap cmap : cacheBitmapArray) {
				if(cmap != null && cmap.isFree) {
					cmap.isFree = false;
					cmap.dts = dt;
					if(cmap.bitmap == null){
						cmap.bitmap = Bitmap.createBitmap(widthVideo,heightVideo,Bitmap.Config.RGB_565);
					}else if(cmap.bitmap.getWidth() != widthVideo || cmap.bitmap.getHeight() != heightVideo){
						cmap.bitmap.recycle();
						cmap.bitmap = Bitmap.createBitmap(widthVideo,heightVideo,Bitmap.Config.RGB_565);
					}
					buffer.position(0);
					buffer.limit((int)imgSize);
					// Copies only when the sizes match. An RGB_565 bitmap uses 2 bytes per pixel,
					// so 320x240 needs exactly 153,600 bytes.
					if(cmap.bitmap.getByteCount() == imgSize){
						cmap.bitmap.copyPixelsFromBuffer(buffer);
					}
					if (VPlayerConfig.IS_SHOW_DECODER_LOG)
						VLog.v(TAG,"bitmap size :" + cmap.bitmap.getByteCount()+", imgSize:"+imgSize);
					synchronized (dataDecoderLock) {
						validCacheBitmapNum++;
					}
					break;
				}
			}
			if(!isFirstFrameHasOut){
				isFirstFrameHasOut = true;
				EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, null);
			}
			if(VPlayerConfig.IS_SHOW_DECODER_LOG)VLog.v(TAG, "cost time :" + (System.currentTimeMillis() - currentTime));
		}
		curToDecodeDataNum.decrementAndGet();
	}
	
	/**
	 * Returns null in hardware mode (no slots) or when no decoded frame is waiting.
	 */
	public CacheBitmap getShowCacheBitmap() {
		if(cacheBitmapArray == null) {
			return null;
		}else{
			CacheBitmap cmapTemp = null;
			for(CacheBitmap cmap : cacheBitmapArray) {
				if(cmap != null && !cmap.isFree) {
					if(cmapTemp == null || cmap.dts < cmapTemp.dts) {
						cmapTemp = cmap;
					}
				}
			}
			return cmapTemp;
		}
	}
	
	@Override
	public void destroy() {
		stop();
		super.destroy();
		this.curStatus = PLAYER_STATUS.PLAYER_END;
	}
	/**
	 * Ignores non-positive rates; for example, 25 fps gives a 40 ms period.
	 */
	@Override
	public void setPreViewFrameRate(int frameRate) {
		if (frameRate > 0) {
			this.FRAME_FRE_SEC = frameRate;
			FRAME_PERIOD = 1000 / FRAME_FRE_SEC;
		}
	}
	
	/**
	 * The arguments come in the order max then min, which is the reverse of the field assignments
	 * below.
	 */
	@Override
	public void setCachaBtimapFrame(int cachaMaxFrame, int cachaMinFrame) {
		this.cachaMinFrame = cachaMinFrame;
		this.cachaMaxFrame = cachaMaxFrame;
	}
	private IDemuxer.JniDemuxDataListener jniDemuxDataListener = new IDemuxer.JniDemuxDataListener() {
		boolean isStartDrop = false;
		@Override
		public void onVideoInfo(int width, int height, int format) {
			VLog.v(TAG, "video info from ffmpeg, video width:"+width+",height:"+height+",clolor format:"+format);
			// Non-positive sizes are ignored, and the previous dimensions are kept.
			if(width >0 && height > 0){
				widthVideo = width;
				heightVideo = height;
			}
		}
		
		@Override
		public void onRevData(int dataSize,boolean isIFrame) {
			if(VPlayerConfig.IS_SHOW_DECODER_LOG)VLog.v(TAG, "new data coming,size:"+dataSize+",curDataNum:"+curToDecodeDataNum+", is I frame:"+isIFrame);
			if(isToStopPlay) {
    			return;
    		}
			// A size of -1 from the demuxer is reported as an error; a size of 0 is ignored.
			if(dataSize == -1) {
				EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, null);
			}else if(dataSize > 0) {
				// once the buffer is full, drop frames until the next I frame
				if(isStartDrop || curToDecodeDataNum.get() >= MAX_DECODE_DATA_BUFFER_NUM - 1) {
					isStartDrop = true;
					// Dropping starts when 9 of the 10 slots are full, and lasts until an I-frame
					// arrives while a slot is free. For example, at a count of 9 a P-frame is
					// dropped, while an I-frame is stored and raises the count to 10.
					if(isIFrame && curToDecodeDataNum.get() < MAX_DECODE_DATA_BUFFER_NUM) {
						isStartDrop = false;
						isFirstIFrameDataReceived = true;
						cacheToDecodeData(dataSize);
					}else{
						VLog.w(TAG, "to decode data buffer overflow!!!");
					}
				}else{
					cacheToDecodeData(dataSize);
				}
				
				// Notifies only on the empty-to-one transition, since the decoder waits only when
				// the count is 0.
				if(curToDecodeDataNum.get() == 1) {
					synchronized (dataDecoderLock) {
						dataDecoderLock.notify();// 只有添加数据的时候才通知解码
					}
				}
			}
		}
	};
	
	/**
	 * Copies a packet from the shared JNI buffer into the next ring slot, with the limit marking
	 * its length.
	 */
	private void cacheToDecodeData(int dataSize) {
		ByteBuffer buf = toDecodeDataList.get(curWriteBufPos);
		System.arraycopy(jniShareBuffer.array(), 0, buf.array(), 0, dataSize);
		buf.position(0);
		buf.limit(dataSize);
		// The count is raised only after the copy and the index update, so the decoder never reads
		// a half-filled slot.
		curWriteBufPos = (curWriteBufPos + 1)%MAX_DECODE_DATA_BUFFER_NUM;
		curToDecodeDataNum.incrementAndGet();
	}
	@Override
	public void setCachaBtimapFrame(int cachaMax, int cachaMin, int frameRate) {
	}
	
}
