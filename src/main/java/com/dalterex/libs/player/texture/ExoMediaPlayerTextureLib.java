/*
 * Wraps an ExoPlayer instance so it renders into a TextureView and reports through the
 * AbsTexturePlayerLib contract. init builds the player together with a track selector, plus a
 * listener that maps ExoPlayer playback states into the shared curStatus field, forwards buffering
 * percentages and video sizes, and flags errors as unsupported. setMediaPath creates the player on
 * demand, picks an HTTP or local progressive source from the path prefix, then prepares and starts
 * it. The transport methods do nothing until a player exists, and destroy releases it so a later
 * call can build a fresh one.
 */
package com.dalterex.libs.player.texture;

import android.content.Context;
import android.net.Uri;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoSize;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.UnsupportPlayerException;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.player.abs.AbsTexturePlayerLib;
import com.dalterex.libs.vlc.EventHandler;

public class ExoMediaPlayerTextureLib extends AbsTexturePlayerLib {
    private static final String TAG = "ExoMediaPlayerText";

    /**
     * Null until init and again after destroy; every other public method checks it before touching
     * the player, while init throws if it is already set.
     */
    private SimpleExoPlayer player;
    /**
     * Last path given to setMediaPath; a lowercase "http" prefix selects remote loading, anything
     * else local.
     */
    public String videoPath = "";

    public ExoMediaPlayerTextureLib(TextureView surfaceView, Context ctx) {
        super(surfaceView,ctx);
    }

    /**
     * Created in init and handed to the player, so setMute can disable the audio renderer through
     * it.
     */
    DefaultTrackSelector trackSelector;

