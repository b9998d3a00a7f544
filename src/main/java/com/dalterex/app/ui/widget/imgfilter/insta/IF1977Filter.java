/*
 * Sets the shared shader's constants for a faded, pinkish look.
 */
package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** 1977: washed out with a red-pink cast. */
public class IF1977Filter extends InstaFilter {

    public IF1977Filter(Context context) {
        super(context);
        lift(0.15f, 0.06f, 0.08f);
        gamma(1.10f, 1.00f, 1.00f);
        contrast(0.90f);
        saturation(0.90f);
        // An amount of 0.10 keeps 90% of each pixel and mixes in 10% of the colour (1.00, 0.60,
        // 0.65).
        tint(1.00f, 0.60f, 0.65f, 0.10f);
    }
}
