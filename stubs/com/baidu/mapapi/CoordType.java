/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the coordinate type
 * given to SDKInitializer.setCoordType.
 */
package com.baidu.mapapi;

public enum CoordType {
    /** BD-09 latitude/longitude in degrees. */
    BD09LL
}
