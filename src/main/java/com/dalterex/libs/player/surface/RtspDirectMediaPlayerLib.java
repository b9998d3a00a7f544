/*
 * Plays a live RTSP stream onto a SurfaceView using two background threads: a "rtsp-decode" thread
 * started by setMediaPath, which runs the decoder, and a refresh thread, which pulls cached
 * bitmaps from the decoder and draws them. The decoder reports back through the IDecoderListener
 * callbacks. The first decoded frame marks the player as playing and starts the refresh thread,
 * and format changes update the video size. The refresh loop paces its draws from
 * decoder.FRAME_PERIOD, adjusted by how many bitmaps decoder.validCacheBitmapNum says are
 * buffered. It reads isSurfaceCreate and mRectCanvas, which the surface callbacks keep current.
 * stop waits up to three seconds for a pending start, then ends the refresh thread and the
 * decoder.
 */
package com.dalterex.libs.player.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.comnutils.utils.VTimer;
import com.dalterex.libs.player.UnsupportPlayerException;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.player.abs.AbsSurfacePlayerLib;
import com.dalterex.libs.player.abs.IPreviewPlayerLib;
import com.dalterex.libs.utils.decoder.CacheBitmap;
import com.dalterex.libs.utils.decoder.IDecoderListener;
import com.dalterex.libs.utils.decoder.RtspDecoderHandle;
import com.dalterex.libs.utils.decoder.VMediaVideoFormater;
import com.dalterex.libs.vlc.EventHandler;

import java.util.TimerTask;

/**
 *
 * 功能：
 * 1.负责播放实时视频
 * 2.本类利用rtsp解码库进行解码。
 * 3.负责刷视频帧。所有的rtspHandle解码的数据都会先缓存，再交给本类来刷。
 * 4.提供mirror()接口，负责镜像显示和取消镜像显示的接口。
 */
public class RtspDirectMediaPlayerLib extends AbsSurfacePlayerLib implements IDecoderListener, IPreviewPlayerLib {
    private static final String TAG = "RtspDirectMediaPlayer";


    /**
     * Created in init and configured there, then shared by the decode thread and the refresh
     * thread; this object is its listener.
     */
    public RtspDecoderHandle decoder;

    /**
     * Started by play or by the first decoded frame; both check for null first, so only one runs
     * at a time. pause, stop and stopFrameThread stop it and set it back to null.
     */
    private RefreshFrameThread refreshFrameThread;//刷帧线程
    /**
     * Destination for every drawn bitmap; the whole frame is scaled to fill it. It is set from
     * surfaceChanged, or from the existing surface frame in init.
     */
    protected Rect mRectCanvas = new Rect();//画画用的矩形
    /**
     * Makes onDecodeFristFrame act once per playback; stop resets it so the next stream signals
     * again.
     */
    private boolean firstFameShowed = false;//是否第一帧显示成功了
    public boolean isDestroyed = false;



    /**
     * 关于播放的配置参数
     */
    protected  int cachaMaxFrame = 10;// 缓存的帧数
    /**
     * Thresholds for the refresh pacing. With max 10, more than 6 buffered frames (10*2/3 in
     * integer math) cuts half a frame period from the wait, and more than 5 cuts a third. Fewer
     * than min buffered frames lengthens the wait.
     */
    protected int cachaMinFrame = 2;
    /**
     * Copied into decoder.CACHE_SIZE in init and in setCachaBtimapFrame.
     */
    protected int imgCache = 5;// 图片缓存的张数
    /**
     * Divides the frame period to give the extra wait when the buffer runs low, e.g. a 40 ms
     * period with factor 4 adds 10 ms.
     */
    protected int cacheAdjustFac = 4;// 调整因子
    protected int addWaitTime = 5;
    protected int cutWaitTime = -3;

    //用于检测渲染队列积压情况
    private int refreshNum = 0; //用来记录一秒内，刷了多少帧。主要用于检测，渲染线程渲染的速度。这个值是不对外部暴露的。
    /**
     * True from setMediaPath until the decode thread has set the URL and is about to block in
     * decode(); stop polls it so it does not tear down a half-started decoder.
     */
    private boolean isPlayStarting =  false;
    /**
     * Created lazily by the refresh loop when isShowDropFrameNum is set; each second it logs and
     * resets refreshNum, and it is cancelled when the thread exits.
     */
    private  VTimer countRefreshFrameTimer;

    private long startPlayTime = 0;

