/*
 * Shows a short text message in a popup over an activity. The static show methods inflate the
 * message layout and set its text. They then display a plain PopupWindow, sized to its content and
 * centred on the activity's window, rather than an instance of this class.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalterex.app.R;

public class MessageDialog extends PopupWindow {

    /**
     * resId is a string resource, resolved through the activity before delegating.
     */
    public static void show(Activity activity, int resId) {
        show(activity, activity.getString(resId));
    }

    public static void show(Activity activity, String text) {
        View contentView = View.inflate(activity, R.layout.widget_dialog_msg, null);
        TextView tv = contentView.findViewById(R.id.msg_text);
        tv.setText(text);
        PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);

        // Being focusable lets the popup take key input while shown.
        window.setFocusable(true);
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        window.showAsDropDown(contentView, 100, 100);
    }
}
