/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the AbsSurfacePlayerLib interface and draws video onto
 * the SurfaceView given to the constructor. init builds the player and adds a listener. The
 * listener maps ExoPlayer states to curStatus, reports fixed buffering percentages and copies
 * video sizes into base-class fields before updateZoomMode. On error it clears
 * VPlayerConfig.isSupportCurPlayer and fires EventHandler.MediaPlayerUnsupported. setMediaPath
 * calls init itself when no player exists, and when the surface is destroyed the player is
 * released, so the next setMediaPath builds a new one.
 */
package com.dalterex.libs.player.surface;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoSize;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.UnsupportPlayerException;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.player.abs.AbsSurfacePlayerLib;
import com.dalterex.libs.vlc.EventHandler;

@Deprecated
public class ExoMediaPlayerLib extends AbsSurfacePlayerLib {
    private static final String TAG = "ExoMediaPlayerLib";
    /**
     * Null before init and after destroy; the control and query methods check it and do nothing or
     * return a default while it is null.
     */
    private SimpleExoPlayer player;
    /**
     * Created and cleared together with player; play and pause send their playWhenReady changes
     * through it.
     */
    private ControlDispatcher controlDispatcher;
    public String videoPath = "";

    public ExoMediaPlayerLib(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
    }

    @Override
    public void init() {
        // A second init throws rather than replacing a live player; setMediaPath only calls init
        // while player is null.
        if(player != null) {
            throw new IllegalArgumentException("player is inited already.");
        }
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mContext);
        // Extension decoders, where present, are chosen ahead of the platform decoders.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        player = new SimpleExoPlayer.Builder(mContext, renderersFactory).build();
        // Playback starts on its own once prepare in setMediaPath reaches the ready state, with no
        // call to play.
        player.setPlayWhenReady(true);
        controlDispatcher = new DefaultControlDispatcher();
        initListener();

        // Registered so that surfaceDestroyed can release the player.
        mSurfaceView.getHolder().addCallback(mLocalSurfaceCallback);
        player.setVideoSurfaceView(mSurfaceView);
    }

    /**
     * 添加监听
     */
    private void initListener(){
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                String stateString;
                // READY maps to PLAYER_PLAYING even while paused, since it only means media can
                // play; BUFFERING reports 20 and READY reports 100 as fixed values, and an unknown
                // state leaves curStatus unchanged.
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        stateString = "ExoPlayer.STATE_IDLE      -";
                        curStatus = PLAYER_STATUS.PLAYER_IDLE;
                        break;
                    case Player.STATE_ENDED:
                        stateString = "ExoPlayer.STATE_ENDED     -";
                        curStatus = PLAYER_STATUS.PLAYER_END;
                        break;
                    case Player.STATE_READY:
                        stateString = "ExoPlayer.STATE_READY     -";
                        curStatus = PLAYER_STATUS.PLAYER_PLAYING;
                        sendBuffering(100);
                        break;
                    case Player.STATE_BUFFERING:
                        stateString = "ExoPlayer.STATE_BUFFERING -";
                        curStatus = PLAYER_STATUS.PLAYER_LOADING;
                        sendBuffering(20);
                        break;
                    default:
                        stateString = "UNKNOWN_STATE             -";
                        break;
                }

                VLog.d(TAG, "changed state to " + stateString
                        + " playbackState: " + playbackState);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                VLog.v(TAG, "Player error:" + error.getMessage());
                // The player is not stopped or released here; it stays idle after the error until
                // play calls retry.
                VPlayerConfig.isSupportCurPlayer = 0;
                EventHandler.getInstance().callback(EventHandler.MediaPlayerUnsupported, null);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                VLog.v(TAG, "[onVideoSizeChanged] width:" + videoSize.width + ",height:" + videoSize.height);
                // A zero width or height is ignored, so the last good size and zoom stay in place.
                if (videoSize.width == 0 || videoSize.height == 0) {
                    return;
                }
                // The visible size is set equal to the full size, and then updateZoomMode
                // recomputes the layout from these fields.
                mVideoWidth = videoSize.width;
                mVideoVisibleWidth = videoSize.width;
                mVideoHeight = videoSize.height;
                mVideoVisibleHeight = videoSize.height;
                updateZoomMode();
            }

            @Override
            public void onRenderedFirstFrame() {
                VLog.v(TAG, "[onRenderedFirstFrame]");
                sendBuffering(100);
            }
        });

        // Logs analytics events, such as track and format changes, to the log.
        player.addAnalyticsListener(new EventLogger(new DefaultTrackSelector(mContext)));
    }

    @Override
    public int setMediaPath(String data, int mRepeatMode) throws UnsupportPlayerException {
        if(player == null){
            init();
        }
        // The new item replaces any current one and is prepared at once; the result is always 0.
        videoPath = data;
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(data));
        player.setMediaItem(mediaItem);
        player.prepare();
        return 0;
    }

    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public void seekTo(long msec) {
        if(player != null){
            player.seekTo(msec);
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        if(player != null){
            VLog.v(TAG, "--set speed : " + speed);
            // Speed and pitch take the same value, so 1.5 plays 1.5 times faster with pitch raised
            // to match; true is returned even when there is no player.
            PlaybackParameters playbackParameters = new PlaybackParameters(speed,speed);
            player.setPlaybackParameters(playbackParameters);
        }
        return true;
    }

    @Override
    public void setMute(boolean mute) {
        if(player != null) {
            if (mute) {
                player.setVolume(0.0f);
            } else {
                player.setVolume(100.0f);
            }
        }
    }

    @Override
    public void play() {
        if(player != null) {
            VLog.v(TAG, "--play--");
            // From idle, as after stop or an error, retry prepares the current item again; from
            // ended, seeking to 0 replays it from the start. Either way, playWhenReady is then set
            // to true.
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                player.retry();
            } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                seekTo(0);
            }
            controlDispatcher.dispatchSetPlayWhenReady(player, true);
        }
    }

    @Override
    public synchronized void pause() {
        // Only playWhenReady changes, so the position is kept and play resumes from it.
        if(controlDispatcher != null && player != null){
            VLog.v(TAG, "--pause--");
            controlDispatcher.dispatchSetPlayWhenReady(player, false);
        }
    }

    @Override
    public void stop() {
        if(player != null){
            VLog.v(TAG, "--stop--");
            // Leaves the player idle with its item kept, so a later play goes through retry.
            player.stop();
        }
    }

    @Override
    public synchronized void destroy() {
        if(player != null) {
            VLog.v(TAG, "--destory--");
            // Fields are nulled after release so that later calls do nothing and setMediaPath can
            // build a fresh player.
            player.release();
            player = null;
            controlDispatcher = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public boolean isPause() {
        // An idle player counts as paused: after stop, playWhenReady is still true, but the idle
        // state makes this return true.
        return player != null && (!player.getPlayWhenReady()
                || player.getPlaybackState() == Player.STATE_IDLE);
    }

    @Override
    public boolean snapshot(String filePath) {
        // Snapshots are never taken; every call throws.
        throw new UnsupportedOperationException("unsupport snapshot.");
    }

    @Override
    public long getCurTime() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    protected final SurfaceHolder.Callback mLocalSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            VLog.v(TAG, "--surfaceChanged--:width-" + width + ",height-" + height + ",format:" + format);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            VLog.v(TAG, "--surfaceCreated--,is hold valid:" + holder.getSurface().isValid());
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            VLog.v(TAG, "--surfaceDestroyed--");
            // Losing the surface releases the whole player, not just its video output, so playback
            // needs setMediaPath again.
            destroy();
        }
    };
}
