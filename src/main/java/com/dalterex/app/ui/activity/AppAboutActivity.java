/*
 * Builds the about screen: it shows the app version, hides each row whose string resource is
 * empty, and flags the update row when the update service reports a new version. onCreate looks up
 * the rows and the UpdateHandler, then initData fills them and registers this activity as their
 * click listener. onClick sends each tap by view id to one action: a clipboard copy, a browser
 * launch, another activity, or an update check.
 */
package com.dalterex.app.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.handler.UpdateHandler;
import com.dalterex.app.ui.widget.config.ConfigTableView;

/**
 * 关于本机页面
 */
public class AppAboutActivity extends AbsActionbarActivity implements View.OnClickListener {
    public static final String TAG = AppAboutActivity.class.getSimpleName();

    /**
     * Created in onCreate before initData runs, and used only when the update row is tapped.
     */
    private UpdateHandler updateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_about);

        // These fields must be found before initData, because initData attaches the click
        // listeners to them.
        feedbackRow = findViewById(R.id.app_about_feedback);
        extendInfo_0 = findViewById(R.id.app_about_extend_info_0);
        // A row stays visible only when the string it would show is non-empty. The three rows
        // below follow the same rule, each with its own value string.
        extendInfo_0.setVisibility(StringUtils.isEmpty(getString(R.string.app_info_value_0)) ? View.GONE:View.VISIBLE);

        extendInfo_1 = findViewById(R.id.app_about_extend_info_1);
        extendInfo_1.setVisibility(StringUtils.isEmpty(getString(R.string.app_info_value_1)) ? View.GONE:View.VISIBLE);

        extendLink_0 = findViewById(R.id.app_about_extend_link_0);
        extendLink_0.setVisibility(StringUtils.isEmpty(getString(R.string.app_link_value_0)) ? View.GONE:View.VISIBLE);

        extendLink_1 = findViewById(R.id.app_about_extend_link_1);
        extendLink_1.setVisibility(StringUtils.isEmpty(getString(R.string.app_link_value_1)) ? View.GONE:View.VISIBLE);


        appVersionText = findViewById(R.id.app_version_text);
        updateHandler = new UpdateHandler(this);
        initData();
    }

    private void initData(){
        // The version text comes from the static ConfigMgr.appInfo, so that object has to be
        // filled before this screen opens.
        appVersionText.setText(ConfigMgr.appInfo.appVersion);

        //去掉评分
        findViewById(R.id.app_about_grade).setVisibility(View.GONE);

        // Each contact row is hidden when its string is empty, and all four checks are
        // independent. For example, an empty app_weibo hides only the weibo row.
        if(StringUtils.isEmpty(getString(R.string.app_website)))
            findViewById(R.id.app_about_website).setVisibility(View.GONE);
        if(StringUtils.isEmpty(getString(R.string.app_email)))
            findViewById(R.id.app_about_email).setVisibility(View.GONE);
        if(StringUtils.isEmpty(getString(R.string.app_weibo)))
            findViewById(R.id.app_about_weibo).setVisibility(View.GONE);
        if(StringUtils.isEmpty(getString(R.string.app_wechat)))
            findViewById(R.id.app_about_wechat).setVisibility(View.GONE);

        UpdateService updateService = DalterexSDK.getModule(UpdateService.class);
        // A non-null new version only swaps in the "new version" flag icon. Otherwise the row
        // keeps whatever icon its layout gives it.
        if(updateService.getNewAppVersion() != null){
            ConfigTableView table = findViewById(R.id.app_about_update);
            table.setFlagIcon(getDrawable(R.drawable.more_icon_version_new));
        }

        findViewById(R.id.app_about_grade).setOnClickListener(this);
        findViewById(R.id.app_about_website).setOnClickListener(this);
        findViewById(R.id.app_about_email).setOnClickListener(this);
        findViewById(R.id.app_about_weibo).setOnClickListener(this);
        findViewById(R.id.app_about_wechat).setOnClickListener(this);
        findViewById(R.id.app_about_update).setOnClickListener(this);

        extendInfo_0.setOnClickListener(this);
        extendInfo_1.setOnClickListener(this);

        extendLink_0.setOnClickListener(this);
        extendLink_1.setOnClickListener(this);

        findViewById(R.id.app_treaty_text).setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are matched by view id. An id with no case here does nothing.
        switch (v.getId()){
            case R.id.app_treaty_text:
                startActivity(new Intent(AppAboutActivity.this, AppPolicyActivity.class));
                break;
            case R.id.app_about_extend_info_0: {
                // Info rows copy the same value string that decides their visibility.
                copyToClipboard(getString(R.string.app_info_value_0));
                break;
            }
            case R.id.app_about_extend_info_1: {
                copyToClipboard(getString(R.string.app_info_value_1));
                break;
            }
            case R.id.app_about_extend_link_0: {
                // Link rows open their app_link_url string, while visibility depends on the
                // separate app_link_value string. Both resources need to be set for a working
                // link.
                jumpIntoWeb(getString(R.string.app_link_url_0));
                break;
            }
            case R.id.app_about_extend_link_1: {
                jumpIntoWeb(getString(R.string.app_link_url_1));
                break;
            }
            case R.id.app_about_feedback: {
                startActivity(new Intent(this, AppFeedbackOptionActivity.class));
                break;
            }
            case R.id.app_about_website:
                jumpIntoWeb(getString(R.string.app_website));
                break;
            case R.id.app_about_email:
                jumpIntoWeb(getString(R.string.app_email));
                break;
            case R.id.app_about_weibo:
                copyToClipboard(getString(R.string.app_weibo));
                break;
            case R.id.app_about_wechat: {
                startActivity(new Intent(this, WechatPublicActivity.class));
                break;
            }
            case R.id.app_about_update: {
                // The update check is passed to the UpdateHandler created in onCreate.
                updateHandler.check(true);
                break;
            }
        }
    }

    private void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy is stored as plain text labelled "text". It replaces the current primary clip,
        // and a success toast follows.
        ClipData mClipData = ClipData.newPlainText("text", text);
        cm.setPrimaryClip(mClipData);
        toastShort(getString(R.string.comm_msg_copy_success));
    }
    private void jumpIntoWeb(String url){
        if(!url.startsWith("http") && !url.startsWith("tmall")){
            url = "http://" + url;
        }

        Intent intent = new Intent();
        // An ACTION_VIEW intent with the parsed URI lets the system choose which app opens it.
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * All six view fields are assigned in onCreate before any method reads them.
     */
    private ConfigTableView feedbackRow;
    private ConfigTableView extendInfo_0;
    private ConfigTableView extendInfo_1;
    private ConfigTableView extendLink_0;
    private ConfigTableView extendLink_1;
    private TextView appVersionText;
}
