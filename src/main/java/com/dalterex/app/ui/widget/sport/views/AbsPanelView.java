/*
 * Base RelativeLayout for the sport panels: it holds a scale ratio that subclasses apply to
 * dimension resources. When created inside a BaseActivity, it keeps that activity and registers
 * itself for its lifecycle callbacks, which do nothing here so subclasses override only those they
 * need.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.activity.abs.ILifecycleListener;
import com.dalterex.app.ui.utils.DisplayUtils;

public class AbsPanelView extends RelativeLayout implements ILifecycleListener {
    /**
     * Scale factor for getFont and getPixel; 1 leaves resource sizes as they are.
     */
    protected float ratio = 1f;
    protected BaseActivity activity;

    public AbsPanelView(Context context) {
        super(context);
        init(context);
    }

    public AbsPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AbsPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Runs from every constructor; with any other context, activity stays null and no listener is
     * registered.
     */
    private void init(Context context) {
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        }
        if (activity != null) {
            activity.addLifecycleListener(this);
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        postInvalidate();
    }

    public int getFont(int resId) {
        float size = getResources().getDimensionPixelSize(resId) * ratio;
        return DisplayUtils.px2dip(getContext(), size);
    }

    /**
     * Scaled pixel size truncated toward zero, e.g. 96 px at ratio 0.7 gives 67.
     */
    public int getPixel(int resId) {
        return (int) (getResources().getDimensionPixelSize(resId) * ratio);
    }

    @Override
    public void onResume(BaseActivity activity) {

    }

    @Override
    public void onStop(BaseActivity activity) {

    }

    @Override
    public void onPause(BaseActivity activity) {

    }

    @Override
    public void onDestroy(BaseActivity activity) {

    }
}
