/*
 * Shows local album files as a grid of square thumbnails grouped under sticky date headers, with a
 * selection mode that drives a bottom menu for sharing, editing and deleting. Callers run
 * initIntentParams, then initView, then asynInitData. Files are loaded in pages of
 * PRE_LOAD_FILE_SIZE on background VTasks. Each load is regrouped by doSectionPhrase and then
 * replaces fileList on the UI thread. fileList, selectSet and the per-type selection counters are
 * shared by the adapter, the click listeners and the menu actions, so any change to one must be
 * matched by updates to the others. EventBus messages and onResume trigger reloads, and onDestroy
 * sets isDestroy so pending background results are dropped.
 */
package com.dalterex.app.ui.handler.album.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.fw.asyn.VItemTask;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.app.ui.activity.ImageEditActivity;
import com.dalterex.app.ui.activity.LocalImagePagerActivity;
import com.dalterex.app.ui.activity.LocalVideoPlayerActivity;
import com.dalterex.app.ui.activity.VideoEditActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.ShareUtils;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.dialogs.BottomPopupDialog;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.app.ui.widget.dialogs.WaitingDialog;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.dalterex.app.ui.widget.progress.RoundProgressBar;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.comnutils.utils.async.VTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:
 * 本地相册列表 ： 用于显示本地相册列表界面显示显示
 */
public abstract class LocalAlbumListLayout extends AlbumListLayout {

    public static final String TAG = "AlbumListDisplay";

    /**
     * 网格视图的列数
     */
    public static final int NUM_COLUMN = 4;


    public static final String IS_FROM_APP_STORAGE = "is_from_app_storage";
    /**
     * 进入的模式类型
     */
    public static final String KEY_DELETE_MODE_TYPE = "key_delete_mode_type";
    /**
     * 刚进入时的移除模式
     */
    public static final String KEY_DELETE_MODE_ID = "key_delete_mode_id";

    /**
     * Kept from the constructor and cast to Activity in several places (the bottom dialog,
     * media-store deletion and the share dialog), so the layout must be hosted directly by an
     * Activity, and a BaseActivity for multi-file sharing.
     */
    protected Context context;
    /**
     * 是否为删除模式
     */
    public boolean isDeleteMode;
    // 是否从应用存储进入
    protected boolean isFromAppStorage = false;
    /**
     * 删除模式的类型
     */
    public int deleteTypeMode;
    /**
     * 相册的网格视图
     */
    protected StickyGridHeadersGridView albumGridView;
    /**
     * 数据适配器
     */
    protected ThumbListAdapter dayListAdapter;
    /**
     * 文件列表
     */
    protected List<VBaseFile> fileList;
    /**
     * 已选中的文件
     */
    protected HashSet<VBaseFile> selectSet;
    /**
     * Count of selected images, and on the next line of selected videos. Both are kept in step
     * with selectSet by the click listener, allSelected, cancelAllSelected and exitSelectMode;
     * updateButtomMenu and the type listener read them.
     */
    private int imageSelectNum = 0;
    private int videoSelectNum = 0;
    /**
     * 底部弹出的菜单对话框
     */
    protected BottomPopupDialog bottomDlg;
    /**
     * 底部局部的布局
     */
    protected View bottomMenuLayout;
    /**
     * 今天零点的时间
     */
    protected long todayTime;
    /**
     * 文件管理服务
     */
    public AlbumService albumService;
    // 本地文件资源管理器
    protected LocalResService localResMgr;
    /**
     * 相册的缩略图项目的宽度
     */
    private int fileItemWidth;
    /**
     * 相册的缩略图项目的高度
     */
    private int fileItemHeight;
    public View emptyView;
    protected ImageView emptyImageview;
    protected TextView emptyTextview;
    protected ImageView shareIV;
    protected TextView shareTV;
    protected ImageView editIV;
    protected TextView editTV;
    protected ImageView delIV;
    protected TextView delTV;
    protected ImageView downloadIV;
    protected TextView downloadTV;


    protected View bottomMenuPlaceHolder;

    public LocalAlbumListLayout(final Context context) {
        super(context);
        this.context = context;
        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }


