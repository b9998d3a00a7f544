/*
 * Sets the shared shader's constants for a faded, soft, slightly warm look.
 */
package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Sierra: faded, soft and slightly warm. */
public class IFSierraFilter extends InstaFilter {

    public IFSierraFilter(Context context) {
        super(context);
        lift(0.12f, 0.10f, 0.08f);
        // Contrast 0.85 pulls values towards 0.5: black becomes 0.075 and white 0.925, before the
        // lift.
        contrast(0.85f);
        saturation(0.85f);
        tint(1.00f, 0.90f, 0.75f, 0.05f);
        vignette(0.25f);
    }
}
