package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Amaro: brighter, lifted shadows, a little more colour and soft dark corners. */
public class IFAmaroFilter extends InstaFilter {

    public IFAmaroFilter(Context context) {
        super(context);
        lift(0.08f, 0.06f, 0.10f);
        gamma(1.10f, 1.10f, 1.05f);
        contrast(0.95f);
        saturation(1.10f);
        vignette(0.25f);
    }
}
