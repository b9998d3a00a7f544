/*
 * Wraps one circle drawn on either a Google map or a Baidu map behind the shared IOverlay
 * interface, so callers can remove, show, hide, layer and reshape it without knowing which map
 * created it. Each constructor fills just one of the two fields, and every method checks the
 * Google object first, then the Baidu one. When neither is set, getters fall back to false, 0 or
 * null and setters do nothing. Center goes through VLatlng and radius is passed in whole metres.
 */
package com.dalterex.app.core.libs.maps.overlays;

import com.google.android.gms.maps.model.Circle;
import com.dalterex.app.core.libs.maps.IOverlay;
import com.dalterex.app.core.libs.maps.modle.VLatlng;

/**
 * 圆相关操作实现类
 */
public class OverlayCircle<Google extends Circle, Baidu extends com.baidu.mapapi.map.Circle>
        implements IOverlay<Google, Baidu> {
    /**
     * Set only by the Google constructor and left null for a Baidu circle; which field is non-null
     * decides the branch every method takes.
     */
    Google google;
    Baidu baidu;

    public OverlayCircle(Google google) {
        this.google = google;
    }

    public OverlayCircle(Baidu baidu) {
        this.baidu = baidu;
    }

    @Override
    public Google getGoogle() {
        return google;
    }

    @Override
    public Baidu getBaidu() {
        return baidu;
    }

    @Override
    public void remove() {
        if (google != null)
            google.remove();
        else if (baidu != null)
            baidu.remove();
    }

    @Override
    public void setVisible(boolean visible) {
        if (google != null)
            google.setVisible(visible);
        else if (baidu != null)
            baidu.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        if (google != null)
            return google.isVisible();
        else if (baidu != null)
            return baidu.isVisible();
        return false;
    }

    @Override
    public void setIndex(int index) {
        if (google != null)
            google.setZIndex(index);
        else if (baidu != null)
            baidu.setZIndex(index);
    }

    @Override
    public int getIndex() {
        // Google stores z-index as a float, so the cast drops the fraction: a z-index of 2.7 comes
        // back as 2.
        if (google != null)
            return (int) google.getZIndex();
        else if (baidu != null)
            return baidu.getZIndex();
        return 0;
    }

    /**
     * 获取圆心
     */
    public VLatlng getCenter() {
        if (google != null)
            return new VLatlng(google.getCenter());
        else if (baidu != null)
            return new VLatlng(baidu.getCenter());
        return null;
    }

    /**
     * center must not be null while a map object is wrapped, because getGoogle or getBaidu is
     * called on it; with nothing wrapped it is never touched.
     */
    public void setCenter(VLatlng center) {
        if (google != null)
            google.setCenter(center.getGoogle());
        else if (baidu != null)
            baidu.setCenter(center.getBaidu());
    }

    public int getRadius() {
        // Google holds the radius as a double, so the cast truncates: 150.9 m is returned as 150.
        if (google != null)
            return (int) google.getRadius();
        else if (baidu != null)
            return baidu.getRadius();
        return 0;
    }

    /**
     * 半径单位：米
     */
    public void setRadius(int radius) {
        if (google != null)
            google.setRadius(radius);
        else if (baidu != null)
            baidu.setRadius(radius);
    }

}
