/*
 * Stand-in for the JieLi camera SDK (com.jieli.lib.dv.control), which no registry serves: only the
 * members the app uses, with plain behaviour. It does not speak the device protocol: create()
 * opens nothing, so no frame ever reaches the listeners.
 */
package com.jieli.lib.dv.control.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Live preview stream receiver. This stand-in keeps its settings and listeners but receives
 * nothing.
 */
public class RealtimeStream {
    private final int netMode;
    private final List<OnRealTimeListener> listeners = new ArrayList<>();
    private int width;
    private int height;
    private int frameRate;
    private int soTimeout;
    private boolean deviceTimestamp;
    private boolean mute;

    public RealtimeStream(int netMode) {
        this.netMode = netMode;
    }

    public synchronized void registerStreamListener(OnRealTimeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterStreamListener(OnRealTimeListener listener) {
        listeners.remove(listener);
    }

    /** Receives nothing. */
    public void create(int port) {
    }

    /** Receives nothing. */
    public void create(int port, String address) {
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void useDeviceTimestamp(boolean use) {
        this.deviceTimestamp = use;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void close() {
    }

    public synchronized void release() {
        listeners.clear();
    }
}
