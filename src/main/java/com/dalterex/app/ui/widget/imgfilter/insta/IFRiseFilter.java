/*
 * Sets the shared shader's constants for a soft, warm, brightened look.
 */
package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Rise: soft, warm golden glow with lifted shadows. */
public class IFRiseFilter extends InstaFilter {

    public IFRiseFilter(Context context) {
        super(context);
        lift(0.10f, 0.07f, 0.04f);
        // A red mid grey of 0.5 becomes 0.55 after the 0.10 lift and about 0.58 after the 1.10
        // gamma.
        gamma(1.10f, 1.05f, 1.00f);
        contrast(0.90f);
        saturation(0.95f);
        tint(1.00f, 0.85f, 0.60f, 0.08f);
        vignette(0.15f);
    }
}
