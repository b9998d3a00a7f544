/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: conversion between
 * map coordinates and view pixels for the camera the map had when it was asked for it. The stand-
 * in uses a flat, north-up spherical Mercator (rotation and overlook are not shown) whose world is
 * 256 dp wide at zoom level 2 and doubles with each level, about the scale of the app's Baidu zoom
 * table.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final Point targetScreen;

    Projection(MapStatus status, Point targetScreen, float density) {
        this.worldSize = worldSize(status.zoom, density);
        this.centerX = mercatorX(status.target.longitude, worldSize);
        this.centerY = mercatorY(status.target.latitude, worldSize);
        this.targetScreen = targetScreen;
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom - 2.0);
    }

    private static double mercatorX(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private static double mercatorY(double latitude, double worldSize) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    /**
     * The view pixel of the point; null for a null point.
     */
    public Point toScreenLocation(LatLng point) {
        if (point == null) {
            return null;
        }
        double x = targetScreen.x + mercatorX(point.longitude, worldSize) - centerX;
        double y = targetScreen.y + mercatorY(point.latitude, worldSize) - centerY;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /**
     * The map point under the view pixel; null for a null pixel.
     */
    public LatLng fromScreenLocation(Point point) {
        if (point == null) {
            return null;
        }
        double x = centerX + point.x - targetScreen.x;
        double y = centerY + point.y - targetScreen.y;
        double longitude = x / worldSize * 360.0 - 180.0;
        longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double n = Math.PI * (1 - 2 * y / worldSize);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
