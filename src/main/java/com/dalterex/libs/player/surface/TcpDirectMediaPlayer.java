/*
 * Plays a live video stream received over a long-lived UDP or TCP transport, using either a
 * hardware decoder that renders straight into the SurfaceView's surface or a software decoder
 * whose bitmaps a refresh thread draws onto a canvas. setMediaPath builds the connection info and,
 * on a background task, stops any prior session, waits for a valid surface in hardware mode, then
 * starts the transport (whose AVDataHandler feeds the decoder) and a DecoderThread. The decoder
 * reports back through IDecoderListener: formatChanged sets the video size, onDecodeFristFrame
 * marks playback and starts the refresh thread in software mode, and decodeEnd reports errors.
 * Fields such as curStatus, isDestry and isSurfaceCreate are shared between the UI thread, the
 * surface callbacks, the background task and the worker threads. stop tears down the transport and
 * threads, and destroy also detaches the surface callback and ends an initialised hardware
 * decoder.
 */
package com.dalterex.libs.player.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.comnutils.utils.VTimer;
import com.dalterex.libs.comnutils.utils.VasyncTaskUtil;
import com.dalterex.libs.player.AVDataHandler;
import com.dalterex.libs.player.MediaDecoderFactory;
import com.dalterex.libs.player.UnsupportPlayerException;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.player.VPlayerConst;
import com.dalterex.libs.player.abs.AbsSurfacePlayerLib;
import com.dalterex.libs.player.abs.IPreviewPlayerLib;
import com.dalterex.libs.transport.LongConnTransport;
import com.dalterex.libs.transport.TransportFactory;
import com.dalterex.libs.transport.exception.TransportUnInitiallizedException;
import com.dalterex.libs.transport.impl.tcp.TcpTransport;
import com.dalterex.libs.transport.impl.udp.UdpTransport;
import com.dalterex.libs.transport.model.ConnInfo;
import com.dalterex.libs.utils.decoder.AbsH264Decoder;
import com.dalterex.libs.utils.decoder.CacheBitmap;
import com.dalterex.libs.utils.decoder.DecoderThread;
import com.dalterex.libs.utils.decoder.IDecoderListener;
import com.dalterex.libs.utils.decoder.VMediaVideoFormater;
import com.dalterex.libs.vlc.EventHandler;

import java.util.TimerTask;

public class TcpDirectMediaPlayer extends AbsSurfacePlayerLib implements IDecoderListener, IPreviewPlayerLib {

    private static final String TAG = "TcpDirectMediaPlayer";

    /**
     * Created by init through MediaDecoderFactory and replaced each time init runs again. The
     * transport's data handler, the decode thread and the refresh thread all use it directly.
     */
    public AbsH264Decoder decoder;
    /**
     * Target time in milliseconds for one refresh pass; 33 ms gives about 30 drawn frames per
     * second before the cache-based adjustment is applied.
     */
    protected int FRAME_FRE = 33;
    /**
     * Counts drawn frames only while decoder logging is on; the once-a-second timer in the refresh
     * thread logs it and resets it to 0.
     */
    private int refreshNum;
    protected Rect mRectCanvas = new Rect();
    /**
     * Makes the first-frame event and its start-up work run once per session; stop and destroy
     * reset it.
     */
    private boolean firstFameShowed = false;

    /**
     * Created once by the first init and reused afterwards, while its data handler is rebuilt for
     * each new decoder. setMediaPath's task also locks on it so that overlapping start requests
     * run one after another.
     */
    private LongConnTransport avTransport;
    public boolean isTcpPause = false;

    private boolean isResetSurface = false;
    /**
     * True between surfaceCreated and surfaceDestroyed, or once isSurfaceVaild finds an already
     * valid surface; the refresh thread draws only while it is true.
     */
    public boolean isSurfaceCreate = false;

    /**
     * Set when the surface is destroyed or destroy is called, and cleared by setMediaPath; the
     * background start task checks it so it can give up waiting for a surface.
     */
    public boolean isDestry = false;
    /**
     * Non-null only between a successful start in setMediaPath and the next stop, so the catch
     * block can tell whether decoding had begun.
     */
    private DecoderThread decodeThread;
    private RefreshFrameThread refreshFrameThread;
    private VTimer countRefreshFrameTimer;
    /**
     * If fewer than cachaMinFrame bitmaps are ready (and the count is not negative), each wait
     * grows by addWaitTime; if more than cachaMaxFrame are ready, it shrinks by cutWaitTime.
     * Display therefore slows when the cache runs low and speeds up as it fills.
     */
    protected int cachaMaxFrame = 4;
    protected int cachaMinFrame = 3;
    protected int addWaitTime = 5;
    protected int cutWaitTime = -3;


