/*
 * Collects circle settings through chained setters and converts them on demand into either a
 * Google Maps or a Baidu map CircleOptions, so one description serves whichever SDK is in use.
 * Each getter builds a fresh options object from the current fields. center must be set before
 * either getter is called, since both dereference it.
 */
package com.dalterex.app.core.libs.maps.options;

import com.baidu.mapapi.map.Stroke;
import com.google.android.gms.maps.model.CircleOptions;
import com.dalterex.app.core.libs.maps.IOption;
import com.dalterex.app.core.libs.maps.modle.VLatlng;

public class OptionCircle implements IOption<CircleOptions, com.baidu.mapapi.map.CircleOptions> {
    private int radius;
    private VLatlng center;
    private int color;
    private int borderWidth = 1;
    /**
     * -1 means no border colour was chosen, so both getters fall back to the fill colour; because
     * -1 is also the int value of opaque white (0xFFFFFFFF), asking for that colour gives the same
     * fallback.
     */
    private int borderColor = -1;

    @Override
    public CircleOptions getGoogle() {
        CircleOptions options = new CircleOptions();
        options.fillColor(color);
        options.center(center.getGoogle());
        options.radius(radius);
        options.strokeColor(borderColor == -1 ? color : borderColor);
        options.strokeWidth(borderWidth);
        options.visible(true);
        return options;
    }

    @Override
    public com.baidu.mapapi.map.CircleOptions getBaidu() {
        com.baidu.mapapi.map.CircleOptions options = new com.baidu.mapapi.map.CircleOptions();
        options.fillColor(color);
        options.center(center.getBaidu());
        options.radius(radius);
        options.stroke(new Stroke(borderWidth, borderColor == -1 ? color : borderColor));
        options.visible(true);
        return options;
    }

    public OptionCircle radius(int radius) {
        this.radius = radius;
        return this;
    }

    public OptionCircle center(VLatlng center) {
        this.center = center;
        return this;
    }

    public OptionCircle color(int color) {
        this.color = color;
        return this;
    }

    public OptionCircle borderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    public OptionCircle borderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }
}
