/*
 * Stand-in for the JieLi camera SDK (com.jieli.lib.dv.control), which no registry serves: only the
 * members the app uses, with plain behaviour. It does not speak the device protocol: create()
 * never connects and reports the "disconnected" state (1) to the connect-state listeners, and
 * commands are not sent anywhere.
 */
package com.jieli.lib.dv.control;

import android.content.Context;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Command connection to a device. This stand-in never connects.
 */
public class DeviceClient {
    /** The state reported when no connection exists (the app starts from and tears down on 1). */
    private static final int STATE_DISCONNECTED = 1;

    private final List<OnNotifyListener> notifyListeners = new ArrayList<>();
    private final List<OnConnectStateListener> stateListeners = new ArrayList<>();
    private String address;

    public DeviceClient(Context context, int mode) {
    }

    public synchronized void registerNotifyListener(OnNotifyListener listener) {
        if (listener != null && !notifyListeners.contains(listener)) {
            notifyListeners.add(listener);
        }
    }

    public synchronized void unregisterNotifyListener(OnNotifyListener listener) {
        notifyListeners.remove(listener);
    }

    public synchronized void registerConnectStateListener(OnConnectStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public synchronized void unregisterConnectStateListener(OnConnectStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Keeps the address; no connection is made, so the listeners are told the client is
     * disconnected, as after a failed connect. A listener may unregister or release meanwhile.
     */
    public void create(String address, int port) {
        List<OnConnectStateListener> listeners;
        synchronized (this) {
            this.address = address;
            listeners = new ArrayList<>(stateListeners);
        }
        for (OnConnectStateListener listener : listeners) {
            listener.onStateChanged(STATE_DISCONNECTED);
        }
    }

    public boolean isConnected() {
        return false;
    }

    /** The address given to create, or null before it. */
    public synchronized String getAddress() {
        return address;
    }

    /** Not connected: the command is not sent. */
    public void tryToGet(RequestCmd cmd, SendResponse response) {
    }

    /** Not connected: the command is not sent. */
    public void tryToPut(SettingCmd cmd, SendResponse response) {
    }

    public synchronized void release() {
        notifyListeners.clear();
        stateListeners.clear();
    }
}
