package com.dalterex.app.ui.widget.gridview.StickyGrid;

/**
 * Adapter for StickyGridHeadersGridView: consecutive items with the same getHeaderId share one
 * header, built by getHeaderView (see com.tonicartos:stickygridheaders).
 */
public interface StickyGridHeadersSimpleAdapter
        extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter {
}
