package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Hefe: strong contrast and colour, warm, with dark corners. */
public class IFHefeFilter extends InstaFilter {

    public IFHefeFilter(Context context) {
        super(context);
        gain(1.05f, 1.00f, 0.92f);
        contrast(1.25f);
        saturation(1.25f);
        vignette(0.40f);
    }
}
