/*
 * Wrap-content loading dialog built around a MyLoadingView, with a gray or white style chosen at
 * construction and text that can be replaced. The static helpers manage one shared dialog
 * registered under the tag "general_waiting_dlg" through DefaultDialog's tag lookup. They all
 * serialize on one lock to create or reuse that dialog, change its text, or dismiss it.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.Context;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.libs.comnutils.utils.StringUtils;

public class WaitingDialog extends DefaultDialog {
    private int width, height;
    private MyLoadingView rootView;
    public WaitingDialog(Context context, String dlgTag, String text, boolean gray) {
        super(context, dlgTag);
        initSize(context);
        rootView = new MyLoadingView(context);
        this.setContentView(rootView, new ViewGroup.LayoutParams(width, height));
        if(gray) {
            rootView.setTextColor(R.color.white_full);
            rootView.setBackgroundResource(R.drawable.wait_progress_gray_bg);
        } else {
            rootView.setTextColor(R.color.color_333333);
            rootView.setBackgroundResource(R.drawable.wait_progress_white_bg);
        }
        updateText(text);
    }

    private void initSize(Context context) {
        context.getResources().getDisplayMetrics();
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void updateText(String text) {
        // Null or empty text is shown as an empty string.
        if(StringUtils.isEmpty(text)) {
            text = "";
        }
        rootView.setText(text);
    }

    /**
     * 通用
     */
    private static final Object lock = new Object();

    /**
     * Reuses the dialog already registered under the shared tag when there is one. In that case
     * context and gray are ignored and the dialog keeps its original colours; only its text is
     * replaced.
     */
    public static WaitingDialog createGeneralDialog(Context context, String text, Boolean gray) {
        synchronized (lock) {
            DefaultDialog dlg = getDialog("general_waiting_dlg");
            WaitingDialog dialog;
            if (dlg == null) {
                dialog = new WaitingDialog(context, "general_waiting_dlg", text, gray);
            } else {
                dialog = (WaitingDialog) dlg;
            }
            dialog.updateText(text);
            return dialog;
        }
    }

    public static void updateGeneralDialogText(String text) {
        synchronized (lock) {
            WaitingDialog dlg = (WaitingDialog) getDialog();
            if (dlg ==null) {
                return;
            }
            dlg.updateText(text);
        }
    }

    public static void dismissGeneralDialog() {
        synchronized (lock) {
            DefaultDialog dialog = getDialog();
            if(dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * A null result means no general dialog is registered, and the update and dismiss helpers then
     * do nothing.
     */
    private static DefaultDialog getDialog() {
        DefaultDialog dialog = getDialog("general_waiting_dlg");
        if(dialog != null) {
            return dialog;
        }
        return  null;
    }
}
