/*
 * Tab fragment whose subclasses must implement onTabFragmentAppear; onTabFragmentDisappear is an
 * optional no-op hook.
 */
package com.dalterex.app.ui.activity.fragment.abs;

import com.dalterex.app.ui.activity.abs.BaseActivity;

public abstract class BaseTabFragment extends AbsFragment {
    public BaseTabFragment init(BaseActivity mActivity) {
        super.init(mActivity);
        return this;
    }

    public abstract void onTabFragmentAppear();
    public void onTabFragmentDisappear(){}
}
