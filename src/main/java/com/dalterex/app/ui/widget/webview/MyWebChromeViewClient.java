package com.dalterex.app.ui.widget.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalterex.libs.comnutils.utils.VLog;

/**
 * WebChromeClient that answers a page's file input by letting the user pick an image. The
 * picker is started for result with REQUEST_CODE_SELECT_IMAGE; the activity hands the picked
 * image (or null when cancelled) back through onImgeSelected.
 */
public class MyWebChromeViewClient extends WebChromeClient {
    private static final String TAG = "MyWebChromeViewClient";

    public static final int REQUEST_CODE_SELECT_IMAGE = 0x1101;

    private final Activity activity;
    private ValueCallback<Uri[]> pendingFileCallback;

    public MyWebChromeViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Only one request can wait for a result: an older one is cancelled.
        if (pendingFileCallback != null) {
            pendingFileCallback.onReceiveValue(null);
        }
        pendingFileCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
        } catch (ActivityNotFoundException e) {
            VLog.e(TAG, "no image picker", e);
            // false tells the WebView the request was not taken, so the callback is not used.
            pendingFileCallback = null;
            return false;
        }
        return true;
    }

    /**
     * Completes the page's pending file input.
     *
     * @param uri the picked image, or null when the user picked nothing
     */
    public void onImgeSelected(Uri uri) {
        if (pendingFileCallback == null) {
            return;
        }
        pendingFileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        pendingFileCallback = null;
    }
}
