package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalterex.app.core.libs.MediaPlayerFactory;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.player.proxy.HttpServer;

/**
 * Base of the video play views: a frame holding the render surface, the player library bound to
 * it and, when one is attached, the controller laid over it.
 * <p>
 * The constructors only keep the context. Subclasses build the surface and the player themselves
 * (after this constructor has run, so the defaults below are already in place), from
 * surfaceViewType and playerType.
 */
public abstract class AbsPlayView extends FrameLayout {

    /**
     * The player library bound to the surface. Subclasses replace it when the player type changes,
     * so holders such as the controller must be pointed at the new instance.
     */
    public AbsPlayerLib mediaPlayer;

    /**
     * MediaPlayerFactory type of the player. The default is ExoPlayer (4); callers switch to IJK
     * (3) through udpatePlayerLib.
     */
    protected int playerType = MediaPlayerFactory.MP_TYPE_EXO_PLAYER;

    /**
     * Render surface: 0 SurfaceView, 1 TextureView, 2 GLSurfaceView. The default is 1 because the
     * IJK and Exo players (types 3 and 4) render only on a TextureView.
     */
    protected int surfaceViewType = 1;

    protected Context context;

    /**
     * Controller laid over this view, set by the screen that pairs them. It may stay null.
     */
    public SimplePlayerControllerLayout simplePlayerControllerLayout;

    public AbsPlayView(Context context) {
        super(context);
        this.context = context;
    }

    public AbsPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AbsPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Rebuilds the player as the given MediaPlayerFactory type when it differs from the current
     * one.
     */
    public abstract void udpatePlayerLib(int playerType);

    /**
     * Shows or hides the layout holding the play button and the buffering spinner.
     */
    public abstract void setCacheParentLayout(boolean isVisible);

    /**
     * Plays videoUrl (a local path or a network URL) from seekTo; a negative seekTo plays from
     * where the player is. With a listener, network URLs go through the caching proxy.
     */
    public abstract void playVideo(String videoUrl, long seekTo, HttpServer.ProxyDownListener listener);

    /**
     * Releases the player and stops receiving player events. The view cannot play afterwards.
     */
    public abstract void destroy();

    /**
     * Stops playback; the view can play again.
     */
    public abstract void stop();

    public abstract void setHwDecodeMode(boolean isHwDecodeMode);

    public abstract void setSupportPause(boolean isSupportPause);

    public abstract void setCacheWaitLayout(boolean isVisible);

    public abstract void setPlayLoop(boolean isPlayLoop);

    public abstract void setSupportSportWatermark(boolean isSupport);

    public abstract void setShowPlayBtn(boolean isShowPlayBtn);

    /**
     * Looks for the GPS track of the current video and shows or hides the sport views with it.
     */
    public abstract void checkTrack();

    public AbsPlayerLib getMediaPlayer() {
        return mediaPlayer;
    }
}
