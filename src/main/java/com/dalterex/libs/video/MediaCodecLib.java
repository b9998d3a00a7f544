package com.dalterex.libs.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.dalterex.libs.comnutils.utils.VLog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Re-encodes the H.264 track of a file as an MP4 file: extractor, decoder, encoder, muxer. Only a
 * video track is added to the muxer.
 */
public class MediaCodecLib {

    public static final int DFT_WIDTH = 1920;
    public static final int DFT_HIGHT = 1080;
    private static final String TAG = "MediaCodecLib";
    private static final String H264_TYPE = "video/avc";
    String destPath;
    MediaExtractor extrator;
    MediaMuxer muxer;
    private int width;
    private int height;
    MediaCodec mediaCodecEncoder;
    MediaCodec mediaCodecDecoder;
    ByteBuffer[] inputBuffersEncoder;
    ByteBuffer[] outputBuffersEncoder;
    ByteBuffer[] inputBuffersDecoder;
    ByteBuffer[] outputBuffersDecoder;
    MediaFormat encodeVideoFormat;
    MediaFormat audioFormat;
    MediaFormat srcVideoFormat;
    int videoTrackIndex = 0;
    int audioTrackIndex = 0;
    private boolean isPrintLog = true;
    private boolean isEncodeEos;

    public MediaCodecLib() {
        // Creation failures are only logged, so a codec may stay null and fail later in
        // initEncoder.
        try{
            mediaCodecEncoder = MediaCodec.createEncoderByType(H264_TYPE);
            mediaCodecDecoder = MediaCodec.createDecoderByType(H264_TYPE);
        }catch (Exception e) {
            VLog.e(TAG, e.getMessage());
        }

        videoTrackIndex = 0;
        audioTrackIndex = 0;
        width = DFT_WIDTH;
        height = DFT_HIGHT;

        isPrintLog = true;
    }

    public boolean init(String srcPath, String destPath) {
        this.destPath = destPath;
        //init extrator
        extrator = new MediaExtractor();
        try {
            extrator.setDataSource(srcPath);
            //get the video track and audio track
            int trackCount = extrator.getTrackCount();
            Log.v(TAG, "trackCount:" + trackCount);
            MediaFormat tmpFormat;
            String mimeType;
            // The last H.264 track found becomes the source video, and any other track is taken as
            // audio. initDecoder needs srcVideoFormat set here.
            for (int i = 0; i < trackCount; i++) {
                tmpFormat = extrator.getTrackFormat(i);
                mimeType = tmpFormat.getString(MediaFormat.KEY_MIME);
                if (mimeType.equalsIgnoreCase(H264_TYPE)) {
                    this.srcVideoFormat = tmpFormat;
                    this.videoTrackIndex = i;
                } else {
                    this.audioFormat = tmpFormat;
                    this.audioTrackIndex = i;
                }
            }
            if (srcVideoFormat == null) {
                throw new IOException("no H.264 track in " + srcPath);
            }
            // The encoder takes the source's size.
            width = srcVideoFormat.getInteger(MediaFormat.KEY_WIDTH);
            height = srcVideoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            //init encoder
            initEncoder();
            //init decoder
            initDecoder();
        } catch (IOException e) {
            // Releases whatever was already created, including the codecs built in the
            // constructor.
            destory();
            return false;
        }

        return true;
    }

    public void initDecoder() {
        try {
            // The source is H.264, the type of the constructor's decoder, so one is created here
            // only when the constructor could not create it.
            if (mediaCodecDecoder == null) {
                mediaCodecDecoder = MediaCodec.createDecoderByType(this.srcVideoFormat.getString(MediaFormat.KEY_MIME));
            }
        }catch (Exception e) {
            VLog.e(TAG, e.getMessage());
        }
        // No output surface, so decoded frames come out in byte buffers that onEncodeFrame can
        // copy.
        mediaCodecDecoder.configure(this.srcVideoFormat, null, null, 0);
        mediaCodecDecoder.start();
    }

