/*
 * Hosts the phone's three local album lists in a swipeable pager under a tab row and sends the
 * user's taps to the list being shown. initView builds the lists in the order video, image,
 * urgent, which is both the pager order and the order mCurrentAlbumIndex counts in; initData then
 * starts their loads. Select state lives in mIsSelectMode and mIsSelectAll, copied from the
 * current list after each action or taken from its select callbacks, and updateSelectViews redraws
 * the header from them. While select mode lasts, tab switches are refused and the pager cannot be
 * swiped, so the current list stays fixed.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumImageViewLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumListLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumUrgentViewLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumVideoViewLayout;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.utils.DrawableUtils;
import com.dalterex.app.ui.widget.viewpager.MyViewPager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's album as a main-screen tab: the local video, image and urgent lists that
 * LocalAlbumActivity shows, in a pager under a tab row, with the same select mode.
 */
public class AlbumTabFragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * Filled by initView and emptied by onDestroyView; several methods check for an empty list so
     * they do nothing in between.
     */
    private final List<AlbumListLayout> mAlbumViewList = new ArrayList<>();
    /**
     * Index into mAlbumViewList and pager position of the shown list; starts at 0, the video tab.
     */
    private int mCurrentAlbumIndex;
    private boolean mIsSelectMode;
    private boolean mIsSelectAll;

    private TextView mTvAlbumTitle;
    private TextView mBtnAlbumAllSelect;
    private TextView mBtnAlbumSelect;
    private LinearLayout mTabLayout;
    private MyViewPager mAlbumContainerPaper;

    /**
     * The lists report each selection change here, so the fragment's flags follow the list's real
     * state rather than what was asked of it.
     */
    private AlbumListLayout.IFileSelectListener mFileSelectListener = new AlbumListLayout.IFileSelectListener() {
        @Override
        public void selectNumCallBack(int selectSize, boolean isSelectMode, boolean isSelectAll) {
            mIsSelectAll = isSelectAll;
            mIsSelectMode = isSelectMode;
            updateSelectViews();
        }
    };

    private AlbumListLayout.IFileSelectTypeListener mFileSelectTypeListener = new AlbumListLayout.IFileSelectTypeListener() {
        @Override
        public void selectFileType(int selectType, int selectSize, int fileCount) {
            // MessageFormat formats the number by locale, so a selectType of 1200 shows as 1,200
            // in English.
            mTvAlbumTitle.setText(MessageFormat.format(getRString(R.string.select_file_title), selectType));
        }
    };

    @Override
    protected View onBindView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.album_tab_fragment_layout, container, false);
    }

    @Override
    protected void initView() {
        mTvAlbumTitle = findViewById(R.id.tv_album_title);
        mBtnAlbumAllSelect = findViewById(R.id.tv_album_all_select);
        mBtnAlbumSelect = findViewById(R.id.btn_album_select);
        mTabLayout = findViewById(R.id.ll_tab_layout);
        mAlbumContainerPaper = findViewById(R.id.fl_album_container);

        // The lists need the activity as their context (their bottom menu is a dialog of it).
        mAlbumViewList.clear();
        AlbumListLayout videoView = new LocalAlbumVideoViewLayout(baseActivity);
        videoView.tabBtnViewId = R.id.btn_album_video;
        AlbumListLayout imageView = new LocalAlbumImageViewLayout(baseActivity);
        imageView.tabBtnViewId = R.id.btn_album_image;
        AlbumListLayout urgentView = new LocalAlbumUrgentViewLayout(baseActivity);
        urgentView.tabBtnViewId = R.id.btn_album_urgent;
        // The list order is the pager order and matches the tab buttons.
        mAlbumViewList.add(videoView);
        mAlbumViewList.add(imageView);
        mAlbumViewList.add(urgentView);
        for (AlbumListLayout layout : mAlbumViewList) {
            // An empty intent: the tab has no delete-mode or storage extras, but the lists set up
            // their data only when given an intent.
            layout.initIntentParams(new Intent());
            layout.initView();
            layout.setOnFileSelectListener(mFileSelectListener);
            layout.setOnFileSelectTypeListener(mFileSelectTypeListener);
        }

        // The pages are the list layouts themselves, so the adapter is set only after the list is
        // filled.
        mAlbumContainerPaper.setAdapter(new ContentPagerAdapter());
        mAlbumContainerPaper.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe gives a position; performListener false keeps switchTabAlbum from moving
                // the pager that called it.
                switchTabAlbum(-1, position, false);
            }
        });

        mBtnAlbumAllSelect.setOnClickListener(this);
        mBtnAlbumSelect.setOnClickListener(this);
        findViewById(R.id.btn_album_video).setOnClickListener(this);
        findViewById(R.id.btn_album_image).setOnClickListener(this);
        findViewById(R.id.btn_album_urgent).setOnClickListener(this);

        // Runs before the lists have loaded, which is why refreshStatus runs again after initData.
        switchTabAlbum(R.id.btn_album_video, -1, true);
        updateSelectViews();
    }

    @Override
    protected void initData() {
        for (AlbumListLayout layout : mAlbumViewList) {
            layout.asynInitData();
        }
        // Shows the select button once the first loads have had a moment to finish.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshStatus();
            }
        }, 100);
    }

    private void refreshStatus() {
        // Does nothing before initView has found the views or after onDestroyView has emptied the
        // list.
        if (mAlbumViewList.isEmpty() || mBtnAlbumSelect == null) {
            return;
        }
        // Only the current list decides the select button: it is hidden while that list has no
        // files.
        AlbumListLayout layout = mAlbumViewList.get(mCurrentAlbumIndex);
        mBtnAlbumSelect.setVisibility(layout.getFileCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTabFragmentAppear() {
        // Files saved or downloaded meanwhile are picked up when the tab shows.
        for (AlbumListLayout layout : mAlbumViewList) {
            layout.onResume();
        }
        refreshStatus();
    }

    @Override
    public void onTabFragmentDisappear() {
        // The select mode's bottom menu is a dialog over the whole screen, so it ends with the tab.
        exitSelectMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each list follows the fragment's own resume and pause.
        for (AlbumListLayout layout : mAlbumViewList) {
            layout.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (AlbumListLayout layout : mAlbumViewList) {
            layout.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The select mode's bottom dialog goes first. The lists belong to this view; a new view
        // builds new ones in initView.
        exitSelectMode();
        for (AlbumListLayout layout : mAlbumViewList) {
            layout.onDestroy();
        }
        mAlbumViewList.clear();
        // exitSelectMode leaves mIsSelectAll as it was, and with the lists gone no callback will
        // reset either flag, so both are cleared here.
        mIsSelectMode = false;
        mIsSelectAll = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The current list's MediaStore delete request, handled as LocalAlbumActivity does.
        if (requestCode == 13666 && !mAlbumViewList.isEmpty()) {
            ((LocalAlbumListLayout) mAlbumViewList.get(mCurrentAlbumIndex)).deleteInner(resultCode != 0, true);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first clears select-all, then leaves select mode; otherwise the activity handles it.
        if (mIsSelectMode) {
            // Select-all is undone through the list, whose callback then clears mIsSelectAll, so a
            // second Back leaves select mode.
            if (mIsSelectAll) {
                updateSelectAllAction();
            } else {
                updateSelectModeAction();
            }
            // true tells the host the Back press was used here.
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_album_select:
                updateSelectModeAction();
                break;
            case R.id.tv_album_all_select:
                updateSelectAllAction();
                break;
            case R.id.btn_album_video:
            case R.id.btn_album_image:
            case R.id.btn_album_urgent:
                // Tab buttons pass their own id, and performListener true moves the pager to
                // match.
                switchTabAlbum(v.getId(), -1, true);
                break;
            default:
                break;
        }
    }

    @Override
    public String getTitle() {
        return titleName;
    }

    private void exitSelectMode() {
        // Outside select mode nothing happens, so this can be called from both hiding and
        // teardown.
        if (mIsSelectMode && !mAlbumViewList.isEmpty()) {
            AlbumListLayout layout = mAlbumViewList.get(mCurrentAlbumIndex);
            layout.exitSelectMode();
            // The flag is read back from the list rather than set to false.
            mIsSelectMode = layout.isSelectMode;
            updateSelectViews();
        }
    }

    /**
     * selectTabIndex -1 finds the list by its tab button id; another value is a pager position.
     * Ignored in select mode, where the pager's swipe is off too.
     */
    private void switchTabAlbum(int viewId, int selectTabIndex, boolean performListener) {
        if (mIsSelectMode || mAlbumViewList.isEmpty()) {
            return;
        }
        // The first list is the fallback when no tab button id matches.
        AlbumListLayout albumListLayout = mAlbumViewList.get(0);
        if (selectTabIndex == -1) {
            for (int i = 0; i < mAlbumViewList.size(); i++) {
                if (viewId == mAlbumViewList.get(i).tabBtnViewId) {
                    mCurrentAlbumIndex = i;
                    albumListLayout = mAlbumViewList.get(i);
                    break;
                }
            }
        } else {
            // A pager position is used as the index directly; the tab id then comes from the list
            // at that position.
            albumListLayout = mAlbumViewList.get(selectTabIndex);
            viewId = albumListLayout.tabBtnViewId;
            mCurrentAlbumIndex = selectTabIndex;
        }
        updateTabs(viewId);
        mBtnAlbumSelect.setVisibility(albumListLayout.getFileCount() > 0 ? View.VISIBLE : View.GONE);
        if (performListener) {
            // setCurrentItem fires onPageSelected when the page changes, which re-enters this
            // method with performListener false, so the pager is not moved twice.
            mAlbumContainerPaper.setCurrentItem(mCurrentAlbumIndex, true);
        }
    }

    private void updateTabs(int viewId) {
        // Sizes come in pixels from dimension resources; px2sp and px2dip turn them back because
        // setTextSize takes sp and applyDimension takes dip.
        float selectSize = getRes().getDimension(R.dimen.sp_16);
        float unselectSize = getRes().getDimension(R.dimen.sp_13);
        float compoundPaddingSize = getRes().getDimension(R.dimen.dp_3);
        // Each child of the tab row must be a TextView, as it is cast; the one whose id matches
        // gets the selected style, the rest the plain one.
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView btnTab = (TextView) mTabLayout.getChildAt(i);
            if (btnTab.getId() == viewId) {
                btnTab.getPaint().setFakeBoldText(true);
                btnTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_theme));
                btnTab.setTextSize(DisplayUtils.px2sp(getContext(), selectSize));
                btnTab.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        DisplayUtils.px2dip(getContext(), compoundPaddingSize), getRes().getDisplayMetrics()));
                DrawableUtils.updateBottomDrawable(getContext(), btnTab, R.drawable.album_tab_selected_circle);
            } else {
                btnTab.getPaint().setFakeBoldText(false);
                btnTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
                btnTab.setTextSize(DisplayUtils.px2sp(getContext(), unselectSize));
                btnTab.setCompoundDrawablePadding(0);
                DrawableUtils.updateNonDrawable(getContext(), btnTab);
            }
        }
    }

    private void updateSelectModeAction() {
        // mIsSelectMode is copied back from the list, so the header follows the list's actual
        // state after the toggle.
        AlbumListLayout layout = mAlbumViewList.get(mCurrentAlbumIndex);
        if (layout.isSelectMode) {
            layout.exitSelectMode();
        } else {
            layout.intoSelectMode(null);
        }
        mIsSelectMode = layout.isSelectMode;
        updateSelectViews();
    }

    private void updateSelectAllAction() {
        // mIsSelectAll follows the list's report through selectNumCallBack.
        AlbumListLayout layout = mAlbumViewList.get(mCurrentAlbumIndex);
        if (mIsSelectAll) {
            layout.cancelAllSelected();
        } else {
            layout.allSelected();
        }
    }

    private void updateSelectViews() {
        // In select mode the tab row hides and the buttons become select-all and cancel; the
        // select-all label turns to unselect when everything is selected.
        if (mIsSelectMode) {
            mBtnAlbumAllSelect.setVisibility(View.VISIBLE);
            mBtnAlbumAllSelect.setText(getRString(mIsSelectAll ? R.string.album_fragment_select_file_un_select
                    : R.string.comm_btn_check_all));
            mBtnAlbumSelect.setText(getRString(R.string.comm_btn_cancel));
            DrawableUtils.updateNonDrawable(getContext(), mBtnAlbumAllSelect);
            DrawableUtils.updateNonDrawable(getContext(), mBtnAlbumSelect);
            mTabLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mBtnAlbumAllSelect.setVisibility(View.GONE);
            mBtnAlbumSelect.setText(getRString(R.string.share_already_select));
            mTvAlbumTitle.setText(getRString(R.string.main_tab_album));
            DrawableUtils.updateNonDrawable(getContext(), mBtnAlbumSelect);
        }
        // Swiping is off in select mode so the selection stays on one list.
        mAlbumContainerPaper.setScrollEnable(!mIsSelectMode);
    }

    /**
     * Pages are the list layouts themselves, one per position.
     */
    private class ContentPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mAlbumViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same layout instance is added as the page each time; destroyItem removes it from
            // the container so it can be added again later.
            View view = mAlbumViewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mAlbumViewList.get(position).tabTitle;
        }
    }
}
