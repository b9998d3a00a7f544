/*
 * Sets the shared shader's constants for a faded, warm look with darkened corners.
 */
package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Earlybird: faded vintage sepia with dark corners. */
public class IFEarlybirdFilter extends InstaFilter {

    public IFEarlybirdFilter(Context context) {
        super(context);
        lift(0.10f, 0.06f, 0.02f);
        gain(1.00f, 0.95f, 0.80f);
        contrast(0.95f);
        saturation(0.75f);
        tint(0.95f, 0.80f, 0.60f, 0.10f);
        // The corners, about 0.71 from the centre, keep roughly 66% of their brightness; points
        // within 0.3 of the centre are untouched.
        vignette(0.35f);
    }
}
