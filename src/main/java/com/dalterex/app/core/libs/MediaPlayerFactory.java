/*
 * Builds a player library for a render view, chosen by a numeric type constant. The caller
 * supplies the view, a context and one of the MP_TYPE_* values, and gets back an AbsPlayerLib, or
 * null when the type has no case.
 */
package com.dalterex.app.core.libs;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.dalterex.app.core.custom.impl.soc.goplus.player.GoPlusMediaPlayerLib;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.player.surface.RtspDirectMediaPlayerLib;
import com.dalterex.libs.player.surface.RtspMcoderPlayerLib;
import com.dalterex.libs.player.texture.ExoMediaPlayerTextureLib;
import com.dalterex.libs.player.texture.IjkMediaPlayerTextureLib;

public class MediaPlayerFactory {
    public static final int MP_TYPE_RTSP = 1;
    public static final int MP_TYPE_RTSP_MC = 2;
    public static final int MP_TYPE_IJK = 3;
    public static final int MP_TYPE_EXO_PLAYER = 4;
    public static final int MP_TYPE_GOPLUS = 5;
    /**
     * There is no case for this value in getMediaPlayerLib, so it returns null.
     */
    public static final int MP_TYPE_ICATCH = 6;

    /**
     * The view must match the type: a SurfaceView for 1 and 2, a TextureView for 3 and 4, and a
     * GLSurfaceView for 5. Otherwise the cast throws ClassCastException. A GLSurfaceView also
     * passes the SurfaceView cast because it is a subclass.
     */
    public static AbsPlayerLib getMediaPlayerLib(View renderView, Context context, int type) {
        AbsPlayerLib playerLib = null;
        switch (type) {
            case MP_TYPE_RTSP:
                playerLib = new RtspDirectMediaPlayerLib((SurfaceView) renderView, context);
                break;
            case MP_TYPE_RTSP_MC:
                playerLib = new RtspMcoderPlayerLib((SurfaceView) renderView, context);
                break;
            case MP_TYPE_IJK:
                playerLib = new IjkMediaPlayerTextureLib((TextureView) renderView, context);
                break;
            case MP_TYPE_EXO_PLAYER:
                playerLib = new ExoMediaPlayerTextureLib((TextureView) renderView, context);
                break;
            case MP_TYPE_GOPLUS:
                playerLib = new GoPlusMediaPlayerLib((GLSurfaceView) renderView, context);
                break;
            // Unknown types, including MP_TYPE_ICATCH, leave playerLib null, so callers have to
            // handle a null return.
            default:
                break;
        }

        return playerLib;
    }
}
