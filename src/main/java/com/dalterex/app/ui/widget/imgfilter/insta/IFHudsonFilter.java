package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Hudson: cool, icy blue cast with extra contrast. */
public class IFHudsonFilter extends InstaFilter {

    public IFHudsonFilter(Context context) {
        super(context);
        lift(0.02f, 0.04f, 0.10f);
        gain(0.95f, 1.00f, 1.08f);
        contrast(1.15f);
        saturation(0.90f);
        vignette(0.30f);
    }
}
