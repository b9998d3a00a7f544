/*
 * Shows short Android toast messages from any thread through one shared Toast that is created
 * lazily and reused for every later message. The static init methods must run first: they store
 * the application context and, optionally, a custom view and text view that replace the default
 * toast text. Each makeLong/makeShort call resolves the message and passes it to innerMakeText.
 * That method posts the work to the main looper, where the single Toast is created once and then
 * has its duration and text updated before each show.
 */
package com.dalterex.libs.comnutils.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class VToast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    private Toast myToast;

    /**
     * Held as the application context so later calls do not keep an Activity alive; it stays null
     * until init runs, so the resource-id overloads fail before that.
     */
    private static Context appContext;

    private static final VToast wrapToast = new VToast();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The custom layout is used only when both this and textView are non-null; with either one
     * missing, the plain toast text is used.
     */
    private static View toastView;
    private static TextView textView;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }
    public static synchronized void init(Context context, View toastView, TextView textView) {
        appContext = context.getApplicationContext();
        VToast.toastView = toastView;
        VToast.textView = textView;
    }

    public static synchronized void makeLong(String msg) {
        innerMakeText(msg, VToast.LENGTH_LONG);
    }

    public static synchronized void makeLong(int resId) {
        String msg = appContext.getString(resId);
        innerMakeText(msg, VToast.LENGTH_LONG);
    }

    public static synchronized void makeShort(String msg) {
        innerMakeText(msg, VToast.LENGTH_SHORT);
    }

    public static synchronized void makeShort(int resId) {
        String msg = appContext.getString(resId);
        innerMakeText(msg, VToast.LENGTH_SHORT);
    }

    /**
     * Empty or null messages return at once without posting anything; the returned instance is
     * always the shared wrapToast.
     */
    private static synchronized VToast innerMakeText(final String msg, final int duration) {
        if (TextUtils.isEmpty(msg)) {
            return wrapToast;
        }

        // Posting to the main looper lets callers on background threads show toasts.
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (null == wrapToast.myToast) {
                        synchronized (VToast.class) {
                            if (null == wrapToast.myToast) {
                                // The custom view is attached only here, at first creation, so
                                // calling init with views after the first toast changes where the
                                // text goes but not the toast's view.
                                wrapToast.myToast = Toast.makeText(appContext, msg, duration);
                                if (toastView != null && textView != null) {
                                    wrapToast.myToast.setView(toastView);
                                }
                            }
                        }
                    }
                    wrapToast.myToast.setDuration(duration);
                    if (toastView != null && textView != null) {
                        textView.setText(msg);
                    } else {
                        wrapToast.myToast.setText(msg);
                    }
                    wrapToast.myToast.show();
                } catch (Exception e) {
                }
            }
        });

        return wrapToast;
    }

}
