/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the offline-map
 * manager. The stand-in has neither the city catalogue nor the map server, so it answers as an
 * offline-map service that can't be reached: no city is found, none is stored, and each download
 * request fails, reported to the listener (on the main thread) as a network error for that city.
 */
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MKOfflineMap {

    /** Event type: a city's download state changed; state is the city id. */
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    /** Event type: the map server could not be reached; state is the city id. */
    private static final int TYPE_NETWORK_ERROR = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;

    public MKOfflineMap() {
    }

    /**
     * Registers the listener; true when one is given.
     */
    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return listener != null;
    }

    /**
     * The number of cities imported from local offline packages: none.
     */
    public int importOfflineData() {
        return 0;
    }

    /**
     * The cities matching the name: none, as the catalogue can't be had.
     */
    public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
        return new ArrayList<>();
    }

    /**
     * The local state of the city: null, no city is stored.
     */
    public MKOLUpdateElement getUpdateInfo(int cityId) {
        return null;
    }

    /**
     * The local state of every stored city: an empty list.
     */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return new ArrayList<>();
    }

    /**
     * Can't start: returns false and reports a network error for the city.
     */
    public boolean start(int cityId) {
        reportNetworkError(cityId);
        return false;
    }

    /**
     * Nothing is downloading: false.
     */
    public boolean pause(int cityId) {
        return false;
    }

    /**
     * Nothing is stored: false.
     */
    public boolean remove(int cityId) {
        return false;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void reportNetworkError(final int cityId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MKOfflineMapListener l = listener;
                if (l != null) {
                    l.onGetOfflineMapState(TYPE_NETWORK_ERROR, cityId);
                }
            }
        });
    }
}
