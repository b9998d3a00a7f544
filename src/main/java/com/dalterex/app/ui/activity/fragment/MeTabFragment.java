/*
 * Shows the "Me" tab: it inflates the tab layout, hides the help row when the link_help string
 * resource is empty, and routes taps on five rows through one onClick switch. Most rows open an
 * activity directly. The help row opens WebActivity with a title and a URL taken from string
 * resources.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.activity.AppAboutActivity;
import com.dalterex.app.ui.activity.AppFeedbackOptionActivity;
import com.dalterex.app.ui.activity.AppMessageActivity;
import com.dalterex.app.ui.activity.AppSettingActivity;
import com.dalterex.app.ui.activity.WebActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;

public class MeTabFragment extends BaseTabFragment implements View.OnClickListener{
    private String helpWebUrl;

    private View helpTv;
    @Override
    protected View onBindView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.mine_tab_fragment_layout, parent, false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The help row is hidden when the link_help resource is empty, because that resource is
        // the only URL the help branch in onClick passes on.
        helpTv = findViewById(R.id.rl_help);
        // 帮助中心首页
        if (StringUtils.isEmpty(getString(R.string.link_help))) {
            helpTv.setVisibility(View.GONE);
        }

        findViewById(R.id.rl_app_setting).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
        findViewById(R.id.rl_help).setOnClickListener(this);
        findViewById(R.id.rl_msg).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);
        // The message row gets a listener but is then hidden, so its onClick branch runs only if
        // something makes the row visible again.
        findViewById(R.id.rl_msg).setVisibility(View.GONE);
    }

    @Override
    public void onTabFragmentAppear() {

    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_about:
                startActivity(new Intent(getActivity(), AppAboutActivity.class));
                break;
            case R.id.rl_app_setting:
                startActivity(new Intent(getActivity(), AppSettingActivity.class));
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(getActivity(), AppFeedbackOptionActivity.class));
                break;
            case R.id.rl_help:
                // 跳转到界面-帮助中心
                Intent intent = new Intent(getActivity(),WebActivity.class);
                // Passes the page title and the same link_help URL checked in initView as the
                // "title" and "web_url" extras.
                intent.putExtra("title", getString(R.string.lable_me_help));
                intent.putExtra("web_url", getString(R.string.link_help));
                startActivity(intent);
                break;
            case R.id.rl_msg:
                startActivity(new Intent(getActivity(), AppMessageActivity.class));
                break;
        }
    }

    @Override
    public String getTitle() {
        // Returns titleName from the base class unchanged.
        return titleName;
    }
}
