/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: the options
 * the app sets. LocationClient reads the interval and the coordinate type.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan = 1000;
    String coorType = "gcj02";

    public void setLocationMode(LocationMode mode) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setTimeOut(int timeOut) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
