package com.dalterex.libs.video.mc;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.util.Log;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.video.utils.VideoUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频叠加编码实现；
 */
public class VideoOptOverlay{
    /**
     * Static and public, so it switches the verbose VLog timing output for every instance at once;
     * error logs are written regardless.
     */
    public static boolean DEBUG = true;

    /**
     * Audio modes read by initMixAudioExtractor, setupAudioExtractorForClip and handleAudio:
     * DEFAULT copies the source audio track, MUTE writes no audio, MIX writes the source audio and
     * the music from the clip's audio Uri as two separate tracks, and REPLACE writes only the
     * music. Any other value takes the default branch in each switch.
     */
    public static final int AUDIO_TYPE_DEFAULT = 0;
    public static final int AUDIO_TYPE_MUTE = 1;
    public static final int AUDIO_TYPE_MIX = 2;
    public static final int AUDIO_TYPE_REPLACE = 3;
    /**
     * Number of timed dequeueOutputBuffer attempts encodeOutput makes per call; with
     * waitTimeEncode at 50,000 us a call that finds nothing returns after about 100 ms.
     */
    private static final int MAX_DEQUEUE_OUTPUT_BUFFER_TIME = 2;
    private static final int VIDEO_OPT_OVERLAY_COMPLETE = -2;
    private final String TAG = "VideoOptOverlay";
    /**
     * Taken from KEY_MAX_INPUT_SIZE of the video track in init.
     */
    private   int videoMaxInputSize = 0;
    /**
     * Rotation in degrees from the track's "rotation-degrees" key, 0 when absent; written back
     * into the encoder output format and the muxer orientation hint.
     */
    private   int videoRotation = 0;
    /**
     * Source frame size; read first from the metadata retriever and then overwritten from the
     * track format.
     */
    private   int srcWidth;
    private   int srcHeight;
    /**
     * Encoded frame size, set in init from the source size; the encoder, the bitmap scaling and
     * the padding removal in decode all use it.
     */
    private   int dstWidth;
    private   int dstHeight;
    private MediaMuxer muxer;
    private MediaExtractor extractor;
    /**
     * Set when the decoder has returned end of stream or stopCode ran; ends the decode loop and
     * lets the frame handler exit once timeDataContainer is empty.
     */
    private volatile boolean decodeOver = false;
    /**
     * True while EncodeInputRunnable is feeding frames; EncodeOutputRunnable keeps draining while
     * it is set.
     */
    private volatile boolean encodingInput = true;
    /**
     * Kept true while draining passes produce output; once input has stopped it is cleared on end
     * of stream or isDone.
     */
    private volatile boolean encodingOutput = true;
    /**
     * True until the frame handler exits; EncodeInputRunnable sends end of stream only after it
     * turns false.
     */
    private volatile boolean frameHandling = true;
    /**
     * Set by decode when the decoder's output carries end of stream; the drain loop in extract
     * waits for it.
     */
    private boolean decodeOutputEos = false;
    /**
     * Set by encodeOutput on the encoder's end-of-stream buffer.
     */
    private boolean encodeOutputEos = false;
    /**
     * Track duration in microseconds.
     */
    private long videoDuration;
    /**
     * First the source video track index, then replaced in encodeOutput by the muxer track index
     * the encoded video is written to.
     */
    private int videoTrackIndex = -1;
    /**
     * Source audio track index in the input file, -1 when it has none.
     */
    private int audioTrackIndex = -1;
    /**
     * Requested output size; addAudio sizes its sample buffer from it, while the encoded frame
     * size comes from the source track.
     */
    private int mWidth = 1280;
    private int mHeight = 720;
    /**
     * Encoder bit rate in bits per second, 4,194,304 by default.
     */
    private int mBitRate = 4 * 1024 * 1024;
    private int mFrameRate = 30;

    /**
     * Format of the selected source video track, used to configure the decoder.
     */
    private MediaFormat format;

    //audio extractor
    MediaExtractor mixAudioExtractor;

    //video encode
    int encodeInputTotalNum;
    /**
     * Like the counters and millisecond totals that follow, these feed only the log lines and the
     * summary printed when the output thread ends.
     */
    int encodeOutputTotalNum;
    //decode frame num
    int decodeFrameNum;
    long decodeCostTotalTime;

    /**
     * Format of the source audio track, the last audio track found by init.
     */
    private MediaFormat dudioMedioFormat;

    /**
     * Result of getVideoTrackIndex on the music file: index 0 holds its AVC video track and index
     * 1 its audio track, each -1 when missing.
     */
    int[] mixAudioIndexArray;
    /**
     * Muxer track the music is written to in MIX and REPLACE modes.
     */
    int mMixAudioTrackIndex = -1;
    int mTrackAudioIndex = -1;//pure audio track index
    /**
     * Key-frame interval in seconds, passed to the encoder as KEY_I_FRAME_INTERVAL.
     */
    private int mIFrameInterval = 10;
    /**
     * Cleared by every failure path; while false, start reports an error, and at the end no audio
     * is written, the muxer is released without stop and onComplete is not called.
     */
    boolean isSupportMdecode = true;

    int encodeFrameTimeOutNum;

    long encodeInputCostTotalTime;

    long encodeOutputCostTotalTime;

    /**
     * Count of decoded frames handed to handleFrame.
     */
    int frameIndex;

    //dequeueOutputBuffer timeouts in microseconds
    int waitTimeDecode = 50000;
    int waitTimeEncode = 50000;

    /**
     * Its path is the file MediaMuxer writes.
     */
    private Uri mOutputUri;

    private boolean isPrintArgbOnce = true;

    //mediacodec
    private MediaCodec mediaDecode;
    /**
     * Fetched from getInputBuffers and getOutputBuffers after start; the output array is fetched
     * again on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] decodeInputBuffers;
    private ByteBuffer[] decodeOutputBuffers;
    private MediaCodec.BufferInfo decodeBufferInfo;

    /**
     * AVC encoder fed YUV420 semi-planar byte arrays through its input buffers.
     */
    private MediaCodec mediaEncode;

    /**
     * One of the AUDIO_TYPE_ constants; read in init, so it must be set before start.
     */
    private int audioOprType = 0;

    //Thread
    private DecodeRunnable decodeRunnable;
    private EncodeInputRunnable encodeInputRunnable;
    private EncodeOutputRunnable encodeOutputRunnable;
    private FrameHandleRunnable frameHandleRunnable;

    /**
     * Source clip: its video Uri is decoded and identifies the clip in every listener call, its
     * audio Uri supplies music and its video duration bounds the audio copy.
     */
    private SamplerClip mClip;
    /**
     * In milliseconds: the track duration divided by 1000.
     */
    private int mMax;//video length
    /**
     * Percent of the clip done, computed per frame in handleFrame.
     */
    private int mProgress;

    private VideoResampler.VideoResamplerListener mListener;