    public LocalAlbumListLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }


    public LocalAlbumListLayout(final Context context, final AttributeSet attrs,
                                final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }


    /**
     * Set only by onDestroy; every doPost callback and the thumbnail task check it before touching
     * views.
     */
    public boolean isDestroy = false;
    /**
     * 相册列表的行分组
     */
    private Map<String, Integer> fileSectionMap = new ArrayMap<>();
    /**
     * 分组对应的时间文本
     */
    private SparseArray<String> setionTimeStrMap = new SparseArray<String>();
    /**
     * 旅程的映射
     */
    public HashMap<Long, Integer> travelHashMap = new HashMap<>();

    /**
     * Does nothing if selection is already on or the list is empty. Calling performClick after
     * isSelectMode is true makes the pressed cell go through the selection branch of
     * itemOnclickListener, so a long press also selects that cell.
     */
    @Override
    public void intoSelectMode(View view) {
        if (isSelectMode || fileList.isEmpty()) {
            return;
        }
        isSelectMode = true;
        updateButtomMenu();
        bottomDlg.show();
        bottomMenuPlaceHolder.setVisibility(View.INVISIBLE);
        if (view != null) {
            view.performClick();
        }
        dayListAdapter.notifyDataSetChanged();
    }


    /**
     * Clears the selection and both counters before notifying the listener, so it sees zero
     * selected and select mode off.
     */
    @Override
    public void exitSelectMode() {
        if (!isSelectMode) {
            return;
        }
        isSelectMode = false;
        bottomDlg.dismiss();
        bottomMenuPlaceHolder.setVisibility(View.GONE);
        selectSet.clear();
        imageSelectNum = 0;
        videoSelectNum = 0;
        notifySelectedNumChanged();
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns 0 while the adapter is null, which is the case until initView runs.
     */
    @Override
    public int getFileCount() {
        return dayListAdapter == null ? 0 : dayListAdapter.getCount();
    }

    /**
     * Registers with EventBus before the null-intent check, so it must be balanced by onDestroy.
     * The list, the selection set, the today cutoff and the cell size are created only when an
     * intent is given, and the rest of the class relies on them.
     */
    @Override
    public void initIntentParams(Intent intent) {
        albumService = (AlbumService) DalterexSDK
                .getModule("module_album");
        EventBus.getDefault().register(this);
        if (intent == null) {
            return;
        }
        Bundle b = intent.getExtras();
        if (b != null) {
            // Delete mode depends only on whether KEY_DELETE_MODE_ID is present; its value is
            // never read.
            isDeleteMode = b.containsKey(KEY_DELETE_MODE_ID);
            deleteTypeMode = b.getInt(KEY_DELETE_MODE_TYPE, 0);
            isFromAppStorage = b.getBoolean(IS_FROM_APP_STORAGE, false);
        }
        fileList = new ArrayList<>();
        selectSet = new HashSet<>();
        todayTime = TimeUtils.weeHours(new Date(), 0).getTime();
        // Cells are square and take a quarter of the screen width; for example 1080 px wide gives
        // 270 x 270 px cells.
        fileItemWidth = fileItemHeight = getResources().getDisplayMetrics().widthPixels / NUM_COLUMN;
    }

    /**
     * Depends on albumService, which initIntentParams sets, so that method must run first. The
     * bottom menu is inflated detached and placed in a BottomPopupDialog instead of the layout's
     * own tree.
     */
    @Override
    public void initView() {
        localResMgr = albumService.localResService;
        emptyView = findViewById(R.id.empty_layout);
        emptyImageview = findViewById(R.id.iv_album_list_display_empty);
        emptyTextview = findViewById(R.id.tv_album_list_display_empty);
        emptyImageview.setImageResource(R.drawable.empty_data_album_no_file2);
        albumGridView = findViewById(R.id.gridview);
        dayListAdapter = new ThumbListAdapter();
        albumGridView.setAdapter(dayListAdapter);
        albumGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling stops with the last item visible.
                // loadMoreData's isLoadingMore flag stops overlapping requests.
                if (scrollState == SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadMoreData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        bottomMenuPlaceHolder = findViewById(R.id.bottom_menu_placehold);
        bottomMenuLayout = View.inflate(context, R.layout.album_bottom_menu_layout, null);
        bottomDlg = new BottomPopupDialog((Activity) context, bottomMenuLayout);
        bottomDlg.setBackgroundAlphaEnable(false);
        shareIV = bottomMenuLayout.findViewById(R.id.iv_file_share_icon);
        shareTV = bottomMenuLayout.findViewById(R.id.tv_file_share_text);
        editIV = bottomMenuLayout.findViewById(R.id.iv_file_edit_icon);
        editTV = bottomMenuLayout.findViewById(R.id.tv_file_edit_text);
        delIV = bottomMenuLayout.findViewById(R.id.iv_file_delete_icon);
        delTV = bottomMenuLayout.findViewById(R.id.tv_file_delete_text);
        downloadIV = bottomMenuLayout.findViewById(R.id.iv_file_down_icon);
        downloadTV = bottomMenuLayout.findViewById(R.id.tv_file_down_txt);
        initListener();
    }

    protected void initListener() {
        // Searches only header holders the adapter has inflated so far, for one whose section
        // equals headerId plus one, and scrolls to the item position that holder last bound. If no
        // cached header matches, nothing happens.
        albumGridView.setOnHeaderClickListener((parent, view, headerId) -> {
            long sectionIndex = headerId + 1;
            List<HeaderViewHolder> cacheHeaderList = dayListAdapter.getAllHeaderCacheView();
            if (cacheHeaderList == null || cacheHeaderList.isEmpty()) {
                return;
            }
            for (HeaderViewHolder holder : cacheHeaderList) {
                if (holder.section == sectionIndex) {
                    albumGridView.smoothScrollToPosition(holder.position);
                    break;
                }
            }
        });
        // One shared handler serves all three menu buttons. With nothing selected it only shows a
        // toast, so doDelete, doFileEdit and doShare can assume selectSet is non-empty.
        OnClickListener onclickListener = v -> {
            if (selectSet.isEmpty()) {
                VToast.makeShort(R.string.album_msg_select_zero);
                return;
            }
            switch (v.getId()) {
                case R.id.file_delete_btn_lay:
                    doDelete();
                    break;
                case R.id.file_edit_btn_lay:
                    doFileEdit();
                    break;
                case R.id.file_share_btn_lay:
                    doShare();
                    break;
                default:
                    break;
            }
        };
        this.bottomMenuLayout.findViewById(R.id.file_share_btn_lay).setOnClickListener(onclickListener);
        this.bottomMenuLayout.findViewById(R.id.file_delete_btn_lay).setOnClickListener(onclickListener);
        this.bottomMenuLayout.findViewById(R.id.file_edit_btn_lay).setOnClickListener(onclickListener);
    }

    /**
     * 文件编辑功能
     */
    private void doFileEdit() {
        // Acts on whichever file the HashSet iterator yields first, so with several files selected
        // the one edited is not defined by selection order. For videos the duration is passed
        // multiplied by 1000; for example 12 becomes 12000.
        VBaseFile file = selectSet.iterator().next();
        if (file.getMediaType() == VBaseFile.MEDIA_TYPE_IMAGE) {// 图片功能
            Intent intent = new Intent(context, ImageEditActivity.class);
            intent.putExtra("key_filter_image_path", file.getLocalUrl());
            context.startActivity(intent);
        } else if (file.getMediaType() == VBaseFile.MEDIA_TYPE_VIDEO) {// 视频功能
            Intent intent = new Intent(context, VideoEditActivity.class);
            intent.putExtra("key_src_video_path", file.getLocalUrl());
            intent.putExtra("key_video_duration", ((VVideo) file).getDuration() * 1000l);
            context.startActivity(intent);
        }
    }

    private void doShare() {
        if (selectSet.size() == 1) {
            VBaseFile file = selectSet.iterator().next();
            ShareUtils.getInstance().shareFileBySystemUI(LocalAlbumListLayout.this.context, file.getLocalUrl(),
                    (file.getMediaType() == VBaseFile.MEDIA_TYPE_IMAGE ? ShareUtils.SHARE_TYPE_IMG : ShareUtils.SHARE_TYPE_VIDEO));
        } else if (selectSet.size() > 1) {
            ArrayList<Uri> imageUris = new ArrayList<>();
            Iterator<VBaseFile> iterator = selectSet.iterator();
            // -1 marks that no type has been seen yet. The first file the iterator yields fixes
            // the type, and files of the other type are skipped; for example two images and one
            // video give two URIs if an image comes first, or one if the video does.
            int type = -1;
            while (iterator.hasNext()) {
                VBaseFile file = iterator.next();
                if (type == -1) {
                    type = file.getMediaType();
                    imageUris.add(Uri.parse("file://" + file.getLocalUrl()));
                } else if (file.getMediaType() == type) {
                    imageUris.add(Uri.parse("file://" + file.getLocalUrl()));
                }
            }
            int shareType = type == VBaseFile.MEDIA_TYPE_IMAGE ? ShareUtils.SHARE_TYPE_IMG : ShareUtils.SHARE_TYPE_VIDEO;
            BaseActivity baseActivity = (BaseActivity) LocalAlbumListLayout.this.context;
            int mediaType = type;
            DialogUitls.createShareDialog(baseActivity, shareType,
                    () -> new ShareViewLayout.ShareInfo(imageUris, mediaType == VBaseFile.MEDIA_TYPE_IMAGE ? ShareUtils.SHARE_TYPE_IMG : ShareUtils.SHARE_TYPE_VIDEO, ""))
                    .show();
        }
        exitSelectMode();
    }

    /**
     * 具体的删除操作实施
     *
     * @param confirmed   是否已经确认
     * @param needConfirm 是否需要对已经获取的删除确认进行判断
     */
    public void deleteInner(boolean confirmed, boolean needConfirm) {
        // The condition reduces to not needing confirmation or being confirmed. The selection is
        // copied first so that exitSelectMode, which clears selectSet, does not empty the list
        // being deleted.
        if (!needConfirm || (needConfirm && confirmed)) {
            final List<VBaseFile> toDelFileList = new ArrayList<VBaseFile>(selectSet.size());
            toDelFileList.addAll(selectSet);
            mWaitingDialog = WaitingDialog.createGeneralDialog(context, getString(R.string.comm_loading_simple),
                    true);
            mWaitingDialog.show();
            new VTask<Void, Void>() {
                @Override
                protected Void doBackground(Void params) {
                    localResMgr.deleteAlbumFiles(toDelFileList);
                    // fileList is changed in doPost on the UI thread, together with the grid refresh.
                    // Keeps the waiting dialog up for at least half a second after deletion.
                    VThreadUtil.sleep(500);
                    return null;
                }

                @Override
                protected void doPost(Void result) {
                    // If the layout was destroyed during deletion, the list, adapter and dialog
                    // are left untouched and select mode is not exited.
                    if (isDestroy) {
                        return;
                    }
                    fileList.removeAll(toDelFileList);
                    dayListAdapter.notifyDataSetChanged();
                    mWaitingDialog.dismiss();
                    exitSelectMode();
                }

            }.start();
        }
    }

    private WaitingDialog mWaitingDialog;

    /**
     * 删除操作,且需要确认提示
     */
    private void doDelete() {
        // needPermiss starts true, so on versions before Android 11 only the second operand of the
        // check below decides, and the dialog is shown.
        boolean needPermiss = true;
        // On Android 11 and later, deletion is first handed to FileUtils.deleletFilesByMedia with
        // request code 13666. The confirm dialog below appears only if that call returns false. On
        // older versions the confirm dialog is always shown. The result of the request goes to the
        // hosting activity (LocalAlbumActivity, or MainActivity for the album tab), which hands it
        // to deleteInner.
        if (CommonUtil.isAndroid_R_AndLater()) {
            // android 11及以上通过媒体库删除
            List<VBaseFile> toDelFileList = new ArrayList<VBaseFile>(selectSet.size());
            toDelFileList.addAll(selectSet);
            needPermiss = FileUtils.deleletFilesByMedia(
                    (Activity) LocalAlbumListLayout.this.context, 13666, toDelFileList);
        }
        if (!needPermiss || !CommonUtil.isAndroid_R_AndLater()) {
            DefaultDialog deleteConfirmDlg = DialogUitls.createChoiceDlg(context,
                    getString(R.string.comm_confirm_delete), "delete_File_DLG");
            deleteConfirmDlg.setFirstBtnText(getString(R.string.comm_btn_cancel));
            deleteConfirmDlg.setSecondBtnText(getString(R.string.comm_btn_delete));
            deleteConfirmDlg.setSecondBtnColor(R.color.color_EB1E1E);
            // Confirming here calls deleteInner with needConfirm false, so the confirmed flag is
            // not checked.
            deleteConfirmDlg.setSecondBtnTextClickListener(v -> {
                deleteConfirmDlg.dismiss();
                deleteInner(true, false);
            });
            deleteConfirmDlg.show();
        }
    }

    /**
     * 通知选择数量已经更新
     */
    private void notifySelectedNumChanged() {
        // The all-selected flag is true only for a non-empty list whose size equals the selection
        // size; for example 0 of 0 reports false. Type counts go to selectTypeListener only while
        // in select mode.
        int selectNum = selectSet.size();
        if (this.selectListener != null) {
            this.selectListener.selectNumCallBack(selectNum, isSelectMode,
                    (fileList.size() != 0 && selectNum == fileList.size()));
        }

        if (isSelectMode) {
            if (selectTypeListener != null) {
                selectTypeListener.selectFileType(selectNum, imageSelectNum, videoSelectNum);
            }
        }
    }

    /**
     * 更新底部的状态
     */
    private void updateButtomMenu() {
        // With at least one file selected, delete and edit are shown active. Download looks active
        // only if some selected file is not yet downloaded. Share looks inactive when images and
        // videos are mixed, because doShare sends only one media type.
        if (videoSelectNum >= 1 || imageSelectNum >= 1) {
            boolean needDownLoad = false;
            for (VBaseFile f : selectSet) {
                if (!f.isDownloaded()) {
                    needDownLoad = true;
                    break;
                }
            }
            if (needDownLoad) {
                downloadIV.setImageDrawable(getDrawable(R.drawable.file_download_button_selector));
                downloadTV.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                downloadIV.setImageDrawable(getDrawable(R.drawable.tab_btn_download_off));
                downloadTV.setTextColor(getResources().getColor(R.color.color_303030));
            }
            delIV.setImageDrawable(getDrawable(R.drawable.file_delete_button_selector));
            delTV.setTextColor(getResources().getColor(R.color.color_333333));
            editIV.setImageDrawable(getDrawable(R.drawable.tab_btn_edit_on));
            editTV.setTextColor(getResources().getColor(R.color.color_333333));
            if (videoSelectNum >= 1 && imageSelectNum >= 1) {
                shareIV.setImageDrawable(getDrawable(R.drawable.tab_btn_share_off));
                shareTV.setTextColor(getResources().getColor(R.color.color_303030));
            } else {
                shareIV.setImageDrawable(getDrawable(R.drawable.tab_btn_share_on));
                shareTV.setTextColor(getResources().getColor(R.color.color_333333));
            }
        } else {
            downloadIV.setImageDrawable(getDrawable(R.drawable.tab_btn_download_off));
            delIV.setImageDrawable(getDrawable(R.drawable.tab_btn_del_off));
            editIV.setImageDrawable(getDrawable(R.drawable.tab_btn_edit_off));
            shareIV.setImageDrawable(getDrawable(R.drawable.tab_btn_share_off));
            downloadTV.setTextColor(getResources().getColor(R.color.color_303030));
            delTV.setTextColor(getResources().getColor(R.color.color_303030));
            editTV.setTextColor(getResources().getColor(R.color.color_303030));
            shareTV.setTextColor(getResources().getColor(R.color.color_303030));
        }
    }

    @Override
    public void refreshUI() {
        // nothing to do here
    }

    @Override
    public void cancelAllSelected() {
        // Nothing is notified when the selection is already empty. The bottom menu is left alone
        // in delete mode, as in the other selection paths.
        if (selectSet.size() == 0) {
            return;
        }
        selectSet.clear();
        imageSelectNum = 0;
        videoSelectNum = 0;
        notifySelectedNumChanged();
        if (!isDeleteMode) {
            updateButtomMenu();
        }
        dayListAdapter.notifyDataSetChanged();
    }

    @Override
    public void allSelected() {
        // Comparing sizes is enough as a shortcut only while selectSet holds files from fileList.
        // selectSet.add returning false skips files already counted, so for example 3 of 10
        // already selected adds 7 to the counters, not 10.
        if (selectSet.size() == fileList.size()) {
            return;
        }
        for (VBaseFile f : fileList) {
            // 已选中的文件不再重复计数
            if (!selectSet.add(f)) {
                continue;
            }
            if (f.getMediaType() == VBaseFile.MEDIA_TYPE_VIDEO) {
                videoSelectNum++;
            } else {
                imageSelectNum++;
            }
        }
        notifySelectedNumChanged();
        if (!isDeleteMode) {
            updateButtomMenu();
        }
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Reads fileList from the outer class on every call, so replacing that reference and calling
     * notifyDataSetChanged is enough to show a new page. Every holder it creates is also kept in a
     * set.
     */
    protected class ThumbListAdapter extends BaseAdapter implements
            StickyGridHeadersSimpleAdapter {

        /**
         * These sets keep every item and header holder ever inflated; header click handling
         * searches the header set through getAllHeaderCacheView.
         */
        private HashSet<Holder> cacheViews = new HashSet<>();
        private HashSet<HeaderViewHolder> headerCacheViews = new HashSet<>();

        /**
         * Toggles the empty view from the current list size before the grid refreshes, so every
         * data refresh path also updates the empty view.
         */
        @Override
        public void notifyDataSetChanged() {
            VLog.v(TAG, "dayList notifyDataSetChanged size = " + fileList.size());
            emptyView.setVisibility(fileList.size() == 0 ? View.VISIBLE : View.GONE);
            super.notifyDataSetChanged();
        }

        /**
         * Out-of-range positions get header id 0 instead of throwing, which can happen while the
         * grid still asks for positions from a list that has since shrunk.
         */
        @Override
        public long getHeaderId(int position) {
            if (LocalAlbumListLayout.this.fileList.size() <= position
                    || LocalAlbumListLayout.this.fileList.isEmpty()) {
                return 0;
            }

            return LocalAlbumListLayout.this.fileList.get(position).getSection();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Each newly inflated header holder is recorded before use, so the header click
            // handler can find it later by section.
            HeaderViewHolder holder = null;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                headerCacheViews.add(holder);
                convertView = View.inflate(context, R.layout.album_header_list_item, null);
                holder.dayTextView = (TextView) convertView
                        .findViewById(R.id.date_tv);
                holder.timeTextView = (TextView) convertView
                        .findViewById(R.id.time_tv);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            if (LocalAlbumListLayout.this.fileList.size() <= position
                    || LocalAlbumListLayout.this.fileList.isEmpty()) {
                return convertView;
            } else {
                VBaseFile file = LocalAlbumListLayout.this.fileList.get(position);
                holder.section = file.getSection();
                // The section and the item position passed in are stored on the holder; the header
                // click handler scrolls to that position.
                holder.position = position;
                holder.dayTextView.setText(file.getDatetime());
                holder.timeTextView.setText(setionTimeStrMap.get(file.getSection()));
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public VBaseFile getItem(int position) {
            return position < fileList.size() ? fileList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Positions past the end get id -1, matching the null that getItem returns for them.
            return position < fileList.size() ? getItem(position).getId() : -1;
        }

        /**
         * Measured once from the first inflated cell in initViewHeight and then kept.
         */
        private int itemHeight;//item height

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid
            // unneccessary calls
            // to findViewById() on each row.
            Holder holder;
            // A new cell gets the shared click and long-click listeners once; the listeners find
            // the file through the Holder tag, which is refreshed on every bind.
            if (convertView == null) {
                holder = new Holder();
                cacheViews.add(holder);
                convertView = View.inflate(context, R.layout.album_grid_list_item, null);
                holder.downProgress = (RoundProgressBar) convertView
                        .findViewById(R.id.round_progress_bar);
                holder.itemImageLayout = (RelativeLayout) convertView
                        .findViewById(R.id.item_image_layout);
                holder.fileCoverImg = convertView.findViewById(R.id.file_cover_img);
                holder.fileSelectImg = convertView.findViewById(R.id.select_tag_img_new);
                holder.videoDurationTv = convertView.findViewById(R.id.video_durationg_txt);
                holder.videoTypeInd = convertView.findViewById(R.id.video_type_ind);
                holder.camPosTv = convertView.findViewById(R.id.position_ind);
                initViewHeight(convertView, holder);
                convertView.setOnLongClickListener(itemOnLongClickListener);
                convertView.setOnClickListener(itemOnclickListener);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // position and file are overwritten on each bind because cells are recycled, and the
            // click listener reads them from the tag. The cover task then loads or creates the
            // thumbnail for this file.
            VBaseFile file = getItem(position);
            holder.position = position;
            holder.file = file;
            holder.fileCoverTask.start(file);
            // 普通缩略图
            if (file.getMediaType() == VBaseFile.MEDIA_TYPE_VIDEO) {
                holder.videoTypeInd.setVisibility(View.VISIBLE);
                holder.videoDurationTv.setVisibility(View.VISIBLE);
                holder.videoDurationTv.setText(TimeUtils.generateTimeMinSec(((VVideo) file).getDuration() * 1000l));
            } else {
                holder.videoTypeInd.setVisibility(View.GONE);
                holder.videoDurationTv.setVisibility(View.GONE);
            }

            // Position value 1 shows the front label, 2 the rear label, and any other value hides
            // the label.
            if (file.getPostion() == 1) {
                holder.camPosTv.setVisibility(View.VISIBLE);
                holder.camPosTv.setText(getString(R.string.file_pos_front));
            } else if (file.getPostion() == 2) {
                holder.camPosTv.setVisibility(View.VISIBLE);
                holder.camPosTv.setText(getString(R.string.file_pos_rear));
            } else {
                holder.camPosTv.setVisibility(View.GONE);
            }

            // The check mark follows selectSet on every bind, so recycled cells never keep another
            // file's selection state.
            if (isSelectMode) {
                holder.fileSelectImg.setVisibility(View.VISIBLE);
                if (selectSet.contains(file)) {
                    holder.fileSelectImg.setBackgroundResource(R.drawable.album_btn_sel_on);
                } else {
                    holder.fileSelectImg.setBackgroundResource(R.drawable.album_btn_sel_off);
                }
            } else {
                holder.fileSelectImg.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Gives both the image container and the cover the computed square cell size. The measure
         * with unspecified specs gives the height of the first cell only.
         */
        private void initViewHeight(View convertView, Holder holder) {
            ViewGroup.LayoutParams lParams = holder.itemImageLayout.getLayoutParams();
            lParams.width = fileItemWidth;
            lParams.height = fileItemHeight;
            holder.itemImageLayout.setLayoutParams(lParams);
            lParams = holder.fileCoverImg.getLayoutParams();
            lParams.width = fileItemWidth;
            lParams.height = fileItemHeight;
            holder.fileCoverImg.setLayoutParams(lParams);
            if (this.itemHeight == 0) {
                convertView.measure(0, 0);
                itemHeight = convertView.getMeasuredHeight();
            }

        }

        /**
         * Returns a copy, so callers can iterate while new headers are being added to the set.
         */
        private List<HeaderViewHolder> getAllHeaderCacheView() {
            List<HeaderViewHolder> list = new ArrayList<>();
            list.addAll(headerCacheViews);
            return list;
        }

        private List<Holder> getAllCacheView() {
            List<Holder> list = new ArrayList<>();
            list.addAll(cacheViews);
            return list;
        }
    }

    /**
     * Holds one grid cell's views and the file it currently shows; stored as the cell's tag.
     */
    public class Holder {
        int position;
        VBaseFile file;
        TextView videoDurationTv;
        ImageView videoTypeInd;
        RoundProgressBar downProgress;
        RelativeLayout itemImageLayout;
        ImageView fileCoverImg;
        ImageView fileSelectImg;
        TextView camPosTv;
        String taskGroupName = null;
        /**
         * One task per cell, restarted on every bind. The background part creates the thumbnail
         * when its file is missing and returns the path; the post part loads it with Glide.
         */
        private VItemTask<VBaseFile, String> fileCoverTask = new VItemTask<VBaseFile, String>(null) {
            @Override
            protected String doBackground(VBaseFile file) {
                // Files with no local path produce null, which the post step turns into a cleared
                // image.
                if (file == null || StringUtils.isEmpty(file.getLocalUrl())) {
                    return null;
                }
                // makeFileThumbnailAndDuration runs only when no file exists at the thumbnail
                // path, so later binds reuse what was created.
                if (!com.dalterex.libs.comnutils.utils.FileUtils.isFileExist(file.getThumbnailPath())) {
                    file.makeFileThumbnailAndDuration();
                }
                return file.getThumbnailPath();
            }

            @Override
            protected void doPost(String thumbnailPath) {
                // Results arriving after the hosting activity is finishing or the layout is
                // destroyed are dropped, so nothing loads into dead views.
                if (context instanceof Activity) {
                    Activity a = (Activity) context;
                    if (a.isFinishing() || isDestroy) {
                        return;
                    }
                }
                if (thumbnailPath != null) {
                    Glide.with(context).load(thumbnailPath)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT).into(fileCoverImg);
                } else {
                    try {
                        VLog.v(TAG, "fileCoverImg is null");
                        fileCoverImg.setImageDrawable(null);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
            }

        };
    }

    /**
     * Records which section a header shows and the item position it was last bound to, for
     * scrolling on header click.
     */
    private static class HeaderViewHolder {
        int section;
        int position;
        TextView dayTextView;
        TextView timeTextView;
    }

    /**
     * A long press enters select mode, which also selects the pressed cell; returning true stops a
     * normal click from firing as well.
     */
    private OnLongClickListener itemOnLongClickListener = v -> {
        intoSelectMode(v);
        return true;
    };

    /**
     * In select mode the tapped file is toggled and the matching type counter is moved up or down,
     * so the counters always equal the per-type counts in selectSet. Outside select mode it opens
     * the viewer.
     */
    private OnClickListener itemOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Holder holder = (Holder) v.getTag();
            if (isSelectMode) {
                if (selectSet.contains(holder.file)) {
                    selectSet.remove(holder.file);
                    holder.fileSelectImg.setBackgroundResource(R.drawable.album_btn_sel_off);
                    if (holder.file.getMediaType() == VBaseFile.MEDIA_TYPE_VIDEO) {
                        videoSelectNum--;
                    } else {
                        imageSelectNum--;
                    }
                } else {
                    selectSet.add(holder.file);
                    holder.fileSelectImg.setBackgroundResource(R.drawable.album_btn_sel_on);
                    if (holder.file.getMediaType() == VBaseFile.MEDIA_TYPE_VIDEO) {
                        videoSelectNum++;
                    } else {
                        imageSelectNum++;
                    }
                }
                notifySelectedNumChanged();
                if (!isDeleteMode) {
                    updateButtomMenu();
                }
                // Keeps the placeholder invisible but still taking space, as intoSelectMode does,
                // so the popup menu does not cover the last row.
                bottomMenuPlaceHolder.setVisibility(View.INVISIBLE);
            } else {
                itemOnClickAction(holder.file, holder.position);
            }
        }
    };

    /**
     * Set by RESOURCE_COUNT_CHANGED and consumed by onResume, so count changes cause one reload
     * when the layout comes back instead of one per message.
     */
    private boolean isNeedRefreshData = false;

    /**
     * Runs on the main thread, so it can change state read by onResume directly. Download-finish
     * messages reload at once, and only when fileTypeTab is 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AlbumEBusMsg msg) {
        VLog.v(TAG, "[[eventBus]], new msg received:" + msg.msgId);
        if (msg.msgId == AlbumEBusMsg.RESOURCE_COUNT_CHANGED) {
            isNeedRefreshData = true;
        } else if (msg.msgId == AlbumEBusMsg.LOACL_RESOURCE_DOWNLOAD_FINISH) {
            if (fileTypeTab == 1) {
                asynInitData();
            }
        }
    }

    /**
     * Reloads only when a count-change message arrived since the last load.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isNeedRefreshData) {
            asynInitData();
        }
    }

    /**
     * 异步的刷新当前的数据
     */
    @Override
    public void asynInitData() {
        // Clears the pending flag before starting the task, so a message that arrives while
        // loading schedules another reload.
        isNeedRefreshData = false;
        new VTask<Void, List<VBaseFile>>() {
            @Override
            protected List<VBaseFile> doBackground(Void params) {
                List<VBaseFile> mList = new ArrayList<>();
                // fileTypeTab 1, 0 and 2 map to query type codes 1, 2 and 3. Any other value
                // leaves the list empty, which shows the empty view.
                if (fileTypeTab == 1) {
                    mList.addAll(albumService.localResService.queryResTopSizeExist(PRE_LOAD_FILE_SIZE, 1));
                } else if (fileTypeTab == 0) {
                    mList.addAll(albumService.localResService.queryResTopSizeExist(PRE_LOAD_FILE_SIZE, 2));
                } else if (fileTypeTab == 2) {
                    mList.addAll(albumService.localResService.queryResTopSizeExist(PRE_LOAD_FILE_SIZE, 3));
                }
                // Grouping runs here on the background thread, so the result is already sorted and
                // sectioned when doPost swaps it in.
                doSectionPhrase(mList);
                return mList;
            }

            @Override
            protected void doPost(List<VBaseFile> result) {
                VLog.v(TAG, "init mList size=" + result.size());
                if (isDestroy) {
                    return;
                }
                if (result.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    albumGridView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    albumGridView.setVisibility(View.VISIBLE);
                }
                // The adapter is invalidated before the list reference is replaced and notified
                // afterwards, so the grid drops its old positions before seeing the new list.
                dayListAdapter.notifyDataSetInvalidated();
                fileList = result;
                dayListAdapter.notifyDataSetChanged();
            }
        }.start();

    }

    /**
     * Page size for both the first load and each load-more query.
     */
    public static final int PRE_LOAD_FILE_SIZE = 50;

    /**
     * 是否正在加载更多的数据
     */
    protected boolean isLoadingMore = false;

    /**
     * 异步的加载进行更多的数据
     */
    protected void loadMoreData() {
        // Only one load-more runs at a time. The flag is reset in doPost, and stays set after
        // destroy because doPost returns early.
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        new VTask<Void, List<VBaseFile>>() {

            @Override
            protected List<VBaseFile> doBackground(Void params) {
                List<VBaseFile> mList = new ArrayList<>();
                // fileList is read on the background thread. The last shown file's createTime is
                // the cursor for the next page. An empty list runs no query and returns empty, so
                // nothing changes.
                int pos = LocalAlbumListLayout.this.fileList.size();
                if (fileTypeTab == 1) {
                    if (pos > 0) {
                        mList.addAll(albumService.localResService
                                .queryResMoreSizeExist(PRE_LOAD_FILE_SIZE, 1, fileList.get(pos - 1).getCreateTime()));
                    }
                } else if (fileTypeTab == 0) {
                    if (pos > 0) {
                        mList.addAll(albumService.localResService
                                .queryResMoreSizeExist(PRE_LOAD_FILE_SIZE, 2, fileList.get(pos - 1).getCreateTime()));
                    }
                } else if (fileTypeTab == 2) {
                    if (pos > 0) {
                        mList.addAll(albumService.localResService
                                .queryResMoreSizeExist(PRE_LOAD_FILE_SIZE, 3, fileList.get(pos - 1).getCreateTime()));
                    }
                }
                // The query repeats the files of the cursor's time; those already shown go.
                mList.removeAll(fileList);
                // For example, with 50 files shown and a page of 50 that repeats 3 of them, 47
                // remain, and 97 files are returned for regrouping.
                if (mList.size() > 0) {
                    // New results are joined behind the existing list and the whole list is
                    // regrouped in doPost on the UI thread, because section numbers depend on
                    // first-appearance order across all files. If nothing new came back, the empty
                    // list is returned and the current list is kept.
                    mList.addAll(0, fileList);
                }
                return mList;
            }

            @Override
            protected void doPost(List<VBaseFile> result) {
                VLog.v(TAG, "init mList size=" + result.size());
                if (isDestroy) {
                    return;
                }

                // An empty result leaves fileList and the grid as they are and only clears the
                // loading flag.
                if (!result.isEmpty()) {
                    doSectionPhrase(result);
                    dayListAdapter.notifyDataSetInvalidated();
                    fileList = result;
                    dayListAdapter.notifyDataSetChanged();
                }
                isLoadingMore = false;
            }
        }.start();
    }


    /**
     * 文件的子项被点击事件
     */
    protected void itemOnClickAction(VBaseFile item, int position) {
        // Images open the pager with all image URLs from the subclass and the grid position.
        // Videos open the player with the whole mixed fileList and the same position. The position
        // passed is the index in fileList either way.
        if (item.getMediaType() == VBaseFile.MEDIA_TYPE_IMAGE) {
            // 需要显示里面所有的缩略图文件的大图
            List<String> imgUrls = getAllImagesUrls();
            String[] files = new String[imgUrls.size()];
            files = imgUrls.toArray(files);
            Intent intent = new Intent(context, LocalImagePagerActivity.class);
            intent.putExtra("imgs_extr", files);
            intent.putExtra("img_pos", position);
            context.startActivity(intent);
        } else if (item.getMediaType() == VBaseFile.MEDIA_TYPE_VIDEO) {
            Intent intent = new Intent(getContext(), LocalVideoPlayerActivity.class);
            Bundle bd = new Bundle();
            bd.putSerializable("filelist", (Serializable) fileList);
            bd.putInt("img_pos", position);
            intent.putExtras(bd);
            context.startActivity(intent);
        }
    }

    /**
     * 所有图片文件的地址
     */
    protected abstract List<String> getAllImagesUrls();

    /**
     * Subclasses supply the video paths; nothing in this class calls it.
     */
    protected abstract List<String> getAllVideoUrls();


    /**
     * 进行分行操作
     *
     * @param mList
     */
    public synchronized void doSectionPhrase(List<VBaseFile> mList) {
        // 开始执行行排序
        Collections.reverse(mList);
        // Both section maps are cleared and rebuilt on every call, so section numbers never carry
        // over between loads.
        fileSectionMap.clear();
        setionTimeStrMap.clear();
        // Regroups the whole list on every load. The list is reversed, then each distinct display
        // date gets the next section number, starting at 1, in order of first appearance. For
        // example, dates A, A, B, A give sections 1, 1, 2, 1. Files with the same date string
        // always share a section. doTrip then runs on the grouped list, and the final sort uses
        // VBaseFile's own ordering. The method is synchronized because asynInitData calls it from a
        // background task while loadMoreData calls it on the UI thread, and it clears and refills
        // the shared section maps.
        int section = 1;
        for (VBaseFile f : mList) {
            // Each file's display date is recomputed here, so a file created after the today
            // cutoff and labeled as today gets a real date only after a reload with a newer
            // cutoff.
            f.setDatetime(getFileDisplayDate(f));
            if (!fileSectionMap.containsKey(f.getDatetime())) {
                f.setSection(section);
                fileSectionMap.put(f.getDatetime(), section);
                section++;
            } else {
                f.setSection(fileSectionMap.get(f.getDatetime()));
            }
        }
        // 开始对旅程进行排序
        doTrip(mList);
        // Sorting last uses VBaseFile's natural ordering. Reversing the list before numbering
        // changes only which date is section 1, not which files share a section.
        Collections.sort(mList);
    }


    /**
     * Returns the formatted date only for times above 0 and not after todayTime. Later times, and
     * times of 0 or below, get the today label; null gives an empty string. For example, with a
     * cutoff of 1000, createTime 1000 is formatted while 1001 and 0 are both labeled today.
     */
    private String getFileDisplayDate(VBaseFile f) {
        if (f == null) {
            return "";
        } else {
            if (f.getCreateTime() <= todayTime && f.getCreateTime() > 0) {
                return TimeUtils.formatDate(f.getCreateTime(), true);
            }
            return getString(R.string.date_comm_today);
        }
    }


    /**
     * Sets isDestroy first, so background tasks that finish afterward return without touching
     * views. The unregister call matches the registration in initIntentParams.
     */
    @Override
    public void onDestroy() {
        isDestroy = true;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing here; doSectionPhrase calls it after numbering and before the final sort, so
     * subclasses can regroup sectioned files.
     */
    protected void doTrip(List<VBaseFile> mList) {
    }
}
