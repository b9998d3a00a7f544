package com.dalterex.libs.video.mc;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Callback types and the log switch of the MediaCodec re-encode path (VideoOptOverlay, driven by
 * VideoMcLib).
 */
public class VideoResampler {

    /**
     * Verbose logging of the MediaCodec path. VPlayerConfig.setVideoLibShowLog sets it; VideoMcLib
     * copies it into VideoOptOverlay.DEBUG before each job.
     */
    public static boolean VERBOSE = false;

    private VideoResampler() {
    }

    /**
     * Reports of one re-encode job. Every Uri is the source video of the job.
     */
    public interface VideoResamplerListener {
        void onStart(Uri uri);

        void onFinish(Uri uri);

        void onError(Uri uri);

        void onInterrupt(Uri uri);

        /**
         * @param progress percent, 0 to 100
         */
        void onProgress(Uri uri, int progress);

        /**
         * VideoOptOverlay passes the frame time in ms and the video duration in seconds.
         */
        void onPorgressDetail(Uri uri, int progress, long presentationMs, long durationMs);

        void onEncodeEx(Uri uri, String ExStr, String exStr);
    }

    /**
     * Receives each frame taken by VideoMcLib.extractImgsFromVideo as soon as it is ready.
     */
    public interface RecoderListener {
        void recoderPrepare(Bitmap bitmap);
    }
}
