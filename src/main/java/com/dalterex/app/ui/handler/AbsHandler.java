/*
 * Abstract base for objects that drive a piece of UI under one root View, given with the Context
 * at construction. Subclasses supply the pause, resume, destroy and refresh hooks, and the base
 * passes view lookups to rootView and string and resource lookups to the Context.
 */
package com.dalterex.app.ui.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class AbsHandler {

    protected Context context;

    protected View rootView;

    public AbsHandler(Context context, View view) {
        this.context = context;
        this.rootView = view;
    }

    /**
     * Lets a subclass swap the root after construction; later lookups and setters then act on the
     * new view.
     */
    protected void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        return rootView;
    }

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();

    public abstract void refreshUI();

    /**
     * Unlike the three setters below, this does not check rootView for null and would throw if it
     * is unset.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    public int getColor(int resId) {
        return context.getResources().getColor(resId);
    }

    public Drawable getDrawable(int resId) {
        return context.getResources().getDrawable(resId);
    }

    public void setVisibility(int v) {
        if (null != rootView) {
            rootView.setVisibility(v);
        }
    }

    public void setOnClickListener(View.OnClickListener l) {
        if (null != rootView) {
            rootView.setOnClickListener(l);
        }
    }

    public void setBackgroundResource(int resId) {
        if (null != rootView) {
            rootView.setBackgroundResource(resId);
        }
    }

}
