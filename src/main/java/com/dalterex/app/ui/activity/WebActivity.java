package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.handler.JavaScriptHandler;
import com.dalterex.app.ui.widget.webview.MyWebChromeViewClient;
import com.dalterex.app.ui.widget.webview.MyWebViewClient;
import com.dalterex.libs.comnutils.utils.VLog;

public class WebActivity extends AbsActionbarActivity implements MyWebViewClient.WebViewPageListener {
    private static final String TAG = "WebActivity";
    
    private static final String HTTP_HEAD = "http";
    
    /**
     * -1 means no origin was given; onCreate compares it with FROM_PUSH_MSG and finish() compares
     * it with FROM_SPLASH_AD.
     */
    private int fromWhere = -1;
    
    public static final int FROM_SPLASH_AD = 1;
    public static final int FROM_PUSH_MSG = 2;
    public static final String EXTRA_FROM_WHERE = "extra_from_where";
    
    public static final String EXTRA_IS_JUMP_INTO_MAIN_ACTIVITY = "extra_jumpInto_main";
    
    private WebView webView;
    /**
     * onResume and doRefresh load this URL, and each page start or finish overwrites it, so a
     * refresh reloads the page last navigated to rather than the original extra.
     */
    private String curUrl = "";
    private JavaScriptHandler jsHandler;
    private FrameLayout frameLayout;
    private RelativeLayout rootView;

    private boolean hasRefeshBtn = true;
    private boolean isCanGoBack = true;
    private boolean isJumpMainActivity = false;
    private MyWebChromeViewClient webViewChromeClient;
    private ProgressBar waitProgressView;
    
    /**
     * Together with hasRefeshBtn and isReturnFromPicker, this decides whether onResume reloads the
     * page.
     */
    private boolean isOnceLoad = false;
    private boolean isLocalFile = false;
    private boolean isReturnFromPicker = false;

    public interface OnWebviewPageListener {
        void onPageFinished(WebActivity act, WebView view, RelativeLayout rootView, String url);

        void onPageStarted(WebActivity act, WebView view, RelativeLayout rootView, String url);
        
        void onPageDestroy();
    }
    
 
    /**
     * Static, so it is shared by every instance; onDestroy notifies it and clears it, so one
     * registration serves only until the first WebActivity is destroyed.
     */
    public static OnWebviewPageListener pageListener;

