/*
 * Plays an RTSP stream by giving the URL to an RtspDecoderHandle and drawing its decoded bitmaps
 * onto a TextureView from a dedicated refresh thread. setMediaPath initializes the decoder if
 * needed and starts decoding in a VRunnable. The decoder reports back through the IDecoderListener
 * callbacks here. The first decoded frame, or a call to play(), starts RefreshFrameThread, which
 * pulls bitmaps, scales them into mRectCanvas and paces itself by how many cached bitmaps remain.
 * The surface listener keeps that rectangle matched to the view size and destroys the player when
 * the surface goes away. stop waits briefly for a pending start, then stops drawing and ends
 * decoding.
 */
package com.dalterex.libs.player.texture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.comnutils.utils.VTimer;
import com.dalterex.libs.player.UnsupportPlayerException;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.player.abs.AbsTexturePlayerLib;
import com.dalterex.libs.player.abs.IPreviewPlayerLib;
import com.dalterex.libs.utils.decoder.CacheBitmap;
import com.dalterex.libs.utils.decoder.IDecoderListener;
import com.dalterex.libs.utils.decoder.RtspDecoderHandle;
import com.dalterex.libs.utils.decoder.VMediaVideoFormater;
import com.dalterex.libs.vlc.EventHandler;

import java.util.TimerTask;

/**
 * 直接接收rtsp视频流，通过textureView显示
 * 
 */
public class RtspDirectMediaPlayerTextureLib extends AbsTexturePlayerLib implements IDecoderListener, IPreviewPlayerLib{
    private static final String TAG = "RtspDirectTexture";
    /**
     * Created by init and shared with the refresh thread, which reads getShowBitmap and
     * validCacheBitmapNum from it on every pass.
     */
    public RtspDecoderHandle decoder;
    protected Rect			    mRectCanvas = new Rect();   // 画布大小
    /**
     * Makes onDecodeFristFrame act once per playback; stop resets it so the next stream raises the
     * Vout event again.
     */
    private boolean     		firstFameShowed = false;
    public boolean isDestroyed = false;
    /**
     * Null while nothing is drawing; play and onDecodeFristFrame create a thread only when this is
     * null, and stopFrameThread clears it.
     */
    private RefreshFrameThread 	refreshFrameThread;
    private VTimer    			countRefreshFrameTimer;
    /**
     * Counts drawn frames only while decoder logging is on; the per-second timer in the refresh
     * thread logs and resets it.
     */
    private int refreshNum = 0;
    protected int FRAME_PERIOD = 33; // 默认的帧率,作为播放时候画面刷新的参考.默认为33ms = 30帧每秒
    /**
     * Thresholds on the decoder's count of ready bitmaps, used by the refresh thread to speed up
     * or slow down drawing.
     */
    protected int cachaMaxFrame = 10;
    protected int cachaMinFrame = 2;
    protected int addWaitTime = 5;
    protected int cutWaitTime = -3;
    /**
     * True from setMediaPath until the decode runnable has configured the decoder or failed; stop
     * polls it so it does not tear down a half-started decoder.
     */
    private boolean isPlayStarting = false; // 正在启动
    private long startPlayTime = 0; // 开始启动的时间戳
    /**
     * Set by the surface listener; the refresh thread locks and draws on the view only while this
     * is true.
     */
    public boolean isSurfaceCreate = false;	
    protected TextureView.SurfaceTextureListener surfaceTextureListener;

