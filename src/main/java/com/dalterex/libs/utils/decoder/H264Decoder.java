/*
 * Decodes H.264 in software through the native VideoLib and queues the pictures for display.
 * decodeFrame splits key frames (type 0) at 00 00 00 01 start codes and feeds each piece, or a
 * whole non-key frame, to decNalUnits. toImg then copies any finished picture into one of ten
 * reusable CacheBitmap slots, each stamped with a made-up microsecond dts. A display side polls
 * getShowBitmap, which returns the occupied slot with the smallest dts. The decode and display
 * sides share slot freeness, validCacheBitmapNum and the isNeedDrop/isNeedDropImage flags. init
 * must run before decoding; destroy releases native state and recycles bitmaps, and decodeEnd
 * destroys and then reports to the listener once.
 */
package com.dalterex.libs.utils.decoder;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.video.VideoLib;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 软解码
 */
public class H264Decoder extends AbsH264Decoder {
    /**
     * Number of reusable picture slots; when every slot is occupied, getFreeCacheBitmap returns
     * null and sets both drop flags.
     */
    public static final int CACHE_SIZE = 10;
    /**
     * Offset of 50 ms, in microseconds, added to the running base time to give each cached picture
     * its dts; the unit follows from baseDTS being milliseconds times 1000.
     */
    public static final int DTS_DELAY = 50000;
    /**
     * Step in microseconds that baseDTS advances per decoded picture, about one frame at 30 frames
     * per second.
     */
    public static final int FRAME_DATE = 33333;
    private static final String TAG = "SoftH264Decoder";
    long startDecodeTime;
    private VideoLib videoLib;
    /**
     * Direct buffers are used because the native calls read and write them. Each grows to fit when
     * a NAL chunk or decoded picture is larger than its capacity, and neither is ever shrunk.
     */
    private ByteBuffer nalBuffer = ByteBuffer.allocateDirect(102040);
    private ByteBuffer frameBuffer = ByteBuffer.allocateDirect(10240 * 4);

    /**
     * Extra slot outside the array; here it is only reset in initData and recycled in destroy.
     */
    private CacheBitmap cacheBitmap = null;
    public CacheBitmap[] cacheBitmapArray = new CacheBitmap[CACHE_SIZE];

    private boolean getFistIframe = false;

    /**
     * Made-up presentation clock in microseconds; zero means unset, so toImg seeds it from the
     * wall clock on the first stored picture.
     */
    private long baseDTS = 0;
    private long dropNum = 0;

    @Override
    public void init() {
        // A repeated init does nothing; after destroy clears isInited, init builds a new native
        // decoder and new slots.
        if (isInited) {
            return;
        }
        videoLib = new VideoLib();
        videoLib.nativeDecoderInit(1);
        for (int i = 0; i < CACHE_SIZE; i++) {
            CacheBitmap cacheBitmap = new CacheBitmap();
            cacheBitmapArray[i] = cacheBitmap;
        }
        cacheBitmap = new CacheBitmap();
        // initData marks every slot free and resets the counters, so decoding starts with an empty
        // cache.
        initData();

        isInited = true;
    }