    /**
     * This layout, not rootView, is what listeners receive as their rootView argument.
     */
    private RelativeLayout dlgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_webview_layout);
        curUrl = getIntent().getStringExtra("web_url");
        if (curUrl == null) {
            curUrl = "";
        }
        VLog.v(TAG, "curUrl=" + curUrl);
        
        // 如果url为file://开头的字符串则为本地文件路径
        isLocalFile = getIntent().getBooleanExtra("islocal", false)
                || curUrl.startsWith("file://");
        if (!isLocalFile && !curUrl.startsWith(HTTP_HEAD)) {
            curUrl = "http://" + curUrl.trim();
        }

        String title = getIntent().getStringExtra("title");

        // By default the refresh button is shown only for non-local pages, and an explicit extra
        // overrides that.
        hasRefeshBtn = getIntent().getBooleanExtra("hasRefeshBtn",
                hasRefeshBtn && !isLocalFile);
        isCanGoBack = getIntent().getBooleanExtra("isCanGoBack", isCanGoBack);

        isJumpMainActivity = getIntent().getBooleanExtra(EXTRA_IS_JUMP_INTO_MAIN_ACTIVITY, false);
        // 从哪个页面跳转过来的
        fromWhere = getIntent().getIntExtra(EXTRA_FROM_WHERE, -1);
        // 推送消息页面参数
        if(fromWhere == FROM_PUSH_MSG){
            getPushMsgParam();
        }

        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        findViewById(R.id.refresh_btn).setVisibility(hasRefeshBtn ? View.VISIBLE : View.INVISIBLE);
        TextView titleTv = findViewById(R.id.title_text);
        titleTv.setText(title != null ? title : "");

        // 用应用上下文创建webview并加入布局
        webView = new WebView(getApplicationContext());
        frameLayout = findViewById(R.id.parentLayout);
        frameLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        
        rootView = findViewById(R.id.rlyt_root);
        waitProgressView = findViewById(R.id.wait_progress);
        webView.setWebViewClient(new MyWebViewClient(this));
        webViewChromeClient = new MyWebChromeViewClient(this);
        webView.setWebChromeClient(webViewChromeClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true); // 让Webview自动加载图片资源
        settings.setDomStorageEnabled(true);
        // Combined with the clear calls below, each load goes to the network instead of a stored
        // copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);// 打开zoom缩放
        settings.setPluginState(WebSettings.PluginState.ON);
        
        // Mixed content mode exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        
        dlgLayout = findViewById(R.id.dlg_layout);
        
        // jsHandler is bound to this WebView and must be released in onDestroy.
        jsHandler = new JavaScriptHandler(this, webView);
    }

    private void getPushMsgParam() {
        // 获取推送信息参数
        getIntent().getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume always loads because isOnceLoad is false. After that, the reload is
        // skipped when there is no refresh button, or once after returning from the image picker
        // (the flag is reset). Otherwise each resume reloads curUrl.
        if ((!hasRefeshBtn || isReturnFromPicker) && isOnceLoad) {
            isReturnFromPicker = false;
            return;
        }
        isOnceLoad = true;
        if (isLocalFile) {
            loadUrl(curUrl);
            return;
        }
        
        loadUrl(curUrl);
    }

    protected void doRefresh() {
        VLog.d(TAG, "doRefresh() curUrl:" + curUrl);
        loadUrl(curUrl);
    }

    /**
     * Does nothing once onDestroy has nulled webView or when url is null; if WebView throws while
     * loading, the activity closes.
     */
    private void loadUrl(String url) {
        if(null != webView && url != null){
            try {
                webView.loadUrl(url);
            } catch (Exception e) {
                finish();
                VLog.e(TAG, "loading url:" + url, e);
            }
        }
    }
    

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history only when isCanGoBack allows it; at history index
        // 0, or with no history, the default back handling runs.
        if (isCanGoBack && webView.canGoBack()) {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (webBackForwardList.getCurrentIndex() == 0) {
                super.onBackPressed();
            } else {
                webView.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void backAction() {

    }

    @Override
    public void onDestroy() {
        // The listener is notified before the WebView is detached from frameLayout and destroyed;
        // webView is then set to null so later loadUrl calls are ignored.
        super.onDestroy();
        jsHandler.onDestroy();
        if (pageListener != null) {
            pageListener.onPageDestroy();
            pageListener = null;
        }
        webView.clearCache(true);
        webView.clearHistory();
        frameLayout.removeAllViews();
        try {
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        VLog.d(TAG, "onPageFinished curUrl:" + curUrl);
        // A null url is stored as "", so later refreshes never pass null.
        curUrl = url == null ? "" : url;
        // Page finish is the only place in this class that hides the wait spinner.
        waitProgressView.setVisibility(View.GONE);
        if (null != pageListener) {
            pageListener.onPageFinished(WebActivity.this, view, dlgLayout, curUrl);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        VLog.d(TAG, "onPageStarted curUrl:" + curUrl);
        url = url == null ? "" : url;
        curUrl = url;
        if(null != pageListener){
            pageListener.onPageStarted(WebActivity.this, view, dlgLayout, url);
        }
    }
    
    /**
     * Passes a picked image, or null on cancel, to the chrome client that started the file
     * chooser.
     */
    public void imgSelected(Uri uri) {
        webViewChromeClient.onImgeSelected(uri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling or returning without data sends null. Setting isReturnFromPicker makes the
        // following onResume skip reloading the page.
        if (requestCode == MyWebChromeViewClient.REQUEST_CODE_SELECT_IMAGE) {
            isReturnFromPicker = true;
            imgSelected(resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
    }
    
    @Override
    public void onActionBack(View view) {
        // Goes through finish(), so the same routing as other exits applies.
        finish();
    }
    
    public void onActionRefresh(View view) {
        doRefresh();
    }


    @Override
    public void finish() {
        if(isJumpMainActivity){
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else if(fromWhere == FROM_SPLASH_AD){
            // 从启动页广告位跳进来的处理
            String versionTagStrVal = VParams.getParam("app_last_version_tagstring", "v1.0.0.0");
            if(!StringUtils.isEmpty(versionTagStrVal) && !versionTagStrVal.equals(ConfigMgr.appInfo.appVersion)){
                // 更新本地版本标记信息为现在的版本标识符
                VParams.setParam("app_last_version_tagstring", ConfigMgr.appInfo.appVersion);
                Intent intent = new Intent(this, NewUserIntroActivity.class);
                intent.putExtra("form_where", NewUserIntroActivity.FORM_SPLASH_VALUE);
                startActivity(intent);
            }else{
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        // Whatever route is taken, the activity itself finishes.
        super.finish();
    }
}
