/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a filled polygon
 * overlay.
 */
package com.baidu.mapapi.map;

public final class Polygon extends Overlay {

    Polygon() {
    }
}
