/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: conversion of a
 * WGS-84 (GPS) or GCJ-02 (COMMON) point to BD-09, with the public formulas shared with the
 * location stand-in (com.baidu.location.Coordinates). Outside China WGS-84 and GCJ-02 are the
 * same.
 */
package com.baidu.mapapi.utils;

import com.baidu.location.Coordinates;
import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

    /** The coordinate system of the point given to coord. */
    public enum CoordType {
        /** WGS-84, as a GPS receiver gives it. */
        GPS,
        /** GCJ-02, the system of the common Chinese map services. */
        COMMON
    }

    private CoordType from;
    private LatLng source;

    public CoordinateConverter() {
    }

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng source) {
        this.source = source;
        return this;
    }

    /**
     * The point in BD-09; null when no point was given. With no source type the point comes back
     * as given.
     */
    public LatLng convert() {
        if (source == null) {
            return null;
        }
        if (from == null) {
            return source;
        }
        double[] gcj02 = {source.latitude, source.longitude};
        if (from == CoordType.GPS) {
            gcj02 = Coordinates.wgs84ToGcj02(source.latitude, source.longitude);
        }
        double[] bd09 = Coordinates.gcj02ToBd09(gcj02[0], gcj02[1]);
        return new LatLng(bd09[0], bd09[1]);
    }
}
