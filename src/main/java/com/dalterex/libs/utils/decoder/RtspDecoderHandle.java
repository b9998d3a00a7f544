/*
 * Decodes a network video stream (RTSP, or an http URL) through a native library and hands the
 * frames out as pooled bitmaps. init() must run first: it builds the bitmap pool, the native
 * library object and the per-frame callback. setRtspUrl() and the transport and delay flags must
 * be set before decode(), which configures the native side and runs the decode call. Each callback
 * runs toImg(), which copies pixels into a direct buffer and then into a free RGB_565 bitmap
 * stamped with a dts. getShowBitmap() hands out the busy bitmap with the lowest dts, and destroy()
 * or decodeEnd() tear everything down.
 */
package com.dalterex.libs.utils.decoder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.utils.FFmpegRtsJniLib;
import com.dalterex.libs.vlc.EventHandler;

import java.nio.ByteBuffer;

public class RtspDecoderHandle extends AbsH264Decoder {
    /**
     * Sets the pool size and also picks buffer_size: with low delay off, TCP on and a value above
     * 10, it becomes "1000000" instead of "100000".
     */
    public static int CACHE_SIZE = 5;
    /**
     * Frame step in microseconds at 30 fps; the integer division gives 33333.
     */
    public static final int FRAME_DATE = (1000000 / 30);
    /**
     * Added to each frame's dts, in the same microsecond units as baseDTS.
     */
    public static final int DTS_DELAY = 50000;

    public boolean isInited = false;
    private long baseDTS = 0;
    /**
     * Starts at 4 MiB and is replaced by a larger direct buffer only when the native output size
     * exceeds its capacity; it never shrinks.
     */
    private ByteBuffer frameBuffer = ByteBuffer.allocateDirect(1024 * 4096);
    private String rtspUrl = "";
    public CacheBitmap[] cacheBitmapArray;
    /**
     * Holds the time of the previous callback and is used only to log the gap between decoded
     * frames.
     */
    private long decodeTime = 0;
    public boolean isStartDecoder = false;

    private IDecoder1.JniDecoderListener decoderListener;

    private static final String TAG = "RtspDecoderHandle";
    public FFmpegRtsJniLib ffmpegRtsJniLib;
    /**
     * Read by initDecode(), so changing this or useLowDelay only takes effect on the next
     * decode().
     */
    private boolean useTcp = true;
    private boolean useLowDelay = true;

    public void setUseTcp(boolean useTcp) {
        this.useTcp = useTcp;
    }

    public void setUseLowDelay(boolean useLowDelay) {
        this.useLowDelay = useLowDelay;
    }

    public RtspDecoderHandle() {
    }