    /**
     * Used to set a picture
     */
    private Bitmap mBitmap;
    /**
     * Set by stopCode and at the end of the output thread; isStoped returns it and handleAudio
     * skips audio when it is set.
     */
    private boolean isDone;
    private boolean mCancel;
    private boolean mDelete;
    /**
     * Set by setOverlayBitmap and consumed by the next frame queued in handleFrame.
     */
    private boolean isOverlayBitmapChange;

    /**
     * True once the current bitmap has been scaled to dstWidth x dstHeight, so scaleBitmap does it
     * once per bitmap.
     */
    private boolean isScaleBitmap;
    /**
     * Byte size of one tightly packed YUV 4:2:0 frame at dstWidth x dstHeight; larger decoder
     * buffers are treated as padded.
     */
    private int maxYuvDecodeOutputBufferSize;
    /**
     * Per output buffer: true when decode built a packed copy in byteOutput instead of using the
     * raw bytes.
     */
    private boolean isNeed2ReinitBuffer;


    /**
     * Decoded frames waiting for the overlay, filled by the decode thread and emptied from the
     * head by the frame handler; handleFrameData sleeps while it holds more than 10.
     */
    private List<Frame> timeDataContainer = Collections.synchronizedList(new ArrayList<Frame>());
    /**
     * Running totals of frames added to each list, only logged.
     */
    private int timeDataTotalNum;
    /**
     * Overlaid frames awaiting the encoder; the frame handler keeps it at about 10 entries.
     */
    private List<Frame> frameHandleDataContainer = Collections.synchronizedList(new ArrayList<Frame>());
    private int frameHandleDataTotalNum;


    /**
     * Must be set before start; start and every listener call dereference it.
     */
    public void addSamplerClip(SamplerClip clip) {
        mClip = clip;
    }

    /**
     * Must be set before start; its path is handed to MediaMuxer in init.
     */
    public void setOutput(Uri outputUri) {
        mOutputUri = outputUri;
    }

    /**
     * Only warns on sizes not a multiple of 16; 1280x720 passes, while 1280x722 logs the warning
     * and is still stored.
     */
    public void setOutputResolution(int width, int height) {

        if ((width % 16 != 0) || (height % 16 != 0)) {
            //the resolution should be multiple of 16 for SurfaceFlinger,
            //otherwise color shift may occur
            //这里可能引起颜色偏移
            VLog.w(TAG, "WARNING: width or height not multiple of 16");
        }
        mWidth = width;
        mHeight = height;
    }

    /**
     * 设置码率
     * @param bitrate
     */
    public void setOutputBitRate(int bitrate){
        // Like the frame rate and key-frame interval, applied only when init configures the
        // encoder, so a call after start does not change a running encode.
        mBitRate = bitrate;
    }

    /**
     * 设置帧率
     * @param frameRate
     */
    public void setOutputFrameRate(int frameRate){
        mFrameRate = frameRate;
    }

    public void setOutputIFrameInterval(int iFrameInterval){
        mIFrameInterval = iFrameInterval;
    }

    /**
     * Read by init and again by handleAudio at the end, so it has to be set before start.
     */
    public void setAudioOprType(int audioOprType) {
        this.audioOprType = audioOprType;
    }

    /**
     * The previous bitmap is not recycled, as frames still queued may draw it. The change flag
     * makes the next queued frame carry isBitmapChange = true. Clearing isScaleBitmap makes the new
     * bitmap scale once to the output size. Synchronized with handleFrame, which reads these on
     * the decode thread.
     */
    public synchronized void setOverlayBitmap(Bitmap mBitmap) {
        isScaleBitmap = false;
        isOverlayBitmapChange = true;
        this.mBitmap = mBitmap;
    }

    /**
     * Runs under the instance lock from handleFrame, after init has set dstWidth and dstHeight.
     * Scaling happens once per bitmap; on OutOfMemoryError it requests a collection and retries
     * once, and a second failure propagates out of this method.
     */
    private void scaleBitmap(){
        //bitmap 只处理一次
        if(!isScaleBitmap && mBitmap != null){
            isScaleBitmap = true;
            try {
                mBitmap = Bitmap.createScaledBitmap(mBitmap, dstWidth, dstHeight, true);
            }catch (OutOfMemoryError e){
                System.gc();
                VLog.e(TAG,"OutOfMemoryError");
                mBitmap = Bitmap.createScaledBitmap(mBitmap, dstWidth, dstHeight, true);
            }
        }
    }

    /**
     * 停止编码
     */
    public void stopCode(){
        // Sets all the loop flags at once; each thread finishes its current step and leaves its
        // loop, and the output thread then runs its cleanup with isDone set, so handleAudio writes
        // no audio.
        decodeOver = true;
        encodingInput = false;
        isDone = true;
        encodingOutput = false;
    }

    /**
     * Runs on the background thread from start, before any pipeline thread. It reads size and
     * tracks and creates the muxer, decoder, encoder and audio tracks; each failure reports
     * onError and clears isSupportMdecode, and start's runnable then releases everything instead
     * of starting the threads. Audio tracks are added here because MediaMuxer accepts addTrack
     * only before start, and the muxer starts once the encoder reports its output format.
     */
    private void init(String srcPath, String dstName) {
        //get file info
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(srcPath);

        try{
            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            srcWidth = Integer.parseInt(width);
            srcHeight = Integer.parseInt(height);
        }catch (IllegalArgumentException e){
            if(mListener != null){
                mListener.onError(mClip.getVideoUri());
            }
            isSupportMdecode  = false;
            VLog.e(TAG,e.toString());
        }catch (IllegalStateException e){
            if(mListener != null){
                mListener.onError(mClip.getVideoUri());
            }
            isSupportMdecode  = false;
            VLog.e(TAG,e.toString());
        }
        try {
            retr.release();
        }catch (Exception e){
            VLog.e(TAG,e.toString());
        }
        try {

            //video extractor
            //读取磁盘，使用extractor 向 decodecode 提供数据
            extractor = new MediaExtractor();
            extractor.setDataSource(srcPath);
            String mime = null;
            // Scans every track; a later video or audio track replaces an earlier one, so the last
            // of each kind is used.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    videoTrackIndex = i;
                    this.format = format;
                    VLog.v(TAG, "format=" + format);
                } else if (mime.startsWith("audio/")) {
                    audioTrackIndex = i;
                    dudioMedioFormat = format;
                }
            }

            // Only the video track is read through this extractor; audio samples are read later
            // through separate extractors.
            extractor.selectTrack(videoTrackIndex);

            //parse video meta
            srcWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            srcHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            videoMaxInputSize = format.getInteger( MediaFormat.KEY_MAX_INPUT_SIZE);
            videoDuration = format.getLong(MediaFormat.KEY_DURATION);
            videoRotation = format.containsKey("rotation-degrees") ? format.getInteger("rotation-degrees") : 0;

