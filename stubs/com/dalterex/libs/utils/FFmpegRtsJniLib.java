/*
 * Stand-in for the app's native FFmpeg RTSP wrapper (com.dalterex.libs.utils.FFmpegRtsJniLib over
 * libffmpeg), whose .so can't be had. It speaks no RTSP and decodes no H.264: it reads already
 * decoded pictures in the plain format below from a TCP server (a stand-in camera), so the live
 * view runs end to end without any made-up frame.
 *
 * decode and decodeFrameToDirectBuffer do the real work on that format. demuxer hands each
 * received picture on as one "packet" (the frame header followed by the pixels, see demuxer), and
 * decodeFrame turns such a packet back into bare pixels, so the FFmpeg path of
 * Rtsp2McoderPlayerLib works on the same stream; its MediaCodec path (isHwDecode) expects H.264
 * and can't decode these packets.
 */
package com.dalterex.libs.utils;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.utils.decoder.IDecoder;
import com.dalterex.libs.utils.decoder.IDecoder1;
import com.dalterex.libs.utils.demuxer.IDemuxer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Reads a live picture stream from a camera and hands out its pictures as RGB565.
 *
 * <p>Stream format (what a stand-in camera serves):
 * <ol>
 * <li>The client opens a TCP connection to the host and port of the URL it is given,
 * {@code rtsp://host[:port]/path[?query]} or {@code tcp://host[:port]/path[?query]}; the port
 * defaults to 554.</li>
 * <li>The client sends one line: the URL's path with its query, if any ("/" when the path is
 * empty), in UTF-8, ended by a single '\n'. Example: for {@code rtsp://192.168.1.254/live?ch=0}
 * it sends {@code /live?ch=0\n}.</li>
 * <li>The server then sends pictures, one after the other, each as:
 * a 4-byte big-endian width, a 4-byte big-endian height (each 1..8192), then width*height*2 bytes
 * of RGB565 pixels: rows top to bottom, no padding, each pixel a 16-bit little-endian value (red
 * in bits 15-11, green 10-5, blue 4-0), which is how Android's Bitmap.Config.RGB_565 lays pixels
 * out in memory.</li>
 * <li>The server closes the connection, between two pictures, to end the stream.</li>
 * </ol>
 *
 * <p>Results of decode and demuxer: 1 when the stream ended normally (the server closed the
 * connection between pictures) or stop()/stopAndWait() ended it; -1 when the URL can't be used,
 * the connection fails, a read fails or times out, the data breaks the format or (demuxer) a
 * picture does not fit the shared buffer.
 *
 * <p>stop() and stopAndWait() close the connection and end the current decode or demuxer run. An
 * instance stays stopped afterwards, so a run that was about to start returns 1 at once; callers
 * make a new instance for a new stream, as RtspDecoderHandle and Rtsp2McoderPlayerLib do. One run
 * at a time per instance.
 */
public class FFmpegRtsJniLib {
    private static final String TAG = "FFmpegRtsJniLib";

    private static final int RESULT_END = 1;
    private static final int RESULT_ERROR = -1;
    private static final int DEFAULT_PORT = 554;
    private static final int FRAME_HEADER_LENGTH = 8;
    private static final int MAX_DIMENSION = 8192;
    private static final int BYTES_PER_PIXEL = 2;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Object runLock = new Object();
    /** Guarded by runLock. */
    private boolean isStopped = false;
    private Socket socket;
    private Thread runner;

    private volatile boolean isLogEnabled = false;
    /** Connect and read timeout in ms, from the "stimeout" option; 0 waits without limit. */
    private volatile int timeoutMs = 0;

    /** The last picture read by decode, guarded by frameLock. */
    private final Object frameLock = new Object();
    private byte[] frame = new byte[0];
    private int frameWidth = 0;
    private int frameHeight = 0;
    /** The picture being read, swapped with frame once complete. */
    private byte[] readBuf = new byte[0];

    /** Scratch buffer of decodeFrame. */
    private byte[] packetBuf = new byte[0];

    public FFmpegRtsJniLib() {
    }

    public void init(boolean isLog) {
        init(isLog, false);
    }

    /**
     * lowDelay has no effect here: pictures are handed on as soon as they are read, without
     * buffering.
     */
    public void init(boolean isLog, boolean lowDelay) {
        this.isLogEnabled = isLog;
    }

    /**
     * Keeps "stimeout" (socket timeout in microseconds, 0 or less for none) and ignores every
     * other option, which only tunes FFmpeg's RTSP demuxing.
     */
    public void setOptions(String key, String value, int flag) {
        if (!"stimeout".equals(key)) {
            return;
        }
        try {
            long us = Long.parseLong(value.trim());
            if (us <= 0) {
                timeoutMs = 0;
            } else {
                timeoutMs = (int) Math.min(Integer.MAX_VALUE, Math.max(1L, us / 1000L));
            }
        } catch (RuntimeException e) {
            VLog.w(TAG, "bad stimeout value:" + value);
        }
    }

    public int getOutputByteSize(int width, int height) {
        return width * height * BYTES_PER_PIXEL;
    }

    /**
     * Reads pictures from url until the stream ends; after each one, calls
     * listener.onDecoded(width, height, 0), during which decodeFrameToDirectBuffer hands out that
     * picture. Blocks until the end; see the class comment for the results.
     */
    public int decode(String url, IDecoder1.JniDecoderListener listener) {
        Socket s = startRun(url);
        if (s == null) {
            return isStopRequested() ? RESULT_END : RESULT_ERROR;
        }
        try {
            DataInputStream in = connect(s, url);
            int[] size = new int[2];
            while (!isStopRequested()) {
                if (!readHeader(in, size)) {
                    VLog.v(TAG, "decode: end of stream.");
                    return RESULT_END;
                }
                int byteSize = getOutputByteSize(size[0], size[1]);
                if (readBuf.length < byteSize) {
                    readBuf = new byte[byteSize];
                }
                in.readFully(readBuf, 0, byteSize);
                synchronized (frameLock) {
                    byte[] done = readBuf;
                    readBuf = frame;
                    frame = done;
                    frameWidth = size[0];
                    frameHeight = size[1];
                }
                if (isLogEnabled) {
                    VLog.v(TAG, "decode: picture " + size[0] + "x" + size[1]);
                }
                if (listener != null) {
                    listener.onDecoded(size[0], size[1], 0);
                }
            }
            return RESULT_END;
        } catch (IOException e) {
            return onRunError("decode", e);
        } finally {
            endRun(s);
        }
    }

    /**
     * Copies the last picture read into out, from index 0 (out's position is left as it is),
     * scaled (nearest neighbour) when width x height differs from the picture's size. Returns the
     * number of bytes written, or -1 when there is no picture or out is too small.
     */
    public long decodeFrameToDirectBuffer(ByteBuffer out, int width, int height) {
        if (out == null || width <= 0 || height <= 0) {
            return RESULT_ERROR;
        }
        int byteSize = getOutputByteSize(width, height);
        synchronized (frameLock) {
            if (frameWidth <= 0 || frameHeight <= 0 || out.capacity() < byteSize) {
                return RESULT_ERROR;
            }
            ByteBuffer dst = out.duplicate();
            dst.clear();
            if (width == frameWidth && height == frameHeight) {
                dst.put(frame, 0, byteSize);
                return byteSize;
            }
            byte[] row = new byte[width * BYTES_PER_PIXEL];
            for (int y = 0; y < height; y++) {
                int srcRow = (int) ((long) y * frameHeight / height) * frameWidth * BYTES_PER_PIXEL;
                for (int x = 0; x < width; x++) {
                    int src = srcRow + (int) ((long) x * frameWidth / width) * BYTES_PER_PIXEL;
                    row[x * BYTES_PER_PIXEL] = frame[src];
                    row[x * BYTES_PER_PIXEL + 1] = frame[src + 1];
                }
                dst.put(row);
            }
            return byteSize;
        }
    }

    /**
     * Reads pictures from path (a URL as for decode) and hands each one on as a packet: the
     * 8-byte frame header (width, height) followed by the pixels, written into shared from index 0.
     * For each packet it calls onVideoInfo(width, height, IDecoder.COLOR_FORMAT_RGB565LE) when the
     * size differs from the previous picture, then onRevData(packetSize, true); every packet
     * stands alone, so each is flagged as a key frame. Blocks until the end; see the class comment
     * for the results.
     */
    public int demuxer(String path, ByteBuffer shared, IDemuxer.JniDemuxDataListener listener) {
        Socket s = startRun(path);
        if (s == null) {
            return isStopRequested() ? RESULT_END : RESULT_ERROR;
        }
        try {
            DataInputStream in = connect(s, path);
            int[] size = new int[2];
            int lastWidth = 0;
            int lastHeight = 0;
            byte[] packet = new byte[0];
            while (!isStopRequested()) {
                if (!readHeader(in, size)) {
                    VLog.v(TAG, "demuxer: end of stream.");
                    return RESULT_END;
                }
                int packetSize = FRAME_HEADER_LENGTH + getOutputByteSize(size[0], size[1]);
                if (shared == null || shared.capacity() < packetSize) {
                    VLog.e(TAG, "demuxer: picture " + size[0] + "x" + size[1]
                            + " does not fit the shared buffer.");
                    return RESULT_ERROR;
                }
                if (packet.length < packetSize) {
                    packet = new byte[packetSize];
                }
                writeInt(packet, 0, size[0]);
                writeInt(packet, 4, size[1]);
                in.readFully(packet, FRAME_HEADER_LENGTH, packetSize - FRAME_HEADER_LENGTH);
                ByteBuffer dst = shared.duplicate();
                dst.clear();
                dst.put(packet, 0, packetSize);
                if (listener == null) {
                    continue;
                }
                if (size[0] != lastWidth || size[1] != lastHeight) {
                    lastWidth = size[0];
                    lastHeight = size[1];
                    listener.onVideoInfo(lastWidth, lastHeight, IDecoder.COLOR_FORMAT_RGB565LE);
                }
                listener.onRevData(packetSize, true);
            }
            return RESULT_END;
        } catch (IOException e) {
            return onRunError("demuxer", e);
        } finally {
            endRun(s);
        }
    }

    /**
     * Turns a packet from demuxer (len bytes of buf, from index 0) into bare RGB565 pixels, moved
     * to index 0 of the same buffer. Returns their byte count, or -1 when the packet is not one.
     * pts is not needed.
     */
    public synchronized long decodeFrame(ByteBuffer buf, int len, long pts) {
        if (buf == null || len < FRAME_HEADER_LENGTH || len > buf.capacity()) {
            return RESULT_ERROR;
        }
        int width = readInt(buf, 0);
        int height = readInt(buf, 4);
        if (!isValidSize(width, height)
                || len != FRAME_HEADER_LENGTH + getOutputByteSize(width, height)) {
            return RESULT_ERROR;
        }
        int byteSize = len - FRAME_HEADER_LENGTH;
        if (packetBuf.length < byteSize) {
            packetBuf = new byte[byteSize];
        }
        ByteBuffer data = buf.duplicate();
        data.clear();
        data.position(FRAME_HEADER_LENGTH);
        data.get(packetBuf, 0, byteSize);
        data.position(0);
        data.put(packetBuf, 0, byteSize);
        return byteSize;
    }

    /**
     * Closes the connection, which ends the current decode or demuxer run; returns at once.
     */
    public void stop() {
        synchronized (runLock) {
            isStopped = true;
            if (socket != null) {
                IoUtils.closeSocket(socket);
            }
        }
    }

    /**
     * stop(), then waits until the running decode or demuxer call has returned, so its listener
     * is no longer called.
     */
    public void stopAndWait() {
        stop();
        synchronized (runLock) {
            while (runner != null && runner != Thread.currentThread()) {
                try {
                    runLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Registers the calling thread as the runner and makes its socket; null when the URL is not
     * usable, the instance is stopped or another run is going on.
     */
    private Socket startRun(String url) {
        if (parseEndpoint(url) == null) {
            VLog.e(TAG, "unsupported url:" + url);
            return null;
        }
        synchronized (runLock) {
            if (isStopped) {
                return null;
            }
            if (runner != null) {
                VLog.e(TAG, "already running on " + runner.getName());
                return null;
            }
            socket = new Socket();
            runner = Thread.currentThread();
            return socket;
        }
    }

    private void endRun(Socket s) {
        IoUtils.closeSocket(s);
        synchronized (runLock) {
            socket = null;
            runner = null;
            runLock.notifyAll();
        }
    }

    private boolean isStopRequested() {
        synchronized (runLock) {
            return isStopped;
        }
    }

    private int onRunError(String what, IOException e) {
        if (isStopRequested()) {
            VLog.v(TAG, what + ": stopped.");
            return RESULT_END;
        }
        VLog.e(TAG, what + " failed: " + e);
        return RESULT_ERROR;
    }

    private DataInputStream connect(Socket s, String url) throws IOException {
        Endpoint endpoint = parseEndpoint(url);
        VLog.v(TAG, "connect " + endpoint.host + ":" + endpoint.port + ", request:" + endpoint.request);
        s.connect(new InetSocketAddress(endpoint.host, endpoint.port), timeoutMs);
        s.setSoTimeout(timeoutMs);
        OutputStream out = s.getOutputStream();
        out.write((endpoint.request + "\n").getBytes(UTF_8));
        out.flush();
        InputStream in = new BufferedInputStream(s.getInputStream());
        return new DataInputStream(in);
    }

    /**
     * Reads the width and height of the next picture into size. Returns false at the end of the
     * stream (the connection closed before a new picture); throws if the stream breaks off inside
     * the header or the size is out of range.
     */
    private static boolean readHeader(DataInputStream in, int[] size) throws IOException {
        int first = in.read();
        if (first < 0) {
            return false;
        }
        byte[] rest = new byte[FRAME_HEADER_LENGTH - 1];
        in.readFully(rest);
        size[0] = (first << 24) | ((rest[0] & 0xff) << 16) | ((rest[1] & 0xff) << 8) | (rest[2] & 0xff);
        size[1] = ((rest[3] & 0xff) << 24) | ((rest[4] & 0xff) << 16) | ((rest[5] & 0xff) << 8)
                | (rest[6] & 0xff);
        if (!isValidSize(size[0], size[1])) {
            throw new IOException("bad picture size " + size[0] + "x" + size[1]);
        }
        return true;
    }

    private static boolean isValidSize(int width, int height) {
        return width > 0 && height > 0 && width <= MAX_DIMENSION && height <= MAX_DIMENSION;
    }

    private static int readInt(ByteBuffer buf, int index) {
        return ((buf.get(index) & 0xff) << 24) | ((buf.get(index + 1) & 0xff) << 16)
                | ((buf.get(index + 2) & 0xff) << 8) | (buf.get(index + 3) & 0xff);
    }

    private static void writeInt(byte[] buf, int offset, int value) {
        buf[offset] = (byte) (value >>> 24);
        buf[offset + 1] = (byte) (value >>> 16);
        buf[offset + 2] = (byte) (value >>> 8);
        buf[offset + 3] = (byte) value;
    }

    private static Endpoint parseEndpoint(String url) {
        if (url == null) {
            return null;
        }
        try {
            URI uri = new URI(url.trim());
            String scheme = uri.getScheme();
            if (uri.getHost() == null || scheme == null
                    || !("rtsp".equalsIgnoreCase(scheme) || "tcp".equalsIgnoreCase(scheme))) {
                return null;
            }
            String request = uri.getRawPath();
            if (request == null || request.length() == 0) {
                request = "/";
            }
            if (uri.getRawQuery() != null) {
                request = request + "?" + uri.getRawQuery();
            }
            return new Endpoint(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : DEFAULT_PORT, request);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private static class Endpoint {
        final String host;
        final int port;
        final String request;

        Endpoint(String host, int port, String request) {
            this.host = host;
            this.port = port;
            this.request = request;
        }
    }
}
