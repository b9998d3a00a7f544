package com.dalterex.app.ui.widget.gridview.StickyGrid;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid with sticky section headers, as served by com.tonicartos:stickygridheaders. Its adapter
 * implements StickyGridHeadersSimpleAdapter.
 */
public class StickyGridHeadersGridView extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView {

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
