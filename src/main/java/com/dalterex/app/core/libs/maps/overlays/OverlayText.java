/*
 * Wraps either a Google tile overlay or a Baidu text overlay behind IOverlay, forwarding removal,
 * visibility and z-index to whichever object the constructor received. The Google object is
 * checked first, and with neither set the getters return false or 0.
 */
package com.dalterex.app.core.libs.maps.overlays;

import com.baidu.mapapi.map.Text;
import com.google.android.gms.maps.model.TileOverlay;
import com.dalterex.app.core.libs.maps.IOverlay;

/**
 * 瓦片图层覆盖物类
 */
public class OverlayText<Google extends TileOverlay, Baidu extends Text> implements IOverlay<Google, Baidu> {
    /**
     * Only one of these is filled, by the matching constructor; every method tests them in this
     * order.
     */
    private Google google;
    private Baidu baidu;

    public OverlayText(Google google) {
        this.google = google;
    }

    public OverlayText(Baidu baidu) {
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
        // Google z-index is a float, so the cast truncates: 4.6 becomes 4.
        if (google != null)
            return (int) google.getZIndex();
        else if (baidu != null)
            return baidu.getZIndex();
        return 0;
    }
}
