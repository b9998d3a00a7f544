/*
 * Wraps a polyline drawn on a Google or a Baidu map behind IOverlay. It also keeps a VLatlng point
 * list alongside the native line. setPoints replaces the whole path by converting the list through
 * PositionUtil. addPoint and addPoints append to the shared list, then fetch the native points,
 * extend them and write them back. On Baidu, the geodesic calls control the dotted-line flag.
 */
package com.dalterex.app.core.libs.maps.overlays;

import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.dalterex.app.core.libs.maps.IOverlay;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.core.libs.maps.utils.PositionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 线段覆盖物包装类
 */
public class OverlayLine<Google extends Polyline, Baidu extends com.baidu.mapapi.map.Polyline>
        implements IOverlay<Google, Baidu> {
    private Google google;
    private Baidu baidu;
    /**
     * Created on the first setPoints call for a Baidu line, then the same list object is handed to
     * PositionUtil on every later setPoints.
     */
    private List<LatLng> baiduPointList;
    private List<com.google.android.gms.maps.model.LatLng> googlePointList;
    /**
     * The caller's list is stored itself, not copied, so addPoint and addPoints change the list
     * the caller passed in, and getPoints returns that same list.
     */
    private List<VLatlng> points;

    public OverlayLine(Google google, List<VLatlng> points) {
        this.google = google;
        this.points = points;
    }

    public OverlayLine(Baidu baidu, List<VLatlng> points) {
        this.baidu = baidu;
        this.points = points;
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
        // Google z-index is a float, so the cast drops the fraction: 1.5 becomes 1.
        if (google != null)
            return (int) google.getZIndex();
        else if (baidu != null)
            return baidu.getZIndex();
        return 0;
    }

    public void setWidth(int width) {
        if (google != null)
            google.setWidth(width);
        else if (baidu != null)
            baidu.setWidth(width);
    }

    public int getWidth() {
        // Google line width is a float, so a width of 4.8 is reported as 4.
        if (google != null)
            return (int) google.getWidth();
        else if (baidu != null)
            return baidu.getWidth();
        return 0;
    }

    public List<VLatlng> getPoints() {
        return points;
    }

    public OverlayLine setPoints(List<VLatlng> pointsslist) {
        // The new list replaces the stored reference before conversion, and the whole native line
        // is redrawn from it. Only one branch runs, so only the matching cached list is ever
        // created.
        points = pointsslist;
        if (google != null) {
            if (googlePointList == null)
                googlePointList = new ArrayList<>();
            google.setPoints(PositionUtil.getGGLatlng(points, googlePointList));
        } else if(baidu != null) {
            if (baiduPointList == null)
                baiduPointList = new ArrayList<>();
            baidu.setPoints(PositionUtil.getBDLatlng(points,baiduPointList));
        }
        return this;
    }

    public OverlayLine addPoint(VLatlng point) {
        // points must not be null here, since add is called on it before any map check.
        points.add(point);
        if (google != null) {
            // The native point list is fetched, the converted point appended, and the list passed
            // back through setPoints so the drawn line takes the new point.
            List<com.google.android.gms.maps.model.LatLng> glist = google.getPoints();
            glist.add(point.getGoogle());
            google.setPoints(glist);
        } else if(baidu != null) {
            List<LatLng> blist = baidu.getPoints();
            blist.add(point.getBaidu());
            baidu.setPoints(blist);
        }
        return this;
    }

    public OverlayLine addPoints(List<VLatlng> pointsslist) {
        // The whole batch joins the shared list first, then is converted by PositionUtil and
        // written back to the native line as in addPoint.
        points.addAll(pointsslist);
        if (google != null) {
            List glist = google.getPoints();
            glist.add(PositionUtil.getGGLatlng(pointsslist));
            google.setPoints(glist);
        } else if(baidu != null) {
            List blist = baidu.getPoints();
            blist.add(PositionUtil.getBDLatlng(pointsslist));
            baidu.setPoints(blist);
        }
        return this;
    }

    // 百度端对应虚线设置
    public void setGeodesic(boolean is) {
        if (google != null)
            google.setGeodesic(is);
        else if(baidu != null)
            baidu.setDottedLine(is);
    }

    /**
     * Reads back what setGeodesic stored: the geodesic flag for Google, the dotted-line flag for
     * Baidu.
     */
    public boolean isGeodesic() {
        if (google != null)
            return google.isGeodesic();
        else if(baidu != null)
            return baidu.isDottedLine();
        return false;
    }
}
