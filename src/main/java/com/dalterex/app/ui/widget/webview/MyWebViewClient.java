/*
 * Passes each page start and page finish from the WebView on to an optional listener, after the
 * base WebViewClient handling has run.
 */
package com.dalterex.app.ui.widget.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that loads every page inside the WebView and reports page starts and ends to
 * its listener.
 */
public class MyWebViewClient extends WebViewClient {

    public interface WebViewPageListener {
        void onPageFinished(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void backAction();
    }

    /**
     * May be null; each callback checks it before forwarding, so the default behaviour still runs
     * without a listener.
     */
    private final WebViewPageListener pageListener;

    public MyWebViewClient(WebViewPageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The base handling runs first, then the listener hears of the page start.
        super.onPageStarted(view, url, favicon);
        if (pageListener != null) {
            pageListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageListener != null) {
            pageListener.onPageFinished(view, url);
        }
    }
}