            // Every rotation keeps the source size; the rotation is only stored as metadata of the
            // output.
            if(videoRotation == 90 || videoRotation == 0){
                dstWidth = srcWidth;
                dstHeight = srcHeight;
            }else if(videoRotation == 180 || videoRotation == 270){
                dstWidth = srcWidth;
                dstHeight = srcHeight;
            }
            // For 1280x720 this gives 1280 * 720 * 1.5 = 1,382,400 bytes: 921,600 of luma plus
            // 460,800 of interleaved chroma.
            maxYuvDecodeOutputBufferSize = (int)( dstWidth* dstHeight * 1.5);
            // A 10,000,000 us track gives mMax = 10,000 ms.
            mMax = (int) (videoDuration / 1000);

            VLog.v(TAG,"maxYuvDecodeOutputBufferSize = " + maxYuvDecodeOutputBufferSize + ", videoWidth="
                    + srcWidth +",videoHeight=" + srcHeight+",videoMaxInputSize=" + videoMaxInputSize + ",videoDuration=" + videoDuration + ",videoRotation=" + videoRotation);
            VLog.d(TAG,"dstpath:"+ dstName);

            // MPEG-4 container; tracks can be added until encodeOutput calls start.
            muxer = new MediaMuxer(dstName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.presentationTimeUs = 0;

            // Both codecs are created for AVC whatever the mime holds; the decoder takes the
            // source track format and the encoder a dstWidth x dstHeight format.
            initMediaDecode(mime);
            initMediaEncode(mime);
            initMixAudioExtractor();
        }catch (IOException e){
            if(mListener != null){
                mListener.onError(mClip.getVideoUri());
            }
            isSupportMdecode = false;
            VLog.e(TAG,e.toString());
        }

    }


    /**
     * One decode step on the decode thread: blocks until the decoder has a free input buffer,
     * copies the next video sample into it, queues it through decode and advances the extractor.
     * On the end of the track it queues end of stream and keeps calling decode with no input until
     * the decoder's end of stream appears or decodeOver is set from outside, then sets decodeOver
     * itself.
     */
    private void extract() {
        if(DEBUG) VLog.v(TAG, "extract:start ");
        long start = System.currentTimeMillis();

        //获取要解码的数据并放到输入buffer里 ,  input 负责
        int inputIndex = mediaDecode.dequeueInputBuffer(-1);
        if (inputIndex < 0) {
            VLog.v(TAG,"=========== code over =======" );
            return;
        }
        ByteBuffer inputBuffer = decodeInputBuffers[inputIndex];
        inputBuffer.clear();
        int sampleSize = extractor.readSampleData(inputBuffer, 0);
        // End of the video track: the decoder gets end of stream and is drained, so every frame it
        // still holds is queued by this same thread before decodeOver stops DecodeRunnable.
        if (sampleSize < 0) {
            VLog.v(TAG, "extract Over return");
            mediaDecode.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            while (!decodeOutputEos && !decodeOver) {
                decode(null, -1);
            }
            decodeOver = true;
            return;
        }
        MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
        videoInfo.offset = 0;
        videoInfo.size = sampleSize;
        // Flags and time describe the sample just read; advance comes only after decode has queued
        // it.
        videoInfo.flags = extractor.getSampleFlags();
        videoInfo.presentationTimeUs = extractor.getSampleTime();
        decode(videoInfo, inputIndex);
        extractor.advance();
        if(DEBUG)VLog.v(TAG, "extract:end, cost " + (System.currentTimeMillis() - start));
    }

    /**
     * Back-pressure on the decode thread: while more than 10 decoded frames wait for the overlay
     * it sleeps in 5 ms steps, so the list tops out near 11 entries. An interrupt during the sleep
     * reports onError and clears isSupportMdecode but keeps waiting.
     */
    private void handleFrameData(byte[] data , MediaCodec.BufferInfo info){
        while (timeDataContainer.size() > 10) {
            try {
                Thread.sleep(5);
            } catch (Exception e) {
                if (mListener != null) {
                    mListener.onError(mClip.getVideoUri());
                }
                isSupportMdecode = false;
                VLog.e(TAG, e.toString());
            }
        }
        frameIndex++;
        handleFrame(data, info);
    }

    /**
     * Pairs a decoded frame with the current overlay and appends it to timeDataContainer,
     * reporting progress on the way.
     */
    private void handleFrame(byte[] srcArry, MediaCodec.BufferInfo info){
        long start = System.currentTimeMillis();

        //scale bitmap
        Bitmap bitmap;
        // The bitmap and its change flag are taken together, so a bitmap set later, also from the
        // listener below, marks the next frame.
        boolean isBitmapChange;
        synchronized (this) {
            scaleBitmap();
            bitmap = mBitmap;
            isBitmapChange = isOverlayBitmapChange;
            isOverlayBitmapChange = false;
        }
        if (bitmap == null) {
            //clear variable isScaleBitmap
            isScaleBitmap = false;
            if(DEBUG)VLog.d(TAG,"bitmap == null");
        }else {
            if(DEBUG)VLog.d(TAG,"bitmap:" + bitmap.toString());
        }

        if(DEBUG)VLog.v(TAG, "handleFrame wait to deal bitmap  , cost " + (System.currentTimeMillis() - start));

        long progressStart = System.currentTimeMillis();
        //update progress
        mProgress = (int)(info.presentationTimeUs /(mMax * 10L));

        // mProgress is a percent, presentationTimeUs / (mMax * 10) with mMax in ms; for a 10,000
        // ms clip a frame at 5,000,000 us gives 5,000,000 / 100,000 = 50.
        if(DEBUG)VLog.d(TAG,"handleFrame mProgress:" + mProgress);
        if(mListener != null){
            if(DEBUG)VLog.d(TAG,"mListener != null:");
            // The listener gets the percent, the frame time in milliseconds and the duration as
            // mMax / 1000, whole seconds.
            mListener.onPorgressDetail(mClip.getVideoUri(),mProgress, info.presentationTimeUs / 1000,mMax /1000);
        }


        if(DEBUG)VLog.v(TAG, "handleFrame wait to onProgress , cost " + (System.currentTimeMillis() - progressStart));

        long timeStart = System.currentTimeMillis();
        // The synchronized list lets this add and the frame handler's remove(0) run on different
        // threads without extra locking.
        timeDataContainer.add(new Frame(info, bitmap, isBitmapChange, srcArry));
        timeDataTotalNum ++;
        if(DEBUG)VLog.v(TAG, "timeDataContainer wait to add , cost " + (System.currentTimeMillis() - timeStart));

        if(DEBUG)VLog.v(TAG,"handleFrameData:end " + (System.currentTimeMillis() - start));
    }

    /**
     * Called by the frame handler only: takes the oldest decoded frame, draws its bitmap onto the
     * YUV bytes with VideoUtil.overlayFrame and returns it, or null when the list is empty. The
     * clone is shallow, so the returned Frame shares its byte array and bitmap with the removed
     * entry.
     */
    private Frame getFrameData() {
        long start = System.currentTimeMillis();
        if(timeDataContainer.isEmpty()){
            VLog.v(TAG, "getFrameData timeDataContainer.isEmpty(), return null.");
            return null;
        }

        Frame destFrame =  timeDataContainer.remove(0).clone();
        if(DEBUG)VLog.v(TAG, "getFrameData wait to clone, cost = " + (System.currentTimeMillis() - start));
        // Frames queued without a bitmap pass through unchanged.
        if(destFrame != null && destFrame.bitmap != null) {
            VideoUtil.overlayFrame(destFrame.data, destFrame.bitmap, destFrame.isBitmapChange);
        }
        if(DEBUG)VLog.v(TAG, "getFrameData wait to overlayFrame, cost = " + (System.currentTimeMillis() - start));
        return destFrame;
    }

    /**
     * 旋转图片
     * @param angle
     * @param bitmap
     * @return
     */
    public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
         // Returns a new bitmap rotated by angle degrees; createBitmap with the matrix sizes the
         // result to the rotated bounds, so 90 degrees turns a 200x100 bitmap into 100x200.
         Matrix matrix = new Matrix();
         matrix.postRotate(angle);
         return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
    }

    /**
     * Creates an AVC decoder with no output surface, so decoded frames arrive as bytes in its
     * output buffers; any exception reports onError and clears isSupportMdecode.
     */
    private void initMediaDecode(String mime) {
        try {
            mediaDecode = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mediaDecode.configure(format, null, null, 0);
            if (mediaDecode == null) {
                if(DEBUG)VLog.v(TAG, "create mediaDecode failed");
                return;
            }
            mediaDecode.start();
            decodeInputBuffers = mediaDecode.getInputBuffers();
            decodeOutputBuffers = mediaDecode.getOutputBuffers();
            decodeBufferInfo = new MediaCodec.BufferInfo();
        }catch (Exception e) {
            if(mListener != null){
                mListener.onError(mClip.getVideoUri());
            }
            isSupportMdecode = false;
            VLog.e(TAG,e.toString());
        }
    }

    /**
     * Configures an AVC encoder at dstWidth x dstHeight taking YUV420 semi-planar input, with bit
     * rate, frame rate and key-frame interval set before start. Creation or configure failure and
     * start failure are caught separately, each reporting onError and clearing isSupportMdecode.
     */
    private void initMediaEncode(String mime) {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, dstWidth, dstHeight);
            // Set some properties.  Failing to specify some of these can cause the MediaCodec
            // configure() call to throw an unhelpful exception.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
            if(DEBUG)VLog.v(TAG,"initMediaEncode mBitRate = " + mBitRate + ", mFrameRate = " + mFrameRate + ", mIFrameInterval = " + mIFrameInterval
                + " mWidth=" +  mWidth + " mHeight=" + mHeight);
            mediaEncode = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mediaEncode.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }catch (Exception e){
            if(mListener != null){
                mListener.onError(mClip.getVideoUri());
            }
            isSupportMdecode = false;
            VLog.e(TAG,e.toString());
        }
        if (mediaEncode == null) {
            if(DEBUG)VLog.v(TAG, "create mediaEncode failed");
            return;
        }

        try {
            mediaEncode.start();
        }catch (Exception e){
            if(mListener != null){
                mListener.onError(mClip.getVideoUri());
            }
            isSupportMdecode = false;
            VLog.e(TAG,e.toString());
        }

    }

    /**
     * Queues one input sample when inputIndex is 0 or more, then waits up to waitTimeDecode for
     * output. A status code is handled and the call returns; a buffer index starts a loop that
     * copies each ready buffer to a byte array, hands non-empty ones to handleFrameData and
     * releases them, until nothing is ready within the timeout. With inputIndex -1 and a null info
     * it only drains.
     */
    private void decode(MediaCodec.BufferInfo info, int inputIndex) {
        if(DEBUG)VLog.v(TAG, "decode:start");
        long startDecode = System.currentTimeMillis();
        if (inputIndex >= 0) {
            mediaDecode.queueInputBuffer(inputIndex, 0, info.size, info.presentationTimeUs, info.flags);
        }

        //get video decode info
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        long startDequstTime = System.currentTimeMillis();
        int outIndex = mediaDecode.dequeueOutputBuffer(bufferInfo, waitTimeDecode);
        if(DEBUG)VLog.v(TAG, "mediaDecode.dequeueOutputBuffer wait " + MAX_DEQUEUE_OUTPUT_BUFFER_TIME + " cost = " + (System.currentTimeMillis() - startDequstTime));
        switch (outIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                if(DEBUG)VLog.v(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                // Buffer indices returned from now on refer to this new array.
                decodeOutputBuffers = mediaDecode.getOutputBuffers();
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                if(DEBUG)VLog.v(TAG, "New format " + mediaDecode.getOutputFormat());
                break;

            case MediaCodec.INFO_TRY_AGAIN_LATER:
                if(DEBUG)VLog.v(TAG, "decode dequeueOutputBuffer timed out!");
                break;
            default:
                //outputbuffer
                byte[] bytes = null;
                byte[] byteOutput = null;
                while (outIndex >= 0) {
                    ByteBuffer outputByteBuffer = decodeOutputBuffers[outIndex];
                    // A fresh array of bufferInfo.size bytes per buffer, so the decoder buffer can
                    // be released at once while the frame travels on.
                    bytes = new byte[bufferInfo.size];
                    outputByteBuffer.get(bytes);
                    outputByteBuffer.clear();

                    // output larger than the expected YUV size: copy the visible rows of each plane and skip the decoder's padding
                    if(bufferInfo.size > maxYuvDecodeOutputBufferSize && maxYuvDecodeOutputBufferSize != -1){
                        if(DEBUG)Log.v(TAG,"bufferInfo.size = " + bufferInfo.size + ", offset = " +(bufferInfo.size - maxYuvDecodeOutputBufferSize));
                        isNeed2ReinitBuffer = true;
                        byteOutput = new byte[maxYuvDecodeOutputBufferSize];
                        MediaFormat outFormat = mediaDecode.getOutputFormat();
                        // stride and slice-height describe the padded layout and are never taken
                        // smaller than the frame. For 1280x720 with stride 1280 and slice-height
                        // 736, luma row r is read from r * 1280, and chroma starts at 1280 * 736 =
                        // 942,080 and lands from 921,600 in the packed array.
                        int stride = outFormat.containsKey("stride") ? Math.max(outFormat.getInteger("stride"), dstWidth) : dstWidth;
                        int sliceHeight = outFormat.containsKey("slice-height") ? Math.max(outFormat.getInteger("slice-height"), dstHeight) : dstHeight;
                        for (int row = 0; row < dstHeight; row++) {
                            System.arraycopy(bytes, row * stride, byteOutput, row * dstWidth, dstWidth);
                        }
                        // Semi-planar 4:2:0 chroma is interleaved U and V: dstHeight / 2 rows,
                        // each dstWidth bytes wide.
                        for (int row = 0; row < dstHeight / 2; row++) {
                            System.arraycopy(bytes, stride * sliceHeight + row * stride, byteOutput, dstWidth * dstHeight + row * dstWidth, dstWidth);
                        }
                    }else{
                        isNeed2ReinitBuffer = false;
                    }

                    // Frames carry the decoder's output time and flags for this buffer; end of
                    // stream stays with the decoder.
                    MediaCodec.BufferInfo frameInfo = new MediaCodec.BufferInfo();
                    frameInfo.set(0, isNeed2ReinitBuffer ? byteOutput.length : bytes.length, bufferInfo.presentationTimeUs, bufferInfo.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    // Zero-sized buffers, such as an end-of-stream buffer without data, are
                    // released without producing a frame.
                    if (bufferInfo.size == 0) {
                        if(DEBUG)VLog.v(TAG, "empty decode output buffer");
                    } else if(isNeed2ReinitBuffer){
                        handleFrameData(byteOutput, frameInfo);
                    }else {
                        handleFrameData(bytes, frameInfo);
                    }
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        decodeOutputEos = true;
                    }

                    // Released only after the bytes are copied; the next dequeue continues
                    // draining with the same timeout.
                    mediaDecode.releaseOutputBuffer(outIndex, false);
                    outIndex = mediaDecode.dequeueOutputBuffer(bufferInfo, waitTimeDecode);
                    decodeFrameNum ++;
                }
        }
        long costTime = System.currentTimeMillis() - startDecode;
        if(DEBUG)VLog.v(TAG, "decode:end , cost = " + (costTime));
        decodeCostTotalTime += costTime;
    }

    /**
     * Runs on the encode-input thread only when frameHandleDataContainer is non-empty, and takes
     * its head. It blocks until the encoder has a free input buffer, copies the overlaid bytes in,
     * and queues them with the frame's time and flags; no end-of-stream flag reaches this point
     * because decode clears it.
     */
    private void encodeInput(){

        if(DEBUG)VLog.v(TAG,"encodeInput____:start");
        long startEncode = System.currentTimeMillis();

        byte[] nv21Bytes = null;

        Frame frame = frameHandleDataContainer.remove(0).clone();
        if(frame == null){
            if(DEBUG)VLog.v(TAG, "encode frame == null ");
            return ;
        }
        nv21Bytes = frame.data;

        // Feed data to the encoder.
        int inputIndex = mediaEncode.dequeueInputBuffer(-1);
        if (inputIndex < 0) {
            if(DEBUG)VLog.v(TAG, "dequeueInputBuffer return inputIndex " + inputIndex + ",then break");
            mediaEncode.signalEndOfInputStream();
        }

        ByteBuffer inputBuffer = mediaEncode.getInputBuffers()[inputIndex];
        inputBuffer.clear();
        inputBuffer.put(nv21Bytes);
        // videoInfo.size equals the frame's byte length, since decode set it from the very array
        // stored in the frame.
        inputBuffer.limit(frame.videoInfo.size);

        mediaEncode.queueInputBuffer(inputIndex, 0,  nv21Bytes.length, frame.videoInfo.presentationTimeUs, frame.videoInfo.flags);
        encodeInputTotalNum ++;
        long costTime = System.currentTimeMillis() - startEncode;
        if(DEBUG)VLog.v(TAG,"encodeInput____:end, cost = " + costTime);
        encodeInputCostTotalTime += costTime;
    }

    /**
     * Runs on the output thread: up to MAX_DEQUEUE_OUTPUT_BUFFER_TIME timed dequeues. A buffer
     * index starts a loop writing each ready non-empty buffer to the muxer and releasing it, and a
     * format change adds the video track and starts the muxer. Returns true when at least one
     * buffer was drained, which keeps EncodeOutputRunnable running.
     */
    private boolean encodeOutput() {
        if(DEBUG)VLog.v(TAG, "encodeOutput____:start");
        long startEncode = System.currentTimeMillis();
        int outputIndex = 0;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        //encode video
        boolean isOutputDone = false;
        int dequeueOutputBufferTime = 0;
        while (!isOutputDone && dequeueOutputBufferTime < MAX_DEQUEUE_OUTPUT_BUFFER_TIME) {

            long startWaitTime = System.currentTimeMillis();
            outputIndex = mediaEncode.dequeueOutputBuffer(bufferInfo, waitTimeEncode);
            if(DEBUG)VLog.v(TAG, "mediaEncode dequeueOutputBuffer wati to cost = " + (System.currentTimeMillis() - startWaitTime));

            dequeueOutputBufferTime ++;
            switch (outputIndex) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    //reduce output
                    if(DEBUG)VLog.v(TAG, "encode dequeueOutputBuffer timed out!");
                    encodeFrameTimeOutNum ++;
                    isOutputDone = false;
                    break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    if(DEBUG)VLog.v(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    // should happen before receiving buffers, and should only happen once
                    MediaFormat newFormat = mediaEncode.getOutputFormat();
                    // Stores the source rotation read in init as the rotation hint of the muxed
                    // track.
                    newFormat.setInteger("rotation-degrees", videoRotation);
                    if(DEBUG)VLog.v(TAG, "mediaEncode____ find New format " + newFormat);
                    // addTrack is accepted only before start, so the audio tracks from init are
                    // already in place; a second format change would throw here, and the output
                    // thread would report it as an error.
                    videoTrackIndex = muxer.addTrack(newFormat);
                    // The orientation hint must also be set before the muxer starts.
                    muxer.setOrientationHint(videoRotation);
                    muxer.start();
                    isOutputDone = false;
                    break;
                default:
                    break;
            }

            while (outputIndex >= 0) {
                ByteBuffer outputBuffer = mediaEncode.getOutputBuffers()[outputIndex];
                VLog.v(TAG,"bufferInfo.offset = " + bufferInfo.offset + ", size = " +bufferInfo.size);
                // The end-of-stream buffer is still written when it carries data.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    encodeOutputEos = true;
                }
                if (bufferInfo.size > 0) {
                    muxer.writeSampleData(videoTrackIndex, outputBuffer, bufferInfo);
                }
                encodeOutputTotalNum ++;
                mediaEncode.releaseOutputBuffer(outputIndex, false);
                outputIndex = mediaEncode.dequeueOutputBuffer(bufferInfo, waitTimeEncode);
                isOutputDone = true;
            }
            if(DEBUG)VLog.v(TAG, "encode outputIndex = " + outputIndex + ", isOutputDone = " + isOutputDone+", encodeOutputTotalNum = " + encodeOutputTotalNum
                    + ", encodeInputTotalNum = " + encodeInputTotalNum +", timeDataTotalNum = " + timeDataTotalNum
                    + ", frameHandleDataTotalNum = " + frameHandleDataTotalNum + ", dequeueOutputBufferTime = " + dequeueOutputBufferTime);
        }
        long costTime = System.currentTimeMillis() - startEncode;
        if(DEBUG)VLog.v(TAG, "encodeOutput____:end, cost = " + costTime);
        encodeOutputCostTotalTime += costTime;
        return isOutputDone;
    }

    /**
     * Returns the video and audio track indexes of the given extractor, -1 when missing; only the
     * exact mime "video/avc" counts as video and any mime starting with "audio" as audio, and
     * later tracks replace earlier ones.
     */
    private int[] getVideoTrackIndex(MediaExtractor videoExt) {

        int[] avTrackIndex = { -1, -1 };

        for (int index = 0; index < videoExt.getTrackCount(); ++index) {

            MediaFormat format = videoExt.getTrackFormat(index);
            String mime = format.getString(MediaFormat.KEY_MIME);

            if (null != mime) {
                if (mime.equals("video/avc")) {
                    avTrackIndex[0] = index;
                } else if(mime.startsWith("audio")){
                    avTrackIndex[1] = index;
                }
            }
        }
        return avTrackIndex;
    }


    /**
     * Adds the audio tracks to the muxer during init, before it starts, according to audioOprType;
     * the samples are copied later by handleAudio. In MIX mode the music extractor is kept only
     * when the file has an audio track; in REPLACE mode it is kept even without one, leaving
     * mMixAudioTrackIndex at -1 so addAudio writes nothing.
     */
    private void initMixAudioExtractor() {

        switch (audioOprType) {
            case AUDIO_TYPE_DEFAULT:
            default:
                if (audioTrackIndex >= 0) {
                    MediaFormat audoExtratMediaFormat = extractor.getTrackFormat(audioTrackIndex);
                    mTrackAudioIndex = muxer.addTrack(audoExtratMediaFormat);
                }
                break;
            case AUDIO_TYPE_MIX:
                //添加之前的音频
                if (audioTrackIndex >= 0) {
                    MediaFormat audoExtratMediaFormat = extractor.getTrackFormat(audioTrackIndex);
                    mTrackAudioIndex = muxer.addTrack(audoExtratMediaFormat);
                }

                //添加新的音频
                try {
                    mixAudioExtractor = new MediaExtractor();
                    mixAudioExtractor.setDataSource(mClip.getAudioUri().toString());
                    mixAudioIndexArray = getVideoTrackIndex(mixAudioExtractor);
                    // A music file without an audio track is dropped, and handleAudio then copies
                    // only the original audio. Otherwise the music gets its own track.
                    if (mixAudioIndexArray[1] < 0) {
                        mixAudioExtractor.release();
                        mixAudioExtractor = null;
                    } else {
                        mMixAudioTrackIndex = muxer.addTrack(mixAudioExtractor.getTrackFormat(mixAudioIndexArray[1]));
                    }

                } catch (IOException e) {
                    if (mListener != null) {
                        mListener.onError(mClip.getVideoUri());
                    }
                    VLog.e(TAG, e.toString());
                }
                break;
            case AUDIO_TYPE_REPLACE:
                if (mClip.getAudioUri() != null) {
                    try {
                        mixAudioExtractor = new MediaExtractor();
                        mixAudioExtractor.setDataSource(mClip.getAudioUri().toString());
                        mixAudioIndexArray = getVideoTrackIndex(mixAudioExtractor);

                        if (mixAudioIndexArray[1] >= 0) {
                            MediaFormat audoExtratMediaFormat = mixAudioExtractor.getTrackFormat(mixAudioIndexArray[1]);
                            // The duration key is set to getVideoDuration() * 1000, the same bound
                            // handleAudio uses when it copies the music samples.
                            audoExtratMediaFormat.setLong(MediaFormat.KEY_DURATION, mClip.getVideoDuration() * 1000);
                            mMixAudioTrackIndex = muxer.addTrack(audoExtratMediaFormat);
                        }
                    } catch (IOException e) {
                        if (mListener != null) {
                            mListener.onError(mClip.getVideoUri());
                        }
                        VLog.e(TAG, e.toString());
                    }
                }
                break;
            case AUDIO_TYPE_MUTE:
                break;
        }
    }

    /**
     * 音频合并处理
     * @param muxer
     * @param clip
     */
    private void handleAudio(MediaMuxer muxer, SamplerClip clip) {
        // Runs on the output thread after the video is finished, writing samples into the tracks
        // added by initMixAudioExtractor. setupAudioExtractorForClip gives the reader, which for
        // REPLACE is mixAudioExtractor itself, and each addAudio call copies one track. Extractors
        // opened here are released at the end, while mixAudioExtractor is left for release().
        if(DEBUG)VLog.d(TAG,"handleAudio:audioOprType:" + audioOprType);
        MediaExtractor audioExtractor = setupAudioExtractorForClip(
                clip, audioOprType);
        if (audioExtractor == null) {
            return;
        }
        // After stopCode no audio is written.
        if (isDone) {
            if (audioExtractor != mixAudioExtractor) {
                audioExtractor.release();
            }
            return;
        }
        switch (audioOprType) {
            case AUDIO_TYPE_DEFAULT:
            default:
                addAudio(audioExtractor, audioTrackIndex,
                        mTrackAudioIndex, clip.getVideoDuration()
                                * 1000);

                break;
            case AUDIO_TYPE_MIX:
                if(DEBUG)VLog.d(TAG,"handleAudio:AUDIO_TYPE_MIX:2");
                MediaExtractor music = mixAudioExtractor;
                if (music == null) {
                    addAudio(audioExtractor, audioTrackIndex,
                            mTrackAudioIndex, clip.getVideoDuration()
                                    * 1000);

                } else {
                    addAudio(audioExtractor, audioTrackIndex,
                            mTrackAudioIndex, clip.getVideoDuration()
                                    * 1000);
                    // The music goes to its own muxer track with the same time bound as the source
                    // audio.
                    addAudio(music, mixAudioIndexArray[1],
                            mMixAudioTrackIndex, clip.getVideoDuration()
                                    * 1000);
                }
                break;
            case AUDIO_TYPE_REPLACE:
                addAudio(audioExtractor, mixAudioIndexArray[1],
                        mMixAudioTrackIndex, clip.getVideoDuration()
                                * 1000);
                break;
            case AUDIO_TYPE_MUTE:
                break;
        }
        if (audioExtractor != mixAudioExtractor) {
            audioExtractor.release();
        }
    }

    /**
     * Copies samples of one track straight from an extractor to a muxer track without re-encoding,
     * until the extractor runs out or a sample's time exceeds muxerDurationUS; that last sample is
     * still written. With a 10,000,000 us bound, samples at 9,990,000 and 10,010,000 us are both
     * written and the copy stops after the second. Negative indexes or a non-positive duration
     * write nothing.
     */
    private void addAudio(MediaExtractor audioExtractor,
                          int srcTrackIndex, int targetTrackIndex, long muxerDurationUS) {
        if (audioExtractor == null) {
            return;
        }
        if(DEBUG)VLog.v(TAG,"srcTrack="+srcTrackIndex+",tarTrack="+targetTrackIndex+",totalTime="+muxerDurationUS);
        if ((srcTrackIndex < 0) || (targetTrackIndex < 0) || (muxerDurationUS <= 0)) {
            if(DEBUG)VLog.i(TAG, "audio info is invalid!");
            return;
        }
        boolean audioSawEOS = false;
        audioExtractor.selectTrack(srcTrackIndex);
        // Every sample must fit this buffer of mWidth * mHeight bytes, 921,600 at the default
        // 1280x720.
        ByteBuffer audioBuffer = ByteBuffer.allocate(mWidth * mHeight);

        MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
        long inPresentationTimeUs = 0;

        while (!audioSawEOS) {
            audioBufferInfo.offset = 0;
            audioBufferInfo.size = audioExtractor.readSampleData(audioBuffer, audioBufferInfo.offset);

            if (audioBufferInfo.size < 0) {
                audioSawEOS = true;
                audioBufferInfo.size = 0;
            } else {
                inPresentationTimeUs = audioExtractor.getSampleTime();
                audioBufferInfo.presentationTimeUs = inPresentationTimeUs;
                audioBufferInfo.flags = audioExtractor.getSampleFlags();
                muxer.writeSampleData(targetTrackIndex, audioBuffer, audioBufferInfo);
                audioExtractor.advance();
                if (inPresentationTimeUs > muxerDurationUS) {
                    audioSawEOS = true;
                    audioBufferInfo.size = 0;
                }
            }
        }
    }

    /**
     * Returns the extractor handleAudio should read: null for MUTE or a missing Uri,
     * mixAudioExtractor for REPLACE, otherwise a new extractor on the video file that the caller
     * must release. A failure to open reports onError and returns null.
     */
    private MediaExtractor setupAudioExtractorForClip(SamplerClip clip, int muteClip) {
        switch (muteClip) {
            case AUDIO_TYPE_MUTE:
                return null;
            case AUDIO_TYPE_MIX:
                if (clip.getVideoUri() == null || clip.getAudioUri() == null) {
                    return null;
                }
                break;
            case AUDIO_TYPE_REPLACE:
                if(DEBUG)VLog.d(TAG,"setupAudioExtractorForClip AUDIO_TYPE_MIX:3");
                if (clip.getAudioUri() == null) {
                    return null;
                }
                return mixAudioExtractor;
            default:
                if (clip.getVideoUri() == null) {
                    return null;
                }
                break;
        }

        MediaExtractor audioExtractor = new MediaExtractor();
        try {
            audioExtractor.setDataSource(clip.getVideoUri().toString());
        } catch (IOException e) {
            audioExtractor.release();
            if (mListener != null) {
                mListener.onError(mClip.getVideoUri());
            }
            VLog.e(TAG, e.toString());
            return null;
        }
        return audioExtractor;
    }

    /**
     * The muxer is stopped only while isSupportMdecode is true; it, the codecs and the extractors
     * are released either way, when they were created.
     */
    public void release(){
        // Called by the output thread at the end and by start's runnable when init failed, so a
        // muxer that was never started can reach this point.
        VLog.d(TAG,"release()");
        if(extractor != null){
            extractor.release();
        }
        if(mediaDecode != null){
            mediaDecode.release();
        }
        if(mediaEncode != null){
            mediaEncode.release();
        }
        if(mixAudioExtractor != null){
            mixAudioExtractor.release();
        }
        if(muxer != null){
            if(isSupportMdecode){
                muxer.stop();
                muxer.release();
            }else{
                try {
                    muxer.release();
                }catch (IllegalStateException e){
                    VLog.e(TAG,e.toString());
                }
            }
        }
    }

    /**
     * True after stopCode or once the output thread has finished its cleanup; start clears it.
     */
    public boolean isStoped() {
        return isDone;
    }

    /**
     * Called from the output thread after release, only when no error occurred.
     */
    public void onComplete() {
        if(mListener != null){
            mListener.onFinish(mClip.getVideoUri());
        }
    }

    /**
     * Returns at once: setup and the pipeline run on new threads. The listener hears onStart here,
     * progress through onPorgressDetail, onError on failures and onFinish at the end. A failure
     * left from earlier setup makes it report onError and return without starting.
     */
    public void start(VideoResampler.VideoResamplerListener mVideoResamplerListenerImpl) {
        isDone = false;
        mListener = mVideoResamplerListenerImpl;
        if(!isSupportMdecode){
            if(mListener != null){
                mListener.onError(mClip.getVideoUri());
            }
            VLog.v(TAG, "isSupportMdecode false");
            return;
        }
        if(mListener != null){
            mListener.onStart(mClip.getVideoUri());
        }
        Runnable action =  new Runnable() {
            @Override
            public void run() {
                //准备线程
                init(mClip.getVideoUri().getPath(), mOutputUri.getPath());
                // If init failed, resources are released and isDone set without starting any
                // pipeline thread; init has already reported onError.
                if(!isSupportMdecode){
                    release();
                    isDone = true;
                    return;
                }
                // Resets the EOS flags and the counters behind the debug summary.
                initCountMsg();
                //开启线程
                decodeRunnable = new DecodeRunnable();
                // All four threads start together; the downstream ones poll their lists and flags
                // until data arrives.
                decodeRunnable.start();
                frameHandleRunnable = new FrameHandleRunnable();
                frameHandleRunnable.start();
                encodeInputRunnable = new EncodeInputRunnable();
                encodeInputRunnable.start();
                encodeOutputRunnable = new EncodeOutputRunnable();
                encodeOutputRunnable.start();

            }
        };
        new Thread(action).start();
    }

    private void initCountMsg() {
        decodeOutputEos = false;
        encodeOutputEos = false;
        decodeFrameNum = 0;
        decodeCostTotalTime = 0;
        encodeOutputTotalNum = 0;
        encodeFrameTimeOutNum = 0;
        encodeInputCostTotalTime = 0;
        encodeOutputCostTotalTime = 0;
    }

    //解码线程
    private class DecodeRunnable extends Thread{

        /**
         * Calls extract until decodeOver is set; any exception reports onError, clears
         * isSupportMdecode and calls stopCode, which ends every stage.
         */
        @Override
        public void run() {
            decodeOver = false;
            while (!decodeOver) {
                try {
                    VideoOptOverlay.this.extract();
                }catch (Exception e){
                    if(mListener != null){
                        mListener.onError(mClip.getVideoUri());
                    }
                    isSupportMdecode = false;
                    VLog.v(TAG,e.toString());
                    stopCode();
                }
            }
        }
    }

    //处理数据线程
    private class FrameHandleRunnable extends Thread{

        /**
         * Moves frames from timeDataContainer to frameHandleDataContainer, drawing the overlay on
         * each through getFrameData. When timeDataContainer is empty it exits if decodeOver is set
         * and otherwise polls every 10 ms, so in the normal path it exits only after every decoded
         * frame has been passed on.
         */
        @Override
        public void run() {
            while (frameHandling) {
                if(DEBUG)VLog.v(TAG,"FrameHandleRunnable timeDataContainer.siae = "+ timeDataContainer.size() +", decodeOver = " +decodeOver);
                if (!timeDataContainer.isEmpty()) {
                    // Back-pressure: wait in 5 ms steps while more than 10 overlaid frames wait
                    // for the encoder, unless encoding input has stopped.
                    while (frameHandleDataContainer.size() > 10 && encodingInput) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            VLog.v(TAG,e.toString());
                        }
                    }
                    Frame frameData = getFrameData();
                    if(frameData != null) {
                        frameHandleDataContainer.add(frameData);
                        frameHandleDataTotalNum++;
                    }else {
                        if(DEBUG)VLog.v(TAG, "drop frame data; ");
                    }
                } else {
                    if(decodeOver){
                        VLog.v(TAG, "frameHandling 1 = false; break");
                        frameHandling = false;
                        break;
                    }else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            if(mListener != null){
                                mListener.onError(mClip.getVideoUri());
                            }
                            VLog.v(TAG,e.toString());
                            stopCode();
                        }
                    }
                }
            }
            VLog.v(TAG, "frameHandling 2 = false;");
            // Cleared on either exit path so EncodeInputRunnable sees the handler gone.
            frameHandling = false;
        }
    }

    //编码输入线程
    private class EncodeInputRunnable extends Thread{

        /**
         * Feeds overlaid frames to the encoder while any remain, sleeping 10 ms when none are
         * ready; exceptions from encodeInput report onError and call stopCode.
         */
        @Override
        public void run() {
            encodingInput = true;
            while (encodingInput) {
                if (!frameHandleDataContainer.isEmpty()) {
                    try {
                        encodeInput();
                    }catch (Exception e){
                        if(mListener != null){
                            mListener.onError(mClip.getVideoUri());
                        }
                        isSupportMdecode = false;
                        VLog.v(TAG,e.toString());
                        stopCode();
                    }
                } else {
                    // Stops only when decoding is over and the frame handler has exited, so no
                    // overlaid frame is left in either queue. End of stream is then queued to the
                    // encoder.
                    if (decodeOver && !frameHandling) {
                        try {
                            int eosIndex = mediaEncode.dequeueInputBuffer(-1);
                            // The end-of-stream buffer carries no data; the encoder answers with
                            // an end-of-stream output that lets EncodeOutputRunnable finish.
                            mediaEncode.queueInputBuffer(eosIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }catch (Exception e){
                            if(mListener != null){
                                mListener.onError(mClip.getVideoUri());
                            }
                            isSupportMdecode = false;
                            VLog.v(TAG,e.toString());
                            stopCode();
                        }
                        encodingInput = false;
                        break;
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            if(mListener != null){
                                mListener.onError(mClip.getVideoUri());
                            }
                            isSupportMdecode = false;
                            VLog.v(TAG,e.toString());
                        }
                    }

                }
            }
            encodingInput = false;
        }
    }

    //编码输出
    private class EncodeOutputRunnable extends Thread{

        @Override
        public void run() {
            // The loop runs while frames are still being fed. Once input stops, it continues until
            // the encoder returns end of stream, or until stopCode has run. encodingInput starts
            // true, so this thread cannot exit before EncodeInputRunnable starts.
            while (encodingInput || encodingOutput) {
                if (!encodingInput && (encodeOutputEos || isDone)) {
                    encodingOutput = false;
                }
                try {
                    // A pass that drains anything sets encodingOutput back to true, so after the
                    // stop condition the loop still runs until a pass finds no output, about 100
                    // ms with the default timeouts.
                    boolean isOutputDone = encodeOutput();
                    if (isOutputDone) {
                        encodingOutput = true;
                    }
                }catch (Exception e){
                    if(mListener != null){
                        mListener.onError(mClip.getVideoUri());
                    }
                    isSupportMdecode = false;
                    VLog.v(TAG,e.toString());
                    stopCode();
                }

            }
            VLog.v(TAG, "EncodeOutputRunnable break;");
            if(muxer != null && DEBUG){
                VLog.d(TAG,muxer.toString());
            }
            // Audio is copied only after the video track is complete, and the muxer is stopped in
            // release afterwards; isDone is set before onComplete, so isStoped already returns
            // true inside the listener.
            if(isSupportMdecode){
                handleAudio(muxer, mClip);
            }
            release();
            isDone = true;
            if(isSupportMdecode){
                onComplete();
            }
            if(DEBUG)VLog.v(TAG,"decodeFrameNum = " + decodeFrameNum
                    + ", decodeCostTotalTime = " + (decodeCostTotalTime/1000) + "s" + ", , encodeOutputTotalNum = " + encodeOutputTotalNum + ", timeDataTotalNum = " + timeDataTotalNum
                    + ", frameHandleDataTotalNum = " + frameHandleDataTotalNum + ", encodeFrameTimeOutNum = " + encodeFrameTimeOutNum
                    + ", encodeInputCostTotalTime = "+ (encodeInputCostTotalTime/1000) + "s" + ", encodeOutputCostTotalTime = " + (encodeOutputCostTotalTime/1000));
        }

    }

    /**
     * A decoded frame in transit. It holds the decoded buffer's BufferInfo, the overlay bitmap read
     * at queue time (null for none), whether that bitmap changed since the previous frame, and the
     * raw YUV bytes.
     */
    class Frame implements Cloneable{
        MediaCodec.BufferInfo videoInfo;
        Bitmap bitmap;
        byte[] data;
        boolean isBitmapChange;
        /**
         * Stores references only; the byte array, bitmap and BufferInfo are not copied.
         */
        public Frame(MediaCodec.BufferInfo videoInfo,Bitmap bitmap,boolean isBitmapChange,byte[] data){
            this.videoInfo = videoInfo;
            this.bitmap = bitmap;
            this.isBitmapChange = isBitmapChange;
            this.data = data;
        }

        /**
         * super.clone copies the fields only, so the clone shares the byte array, bitmap and
         * BufferInfo with the original; on CloneNotSupportedException it logs and returns null.
         */
        @Override
        protected Frame clone() {
            Frame f = null;
            try {
                f =(Frame) super.clone();
            } catch (CloneNotSupportedException e) {
                VLog.e(TAG, e.toString());
            }
            return f;
        }
    }
}
