/*
 * Wraps the native VideoLib decoder as one lazily created shared instance. init creates the native
 * decoder and must come before either decoding method. decNalUnits copies a byte range into a
 * direct buffer and returns a new RGB_565 Bitmap when a picture is ready. decNalUnitsToBuffer
 * feeds a caller's direct buffer and returns the internal output buffer. It also stores the
 * picture size in destWidth and destHeight, which decNalUnits then passes to the native call;
 * destory releases the native decoder and zeroes both fields.
 */
package com.dalterex.libs.utils.decoder;

import android.graphics.Bitmap;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.video.VideoLib;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 对外直接调用接口
 */
public class H264SimpleDecoder {
    public static final int COLOR_FORMAT_BGR32 = 2;
    public static final int COLOR_FORMAT_RGB565LE = 1;
    public static final int COLOR_FORMAT_YUV420 = 0;
    private static final String TAG = "H264SimpleDecoder";
    private VideoLib decoderLib;
    private ByteBuffer nalBuffer = ByteBuffer.allocateDirect(102040);
    private ByteBuffer frameBuffer = ByteBuffer.allocateDirect(10240 * 4);
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile H264SimpleDecoder instance;
    private boolean isInited = false;
    private long cdata64 = 0;
    private int cdata = 0;
    /**
     * Zero until decNalUnitsToBuffer sees a finished picture, and zeroed again by destory.
     */
    public int destWidth = 0;
    public int destHeight = 0;

    public static H264SimpleDecoder getInstance() {
        if (instance == null) {
            synchronized (H264SimpleDecoder.class) {
                if (instance == null) {
                    instance = new H264SimpleDecoder();
                }
            }
        }
        return instance;
    }

    public void init() {
        if (isInited) {
            VLog.v(TAG, "has already inited.");
            return;
        }

        decoderLib = new VideoLib();
        decoderLib.nativeDecoderInit(1, VPlayerConfig.IS_SHOW_DECODER_LOG);
        isInited = true;
    }

    public Bitmap decNalUnits(byte[] frameData) {
        return this.decNalUnits(frameData, 0, frameData.length);
    }

    public Bitmap decNalUnits(byte[] frameData, int start, int end) {
        int len = end - start;
        // Grows nalBuffer to exactly len when the chunk is larger; rewind puts the position at 0,
        // so the copy starts at the beginning of the buffer.
        if (len > nalBuffer.capacity()) {
            nalBuffer = ByteBuffer.allocateDirect(len);
        }
        ((Buffer) nalBuffer).rewind();
        nalBuffer.put(frameData, start, len);
        decoderLib.nalUnitsFromDirectBuffer(nalBuffer, len, 0, this.destWidth, this.destHeight);
        if (decoderLib.isFrameReady()) {
            int size = decoderLib.getOutputByteSize();
            if (size > frameBuffer.capacity()) {
                frameBuffer = ByteBuffer.allocateDirect(size);
            }
            ((Buffer) frameBuffer).rewind();                                //将java的缓冲区指针从新定位到0位置
            if (-1 == decoderLib.decodeFrameToDirectBuffer(frameBuffer)) { //从c中拷贝解码数据到java中来
                return null;
            }
            int width = decoderLib.getFrameWidth();
            int height = decoderLib.getFrameHeight();

            if (width > 0 && height > 0) {
                // A new bitmap is made for each picture; RGB_565 takes 2 bytes per pixel from
                // frameBuffer.
                Bitmap bitmap = Bitmap.createBitmap(
                        decoderLib.getFrameWidth(),
                        decoderLib.getFrameHeight(), Bitmap.Config.RGB_565);
                bitmap.copyPixelsFromBuffer(frameBuffer);
                return bitmap;
            }
        }
        return null;
    }

    public ByteBuffer decNalUnitsToBuffer(ByteBuffer tempdata) {
        // The length passed is tempdata.position(), so the caller must leave the position at the
        // end of the written bytes rather than flipping the buffer.
        decoderLib.nalUnitsFromDirectBuffer(tempdata, tempdata.position(), 0, 0, 0);
        if (decoderLib.isFrameReady()) {
            this.destWidth = decoderLib.getFrameWidth();
            this.destHeight = decoderLib.getFrameHeight();
            int size = decoderLib.getOutputByteSize();
            // Unlike decNalUnits, this reallocates whenever the size differs, so the buffer's
            // capacity equals the picture's byte size. The same buffer is returned and reused by
            // the next call, so its contents must be consumed before then.
            if (size != frameBuffer.capacity()) {
                frameBuffer = ByteBuffer.allocateDirect(size);
            }
            ((Buffer) frameBuffer).rewind();                                //将java的缓冲区指针从新定位到0位置
            if (-1 == decoderLib.decodeFrameToDirectBuffer(frameBuffer)) { //从c中拷贝解码数据到java中来
                return null;
            }
            int width = decoderLib.getFrameWidth();
            int height = decoderLib.getFrameHeight();

            if (width > 0 && height > 0) {
                return frameBuffer;
            }
        }
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        destory();
        super.finalize();
    }

    /**
     * Does nothing when not initialized; afterwards, init can create a new native decoder.
     */
    public void destory() {
        if (!isInited) {
            return;
        }
        VLog.v(TAG, "destory.");
        decoderLib.nativeDecoderDestroy();
        decoderLib = null;
        isInited = false;
        this.destWidth = 0;
        this.destHeight = 0;
    }
}
