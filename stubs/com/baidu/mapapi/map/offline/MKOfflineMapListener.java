/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the listener of
 * offline-map events. type is the event kind; for MKOfflineMap.TYPE_DOWNLOAD_UPDATE state is the
 * city id.
 */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {

    void onGetOfflineMapState(int type, int state);
}
