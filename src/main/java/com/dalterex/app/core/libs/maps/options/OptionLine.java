/*
 * Describes a polyline through chained setters (points, colour, width, visibility and z-index) and
 * converts it into Google Maps or Baidu PolylineOptions. Both getters map the point list through
 * the static converters, which build new lists in the same order. points must be set first: a null
 * list makes the loop throw a NullPointerException, while an empty list yields a line with no
 * points.
 */
package com.dalterex.app.core.libs.maps.options;

import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dalterex.app.core.libs.maps.IOption;
import com.dalterex.app.core.libs.maps.modle.VLatlng;

import java.util.ArrayList;
import java.util.List;

public class OptionLine implements IOption<PolylineOptions, com.baidu.mapapi.map.PolylineOptions> {
    private List<VLatlng> points;
    private int color = COLOR_BLUE;
    private int width = 6;
    private boolean visible = true;
    private int index = 0;
    /**
     * ARGB colours whose alpha byte is 0xff, so each is opaque; COLOR_BLUE is the default line
     * colour.
     */
    public static final int COLOR_GRAY = 0xffC4C4C4;
    public static final int COLOR_BLUE = 0xff2074FF;
    public static final int COLOR_RED = 0xfff36858;
    @Override
    public PolylineOptions getGoogle() {
        return new PolylineOptions().addAll(getGGLatlng(points)).color(color).visible(visible).width(width).zIndex(index);
    }

    @Override
    public com.baidu.mapapi.map.PolylineOptions getBaidu() {
        return new com.baidu.mapapi.map.PolylineOptions().points(getBDLatlng(points)).color(color).visible(visible).width(width).zIndex(index);
    }

    public OptionLine color(int color) {
        this.color = color;
        return this;
    }
    public OptionLine width(int width) {
        this.width = width;
        return this;
    }

    public OptionLine visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public OptionLine index(int index) {
        this.index = index;
        return this;
    }

    public OptionLine points(List<VLatlng> points) {
        this.points = points;
        return this;
    }

    public List<VLatlng> getPoints() {
        return points;
    }

    /**
     * Copies each element's Baidu coordinate into a new list, leaving the input list unchanged;
     * getGGLatlng does the same for Google.
     */
    public static List<LatLng> getBDLatlng(List<VLatlng> list){
        List<LatLng> ps = new ArrayList<>();
        for (VLatlng v:list
             ) {
            ps.add(v.getBaidu());
        }
        return ps;
    }

    public static List<com.google.android.gms.maps.model.LatLng> getGGLatlng(List<VLatlng> list){
        List<com.google.android.gms.maps.model.LatLng> ps = new ArrayList<>();
        for (VLatlng v:list
                ) {
            ps.add(v.getGoogle());
        }
        return ps;
    }
}
