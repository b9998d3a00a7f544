package com.dalterex.app.ui.widget.gridview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds space before the first item and after the last item of a horizontal RecyclerView, so
 * that the end items can be scrolled to the middle of the strip.
 */
public class RecyclerViewSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    /** Number of items; the last one gets the trailing space. */
    private int itemCount;
    private RecyclerView recyclerView;

    /**
     * @param space     leading and trailing space in pixels
     * @param itemCount number of items in the list
     */
    public RecyclerViewSpacingItemDecoration(int space, int itemCount) {
        this.space = space;
        this.itemCount = itemCount;
    }

    /**
     * Changes the leading and trailing space and lays the list out again with it.
     */
    public void setSpace(int space) {
        if (this.space == space) {
            return;
        }
        this.space = space;
        if (recyclerView != null && !recyclerView.isComputingLayout()) {
            recyclerView.invalidateItemDecorations();
        }
    }

    /**
     * Updates the item count after items are added or removed; the caller refreshes the adapter
     * afterwards, which applies it.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        recyclerView = parent;
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(position == 0 ? space : 0, 0, position == itemCount - 1 ? space : 0, 0);
    }
}
