/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the description of
 * a text label overlay.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {

    private String text;
    private LatLng position;
    private int fontSize;
    private int fontColor;
    private int bgColor;
    private int alignX;
    private int alignY;

    public TextOptions() {
    }

    public TextOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TextOptions bgColor(int color) {
        this.bgColor = color;
        return this;
    }

    public TextOptions fontColor(int color) {
        this.fontColor = color;
        return this;
    }

    public TextOptions fontSize(int size) {
        this.fontSize = size;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    /** Horizontal and vertical alignment of the label on its position, as the caller's flags. */
    public TextOptions align(int alignX, int alignY) {
        this.alignX = alignX;
        this.alignY = alignY;
        return this;
    }

    @Override
    Overlay newOverlay() {
        Text label = new Text();
        label.text = text;
        label.position = position;
        label.fontSize = fontSize;
        label.fontColor = fontColor;
        label.bgColor = bgColor;
        label.alignX = alignX;
        label.alignY = alignY;
        return label;
    }
}
