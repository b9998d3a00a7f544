/*
 * Splits a byte stream of length-prefixed packets into H.264 frames and feeds them to an Android
 * MediaCodec decoder that renders to a Surface. A producer calls add2buffer to append raw bytes to
 * the staging buffer sectmpBuf, blocking while it is full. A consumer calls decode, which moves
 * staged bytes into the parse buffer tmpBuf, cuts out every complete packet and passes it to
 * handleFrame. When backlog builds up, isNeedDrop makes the parser skip the next packet whose
 * priority byte has bit 0x02 set. setSurface must come first, since it stores the surface and then
 * runs init.
 */
package com.dalterex.libs.utils.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.VPlayerConfig;

import java.nio.ByteBuffer;

public class MediaCodecH264 {
    private static final String TAG="MediaCodecH264";
    private static final String H264_TYPE="video/avc";

    public static final int HEAD_LENGTH = 8;
    public static final int HEAD_DATA_LEGTH_OFFSET = 4;

    /**
     * Cap for buffer growth in getBufferSize. The three buffers here are static, so every instance
     * shares them.
     */
    private static int MAX_BUFFER = 5 * 1024 * 1024;
    private static byte[] tmpBuf = new byte[128 * 1024];
    private static byte[] sectmpBuf = new byte[64 * 1024];

    private Surface mSurface;
    /**
     * Backlog threshold in bytes for setting isNeedDrop. getBufferSize raises it to the largest
     * oversized packet seen, and initData sets it back to 32 KB.
     */
    public int iframeMaxSize = 32 * 1024;

    private MediaCodec decoder;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    private static final int TIME_OUT = 10000;
    private int tmpPos = 0;
    private volatile int sectmpPos = 0;


    private boolean isNeedDrop = false;
    /**
     * Guards sectmpBuf and sectmpPos between add2buffer and decodeBytes; decodeBytes notifies it
     * to wake a blocked add2buffer.
     */
    private Object lock = new Object();
    /**
     * Length of the packet being parsed. It is kept between calls when a packet is incomplete, so
     * the next call can wait until enough bytes arrive.
     */
    private int frame_length = 0;

    private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    private volatile boolean isStop=false;

    public boolean isInited = false;

    private long lastTime=System.currentTimeMillis();

    /**
     * Runs once. If the codec cannot be created it returns with isInited false, so a later call
     * retries. The codec renders to mSurface, so it uses whatever surface was set before the first
     * successful call.
     */
    public synchronized void init(){
        if(isInited){
            return;
        }

        try {
            decoder = MediaCodec.createDecoderByType(H264_TYPE);
        } catch (Exception e) {
            VLog.e(TAG,e.getMessage());
            return;
        }

        MediaFormat format = MediaFormat.createVideoFormat(H264_TYPE, 864, 480);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        decoder.configure(format, mSurface, null, 0);
        decoder.start();
        isStop = false;

        inputBuffers = decoder.getInputBuffers();
        outputBuffers = decoder.getOutputBuffers();
        isInited = true;
    }

    public void setSurface(Surface mSurface) {
        this.mSurface = mSurface;
        init();
    }

