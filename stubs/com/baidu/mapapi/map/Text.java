/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a text label at a
 * map point.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Text extends Overlay {

    String text;
    LatLng position;
    int fontSize;
    int fontColor;
    int bgColor;
    int alignX;
    int alignY;

    Text() {
    }
}
