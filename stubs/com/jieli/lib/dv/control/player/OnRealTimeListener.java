/*
 * Stand-in for the JieLi camera SDK (com.jieli.lib.dv.control), which no registry serves: only the
 * members the app uses, with plain behaviour. It does not speak the device protocol.
 */
package com.jieli.lib.dv.control.player;

/**
 * Receives the frames and state of a RealtimeStream.
 */
public interface OnRealTimeListener {
    void onVideo(int data, int type, byte[] buf, long pts, long dts);

    void onAudio(int data, int type, byte[] buf, long pts, long dts);

    void onStateChanged(int state);

    void onError(int type, String msg);
}
