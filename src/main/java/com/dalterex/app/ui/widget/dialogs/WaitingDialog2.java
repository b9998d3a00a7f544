/*
 * Wrap-content waiting dialog inflated from a layout that holds a text view and a progress view
 * the caller can hide. Passing gray switches to the gray background and white text; otherwise the
 * layout's own styling stays. Its static helpers mirror WaitingDialog's: they use the same
 * "general_waiting_dlg" tag but a lock private to this class, and they create or cast to
 * WaitingDialog.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.libs.comnutils.utils.StringUtils;

public class WaitingDialog2 extends DefaultDialog {
    private int width, height;
    private View rootView;
    private View bar;
    private TextView text;

    public WaitingDialog2(Context context, String dlgTag, String text, boolean gray) {
        super(context, dlgTag);
        initSize(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_dialog_waiting,  null);
        this.setContentView(rootView, new ViewGroup.LayoutParams(width, height));
        // findViewById works here because setContentView has just installed rootView.
        this.text = findViewById(R.id.waitting_text);
        this.bar = findViewById(R.id.wait_progress);
        if(gray) {
            rootView.setBackgroundResource(R.drawable.wait_progress_gray_bg);
            this.text.setTextColor(context.getColor(R.color.white_full));
        }
        updateText(text);
    }

    private void initSize(Context context) {
        context.getResources().getDisplayMetrics();
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void updateText(String newText) {
        // Null or empty text becomes an empty string.
        if(StringUtils.isEmpty(newText)) {
            newText = "";
        }
        this.text.setText(newText);
    }

    /**
     * true shows the progress view; false sets it to GONE so it takes no layout space.
     */
    public void setProgressBarVisible(boolean toggle) {
        if(toggle) {
            bar.setVisibility(View.VISIBLE);
        } else {
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * 通用
     */
    private static final Object lock = new Object();

    /**
     * Same reuse rule as WaitingDialog: a dialog already registered under the shared tag keeps its
     * style, and only its text changes.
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

    /**
     * Dismisses whatever dialog is registered under the shared tag, if there is one.
     */
    public static void dismissGeneralDialog() {
        synchronized (lock) {
            DefaultDialog dialog = getDialog();
            if(dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private static DefaultDialog getDialog() {
        DefaultDialog dialog = getDialog("general_waiting_dlg");
        if(dialog != null) {
            return dialog;
        }
        return  null;
    }
}
