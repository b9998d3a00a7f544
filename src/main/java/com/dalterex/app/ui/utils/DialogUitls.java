/*
 * Factory helpers that build dialogs but do not show them, leaving button text, listeners and
 * show() to the caller. The choice and hint variants differ only in the DefaultDialog layout they
 * select, two buttons or one; popName is passed through to the DefaultDialog constructor. The
 * share variant wraps a ShareViewLayout in a bottom dialog and wires its cancel button to close
 * that dialog.
 */
package com.dalterex.app.ui.utils;

import android.content.Context;
import android.view.View;

import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.dialogs.BottomShareDialog;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;

public class DialogUitls {

    /**
     * Two-button layout; callers such as PermissionUtils set the button texts and click listeners
     * before showing it.
     */
    public static DefaultDialog createChoiceDlg(Context context, String msg, String popName){
        DefaultDialog dialog = new DefaultDialog(context, popName);
        dialog.setCustomView(DefaultDialog.ENUM_DIALOG_VIEW.TWO_BUTTON_VIEW);
        dialog.setContentText(msg);
        return dialog;
    }

    /**
     * Same setup as the choice dialog, but with the single-button layout.
     */
    public static DefaultDialog createHintDlg(Context context, String msg, String popName){
        DefaultDialog dialog = new DefaultDialog(context, popName);
        dialog.setCustomView(DefaultDialog.ENUM_DIALOG_VIEW.ONE_BUTTON_VIEW);
        dialog.setContentText(msg);
        return dialog;
    }

    /**
     * The third BottomShareDialog argument is false; the lambda captures the final shareDialog so
     * that the layout's cancel button dismisses the dialog that contains it. The shareInfoListener
     * is forwarded unchanged to the layout.
     */
    public static BottomShareDialog createShareDialog(BaseActivity context,
                                                      int type,
                                                      ShareViewLayout.ShareInfoListener shareInfoListener) {
        ShareViewLayout viewLayout = new ShareViewLayout(context, type);
        final BottomShareDialog shareDialog = new BottomShareDialog(context, viewLayout, false);
        viewLayout.setCancelOnClickListener((View v) ->
                shareDialog.dismiss());
        viewLayout.setShareInfoListenser(shareInfoListener);
        return shareDialog;
    }

}
