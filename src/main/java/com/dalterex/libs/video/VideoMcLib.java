package com.dalterex.libs.video;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.video.mc.MediaHelper;
import com.dalterex.libs.video.mc.SamplerClip;
import com.dalterex.libs.video.mc.VideoOptOverlay;
import com.dalterex.libs.video.mc.VideoResampler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Video editing on the platform codecs: VideoOptOverlay re-encodes the H.264 track (optionally
 * drawing the overlay bitmap on each frame) and copies, drops or replaces the audio;
 * MediaMetadataRetriever takes single frames.
 *
 * Result codes are VideoLib's: 0 done, -5 stopped; anything else makes VideoOperateService fall
 * back to the FFmpeg VideoLib path. The jobs block until the output is complete. onFinish (after
 * the output file is in place) and onInterrupt go to the listener; a failure is only returned, so
 * the caller decides between its fallback and its own error report.
 */
public class VideoMcLib {
    private static final String TAG = "VideoMcLib";

    /** VideoOptOverlay writes here; the file is renamed to the output only when it is complete. */
    private static final String TMP_SUFFIX = ".mctmp";
    /** No report from the pipeline for this long means it is stuck. */
    private static final long STALL_TIMEOUT_MS = 20 * 1000;
    /** How long a stopped job may take to wind down. */
    private static final long STOP_WAIT_MS = 3000;
    private static final long POLL_MS = 50;
    /** Thumbnail width of extractImgsFromVideo, as VideoLib's "96x54". */
    private static final int THUMB_WIDTH = 96;

    private static volatile VideoMcLib sInstance;

    /** One re-encode at a time: the overlay bitmap and stop() refer to the running job. */
    private final Object jobLock = new Object();
    private volatile VideoOptOverlay curOverlay;
    private volatile boolean curAddOverlay;
    private volatile Bitmap overlayBitmap;
    private volatile boolean jobRunning;
    private volatile boolean stopRequested;
    private volatile boolean stopExtractRequested;

    private VideoMcLib() {
    }

    public static VideoMcLib getInstance() {
        if (sInstance == null) {
            synchronized (VideoMcLib.class) {
                if (sInstance == null) {
                    sInstance = new VideoMcLib();
                }
            }
        }
        return sInstance;
    }

    /**
     * Re-encodes at a reduced bit rate (about 2 bits per pixel per second) and keeps the audio.
     * The size stays the source size: VideoOptOverlay encodes at the decoded size.
     */
    public int zipVideo(String inputFile, String outputFile, boolean isAddOverlay,
                        VideoResampler.VideoResamplerListener listener) {
        return reencode(inputFile, null, outputFile, VideoOptOverlay.AUDIO_TYPE_DEFAULT, false,
                isAddOverlay, 0, listener);
    }

    /**
     * Re-encodes at the source bit rate, keeps the audio, draws no overlay.
     */
    public int transcodingVideoInner(String inputFile, String outputFile,
                                     VideoResampler.VideoResamplerListener listener) {
        return reencode(inputFile, null, outputFile, VideoOptOverlay.AUDIO_TYPE_DEFAULT, true,
                false, 0, listener);
    }

    public int muteVideo(String inputFile, String outputFile, boolean isAddOverlay,
                         VideoResampler.VideoResamplerListener listener) {
        return reencode(inputFile, null, outputFile, VideoOptOverlay.AUDIO_TYPE_MUTE, true,
                isAddOverlay, 0, listener);
    }

    public int zipAndMuteVideo(String inputFile, String outputFile, boolean isAddOverlay,
                               VideoResampler.VideoResamplerListener listener) {
        return reencode(inputFile, null, outputFile, VideoOptOverlay.AUDIO_TYPE_MUTE, false,
                isAddOverlay, 0, listener);
    }

    /**
     * Not done here: mixing needs both audio tracks decoded to PCM, summed and encoded again, and
     * VideoOptOverlay only copies compressed audio. The code makes the caller use VideoLib.
     */
    public int zipAndMixAudio(String inputVideoFile, String inputAudioFile, String outputFile,
                              long durationMs, boolean isAddOverlay,
                              VideoResampler.VideoResamplerListener listener) {
        VLog.i(TAG, "zipAndMixAudio: audio mixing is not supported on MediaCodec");
        return VideoLib.ERR_JNI_UNSUPPORT;
    }

