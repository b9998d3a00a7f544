/*
 * Connects a WebView page with the app in both directions. The constructor exposes this object to
 * the page under JS_NAME, and onDestroy removes it. The page calls commWebInvokeAppJsInterface
 * with a message string, which is parsed into JsData and routed by its request id to a
 * third-party-app, inner-view or app-data handler. That handler's string is returned to the page.
 * sendDataToWeb goes the other way and calls the page function commAppInvokeWebJavascriptInterface
 * with one string argument.
 */
package com.dalterex.app.ui.handler;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dalterex.app.ui.handler.js.JsData;
import com.dalterex.app.ui.handler.js.JsGetData;
import com.dalterex.app.ui.handler.js.JsInnerView;
import com.dalterex.app.ui.handler.js.JsThirdApp;
import com.dalterex.libs.comnutils.utils.VLog;

import org.json.JSONObject;

public class JavaScriptHandler {

    public static final String TAG = "JavaScriptHandler";

    private Activity activity;
    private WebView webView;

    public JavaScriptHandler(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // The page reaches this object as the global DalterexJavaScriptHandler. onDestroy removes
        // the same name.
        webView.addJavascriptInterface(this, JS_NAME);
    }

    private static final String JS_NAME = "DalterexJavaScriptHandler";


    public void onDestroy() {
        webView.removeJavascriptInterface(JS_NAME);
    }

    private static final String MSGID_ACTIVATE_THIRD_APP = "ACTIVATE_THIRD_APP";
    private static final String MSGID_ACTIVATE_INNER_VIEW = "ACTIVATE_INNER_VIEW";
    private static final String MSGID_GET_APP_DATA = "GET_APP_DATA";

    // 处理网页通过JS发来的消息, 未处理时返回null
    @JavascriptInterface
    public String commWebInvokeAppJsInterface(String msg) {
        // Each request gets a fresh handler instance. A parse failure or an exception from a
        // handler is logged with the raw message and falls through to the null return, just like
        // an unknown request id.
        try {
            JsData data = new JsData(msg);
            if (data.isRequest(MSGID_ACTIVATE_THIRD_APP)) {
                return new JsThirdApp().handle(activity, data);
            } else if (data.isRequest(MSGID_ACTIVATE_INNER_VIEW)) {
                return new JsInnerView().handle(activity, data);
            } else if (data.isRequest(MSGID_GET_APP_DATA)) {
                return new JsGetData().handle(activity, data);
            }
        } catch (Exception e) {
            VLog.v(TAG, "commWebInvokeAppJavascriptInterface(): " + msg);
        }
        return null;
    }

    /**
     * 发送数据给网页
     */
    private void sendDataToWeb(final String data) {
        // JSONObject.quote wraps the data in double quotes and escapes quotes, backslashes and
        // control characters, so any text reaches the page as a single JavaScript string literal.
        // The callback only logs the page function's return value.
        webView.evaluateJavascript("javascript:commAppInvokeWebJavascriptInterface(" + JSONObject.quote(data) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                VLog.v(TAG, "sendDataToWeb().response: " + value);
            }
        });
    }
}
