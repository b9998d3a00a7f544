package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Sutro: dark, burnt purple-brown tones and heavy dark corners. */
public class IFSutroFilter extends InstaFilter {

    public IFSutroFilter(Context context) {
        super(context);
        gamma(0.90f, 0.85f, 0.90f);
        gain(0.95f, 0.85f, 0.90f);
        contrast(1.10f);
        saturation(0.70f);
        vignette(0.55f);
    }
}