    public TcpDirectMediaPlayer(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);

        mLocalSurfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                VLog.v(TAG, "--surfaceChanged--:width-" + width + ",height-" + height
                        + ",format:" + format + "mSurfaceView.getWidth():" + mSurfaceView.getWidth() + ",mSurfaceView.getHeight():" + mSurfaceView.getHeight());

                //Video visible cut off
                mRectCanvas.set(0, 0, width, height);
                // Clearing the flag lets the refresh thread draw again without waiting out the
                // rest of its skip count.
                isSurfaceChangeing = false;
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                VLog.v(TAG, "--surfaceCreated-- " + holder.getSurface().isValid());
                isSurfaceCreate = true;

                if (decoder != null && decoder.isHwDecode()) {
                    holder.getSurface().isValid();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Marking the player destroyed makes a pending start task stop waiting for a
                // surface; stop then halts the transport and both threads, since nothing can be
                // drawn.
                isSurfaceCreate = false;
                VLog.v(TAG, "--surfaceDestroyed--");
                isDestry = true;
                stop();
            }

        };

    }

    /**
     * isHwDecode picks the decoder kind that init asks the factory for.
     */
    public TcpDirectMediaPlayer(SurfaceView surfaceView, Context context, boolean isHwDecode) {
        this(surfaceView, context);
        this.isHwDecode = isHwDecode;
    }

    @Override
    public void init() {
        VLog.v(TAG, "init");
        // Besides registering the surface callback, init creates a fresh decoder and points the
        // transport's data handler at it. The transport is created only once: layer 2 from the
        // factory is cast to UdpTransport when UDP preview data is configured, otherwise layer 3
        // is cast to TcpTransport.
        mSurfaceView.getHolder().addCallback(mLocalSurfaceCallback);
        // The result is ignored; the call matters because it sets isSurfaceCreate when the surface
        // already existed before the callback was added.
        isSurfaceVaild();

        decoder = MediaDecoderFactory.getLiveDecoder(mContext, isHwDecode);

        decoder.init();

        decoder.setDecoderListener(this);

        if (avTransport == null) {
            if (VPlayerConfig.isUseUdpReceicePreviewData) {
                avTransport = (UdpTransport) TransportFactory.getTransportLayer(2);
            } else {
                avTransport = (TcpTransport) TransportFactory.getTransportLayer(3);
            }
        }
        avTransport.setDataHandler(new AVDataHandler(decoder));
    }

    @Override
    public int setMediaPath(final String path, int bit) throws UnsupportPlayerException {


        // Only a software decoder that has not been initialised is set up here; a hardware decoder
        // is set up in the background task once the surface is valid.
        if (decoder != null && !decoder.isInited && !decoder.isHwDecode()) {
            init();
        }
        final ConnInfo connInfo = new ConnInfo();
        connInfo.ipAddr = path;
        // UDP always uses udpAvDataPort. Otherwise a positive avDataPort wins, so with avDataPort
        // = 0 the port falls back to VPlayerConst.avDataPort.
        connInfo.port = VPlayerConfig.isUseUdpReceicePreviewData ? VPlayerConst.udpAvDataPort :
                avDataPort > 0 ? avDataPort : VPlayerConst.avDataPort;
        VLog.v(TAG, "LIVE set media:" + path  + ", connInfo.ipAddr = " + connInfo.ipAddr + ", connInfo.port = " + connInfo.port
         + ", VPlayerConst.avDataPort = " + VPlayerConst.avDataPort + ", avDataPort = " + avDataPort);

        curStatus = PLAYER_STATUS.PLAYER_PREPARING;
        isDestry = false;
        // The method returns 0 at once, while the connection runs on a background task; failures
        // are reported later as a MediaPlayerEncounteredError event rather than thrown.
        VasyncTaskUtil.asyncTaskExec(new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                try {
                    // Holding the transport's lock makes each stop-then-start sequence finish
                    // before another queued start begins.
                    synchronized (avTransport) {
                        // Stopping first tears down the previous session's transport and threads
                        // before new ones are created.
                        stop();

                        //在java层控制硬解，释放了硬解surface，需要在这里获取硬解surface
                        if (decoder != null && decoder.isHwDecode()) {

                            VLog.v(TAG, "@@@@@@@@@@@@ surface is valid:" + mSurfaceView.getHolder().getSurface().isValid());
                            // isDestry is checked before and after the wait, and the surface is
                            // polled every 20 ms, so a surface destroyed during the wait ends the
                            // task instead of starting playback.
                            if (isDestry) {
                                return null;
                            }
                            while (!isDestry && !mSurfaceView.getHolder().getSurface().isValid()) {
                                VThreadUtil.sleep(20);
                            }
                            if (isDestry) {
                                return null;
                            }
                            // init creates a new hardware decoder, which then receives the
                            // now-valid surface and this player as its listener.
                            init();
                            VLog.v(TAG, "decoder setSurface");
                            decoder.setSurface(mSurfaceView.getHolder().getSurface());
                            decoder.setDecoderListener(TcpDirectMediaPlayer.this);

                        }
                        // The handler is rebuilt because init may just have replaced the decoder
                        // that the old handler pointed at.
                        avTransport.setDataHandler(new AVDataHandler(decoder));
                        avTransport.init(connInfo);
                        avTransport.start();
                        decodeThread = new DecoderThread("decode_thread", decoder);

                        decodeThread.setPriority(Thread.MAX_PRIORITY);
                        decodeThread.start();
                        // Status stays PREPARING; onDecodeFristFrame moves it to PLAYING when the
                        // first frame arrives.
                        curStatus = PLAYER_STATUS.PLAYER_PREPARING;
                    }
                } catch (Exception e) {
                    boolean decodeStarted = decodeThread != null;
                    stop();
                    // A null decodeThread before stop() means the failure happened before decoding began.
                    if (!decodeStarted && decoder != null && decoder.isHwDecode()) {
                        //硬解硬codec找不到视频解码器时
                        VPlayerConfig.isSupportMdCodec = 0;
                        // Ends the hardware decoder; any exception from it is ignored so that the
                        // error event below is still sent.
                        try {
                            //根据decoder!=null且isInited来控制decode方法不能多次初始化
                            decoder.decodeEnd(0);
                        } catch (Exception e2) {
                        }
                    }
                    // Any start failure is logged and reported with the isOutFromVlc flag, like
                    // decoder errors in decodeEnd.
                    VLog.e(TAG, e);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isOutFromVlc", true);
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, bundle);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        });
        return 0;
    }

    @Override
    public void setAvDataPort(int port) {

    }

    @Override
    public void play() {
        VLog.v(TAG, "play");
        // The refresh thread is needed only for software decoding and is created only if none is
        // running; status becomes PLAYING even before a frame has arrived.
        if (refreshFrameThread == null && decoder != null && !decoder.isHwDecode()) {
            refreshFrameThread = new RefreshFrameThread("frame_refresh");
            refreshFrameThread.setPriority(Thread.NORM_PRIORITY + 3);
            refreshFrameThread.start();
        }
        curStatus = PLAYER_STATUS.PLAYER_PLAYING;
    }

    @Override
    public void seekTo(long pos) {

    }

    @Override
    public void pause() {
        // Only the refresh thread is stopped; the transport and decode thread keep running.
        VLog.v(TAG, "pause");
        isTcpPause = true;
        if (refreshFrameThread != null) {
            refreshFrameThread.stopThread();
            refreshFrameThread = null;
        }
        curStatus = PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public long getCurTime() {
        // A live stream has no timeline here, so position and duration both report 0.
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void stop() {
        VLog.v(TAG, "stop");
        // A transport that was never initialised makes stop(false) throw; the exception is printed
        // and ignored, so stop can be called before any session has started.
        if (avTransport != null) {
            try {
                avTransport.stop(false);
            } catch (TransportUnInitiallizedException e) {
                e.printStackTrace();
            }
        }
        if (refreshFrameThread != null) {
            refreshFrameThread.stopThread();
            refreshFrameThread = null;
        }

        if (decodeThread != null) {
            decodeThread.stopDecode();
            decodeThread = null;
        }
        curStatus = PLAYER_STATUS.PLAYER_IDLE;
        firstFameShowed = false;
        uiHandler.removeMessages(1);
    }

    @Override
    public void destroy() {
        VLog.v(TAG, "destory");
        isDestry = true;
        stop();

        if (mSurfaceView != null) {
            mSurfaceView.getHolder().removeCallback(mLocalSurfaceCallback);
        }

        // stop does not end the hardware decoder, so destroy ends it here, and only if it was
        // initialised.
        if (decoder != null && decoder.isHwDecode() && decoder.isInited) {
            VLog.v(TAG, "decodeThread==null,decoder decodeEnd");
            try {
                decoder.decodeEnd(0);
            } catch (Exception e) {
            }
        }

        curStatus = PLAYER_STATUS.PLAYER_IDLE;
        firstFameShowed = false;
    }

    @Override
    public boolean isPlaying() {
        return curStatus == PLAYER_STATUS.PLAYER_PLAYING ? true : false;
    }

    @Override
    public boolean isPause() {
        return curStatus == PLAYER_STATUS.PLAYER_PAUSE ? true : false;
    }

    /**
     * Returns false while the holder is still creating the surface. When the surface is valid it
     * sets isSurfaceCreate to true, but it never sets it to false.
     */
    private boolean isSurfaceVaild() {
        if (mSurfaceView != null && mSurfaceView.getHolder() != null) {
            if (mSurfaceView.getHolder().isCreating()) {
                return false;
            }
            if (mSurfaceView.getHolder().getSurface().isValid()) {
                VLog.v(TAG, "mSurfaceView.isValid=true");
                isSurfaceCreate = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void formatChanged(VMediaVideoFormater data) {
        mVideoVisibleHeight = data.height;
        mVideoVisibleWidth = data.width;
        // The coded size is rounded up to a multiple of 8 while the visible size keeps the raw
        // value: a width of 1366 gives 1366 % 8 = 6, so 2 is added for 1368, and 720 stays 720.
        mVideoWidth = mVideoVisibleWidth + (mVideoVisibleWidth % 8 == 0 ? 0 : 8 - (mVideoVisibleWidth % 8));
        mVideoHeight = mVideoVisibleHeight + (mVideoVisibleHeight % 8 == 0 ? 0 : 8 - (mVideoVisibleHeight % 8));
        updateZoomMode();
    }

    @Override
    public void onDecodeFristFrame(CacheBitmap data) {
        // Runs its body once per session, marking playback and firing MediaPlayerVout.
        if (!firstFameShowed) {
            firstFameShowed = true;
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
            VLog.v(TAG, "the tcp first frame is come.");
            EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, null);
            // play also starts this thread; whichever call comes first starts it, and the null
            // check stops a second one from being created.
            if (refreshFrameThread == null && decoder != null && !decoder.isHwDecode()) {
                refreshFrameThread = new RefreshFrameThread("frame_refresh");
                refreshFrameThread.setPriority(Thread.NORM_PRIORITY + 3);
                refreshFrameThread.start();
            }
        }
    }

    @Override
    public void decodeEnd(final int state) {
        // State 0 counts as a normal end. Any other state posts an error that also carries the
        // current connection's address and port when the transport has them.
        if (state != 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOutFromVlc", true);
            if (avTransport != null && avTransport.getConInfo() != null) {
                ConnInfo connInfo = avTransport.getConInfo();
                bundle.putString("playingurl", connInfo.ipAddr);
                bundle.putInt("playingport", connInfo.port);
            }
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, bundle);
        }
    }

    /**
     * Runs on the UI thread through the global handler, and does nothing if that handler is null.
     * Hiding and re-showing the view, with the callback registered again, makes the surface be
     * recreated.
     */
    public void resetSurface() {
        isResetSurface = true;
        if (VPlayerConfig.getInstance().globalUiHanlder != null) {
            VPlayerConfig.getInstance().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    if (mSurfaceView != null && mSurfaceView.getHolder() != null) {
                        mSurfaceView.getHolder().removeCallback(mLocalSurfaceCallback);
                        mSurfaceView.setVisibility(View.GONE);
                        mSurfaceView.getHolder().addCallback(mLocalSurfaceCallback);
                        mSurfaceView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public boolean snapshot(String fileName) {
        return false;
    }

    @Override
    public void setCachaBtimapFrame(int min, int max) {

    }

    @Override
    public void setPreViewFrameRate(int fps) {

    }

    @Override
    public void setCachaBtimapFrame(int min, int max, int defaultWaitTime) {

    }

    /**
     * Drawing loop for software decoding: each pass takes a ready bitmap from the decoder, draws
     * it scaled to mRectCanvas, returns it to the cache, then waits out the frame time or asks the
     * decoder to drop images when it runs late.
     */
    private class RefreshFrameThread extends Thread {

        /**
         * Cleared by stopThread; checked at the top of each pass, so the current pass always
         * finishes first.
         */
        private boolean isRunning = true;

        private Object lockObj = new Object();

        public RefreshFrameThread(String name) {
            super(name);
        }

        /**
         * notify wakes the 5 ms wait used when no bitmap is ready, so the loop can exit sooner;
         * the timed wait at the end of a pass does not use lockObj and always runs to its end.
         */
        public void stopThread() {
            isRunning = false;
            synchronized (lockObj) {
                lockObj.notify();
            }
        }

        @Override
        public void run() {
            VLog.v(TAG, "RefreshFrameThread started...");

            // The canvas lives outside the loop because a pass can leave it locked for the next
            // pass, or for the exit code, to post.
            CacheBitmap cmap = null;
            Canvas canvas = null;
            long wTime = 0;
            while (isRunning) {
                long start = System.currentTimeMillis();

                cmap = decoder.getShowBitmap();

                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                    Log.v(TAG, "getShowCacheBitmap cost = " + (System.currentTimeMillis() - start) + ", cmap == null : " + (cmap == null));
                }
                // With no bitmap ready the loop waits up to 5 ms and tries again, without touching
                // the cache count.
                if (cmap == null) {
                    try {
                        synchronized (lockObj) {
                            lockObj.wait(5);
                        }
                    } catch (InterruptedException e) {
                    }

                    continue;
                }
                try {
                    // With no surface nothing is drawn, but the bitmap is still handed back below,
                    // so decoding can go on.
                    if (isSurfaceCreate) {
                        boolean isSurfaceCanDraw = true;
                        // While the surface is changing, up to 6 passes skip drawing: the count
                        // goes from 0 to 6, and the seventh pass clears the flag and draws anyway.
                        if (isSurfaceChangeing && surfaceChangeWaitTime < 6) {
                            surfaceChangeWaitTime++;
                            isSurfaceCanDraw = false;
                        } else {
                            surfaceChangeWaitTime = 0;
                            isSurfaceChangeing = false;
                            isSurfaceCanDraw = true;
                        }
                        if (isSurfaceCanDraw) {

                            // A canvas left locked by an earlier pass is posted first, so no more
                            // than one canvas is locked at a time.
                            if (canvas != null) {
                                mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
                            }
                            if (mSurfaceView.getHolder().getSurface().isValid()) {
                                canvas = mSurfaceView.getHolder().lockCanvas();
                                if (canvas != null) {
                                    if (cmap != null && cmap.bitmap != null && !cmap.bitmap.isRecycled()) {
                                        long drawStart = System.currentTimeMillis();
                                        // A null source rectangle draws the whole bitmap, scaled
                                        // to fill the surface rectangle set in surfaceChanged.
                                        canvas.drawBitmap(cmap.bitmap, null, mRectCanvas, null);
                                        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                            Log.v(TAG, "cmap.dts  drawBitmap=" + (System.currentTimeMillis() - drawStart));
                                        }
                                        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                            refreshNum++;
                                            Log.v(TAG, "cmap.dts=" + cmap.dts + ", wTime = " + wTime + ", drawBitmap cost = " + (System.currentTimeMillis() - start));
                                        }
                                    }
                                    // If the surface started changing during the draw, the canvas
                                    // stays locked and is posted at the start of the next drawing
                                    // pass, or when the thread ends.
                                    if (isSurfaceCreate && !isSurfaceChangeing) {
                                        mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
                                        canvas = null;
                                    }
                                }
                            } else {
                                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                    Log.v(TAG, "mSurfaceView.getHolder().getSurface().isValid()");
                                }
                            }
                        }
                    }
                    // Hands the bitmap back to the decoder's cache and lowers the ready count
                    // that drives the wait and drop logic below.
                    cmap.isFree = true;
                    decoder.validCacheBitmapNum--;

                    //wait
                    long adjustWaitTime = 0;
                    // Example: with 2 bitmaps ready, a 10 ms pass waits 33 - 10 + 5 = 28 ms; with
                    // 6 ready it waits 33 - 10 - 3 = 20 ms.
                    if (decoder.validCacheBitmapNum < cachaMinFrame && decoder.validCacheBitmapNum >= 0) {
                        adjustWaitTime = addWaitTime;
                    } else if (decoder.validCacheBitmapNum > cachaMaxFrame) {
                        adjustWaitTime = cutWaitTime;
                    }

                    // A negative result means the pass overran its frame time and feeds the
                    // lateness tiers below.
                    wTime = FRAME_FRE - (System.currentTimeMillis() - start) + adjustWaitTime;
                    synchronized (lockObj) {
                        if (wTime > 0) {
                            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                Log.v(TAG, "before lockObj.wait wTime = " + wTime + " adjustTime = " + adjustWaitTime);
                            }
                            long waitStart = System.currentTimeMillis();
                            // busy-wait for the remaining frame time, at most one second
                            while ((System.currentTimeMillis() - waitStart) < wTime) {
                                if ((System.currentTimeMillis() - waitStart) > 1000) {
                                    break;
                                }
                            }
                            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                Log.v(TAG, "after lockObj.wait wTime = " + wTime + " cost:" + (System.currentTimeMillis() - waitStart));
                            }

                        } else if (wTime < -20) {
                            if (decoder.validCacheBitmapNum >= 5) {
                                decoder.refrshBitmapSlowNum = 0;
                                decoder.isNeedDropImage = true;
                                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                    Log.v(TAG, "show slow wTime 111 = " + wTime + ", need drop image.");
                                }
                            }
                        } else if (wTime < -10) {
                            // Between 10 and 20 ms late, the shared slow counter must reach 3
                            // before a drop is requested; three passes at -15 with 5 cached count
                            // 1, 2, 3 and then set the flag.
                            if (decoder.validCacheBitmapNum >= 5) {

                                decoder.refrshBitmapSlowNum++;
                                if (decoder.refrshBitmapSlowNum >= 3) {
                                    decoder.refrshBitmapSlowNum = 0;
                                    decoder.isNeedDropImage = true;
                                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                        Log.v(TAG, "show slow wTime 222 = " + wTime + ", need drop image.");
                                    }
                                }
                            }
                        } else if (wTime < -5) {

                            // Between 5 and 10 ms late needs 4 slow passes. On-time passes do not
                            // reset the counter, so slow passes across all tiers add up.
                            if (decoder.validCacheBitmapNum >= 5) {
                                decoder.refrshBitmapSlowNum++;
                                if (decoder.refrshBitmapSlowNum >= 4) {
                                    decoder.refrshBitmapSlowNum = 0;
                                    decoder.isNeedDropImage = true;
                                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                        Log.v(TAG, "show slow wTime 333 = " + wTime + ", need drop image.");
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                } finally {
                    // The timer is created once, on the first pass with the setting on; it starts
                    // after 1 s and then logs and resets refreshNum every second.
                    if (VPlayerConfig.isShowDropFrameNum && countRefreshFrameTimer == null) {
                        countRefreshFrameTimer = new VTimer("log_refresh_num");
                        countRefreshFrameTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                    Log.e(TAG, "refreshNum num = " + refreshNum + ", validCacheBitmapNum = " + decoder.validCacheBitmapNum);
                                }
                                refreshNum = 0;
                            }
                        }, 1000, 1000);
                    }
                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                        Log.v(TAG, "runOneRoune cost = " + (System.currentTimeMillis() - start));
                    }
                }
            }

            VLog.v(TAG, "RefreshFrameThread exit...");

            // Posts a canvas left locked by the last pass so that the surface is not left locked
            // after the thread ends.
            if (canvas != null) {
                try {
                    mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }

            // The timer field is shared, so clearing it lets the next refresh thread create a new
            // timer.
            if (VPlayerConfig.isShowDropFrameNum && countRefreshFrameTimer != null) {
                VLog.v(TAG, "destory countRefreshFrameTimer.cancel() ");
                countRefreshFrameTimer.cancel();
                countRefreshFrameTimer = null;
            }
        }
    }
}
