package com.dalterex.libs.utils.decoder;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.VPlayerConfig;

/**
 * Base of the live H.264 decoders. It holds the state that the render loops read (cached picture
 * count, drop requests) and, for decoders fed by a socket, splits the received byte stream into
 * frames.
 *
 * The live data stream is a sequence of framed H.264 access units, the same framing that
 * MediaCodecH264 reads:
 * <pre>
 *   0x0A 0x0B 0x0C   magic
 *   1 byte           priority: 0 = I frame (SPS/PPS/IDR, each NAL unit with its 00 00 00 01
 *                    start code); bit 0x02 set = a frame that may be dropped
 *   4 bytes          big-endian length of the frame data
 *   length bytes     the frame, Annex-B NAL units
 * </pre>
 * add2buffer queues bytes as they arrive (from the transport thread); decode (from the decoder
 * thread) moves them to its work buffer and calls decodeFrame(priority, buffer, start, end) for
 * every complete frame, start and end being indexes into buffer. Bytes that do not start a
 * header are skipped until the next magic.
 */
public abstract class AbsH264Decoder implements IDecoder {
    private static final String TAG = "AbsH264Decoder";

    private static final int HEAD_LENGTH = 8;
    private static final int HEAD_DATA_LENGTH_OFFSET = 4;
    private static final int HEAD_PRIORITY_OFFSET = 3;
    private static final int PRIORITY_DROPPABLE = 0x02;

    /** Default bound on queued data before droppable frames are skipped. */
    private static final int DFT_IFRAME_MAX_SIZE = 32 * 1024;
    private static final int DFT_INPUT_BUFFER_SIZE = 64 * 1024;
    private static final int DFT_WORK_BUFFER_SIZE = 128 * 1024;
    /** Neither buffer grows beyond this; a larger frame is skipped. */
    private static final int MAX_BUFFER_SIZE = 5 * 1024 * 1024;
    /**
     * Spare bytes kept after the last frame in the work buffer: H264Decoder looks up to 3 bytes
     * past a start-code candidate.
     */
    private static final int TAIL_PADDING = 4;
    /** How long decode() waits for data, and add2buffer for room, per try. */
    private static final long DATA_WAIT_MS = 20;
    /** add2buffer drops a chunk rather than block the transport longer than this. */
    private static final long ADD_MAX_WAIT_MS = 500;

    public volatile boolean isInited = false;
    /** Set when the decoder falls behind: the next droppable frame is skipped. */
    protected volatile boolean isNeedDrop = false;
    /** Asks getShowBitmap to release one queued picture. */
    public volatile boolean isNeedDropImage = false;
    protected boolean isFirstFrameDecoded = false;
    protected volatile boolean isDestroying = false;

    /** Pictures decoded and not yet drawn; the render loop lowers it after drawing. */
    public volatile int validCacheBitmapNum = 0;
    /** Slow render passes counted by the render loop before it asks for a drop. */
    public volatile int refrshBitmapSlowNum = 0;
    /** Backlog in bytes beyond which droppable frames are skipped; grows with the largest frame. */
    protected int iframeMaxSize = DFT_IFRAME_MAX_SIZE;
    /** Length of the frame whose header was last read and whose data is still awaited. */
    protected int frame_length = 0;
    /** Pictures missing when the render loop asked for one (statistics). */
    protected int dropFrameStatic = 0;

    protected IDecoderListener mDecodeListener;

    /** Bytes queued by add2buffer, guarded by bufLock. */
    private final Object bufLock = new Object();
    private byte[] inputBuf = new byte[DFT_INPUT_BUFFER_SIZE];
    private int inputLen = 0;

    /** Only the decoder thread touches the work buffer. */
    private final Object parseLock = new Object();
    private byte[] workBuf = new byte[DFT_WORK_BUFFER_SIZE];
    private int workLen = 0;
    /** Set by destroy: the next decode() throws away the partial frame it holds. */
    private volatile boolean isStreamReset = false;

    public void setDecoderListener(IDecoderListener listener) {
        this.mDecodeListener = listener;
    }

    /**
     * Resets the per-stream state. Subclasses that keep picture slots free them in their own
     * version.
     */
    protected void initData() {
        isNeedDrop = false;
        isNeedDropImage = false;
        isFirstFrameDecoded = false;
        validCacheBitmapNum = 0;
        refrshBitmapSlowNum = 0;
        iframeMaxSize = DFT_IFRAME_MAX_SIZE;
        frame_length = 0;
        dropFrameStatic = 0;
        clearStream();
    }

    /**
     * Frees the picture slots. The base keeps none; decoders with slots override it.
     */
    public void resetBitmapBuff() {
    }

    /**
     * Drops all queued stream data and wakes a decode() or add2buffer() that is waiting.
     * Subclasses release their codec after calling it.
     */
    @Override
    public void destroy() {
        clearStream();
    }

    private void clearStream() {
        synchronized (bufLock) {
            inputLen = 0;
            isStreamReset = true;
            bufLock.notifyAll();
        }
    }

