/*
 * LinearLayout base for self-contained UI blocks that carry their own lifecycle hooks. onPause,
 * onLowMemory, onSaveInstanceState, onResume and setContainer are empty by default, so a subclass
 * overrides only what it needs. It must implement onDestroy and refreshUI. The Context from
 * whichever constructor ran is kept for string and drawable lookups, and runOnUi hands work to the
 * application-wide UI handler.
 */
package com.dalterex.app.ui.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

public abstract class AbsHandlerViewLayout extends LinearLayout {

    protected Context context;


    public AbsHandlerViewLayout(Context context) {
        super(context);
        this.context = context;
    }

    public AbsHandlerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (isInEditMode()) {
            return;
        }
    }

    public AbsHandlerViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public abstract void onDestroy();

    /**
     * Empty by default; a subclass that needs the hosting activity, fragment or saved state
     * overrides it to keep them.
     */
    public void setContainer(AbsActionbarActivity baseActivity, AbsFragment baseFragment, Bundle savedState) {
    }

    public abstract void refreshUI();

    public String getString(int resId) {
        return context.getString(resId);
    }

    public Drawable getDrawable(int resId) {
        return context.getResources().getDrawable(resId);
    }

    /**
     * Posts to the Handler held by the application as globalUiHanlder, so a command given from any
     * thread runs on that handler's thread; a null command is dropped instead of posted.
     */
    public void runOnUi(Runnable command) {
        if (null != command) {
            MyApplication.getApplication().globalUiHanlder.post(command);
        }
    }

}