    @Override
    public void init() {
        if (isInited) {
            return;
        }
        // The pool slots are created before initData() runs, because initData() walks this array.
        cacheBitmapArray = new CacheBitmap[CACHE_SIZE];
        ffmpegRtsJniLib = new FFmpegRtsJniLib();
        for (int i = 0; i < CACHE_SIZE; i++) {
            CacheBitmap cmap = new CacheBitmap();
            cacheBitmapArray[i] = cmap;
        }

        initData();

        // The native side calls this once per decoded frame; a nonzero errCode drops that frame
        // without touching the pool.
        decoderListener = (width, height, errCode) -> {
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                if (decodeTime == 0) {
                    decodeTime = System.currentTimeMillis();
                }
                Log.v(TAG, "onDecoded width:" + width + " height:"
                        + height + " errCode:" + errCode
                        + " decodeTime:" + (System.currentTimeMillis() - decodeTime));
                decodeTime = System.currentTimeMillis();
            }

            if (errCode != 0) {
                VLog.i(TAG, "onDecoded error:" + errCode);
                return;
            }
            adjustToDisplaySize(width, height);
            // toImg() fills a pool slot for every good frame, while notifyRecFramImg() only acts
            // on the first one.
            notifyRecFramImg(toImg(width, height), 0);
        };
        isInited = true;
    }

    @Override
    protected void initData() {
        displayWidth = displayHeigh = 0;
        baseDTS = 0;
        frame_length = 0;
        dropFrameStatic = 0;
        isFirstFrameDecoded = false;
        // Slots are only marked free here, so their bitmaps are kept and reused by toImg() when
        // the size still matches.
        for (CacheBitmap cacheBitmap : cacheBitmapArray) {
            if (cacheBitmap != null) {
                cacheBitmap.isFree = true;
            }
        }
        validCacheBitmapNum = 0;
    }

    public int displayWidth = 0;
    public int displayHeigh = 0;

    @Override
    public void resetBitmapBuff() {

        for (CacheBitmap cacheBitmap : cacheBitmapArray) {
            if (cacheBitmap != null) {
                cacheBitmap.isFree = true;
                if (cacheBitmap.bitmap != null && !cacheBitmap.bitmap.isRecycled()) {
                    cacheBitmap.bitmap.recycle();
                }
            }
        }
        cacheBitmapArray = new CacheBitmap[CACHE_SIZE];
        for (int i = 0; i < CACHE_SIZE; i++) {
            CacheBitmap cmap = new CacheBitmap();
            cacheBitmapArray[i] = cmap;
        }
        if (null != ffmpegRtsJniLib) {
            // For example, low delay gives "50000"; low delay off with TCP and CACHE_SIZE 5 gives
            // "100000"; low delay off with UDP gives "200000".
            ffmpegRtsJniLib.setOptions("buffer_size", useLowDelay ? "50000" : (useTcp ? (CACHE_SIZE > 10 ? "1000000" : "100000") : "200000"), 0);
        }
    }

    private boolean isSnapshoting = false;

    @Override
    public void setDisplaySize(int width, int height) {
    }

    private void adjustToDisplaySize(float videoWidth, float videoHeight) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void decodeFrame(int frameType, byte[] buffer, int seconds, int microseconds) {
    }

    @Override
    public synchronized void decode() {
        // This is a silent no-op when no URL is set or init() has not built the listener.
        if (!TextUtils.isEmpty(rtspUrl) && decoderListener != null) {
            VLog.v(TAG, "decode start,rtspUrl:" + rtspUrl);
            initDecode();
            // isStartDecoder is true only while the native decode call is running; any return
            // value other than 1 counts as a failed start.
            isStartDecoder = true;
            int ret = ffmpegRtsJniLib.decode(rtspUrl, decoderListener);
            if (ret != 1) {
                VLog.e(TAG, "start rtsp failed:" + ret);
                // onError() tears the decoder down through decodeEnd() and then posts a player
                // error event.
                onError(ret);
            }
            isStartDecoder = false;
        }
    }

    private void initDecode() {
        VLog.v(TAG, "start initDecode, use tcp:" + useTcp + ", use low delay:" + useLowDelay);
        // The native side is initialised before any option is set on it.
        ffmpegRtsJniLib.init(VPlayerConfig.IS_SHOW_DECODER_LOG, useLowDelay);
        ffmpegRtsJniLib.setOptions("buffer_size", useLowDelay ? "50000" : (useTcp ? (CACHE_SIZE > 10 ? "1000000" : "100000") : "200000"), 0);//设置追求最短延时播放
        ffmpegRtsJniLib.setOptions("max_delay", useLowDelay ? "0" : "300", 0);
        ffmpegRtsJniLib.setOptions("stimeout", "2000000", 0);
        ffmpegRtsJniLib.setOptions("probesize", "4096", 0);
        if (StringUtils.isEmpty(rtspUrl) || !rtspUrl.toLowerCase().startsWith("http")) {
            ffmpegRtsJniLib.setOptions("formatprobesize", "102400", 0);
        } else {
            ffmpegRtsJniLib.setOptions("formatprobesize", "2048000", 0);
        }
        ffmpegRtsJniLib.setOptions("rtsp_transport", useTcp ? "tcp" : "udp", 0);
        ffmpegRtsJniLib.setOptions("analyzeduration", "2000000", 0);
    }

    public void setRtspUrl(String url) {
        this.rtspUrl = url;
    }

    /**
     * Returns the first free slot in array order. When every slot is busy it sets both drop flags,
     * so getShowBitmap() will release one queued frame.
     */
    public CacheBitmap getFreeCacheBitmap() {
        for (CacheBitmap cacheBitmap : cacheBitmapArray) {
            if (cacheBitmap != null && cacheBitmap.isFree) {
                return cacheBitmap;
            }
        }
        isNeedDrop = true;
        isNeedDropImage = true;
        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
            Log.v(TAG, "getFree over cache.");
        }
        return null;
    }

    private void notifyRecFramImg(CacheBitmap cacheBitmap, int cost) {
        if (cacheBitmap == null || mDecodeListener == null) {
            return;
        }
        // Only the first frame after initData() reports the format and the first-frame event;
        // later calls return here.
        if (isFirstFrameDecoded) {
            return;
        }
        VLog.i(TAG, "notifyRecFramImg first frame = " + cost);
        isFirstFrameDecoded = true;
        isNeedDropImage = true;
        VMediaVideoFormater format = new VMediaVideoFormater();
        format.width = cacheBitmap.bitmap.getWidth();
        format.height = cacheBitmap.bitmap.getHeight();
        mDecodeListener.formatChanged(format);
        mDecodeListener.onDecodeFristFrame(cacheBitmap);
    }

    private long startRevFrameTime = 0;
    private long revFrameCount = 0;

    private boolean hasTestFrame = false;
    private int FRAME_FRE_SEC = 25;
    public int FRAME_PERIOD = (1000 / FRAME_FRE_SEC);

    /**
     * Besides converting the frame, this measures the incoming frame rate and sets FRAME_FRE_SEC
     * and FRAME_PERIOD from it.
     */
    private CacheBitmap toImg(float width, float height) {
        if (width <= 0 || height <= 0) {
            VLog.v(TAG, "toImg width or height error.");
            return null;
        }

        if (startRevFrameTime == 0) {
            startRevFrameTime = System.currentTimeMillis();
            revFrameCount = 0;
        }
        revFrameCount++;
        // On the first round the rate is recomputed at frames 30, 60 and so on up to 270; later
        // rounds recompute only at frame 150. For example, 30 frames in 1200 ms gives 30*1000/1200
        // = 25 fps and a 40 ms period, and a rate that rounds down to 0 falls back to 30.
        int startCalFrameNum = hasTestFrame ? 150 : 30;

        if (revFrameCount > 0 && revFrameCount < 300 && revFrameCount % (startCalFrameNum) == 0) {
            FRAME_FRE_SEC = (int) (revFrameCount * 1000 / (System.currentTimeMillis() - startRevFrameTime));
            if (FRAME_FRE_SEC == 0) {
                FRAME_FRE_SEC = 30;
            }
            FRAME_PERIOD = (1000 / FRAME_FRE_SEC);
        } else if (revFrameCount == 300) {
            VLog.i(TAG, "FRAME_FRE_SEC:" + FRAME_FRE_SEC + ",FRAME_PERIOD:" + FRAME_PERIOD);
            hasTestFrame = true;
            // Clearing the start time makes the next call restart the count at 1, so a new
            // measuring round begins.
            startRevFrameTime = 0;
            VLog.i(TAG, "re compute FRAME_FRE_SEC");
        }


        // A display size of zero means the frame's own width and height are used.
        int toDisplayWidth = displayWidth;
        int toDisplayHeigh = displayHeigh;
        if (toDisplayWidth == 0) {
            toDisplayWidth = (int) width;
        }
        if (toDisplayHeigh == 0) {
            toDisplayHeigh = (int) height;
        }
        int outbyteSize = ffmpegRtsJniLib.getOutputByteSize(toDisplayWidth, toDisplayHeigh);

        if (outbyteSize > frameBuffer.capacity()) {
            frameBuffer = ByteBuffer.allocateDirect(outbyteSize);
        }
        // Rewinding resets the position to zero so that copyPixelsFromBuffer() reads the frame
        // from its start.
        frameBuffer.rewind();
        long buffer_size = ffmpegRtsJniLib.decodeFrameToDirectBuffer(
                frameBuffer, toDisplayWidth, toDisplayHeigh);
        // A -1 result drops the frame before a pool slot is claimed or the dts advances.
        if (-1 == buffer_size) {
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                VLog.v(TAG, "toImg Buffer error.");
            }
            return null;
        }
        // Seeds the timeline with the wall clock in microseconds on the first frame after
        // initData().
        if (0 == baseDTS) {
            baseDTS = System.currentTimeMillis() * 1000;
        }

        CacheBitmap cmap = getFreeCacheBitmap();
        if (cmap != null) {
            if (cmap.bitmap == null) {
                cmap.bitmap = Bitmap.createBitmap(toDisplayWidth, toDisplayHeigh, Bitmap.Config.RGB_565);
            } else if (cmap.bitmap.getWidth() != toDisplayWidth || cmap.bitmap.getHeight() != toDisplayHeigh) {
                VLog.v(TAG, " display size changed:" + cmap.bitmap.getWidth() + "/" + cmap.bitmap.getHeight()
                        + "--toDisplay-:" + toDisplayWidth + "/" + toDisplayHeigh);
                cmap.bitmap.recycle();
                cmap.bitmap = Bitmap.createBitmap(toDisplayWidth, toDisplayHeigh, Bitmap.Config.RGB_565);
            }
            if (cmap.bitmap == null) {
                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                    Log.v(TAG, "get picture faild.");
                }
                return null;
            }

            cmap.bitmap.copyPixelsFromBuffer(frameBuffer);

            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                Log.v(TAG, "decode one picture.");
            }
            cmap.isFree = false;
            validCacheBitmapNum++;
            // For example, with base B the first frame gets B+50000 and the next gets B+83333.
            cmap.dts = baseDTS + DTS_DELAY;

            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                Log.v(TAG, "cmap.dts=" + cmap.dts);
            }
        } else {
            VLog.w(TAG, "drop image.");
        }
        // This runs even when the frame is dropped for lack of a slot, so a gap in dts marks the
        // lost frame.
        baseDTS += FRAME_DATE;

        return cmap;
    }

    /**
     * 获取show出来图片
     *
     * @return
     */
    @Override
    public CacheBitmap getShowBitmap() {
        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
            Log.v(TAG, "getShowCacheBitmap---" + System.currentTimeMillis());
        }
        // This returns nothing while getOneSnapshotBitmap() is copying from the pool.
        if (isSnapshoting) {
            return null;
        }
        CacheBitmap showCmap = null;
        CacheBitmap showCmap2 = null;
        // Keeps the busy slot with the lowest dts. showCmap2 is set only when a lower dts comes
        // after a higher one in array order: for dts 300, 100, 200 it picks 100 with 300 as
        // showCmap2, but for 100, 300, 200 showCmap2 stays null.
        for (CacheBitmap cmap : cacheBitmapArray) {
            if (cmap == null) {
                continue;
            }
            if (cmap.isFree == false) {
                if (showCmap != null) {
                    if (cmap.dts < showCmap.dts) {
                        showCmap2 = showCmap;
                    } else {
                        continue;
                    }
                }
                showCmap = cmap;
            }
        }
        // Frees at most one queued frame per request, and clearing the flag means a new drop
        // request is needed for the next one.
        if (isNeedDropImage && showCmap2 != null) {
            isNeedDropImage = false;
            showCmap2.isFree = true;
            this.validCacheBitmapNum--;
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                Log.v(TAG, "drop one image.");
            }
        }
        // When no frame is ready, isNeedDrop is raised and the miss is counted only when decoder
        // logging is on.
        if (showCmap == null) {
            isNeedDrop = true;
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                dropFrameStatic++;
                Log.v(TAG, "null show，dropFrameStatic:" + dropFrameStatic);
            }
        } else {
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                Log.v(TAG, "one show.");
            }
        }

        return showCmap;
    }

    private void onError(int errorCode) {
        decodeEnd(errorCode);
        Bundle params = new Bundle();
        params.putBoolean("isOutFromVlc", true);
        EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, params);
    }

    @Override
    public boolean isHwDecode() {
        return false;
    }

    @Override
    public void destroy() {
        // The superclass teardown always runs, but the rest runs only once per init().
        isDestroying = true;
        super.destroy();
        VLog.v(TAG, "destory isInited：" + isInited);
        if (!isInited) {
            return;
        }
        isInited = false;

        if (ffmpegRtsJniLib != null) {
            VLog.v(TAG, "destory rtspH264Decoder");
            // The native decoder is stopped before the cached bitmaps are recycled below.
            ffmpegRtsJniLib.stopAndWait();
            ffmpegRtsJniLib = null;
        }

        initData();

        // Recycled bitmaps are nulled so toImg() would allocate new ones.
        for (CacheBitmap cacheBitmap : cacheBitmapArray) {
            if (cacheBitmap != null && cacheBitmap.bitmap != null) {
                cacheBitmap.isFree = true;
                cacheBitmap.bitmap.recycle();
                cacheBitmap.bitmap = null;
            }
        }
        isSnapshoting = false;
        isDestroying = false;
    }

    @Override
    public void decodeEnd(int state) {
        // destroy() clears isInited, so the listener receives decodeEnd at most once per init()
        // and is then dropped.
        if (!isInited) {
            return;
        }
        destroy();
        if (mDecodeListener != null) {
            mDecodeListener.decodeEnd(state);
            mDecodeListener = null;
        }
        VLog.v(TAG, "rtsp decoder dstory.");
    }

    /**
     * Makes three passes about 10 ms apart and copies every busy bitmap on each pass. It returns
     * the last one copied, so the result comes from the latest pass that found any busy slot, and
     * it is null if none did.
     */
    public Bitmap getOneSnapshotBitmap() {
        //读取连续3次,每次间隔10ms
        if (cacheBitmapArray == null) {
            return null;
        }

        isSnapshoting = true;
        Bitmap sBitmap = null;
        int repeatReadCount = 3;
        while (repeatReadCount-- > 0) {
            for (CacheBitmap cacheBitmap : cacheBitmapArray) {
                if (cacheBitmap != null && cacheBitmap.isFree == false) {
                    sBitmap = cacheBitmap.bitmap.copy(Bitmap.Config.RGB_565, false);
                }
            }
            VThreadUtil.sleep(10);
        }
        isSnapshoting = false;
        return sBitmap;
    }
}