    public void initEncoder() {
        // The encoder uses the source size that init reads. Decoded frames are copied byte for
        // byte into its input buffers, so the decoder's output layout must match the colour
        // format chosen here.
        encodeVideoFormat = MediaFormat.createVideoFormat(H264_TYPE, width,
                height);
        encodeVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, 125000);
        encodeVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        encodeVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                chooseColorFormat());
        // Bit rate 125000 bps, 25 fps, and a key frame every 10 seconds.
        encodeVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        mediaCodecEncoder.configure(encodeVideoFormat, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodecEncoder.start();
    }

    public void handle() throws IOException {
        //init muxer
        muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // onEncodeFrame adds the track and starts the muxer; until then videoTrackIndex is the
        // extractor's video track.
        extrator.getTrackCount();
        extrator.selectTrack(videoTrackIndex);
        // Sized for twice the pixel count: for a 1920x1080 source this is 4,147,200 bytes per
        // compressed sample. It is a heap buffer, so array() below is valid.
        ByteBuffer buffer = ByteBuffer.allocate(srcVideoFormat.getInteger(MediaFormat.KEY_WIDTH) * srcVideoFormat.getInteger(MediaFormat.KEY_HEIGHT) * 2);
        boolean noEof = true;
        while (true) {
            int size = extrator.readSampleData(buffer, 0);
            int result;
            if (size >= 0 || noEof) {
                result = size;
                // A sample that no decoder input buffer took is read again on the next pass. Size
                // -1, the end of the source, queues end of stream once.
                if (onDecodeFrame(buffer.array(), 0, result, extrator.getSampleTime())) {
                    noEof = extrator.advance() || size >= 0;
                }
                if (isPrintLog) {
                    Log.v(TAG, "from file-- size:" + size + ",hasdata:" + noEof);
                }
                //free buffer
                ((Buffer) buffer).clear();
            } else {
                // Drains both codecs until the encoder's end of stream has come out.
                while (!isEncodeEos) {
                    onDecodeFrame(null, 0, 0, 0);
                    onEncodeFrame(null, null);
                }
                return;
            }
        }
    }

    /**
     * Buffer arrays are fetched again on every call because the codec can swap them. A null frame
     * only drains the decoder; length -1 queues end of stream.
     * @return whether the frame was queued; if not, the caller offers it again
     */
    public boolean onDecodeFrame(byte[] frame, int offset, int length, long time_stamps) {
        //1. put frame into bufferIn, and free buffer
        inputBuffersDecoder = mediaCodecDecoder.getInputBuffers();
        outputBuffersDecoder = mediaCodecDecoder.getOutputBuffers();
        // Waits up to 100 µs for a free input buffer.
        int inputBufferIndex = frame == null ? -1 : mediaCodecDecoder.dequeueInputBuffer(100);
        if (inputBufferIndex >= 0) {
            if (isPrintLog) {
                Log.v(TAG, "[decode] free inputBufferIndex:" + inputBufferIndex);
            }
            //get free buffer
            ByteBuffer inputBuffer = inputBuffersDecoder[inputBufferIndex];
            //fill it
            ((Buffer) inputBuffer).clear();
            int videoLength = Math.max(length, 0);
            inputBuffer.put(frame, offset, videoLength);
            mediaCodecDecoder.queueInputBuffer(inputBufferIndex, 0, videoLength, time_stamps,
                    length < 0 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }
        //2. get from bufferOut
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Drains every ready output without waiting. Each decoded buffer goes to the encoder
        // before it is released, because the codec reuses it after release.
        int outputBufferIndex = mediaCodecDecoder.dequeueOutputBuffer(info, 0);
        while (outputBufferIndex >= 0) {
            if (isPrintLog) {
                Log.v(TAG, "[decode] free outputBufferIndex:" + outputBufferIndex);
            }
            ByteBuffer buffer = outputBuffersDecoder[outputBufferIndex];
            //buffer encode; each try that finds no free input buffer drains the encoder
            while (!onEncodeFrame(buffer, info)) {
            }
            mediaCodecDecoder.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = mediaCodecDecoder.dequeueOutputBuffer(info, 0);
        }
        return inputBufferIndex >= 0;
    }

    /**
     * A null buffer only drains the encoder. The decoder's time and end of stream go on with the
     * frame.
     * @return whether the frame was queued
     */
    public boolean onEncodeFrame(ByteBuffer buffer, MediaCodec.BufferInfo decodeInfo) {
        //1. put frame into bufferIn, and free buffer
        inputBuffersEncoder = mediaCodecEncoder.getInputBuffers();
        outputBuffersEncoder = mediaCodecEncoder.getOutputBuffers();
        int inputBufferIndex = buffer == null ? -1 : mediaCodecEncoder.dequeueInputBuffer(100);
        if (inputBufferIndex >= 0) {
            if (isPrintLog) {
                Log.v(TAG, "[encode] free inputBufferIndex:" + inputBufferIndex);
            }
            //get free buffer
            ByteBuffer inputBuffer = inputBuffersEncoder[inputBufferIndex];
            //fill it
            ((Buffer) inputBuffer).clear();
            // Read before put, because put moves the source position up to its limit.
            int bufferSize = buffer.limit() - buffer.position();
            inputBuffer.put(buffer);
            mediaCodecEncoder.queueInputBuffer(inputBufferIndex, 0, bufferSize,
                    decodeInfo.presentationTimeUs, decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        //2. get from bufferOut
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outputBufferIndex = mediaCodecEncoder.dequeueOutputBuffer(info, 0);
        // The track takes the encoder's output format, which carries the codec data, and the
        // muxer starts before the first buffer is written.
        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            videoTrackIndex = muxer.addTrack(mediaCodecEncoder.getOutputFormat());
            muxer.start();
            outputBufferIndex = mediaCodecEncoder.dequeueOutputBuffer(info, 0);
        }
        while (outputBufferIndex >= 0) {
            ByteBuffer codecByteBuffer = outputBuffersEncoder[outputBufferIndex];
            if (isPrintLog) {
                Log.v(TAG, "[encode] free outputBufferIndex:" + outputBufferIndex);
                Log.v(TAG, "write one frame.");
            }
            // The end-of-stream buffer may be empty, which the muxer does not take.
            if (info.size > 0) {
                muxer.writeSampleData(videoTrackIndex, codecByteBuffer, info);
            }
            isEncodeEos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            mediaCodecEncoder.releaseOutputBuffer(outputBufferIndex, false);
            //to get all bufferOut
            outputBufferIndex = mediaCodecEncoder.dequeueOutputBuffer(info, 0);
        }
        return inputBufferIndex >= 0;
    }

    /**
     * The break only leaves the type loop, so the last H.264 encoder in the codec list is the one
     * used.
     */
    private int chooseColorFormat() {
        int codecCount = MediaCodecList.getCodecCount();
        MediaCodecInfo mediaCodecInfo = null;
        for (int i = 0; i < codecCount; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(H264_TYPE)) {
                        Log.i(TAG, String.format("encoder %s types: %s",
                                codecInfo.getName(), types[j]));
                        mediaCodecInfo = codecInfo;
                        break;
                    }
                }
            }
        }
        int selColorFormat = 0;
        MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(H264_TYPE);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int cf = capabilities.colorFormats[i];
            Log.i(TAG,
                    String.format("encoder %s supports color fomart %d",
                            mediaCodecInfo.getName(), cf));
            // choose YUV for h.264, prefer the bigger one.
            if (cf >= MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411Planar
                    && cf <= MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422SemiPlanar) {
                if (cf > selColorFormat) {
                    selColorFormat = cf;
                }
            }
        }
        Log.i(TAG,
                String.format("encoder %s choose color format %d",
                        mediaCodecInfo.getName(), selColorFormat));
        return selColorFormat;
    }

    public void destory() {
        // The muxer is stopped first so the MP4 is finalised before its source and codecs are
        // released.
        if (muxer != null) {
            muxer.stop();
            muxer.release();
        }
        if (extrator != null) {
            extrator.release();
        }
        if (mediaCodecEncoder != null) {
            mediaCodecEncoder.stop();
            mediaCodecEncoder.release();
        }
        if (mediaCodecDecoder != null) {
            mediaCodecDecoder.stop();
            mediaCodecDecoder.release();
        }
    }
}
