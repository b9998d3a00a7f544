/*
 * Stand-in for the ffmpeg player library (com.tortenia.ffmpegLib) bundled with the GPCamLib camera
 * SDK, which no registry serves: only the members the app uses, with plain behaviour. It decodes
 * and draws nothing: opening a stream fails, the player never reaches the playing status and
 * queries return "no data".
 */
package com.tortenia.ffmpegLib;

import android.opengl.GLSurfaceView;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stream player that renders into a GLSurfaceView, used as a singleton.
 */
public class ffmpegWrapper implements GLSurfaceView.Renderer {

    /** Player states; naStatus returns an ordinal of these, or -1 when there is no player. */
    public enum ePlayerStatus {
        E_PlayerStatus_Playing
    }

    private static final int NO_PLAYER = -1;
    private static final int FAILED = -1;

    private static ffmpegWrapper instance;
    private static boolean streaming;
    private static long bufferingTime;

    private Handler viewHandler;

    public static synchronized ffmpegWrapper getInstance() {
        if (instance == null) {
            instance = new ffmpegWrapper();
        }
        return instance;
    }

    public void SetViewHandler(Handler handler) {
        this.viewHandler = handler;
    }

    /** Opens nothing: returns a failure code. */
    public static int naInitAndPlay(String url, String options) {
        return FAILED;
    }

    public static int naStop() {
        return 0;
    }

    public static int naStatus() {
        return NO_PLAYER;
    }

    public static void naSetStreaming(boolean isStreaming) {
        streaming = isStreaming;
    }

    public static void naSetBufferingTime(long time) {
        bufferingTime = time;
    }

    /** Nothing is playing: returns a failure code and writes no file. */
    public static int naSaveSnapshot(String path) {
        return FAILED;
    }

    /** Nothing is playing: 0. */
    public static long naGetPosition() {
        return 0L;
    }

    /** Nothing is playing: no size (null). */
    public static int[] naGetVideoRes() {
        return null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