    /**
     * Returns the first free slot in array order, so low indices are reused first.
     */
    public CacheBitmap getFreeCacheBitmap() {
        for (CacheBitmap cmap : cacheBitmapArray) {
            if (null != cmap && cmap.isFree) {
                return cmap;
            }
        }
        //如果满了，就置为需要丢帧
        isNeedDrop = true;
        isNeedDropImage = true;
        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
            Log.v(TAG, "getFree over cache." );
        }
        return null;
    }

    /**
     * 取最小dts的图片，也就是dts离当前时间最小的
     */
    @Override
    public CacheBitmap getShowBitmap() {
        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
            Log.v(TAG, "getShowCacheBitmap---" + System.currentTimeMillis());
        }
        // result tracks the smallest dts seen so far, and last holds the slot that was the minimum
        // just before result was replaced. With dts 300, 100, 200 in array order, last ends as the
        // 300 slot and result as the 100 slot.
        CacheBitmap result = null, last = null;
        for (CacheBitmap cmap : cacheBitmapArray) {
            if (null != cmap && !cmap.isFree) {
                if (null == result) {
                    result = cmap;
                } else if (cmap.dts < result.dts) {
                    last = result;
                    result = cmap;
                }
            }
        }
        // When a drop is pending, that displaced slot is freed and counted out, and the flag is
        // cleared, so one request discards at most one queued picture.
        if (isNeedDropImage && null != last) {
            isNeedDropImage = false;
            last.isFree = true;
            --validCacheBitmapNum;
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                Log.v(TAG, "drop one image." );
            }
        }
        // With nothing queued, a drop is flagged. A returned slot is not freed here.
        if (null == result) {
            isNeedDrop = true;
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                ++dropFrameStatic;
                Log.v(TAG, "null show，dropFrameStatic:" + dropFrameStatic);
            }
        } else {
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                Log.v(TAG, "one show." );
            }
        }
        return result;
    }

    /**
     * 解码，生成图片
     */
    private CacheBitmap toImg(int frameType) {
        // Work happens only when the native decoder reports a finished picture; otherwise the NAL
        // data just fed produced no output and null is returned.
        if (videoLib.isFrameReady()) {

            int size = videoLib.getOutputByteSize();
            //frameBuffer为小，需要增大
            if (size > frameBuffer.capacity()) {
                frameBuffer = ByteBuffer.allocateDirect(size);
            }
            //将java的缓冲区指针从新定位到0位置
            ((Buffer) frameBuffer).rewind();
            //从c中拷贝解码数据到java中来
            if (-1 == videoLib.decodeFrameToDirectBuffer(frameBuffer)) {
                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                    VLog.v(TAG, "decodeFrameToDirectBuffer error.");
                }
                return null;
            }
            // If either dimension is not positive, nothing is cached, baseDTS does not advance and
            // null is returned.
            int width = videoLib.getFrameWidth();
            int height = videoLib.getFrameHeight();
            if (width > 0 && height > 0) {
                // Example: a first picture at 1,000 ms sets baseDTS to 1,000,000 and its dts to
                // 1,050,000; the next picture gets 1,083,333.
                if (0 == baseDTS) {
                    baseDTS = System.currentTimeMillis() * 1000;
                }
                // With no free slot, cmap is null, so the picture is not copied; baseDTS still
                // advances and null is returned.
                CacheBitmap cmap = this.getFreeCacheBitmap();
                if (null != cmap) {
                    // Each slot's bitmap is created at the current frame size and reused while
                    // the size stays the same. RGB_565 expects 2 bytes per pixel in frameBuffer.
                    if (null == cmap.bitmap || cmap.bitmap.getWidth() != width
                            || cmap.bitmap.getHeight() != height) {
                        cmap.bitmap = Bitmap.createBitmap(
                                videoLib.getFrameWidth(),
                                videoLib.getFrameHeight(), Bitmap.Config.RGB_565);
                    }
                    if (null == cmap.bitmap) {
                        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                            Log.v(TAG, "get picture faild.");
                        }
                        return null;
                    }
                    // Until the first picture has been delivered, only pictures decoded under
                    // frameType 0 are kept. Returning here leaves the slot free and baseDTS
                    // unadvanced.
                    if (isFirstFrameDecoded == true) {

                    } else {
                        if (frameType != 0) {
                            //I帧后面的第一帧数据不一定是I帧，这里需要判断下，忽略I以外的数据帧
                            VLog.i(TAG, "toImage frameType = " + frameType + ", return null.");
                            return null;
                        } else {
                            VLog.i(TAG, "first toImage frameType = " + frameType);
                        }
                    }
                    cmap.bitmap.copyPixelsFromBuffer(frameBuffer);
                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                        Log.v(TAG, "decode one picture.");
                    }
                    // The slot becomes visible to getShowBitmap only once it is marked occupied
                    // and counted.
                    cmap.isFree = false;
                    ++validCacheBitmapNum;
                    cmap.dts = baseDTS + DTS_DELAY;
                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                        Log.v(TAG, "cmap.dts=" + cmap.dts);
                    }
                }
                // Runs even when no slot was available, so the timeline moves one step for each
                // decoded picture.
                baseDTS = baseDTS + FRAME_DATE;
                return cmap;
            }
        } else {
            if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                Log.v(TAG, "img is not ready.");
            }
        }
        return null;
    }


    @Override
    public void decodeFrame(int frameType, byte[] frameData, int start, int end) {
        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
            startDecodeTime = System.currentTimeMillis();
        }
        // Type 0 goes through start-code splitting; any other type is fed as one chunk, and at
        // most one picture is taken from it.
        if (frameType == 0) {
            this.handleIFrame(frameData, start, end, frameType);
        } else {
            this.decNalUnits(frameData, start, end);
            this.notifyRecFramImg(this.toImg(frameType), frameType);
        }
        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
            Log.v(TAG, "decodeFrame time = " + (System.currentTimeMillis() - startDecodeTime));
        }
    }

    /**
     * Scans for 00 00 00 01 start codes. The code at start is only stepped over; each later code
     * closes the chunk from itemIndex up to it, which is fed and checked for a picture, and chunks
     * keep their own leading start code. With codes at 0, 15 and 24 and end 500, it feeds [0,15),
     * then [15,24), then [24,500) after the loop.
     */
    private void handleIFrame(byte[] frameData, int start, int end, int frameType) {
        int count = 0;
        int startIndex = start;
        int itemIndex = startIndex;
        while (startIndex < end) {
            //I帧去掉头信息
            if (count < 4 && startIndex + 3 < end && frameData[startIndex] == 0 && frameData[startIndex + 1] == 0 && frameData[startIndex + 2] == 0 && frameData[startIndex + 3] == 1) {
                count++;
                if (startIndex == start) {
                    startIndex = startIndex + 4;
                    if (startIndex < frameData.length) {
                        // The low five bits of the byte after a start code are the NAL unit type,
                        // which is only logged.
                        int typeH264 = frameData[startIndex] & 0x1f;
                        if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                            Log.v(TAG, "in I Frame typeH264:" + typeH264);
                        }
                    }
                    continue;
                }
                this.decNalUnits(frameData, itemIndex, startIndex);
                this.notifyRecFramImg(this.toImg(frameType), frameType);
                int nextIndex = startIndex + 4;
                if (nextIndex < frameData.length) {
                    int typeH264 = frameData[nextIndex] & 0x1f;
                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                        Log.v(TAG, "in I Frame typeH264:" + typeH264);
                    }
                }
                itemIndex = startIndex;
                startIndex = nextIndex;
            } else if (count >= 4) {
                this.decNalUnits(frameData, itemIndex, end);
                this.notifyRecFramImg(this.toImg(frameType), frameType);
                return;
            } else {
                startIndex++;
            }
        }
        // Feeds the last chunk when fewer than four codes were found; with no start code at all,
        // the whole frame is fed here as one chunk.
        if (itemIndex < end) {
            this.decNalUnits(frameData, itemIndex, end);
            this.notifyRecFramImg(this.toImg(frameType), frameType);
        }
    }

    /**
     * 通知接收到一帧图片
     */
    private void notifyRecFramImg(CacheBitmap cmap) {
        // Only the first non-null picture with a listener triggers callbacks: formatChanged with
        // the bitmap size, then onDecodeFristFrame. Setting isNeedDropImage makes the next
        // getShowBitmap discard one displaced picture. Later pictures produce no callback and wait
        // in the cache. With no listener, isFirstFrameDecoded stays false, so toImg keeps
        // rejecting frames of any type other than 0.
        if (null != cmap && null != mDecodeListener) {
            if (isFirstFrameDecoded == false) {
                isFirstFrameDecoded = true;
                this.isNeedDropImage = true;
                VMediaVideoFormater vFormater = new VMediaVideoFormater();
                vFormater.width = cmap.bitmap.getWidth();
                vFormater.height = cmap.bitmap.getHeight();
                mDecodeListener.formatChanged(vFormater);
                mDecodeListener.onDecodeFristFrame(cmap);
            }
        }
    }

    private void notifyRecFramImg(CacheBitmap cmap, int frameType) {
        if (null != cmap) {
            if (isFirstFrameDecoded == false) {
                VLog.i(TAG, "notifyRecFramImg first frame = " + frameType);
            }
        }
        this.notifyRecFramImg(cmap);
    }

    /**
     * Copies [start, end) into the direct buffer from position 0 and passes that length to the
     * native decoder. A buffer that is too small is replaced with one of exactly len bytes.
     */
    private void decNalUnits(byte[] frameData, int start, int end) {
        int len = end - start;
        if (len > nalBuffer.capacity()) {
            nalBuffer = ByteBuffer.allocateDirect(len);
        }
        ((Buffer) nalBuffer).rewind();
        nalBuffer.put(frameData, start, len);
        videoLib.nalUnitsFromDirectBuffer(nalBuffer, len, 0);
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases native state if the object is collected while still initialized; otherwise
        // destroy returns right after super.destroy.
        destroy();
        super.finalize();
    }

    @Override
    protected void initData() {
        dropFrameStatic = 0;//丢帧
        iframeMaxSize = 32768;
        isFirstFrameDecoded = false;
        baseDTS = 0;
        frame_length = 0;
        dropFrameStatic = 0;

        // Only marks the slots free; their bitmaps stay so toImg can reuse them.
        for (CacheBitmap cmap : cacheBitmapArray) {
            if (null != cmap) {

                cmap.isFree = true;
            }
        }
        this.validCacheBitmapNum = 0;
        if (null != this.cacheBitmap) {

            cacheBitmap.isFree = true;
        }
    }

    @Override
    public void resetBitmapBuff() {
        // Frees every slot but leaves validCacheBitmapNum unchanged, unlike initData.
        for (CacheBitmap cmap : cacheBitmapArray) {
            if (null != cmap) {

                cmap.isFree = true;
            }
        }
    }

    @Override
    public void destroy() {
        // super.destroy runs even when the decoder is not initialized; the rest runs at most once
        // per init.
        super.destroy();

        if (!isInited) {
            return;
        }
        VLog.v(TAG, "need img drop statis:" + dropFrameStatic);
        // Slot state is reset before the native decoder is released and the bitmaps are recycled.
        initData();

        videoLib.nativeDecoderDestroy();
        if (null != this.cacheBitmap
                && null != this.cacheBitmap.bitmap) {
            this.cacheBitmap.bitmap.recycle();
            this.cacheBitmap = null;
        }
        for (CacheBitmap cmap : cacheBitmapArray) {
            if (null != cmap && null != cmap.bitmap) {
                cmap.bitmap.recycle();
                cmap.bitmap = null;
            }
        }
        isInited = false;

    }

    @Override
    public void setDisplaySize(int w, int h) {

    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public boolean isHwDecode() {
        return false;
    }

    @Override
    public void decodeEnd(int noDataType) {
        // Only an initialized decoder tears down and reports. The listener is cleared, and a
        // second call finds isInited false, so the end is reported once.
        if (this.isInited) {
            this.destroy();
            if (mDecodeListener != null) {
                mDecodeListener.decodeEnd(noDataType);
                this.mDecodeListener = null;
            }
            VLog.v(TAG, "soft decoder dstory.");
        }
    }
}
