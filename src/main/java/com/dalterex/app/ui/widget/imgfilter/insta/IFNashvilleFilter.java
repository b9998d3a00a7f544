/*
 * Sets the shared shader's constants for a warm look with pinkish shadows.
 */
package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Nashville: pink wash, purple shadows and warm highlights. */
public class IFNashvilleFilter extends InstaFilter {

    public IFNashvilleFilter(Context context) {
        super(context);
        // The 0.15 blue lift raises a black blue to 0.15, then the 0.85 blue gain brings it to
        // about 0.13.
        lift(0.10f, 0.05f, 0.15f);
        gain(1.05f, 0.98f, 0.85f);
        contrast(1.10f);
        saturation(0.90f);
        tint(0.97f, 0.70f, 0.70f, 0.08f);
    }
}
