package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Brannan: metallic, high contrast and low colour with a yellow-green cast. */
public class IFBrannanFilter extends InstaFilter {

    public IFBrannanFilter(Context context) {
        super(context);
        lift(0.05f, 0.05f, 0.02f);
        gain(1.00f, 1.00f, 0.92f);
        contrast(1.25f);
        saturation(0.60f);
    }
}
