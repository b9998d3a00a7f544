/*
 * Fragment base that fixes the order of view creation. The final onCreateView calls onBindView,
 * stores its result in rootView, and then calls initView and initData, so subclasses can look up
 * views in initView and fill them in initData. init must be called first to set baseActivity, the
 * action bar and the input method manager. showing is true between onResume and onPause, and
 * isDestroy becomes true after onDestroy. The post helpers forward to the activity only while the
 * fragment is not destroyed.
 */
package com.dalterex.app.ui.activity.fragment.abs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.VLog;

public abstract class BaseFragment extends Fragment {
    private boolean showing;
    public final String TAG = getClass().getSimpleName();
    private boolean isDestroy = false;

    public BaseActivity baseActivity;
    public View rootView;
    private boolean isInited = false;
    protected InputMethodManager imm;
    protected ActionBar actionBar;

    public BaseFragment init(BaseActivity mActivity) {
        baseActivity = mActivity;
        actionBar = baseActivity.getSupportActionBar();
        imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return this;
    }

    /********************************** lifecycle *********************************/

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.v(TAG, TAG + " onCreate...");
        // Every subclass takes part in the options menu.
        setHasOptionsMenu(true);
        rootView = onBindView(inflater, container);
        initView();
        initData();
        return rootView;
    }

    public <T extends View> T findViewById(int id) {
        // The cast is unchecked: T comes from the caller's target type, so a wrong type fails at
        // the assignment. rootView is null until onCreateView has run.
        return (T) rootView.findViewById(id);
    }

    protected abstract View onBindView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onStart() {
        VLog.v(TAG, TAG + " onStart...");
        super.onStart();
    }

    @Override
    public void onResume() {
        VLog.v(TAG, TAG + " onResume...");
        super.onResume();
        showing = true;
    }

    @Override
    public void onPause() {
        VLog.v(TAG, TAG + " onPause...");
        super.onPause();
        showing = false;
    }

    @Override
    public void onStop() {
        VLog.v(TAG, TAG + " onStop...");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        VLog.v(TAG, TAG + " onDestroy...");
        super.onDestroy();
        isDestroy = true;
    }

    public void finish() {
        // The activity decides how to remove this fragment.
        baseActivity.onFragmentFinish(this);
    }


    public abstract String getTitle();

    public boolean isShowing() {
        return showing;
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    protected abstract void initData();

    protected abstract void initView();

    public void toastShort(int msgResId) {
        VToast.makeShort(msgResId);
    }

    public void toastShort(String msg) {
        VToast.makeShort(msg);
    }

    public void toastLong(int msgResId) {
        VToast.makeLong(msgResId);
    }

    public void toastLong(String msg) {
        VToast.makeLong(msg);
    }

    @Override
    public final Context getContext() {
        // Final, so every helper that uses it gets the activity from init, or the application
        // context when init has not been called.
        return baseActivity == null ? MyApplication.getContext() : baseActivity;
    }

    public void post(Runnable runnable) {
        // Null runnables and destroyed fragments are skipped; otherwise baseActivity must already
        // be set by init.
        if (!isDestroy() && runnable != null) {
            baseActivity.post(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long duration) {
        if (!isDestroy() && runnable != null) {
            baseActivity.postDelayed(runnable, duration);
        }
    }

    public boolean onBackPressed() {
        // By default the back press is reported as not handled.
        return false;
    }

}
