package com.dalterex.libs.vlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalterex.libs.comnutils.utils.VLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus from the player libraries to the UI, after libVLC's EventHandler. Players call
 * callback from any thread (decoder, player or main); every registered Handler then receives a
 * Message whose what is the event code and whose obj is the Bundle passed (which may be null), on
 * that Handler's own looper.
 */
public class EventHandler {
    private static final String TAG = "EventHandler";

    /** Buffering progress; the Bundle holds "cache_value" (int, 100 = buffered). */
    public static final int MediaPlayerBuffering = 259;
    public static final int MediaPlayerPlaying = 260;
    public static final int MediaPlayerPaused = 261;
    /** End of the media; the Bundle may hold "url". */
    public static final int MediaPlayerEndReached = 265;
    /** Playback error; the Bundle may hold "rtspError" (boolean) and "isOutFromVlc". */
    public static final int MediaPlayerEncounteredError = 266;
    /** The first picture has been output. */
    public static final int MediaPlayerVout = 274;
    /** A new source has been set on the player. */
    public static final int MediaPlayerSourceChanged = 276;
    /** The player cannot play the source; the UI may switch to another player. */
    public static final int MediaPlayerUnsupported = 4097;
    /** One file of a playback list has ended; the Bundle holds "url" (the file name). */
    public static final int MediaPlayerListItemEnd = 4098;

    private static volatile EventHandler instance;

    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    private EventHandler() {
    }

    public static EventHandler getInstance() {
        if (instance == null) {
            synchronized (EventHandler.class) {
                if (instance == null) {
                    instance = new EventHandler();
                }
            }
        }
        return instance;
    }

    /**
     * A handler added twice is still called once per event.
     */
    public void addHandler(Handler handler) {
        if (handler != null) {
            handlers.addIfAbsent(handler);
        }
    }

    public void removeHandler(Handler handler) {
        if (handler != null) {
            handlers.remove(handler);
        }
    }

    /**
     * Every handler gets its own Message; the Bundle itself is shared, so receivers only read it.
     */
    public void callback(int event, Bundle data) {
        for (Handler handler : handlers) {
            Message msg = Message.obtain(handler, event, data);
            if (!handler.sendMessage(msg)) {
                VLog.w(TAG, "event " + event + " not delivered, the handler's looper has quit.");
            }
        }
    }
}
