/*
 * Receives compressed video packets from demuxer callbacks, queues them in a fixed ring of direct
 * buffers, decodes them on a dedicated thread and paints the pictures onto a SurfaceView. There
 * are two producers: one listener receives byte arrays, and the other is told a size and copies
 * that many bytes from a shared direct buffer. DecoderThread is the single consumer. It either
 * feeds a MediaCodec that renders straight to the surface, or turns packets into bitmaps in a
 * small cache array that RefreshFrameThread draws in timestamp order at a paced rate. The ring
 * positions, the atomic counters and the public status flags are shared across these threads. init
 * must run before setMediaPath starts the threads, and stop polls the flags before it releases the
 * decoders and buffers.
 */
package com.dalterex.libs.player.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.player.UnsupportPlayerException;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.player.abs.AbsSurfacePlayerLib;
import com.dalterex.libs.player.abs.IPreviewPlayerLib;
import com.dalterex.libs.utils.decoder.CacheBitmap;
import com.dalterex.libs.utils.decoder.H264SimpleDecoder;
import com.dalterex.libs.utils.demuxer.IDemuxer;
import com.dalterex.libs.vlc.EventHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class RtspMcoderPlayerLib extends AbsSurfacePlayerLib implements IPreviewPlayerLib {
    private final static String TAG = "RtspMcoderPlayerLib";
    /**
     * Set when the surface is destroyed and cleared by init and setMediaPath; doMediaCodecDecode
     * returns at once while it is set.
     */
    public boolean isDestroy = false;
    /**
     * Loop condition of both worker threads. stop sets it, and the decoder thread sets it on
     * interrupt; the listeners ignore data while it is set.
     */
    public boolean isToStopPlay = false;

    /**
     * Set by setMediaPath. While it is set, stop first waits up to 3 seconds for the worker flags
     * below to clear, then clears it.
     */
    public boolean isStarting = true;
    /**
     * True until init runs and again after stop. stop returns at once while it is true, and the
     * byte-array listener drops packets.
     */
    public boolean isStopped = true;
    /**
     * Each of these three flags starts true. A worker clears its own flag when its run loop begins
     * and sets it on exit; stop polls them.
     */
    public boolean isDecodeStopped = true;
    public boolean isRendStopped = true;
    /**
     * Cleared by setMediaPath itself, since no demuxer thread is started there.
     */
    public boolean isDemuxStopped = true;

    private RefreshFrameThread renderThread;
    private DecoderThread decoderThread;
    private DemuxerThread demuxerThread;

    /**
     * Software NAL decoder whose destWidth and destHeight fix the pixel size of its output. stop
     * sets it to null, which is how setMediaPath knows it must call init again.
     */
    public H264SimpleDecoder rtspDemuxer;
    private String playPath;
    /**
     * Number of bitmap slots the software path can hold between decoding and drawing.
     */
    public final static int IMG_CACHE_SIZE = 10;
    /**
     * Ring length; both read and write positions wrap modulo this value, so 19 + 1 returns to slot
     * 0.
     */
    private static final int MAX_DECODE_DATA_BUFFER_NUM = 20;
    /**
     * Initial capacity of each ring slot, 512000 bytes; slots are replaced with larger buffers
     * when a packet does not fit.
     */
    private static final int DFT_NALU_BUFFER_SIZE = 500 * 1024;

    /**
     * Ring of packet buffers. The producer advances curWriteBufPos and the decoder thread advances
     * curReadBufPos, and curToDecodeDataNum counts the filled slots between them. It is null
     * before init and after stop.
     */
    private ArrayList<ByteBuffer> toDecodeDataList;
    /**
     * Staging buffer the JNI listener copies from; its capacity is also the largest packet
     * cacheToDecodeData accepts.
     */
    private final ByteBuffer jniShareBuffer = ByteBuffer.allocateDirect(10493952);

    //////////////////////////HW Decoder
    private MediaCodec mcDecoder;
    /**
     * Buffer arrays fetched when the codec starts; the output array is fetched again on
     * INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    /**
     * Reused by every dequeueOutputBuffer call; its flags are checked for end of stream after each
     * one.
     */
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    //////////////////////////end of HW Decoder
    private long lastTime = System.currentTimeMillis();
    /**
     * Destination rectangle for every drawn frame, sized to the surface by surfaceChanged;
     * mirroring flips around its centre.
     */
    protected Rect mRectCanvas = new Rect();
    /**
     * Picture slots for the software path. A slot with isFree false holds a frame waiting to be
     * drawn, and the renderer frees it after drawing.
     */
    public CacheBitmap[] cacheBitmapArray = null;
    /**
     * Pacing thresholds for the renderer, set by setCachaBtimapFrame(max, min). With 2 and 10,
     * fewer than 2 queued frames slows drawing down, more than 6 speeds it up by half a period and
     * more than 5 by a third.
     */
    private int cachaMinFrame = 2;
    private int cachaMaxFrame = 10;
    /**
     * Frames per second and the derived period in milliseconds are always updated together; 30 fps
     * gives 1000 / 30 = 33 ms by integer division.
     */
    private int FRAME_FRE_SEC = 30;
    public int FRAME_PERIOD = 1000 / FRAME_FRE_SEC;
    private int curWriteBufPos = 0;
    private int curReadBufPos = 0;
    /**
     * Filled, unread ring slots. The producers increment it after copying, and the decode methods
     * decrement it once a packet is consumed.
     */
    private final AtomicInteger curToDecodeDataNum = new AtomicInteger(0);
    /**
     * Count of non-free bitmap slots. doFFmpegDecode increments it, the renderer decrements it
     * after drawing, and the renderer's wait time depends on it.
     */
    private final AtomicInteger validCacheBitmapNum = new AtomicInteger(0);
    /**
     * Default picture size used to build the decoders until onVideoInfo reports the real size.
     */
    private int widthVideo = 848;
    private int heightVideo = 480;
    /**
     * Running frame index from which both decode paths derive synthetic timestamps.
     */
    private long decodeCount = 0;
    /**
     * Last software timestamp issued, so the next one can be forced above it.
     */
    private long lastFramePts = -1;
    /**
     * Makes the MediaPlayerVout event fire only once, for the first decoded picture after each
     * init.
     */
    private boolean isFirstFrameHasOut = false;
    public boolean isFirstIFrameDataReceived = false;
    /**
     * Taken from each incoming packet: 1 sends the packet through the NAL decoder, and 0 decodes
     * it with BitmapFactory as a complete image.
     */
    private int curRtsEncodeType = 1;
    /**
     * While set, getShowCacheBitmap returns null, so the renderer does not free slots that a
     * snapshot is copying.
     */
    private boolean isSnapshoting = false;

    /**
     * The decoder thread waits on this monitor when the ring is empty. The producers notify it
     * when the first packet arrives, and stop notifies it so the thread can see the stop flag.
     */
    private final Object dataDecoderLock = new Object();
    /////////////////////////////////////////////
    //for test start
    private final static String PREVIEW_SAVE_FILE =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/264File/";
    /**
     * State for the file-dumping helpers at the end of the class: the open stream, the current
     * file and the name stem numbered by fileNum.
     */
    private FileOutputStream fos;
    private File saveFile;
    private final String fileName = "h264-jl";

    //for test end
    /////////////////////////////////////////////
    //fields used for demuxer
    private final IDemuxer.SimpleDemuxDataListener simpleDemuxDataSinker =
            new IDemuxer.SimpleDemuxDataListener() {
                // Copies each packet into the next ring slot and wakes the decoder, or drops the
                // packet when the ring is full.
                @Override
                public void onVideo(
                        int encodeType,
                        byte[] data,
                        long sequence,
                        long timestamp,
                        int frameFre) {
                    // Packets are ignored before init, after stop and while a stop is in progress.
                    if (isStopped || isToStopPlay || toDecodeDataList == null) {
                        return;
                    }
                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                        Log.v(TAG, "new data coming," +
                                "size:" + data.length +
                                ",sequence:" + sequence +
                                ",timestamp:" + timestamp +
                                ",type:" + CommonUtil.getH264FrameType(data));
                    }
                    // The encode type is read from every packet, so the decode path can switch in
                    // the middle of a stream.
                    curRtsEncodeType = encodeType;
                    // A non-positive rate keeps the previous one; a rate of 25, for example, gives
                    // a 40 ms period.
                    if (frameFre > 0) {
                        FRAME_FRE_SEC = frameFre;
                        FRAME_PERIOD = 1000 / FRAME_FRE_SEC;
                    }
                    // A full ring drops the packet, so unread slots are never overwritten.
                    if (curToDecodeDataNum.get() >= toDecodeDataList.size()) {
                        Log.w(TAG, " drop frame, cur to dec num:" + curToDecodeDataNum.get());
                        return;
                    }
                    // The slot's limit is used as its usable size. A packet that does not fit gets
                    // a new slot of at least 1024000 bytes, so a 600000-byte packet gets a
                    // 1024000-byte buffer that later packets can reuse.
                    ByteBuffer cacheData = toDecodeDataList.get(curWriteBufPos);
                    if (cacheData.limit() < data.length) {
                        cacheData = ByteBuffer.allocateDirect(
                                Math.max(data.length, 1024000));
                        toDecodeDataList.set(curWriteBufPos, cacheData);
                    }
                    // Writing starts at position 0. After the put, position equals the packet
                    // length, and doFFmpegDecode uses that as the length for BitmapFactory.
                    cacheData.rewind();
                    cacheData.put(data, 0, data.length);
                    // The count is incremented only after the copy and the advance, so the decoder
                    // never reads a slot before it is filled.
                    curWriteBufPos = ((curWriteBufPos + 1) % MAX_DECODE_DATA_BUFFER_NUM);
                    int curDataNum = curToDecodeDataNum.incrementAndGet();
                    // When the count reaches the ring size, the ring is full. This is only logged
                    // here, and the next packet is dropped above.
                    if (curDataNum >= toDecodeDataList.size()) {
                        Log.w(TAG, " drop frame, cur to dec num:" + curDataNum);
                    }
                    // The decoder only waits when the ring is empty, so a wake-up is needed only
                    // when the first packet arrives.
                    if (curToDecodeDataNum.get() == 1) {
                        synchronized (dataDecoderLock) {
                            dataDecoderLock.notify();
                        }
                    }
                }
            };

    /**
     * Receives packets that native code has already written into jniShareBuffer, together with
     * their size and whether they are key frames.
     */
    private final IDemuxer.JniDemuxDataListener jniDemuxDataListener =
            new IDemuxer.JniDemuxDataListener() {
                // Once the ring nears full, this stays set and discards every non-key frame until
                // a key frame finds room, so decoding restarts on a key frame.
                boolean isStartDrop = false;
                @Override
                public void onRevData(int size, boolean isKeyFrame) {
                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                        VLog.v(TAG, "new data coming," +
                                "size:" + size +
                                ",curDataNum:" + curToDecodeDataNum +
                                ", is I frame:" + isKeyFrame);
                    }
                    if (isToStopPlay) {
                        return;
                    }
                    // A size of -1 is reported as a player error event, and a size of 0 is
                    // ignored.
                    if (size == -1) {
                        EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, null);
                    } else if (size > 0) {
                        //deal with drop a frame
                        if (!isStartDrop && curToDecodeDataNum.get() < MAX_DECODE_DATA_BUFFER_NUM - 1) {
                            cacheToDecodeData(size);
                        } else {
                            isStartDrop = true;
                            if (isKeyFrame && curToDecodeDataNum.get() < MAX_DECODE_DATA_BUFFER_NUM) {
                                isStartDrop = false;
                                // Only this recovery path marks that a key frame has been
                                // received.
                                isFirstIFrameDataReceived = true;
                                cacheToDecodeData(size);
                            } else {
                                VLog.w(TAG, "data buffer overflow!!!");
                            }
                        }
                        if (curToDecodeDataNum.get() == 1) {
                            synchronized (dataDecoderLock) {
                                dataDecoderLock.notify();
                            }
                        }
                    }
                }

                @Override
                public void onVideoInfo(int width, int height, int pixFormat) {
                    VLog.v(TAG, "video info from ffmpeg, video width:" + width +
                            ",height:" + height +
                            ",clolor format:" + pixFormat);
                    if (width > 0 && height > 0) {
                        widthVideo = width;
                        heightVideo = height;
                    }
                }
            };
    private int fileNum = 1;

    /**
     * Registers a surface callback that tracks whether the surface exists and its size, both of
     * which the renderer reads before drawing.
     */
    public RtspMcoderPlayerLib(SurfaceView surfaceView, Context cxt) {
        super(surfaceView, cxt);
        mLocalSurfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                VLog.v(TAG, "--surfaceCreated-- " + holder.getSurface().isValid());
                isSurfaceCreate = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                VLog.v(TAG, "--surfaceChanged--:" +
                        "width-" + width +
                        ",height-" + height +
                        ",format:" + format +
                        ",mSurfaceView.getWidth():" + mSurfaceView.getWidth() +
                        ",mSurfaceView.getHeight():" + mSurfaceView.getHeight());
                // Frames are scaled to fill the whole surface, because the draw call targets this
                // rectangle.
                mRectCanvas.set(0, 0, width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                isSurfaceCreate = false;
                VLog.v(TAG, "--surfaceDestroyed--");
                // Marks the player destroyed so that hardware decoding stops feeding a surface
                // that no longer exists.
                isDestroy = true;
            }
        };
        mSurfaceView.getHolder().addCallback(mLocalSurfaceCallback);
    }

    /**
     * Builds the NAL decoder, fills the packet ring and prepares either a MediaCodec or the bitmap
     * slots, then clears the stop flags so the listeners accept data.
     */
    @Override public void init() {
        VLog.v(TAG, "init");
        rtspDemuxer = new H264SimpleDecoder();
        // 初始化大小，创建cachebitmap时需要知道图片大小
        rtspDemuxer.destWidth = widthVideo;
        rtspDemuxer.destHeight = heightVideo;
        rtspDemuxer.init();
        // All 20 ring slots are allocated up front at 512000 bytes each.
        toDecodeDataList = new ArrayList<ByteBuffer>(MAX_DECODE_DATA_BUFFER_NUM);
        for (int iloop=0; iloop<MAX_DECODE_DATA_BUFFER_NUM; iloop++) {
            toDecodeDataList.add(ByteBuffer.allocateDirect(DFT_NALU_BUFFER_SIZE));
        }
        curWriteBufPos = 0;
        curReadBufPos = 0;
        curToDecodeDataNum.set(0);
        isFirstFrameHasOut = false;
        isFirstIFrameDataReceived = false;
        // The MediaCodec is configured to render onto the SurfaceView's surface. A failure here is
        // logged but not rethrown.
        if (isHwDecode) {
            try {
                displayDecoders();
                mcDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                MediaFormat format = MediaFormat.createVideoFormat(
                        MediaFormat.MIMETYPE_VIDEO_AVC, widthVideo, heightVideo);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                mcDecoder.configure(
                        format,
                        mSurfaceView.getHolder().getSurface(),
                        null, 0);
            } catch (Exception e) {
                VLog.e(TAG, e.getMessage());
            }
        } else {
            // Only the slot objects are created here; doFFmpegDecode creates each bitmap when it
            // first fills the slot or when the picture size changes.
            cacheBitmapArray = new CacheBitmap[IMG_CACHE_SIZE];
            for (int i = 0; i < IMG_CACHE_SIZE; i++) {
                CacheBitmap bitmap = new CacheBitmap();
                cacheBitmapArray[i] = bitmap;
            }
        }
        isStopped = false;
        isToStopPlay = false;
        isDestroy = false;
    }

    /**
     * On API 21 and above, logs the names of all decoder-capable codecs.
     */
    private void displayDecoders() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] infos = list.getCodecInfos();
            StringBuilder builder = new StringBuilder();
            for (MediaCodecInfo info : infos) {
                if (!info.isEncoder()) {
                    builder.append(info.getName());
                    builder.append("\n");
                }
            }
            VLog.v(TAG, "HW Decoders:\n" + builder.toString());
        }
    }

    /**
     * The listener that a demuxer should call with byte-array packets.
     */
    public IDemuxer.SimpleDemuxDataListener getSimpleDemuxDataSinker() {
        return simpleDemuxDataSinker;
    }

    @Override
    public int setMediaPath(String mediaPath, int mStartPos)
            throws UnsupportPlayerException {
        isStarting = true;
        // Forces the software path before init runs, so init builds bitmap slots rather than a
        // MediaCodec.
        isHwDecode = false;
        // init runs only on the first call or after stop has set the decoder to null.
        if (rtspDemuxer == null) {
            init();
        }
        playPath = mediaPath;
        VLog.v(TAG, "LIVE set media:" + playPath);
        curStatus = AbsPlayerLib.PLAYER_STATUS.PLAYER_PREPARING;
        isDestroy = false;
        // If starting the threads throws, the player is stopped, marked as errored and an error
        // event is sent; the method returns 0 in every case.
        try {
            if (isHwDecode) {
                mcDecoder.start();
                inputBuffers = mcDecoder.getInputBuffers();
                outputBuffers = mcDecoder.getOutputBuffers();
            } else {
                // The render thread is needed only in the software path, because MediaCodec draws
                // its own output to the surface.
                renderThread = new RefreshFrameThread("my_render_refresh");
                renderThread.setPriority(Thread.MAX_PRIORITY - 2);
                renderThread.start();
            }
            // The decoder thread gets the highest priority and the renderer two steps lower.
            decoderThread = new DecoderThread("my_decoder_thread");
            decoderThread.setPriority(Thread.MAX_PRIORITY);
            decoderThread.start();
            isDemuxStopped = false;
            curStatus = AbsPlayerLib.PLAYER_STATUS.PLAYER_PLAYING;
        } catch (Exception e) {
            VLog.e(TAG, e);
            stop();
            curStatus = AbsPlayerLib.PLAYER_STATUS.PLAYER_ERR;
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, null);
        }
        return 0;
    }

    @Override
    public void mirror() {
        isMirrored = !isMirrored;
    }

    @Override
    public synchronized void stop() {
        if (isStopped) {
            return;
        }
        VLog.v(TAG, "... start to stop!!");
        // A stop right after starting waits up to 3000 ms, in 50 ms steps, until every worker flag
        // has cleared, so the threads are running before they are told to end.
        if (isStarting) {
            int waitStartCnt = 0;
            while ((waitStartCnt < 3000) &&
                    (isDecodeStopped || isRendStopped || isDemuxStopped)) {
                VThreadUtil.sleep(50);
                waitStartCnt += 50;
            }
            if (waitStartCnt >= 3000) {
                VLog.e(TAG, "full start timeout");
            }
            isStarting = false;
        }
        // The flag is set before the threads are woken, so each woken loop sees it and exits.
        isToStopPlay = true;
        if (renderThread != null) {
            renderThread.stopThread();
            renderThread = null;
        }
        if (decoderThread != null) {
            // Wakes a decoder thread that is blocked on an empty ring.
            synchronized (dataDecoderLock) {
                dataDecoderLock.notify();
            }
            decoderThread = null;
        }

        // Waits up to 5000 ms for both loops to end before the decoder is destroyed and the
        // bitmaps they use are recycled.
        int waitStopCnt = 0;
        while ((waitStopCnt < 5000) && (!isDecodeStopped || !isRendStopped)) {
            VThreadUtil.sleep(50);
            waitStopCnt += 50;
        }
        if (waitStopCnt >= 5000) {
            VLog.e(TAG, "stop decoder timeout");
        }
        if (rtspDemuxer != null) {
            rtspDemuxer.destory();
            rtspDemuxer = null;
        }

        if (mcDecoder != null) {
            // MediaCodec.stop is called only on API 16 and above; release is called on every
            // version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mcDecoder.stop();
            }
            mcDecoder.release();
            mcDecoder = null;
        }

        // Each bitmap is recycled and set to null; the renderer skips recycled bitmaps.
        if (cacheBitmapArray != null) {
            for (CacheBitmap cmap : cacheBitmapArray) {
                if (cmap != null && cmap.bitmap != null) {
                    cmap.bitmap.recycle();
                    cmap.bitmap = null;
                }
            }
        }
        curWriteBufPos = 0;
        curReadBufPos = 0;
        curToDecodeDataNum.set(0);
        curStatus = AbsPlayerLib.PLAYER_STATUS.PLAYER_STOP;
        validCacheBitmapNum.set(0);
        // With the ring set to null, the byte-array listener drops late packets instead of writing
        // into a ring that is gone.
        toDecodeDataList = null;
        isStopped = true;
        isSnapshoting = false;
        VLog.v(TAG, "... stopped!");
    }

    @Override
    public void destroy() {
        // Stops playback before the base class teardown, then marks the player ended.
        stop();
        super.destroy();
        curStatus = AbsPlayerLib.PLAYER_STATUS.PLAYER_END;
    }

    @Override
    public void setPreViewFrameRate(int fps) {
        // Same rule as the listener: non-positive values are ignored.
        if (fps > 0) {
            FRAME_FRE_SEC = fps;
            FRAME_PERIOD = 1000 / FRAME_FRE_SEC;
        }
    }

    @Override
    public void setCachaBtimapFrame(int maxFrame, int minFrame, int fps) {

    }

    /**
     * Sets the limits that decide when the renderer speeds up or slows down.
     */
    @Override public void setCachaBtimapFrame(int maxFrame, int minFrame) {
        cachaMinFrame = minFrame;
        cachaMaxFrame = maxFrame;
    }

    /**
     * Queues one packet into MediaCodec and then tries once to take one output buffer, which is
     * rendered straight to the surface.
     */
    private void doMediaCodecDecode(ByteBuffer onePacket){
        if (isToStopPlay || isDestroy) {
            return;
        }
        int inIndex = -1;
        ////////  start to decode one data.
        inIndex = mcDecoder.dequeueInputBuffer(10000);

        // Retries until an input buffer frees up or a stop is requested. If it ends because of a
        // stop, the packet is not queued and the counter is not decremented.
        while (inIndex < 0 && !isToStopPlay) {
            inIndex = mcDecoder.dequeueInputBuffer(10000);
        }

        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
            VLog.v(TAG, "in queueInputBuffer inIndex:" + inIndex);
        }
        if (inIndex >= 0) {
            ByteBuffer buffer = inputBuffers[inIndex];
            buffer.rewind();
            buffer.put(onePacket.array(), 0, onePacket.limit());
            curToDecodeDataNum.decrementAndGet();
            mcDecoder.queueInputBuffer(inIndex, 0, onePacket.limit(),
                    decodeCount * 1000000 / FRAME_FRE_SEC, 0);
            decodeCount++;
        }

        // Only one output dequeue is made for each input, so the decoder's output can trail its
        // input by several frames.
        int outIndex = mcDecoder.dequeueOutputBuffer(info, 10000);
        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
            VLog.v(TAG, "in handleFrame :" + outIndex);
        }
        switch (outIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                VLog.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                outputBuffers = mcDecoder.getOutputBuffers();
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                VLog.d(TAG, "New format " + mcDecoder.getOutputFormat());
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                VLog.d(TAG, "dequeueOutputBuffer timed out!");
                break;
            default:
                // Passing true sends the buffer to the configured surface instead of copying it
                // out.
                mcDecoder.releaseOutputBuffer(outIndex, true);
                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                    final long newTime = System.currentTimeMillis();
                    VLog.v(TAG, "cost time :" + (newTime - lastTime));
                    lastTime = newTime;
                }
                if (!isFirstFrameHasOut) {
                    isFirstFrameHasOut = true;
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, null);
                }
                break;
        }

        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            VLog.d(TAG,"OutputBuffer BUFFER_FLAG_END_OF_STREAM");
        }
    }

    /**
     * Uses the same timestamp formula as the hardware path, kept strictly increasing, and stores it as dts, which orders
     * display. The frame goes into the first free slot. If no slot is free it is dropped, but
     * decodeCount and the queue counter still advance.
     */
    private void doFFmpegDecode(ByteBuffer byteBuffer) {
        long time = System.currentTimeMillis();
        long pts = decodeCount * 1000000 / FRAME_FRE_SEC;
        if (pts <= lastFramePts) {
            pts = lastFramePts + 1;
        }
        lastFramePts = pts;
        ByteBuffer sharedBuffer = null;
        // Type 1 packets go through the NAL decoder; a null result means no picture came out, and
        // only the counters advance.
        if (curRtsEncodeType == 1) {
            sharedBuffer = rtspDemuxer.decNalUnitsToBuffer(byteBuffer);
        }
        decodeCount++;
        // Type 0 packets skip the NAL decoder and are decoded whole by BitmapFactory.
        if (sharedBuffer != null
                || curRtsEncodeType == 0) {
            boolean isFoundFree = false;
            for (CacheBitmap cmap : cacheBitmapArray) {
                if (cmap != null && cmap.isFree) {
                    isFoundFree = true;
                    cmap.dts = pts;
                    if (curRtsEncodeType == 1) {
                        // A slot's bitmap is created or replaced whenever the decoder's output
                        // size differs from it.
                        if (cmap.bitmap == null) {
                            cmap.bitmap = Bitmap.createBitmap(rtspDemuxer.destWidth,
                                    rtspDemuxer.destHeight, Bitmap.Config.RGB_565);
                        } else if (cmap.bitmap.getWidth() != rtspDemuxer.destWidth
                                || cmap.bitmap.getHeight() != rtspDemuxer.destHeight) {
                            cmap.bitmap.recycle();
                            cmap.bitmap = Bitmap.createBitmap(rtspDemuxer.destWidth,
                                    rtspDemuxer.destHeight, Bitmap.Config.RGB_565);
                        }
                        // Pixels are copied only when the sizes match. RGB_565 uses 2 bytes per
                        // pixel, so 848 by 480 needs 814080 bytes; otherwise the slot is still
                        // marked full with stale pixels.
                        if (cmap.bitmap.getByteCount() == sharedBuffer.limit()) {
                            cmap.bitmap.copyPixelsFromBuffer(sharedBuffer);
                        }
                    } else {
                        // The length is the buffer's position, which the byte-array listener
                        // leaves at the end of the copied packet.
                        cmap.bitmap = BitmapFactory.decodeByteArray(
                                byteBuffer.array(), byteBuffer.arrayOffset(),
                                byteBuffer.position());
                    }
                    cmap.isFree = false;
                    validCacheBitmapNum.incrementAndGet();
                    break;
                }
            }
            if (!isFoundFree) {
                Log.w(TAG, "drop image");
            }
            if (!isFirstFrameHasOut) {
                isFirstFrameHasOut = true;
                EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, null);
            }
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                VLog.v(TAG, "cost time :" + (System.currentTimeMillis() - time));
            }
        }
        // The packet is counted as consumed whether or not a picture was produced.
        curToDecodeDataNum.decrementAndGet();
    }

    /**
     * Picks the filled slot with the smallest timestamp, so frames are drawn oldest first. Returns
     * null when nothing is queued or a snapshot is in progress.
     */
    public CacheBitmap getShowCacheBitmap() {
        if (cacheBitmapArray == null) {
            return null;
        }
        if (isSnapshoting) {
            return null;
        }
        CacheBitmap reCmap = null;
        for (CacheBitmap cmap : cacheBitmapArray) {
            if (cmap != null && !cmap.isFree) {
                if (reCmap == null || (cmap.dts < (reCmap.dts))) {
                    reCmap = cmap;
                }
            }
        }
        return reCmap;
    }

    /**
     * Makes three passes 10 ms apart. Each pass copies the bitmap of every filled slot in array
     * order, so the result is the last filled slot seen, or null if none was filled.
     */
    public Bitmap getOneSnapshotBitmap() {
        Bitmap reCmap = null;
        if (cacheBitmapArray == null) {
            return null;
        }
        isSnapshoting = true;
        int cnt = 3;
        while (cnt > 0) {
            for (CacheBitmap cmap : cacheBitmapArray) {
                if (cmap != null && !cmap.isFree) {
                    reCmap = cmap.bitmap.copy(Bitmap.Config.RGB_565, false);
                }
            }
            VThreadUtil.sleep(10);
            cnt--;
        }
        isSnapshoting = false;
        return reCmap;
    }

    private class RefreshFrameThread extends Thread {
        /**
         * Monitor for the short idle wait; stopThread notifies it to cut that wait short.
         */
        private final Object lockRenderObj = new Object();
        /**
         * Canvas locked but not yet posted. It is kept across iterations when a surface change
         * starts during drawing, and is posted at the start of the next draw.
         */
        private Canvas videoCanvas = null;
        public RefreshFrameThread(String threadName) {
            super(threadName);
        }
        public void stopThread() {
            synchronized (lockRenderObj) {
                lockRenderObj.notify();
            }
        }
        @Override
        public void run() {
            isRendStopped = false;
            VLog.v(TAG, "RefreshFrameThread started...");
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            PaintFlagsDrawFilter drawFilter =
                    new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                            | Paint.FILTER_BITMAP_FLAG);
            // Each pass draws at most one frame, then sleeps for a period adjusted to the number
            // of queued frames.
            while (!isToStopPlay) {
                long curLoopStart = System.currentTimeMillis();
                CacheBitmap cmap = getShowCacheBitmap();
                // With nothing to draw, waits 5 ms and checks again without pacing.
                if (cmap == null) {
                    synchronized (lockRenderObj) {
                        try {
                            // if no bitmap could be draw,wait for 5 ms
                            lockRenderObj.wait(5);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                }
                try {
                    if (isSurfaceCreate) {
                        boolean isTakeCanvas = false;
                        // While the surface is changing, drawing is skipped; surfaceChangeWaitTime
                        // counts the skipped passes, and after 6 of them drawing resumes anyway.
                        if (!(isSurfaceChangeing
                                && (surfaceChangeWaitTime < 6))) {
                            isTakeCanvas = true;
                            surfaceChangeWaitTime = 0;
                            isSurfaceChangeing = false;
                            // A canvas left locked by an earlier pass must be posted before a new
                            // one can be locked.
                            if (videoCanvas != null) {
                                Canvas lockedCanvas = videoCanvas;
                                videoCanvas = null;
                                mSurfaceView.getHolder().unlockCanvasAndPost(lockedCanvas);
                            }
                            if (mSurfaceView.getHolder().getSurface().isValid()) {
                                boolean isHw = false;
                                // API 26 and above locks a hardware canvas with filtering, and
                                // only that path passes the Paint to drawBitmap.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    videoCanvas = mSurfaceView.getHolder().lockHardwareCanvas();
                                    videoCanvas.setDrawFilter(drawFilter);
                                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                        Log.v(TAG, "isHw");
                                    }
                                    isHw = true;
                                } else {
                                    videoCanvas = mSurfaceView.getHolder().lockCanvas();
                                    isHw = false;
                                }
                                if (videoCanvas != null) {
                                    if (cmap != null) {
                                        if (cmap.bitmap != null && !cmap.bitmap.isRecycled()) {
                                            long start = System.currentTimeMillis();
                                            // A horizontal scale of -1 about the rectangle's
                                            // centre mirrors the frame in place.
                                            if (isMirrored) {
                                                // 处理镜像
                                                videoCanvas.scale(-1, 1,
                                                        mRectCanvas.width() / 2,
                                                        mRectCanvas.height() / 2);
                                            }
                                            videoCanvas.drawBitmap(
                                                    cmap.bitmap,
                                                    null,
                                                    mRectCanvas,
                                                    (isHw ? paint : null));
                                            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                                Log.v(TAG, "cmap.dts  drawBitmap=" +
                                                        (System.currentTimeMillis() - start));
                                            }
                                            // The slot is freed only after a successful draw,
                                            // which lets doFFmpegDecode refill it.
                                            cmap.isFree = true;
                                            validCacheBitmapNum.decrementAndGet();
                                        }
                                    }
                                    // The canvas is posted only if the surface did not start
                                    // changing during the draw; otherwise the next draw posts it.
                                    if (isTakeCanvas && isSurfaceCreate && !isSurfaceChangeing) {
                                        mSurfaceView.getHolder().unlockCanvasAndPost(videoCanvas);
                                        videoCanvas = null;
                                    }
                                }
                            } else {
                                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                                    Log.v(TAG, "mSurfaceView.getHolder().getSurface().isValid()");
                                }
                            }
                        } else {
                            surfaceChangeWaitTime++;
                        }
                    }   //end if(isSurfaceCreate)
                    // At 30 fps (33 ms), 1 queued frame gives a wait of 33 + 8 = 41 ms, 7 frames
                    // gives 33 - 16 = 17 ms and 6 frames gives 33 - 11 = 22 ms, each minus the
                    // time this pass already took.
                    synchronized (lockRenderObj) {
                        int curFrameNum = validCacheBitmapNum.get();
                        // adjust wait period
                        int adjustTime = 0;
                        if (curFrameNum < cachaMinFrame && curFrameNum >= 0) {
                            adjustTime = FRAME_PERIOD / 4;
                        } else if (curFrameNum > cachaMaxFrame * 2 / 3) {
                            adjustTime = -FRAME_PERIOD / 2;
                        } else if (curFrameNum > cachaMaxFrame / 2) {
                            adjustTime = -FRAME_PERIOD / 3;
                        }
                        long waitTime = FRAME_PERIOD + adjustTime - (
                                (System.currentTimeMillis()) - curLoopStart);
                        // ensure max wait time
                        if (waitTime > 2 * FRAME_PERIOD) {
                            waitTime = 2 * FRAME_PERIOD;
                        }
                        if (waitTime > 0) {
                            final long lastTimeStamp = System.currentTimeMillis();
                            // Sleeps in halves of the wait until the whole wait has passed, so a
                            // short sleep does not end it early.
                            do {
                                VThreadUtil.sleep(waitTime / 2);
                            } while ((System.currentTimeMillis() - lastTimeStamp) < waitTime);
                        }
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
            isRendStopped = true;
            VLog.v(TAG, "refresh frame thread exit...");
            return;
        }
    }

    /**
     * Single consumer of the ring. It hands each packet to the hardware or software decode path
     * and sleeps on dataDecoderLock whenever the ring is empty.
     */
    private class DecoderThread extends Thread {
        public DecoderThread(String threadName) {
            super(threadName);
        }
        @Override
        public void run() {
            VLog.v(TAG, "DecoderThread started...");
            isDecodeStopped = false;
            while (!isToStopPlay) {
                if (curToDecodeDataNum.get() > 0) {
                    // start to decode one data
                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                        Log.v(TAG, "to decode one data.");
                    }
                    // Only the read position moves here; the decode methods decrement the count
                    // once the packet has been used.
                    ByteBuffer onePacket = toDecodeDataList.get(curReadBufPos);
                    curReadBufPos = ((curReadBufPos + 1) % MAX_DECODE_DATA_BUFFER_NUM);
                    try {
                        if (isHwDecode) {
                            doMediaCodecDecode(onePacket);
                        } else {
                            doFFmpegDecode(onePacket);
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                } else {
                    // sleep if buffer is empty
                    synchronized (dataDecoderLock) {
                        try {
                            // Checked again under the lock, so a packet queued after the outer
                            // check is handled here instead of blocking the thread.
                            if (curToDecodeDataNum.get() <= 0 && !isToStopPlay) {
                                dataDecoderLock.wait();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop as if stop had been requested.
                            isToStopPlay = true;
                        }
                    }
                }
            }
            isDecodeStopped = true;
            VLog.v(TAG, "decoder thread exit...");
            return;
        }
    }

    /**
     * Its run method only logs and returns.
     */
    private class DemuxerThread extends Thread {
        public DemuxerThread(String threadName) {
            super(threadName);
        }
        @Override
        public void run() {
            VLog.v(TAG, "demuxer thread exit...");
            return;
        }
    }

    /**
     * 缓存数据到 待解码的链表 toDecodeDataList 中
     * @param size 待解码的数据长度
     */
    private void cacheToDecodeData(int size) {
        // Packets larger than the shared buffer are discarded, and the count is left unchanged.
        if (size > jniShareBuffer.capacity()) {
            VLog.w(TAG, "data size out of range:" + size);
            return;
        }
        ByteBuffer cacheData = toDecodeDataList.get(curWriteBufPos);
        // A slot that is too small is replaced by one exactly the packet's size.
        if (cacheData.capacity() < size) {
            cacheData = ByteBuffer.allocateDirect(size);
            toDecodeDataList.set(curWriteBufPos, cacheData);
        }
        System.arraycopy(jniShareBuffer.array(), 0, cacheData.array(), 0, size);
        // Position 0 and limit equal to size mark the valid bytes; doMediaCodecDecode takes the
        // limit as the packet length.
        cacheData.position(0);
        cacheData.limit(size);
        curWriteBufPos = (curWriteBufPos + 1) % MAX_DECODE_DATA_BUFFER_NUM;
        // The count rises only after the copy, so the decoder never sees a half-written slot.
        curToDecodeDataNum.incrementAndGet();
    }
    //////////////////////////////////////////////////////////////////////
    //下面是测试方法，用来将数据写成文件，便于测试。
    private void newSaveFile(String path){
        // Creates the dump directory, replaces any existing file at the path and opens a new
        // stream. If the open fails, fos stays null and writeFile tries to open it again.
        VLog.v(TAG, "newSaveFile:" + path);
        FileUtils.createIfNoExists(PREVIEW_SAVE_FILE);
        saveFile = new File(path);
        if(saveFile.exists()){
            saveFile.delete();
        }
        saveFile = new File(path);
        try {
            fos = new FileOutputStream(saveFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dump stream without reporting errors, then sets it to null.
     */
    private void closeFile(){
        if(fos != null){
            IoUtils.closeSilently(fos);
            fos = null;
        }
    }

    /**
     * Starts a new numbered file once the current one passes 10 MiB (10485760 bytes). Only the
     * last 10 are kept: when file 11 is started, file 1 is deleted.
     */
    private void getSaveFile(){
        if(saveFile == null){
            newSaveFile(PREVIEW_SAVE_FILE + fileName + fileNum +".h264");
        }else if(saveFile.length() > 10 * 1024 * 1024){
            fileNum++;
            if(fileNum > 10){
                final String deletePath = PREVIEW_SAVE_FILE + fileName + (fileNum-10) + ".h264";
                final File savedFile = new File(deletePath);
                savedFile.delete();
            }
            newSaveFile(PREVIEW_SAVE_FILE + fileName + fileNum +".h264");
        }
    }

    /**
     * Writes the bytes to the current dump file, rotating it first if needed. I/O errors are
     * printed and not rethrown.
     */
    private void writeFile(byte[] bytes,int offset,int count){
        getSaveFile();
        long start = System.currentTimeMillis();
        try {
            if(fos == null){
                fos = new FileOutputStream(saveFile);
            }
            fos.write(bytes, offset, count);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
            Log.v(TAG, "write file cost = "+(System.currentTimeMillis() - start));
        }
    }
    //////////////////////// 测试方法结束     //////////////////////////////////////////////////////////////////////

}
