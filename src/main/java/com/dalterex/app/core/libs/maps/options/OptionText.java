/*
 * Describes a text label (text, size, colours, position and alignment) through setters and
 * converts it into Baidu TextOptions. The Google getter returns a TileOverlayOptions with only
 * visibility set, so none of the text fields reach the Google path. position must be set before
 * getBaidu, which dereferences it.
 */
package com.dalterex.app.core.libs.maps.options;

import com.baidu.mapapi.map.TextOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.dalterex.app.core.libs.maps.IOption;
import com.dalterex.app.core.libs.maps.modle.VLatlng;

public class OptionText implements IOption<TileOverlayOptions, TextOptions> {
    /**
     * Passed unchanged to TextOptions.align as (alignX, alignY); size, color and bgColor stay 0
     * when never set.
     */
    int alignY = 8;
    int alignX = 4;
    int size;
    int color;
    int bgColor;
    VLatlng position;
    String text;
    @Override
    public TileOverlayOptions getGoogle() {
        TileOverlayOptions o = new TileOverlayOptions();
        o.visible(true);
        return o;
    }

    @Override
    public TextOptions getBaidu() {
        TextOptions o = new TextOptions();
        o.visible(true);
        o.bgColor(bgColor);
        o.fontColor(color);
        o.fontSize(size);
        o.position(position.getBaidu());
        o.text(text);
        o.align(alignX,alignY);
        return o;
    }

    public OptionText text(String text){
        this.text = text;
        return this;
    }

    public OptionText size(int size){
        this.size = size;
        return this;
    }

    public OptionText color(int color){
        this.color = color;
        return this;
    }

    public OptionText bgColor(int bgColor){
        this.bgColor = bgColor;
        return this;
    }

    public OptionText position(VLatlng position) {
        this.position = position;
        return this;
    }

    public void alignX(int align){
        this.alignX = align;
    }

    public void alignY(int align){
        this.alignY = align;
    }
}
