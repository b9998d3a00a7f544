package com.dalterex.app.core.custom.impl.soc.goplus.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Message;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.player.UnsupportPlayerException;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.utils.WeakHandler;
import com.dalterex.libs.vlc.EventHandler;
import com.tortenia.ffmpegLib.ffmpegWrapper;

import tortenia.com.GPCamLib.CamWrapper;

/**
 * Player for GoPlus (GPCam) cameras: the GoPlus ffmpeg player renders into the GLSurfaceView, as
 * in GoplusPlayerActivity. A camera stream (rtsp://, or http://...?action=stream) is played in
 * streaming mode and driven through the camera's playback commands (restart, pause, stop); any
 * other path (a local file, "file://" or not, or a network file) is played as a file.
 *
 * Player status messages from ffmpegWrapper become EventHandler events: playing gives buffering
 * 100, 260 and, once per source, 274; buffering gives buffering 0; a stop that was not asked for
 * gives 265. A source that can't be opened gives 4097.
 */
public class GoPlusMediaPlayerLib extends AbsPlayerLib {
    private static final String TAG = "GoPlusMediaPlayerLib";

    /** Status codes that ffmpegWrapper sends to its view handler (msg.what). */
    private static final int FFMPEG_STATUS_PLAYING = 0;
    private static final int FFMPEG_STATUS_STOPPED = 1;
    private static final int FFMPEG_STATUS_BUFFERING = 4;

    /** Streaming settings used by GoplusPlayerActivity. */
    private static final long STREAM_BUFFERING_TIME_MS = 2000L;
    private static final String STREAM_OPTIONS = "timeout=-1;stimeout=-1;probesize=4096";
    private static final String FILE_URL_PREFIX = "file://";

    private final GLSurfaceView glSurfaceView;
    private volatile boolean isStreaming = false;
    private volatile boolean isStopRequested = false;
    /** Raised by every setMediaPath and stop, so an open still pending is dropped. */
    private volatile int playGeneration = 0;
    private boolean isFirstFrameShown = false;
    private boolean isDestroyed = false;

    private final WeakHandler<GoPlusMediaPlayerLib> statusHandler = new WeakHandler<GoPlusMediaPlayerLib>(this) {
        @Override
        public void handleMessage(Message msg) {
            GoPlusMediaPlayerLib lib = getOwner();
            if (lib != null) {
                lib.onPlayerStatus(msg.what);
            }
        }
    };

    /**
     * The renderer is set here, before the view is attached, because a GLSurfaceView accepts one
     * renderer only, ahead of its surface.
     */
    public GoPlusMediaPlayerLib(GLSurfaceView surfaceView, Context context) {
        super(surfaceView, context);
        this.glSurfaceView = surfaceView;
        try {
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(ffmpegWrapper.getInstance());
        } catch (IllegalStateException e) {
            // A player made earlier for this view already set the shared renderer.
            VLog.w(TAG, "renderer already set: " + e.getMessage());
        }
        init();
    }

    @Override
    public void init() {
        ffmpegWrapper.getInstance().SetViewHandler(statusHandler);
        isDestroyed = false;
    }

