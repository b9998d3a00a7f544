/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the border of a
 * circle (width in pixels, colour).
 */
package com.baidu.mapapi.map;

public final class Stroke {

    final int strokeWidth;
    final int color;

    public Stroke(int width, int color) {
        this.strokeWidth = width;
        this.color = color;
    }
}