    /**
     * Keeps the video quality and replaces the audio by the (AAC or AMR) track of inputAudioFile.
     * @param durationSec output length, as VideoLib's -t
     */
    public int replaceAudio(String inputVideoFile, String inputAudioFile, String outputFile,
                            float durationSec, boolean isAddOverlay,
                            VideoResampler.VideoResamplerListener listener) {
        if (isEmpty(inputAudioFile)) {
            return VideoLib.ERR_JNI_NO_INPUT;
        }
        return reencode(inputVideoFile, inputAudioFile, outputFile,
                VideoOptOverlay.AUDIO_TYPE_REPLACE, true, isAddOverlay,
                (long) (durationSec * 1000), listener);
    }

    /**
     * @param durationMs output length, as VideoLib's -t
     */
    public int zipAndReplaceAudio(String inputVideoFile, String inputAudioFile, String outputFile,
                                  long durationMs, boolean isAddOverlay,
                                  VideoResampler.VideoResamplerListener listener) {
        if (isEmpty(inputAudioFile)) {
            return VideoLib.ERR_JNI_NO_INPUT;
        }
        return reencode(inputVideoFile, inputAudioFile, outputFile,
                VideoOptOverlay.AUDIO_TYPE_REPLACE, false, isAddOverlay, durationMs, listener);
    }

    /**
     * Re-encodes at the source bit rate and keeps the audio.
     */
    public int keepVideo(String inputFile, String outputFile, boolean isAddOverlay,
                         VideoResampler.VideoResamplerListener listener) {
        return reencode(inputFile, null, outputFile, VideoOptOverlay.AUDIO_TYPE_DEFAULT, true,
                isAddOverlay, 0, listener);
    }

