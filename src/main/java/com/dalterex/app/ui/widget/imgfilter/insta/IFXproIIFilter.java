package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** X-Pro II: cross-processed, strong contrast, blue shadows and warm highlights. */
public class IFXproIIFilter extends InstaFilter {

    public IFXproIIFilter(Context context) {
        super(context);
        lift(0.00f, 0.02f, 0.12f);
        gamma(1.00f, 1.05f, 0.90f);
        gain(1.05f, 1.00f, 0.85f);
        contrast(1.30f);
        saturation(1.20f);
        vignette(0.40f);
    }
}
