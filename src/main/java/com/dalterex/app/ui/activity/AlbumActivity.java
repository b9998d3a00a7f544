/*
 * Shows a tabbed album screen in which each tab is an AlbumListLayout page inside a ViewPager.
 * `albumType` decides whether local or remote page classes are built. mAlbumViewList fixes the
 * page order, so a list index is both the pager position and mCurrentAlbumIndex. Tab buttons find
 * their page through each layout's tabBtnViewId. Every page reports selection changes through two
 * shared listeners, which drive the header buttons, hide the tabs and lock paging while select
 * mode is on. Lifecycle calls are forwarded to every created page, and onCreate must run
 * initViews, initListener and initData in that order, because each step uses what the previous one
 * built.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.core.AppLib;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumImageViewLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumUrgentViewLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumVideoViewLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumParkViewLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumRecycleViewLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumSnapshotViewLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumUrgentViewLayout;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.utils.DrawableUtils;
import com.dalterex.app.ui.utils.PermissionUtils;
import com.dalterex.app.ui.widget.viewpager.MyViewPager;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.VLog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends AbsActionbarActivity implements View.OnClickListener {

    private static final String TAG = AlbumActivity.class.getSimpleName();
    public static final int LCOAL_ALBUM = 0;
    public static final int CAMERA_ALBUM = 1;
    /**
     * Index into mAlbumViewList of the page on screen, kept equal to the pager's current item by
     * switchTabAlbum.
     */
    protected int mCurrentAlbumIndex;
    /**
     * Page order is video or recycle, then image or event when isShowSnapshotAlbum allows it, then
     * urgent, then park when isShowParkingAlbum allows it; pager positions follow this order.
     */
    protected List<AlbumListLayout> mAlbumViewList = new ArrayList<>();
    protected TextView mBtnAlbumSelect;
    protected TextView mBtnAlbumSdList;
    /**
     * Visible only outside select mode and only for CAMERA_ALBUM, as set in updateSelectViews.
     */
    protected ViewGroup remaindLayout;

    /**
     * Read by initViews to choose the page classes, so it must hold its final value before
     * onCreate reaches initViews.
     */
    public int albumType = LCOAL_ALBUM;//默认0；1：远端相册
    private LinearLayout mTabLayout;
    /**
     * Holds a local video page or a remote recycle page, depending on albumType.
     */
    private AlbumListLayout mAlbumVideoOrRecycleView;
    private AlbumListLayout mAlbumImageOrEventView;
    private AlbumListLayout mAlbumUrgentView;
    /**
     * Created only in the remote branch of initViews, so it stays null for LCOAL_ALBUM; every use
     * checks for null.
     */
    private AlbumListLayout mAlbumParkView;
    private ContentPagerAdapter pagerAdapter;
    private ContentPageListener pagerLitener;
    private MyViewPager mAlbumContainerPaper;
    /**
     * Mirrors the current page's select mode; while true, tab switching and pager swiping are
     * blocked.
     */
    private boolean mIsSelectMode;
    private boolean mIsSelectAll;
    private TextView mBtnAlbumAllSelect;
    private TextView mTvAlbumTitle;
    private TextView mBtnAlbumVideo;
    private TextView mBtnAlbumImage;
    private TextView mBtnAlbumUrgent;
    private TextView mBtnAlbumPark;

    /**
     * The park page is listed only for CAMERA_ALBUM and only when the app's function set reports
     * parking album support.
     */
    protected boolean isShowParkingAlbum() {
        return albumType == CAMERA_ALBUM && AppLib.getInstance().funcMgr.appFunctions.isSupportParkingAlbum();
    }

    /**
     * Returns true here. If an override returns false, the image page is still built, but it is
     * neither added to the list nor given data, and its tab is hidden.
     */
    protected boolean isShowSnapshotAlbum() {
        return true;
    }

    public static final String INDEX_TAB = "index_tab";
    /**
     * One instance is shared by all pages; it copies the page's reported flags and redraws the
     * header from them.
     */
    private AlbumListLayout.IFileSelectListener mFileSelectListener = new AlbumListLayout.IFileSelectListener() {
        @Override
        public void selectNumCallBack(int selectSize, boolean isSelectMode, boolean isSelectAll) {
            mIsSelectAll = isSelectAll;
            mIsSelectMode = isSelectMode;
            updateSelectViews();
        }
    };
    private AlbumListLayout.IFileSelectTypeListener mFileSelectTypeListener
            = new AlbumListLayout.IFileSelectTypeListener() {
        @Override
        public void selectFileType(int selectType, int selectSize, int fileCount) {
            // The title is the select_file_title format string with selectType filled in as its
            // first argument.
            mTvAlbumTitle.setText(MessageFormat.format(getString(R.string.select_file_title), selectType));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three init steps depend on each other: listeners need the views and pages, and the
        // first tab click and data load need the finished list.
        setContentView(R.layout.activity_local_album);
        initViews();
        initListener();
        initData();
    }

    protected void initViews() {
        mBtnAlbumAllSelect = findViewById(R.id.tv_album_all_select);
        mTvAlbumTitle = findViewById(R.id.tv_album_title);
        mBtnAlbumSelect = findViewById(R.id.btn_album_select);
        mBtnAlbumSdList = findViewById(R.id.btn_album_sd_switch);
        mBtnAlbumSdList.setVisibility(View.GONE);
        mTabLayout = findViewById(R.id.ll_tab_layout);
        mBtnAlbumVideo = findViewById(R.id.btn_album_video);
        mBtnAlbumImage = findViewById(R.id.btn_album_image);
        mBtnAlbumUrgent = findViewById(R.id.btn_album_urgent);
        mBtnAlbumPark = findViewById(R.id.btn_album_park);
        remaindLayout = findViewById(R.id.ll_remind_title);
        remaindLayout.setVisibility(View.GONE);
        mAlbumContainerPaper = findViewById(R.id.fl_album_container);
        // Local mode builds three pages; remote mode builds four pages and relabels the tab
        // buttons and the title to match.
        if (albumType == LCOAL_ALBUM) {
            mAlbumVideoOrRecycleView = new LocalAlbumVideoViewLayout(this);
            mAlbumVideoOrRecycleView.tabBtnViewId = R.id.btn_album_video;
            mAlbumImageOrEventView = new LocalAlbumImageViewLayout(this);
            mAlbumImageOrEventView.tabBtnViewId = R.id.btn_album_image;
            mAlbumUrgentView = new LocalAlbumUrgentViewLayout(this);
            mAlbumUrgentView.tabBtnViewId = R.id.btn_album_urgent;
        } else {
            mAlbumVideoOrRecycleView = new RemoteAlbumRecycleViewLayout(this);
            mBtnAlbumVideo.setText(R.string.tab_playback_video);
            mAlbumVideoOrRecycleView.tabBtnViewId = R.id.btn_album_video;
            mAlbumImageOrEventView = new RemoteAlbumSnapshotViewLayout(this);
            mBtnAlbumImage.setText(R.string.tab_snapshot_event);
            mAlbumImageOrEventView.tabBtnViewId = R.id.btn_album_image;
            mAlbumUrgentView = new RemoteAlbumUrgentViewLayout(this);
            mBtnAlbumUrgent.setText(R.string.tab_urgent_event);
            mAlbumUrgentView.tabBtnViewId = R.id.btn_album_urgent;
            mAlbumParkView = new RemoteAlbumParkViewLayout(this);
            mBtnAlbumPark.setText(R.string.tab_remote_park_file);
            mAlbumParkView.tabBtnViewId = R.id.btn_album_park;
            mTvAlbumTitle.setText(R.string.btn_camera_album);
        }
        Intent intent = getIntent();
        // Each page receives the launch intent's parameters before initView, so its view setup can
        // use them.
        mAlbumVideoOrRecycleView.initIntentParams(intent);
        mAlbumVideoOrRecycleView.initView();
        mAlbumViewList.add(mAlbumVideoOrRecycleView);
        mAlbumImageOrEventView.initIntentParams(intent);
        // Built even when it is not listed, so that later calls on this field, such as listener
        // setup and lifecycle forwarding, have an object to work on.
        mAlbumImageOrEventView.initView();

        if (isShowSnapshotAlbum()) {
            mAlbumViewList.add(mAlbumImageOrEventView);
        }
        mBtnAlbumImage.setVisibility(isShowSnapshotAlbum() ? View.VISIBLE : View.GONE);

        mAlbumUrgentView.initIntentParams(intent);
        mAlbumUrgentView.initView();
        mAlbumViewList.add(mAlbumUrgentView);
        // Only in remote mode; the park tab button keeps its layout-defined visibility in local
        // mode.
        if (mAlbumParkView != null) {
            mAlbumParkView.initIntentParams(intent);
            mAlbumParkView.initView();
            if (isShowParkingAlbum()) {
                mAlbumViewList.add(mAlbumParkView);
            }
            mBtnAlbumPark.setVisibility(isShowParkingAlbum() ? View.VISIBLE : View.GONE);
        }
        // Set up after the list is complete, because the adapter reads its size and items
        // directly.
        pagerAdapter = new ContentPagerAdapter();
        mAlbumContainerPaper.setAdapter(pagerAdapter);
        pagerLitener = new ContentPageListener();
        mAlbumContainerPaper.addOnPageChangeListener(pagerLitener);
    }

    private void initListener() {
        mBtnAlbumAllSelect.setOnClickListener(this);
        mBtnAlbumSelect.setOnClickListener(this);
        mBtnAlbumSdList.setOnClickListener(this);
        mBtnAlbumVideo.setOnClickListener(this);
        mBtnAlbumUrgent.setOnClickListener(this);
        mBtnAlbumImage.setOnClickListener(this);
        mBtnAlbumPark.setOnClickListener(this);
        // Every page gets the same two listeners, so the header reflects whichever page reports
        // last.
        mAlbumImageOrEventView.setOnFileSelectListener(mFileSelectListener);
        mAlbumImageOrEventView.setOnFileSelectTypeListener(mFileSelectTypeListener);

        if (mAlbumParkView != null) {
            mAlbumParkView.setOnFileSelectListener(mFileSelectListener);
            mAlbumParkView.setOnFileSelectTypeListener(mFileSelectTypeListener);
        }
        mAlbumVideoOrRecycleView.setOnFileSelectListener(mFileSelectListener);
        mAlbumVideoOrRecycleView.setOnFileSelectTypeListener(mFileSelectTypeListener);
        mAlbumUrgentView.setOnFileSelectListener(mFileSelectListener);
        mAlbumUrgentView.setOnFileSelectTypeListener(mFileSelectTypeListener);
        findViewById(R.id.btn_into_album).setOnClickListener(this);

        // INDEX_TAB picks the first tab: 2 opens urgent, 1 opens image, 0 or a missing extra opens
        // video, and any other value opens park. performClick goes through onClick into
        // switchTabAlbum, which sets both the tab style and the pager position.
        int index = getIntent().getIntExtra(INDEX_TAB, 0);
        if (index == 2) {
            mBtnAlbumUrgent.performClick();
        } else if (index == 1) {
            mBtnAlbumImage.performClick();
        } else if (index == 0) {
            mBtnAlbumVideo.performClick();
        } else {
            mBtnAlbumPark.performClick();
        }
    }

    /**
     * Only pages that are in the list get their data loaded; an unlisted image or park page is
     * built but never loaded.
     */
    protected void initData() {
        mAlbumVideoOrRecycleView.asynInitData();
        if (isShowSnapshotAlbum()) {
            mAlbumImageOrEventView.asynInitData();
        }
        mAlbumUrgentView.asynInitData();
        if (mAlbumParkView != null && isShowParkingAlbum()) {
            mAlbumParkView.asynInitData();
        }
        // After 100 ms, refreshStatus checks the current page's file count again to set the select
        // button's visibility.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshStatus();
            }
        }, 100);
    }

    public void refreshStatus() {
        // Called only for its side effect of showing the select button when the current page has
        // files, or hiding it otherwise.
        getCurrentAlbumView(mCurrentAlbumIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //屏蔽横屏
        setOrientationPortrait();

        // Forwarded to every page that was created, including pages left out of the pager list.
        if (mAlbumVideoOrRecycleView != null) {
            mAlbumVideoOrRecycleView.onResume();
        }
        if (mAlbumImageOrEventView != null) {
            mAlbumImageOrEventView.onResume();
        }
        if (mAlbumUrgentView != null) {
            mAlbumUrgentView.onResume();
        }
        if (mAlbumParkView != null) {
            mAlbumParkView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded the same way as in onResume, so unlisted pages also receive pause.
        if (mAlbumVideoOrRecycleView != null) {
            mAlbumVideoOrRecycleView.onPause();
        }
        if (mAlbumImageOrEventView != null) {
            mAlbumImageOrEventView.onPause();
        }
        if (mAlbumUrgentView != null) {
            mAlbumUrgentView.onPause();
        }
        if (mAlbumParkView != null) {
            mAlbumParkView.onPause();
        }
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
            case R.id.btn_album_video://点击选中“录像”
            case R.id.btn_album_image://点击选中“快照/事件”
            case R.id.btn_album_urgent:
            case R.id.btn_album_park:
                // -1 tells switchTabAlbum to look up the page by button id; true moves the pager
                // to that page.
                switchTabAlbum(v.getId(), -1, true);
                break;
            // No action; this button is hidden in initViews.
            case R.id.btn_album_sd_switch:
                break;
            case R.id.btn_into_album:
                // On granted storage permission, opens LocalAlbumActivity on the tab given by the
                // current page's fileTypeTab, with 3 mapped to 0. For example, fileTypeTab 1 opens
                // tab 1, and fileTypeTab 3 opens tab 0. If permission is refused, a long toast is
                // shown instead.
                PermissionUtils.requestStoragePermission(AlbumActivity.this, () -> {
                    Intent intent = new Intent(AlbumActivity.this, LocalAlbumActivity.class);
                    int fileTypeTab = mAlbumViewList.get(mCurrentAlbumIndex).fileTypeTab;
                    intent.putExtra(INDEX_TAB, fileTypeTab == 3 ? 0 : fileTypeTab);
                    startActivity(intent);
                }, () -> VToast.makeLong(R.string.request_permissions_result_tip));

                break;
        }
    }

    /**
     * Selects a page either by tab button id (selectTabIndex -1) or by list position. For example,
     * in remote mode with parking supported, the list is [recycle, snapshot, urgent, park], and
     * clicking btn_album_park sets index 3. If no listed page has the clicked id,
     * mCurrentAlbumIndex keeps its old value, while the button is still styled as selected.
     */
    private void switchTabAlbum(int viewId, int selectTabIndex, boolean performListener) {
        // Ignored during select mode, so a selection cannot be carried across pages.
        if (mIsSelectMode) {
            return;
        }
        AlbumListLayout mAlbumListLayout = mAlbumViewList.get(0);//默认第一个
        if (selectTabIndex == -1) {
            int index = 0;
            for (AlbumListLayout albumListLayout : mAlbumViewList) {
                if (viewId == albumListLayout.tabBtnViewId) {
                    mCurrentAlbumIndex = index;
                    mAlbumListLayout = albumListLayout;
                    break;
                }
                index++;
            }
        } else {
            // Used by the pager listener: the page's own button id is taken so that updateTabs
            // highlights the right tab.
            mAlbumListLayout = mAlbumViewList.get(selectTabIndex);
            viewId = mAlbumListLayout.tabBtnViewId;
            mCurrentAlbumIndex = selectTabIndex;
        }

        updateTabs(viewId);
        // The select button is offered only when the chosen page has at least one file.
        mBtnAlbumSelect.setVisibility(mAlbumListLayout.getFileCount() > 0 ? View.VISIBLE : View.GONE);
        // False when the pager itself reported the change; the pager is already on that page.
        if (performListener) {
            mAlbumContainerPaper.setCurrentItem(mCurrentAlbumIndex, true);
        }
        onAlbumListLayoutSelected(mCurrentAlbumIndex);
    }

    /**
     * Empty hook for subclasses, called after every tab or page change with the new list index.
     */
    protected void onAlbumListLayoutSelected(int index) {

    }

    /**
     * Every child of the tab row is cast to TextView, so the row must contain only TextViews. The
     * chosen tab gets bold text, the theme color, 16sp text, 3dp drawable padding and a bottom
     * dot; all other tabs get plain 13sp gray text with no drawable.
     */
    private void updateTabs(int viewId) {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView btnTab = (TextView) mTabLayout.getChildAt(i);
            float selectSize = getResources().getDimension(R.dimen.sp_16);
            float unselectSize = getResources().getDimension(R.dimen.sp_13);
            float compoundPaddingSize = getResources().getDimension(R.dimen.dp_3);
            if (btnTab != null) {
                if (btnTab.getId() == viewId) {
                    btnTab.getPaint().setFakeBoldText(true);
                    btnTab.setTextColor(ContextCompat.getColor(this, R.color.color_theme));
                    // getDimension returns pixels and setTextSize expects sp by default, so the
                    // pixel value is converted back to sp first.
                    btnTab.setTextSize(DisplayUtils.px2sp(getBaseContext(), selectSize));
                    // The pixel dimension is turned into dp and then back into pixels with the
                    // device display metrics.
                    btnTab.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            DisplayUtils.px2dip(getBaseContext(), compoundPaddingSize), getResources().getDisplayMetrics()));
                    DrawableUtils.updateBottomDrawable(this, btnTab, R.drawable.album_tab_selected_circle);
                } else {
                    btnTab.getPaint().setFakeBoldText(false);
                    btnTab.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
                    btnTab.setTextSize(DisplayUtils.px2sp(getBaseContext(), unselectSize));
                    btnTab.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            0, getResources().getDisplayMetrics()));
                    DrawableUtils.updateNonDrawable(this, btnTab);
                }
            }
        }
    }

    /**
     * list.get throws for an out-of-range index; besides returning the page, it also updates the
     * select button's visibility.
     */
    private AlbumListLayout getCurrentAlbumView(int currentIndex) {
        AlbumListLayout mAlbumView = mAlbumViewList.get(currentIndex);
        mBtnAlbumSelect.setVisibility(mAlbumView.getFileCount() > 0 ? View.VISIBLE : View.GONE);
        return mAlbumView;
    }

    /**
     * Toggles select mode on the current page, then copies the page's resulting state into
     * mIsSelectMode and redraws the header.
     */
    private void updateSelectModeAction() {
        AlbumListLayout mAlbumLayout = getCurrentAlbumView(mCurrentAlbumIndex);
        if (mAlbumLayout != null) {
            if (mAlbumLayout.isSelectMode) {
                mAlbumLayout.exitSelectMode();
            } else {
                mAlbumLayout.intoSelectMode(null);
            }
            mIsSelectMode = mAlbumLayout.isSelectMode;
            updateSelectViews();
        }
    }

    /**
     * Chooses select-all or cancel-all from mIsSelectAll; that flag is not changed here, only by
     * the shared select listener callback.
     */
    private void updateSelectAllAction() {
        AlbumListLayout mAlbumLayout = getCurrentAlbumView(mCurrentAlbumIndex);
        if (mAlbumLayout != null) {
            if (mIsSelectAll) {
                mAlbumLayout.cancelAllSelected();
            } else {
                mAlbumLayout.allSelected();
            }
        }
    }

    /**
     * Select mode replaces the tab row with select-all and cancel buttons; leaving it restores the
     * tabs, the remind bar for camera albums and the default title.
     */
    private void updateSelectViews() {
        if (mIsSelectMode) {
            mBtnAlbumAllSelect.setVisibility(View.VISIBLE);
            mBtnAlbumAllSelect.setText(mIsSelectAll ? getString(R.string.album_fragment_select_file_un_select)
                    : getString(R.string.comm_btn_check_all));
            mBtnAlbumSelect.setText(getString(R.string.comm_btn_cancel));
            DrawableUtils.updateNonDrawable(this, mBtnAlbumAllSelect);
            DrawableUtils.updateNonDrawable(this, mBtnAlbumSelect);
            mTabLayout.setVisibility(View.GONE);
            remaindLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            remaindLayout.setVisibility(albumType == CAMERA_ALBUM ? View.VISIBLE : View.GONE);
            mBtnAlbumAllSelect.setVisibility(View.GONE);
            mBtnAlbumSelect.setText(getString(R.string.share_already_select));
            mTvAlbumTitle.setText(getString(albumType == LCOAL_ALBUM ? R.string.main_tab_album : R.string.btn_camera_album));
            DrawableUtils.updateNonDrawable(this, mBtnAlbumSelect);
        }
        // Together with the early return in switchTabAlbum, this keeps the page fixed while select
        // mode is on.
        mAlbumContainerPaper.setScrollEnable(!mIsSelectMode);
    }

    @Override
    public void onBackPressed() {
        if (mIsSelectMode) {
            if (mIsSelectAll) {
                updateSelectAllAction();
            } else {
                updateSelectModeAction();
            }
        } else {
            doFinish();
        }
    }

    /**
     * Overridable exit step; here it just finishes the activity.
     */
    protected void doFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAlbumVideoOrRecycleView != null) {
            mAlbumVideoOrRecycleView.onDestroy();
            mAlbumVideoOrRecycleView = null;
        }
        if (mAlbumImageOrEventView != null) {
            mAlbumImageOrEventView.onDestroy();
            mAlbumImageOrEventView = null;
        }
        if (mAlbumUrgentView != null) {
            mAlbumUrgentView.onDestroy();
            mAlbumUrgentView = null;
        }
        if (mAlbumParkView != null) {
            mAlbumParkView.onDestroy();
            mAlbumParkView = null;
        }
        if (mAlbumViewList != null) {
            if (!mAlbumViewList.isEmpty()) {
                mAlbumViewList.clear();
                mAlbumViewList = null;
            }
        }
    }

    /**
     * 管理Viewpager的适配器
     */
    private class ContentPagerAdapter extends PagerAdapter {

        /**
         * Only detaches the view; the page object stays in mAlbumViewList, so instantiateItem can
         * attach the same instance again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Returns the page's list index, or 0 when the object is not found.
         */
        @Override
        public int getItemPosition(Object object) {
            for (int i = 0; i < mAlbumViewList.size(); i++) {
                if (mAlbumViewList.get(i).equals(object)) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Pages are the AlbumListLayout views themselves; no wrapper view or fragment is created.
         */
        private View getLayoutViewByPosition(int position) {
            return mAlbumViewList.get(position);
        }

        @Override
        public int getCount() {
            return mAlbumViewList != null ? mAlbumViewList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            VLog.v(TAG, "position=" + position);
            View view = getLayoutViewByPosition(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void finishUpdate(View view) {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mAlbumViewList.get(position).tabTitle;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View view) {

        }

        @Override
        public void setPrimaryItem(View view, int position, Object object) {

        }
    }

    /**
     * 结合ViewPager和tab处理滑动切换
     */
    private class ContentPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switchTabAlbum(-1, position, false);
        }

    }
}
