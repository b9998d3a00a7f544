/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player, ijkplayer-java over the native
 * libijkplayer/libijkffmpeg), which no registry serves. Only the members the app calls. The playing is
 * handed on to android.media.MediaPlayer, whose listener model is the same: events arrive on the looper
 * of the thread that built the player (the main looper when that thread has none), an error the
 * OnErrorListener does not handle is followed by OnCompletionListener, and the info codes match.
 *
 * Kept from ijkplayer: a call the player cannot take in its current state (start before prepared,
 * pause while preparing, stop while idle, ...) is ignored, where MediaPlayer would report error -38
 * through OnErrorListener; getDuration and getCurrentPosition give 0 when not known; release drops the
 * listeners, so nothing is reported after it.
 *
 * No MediaPlayer counterpart:
 * - setOption(...) (ffmpeg and player options such as probe size, rtsp transport, mediacodec,
 *   min-frames), setLogEnabled, native_profileBegin and native_profileEnd do nothing; MediaPlayer
 *   chooses its own buffering, transport and decoders.
 * - getVideoDecoder gives 2 (decoding on the platform MediaCodec decoders), which MediaPlayer always does.
 * - getVideoOutputFramesPerSecond and getVideoDecodeFramesPerSecond give 0: MediaPlayer does not measure them.
 * - getCurrentFrame gives false: MediaPlayer hands frames straight to the Surface.
 * - setSpeed uses PlaybackParams (API 23+) while playing and otherwise keeps the value for the next
 *   start; below API 23 it is only kept.
 * - setVolume takes MediaPlayer's 0..1 range; larger values (the app passes 100) count as full volume.
 */
package tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dalterex.libs.comnutils.utils.VLog;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    /** Option categories taken by setOption; the options themselves are ignored. */
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 3;

    /** getVideoDecoder value for decoding through MediaCodec. */
    private static final int VIDEO_DECODER_MEDIACODEC = 2;

    /** MediaPlayer's states, tracked here so that calls it would reject can be skipped. */
    private enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR, END
    }

    private final MediaPlayer mediaPlayer;
    private volatile State state = State.IDLE;
    private String dataSource;
    private float speed = 1.0f;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    public IjkMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        Relay relay = new Relay();
        mediaPlayer.setOnPreparedListener(relay);
        mediaPlayer.setOnCompletionListener(relay);
        mediaPlayer.setOnErrorListener(relay);
        mediaPlayer.setOnInfoListener(relay);
        mediaPlayer.setOnBufferingUpdateListener(relay);
        mediaPlayer.setOnVideoSizeChangedListener(relay);
        mediaPlayer.setOnSeekCompleteListener(relay);
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setLogEnabled(boolean enable) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setAudioStreamType(int streamType) {
        if (state != State.END) {
            mediaPlayer.setAudioStreamType(streamType);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (state != State.END) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void setSurface(Surface surface) {
        if (state != State.END) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mediaPlayer.setDataSource(path);
        dataSource = path;
        state = State.INITIALIZED;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() throws IllegalStateException {
        // Set first: onPrepared may run on another thread before prepareAsync returns.
        State before = state;
        state = State.PREPARING;
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            state = before;
            throw e;
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (!isIn(State.PREPARED, State.STARTED, State.PAUSED, State.COMPLETED)) {
            VLog.v(TAG, "start ignored in state " + state);
            return;
        }
        mediaPlayer.start();
        state = State.STARTED;
        if (speed != 1.0f) {
            applySpeed();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (!isIn(State.STARTED, State.PAUSED, State.COMPLETED)) {
            VLog.v(TAG, "pause ignored in state " + state);
            return;
        }
        mediaPlayer.pause();
        state = State.PAUSED;
    }

    public void stop() throws IllegalStateException {
        if (!isIn(State.PREPARED, State.STARTED, State.PAUSED, State.STOPPED, State.COMPLETED)) {
            VLog.v(TAG, "stop ignored in state " + state);
            return;
        }
        mediaPlayer.stop();
        state = State.STOPPED;
    }

    public void reset() {
        if (state == State.END) {
            return;
        }
        mediaPlayer.reset();
        state = State.IDLE;
        dataSource = null;
        // MediaPlayer.reset drops its playback params, so the speed is back to normal.
        speed = 1.0f;
    }

    public void release() {
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onBufferingUpdateListener = null;
        onVideoSizeChangedListener = null;
        onSeekCompleteListener = null;
        if (state != State.END) {
            state = State.END;
            mediaPlayer.release();
        }
    }

    @Override
    public boolean isPlaying() {
        if (state == State.ERROR || state == State.END) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    public void seekTo(long msec) throws IllegalStateException {
        if (!isIn(State.PREPARED, State.STARTED, State.PAUSED, State.COMPLETED)) {
            VLog.v(TAG, "seekTo ignored in state " + state);
            return;
        }
        mediaPlayer.seekTo((int) Math.min(msec, Integer.MAX_VALUE));
    }

    /**
     * @return the length in ms, or 0 while not known (MediaPlayer gives -1 for that)
     */
    public long getDuration() {
        if (!isIn(State.PREPARED, State.STARTED, State.PAUSED, State.STOPPED, State.COMPLETED)) {
            return 0;
        }
        return Math.max(0, mediaPlayer.getDuration());
    }

    public long getCurrentPosition() {
        if (!isIn(State.PREPARED, State.STARTED, State.PAUSED, State.STOPPED, State.COMPLETED)) {
            return 0;
        }
        return Math.max(0, mediaPlayer.getCurrentPosition());
    }

    public void setLooping(boolean looping) {
        if (state != State.ERROR && state != State.END) {
            mediaPlayer.setLooping(looping);
        }
    }

    public boolean isLooping() {
        return state != State.END && mediaPlayer.isLooping();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (state != State.ERROR && state != State.END) {
            mediaPlayer.setVolume(clampVolume(leftVolume), clampVolume(rightVolume));
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (state == State.STARTED) {
            applySpeed();
        }
    }

    /**
     * @param defaultSpeed not used
     * @return the speed last set, 1 when none was
     */
    public float getSpeed(float defaultSpeed) {
        return speed;
    }

    public int getVideoDecoder() {
        return VIDEO_DECODER_MEDIACODEC;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0;
    }

    /**
     * @return always false: the decoded frames are not reachable through MediaPlayer
     */
    public boolean getCurrentFrame(Bitmap bitmap) {
        return false;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    private boolean isIn(State... states) {
        State cur = state;
        for (State s : states) {
            if (s == cur) {
                return true;
            }
        }
        return false;
    }

    private static float clampVolume(float volume) {
        return Math.max(0f, Math.min(1f, volume));
    }

    /** Needs the started state: a speed set while prepared or paused would start playback. */
    private void applySpeed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (IllegalStateException | IllegalArgumentException e) {
            VLog.w(TAG, "setSpeed " + speed + " failed", e);
        }
    }

    /** Takes MediaPlayer's events, follows its state and passes them on with this player. */
    private class Relay implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (state == State.PREPARING) {
                state = State.PREPARED;
            }
            OnPreparedListener l = onPreparedListener;
            if (l != null) {
                l.onPrepared(IjkMediaPlayer.this);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (state == State.STARTED || state == State.PAUSED) {
                state = State.COMPLETED;
            }
            OnCompletionListener l = onCompletionListener;
            if (l != null) {
                l.onCompletion(IjkMediaPlayer.this);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (state != State.END) {
                state = State.ERROR;
            }
            OnErrorListener l = onErrorListener;
            return l != null && l.onError(IjkMediaPlayer.this, what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            OnInfoListener l = onInfoListener;
            return l != null && l.onInfo(IjkMediaPlayer.this, what, extra);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            OnBufferingUpdateListener l = onBufferingUpdateListener;
            if (l != null) {
                l.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // MediaPlayer reports the display size with the aspect ratio already applied.
            OnVideoSizeChangedListener l = onVideoSizeChangedListener;
            if (l != null) {
                l.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            OnSeekCompleteListener l = onSeekCompleteListener;
            if (l != null) {
                l.onSeekComplete(IjkMediaPlayer.this);
            }
        }
    }
}
