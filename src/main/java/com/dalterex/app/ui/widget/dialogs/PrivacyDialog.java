/*
 * Privacy consent dialog that cannot be closed by touching outside or pressing back. Its text
 * wraps a clickable link that opens the policy screen. Cancel stores false under a parameter key
 * and exits the application. Confirm runs whatever listener the caller sets through
 * setConfirmBtnListener.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.AppPolicyActivity;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.widget.MyClickSpan;
import com.dalterex.libs.comnutils.utils.VCallBack;

public class PrivacyDialog extends DefaultDialog {
    public static final String TAG = "PrivacyDialog";
    private View rootView;
    private TextView tvContent;
    private TextView tvConfirm;
    private TextView tvCancel;

    public PrivacyDialog(Context context) {
        super(context, TAG);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        rootView = View.inflate(mContext, R.layout.dialog_privacy_layout, null);

        DisplayMetrics dm = DisplayUtils.getDisplaySize(mContext);
        // The width is 70% of the shorter screen side: it uses the width, unless the width exceeds
        // the height, in which case it uses the height. E.g. 1080 by 2340 gives 756, and so does
        // 2340 by 1080.
        int width = (int) ((float) dm.widthPixels * 0.7);

        if (dm.widthPixels > dm.heightPixels) {
            width = (int) ((float) dm.heightPixels * 0.7);
        }
        setContentView(rootView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvContent = findViewById(R.id.privacy_content);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);

        MyClickSpan myClickSpan = new MyClickSpan() {
            @Override
            public void onClick(@NonNull View view) {
                mContext.startActivity(new Intent(mContext, AppPolicyActivity.class));
                // When the policy screen invokes this static callback, the dialog clicks its own
                // confirm button, so agreeing there acts like confirming here.
                AppPolicyActivity.callBack = new VCallBack() {
                    @Override
                    public Object callBack(Object t) {
                        tvConfirm.callOnClick();
                        return null;
                    }
                };
            }
        };
        myClickSpan.setColor(getContext().getColor(R.color.color_005aff));
        myClickSpan.setUnderLine(true);

        SpannableString spannableString = new SpannableString(mContext.getString(R.string.app_treaty_text));
        // The span covers the whole link text.
        spannableString.setSpan(myClickSpan, 0, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvContent.setText(R.string.content_privacy_policy_1);
        tvContent.append(spannableString);
        tvContent.append(mContext.getString(R.string.content_privacy_policy_3));
        // LinkMovementMethod routes taps to the click span; without it the link text does nothing
        // when tapped.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        tvContent.setLongClickable(false);

    }

    private void initData(){
        tvCancel.setOnClickListener(view -> {
            VParams.setParam("APP_POLICY_AGREE_tagboolean", false);
            dismiss();
            MyApplication.getApplication().exit();
        });

        // Returns true only for the back key, consuming it; other keys pass through.
        setOnKeyListener((dialogInterface, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    /**
     * Until this is called, confirm has no listener. The callOnClick from the policy-screen
     * callback reaches whichever listener is set at that moment.
     */
    public void setConfirmBtnListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
    }


    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e){
        }
    }
}
