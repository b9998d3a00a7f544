/*
 * Sets the shared shader's constants for a faded, warm, slightly muted look.
 */
package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** Valencia: faded, warm and slightly muted. */
public class IFValenciaFilter extends InstaFilter {

    public IFValenciaFilter(Context context) {
        super(context);
        lift(0.08f, 0.05f, 0.05f);
        // A white blue becomes 0.96 after contrast 0.92 and ends near 0.91 after the lift and the
        // 0.95 gain.
        gain(1.05f, 1.00f, 0.95f);
        contrast(0.92f);
        saturation(0.90f);
        tint(1.00f, 0.85f, 0.70f, 0.06f);
    }
}
