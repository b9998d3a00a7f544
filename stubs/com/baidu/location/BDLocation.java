/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: a fix as the
 * app reads it. A new BDLocation holds no fix (Double.MIN_VALUE); 61 is a GPS fix, 161 a network one.
 * The SDK's reverse geocoding can't be had, so the address parts stay null.
 */
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private int locType;

    public BDLocation() {
    }

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getStreetNumber() {
        return null;
    }

    @Override
    public String toString() {
        return "BDLocation{" + latitude + "," + longitude + ", type=" + locType + "}";
    }
}
