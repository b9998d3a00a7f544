/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a line through a
 * list of points.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {

    List<LatLng> points = new ArrayList<>();
    int width;
    int color;
    boolean dottedLine;

    Polyline() {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    /**
     * A copy of the points, which the caller may change and set back.
     */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    /**
     * The points are copied; a null list clears the line.
     */
    public void setPoints(List<LatLng> points) {
        this.points = points == null ? new ArrayList<LatLng>() : new ArrayList<>(points);
    }

    public void setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }
}
