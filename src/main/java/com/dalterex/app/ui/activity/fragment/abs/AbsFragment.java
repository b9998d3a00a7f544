/*
 * Middle layer for the app's fragments that adds action-bar titles, resource lookups and an
 * application-startup check on attach. showTittle runs on resume, in updateTitle and in
 * setEnableTitle. It shows getTitle() only when that is non-null and titles are enabled; otherwise
 * it hides the title. onDestroy dismisses and clears any dialog held in the dialog field.
 */
package com.dalterex.app.ui.activity.fragment.abs;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentManager;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.fw.crash.ApplicationBootException;
import com.dalterex.app.ui.utils.WeakHandler;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.libs.comnutils.utils.VLog;

public abstract class AbsFragment extends BaseFragment {

    public final String TAG = getClass().getSimpleName();

    public DefaultDialog dialog;

    /**
     * Defaults to an empty string rather than null, so showTittle shows an empty title unless a
     * subclass sets a name or overrides getTitle.
     */
    public  String titleName = "";
    private boolean isEnableTitle = true;
    private WeakHandler<AbsFragment> uiHandler = new WeakHandler<AbsFragment>(this) {
    };

    public AbsFragment init(BaseActivity baseActivity) {
        super.init(baseActivity);
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(getContext());
        checkApplicationStatus();
    }

    @Override
    public void onResume() {
        VLog.d(TAG, TAG + " onResume()");
        super.onResume();
        showTittle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public void updateTitle() {
        showTittle();
    }

    protected void showTittle() {
        // actionBar is set only by BaseFragment.init, so a fragment that was never initialised
        // leaves the action bar untouched.
        if (actionBar == null) return;
        if (getTitle() != null && isEnableTitle) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getTitle());
        } else {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }



    /**
     * Uses getContext, which falls back to the application context when no activity was passed to
     * init.
     */
    public final Resources getRes() {
        return getContext().getResources();
    }

    public final String getRString(int id) {
        return getContext().getResources().getString(id);
    }

    @Override
    public String getTitle() {
        return titleName;
    }


    public void setEnableTitle(boolean enableTitle) {
        isEnableTitle = enableTitle;
        showTittle();
    }

    /**
     * Closing work happens when the exit animation starts: the top back-stack entry is popped, and
     * the container is emptied and hidden.
     */
    static public class FragmentCloseExitAnimListener implements Animation.AnimationListener {
        ViewGroup container;
        FragmentManager fm;
        public FragmentCloseExitAnimListener(FragmentManager fm,ViewGroup viewGroup){
            this.container = viewGroup;
            this.fm  = fm;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            try {
                // Pops only when an entry exists; any exception from these steps is logged rather
                // than thrown.
                if(fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                }
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }catch (Exception e){
                VLog.e("FragmentCloseExitAnimListener",e);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Throws ApplicationBootException when MyApplication or AppLib reports that it is not
     * initialised. Because onAttach calls this, a fragment attached before startup has finished
     * fails at once.
     */
    private void checkApplicationStatus() {
        if (!MyApplication.getApplication().isInited || !AppLib.getInstance().isInit()) {
            throw new ApplicationBootException("******** VApplication reinit out of SplashActivity. ******** " + MyApplication.getApplication().isInited);
        }
    }

}
