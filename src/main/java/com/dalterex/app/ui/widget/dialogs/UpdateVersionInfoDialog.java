/*
 * Modal dialog that lists one or more update versions, each with a heading and a description,
 * rendered from HTML in a scrolling text view. The constructor builds the views and text
 * immediately, so callers can attach the confirm action and hide the cancel button right after
 * construction. Outside taps and the back key do not close it. Only the cancel button, or whatever
 * the confirm listener does, dismisses it.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.update.model.Version;

import java.util.List;

/**
 * 系统升级弹框
 */
public class UpdateVersionInfoDialog extends DefaultDialog {
    public final static String TAG = "UpdateVersionInfoDialog";
    private Context context;
    private List<Version> versionList;
    private View rootView;
    private TextView tvTitle, tvContent, tvConfirm, tvCancel;

    public UpdateVersionInfoDialog(Context context, List<Version> versionList) {
        super(context, R.style.widget_dialog_style, TAG);
        this.context = context;
        this.versionList = versionList;
        setCanceledOnTouchOutside(false);
        initView();
        initData();
    }

    private void initView() {
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) params).bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_96);

        rootView = View.inflate(context, R.layout.dialog_update_versioninfo_layout, null);
        setContentView(rootView, params);

        tvTitle = findViewById(R.id.des_title);
        tvContent = findViewById(R.id.dialog_content);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);
    }

    private void initData() {
        tvTitle.setText(context.getString(R.string.update_title_version_info));
        tvContent.setText(Html.fromHtml(makeMutilUpdateDes(versionList)));
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvCancel.setOnClickListener(v -> dismiss());

        setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        });
    }

    /**
     * Confirm has no listener until this is called, and the dialog does not dismiss itself on
     * confirm.
     */
    public void setConfirmBtnListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
    }

    public void setCancelVisibility(boolean isVisibility) {
        tvCancel.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    private String makeMutilUpdateDes(List<Version> items) {
        StringBuilder itemSb = new StringBuilder();
        for (Version item : items) {
            itemSb.append("<font color='#333333' size='14px'\"> ");
            if (item.model.split("@@").length > 1) {
                String model = item.model.split("@@")[1];
                if (item.version.startsWith(model)) {
                    itemSb.append(item.version);
                } else {
                    itemSb.append(item.model.split("@@")[1]).append(" ").append(item.version);
                }
            } else {
                itemSb.append(item.version);
            }
            itemSb.append("</font><br>");
            itemSb.append("<font color='#76777A' size='14px'\"> ")
                    .append(item.getShowDesc().replace("\n", "<br>"))
                    .append("</font><br>");
        }
        return itemSb.toString();
    }

    /**
     * Any exception from the base dismiss is caught and ignored.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }
}
