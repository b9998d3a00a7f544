package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Lo-Fi: rich colour, hard contrast and deep dark corners. */
public class IFLomofiFilter extends InstaFilter {

    public IFLomofiFilter(Context context) {
        super(context);
        gain(1.05f, 1.05f, 0.95f);
        contrast(1.30f);
        saturation(1.30f);
        vignette(0.60f);
    }
}
