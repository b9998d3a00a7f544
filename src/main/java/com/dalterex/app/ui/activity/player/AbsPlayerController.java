/*
 * Turns player-library events into UI callbacks. The constructor registers playerHandler with the
 * EventHandler singleton, and each message's what code and obj are handed to onMediaStatusChange,
 * which stops or ends playback or calls the matching IPlayerUiCallback method. Buffering
 * percentages are smoothed through two delayed runnables posted on that same handler. The
 * video-output event cancels both runnables and sets isPlayActionEnd, which the subclass polls.
 * onDestroy removes the registration.
 */
package com.dalterex.app.ui.activity.player;

import android.os.Bundle;
import android.os.Message;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;
import com.dalterex.app.ui.utils.WeakHandler;
import com.dalterex.libs.player.PlayerSpecialOprateInterface;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.vlc.EventHandler;

public abstract class AbsPlayerController {
    public String TAG = getClass().getSimpleName();
    protected AbsPlayerLib playerLib;
    protected AbsPlayerUiActivity activity;
    private IPlayerUiCallback playStatusListener;
    /**
     * Starts at -1 so the first buffering event always counts as a change; the Vout case sets it
     * to 100.
     */
    private int lastBuffer = -1;
    /**
     * Set true when video output appears; PreviewPlayerController's sync methods reset it and poll
     * it.
     */
    protected boolean isPlayActionEnd = false;

    public AbsPlayerController(AbsPlayerUiActivity activity, AbsPlayerLib playerLib, IPlayerUiCallback
            playStatusListener) {
        this.activity = activity;
        this.playerLib = playerLib;
        this.playStatusListener = playStatusListener;
        // Registered for the controller's lifetime; onDestroy removes this same handler.
        EventHandler.getInstance().addHandler(playerHandler);
    }

    public WeakHandler<AbsPlayerController> playerHandler = new WeakHandler<AbsPlayerController>(this) {
        @Override
        public void handleMessage(Message msg) {
            onMediaStatusChange(msg.what, msg.obj);
        }
    };

    protected void onMediaStatusChange(int code, Object data) {
        switch (code) {
            case EventHandler.MediaPlayerEndReached:
            case EventHandler.MediaPlayerListItemEnd:
                String url = null;
                if (data instanceof Bundle) {
                    url = ((Bundle) data).getString("url");
                }
                // A plain end of stream with no url goes to singleFilePlayEnd, but only on
                // libraries implementing PlayerSpecialOprateInterface; a list-item end, a
                // non-empty url or another library stops the player and reports the url, which may
                // be null.
                if ((StringUtils.isEmpty(url) && code == EventHandler.MediaPlayerEndReached)
                        && playerLib instanceof PlayerSpecialOprateInterface) {
                    ((PlayerSpecialOprateInterface) playerLib).singleFilePlayEnd();
                } else {
                    playerLib.stop();
                    playStatusListener.onPlayerEnd(url);
                }

                break;
            case EventHandler.MediaPlayerPlaying:
                playStatusListener.onPlayerStart();
                break;
            case EventHandler.MediaPlayerBuffering:
                // Assumes a Bundle carrying cache_value; a repeated percentage is ignored. At 100,
                // playTaks reports output after 1500 ms; below 100, bufferTask reports 500 ms
                // later and reads lastBuffer only when it runs, so 40 then 70 within 500 ms both
                // report 70.
                int buffer = ((Bundle) data).getInt("cache_value");
                if (buffer != lastBuffer) {
                    lastBuffer = buffer;
                    if (buffer >= 100) {
                        playerHandler.removeCallbacks(bufferTask);
                        playerHandler.removeCallbacks(playTaks);
                        playerHandler.postDelayed(playTaks, 1500);
                    } else {
                        playerHandler.removeCallbacks(playTaks);
                        playerHandler.postDelayed(bufferTask, 500);
                    }
                }
                break;
            case EventHandler.MediaPlayerSourceChanged:
                playStatusListener.onPlayerSourceChange();
                break;
            case EventHandler.MediaPlayerVout:
                // Real output supersedes pending reports; lastBuffer at 100 makes a later 100%
                // buffering event a duplicate that schedules nothing.
                playerHandler.removeCallbacks(bufferTask);
                playerHandler.removeCallbacks(playTaks);
                lastBuffer = 100;
                playStatusListener.onPlayerOutput();
                isPlayActionEnd = true;
                break;
            case EventHandler.MediaPlayerUnsupported:
                // With the library already at PLAYER_END, this is handled as a single-file end,
                // not an error.
                if (playerLib.getStatus() == AbsPlayerLib.PLAYER_STATUS.PLAYER_END
                        && playerLib instanceof PlayerSpecialOprateInterface) {
                    ((PlayerSpecialOprateInterface) playerLib).singleFilePlayEnd();
                    break;
                }
                playStatusListener.onPlayerError(IPlayerUiCallback.PLAYERROR.UNSUPPORT);
                break;
            case EventHandler.MediaPlayerPaused:
                playStatusListener.onPlayerPause();
                break;
            case EventHandler.MediaPlayerEncounteredError:
                if (playerLib.getStatus() == AbsPlayerLib.PLAYER_STATUS.PLAYER_END
                        && playerLib instanceof PlayerSpecialOprateInterface) {
                    ((PlayerSpecialOprateInterface) playerLib).singleFilePlayEnd();
                    break;
                }
                // The Bundle's rtspError flag selects RTSP_ERROR; no data or no flag gives
                // UNKNOWN.
                if (data != null && ((Bundle) data).getBoolean("rtspError")) {
                    playStatusListener.onPlayerError(IPlayerUiCallback.PLAYERROR.RTSP_ERROR);
                } else {
                    playStatusListener.onPlayerError(IPlayerUiCallback.PLAYERROR.UNKNOWN);
                }
                break;
            default:
                break;
        }
    }

    private Runnable playTaks = new Runnable() {

        @Override
        public void run() {
            playStatusListener.onPlayerOutput();
        }
    };

    private Runnable bufferTask = new Runnable() {

        @Override
        public void run() {
            playStatusListener.onPlayerBuffering(lastBuffer);
        }
    };

    /**
     * Does nothing here; PreviewPlayerController overrides this and toStop, while its
     * toRestart(Device) is a separate overload.
     */
    public void toPlayLive(Device device) {

    }

    public void toRestart() {

    }

    public void toStop() {

    }

    public boolean snapshoot(String snapSaveImgPath) {
        return playerLib.snapshot(snapSaveImgPath);
    }

    public void onDestroy() {
        // Unregistered before the handler is destroyed; PreviewPlayerController calls this before
        // queuing its library teardown.
        EventHandler.getInstance().removeHandler(playerHandler);
        playerHandler.destroy();
    }

}
