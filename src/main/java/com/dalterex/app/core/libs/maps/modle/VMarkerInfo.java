package com.dalterex.app.core.libs.maps.modle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/**
 * Groups points under an anchor point, which the constructor adds as the first point so size
 * starts at 1. getBindObjs returns each point's bound object in insertion order. Equality and hash
 * code depend only on the anchor, so in hashed collections two infos with the same anchor count as
 * one, whatever points they hold.
 */
public class VMarkerInfo {
    public ArrayList<VLatlng> points = new ArrayList<VLatlng>();
    public int size;
    public VLatlng anchor;

    /**
     * @param anchor 锚点
     * <p>
     * 在anchor 的初始化的 就先add 一下
     */
    public VMarkerInfo(VLatlng anchor) {
        this.anchor = anchor;
        add(anchor);
    }

    public void add(VLatlng obj) {
        this.points.add(obj);
        this.size += 1;
    }

    public LatLng anchor() {
        return anchor.getBaidu();
    }

    public ArrayList<Object> getBindObjs() {
        ArrayList<Object> objs = new ArrayList<Object>();
        for (VLatlng pt : points) {
            objs.add(pt.obj);
        }
        return objs;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((anchor == null) ? 0 : anchor.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VMarkerInfo other = (VMarkerInfo) obj;
        if (anchor == null) {
            if (other.anchor != null)
                return false;
        } else if (!anchor.equals(other.anchor))
            return false;
        return true;
    }

}