    /**
     * Extension renderers are preferred, meaning decoder extensions are tried before platform
     * ones. The listener is attached before the texture is bound, and playWhenReady is set so
     * playback starts as soon as a source is prepared. A second call while a player exists throws
     * IllegalArgumentException.
     */
    @Override
    public void init() {
        if (player != null) {
            throw new IllegalArgumentException("player is inited already.");
        }
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mContext);
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        trackSelector = new DefaultTrackSelector(mContext);
        player = new SimpleExoPlayer.Builder(mContext, renderersFactory).setTrackSelector(trackSelector).build();
        player.setPlayWhenReady(true);
        initListener();
        player.setVideoTextureView(mSurfaceView);
    }

    /**
     * Keeps curStatus and the base class's size fields in step with the player; it must run after
     * player is built.
     */
    private void initListener() {
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Default text for any state outside the four handled below.
                String text = "UNKNOWN_STATE             -";
                switch (playbackState) {
                    case ExoPlayer.STATE_IDLE:
                        text = "ExoPlayer.STATE_IDLE      -";
                        curStatus = AbsPlayerLib.PLAYER_STATUS.PLAYER_IDLE;
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        text = "ExoPlayer.STATE_BUFFERING -";
                        curStatus = AbsPlayerLib.PLAYER_STATUS.PLAYER_LOADING;
                        // Buffering is reported as a fixed 20 percent, not a measured value; READY
                        // and the first rendered frame report 100.
                        sendBuffering(20);
                        break;
                    case ExoPlayer.STATE_READY:
                        text = "ExoPlayer.STATE_READY     -";
                        // Ready while paused (after a seek) stays paused.
                        curStatus = player.getPlayWhenReady() ? AbsPlayerLib.PLAYER_STATUS.PLAYER_PLAYING
                                : AbsPlayerLib.PLAYER_STATUS.PLAYER_PAUSE;
                        sendBuffering(100);
                        break;
                    case ExoPlayer.STATE_ENDED:
                        text = "ExoPlayer.STATE_ENDED     -";
                        curStatus = AbsPlayerLib.PLAYER_STATUS.PLAYER_END;
                        break;
                }
                VLog.d(TAG, "changed state to " + text
                        + " playbackState: " + playbackState);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                VLog.v(TAG, "Player error:" + error.getMessage());
                // Marks the current player as unsupported in the global config and raises
                // MediaPlayerUnsupported through the event handler; curStatus is left unchanged
                // here.
                VPlayerConfig.isSupportCurPlayer = 0;
                EventHandler.getInstance().callback(EventHandler.MediaPlayerUnsupported,null);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                VLog.v(TAG, "[onVideoSizeChanged] width:" + videoSize.width + ",height:" + videoSize.height);
                // Sizes with a zero side are skipped, so updateZoomMode never works from a 0-by-0
                // frame.
                if(0 != videoSize.width && 0 != videoSize.height){
                    mVideoWidth = mVideoVisibleWidth = videoSize.width;
                    mVideoHeight = mVideoVisibleHeight = videoSize.height;
                    updateZoomMode();
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                VLog.v(TAG, "[onRenderedFirstFrame]");
                sendBuffering(100);
            }
        });
        // Attaches ExoPlayer's EventLogger for verbose analytics logging.
        player.addAnalyticsListener(new EventLogger(new DefaultTrackSelector(mContext)));
    }

    @Override
    public int setMediaPath(String path, int slavePriority) throws UnsupportPlayerException {
        if (player == null) {
            init();
        }
        videoPath = path;
        MediaSource mediaSource = buildMediaSource(MediaItem.fromUri(Uri.parse(videoPath)), !videoPath.toLowerCase().startsWith("http"));
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(true);
        return 0;
    }

    private MediaSource buildMediaSource(MediaItem mediaItem, boolean isLocal) {
        if (isLocal) {
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(mContext, "viidure-player"), new DefaultExtractorsFactory());
            return factory.createMediaSource(mediaItem);
        } else {
            DefaultHttpDataSourceFactory httpSourceFactory= new DefaultHttpDataSourceFactory("viidure-player");
            httpSourceFactory.getDefaultRequestProperties().set("Accept","*/*");
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(httpSourceFactory, new DefaultExtractorsFactory());
            return factory.createMediaSource(mediaItem);
        }
    }

    @Override
    public long getDuration() {
        // Returns 0 before init; afterwards ExoPlayer may return C.TIME_UNSET until the duration
        // is known.
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public long getCurTime() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;

    }

    /**
     * time is in milliseconds. play is called again only while curStatus is PLAYING, so a paused
     * player stays paused after the seek.
     */
    @Override
    public void seekTo(long time) {
        if (player != null) {
            VLog.v(TAG, "seek to " + time);
            player.seekTo(time);
            if(curStatus == AbsPlayerLib.PLAYER_STATUS.PLAYER_PLAYING){
                play();
            }
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        if (player != null) {
            VLog.v(TAG, "--set speed : " + speed);
            // Pitch is fixed at 1, so 2.0 plays twice as fast at normal pitch; true is returned
            // even when no player exists.
            PlaybackParameters param = new PlaybackParameters(speed, 1f);
            player.setPlaybackParameters(param);
        }
        return true;

    }

    @Override
    public void setMute(boolean isMute) {
        if (player != null) {
            // Muting both zeroes the volume and disables the audio renderer in the track selector,
            // so audio is not decoded at all; unmuting re-enables the same index.
            int curAudioRenderIndex = getAudioCurRenderIndex();
            if (isMute) {
                player.setVolume(0);
                trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(curAudioRenderIndex, true));
            } else {
                player.setVolume(100);
                trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(curAudioRenderIndex, false));
            }
        }
    }

    //获取音频渲染索引
    private int getAudioCurRenderIndex() {
        // Falls back to 1 when no track info is mapped yet or no audio renderer has tracks;
        // otherwise the first audio renderer with at least one track group wins. Example:
        // renderers [video, audio, text] with audio present give 1.
        int index = 1;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (null != mappedTrackInfo) {
            int rendererCount = mappedTrackInfo.getRendererCount();
            for (int i = 0; i < rendererCount; i++) {
                int rendererType = mappedTrackInfo.getRendererType(i);
                if (rendererType == C.TRACK_TYPE_AUDIO) {
                    TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                    if (null != trackGroupArray && trackGroupArray.length > 0) {
                        VLog.v(TAG, "find cur audio render index:" + i);
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }


    @Override
    public void setLooping(boolean isLoop) {
        if (player != null) {
            // REPEAT_MODE_ONE repeats the current item indefinitely; off lets playback reach
            // STATE_ENDED.
            player.setRepeatMode(isLoop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    @Override
    public void play() {
        if (player != null) {
            VLog.v(TAG, "--play--");
            // An idle player, after stop or an error, is re-prepared by retry, and an ended one is
            // rewound first. curStatus becomes PLAYING at once instead of waiting for the READY
            // callback.
            if(player.getPlaybackState() == Player.STATE_IDLE){
                player.retry();
            }else if(player.getPlaybackState() == Player.STATE_ENDED){
                seekTo(0);
            }
            player.setPlayWhenReady(true);
            curStatus = AbsPlayerLib.PLAYER_STATUS.PLAYER_PLAYING;
        }
    }

    @Override
    public synchronized void pause() {
        if (player != null) {
            VLog.v(TAG, "--pause--");
            // Only playWhenReady is cleared, so the source stays prepared and play resumes from
            // the same position.
            player.setPlayWhenReady(false);
            curStatus = AbsPlayerLib.PLAYER_STATUS.PLAYER_PAUSE;
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            VLog.v(TAG, "--stop--");
            // Puts the player into STATE_IDLE, which the listener records as PLAYER_IDLE; a later
            // play calls retry.
            player.stop();
        }
    }

    @Override
    public synchronized void destroy() {
        // super.destroy runs before release; clearing player lets a later setMediaPath rebuild
        // through init.
        super.destroy();
        if (player != null) {
            VLog.v(TAG, "--destory--");
            player.release();
            player = null;
        }
    }

    @Override
    public boolean isPlaying() {
        if (player != null) {
            // ExoPlayer reports true only when ready, playWhenReady is set and playback is not
            // suppressed.
            return player.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isPause() {
        // Reads as paused when playback is not requested or the player is idle, so a stopped or
        // failed player counts as paused; with no player it is false.
        return player != null && (!player.getPlayWhenReady()
                || player.getPlaybackState() == Player.STATE_IDLE);
    }

}