    /**
     * Queues len bytes from data; the array is copied, so the caller may reuse it. When the queue
     * is full it waits for decode() to take it, and drops the chunk (asking for a frame drop) if
     * that takes longer than ADD_MAX_WAIT_MS or the decoder is not running.
     */
    @Override
    public void add2buffer(byte[] data, int len) {
        if (data == null || len <= 0) {
            return;
        }
        synchronized (bufLock) {
            if (!isInited || isDestroying) {
                return;
            }
            if (len > inputBuf.length) {
                if (len > MAX_BUFFER_SIZE) {
                    VLog.w(TAG, "add2buffer: chunk too large, dropped:" + len);
                    isNeedDrop = true;
                    return;
                }
                byte[] bigger = new byte[Math.min(len * 2, MAX_BUFFER_SIZE)];
                System.arraycopy(inputBuf, 0, bigger, 0, inputLen);
                inputBuf = bigger;
            }
            long waitStart = System.currentTimeMillis();
            while (inputLen + len > inputBuf.length) {
                isNeedDrop = true;
                if (!isInited || isDestroying
                        || System.currentTimeMillis() - waitStart >= ADD_MAX_WAIT_MS) {
                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                        VLog.v(TAG, "add2buffer: buffer full, drop " + len + " bytes.");
                    }
                    return;
                }
                try {
                    bufLock.wait(DATA_WAIT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            System.arraycopy(data, 0, inputBuf, inputLen, len);
            inputLen += len;
            bufLock.notifyAll();
        }
    }

    /**
     * Takes the queued bytes and decodes every complete frame in them. Waits up to DATA_WAIT_MS
     * when nothing is queued or the decoder is not initialized, and then returns.
     */
    @Override
    public void decode() {
        synchronized (parseLock) {
            synchronized (bufLock) {
                if (isStreamReset) {
                    isStreamReset = false;
                    workLen = 0;
                    frame_length = 0;
                }
                if (inputLen == 0 || !isInited) {
                    try {
                        bufLock.wait(DATA_WAIT_MS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    if (inputLen == 0 || !isInited) {
                        return;
                    }
                }
                int need = workLen + inputLen + TAIL_PADDING;
                if (need > MAX_BUFFER_SIZE) {
                    // The pending frame cannot be completed within the limit: start over at the
                    // next header.
                    VLog.w(TAG, "decode: frame larger than " + MAX_BUFFER_SIZE + ", skipped.");
                    workLen = 0;
                    frame_length = 0;
                    isNeedDrop = true;
                    need = Math.min(inputLen + TAIL_PADDING, MAX_BUFFER_SIZE);
                }
                if (need > workBuf.length) {
                    int size = workBuf.length;
                    while (size < need) {
                        size *= 2;
                    }
                    byte[] bigger = new byte[Math.min(size, MAX_BUFFER_SIZE)];
                    System.arraycopy(workBuf, 0, bigger, 0, workLen);
                    workBuf = bigger;
                }
                int copyLen = Math.min(inputLen, workBuf.length - TAIL_PADDING - workLen);
                System.arraycopy(inputBuf, 0, workBuf, workLen, copyLen);
                workLen += copyLen;
                inputLen -= copyLen;
                if (inputLen > 0) {
                    System.arraycopy(inputBuf, copyLen, inputBuf, 0, inputLen);
                }
                bufLock.notifyAll();
            }
            parseFrames();
        }
    }

    private void parseFrames() {
        int pos = 0;
        while (workLen - pos >= HEAD_LENGTH && !isDestroying) {
            if (workBuf[pos] != 0x0A || workBuf[pos + 1] != 0x0B || workBuf[pos + 2] != 0x0C) {
                pos++;
                continue;
            }
            int length = readInt(workBuf, pos + HEAD_DATA_LENGTH_OFFSET);
            if (length < 0 || length > MAX_BUFFER_SIZE - HEAD_LENGTH - TAIL_PADDING) {
                VLog.w(TAG, "invalid frame length:" + length + ", skip header.");
                frame_length = 0;
                pos++;
                continue;
            }
            frame_length = length;
            if (length + HEAD_LENGTH > iframeMaxSize) {
                iframeMaxSize = length + HEAD_LENGTH;
            }
            int start = pos + HEAD_LENGTH;
            int end = start + length;
            if (end > workLen) {
                // Wait for the rest of this frame.
                break;
            }
            int priority = workBuf[pos + HEAD_PRIORITY_OFFSET] & 0xff;
            if (priority == 0) {
                decodeFrame(priority, workBuf, start, end);
            } else if (isNeedDrop && (priority & PRIORITY_DROPPABLE) != 0) {
                isNeedDrop = false;
                if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                    VLog.v(TAG, "drop frame, priority:" + priority);
                }
            } else {
                decodeFrame(priority, workBuf, start, end);
            }
            frame_length = 0;
            pos = end;
            // A backlog larger than the biggest frame means decoding is behind the stream.
            if (workLen - pos + queuedBytes() > iframeMaxSize) {
                isNeedDrop = true;
            }
        }
        if (pos > 0) {
            workLen -= pos;
            System.arraycopy(workBuf, pos, workBuf, 0, workLen);
        }
    }

    private int queuedBytes() {
        synchronized (bufLock) {
            return inputLen;
        }
    }

    private static int readInt(byte[] buf, int offset) {
        return ((buf[offset] & 0xff) << 24)
                | ((buf[offset + 1] & 0xff) << 16)
                | ((buf[offset + 2] & 0xff) << 8)
                | (buf[offset + 3] & 0xff);
    }
}