    /**
     * Appends the first offset bytes of data, so offset is a byte count here. If they would reach
     * the end of sectmpBuf, it flags isNeedDrop and waits until decodeBytes empties the buffer and
     * notifies; an interrupt aborts and discards the data.
     */
    public void add2buffer(byte[] data, int offset) {
        synchronized (lock) {
            while (offset + sectmpPos >= sectmpBuf.length) {
                if(VPlayerConfig.IS_SHOW_DECODER_LOG)
                Log.v(TAG,"sectmpBuf is full:"+(offset + sectmpPos));
                try {
                    isNeedDrop = true;
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            System.arraycopy(data, 0, sectmpBuf, sectmpPos, offset);
            sectmpPos += offset;
        }
    }

    /**
     * Nothing happens before init or while nothing is staged.
     */
    public void decode() {
        if (isInited) {
            if (sectmpPos > 0)
                decodeBytes(sectmpBuf, sectmpPos);
        }
    }

    /**
     * The incoming tmpbufLeng is ignored and recomputed as the parse length. If staged plus
     * leftover bytes would not fit in tmpBuf, both are discarded and parsing restarts from empty.
     */
    private synchronized void decodeBytes(byte[] datas, int tmpbufLeng) {
        synchronized (lock) {
            if (tmpPos + sectmpPos > tmpBuf.length) {
                tmpPos = 0;
                sectmpPos = 0;
                return;
            }
            System.arraycopy(sectmpBuf, 0, tmpBuf, tmpPos, sectmpPos);
            tmpbufLeng = tmpPos + sectmpPos;
            sectmpPos = 0;
            lock.notify();
        }

        int startPos = 0;
        // Exits early when the bytes held are fewer than the pending packet needs; they stay in
        // tmpBuf for the next call.
        if (tmpbufLeng < frame_length + HEAD_LENGTH) {
            tmpPos = tmpbufLeng;
            if(VPlayerConfig.IS_SHOW_DECODER_LOG)
            Log.v(TAG,"data destitute,cur:"+tmpbufLeng+",need:"+(frame_length+HEAD_LENGTH));

            return;
        }
        // Stops 8 bytes before the end so that a full header at i..i+7 always lies inside the
        // data.
        for (int i = 0; i < tmpbufLeng - HEAD_LENGTH; i++) {
            // header: 0x0A 0x0B 0x0C, priority byte, 4-byte big-endian frame length
            if ((byte) 10 == tmpBuf[i] && (byte) 11 == tmpBuf[i + 1] && (byte) 12 == tmpBuf[i + 2]) {
                // Assembles the length big-endian, with masks so that sign extension of each byte
                // does not leak; bytes 00 00 01 00 give 256. A first byte of 0x80 or more makes it
                // negative.
                frame_length = tmpBuf[i + HEAD_DATA_LEGTH_OFFSET] << 24 & 0xff000000;
                frame_length |= tmpBuf[i + HEAD_DATA_LEGTH_OFFSET + 1] << 16 & 0xff0000;
                frame_length |= tmpBuf[i + HEAD_DATA_LEGTH_OFFSET + 2] << 8 & 0xff00;
                frame_length |= tmpBuf[i + HEAD_DATA_LEGTH_OFFSET + 3] & 0xff;

                // The upper bound keeps startIndex + frame_length from overflowing int.
                if (frame_length < 0 || frame_length > Integer.MAX_VALUE - HEAD_LENGTH - i) {
                    if(VPlayerConfig.IS_SHOW_DECODER_LOG)
                    Log.e(TAG, "invalid frame length:" + frame_length + ",i:" + i);
                    frame_length = 0;
                    continue;
                }

                int prof = tmpBuf[i + 3] & 0xff;
                int startIndex = i + HEAD_LENGTH;
                // Incomplete packet: it is kept, along with frame_length, for the next call.
                if (startIndex + frame_length > tmpbufLeng) {
                    if(VPlayerConfig.IS_SHOW_DECODER_LOG)
                    Log.v(TAG, "i:" + i + ",data destitute ，tmpbufLeng：" + tmpbufLeng + ",i + frame_length:" + (i + frame_length));

                    // Grows both buffers when a packet plus its header is larger than the staging
                    // buffer. For a 100000-byte packet, getBufferSize(100008, 32768) doubles 32768
                    // to 131072, giving a 262144-byte staging buffer and a 524288-byte parse
                    // buffer.
                    if (frame_length + HEAD_LENGTH > sectmpBuf.length) {
                        int buflnegth = getBufferSize(frame_length + HEAD_LENGTH, 32 * 1024);
                        byte[] sectemp = new byte[buflnegth * 2];
                        byte[] temp = new byte[buflnegth * 4];
                        System.arraycopy(tmpBuf, 0, temp, 0, tmpBuf.length);
                        tmpBuf = temp;
                        synchronized (lock) {
                            System.arraycopy(sectmpBuf, 0, sectemp, 0, sectmpBuf.length);
                            sectmpBuf = sectemp;
                        }
                    }

                    break;
                } else {
                    // Priority 0 packets are always decoded. Otherwise, when a drop was requested,
                    // one packet with bit 0x02 is skipped, which also clears the request.
                    if (prof == 0) {
                        handleFrame(tmpBuf, startIndex, startIndex + frame_length);
                    } else if (isNeedDrop && (prof & 0x02) != 0) { // 如果需要丢就 丢非I帧
                        if(VPlayerConfig.IS_SHOW_DECODER_LOG)
                        Log.e(TAG, "drop --,prio:" + prof);
                        isNeedDrop = false;
                    } else {
                        handleFrame(tmpBuf, startIndex, startIndex + frame_length);
                        // Bytes still unparsed after this packet; if they plus the staged bytes
                        // exceed iframeMaxSize, the next droppable packet will be skipped.
                        int syBufLengh = tmpbufLeng - HEAD_LENGTH - i - frame_length;
                        if (sectmpPos + syBufLengh > iframeMaxSize) {
                            isNeedDrop = true;
                        }
                    }

                    if(VPlayerConfig.IS_SHOW_DECODER_LOG)
                        Log.v(TAG,"profff:"+prof+",tmpPos:"+tmpPos+",sectmpPos:"+sectmpPos+",startPos:"+startPos+",tmpbufLeng:"+tmpbufLeng);


                    startPos = startIndex + frame_length;
                    frame_length = 0;
                    // continue scanning exactly at the next frame start
                    i = startPos - 1;
                }
            } else {
                if(VPlayerConfig.IS_SHOW_DECODER_LOG)
                Log.e(TAG, "@@@@@@@@");
            }
        }

        // Everything from startPos on, including a partial packet or stray bytes, is moved to the
        // front of tmpBuf for the next call.
        tmpPos = tmpbufLeng - startPos;
        if (startPos != 0)
            System.arraycopy(tmpBuf, startPos, tmpBuf, 0, tmpPos);

    }


    /**
     * Doubles buflnegth until it covers yIframeMaxSize, stopping early once four times the size
     * would reach MAX_BUFFER, so the result can be smaller than requested. It also records
     * yIframeMaxSize as the new backlog threshold.
     */
    private int getBufferSize(int yIframeMaxSize, int buflnegth) {
        iframeMaxSize = yIframeMaxSize;
        while (buflnegth < yIframeMaxSize) {
            if (buflnegth * 4 < MAX_BUFFER) {
                buflnegth *= 2;
            } else {
                break;
            }

        }
        return buflnegth;

    }

    /**
     * length is an end index: the frame is buf[offset, length).
     */
    private void handleFrame(byte[] buf, int offset, int length) {
        int frameSize = length - offset;
        int inputIndex = decoder.dequeueInputBuffer(TIME_OUT); //输入时间：如果设置为0，则无阻塞立即返回，如果设置为-1，则一直等到有buffer可用
        // While no input buffer is free, releases and renders any ready output so the codec can
        // free an input slot; isStop ends the wait and drops the frame.
        while (inputIndex<0 && !isStop) { //没有可用的输入buffer
            int drainIndex = decoder.dequeueOutputBuffer(info, 0);
            if (drainIndex >= 0) {
                decoder.releaseOutputBuffer(drainIndex, true);
            }
            inputIndex = decoder.dequeueInputBuffer(TIME_OUT);
        }

        if(inputIndex>=0){
            ByteBuffer inputBuffer = inputBuffers[inputIndex]; //得到可用buffer
            inputBuffer.rewind();
            inputBuffer.put(buf,offset,frameSize);
            // Every frame is queued with timestamp -1 and no flags.
            decoder.queueInputBuffer(inputIndex, 0, frameSize, -1, 0);
        }

        // Takes at most one output per frame, waiting up to 10 ms; lagging output is drained by
        // later calls or by the wait loop above.
        int outIndex = decoder.dequeueOutputBuffer(info, TIME_OUT);
        switch (outIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                outputBuffers = decoder.getOutputBuffers();
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                Log.d(TAG, "New format " + decoder.getOutputFormat());
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                Log.d(TAG, "dequeueOutputBuffer timed out!");
                break;
            default:
                long curTime=System.currentTimeMillis();

                Log.v(TAG,"cost time :"+(curTime-lastTime));

                lastTime=curTime;
                decoder.releaseOutputBuffer(outIndex, true);
                break;
        }

        // end of stream reached
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
        }

    }

    /**
     * Sets isStop so that handleFrame stops waiting, and stops the codec only on API 16 or later;
     * isInited stays true.
     */
    public void stop() {
        isStop = true;
        if (decoder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            decoder.stop();
    }

    public void initData() {
        tmpPos = 0;
        sectmpPos = 0;
        isNeedDrop = false;
        frame_length = 0;
        iframeMaxSize = 32 * 1024;
    }

    /**
     * Resets the parser state and marks the instance uninitialised so that init can create a new
     * codec later, then stops and releases the current one.
     */
    public synchronized void destory() {
        VLog.v(TAG,"destory");
        initData();
        isInited = false;
        isStop = true;
        decoder.stop();
        decoder.release();
    }
}