    /**
     * Opens path on a background thread and returns 0 at once; failures come as event 4097.
     */
    @Override
    public int setMediaPath(final String path, int playType) throws UnsupportPlayerException {
        if (path == null || path.length() == 0) {
            throw new UnsupportPlayerException("empty path");
        }
        if (isDestroyed) {
            init();
        }
        final boolean streaming = isCameraStream(path);
        final String source = path.startsWith(FILE_URL_PREFIX)
                ? path.substring(FILE_URL_PREFIX.length()) : path;
        VLog.v(TAG, "set media:" + source + ", streaming:" + streaming + ", type:" + playType);
        curStatus = PLAYER_STATUS.PLAYER_PREPARING;
        final int generation = ++playGeneration;
        new VRunnable("goplus_startplay") {
            @Override
            public void vrun() {
                if (generation != playGeneration) {
                    return;
                }
                // Like stop(), but without the camera stop command: the new source follows.
                isStopRequested = true;
                ffmpegWrapper.naStop();
                isStreaming = streaming;
                isFirstFrameShown = false;
                ffmpegWrapper.naSetStreaming(streaming);
                int ret;
                if (streaming) {
                    ffmpegWrapper.naSetBufferingTime(STREAM_BUFFERING_TIME_MS);
                    CamWrapper.getComWrapperInstance().GPCamSendRestartStreaming();
                    if (generation != playGeneration) {
                        return;
                    }
                    isStopRequested = false;
                    ret = ffmpegWrapper.naInitAndPlay(source, STREAM_OPTIONS);
                } else {
                    if (generation != playGeneration) {
                        return;
                    }
                    isStopRequested = false;
                    ret = ffmpegWrapper.naInitAndPlay(source, "");
                }
                if (ret != 0) {
                    VLog.e(TAG, "open failed:" + ret + ", source:" + source);
                    curStatus = PLAYER_STATUS.PLAYER_ERR;
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerUnsupported, null);
                }
            }
        }.start();
        return 0;
    }

    /**
     * Resumes a paused camera stream; the camera's pause command toggles, as in
     * GoplusPlayerActivity. A file cannot be paused, so there is nothing to resume.
     */
    @Override
    public void play() {
        if (curStatus == PLAYER_STATUS.PLAYER_PAUSE && isStreaming) {
            CamWrapper.getComWrapperInstance().GPCamSendPausePlayback();
            curStatus = PLAYER_STATUS.PLAYER_PLAYING;
            EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
        }
    }

    /**
     * Pauses a camera stream through the camera. The GoPlus player has no pause for files here,
     * so a file keeps playing.
     */
    @Override
    public void pause() {
        if (!isStreaming) {
            VLog.w(TAG, "pause is not supported for files.");
            return;
        }
        if (curStatus == PLAYER_STATUS.PLAYER_PLAYING) {
            CamWrapper.getComWrapperInstance().GPCamSendPausePlayback();
            curStatus = PLAYER_STATUS.PLAYER_PAUSE;
            EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, null);
        }
    }

    @Override
    public void stop() {
        VLog.v(TAG, "stop");
        playGeneration++;
        isStopRequested = true;
        if (isStreaming) {
            CamWrapper.getComWrapperInstance().GPCamClearCommandQueue();
            CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
        }
        ffmpegWrapper.naStop();
        isFirstFrameShown = false;
        curStatus = PLAYER_STATUS.PLAYER_IDLE;
    }

    @Override
    public void destroy() {
        VLog.v(TAG, "destroy");
        stop();
        statusHandler.removeCallbacksAndMessages(null);
        ffmpegWrapper.getInstance().SetViewHandler(null);
        isDestroyed = true;
        super.destroy();
    }

    @Override
    public boolean isPlaying() {
        return ffmpegWrapper.naStatus() == ffmpegWrapper.ePlayerStatus.E_PlayerStatus_Playing.ordinal()
                && curStatus != PLAYER_STATUS.PLAYER_PAUSE;
    }

    @Override
    public boolean isPause() {
        return curStatus == PLAYER_STATUS.PLAYER_PAUSE;
    }

    /**
     * The GoPlus player offers no seeking here.
     */
    @Override
    public void seekTo(long time) {
        VLog.w(TAG, "seek is not supported, ignore:" + time);
    }

    /**
     * The GoPlus player reports no duration here: 0.
     */
    @Override
    public long getDuration() {
        return 0;
    }

    /**
     * Playback position in ms.
     */
    @Override
    public long getCurTime() {
        return ffmpegWrapper.naGetPosition();
    }

    /**
     * The player writes the current picture to fileName; 0 from it means success.
     */
    @Override
    public boolean snapshot(String fileName) {
        return ffmpegWrapper.naSaveSnapshot(fileName) == 0;
    }

    private void onPlayerStatus(int status) {
        if (isDestroyed) {
            return;
        }
        switch (status) {
            case FFMPEG_STATUS_PLAYING:
                if (curStatus == PLAYER_STATUS.PLAYER_PAUSE) {
                    break;
                }
                curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                updateVideoSize();
                sendBuffering(100);
                if (!isFirstFrameShown) {
                    isFirstFrameShown = true;
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, null);
                }
                EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
                break;
            case FFMPEG_STATUS_BUFFERING:
                curStatus = PLAYER_STATUS.PLAYER_LOADING;
                sendBuffering(0);
                break;
            case FFMPEG_STATUS_STOPPED:
                // A stop that nobody asked for is the end of the source.
                if (!isStopRequested && (curStatus == PLAYER_STATUS.PLAYER_PLAYING
                        || curStatus == PLAYER_STATUS.PLAYER_LOADING)) {
                    curStatus = PLAYER_STATUS.PLAYER_END;
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, null);
                }
                break;
            default:
                break;
        }
    }

    private void updateVideoSize() {
        int[] size = ffmpegWrapper.naGetVideoRes();
        if (size != null && size.length == 2 && size[0] > 0 && size[1] > 0
                && (size[0] != mVideoVisibleWidth || size[1] != mVideoVisibleHeight)) {
            mVideoWidth = mVideoVisibleWidth = size[0];
            mVideoHeight = mVideoVisibleHeight = size[1];
            updateZoomMode();
        }
    }

    /**
     * The camera's live or playback stream, as opposed to a file.
     */
    private static boolean isCameraStream(String path) {
        String lower = path.toLowerCase();
        return lower.startsWith("rtsp://") || lower.contains("?action=stream");
    }
}
