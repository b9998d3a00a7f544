/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the local state of
 * one city's offline map (progress in percent, size on the server in bytes, centre point).
 */
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {

    public static final int DOWNLOADING = 1;
    public static final int WAITING = 2;
    public static final int FINISHED = 3;

    public int cityID;
    public String cityName;
    public int ratio;
    public int status;
    public long serversize;
    public boolean update;
    public LatLng geoPt;

    public MKOLUpdateElement() {
    }
}
