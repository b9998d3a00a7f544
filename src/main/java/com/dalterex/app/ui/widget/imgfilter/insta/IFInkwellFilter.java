package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Inkwell: black and white with a little extra contrast. */
public class IFInkwellFilter extends InstaFilter {

    public IFInkwellFilter(Context context) {
        super(context);
        lift(0.03f, 0.03f, 0.03f);
        contrast(1.15f);
        saturation(0f);
    }
}
