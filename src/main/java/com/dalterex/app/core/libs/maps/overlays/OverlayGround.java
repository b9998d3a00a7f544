/*
 * Wraps a ground overlay from either Google Maps or Baidu Maps behind IOverlay, forwarding remove,
 * visibility and z-index calls to whichever one the constructor received. The Google object is
 * checked first, and with neither set the getters return false or 0.
 */
package com.dalterex.app.core.libs.maps.overlays;

import com.google.android.gms.maps.model.GroundOverlay;
import com.dalterex.app.core.libs.maps.IOverlay;

/**
 * 地面覆盖物包装类
 */
public class OverlayGround<Google extends GroundOverlay, Baidu extends com.baidu.mapapi.map.GroundOverlay>
        implements IOverlay<Google, Baidu> {
    /**
     * Filled by the matching constructor while the other stays null; that null check is how each
     * method picks the map to act on.
     */
    Google google;
    Baidu baidu;

    public OverlayGround(Google google) {
        this.google = google;
    }

    public OverlayGround(Baidu baidu) {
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
        // Google keeps z-index as a float, so the cast truncates: 3.9 is reported as 3.
        if (google != null)
            return (int) google.getZIndex();
        else if (baidu != null)
            return baidu.getZIndex();
        return 0;
    }
}
