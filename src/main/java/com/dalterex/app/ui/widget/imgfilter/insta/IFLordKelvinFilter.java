package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Lord Kelvin: strong orange-red warmth with more colour. */
public class IFLordKelvinFilter extends InstaFilter {

    public IFLordKelvinFilter(Context context) {
        super(context);
        lift(0.06f, 0.02f, 0.00f);
        gain(1.10f, 0.95f, 0.70f);
        contrast(1.10f);
        saturation(1.10f);
        vignette(0.20f);
    }
}
