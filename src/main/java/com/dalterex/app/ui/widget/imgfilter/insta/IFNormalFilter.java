package com.dalterex.app.ui.widget.imgfilter.insta;

import android.content.Context;

/** No change: the image as it is. */
public class IFNormalFilter extends InstaFilter {

    public IFNormalFilter(Context context) {
        super(context);
    }
}
