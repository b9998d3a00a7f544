package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Toaster: warm, orange burnt look with dark corners. */
public class IFToasterFilter extends InstaFilter {

    public IFToasterFilter(Context context) {
        super(context);
        lift(0.10f, 0.04f, 0.00f);
        gain(1.05f, 0.95f, 0.85f);
        contrast(1.10f);
        tint(1.00f, 0.55f, 0.30f, 0.08f);
        vignette(0.45f);
    }
}
