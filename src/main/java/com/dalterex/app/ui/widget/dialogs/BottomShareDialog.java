/*
 * Bottom dialog that only forwards the activity, view and white flag to BottomFragmentDialog and
 * leaves its initView and initData hooks empty.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.view.View;

import com.dalterex.app.ui.activity.abs.BaseActivity;

public class BottomShareDialog extends BottomFragmentDialog {

    public BottomShareDialog() {

    }

    public BottomShareDialog(BaseActivity activity, View view, boolean isWhite) {
        super(activity, view, isWhite);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

    }
}
