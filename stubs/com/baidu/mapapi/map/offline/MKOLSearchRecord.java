/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a city found by
 * MKOfflineMap.searchCity (sizes in bytes).
 */
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {

    public int cityID;
    public String cityName;
    public long size;
    public long dataSize;
    public int cityType;

    public MKOLSearchRecord() {
    }

    @Override
    public String toString() {
        return "MKOLSearchRecord[cityID=" + cityID + ", cityName=" + cityName + "]";
    }
}