    public RtspDirectMediaPlayerLib(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
        mLocalSurfaceCallback=new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                VLog.v(TAG, "--surfaceChanged--:" + "width-" + width + ",height-" + height + ",format:" + format+",mSurfaceView.getWidth():"+mSurfaceView.getWidth()+",mSurfaceView.getHeight():"+mSurfaceView.getHeight());
                // The draw rectangle always covers the full surface, so the video is stretched to
                // the surface size here.
                mRectCanvas.set(0,0,width,height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                VLog.v(TAG, "--surfaceCreated--" + " " + holder.getSurface().isValid());
                isSurfaceCreate = true;

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                VLog.v(TAG, "--surfaceDestroyed--");
                isSurfaceCreate = false;
            }
        };

        mSurfaceView.getHolder().addCallback(mLocalSurfaceCallback);

    }

    @Override
    public void init() {
        VLog.v(TAG, "init");
        // stop removes this callback, so it is added back each time init runs.
        mSurfaceView.getHolder().addCallback(mLocalSurfaceCallback);
        // If the surface already exists, surfaceCreated() will not fire again. This sets
        // isSurfaceCreate and the draw rectangle directly in that case.
        if (isSurfaceVaild()) {
            mRectCanvas.set(mSurfaceView.getHolder().getSurfaceFrame());
        }

        // Settings are applied before decoder.init(), and the listener is attached only after it.
        decoder = new RtspDecoderHandle();
        decoder.CACHE_SIZE = imgCache;
        decoder.setUseTcp(useTcp);
        decoder.setUseLowDelay(useLowDelay);
        decoder.setDisplaySize(surfaceParentWidth,surfaceParentHeight);
        decoder.init();
        decoder.setDecoderListener(this);

    }

    @Override
    public synchronized int setMediaPath(final  String url, int flags) throws UnsupportPlayerException {
        // Repeated calls while a stream is preparing or playing are ignored and still return 0.
        if(curStatus == PLAYER_STATUS.PLAYER_PREPARING || curStatus == PLAYER_STATUS.PLAYER_PLAYING){
            return 0;
        }

        isPlayStarting = true;

        // The decoder is built on demand, so setMediaPath can be called without an earlier init.
        if (decoder == null || !decoder.isInited){
            init();
        }

        VLog.v(TAG, "LIVE set media:" + url);
        curStatus = PLAYER_STATUS.PLAYER_PREPARING;
        isDestroyed = false;
        // Decoding runs on its own thread; decode() keeps running until decoding ends, and the log
        // after it marks that return.
        VRunnable setMeRun = new VRunnable("rtsp-decode") {
            @Override
            public void vrun() {
                try {
                    // Any refresh thread left from an earlier stream is stopped; the first decoded
                    // frame of the new stream starts a fresh one.
                    stopFrameThread();// 先清空一次
                    decoder.setRtspUrl(url);
                    decoder.setDisplaySize(surfaceParentWidth,surfaceParentHeight);
                    // Cleared before decode() so that stop's wait loop ends instead of waiting out
                    // the whole decode.
                    isPlayStarting = false;
                    decoder.decode();
                    VLog.v(TAG, "decoder.decode() end");
                } catch (Exception e) {
                    isPlayStarting = false;
                    // On failure the player is stopped and an error event is raised with
                    // isOutFromVlc set, the same way decodeEnd reports a nonzero state.
                    stop();
                    VLog.e(TAG, e);
                    Bundle args = new Bundle();
                    args.putBoolean("isOutFromVlc", true);
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, args);
                }
                VLog.v(TAG, "rtsp-decode inner end");
            }
        };
        setMeRun.start();
        return 0;
    }

    // 开始播放
    @Override
    public void play() {
        VLog.v(TAG, "play");
        // Starts drawing only if a decoder exists and no refresh thread is running; the priority
        // works out to 8.
        if (decoder != null && refreshFrameThread == null) {
            refreshFrameThread = new RefreshFrameThread("frame_refresh");
            refreshFrameThread.setPriority(Thread.MAX_PRIORITY - 2);
            refreshFrameThread.start();
        }
        curStatus = PLAYER_STATUS.PLAYER_PLAYING;
    }

    // 暂停
    @Override
    public void pause() {
        VLog.v(TAG, "pause");
        if (refreshFrameThread != null) {
            // Only drawing stops; the decoder keeps running.
            refreshFrameThread.stopThread();
            refreshFrameThread = null;
        }
        curStatus = PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public void mirror() {
        // Read by the refresh loop on every frame, so the flip takes effect on the next draw.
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
        int threadWaitTime = 0;
        // Waits in 300 ms steps, at most ten of them (3000 ms), for the decode thread to clear
        // isPlayStarting.
        while (isPlayStarting && threadWaitTime < 3000){
            VThreadUtil.sleep(300);
            threadWaitTime = threadWaitTime+300;
        }
        isPlayStarting = false;
        if (refreshFrameThread != null) {
            refreshFrameThread.stopThread();
            refreshFrameThread = null;
        }
        if(decoder != null)
            decoder.decodeEnd(0);

        // Detaches the surface callback; init adds it again for the next stream.
        if(mSurfaceView!=null)
            mSurfaceView.getHolder().removeCallback(mLocalSurfaceCallback);

        curStatus = PLAYER_STATUS.PLAYER_IDLE;

        firstFameShowed = false;

        uiHandler.removeMessages(1);
        VLog.v(TAG, "stop done");
    }

    @Override
    public synchronized void destroy() {
        VLog.v(TAG, "destroy");
        // Playback is stopped before the base class releases its resources.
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

    /**
     * 刷帧线程
     *
     */
    private class RefreshFrameThread extends Thread {
        private boolean isRunning = true;
        private Object lockObj = new Object();

        public RefreshFrameThread(String name) {
            super(name);
        }

        /**
         * Clears the loop flag and wakes the 5 ms wait on an empty buffer. Because the pacing
         * sleep holds lockObj, this call can block until that sleep ends.
         */
        public void stopThread() {
            this.isRunning = false;
            synchronized (lockObj) {
                lockObj.notify();
            }
        }

        @Override
        public void run() {
            //检测。当前指针出的bitmap列表是否有缓存的数据可供刷。提取内容用于显示
            VLog.v(TAG, "RefreshFrameThread started...");
            // This Paint and the draw filter are used only on hardware canvases; software draws
            // pass a null paint.
            Paint mPaint=new Paint();
            //对Paint进行设置
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            Canvas canvas  = null;
            //绘图过滤
            PaintFlagsDrawFilter mfd = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
            long currentTime = -1;
            long waitTime = 0;
            while(isRunning)
            {
                currentTime = System.currentTimeMillis();
                // Null means no decoded bitmap is ready; the loop then waits 5 ms, or until
                // stopThread notifies, and tries again.
                CacheBitmap cmap = decoder.getShowBitmap();
                if(VPlayerConfig.IS_SHOW_DECODER_LOG) {
                    Log.v(TAG, "getShowCacheBitmap cost = " + (System.currentTimeMillis() - currentTime)
                            + ", cmap == null : " + (cmap == null));
                }

                if(cmap == null) {
                    try
                    {
                        synchronized (lockObj) {
                            lockObj.wait(5);// 缓存没有数据，等待
                        }
                    } catch (InterruptedException e)
                    {
                    }
                    continue;
                }

                try {
                    if(isSurfaceCreate){
                        // While the surface is changing, up to six frames are skipped; the seventh
                        // resets the counter and draws. Skipped frames are still freed below.
                        if(isSurfaceChangeing && surfaceChangeWaitTime <6 ){
                            surfaceChangeWaitTime++;
                        }else{
                            surfaceChangeWaitTime = 0;
                            isSurfaceChangeing = false;
                            // A canvas kept locked from an earlier pass is posted before a new one
                            // is locked.
                            if (canvas != null) {
                                try {
                                    mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
                                } finally {
                                    canvas = null;
                                }
                            }
                            if (mSurfaceView.getHolder().getSurface().isValid()) {
                                boolean isHw = false;
                                // API 26 and later lock a hardware canvas; if that returns null,
                                // nothing is drawn this pass. Older versions lock a software
                                // canvas.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    canvas = mSurfaceView.getHolder().lockHardwareCanvas();
                                    if(canvas != null) {
                                        canvas.setDrawFilter(mfd);
                                        isHw = true;
                                        if(VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                            Log.v(TAG, "isHw");
                                        }
                                    }
                                } else {
                                    canvas = mSurfaceView.getHolder().lockCanvas();
                                }
                                if (canvas != null) {
                                    if ( cmap != null && cmap.bitmap != null && !(cmap.bitmap.isRecycled())) {// 数据有效
                                        long drawStartTime = System.currentTimeMillis();

                                        if (isMirrored) {
                                            //说明要左右倒转
                                            canvas.scale(-1, 1, mRectCanvas.width() / 2, mRectCanvas.height() / 2);
                                        }
                                        // A null source rectangle scales the whole bitmap into
                                        // mRectCanvas.
                                        canvas.drawBitmap(cmap.bitmap, null, mRectCanvas, isHw ? mPaint : null);
                                        if(VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                            Log.v(TAG, "cmap.dts  drawBitmap="+(System.currentTimeMillis() - drawStartTime));
                                        }

                                        if(VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                            // Frames are counted only when decoder logging is on,
                                            // so the per-second report reads zero otherwise.
                                            refreshNum++;
                                            Log.v(TAG, "cmap.dts=" + cmap.dts
                                                    + ", wTime = " + waitTime
                                                    + ", drawBitmap cost = " + (System.currentTimeMillis() - currentTime));
                                        }
                                    }
                                }
                                // A canvas is posted here only when the surface still exists and
                                // is not changing. Otherwise it is kept and posted at the start of
                                // the next draw, or when the thread ends.
                                if (isSurfaceCreate && !isSurfaceChangeing) {
                                    if (canvas != null) {
                                        mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
                                        canvas = null;
                                    }
                                }
                            } else if(VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                Log.v(TAG, "mSurfaceView.getHolder().getSurface().isValid()");
                            }
                        }
                    }
                    // The bitmap slot goes back to the decoder and the buffered count drops by
                    // one, whether or not the frame was drawn.
                    cmap.isFree = true;
                    if (decoder != null) {
                        decoder.validCacheBitmapNum--;
                    }

                    //这里开始计算需要等待最合适的时间。
                    synchronized (lockObj) {
                        // Example with FRAME_PERIOD 40, min 2 and max 10: one buffered frame adds
                        // 10, so a 15 ms pass waits min(40+10-15, 80) = 35 ms. Seven buffered
                        // frames subtract 20, giving a 5 ms wait. The cap is two periods.
                        int validCacheBitmapNum = decoder.validCacheBitmapNum;
                        int waitTimeOffset = 0;
                        // A negative count matches no branch and gets no offset.
                        if (validCacheBitmapNum < cachaMinFrame && validCacheBitmapNum >= 0) {
                            waitTimeOffset = decoder.FRAME_PERIOD / cacheAdjustFac;
                        } else if (validCacheBitmapNum > (cachaMaxFrame * 2 / 3)) {
                            waitTimeOffset = -decoder.FRAME_PERIOD / 2;
                        } else if (validCacheBitmapNum > (cachaMaxFrame / 2)) {
                            waitTimeOffset = -decoder.FRAME_PERIOD / 3;
                        }
                        //这里算出来的的值，就是要等待的时间。
                        waitTime = Math.min(decoder.FRAME_PERIOD +
                                        waitTimeOffset - (System.currentTimeMillis() - currentTime),
                                decoder.FRAME_PERIOD * 2);
                        if (waitTime > 0) {
                            long tempTime = System.currentTimeMillis();
                            // Sleeps half the remaining target at a time until at least waitTime
                            // has passed since tempTime, e.g. 35 ms sleeps 17 ms up to three
                            // times.
                            do {
                                VThreadUtil.sleep(waitTime / 2);
                            } while (System.currentTimeMillis() - tempTime < waitTime);
                        }
                    }
                }catch (Exception e) {
                    // Any failure in one pass is logged and the loop goes on with the next frame.
                    VLog.e(TAG, e);
                } finally {
                    if(VPlayerConfig.isShowDropFrameNum && countRefreshFrameTimer == null) {
                        countRefreshFrameTimer = new VTimer("log_refresh_num");
                        countRefreshFrameTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if(VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                    Log.e(TAG, "refreshNum num = " + refreshNum + ", validCacheBitmapNum = " + decoder.validCacheBitmapNum);
                                }
                                refreshNum = 0;
                            }
                        }, 1000, 1000);
                    }
                }

                if(VPlayerConfig.IS_SHOW_DECODER_LOG) {
                    Log.v(TAG, "runOneRoune cost = " + (System.currentTimeMillis() - currentTime)
                            + "，decoder.validCacheBitmapNum："+decoder.validCacheBitmapNum);
                }

                // Warns on each pass that leaves the decoder buffer empty.
                if (decoder.validCacheBitmapNum == 0){
                    Log.w(TAG,"no pic.");
                }
            }
            VLog.v(TAG, "RefreshFrameThread exit...");
            // A canvas still locked when the loop ends is posted so the surface is released.
            if (canvas != null) {
                try {
                    mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
            if(VPlayerConfig.isShowDropFrameNum && countRefreshFrameTimer != null) {
                VLog.v(TAG, "destory countRefreshFrameTimer.cancel() ");
                countRefreshFrameTimer.cancel();
                countRefreshFrameTimer = null;
            }
        }
    }

    /**
     * 判断surface是否初始化好了
     */
    private boolean isSurfaceVaild() {
        // check surface is valid
        if (null == mSurfaceView || null == mSurfaceView.getHolder()) {
            // Also returns false while the holder is still creating the surface. On success it
            // sets isSurfaceCreate as a side effect.
            return false;
        }
        if(mSurfaceView.getHolder().isCreating()) {
            return false;
        }
        if (!mSurfaceView.getHolder().getSurface().isValid()) {
            return false;
        }


        VLog.v(TAG,"mSurfaceView.isValid=true");
        isSurfaceCreate = true;
        return true;
    }

    @Override
    public void formatChanged(VMediaVideoFormater formater) {
        // The visible size is kept as given; the stored video size is rounded up to a multiple of
        // 8, e.g. 1078 becomes 1080 and 725 becomes 728.
        mVideoVisibleHeight = formater.height;
        mVideoVisibleWidth = formater.width;
        mVideoWidth = (mVideoVisibleWidth % 8 == 0) ? mVideoVisibleWidth :
                mVideoVisibleWidth + (8 - mVideoVisibleWidth % 8);
        mVideoHeight = (mVideoVisibleHeight % 8 == 0) ? mVideoVisibleHeight :
                mVideoVisibleHeight + (8 - mVideoVisibleHeight % 8);

        updateZoomMode();
    }

    @Override
    public void updateDecoderWidthAndHeight(int width,int height) {
        // Before init there is no decoder; the size is then set in init from surfaceParentWidth
        // and surfaceParentHeight.
        if (decoder != null){
            decoder.setDisplaySize(width,height);
        }
    }

    @Override
    public void onDecodeFristFrame(CacheBitmap getCacheBitmap) {
        // On the first frame since stop, marks the player as playing, raises the video-output
        // event and starts drawing, so frames appear without a call to play.
        if (!firstFameShowed){
            firstFameShowed = true;

            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
            VLog.v(TAG, "the tcp first frame is come.");
            EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, null);

            if (refreshFrameThread == null) {
                refreshFrameThread = new RefreshFrameThread("frame_refresh");
                refreshFrameThread.setPriority(Thread.MAX_PRIORITY - 2);
                refreshFrameThread.start();
            }
        }
    }

    @Override
    public void decodeEnd(int state) {
        // A zero state ends silently; any other value raises the same error event as a failed
        // setMediaPath.
        if (state != 0) {
            Bundle args = new Bundle();
            args.putBoolean("isOutFromVlc", true);
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, args);
        }
    }

    @Override
    public void setCachaBtimapFrame(int max, int min) {
        // Changes only the pacing thresholds; the decoder's bitmap buffer keeps its size.
        this.cachaMaxFrame = max;
        this.cachaMinFrame = min;
        VLog.v(TAG,"setCachaBtimapFrame max:"+cachaMaxFrame+" min:"+cachaMinFrame);
    }

    @Override
    public void setCachaBtimapFrame(int max, int min, int imgCache) {
        this.cachaMaxFrame = max;
        this.cachaMinFrame = min;
        this.imgCache = imgCache;

        // With a live decoder the buffer is resized and rebuilt now; otherwise init applies
        // imgCache later.
        if (decoder != null){
            decoder.CACHE_SIZE = imgCache;
            decoder.resetBitmapBuff();
            VLog.v(TAG,"reset bitmap list.");
        }

        VLog.v(TAG,"setCachaBtimapFrame max:"+cachaMaxFrame+" min:"+cachaMinFrame+" imgCache:"+imgCache);
    }

    @Override
    public long getCurTime() {
        // A live stream has no position or duration, so both report 0, and seekTo does nothing.
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void seekTo(long time) {
    }

    @Override
    public void setPreViewFrameRate(int i) {

    }

    @Override
    public void setAvDataPort(int data) {
        // The port is only stored here.
        avDataPort = data;
    }

    @Override
    public boolean snapshot(String path) {
        // Snapshots are not taken; the call always reports failure.
        return false;
    }
}