    /**
     * The bitmap drawn from the next frame of the running overlay job on; set before a job, it is
     * drawn from its first frame. The same instance again is ignored. VideoOptOverlay scales it to
     * the video size and does not recycle the bitmap it replaces.
     */
    public void setAddOverlayBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap == overlayBitmap) {
            return;
        }
        overlayBitmap = bitmap;
        VideoOptOverlay overlay = curOverlay;
        if (overlay != null && curAddOverlay) {
            overlay.setOverlayBitmap(bitmap);
        }
    }

    /**
     * Stops the running job and frame extraction, and waits until the job has returned.
     */
    public void stop() {
        stopAsync();
        long end = now() + STOP_WAIT_MS + 1000;
        while (jobRunning && now() < end) {
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Asks the running job (it then returns -5) and frame extraction to stop, and returns at once.
     */
    public void stopAsync() {
        VLog.v(TAG, "stopAsync, jobRunning = " + jobRunning);
        stopExtractRequested = true;
        if (jobRunning) {
            stopRequested = true;
            VideoOptOverlay overlay = curOverlay;
            if (overlay != null) {
                overlay.stopCode();
            }
        }
    }

    /**
     * Frames every intervalSec seconds from 0 to the end (at sync frames), each handed to the
     * listener as soon as it is taken.
     * @param isThumbSize scales each frame to 96 pixels wide, VideoLib's thumbnail size
     */
    public Collection<Bitmap> extractImgsFromVideo(float intervalSec, String inputFile,
                                                   boolean isThumbSize,
                                                   VideoResampler.RecoderListener listener) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        if (intervalSec <= 0 || isEmpty(inputFile) || !new File(inputFile).isFile()) {
            return bitmaps;
        }
        stopExtractRequested = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(inputFile);
            long durationUs = parseLong(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            long stepUs = (long) (intervalSec * 1000 * 1000);
            for (long timeUs = 0; timeUs <= durationUs && !stopExtractRequested; timeUs += stepUs) {
                Bitmap bitmap = retriever.getFrameAtTime(timeUs,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (bitmap == null) {
                    continue;
                }
                if (isThumbSize && bitmap.getWidth() > THUMB_WIDTH) {
                    int height = Math.max(1, bitmap.getHeight() * THUMB_WIDTH / bitmap.getWidth());
                    Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, height, true);
                    if (thumb != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = thumb;
                }
                bitmaps.add(bitmap);
                if (listener != null) {
                    listener.recoderPrepare(bitmap);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "extractImgsFromVideo " + inputFile + ": " + e);
        } finally {
            release(retriever);
        }
        return bitmaps;
    }

    /**
     * The frame at sec seconds, or null.
     */
    public Bitmap extractImgFromVideo(String inputFile, float sec) {
        return getFrame(inputFile, (long) (sec * 1000 * 1000));
    }

    /**
     * Writes the frame at timeUs to outputFile as a full-size JPEG.
     * @return 0; -3 when the platform cannot decode a frame of this file (the caller then uses
     * VideoLib); -1 for a missing input; -2 when the JPEG cannot be written
     */
    public static int getImgFromVideo(String inputFile, String outputFile, long timeUs) {
        if (isEmpty(inputFile) || isEmpty(outputFile) || !new File(inputFile).isFile()) {
            return VideoLib.ERR_JNI_NO_INPUT;
        }
        Bitmap bitmap = getFrame(inputFile, timeUs);
        if (bitmap == null) {
            return VideoLib.ERR_JNI_ERR_PARAM;
        }
        FileOutputStream out = null;
        try {
            File file = new File(outputFile);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return VideoLib.ERR_JNI_SUCCESS;
            }
        } catch (Exception e) {
            VLog.e(TAG, "getImgFromVideo " + outputFile + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            bitmap.recycle();
        }
        return VideoLib.ERR_JNI_NO_OUTPUT;
    }

    private static Bitmap getFrame(String inputFile, long timeUs) {
        if (isEmpty(inputFile)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(inputFile);
            return retriever.getFrameAtTime(Math.max(0, timeUs),
                    MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            VLog.e(TAG, "getFrame " + inputFile + ": " + e);
            return null;
        } finally {
            release(retriever);
        }
    }

    /**
     * Runs one VideoOptOverlay job and waits for its end.
     * @param audioFile replacement audio for AUDIO_TYPE_REPLACE, else null
     * @param keepQuality the source bit rate instead of the reduced one
     * @param maxDurationMs output length asked by the caller; 0 for the whole video
     */
    private int reencode(String inputFile, String audioFile, String outputFile, int audioType,
                         boolean keepQuality, boolean isAddOverlay, long maxDurationMs,
                         VideoResampler.VideoResamplerListener listener) {
        if (isEmpty(inputFile) || isEmpty(outputFile)) {
            return VideoLib.ERR_JNI_ERR_PARAM;
        }
        if (!new File(inputFile).isFile()) {
            return VideoLib.ERR_JNI_NO_INPUT;
        }
        synchronized (jobLock) {
            jobRunning = true;
            stopRequested = false;
            try {
                return reencodeLocked(inputFile, audioFile, outputFile, audioType, keepQuality,
                        isAddOverlay, maxDurationMs, listener);
            } catch (Exception e) {
                VLog.e(TAG, "reencode " + inputFile + ": " + e);
                return VideoLib.ERR_JNI_ERR_CONVERT;
            } finally {
                curOverlay = null;
                overlayBitmap = null;
                jobRunning = false;
            }
        }
    }

    private int reencodeLocked(String inputFile, String audioFile, String outputFile,
                               int audioType, boolean keepQuality, boolean isAddOverlay,
                               long maxDurationMs, VideoResampler.VideoResamplerListener listener) {
        Uri videoUri = Uri.parse("file://" + inputFile);
        Probe probe = new Probe();
        int rst = probe.read(inputFile, audioType, audioFile);
        if (rst != VideoLib.ERR_JNI_SUCCESS) {
            return rst;
        }
        // VideoOptOverlay always encodes the whole video; a shorter -t needs VideoLib.
        if (maxDurationMs > 0 && maxDurationMs + 1000 < probe.durationMs) {
            VLog.i(TAG, "cannot cut the video to " + maxDurationMs + " ms");
            return VideoLib.ERR_JNI_UNSUPPORT;
        }

        File tmp = new File(outputFile + TMP_SUFFIX);
        File parent = tmp.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        tmp.delete();

        VideoOptOverlay.DEBUG = VideoResampler.VERBOSE;
        VideoOptOverlay overlay = new VideoOptOverlay();
        // VideoOptOverlay opens the audio with Uri.toString(), so a parsed path stays a path.
        overlay.addSamplerClip(new SamplerClip(videoUri,
                audioFile == null ? null : Uri.parse(audioFile)));
        overlay.setOutput(Uri.parse("file://" + tmp.getAbsolutePath()));
        overlay.setOutputBitRate(keepQuality ? probe.keepBitRate() : probe.zipBitRate());
        overlay.setOutputFrameRate(probe.frameRate);
        overlay.setOutputIFrameInterval(1);
        overlay.setAudioOprType(audioType);

        JobListener jobListener = new JobListener(listener);
        curAddOverlay = isAddOverlay;
        curOverlay = overlay;
        if (isAddOverlay) {
            Bitmap bitmap = overlayBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                overlay.setOverlayBitmap(bitmap);
            }
            // VideoOptOverlay reads the bitmap before reporting a frame, so the caller's bitmap
            // for time 0 is asked for here to have it on the first frame too.
            if (listener != null) {
                listener.onPorgressDetail(videoUri, 0, 0, probe.durationMs / 1000);
            }
        }
        VLog.v(TAG, "reencode " + inputFile + " -> " + outputFile + ", audioType = " + audioType
                + ", keepQuality = " + keepQuality + ", overlay = " + isAddOverlay);
        overlay.start(jobListener);
        rst = waitForEnd(overlay, jobListener);

        if (rst == VideoLib.ERR_JNI_SUCCESS) {
            File out = new File(outputFile);
            out.delete();
            if (tmp.length() <= 0 || !tmp.renameTo(out)) {
                VLog.e(TAG, "no output " + tmp);
                rst = VideoLib.ERR_JNI_NO_OUTPUT;
            }
        }
        if (rst != VideoLib.ERR_JNI_SUCCESS) {
            tmp.delete();
        }
        VLog.v(TAG, "reencode " + inputFile + " rst = " + rst);
        if (listener != null) {
            if (rst == VideoLib.ERR_JNI_SUCCESS) {
                listener.onFinish(videoUri);
            } else if (rst == VideoLib.ERR_JNI_STOP_CONVERT) {
                listener.onInterrupt(videoUri);
            }
        }
        return rst;
    }

    private int waitForEnd(VideoOptOverlay overlay, JobListener job) {
        long stopSince = 0;
        boolean interrupted = false;
        try {
            while (true) {
                if (job.failed && !stopRequested) {
                    overlay.stopCode();
                    return VideoLib.ERR_JNI_ERR_CONVERT;
                }
                if (job.finished) {
                    // A stopped VideoOptOverlay still reports onFinish, for a cut output.
                    return job.finishedAfterStop ? VideoLib.ERR_JNI_STOP_CONVERT
                            : VideoLib.ERR_JNI_SUCCESS;
                }
                long now = now();
                if (stopRequested) {
                    // Repeated: the pipeline threads reset the stop flags when they start.
                    overlay.stopCode();
                    if (stopSince == 0) {
                        stopSince = now;
                    } else if (now - stopSince > STOP_WAIT_MS) {
                        return VideoLib.ERR_JNI_STOP_CONVERT;
                    }
                } else if (now - job.lastReport > STALL_TIMEOUT_MS) {
                    VLog.e(TAG, "no progress for " + STALL_TIMEOUT_MS + " ms, giving up");
                    overlay.stopCode();
                    return VideoLib.ERR_JNI_ERR_CONVERT;
                }
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    // An interrupted caller thread stops the job.
                    interrupted = true;
                    stopRequested = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Sits between VideoOptOverlay and the caller's listener: passes progress on, and keeps the
     * end for reencode, which reports it once the output file is in place.
     */
    private final class JobListener implements VideoResampler.VideoResamplerListener {
        private final VideoResampler.VideoResamplerListener listener;
        volatile long lastReport = now();
        volatile boolean finished;
        volatile boolean finishedAfterStop;
        volatile boolean failed;

        JobListener(VideoResampler.VideoResamplerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStart(Uri uri) {
            // The caller has reported the start of its task already.
            lastReport = now();
        }

        @Override
        public void onFinish(Uri uri) {
            finishedAfterStop = stopRequested;
            finished = true;
        }

        @Override
        public void onError(Uri uri) {
            if (!failed) {
                VLog.e(TAG, "VideoOptOverlay error on " + uri);
            }
            failed = true;
        }

        @Override
        public void onInterrupt(Uri uri) {
            failed = true;
        }

        @Override
        public void onProgress(Uri uri, int progress) {
            lastReport = now();
            if (listener != null && !stopRequested) {
                listener.onProgress(uri, progress);
            }
        }

        @Override
        public void onPorgressDetail(Uri uri, int progress, long presentationMs, long durationMs) {
            lastReport = now();
            if (listener != null && !stopRequested) {
                int percent = Math.max(0, Math.min(100, progress));
                listener.onPorgressDetail(uri, percent, presentationMs, durationMs);
                listener.onProgress(uri, percent);
            }
        }

        @Override
        public void onEncodeEx(Uri uri, String ExStr, String exStr) {
            lastReport = now();
            if (listener != null) {
                listener.onEncodeEx(uri, ExStr, exStr);
            }
        }
    }

    /**
     * What VideoOptOverlay needs of its input, checked before it starts: its threads die on a
     * missing format key or an audio format MediaMuxer rejects, and then never report an end.
     */
    private static final class Probe {
        int width;
        int height;
        int frameRate = 30;
        long durationMs;
        long fileBytes;

        /**
         * @return 0 when VideoOptOverlay can take the file, else the code to return
         */
        int read(String inputFile, int audioType, String audioFile) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(inputFile);
                // VideoOptOverlay uses the last video and the last audio track.
                MediaFormat video = null;
                MediaFormat audio = null;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime == null) {
                        continue;
                    }
                    if (mime.startsWith("video/")) {
                        video = format;
                    } else if (mime.startsWith("audio/")) {
                        audio = format;
                    }
                }
                // Its decoder is always H.264.
                if (video == null
                        || !MediaFormat.MIMETYPE_VIDEO_AVC.equals(video.getString(MediaFormat.KEY_MIME))
                        || !video.containsKey(MediaFormat.KEY_WIDTH)
                        || !video.containsKey(MediaFormat.KEY_HEIGHT)
                        || !video.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                        || !video.containsKey(MediaFormat.KEY_DURATION)
                        || video.getLong(MediaFormat.KEY_DURATION) < 1000) {
                    VLog.i(TAG, "video track not supported: " + video);
                    return VideoLib.ERR_JNI_UNSUPPORT;
                }
                width = video.getInteger(MediaFormat.KEY_WIDTH);
                height = video.getInteger(MediaFormat.KEY_HEIGHT);
                try {
                    if (video.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = Math.max(1, video.getInteger(MediaFormat.KEY_FRAME_RATE));
                    }
                } catch (ClassCastException e) {
                    frameRate = Math.max(1, (int) video.getFloat(MediaFormat.KEY_FRAME_RATE));
                }
                if (audioType == VideoOptOverlay.AUDIO_TYPE_DEFAULT
                        && audio != null && !isMuxableAudio(audio)) {
                    VLog.i(TAG, "audio track not supported: " + audio);
                    return VideoLib.ERR_JNI_UNSUPPORT;
                }
            } catch (Exception e) {
                VLog.e(TAG, "probe " + inputFile + ": " + e);
                return VideoLib.ERR_JNI_UNSUPPORT;
            } finally {
                extractor.release();
            }
            if (audioType == VideoOptOverlay.AUDIO_TYPE_REPLACE) {
                int rst = readAudio(audioFile);
                if (rst != VideoLib.ERR_JNI_SUCCESS) {
                    return rst;
                }
            }
            // SamplerClip reads the same value for the audio copy, and VideoOptOverlay opens the
            // file with MediaMetadataRetriever too.
            durationMs = MediaHelper.GetDuration(Uri.parse("file://" + inputFile));
            if (durationMs <= 0 || width <= 0 || height <= 0) {
                return VideoLib.ERR_JNI_UNSUPPORT;
            }
            fileBytes = new File(inputFile).length();
            return VideoLib.ERR_JNI_SUCCESS;
        }

        private int readAudio(String audioFile) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(audioFile);
                MediaFormat audio = null;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio")) {
                        audio = format;
                    }
                }
                if (audio == null || !isMuxableAudio(audio)) {
                    VLog.i(TAG, "replacement audio not supported: " + audio);
                    return VideoLib.ERR_JNI_UNSUPPORT;
                }
                return VideoLib.ERR_JNI_SUCCESS;
            } catch (Exception e) {
                VLog.e(TAG, "probe " + audioFile + ": " + e);
                return VideoLib.ERR_JNI_NO_INPUT;
            } finally {
                extractor.release();
            }
        }

        /** Compressed audio an MP4 MediaMuxer takes as it is. */
        private static boolean isMuxableAudio(MediaFormat format) {
            String mime = format.getString(MediaFormat.KEY_MIME);
            return MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime)
                    || MediaFormat.MIMETYPE_AUDIO_AMR_NB.equals(mime)
                    || MediaFormat.MIMETYPE_AUDIO_AMR_WB.equals(mime);
        }

        int zipBitRate() {
            return width * height * 2;
        }

        /** The source's average bit rate, kept between the zip rate and 12 bits per pixel. */
        int keepBitRate() {
            long source = fileBytes * 8 * 1000 / durationMs;
            long max = (long) width * height * 12;
            return (int) Math.min(max, Math.max(zipBitRate(), source));
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            VLog.w(TAG, "release: " + e);
        }
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static long now() {
        return System.nanoTime() / 1000000;
    }
}
