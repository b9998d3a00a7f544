package com.dalterex.app.ui.widget.viewpager;

import android.view.View;

/**
 * Click callback for list and pager items, reporting the clicked view and its adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