    public RtspDirectMediaPlayerTextureLib(TextureView textureView, Context context){
        super(textureView, context);
        surfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture arg0) {}
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
                // Losing the surface destroys the whole player, not just the drawing. Returning
                // false tells TextureView not to release the SurfaceTexture itself.
                isSurfaceCreate = false;
                destroy();
                return false;
            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int width, int height) {
                VLog.v(TAG, "[onSurfaceTextureSizeChanged] width:" + width + ",height:" + height);
                // Zero sizes are ignored so the previous canvas rectangle stays in use; the
                // rectangle always spans the whole view, so frames are stretched to fill it.
                if(width != 0 && height != 0){
                    mVideoWidth = width;
                    mVideoHeight = height;
                    mRectCanvas.set(0, 0, mVideoWidth, mVideoHeight);
                    mVideoVisibleWidth = mVideoWidth;
                    mVideoVisibleHeight = mVideoHeight;
                    updateZoomMode();
                }
            }
            
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture arg0, int width, int height) {
                VLog.v(TAG, "[onSurfaceTextureAvailable] width:" + width + ",height:" + height);
                if(width != 0 && height != 0){
                    mVideoWidth = width;
                    mVideoHeight = height;
                    mVideoVisibleWidth = mVideoWidth;
                    mVideoVisibleHeight = mVideoHeight;
                    mRectCanvas.set(0, 0, mVideoWidth, mVideoHeight);
                    updateZoomMode();
                }
                // Marked available even when the reported size was zero.
                isSurfaceCreate = true;
            }
        };
        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    @Override
    public void init() {
        VLog.v(TAG, "init");
        // Each call builds a new decoder and replaces any earlier one; the listener is attached
        // only after decoder.init().
        decoder = new RtspDecoderHandle();
        decoder.setUseTcp(useTcp);
        decoder.setUseLowDelay(useLowDelay);
        decoder.setDisplaySize(surfaceParentWidth, surfaceParentHeight);
        decoder.init();
        decoder.setDecoderListener(this);
    }

    @Override
    public synchronized int setMediaPath(final String path, int startTime) throws UnsupportPlayerException {
        // A call while already preparing or playing is ignored and still returns 0, so a new URL
        // needs stop first.
        if (curStatus == PLAYER_STATUS.PLAYER_PREPARING
                || curStatus == PLAYER_STATUS.PLAYER_PLAYING) {
            return 0;
        }
        // Set before the runnable starts, so a stop issued right after this call waits for setup
        // instead of racing it.
        isPlayStarting = true;
        if (decoder == null || !decoder.isInited) {
            init();
        }
        VLog.v(TAG, "LIVE set media:" + path);
        curStatus = PLAYER_STATUS.PLAYER_PREPARING;
        isDestroyed = false;
        // Decoding is started off the caller's thread; errors come back only through the
        // EncounteredError event, never through the return value.
        new VRunnable("rtsp-decode") {
            @Override
            public void vrun() {
                try {
                    // Any refresh thread from an earlier stream is stopped before the decoder gets
                    // the new URL.
                    stopFrameThread();
                    decoder.setRtspUrl(path);
                    decoder.setDisplaySize(surfaceParentWidth, surfaceParentHeight);
                    // Cleared before decode(), so stop waits only for the setup steps above, not
                    // for decoding itself.
                    isPlayStarting = false;
                    decoder.decode();
                } catch (Exception e) {
                    isPlayStarting = false;
                    // On failure the player is stopped and the same error event that decodeEnd
                    // sends for a non-zero code is raised.
                    RtspDirectMediaPlayerTextureLib.this.stop();
                    VLog.e(TAG, e);
                    Bundle params = new Bundle();
                    params.putBoolean("isOutFromVlc", true);
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, params);
                }
            }
        }.start();
        return 0;
    }

    @Override
    public void play() {
        VLog.v(TAG, "play");
        // Status becomes PLAYING even when no decoder exists and no thread is started.
        if (decoder != null && refreshFrameThread == null) {
            refreshFrameThread = new RefreshFrameThread("frame_refresh");
            refreshFrameThread.setPriority(8);
            refreshFrameThread.start();
        }
        curStatus = PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public void pause() {
        VLog.v(TAG, "pause");
        // Only drawing stops here; the decoder is not told to pause by this method.
        if (refreshFrameThread != null) {
            refreshFrameThread.stopThread();
            refreshFrameThread = null;
        }
        curStatus = PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public void mirror() {
        // Read by the refresh thread on each frame, so the flip shows up on the next drawn frame.
        isMirrored = !isMirrored;
    }

    public void stopFrameThread() {
        if (refreshFrameThread != null) {
            refreshFrameThread.stopThread();
            refreshFrameThread = null;
        }
    }

    @Override
    public void stop() {
        VLog.v(TAG, "stop");
        long totalWait = 0;
        long waitInterval = 300;
        // Polls every 300 ms while a start is pending, giving up after ten sleeps (3000 ms) and
        // continuing the teardown anyway.
        while(isPlayStarting ){
            if(totalWait < 3000){
                VThreadUtil.sleep(waitInterval);
                totalWait += waitInterval;
            }else{
                break;
            }
        }
        isPlayStarting = false;
        stopFrameThread();
        if (decoder != null) {
            // Ends decoding with code 0, the code that decodeEnd treats as normal and reports no
            // error for.
            decoder.decodeEnd(0);
        }
        curStatus = PLAYER_STATUS.PLAYER_IDLE;
        firstFameShowed = false;
        // Drops any pending message 1 on uiHandler so it does not fire after stop.
        uiHandler.removeMessages(1);
        VLog.v(TAG, "stop done");
    }
    
    @Override
    public synchronized void destroy() {
        VLog.v(TAG, "destroy");
        // stop runs before the base class teardown so drawing and decoding have ended first.
        stop();
        super.destroy();
        isDestroyed = true;
    }

    @Override
    public boolean isPlaying() {
        return curStatus == PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public boolean isPause() {
        return curStatus == PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public void formatChanged(VMediaVideoFormater mFormater) {
        mVideoVisibleHeight = mFormater.height;
        mVideoVisibleWidth = mFormater.width;
        // Width and height are rounded up to a multiple of 8, while the visible size stays exact:
        // 1366 gives 1366 % 8 = 6, so 1366 + 2 = 1368, and 1920 stays 1920.
        mVideoWidth = mVideoVisibleWidth + (mVideoVisibleWidth % 8 == 0 ? 0 : 8 - (mVideoVisibleWidth % 8));
        mVideoHeight = mVideoVisibleHeight + (mVideoVisibleHeight % 8 == 0 ? 0 : 8 - (mVideoVisibleHeight % 8));
        updateZoomMode();
    }

    @Override
    public void updateDecoderWidthAndHeight(int displayWidth, int displayHeight) {
        if (decoder != null) {
            decoder.setDisplaySize(displayWidth, displayHeight);
        }
    }

    @Override
    public void onDecodeFristFrame(CacheBitmap cmap) {
        // Also starts the refresh thread when play() has not already done so, so frames show
        // without an explicit play call.
        if (!firstFameShowed) {
            firstFameShowed = true;
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
            VLog.v(TAG, "the tcp first frame is come.");
            EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, null);
            if (refreshFrameThread == null) {
                refreshFrameThread = new RefreshFrameThread("frame_refresh");
                refreshFrameThread.setPriority(8);
                refreshFrameThread.start();
            }
        }
    }

    @Override
    public void decodeEnd(int code) {
        // Code 0 counts as a normal end and raises no event.
        if (code != 0) {
            Bundle params = new Bundle();
            params.putBoolean("isOutFromVlc", true);
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, params);
        }
    }

    @Override
    public void setPreViewFrameRate(int frameRate) {
        // Non-positive rates are rejected, which also prevents dividing by zero below.
        if(frameRate <= 0){
            Log.v(TAG, "preViewFrameView = " + frameRate + ", invalid data.");
        }else{
            // Integer division: 25 fps gives 40 ms and switches the add/cut waits to 8/-8, while
            // 30 fps gives 33 ms. A later faster rate does not restore the 5/-3 values.
            FRAME_PERIOD = 1000 / frameRate;
            if(FRAME_PERIOD >= 40){
                addWaitTime = 8;
                cutWaitTime = -8;
            }
            Log.v(TAG, "preViewFrameView = " + frameRate +" FRAME_FRE = " + FRAME_PERIOD);
        }
    }
    
    @Override
    public void setAvDataPort(int port) {
    }

    @Override
    public void setCachaBtimapFrame(int cachaMaxFrame, int cachaMinFrame) {
        this.cachaMaxFrame = cachaMaxFrame;
        this.cachaMinFrame = cachaMinFrame;
        VLog.v(TAG, "setCachaBtimapFrame max:" + this.cachaMaxFrame + " min:" + this.cachaMinFrame);
    }
    
    @Override
    public void setCachaBtimapFrame(int udpCachaMaxFrame, int udpCachaMinFrame, int rtspCachaMaxFrame) {
    }
    
    @Override
    public long getCurTime() {
        return 0;
    }
    
    @Override
    public long getDuration() {
        return 0;
    }
    
    @Override
    public boolean snapshot(String path) {
    	return false;
    }
    
    @Override
    public void seekTo(long seekTime) {
    }

    /**
     * Draws one decoded bitmap per pass and then sleeps for about one frame period, adjusted by
     * how full the decoder's cache is.
     */
    private class RefreshFrameThread extends Thread {
        private boolean isRunning = true;
        /**
         * Only the wait on an empty cache uses wait() on this lock, so notify shortens just that
         * wait. The pacing sleep holds the lock, so stopThread blocks until that sleep ends.
         */
        private Object lockObj = new Object();

        public RefreshFrameThread(String name) {
            super(name);
        }

        public void stopThread() {
            // The loop sees the cleared flag at its next check, after the current pass finishes.
            isRunning = false;
            synchronized (lockObj) {
                lockObj.notify();
            }
        }

        @Override
        public void run() {
            VLog.v(TAG, "RefreshFrameThread started...");
            long wTime = 0;
            long time1 = 0;
            long time2 = 0;
            Canvas mCanvas = null;
            CacheBitmap cmap = null;
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            int validNum = 0;
            while (isRunning) {
                time1 = System.currentTimeMillis();
                cmap = decoder.getShowBitmap();
                if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                    time2 = System.currentTimeMillis();
                    Log.v(TAG, "getShowCacheBitmap cost = " + (time2 - time1) + ", cmap == null : " + (cmap == null));
                }
                // No bitmap is ready, so the thread waits up to 5 ms and asks again.
                if (cmap == null) {
                    try {
                        synchronized (lockObj) {
                            lockObj.wait(5);
                        }
                    } catch (InterruptedException e) {
                        continue;
                    }
                    continue;
                }
                try {
                    if (isSurfaceCreate) {
                        // A canvas left locked by an earlier pass, when the surface flag dropped
                        // between lock and post, is posted first, because the surface cannot be
                        // locked twice.
                        if (mCanvas != null) {
                            Canvas lockedCanvas = mCanvas;
                            mCanvas = null;
                            mSurfaceView.unlockCanvasAndPost(lockedCanvas);
                        }
                        mCanvas = mSurfaceView.lockCanvas();
                        if (mCanvas != null) {
                            if (cmap != null && cmap.bitmap != null && !cmap.bitmap.isRecycled()) {
                            	long cbTime = System.currentTimeMillis();
                                if (isMirrored) { 
                                    // Mirrors horizontally about the canvas centre, for example
                                    // around (640, 360) for a 1280x720 view.
                                    mCanvas.scale(-1, 1, mRectCanvas.width() / 2, mRectCanvas.height() / 2);
                                }
                                // A null source rectangle draws the whole bitmap, scaled into the
                                // full canvas rectangle.
                                mCanvas.drawBitmap(cmap.bitmap, null, mRectCanvas, mPaint);
                                if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                                    Log.v(TAG, "cmap.dts " + " drawBitmap=" + (System.currentTimeMillis() - cbTime));
                                }
                                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                    refreshNum++;
                                    Log.v(TAG, "cmap.dts=" + cmap.dts + ", wTime = " + wTime + ", drawBitmap cost = " + (System.currentTimeMillis() - time1));
                                }
                            }
                            if (isSurfaceCreate) {
                                mSurfaceView.unlockCanvasAndPost(mCanvas);
                                mCanvas = null;
                            }
                        }
                    }
                    // The bitmap is released and the ready count decremented even when it was not
                    // drawn (no surface), so frames are dropped rather than held.
                    cmap.isFree = true;
                    if (decoder != null) {
                        decoder.validCacheBitmapNum--;
                    }
                    synchronized (lockObj) {
                        validNum = decoder.validCacheBitmapNum; // 运行到这里,
                                                                // 用的都是结束后数量.还是判断开始时候的数量比较准?
                        int frameDelay = 0;
                        // With a 33 ms period, max 10 and min 2: 0 or 1 ready gives +8 ms
                        // (slower); 7 or more (over 10*2/3 = 6) gives -16 ms; 6 (over 5) gives -11
                        // ms; 2 to 5 gives 0.
                        if (validNum < cachaMinFrame && validNum >= 0) {
                            frameDelay = FRAME_PERIOD / 4;
                        } else if (validNum > cachaMaxFrame * 2 / 3) {
                            frameDelay = -FRAME_PERIOD / 2;
                        } else if (validNum > cachaMaxFrame / 2) {
                            frameDelay = -FRAME_PERIOD / 3;
                        }
                        // Time already spent this pass is subtracted, and the result is capped at
                        // two periods. For example, 10 ms spent with 3 ready gives 33 + 0 - 10 =
                        // 23 ms.
                        wTime = FRAME_PERIOD + frameDelay - (System.currentTimeMillis() - time1);
                        wTime = Math.min(wTime, FRAME_PERIOD * 2);
                        if (wTime > 0) {
                            long start = System.currentTimeMillis();
                            // Sleeps in halves until the full wait has passed; for 23 ms it sleeps
                            // 11 ms at a time until at least 23 ms have gone by.
                            do {
                                VThreadUtil.sleep(wTime / 2);
                            } while (System.currentTimeMillis() - start < wTime);
                        }
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                } finally {
                    // Created once, lazily, when frame counting is enabled; it fires every second
                    // to log the drawn count and reset it.
                    if (VPlayerConfig.isShowDropFrameNum && countRefreshFrameTimer == null) {
                        countRefreshFrameTimer = new VTimer("log_refresh_num");
                        countRefreshFrameTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                    Log.e(TAG, "refreshNum num = " + refreshNum
                                            + ", validCacheBitmapNum = " + decoder.validCacheBitmapNum);
                                }
                                refreshNum = 0;
                            }
                        }, 1000, 1000);
                    }
                }
                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                    Log.v(TAG, "runOneRoune cost = " + (System.currentTimeMillis() - time1));
                }
            }
            VLog.v(TAG, "RefreshFrameThread exit...");
            // The counting timer is cancelled when the thread exits, so the next thread creates a
            // fresh one.
            if (VPlayerConfig.isShowDropFrameNum && countRefreshFrameTimer != null) {
                VLog.v(TAG, "destory countRefreshFrameTimer.cancel() ");
                countRefreshFrameTimer.cancel();
                countRefreshFrameTimer = null;
            }
        }
    }
}
