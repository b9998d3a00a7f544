/*
 * Callbacks through which a player controller reports start, pause, end, output, source change,
 * buffering percentage and error kind to the UI.
 */
package com.dalterex.app.ui.activity.player;

public interface IPlayerUiCallback {
    public void onPlayerStart();

    public void onPlayerPause();

    public void onPlayerEnd(String url);

    public void onPlayerOutput();

    public void onPlayerSourceChange();

    public void onPlayerBuffering(int percent);

    public void onPlayerError(PLAYERROR code);

    public enum PLAYERROR {
        UNSUPPORT, RTSP_ERROR, UNKNOWN;
    }

}
