package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Walden: brighter and washed out with a yellow cast. */
public class IFWaldenFilter extends InstaFilter {

    public IFWaldenFilter(Context context) {
        super(context);
        lift(0.08f, 0.08f, 0.02f);
        gamma(1.15f, 1.15f, 1.05f);
        contrast(0.90f);
        saturation(0.85f);
        tint(1.00f, 1.00f, 0.60f, 0.06f);
        vignette(0.15f);
    }
}
