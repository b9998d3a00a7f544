/*
 * Stand-in for ijkplayer's player interface (tv.danmaku.ijk.media.player.IMediaPlayer, ijkplayer-java),
 * which no registry serves. Only what the app uses: the info codes it compares against, the playback
 * calls it makes on the player handed to its listeners, and the listener interfaces. The info codes
 * are those of android.media.MediaPlayer, which IjkMediaPlayer here hands the playing on to.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public interface IMediaPlayer {

    /** Playback paused internally to fill the buffer. */
    int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
    /** Enough data buffered again after MEDIA_INFO_BUFFERING_START. */
    int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;
    /** The first video frame has been pushed for display. */
    int MEDIA_INFO_VIDEO_RENDERING_START = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;

    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    boolean isPlaying();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        /**
         * @param percent how much of the stream has been buffered, 0..100
         */
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        /**
         * @param sarNum numerator of the sample aspect ratio
         * @param sarDen denominator of the sample aspect ratio
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnErrorListener {
        /**
         * @return true if the error was handled; false lets OnCompletionListener be called next
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
