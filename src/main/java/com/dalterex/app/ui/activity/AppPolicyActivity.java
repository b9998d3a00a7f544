/*
 * Shows the service terms and records the user's choice under one VParams key. Agreeing stores
 * true and finishes the screen. Rejecting stores false and exits the whole app. Back presses are
 * ignored, so one of the two buttons has to be used, and any static callback is run once when the
 * screen finishes.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.libs.comnutils.utils.VCallBack;

import java.text.MessageFormat;

/**
 * 程序服务条款
 */
public class AppPolicyActivity extends BaseActivity {
    /**
     * Static and set from outside before this screen opens. It is cleared after one call, or on
     * reject, so each assignment fires at most once.
     */
    public static VCallBack callBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_policy);
        initView();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_policy_title);
        tvContent = findViewById(R.id.tv_policy_content);
        // MessageFormat fills the licence text's placeholders with the app name and the company
        // name, in that order.
        tvContent.setText(MessageFormat.format(getString(R.string.app_license), getString(R.string.app_name),
                this.getString(R.string.privacy_company)));
    }

    /**
     * 拒绝
     */
    public void onActionReject(View view) {
        VParams.setParam("APP_POLICY_AGREE_tagboolean", false);
        // Cleared before exit, so a finish during shutdown cannot run the callback.
        callBack = null;
        MyApplication.getApplication().exit();
    }

    /**
     * 同意
     */
    public void onActionAgree(View view) {
        VParams.setParam("APP_POLICY_AGREE_tagboolean", true);
        this.finish();
    }

    /**
     * The back press is consumed, so only agree or reject can leave this screen.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    public void finish() {
        super.finish();
        // The callback runs after super.finish with a null argument, and is then cleared.
        if (callBack != null) {
            callBack.callBack(null);
            callBack = null;
        }
    }

    private TextView tvTitle;
    private TextView tvContent;
}
