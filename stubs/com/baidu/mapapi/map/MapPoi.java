/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a point of interest
 * the user tapped on the map. The stand-in map has no POIs, so none is ever made.
 */
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
