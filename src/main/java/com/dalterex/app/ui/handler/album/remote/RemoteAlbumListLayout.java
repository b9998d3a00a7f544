/*
 * Shows a camera's remote media files in a four-column grid with sticky date headers, and lets the
 * user open them, select several, download them or delete them. Subclasses supply the file lists
 * through getFileList and getMoreFileList. A background VTask fetches each list, doSectionPhrase
 * numbers its sections, and the UI thread then swaps fileList and notifies ThumbListAdapter.
 * Selection state lives in selectSet and two media counters; the click listeners, allSelected,
 * cancelAllSelected and exitSelectMode update them together and report to the listeners and the
 * bottom menu. EventBus messages, registered in initIntentParams(Bundle), reload the list, prune
 * it or refresh thumbnails until onDestroy sets isDestroy and unregisters.
 */
package com.dalterex.app.ui.handler.album.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusCmd;
import com.dalterex.app.core.fw.asyn.VItemTask;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.app.ui.activity.CameraAlbumActivity;
import com.dalterex.app.ui.activity.FileDownloadActivity;
import com.dalterex.app.ui.activity.GoplusPlayerActivity;
import com.dalterex.app.ui.activity.LocalVideoPlayerActivity;
import com.dalterex.app.ui.activity.RemoteImagePagerActivity;
import com.dalterex.app.ui.activity.RemoteVideoPlayerActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.utils.PermissionUtils;
import com.dalterex.app.ui.widget.dialogs.BottomPopupDialog;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.app.ui.widget.dialogs.WaitingDialog;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.dalterex.app.ui.widget.progress.RoundProgressBar;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.comnutils.utils.async.AsyncUtils;
import com.dalterex.libs.comnutils.utils.async.VTask;
import com.dalterex.libs.transport.model.Terminal;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Concrete layouts choose where files come from by implementing the abstract list methods.
 * Scrolling, paging, getView and itemOnClickAction all cast context to CameraAlbumActivity, so the
 * host must be that activity.
 */
public abstract class RemoteAlbumListLayout extends AlbumListLayout {

    public static final String TAG = "RemoteAlbumListLayout";
    protected Context context;
    /**
     * Set in initIntentParams from TimeUtils.weeHours(now, 0). getFileDisplayDate labels any
     * createTime above it, and any zero or negative createTime, as today.
     */
    protected long todayTime;
    public View emptyView;
    protected ImageView emptyImageview;
    protected TextView emptyTextview;
    public View progressWaitview;

    /**
     * The adapter reads this list on every call. Each load replaces it with a new list instead of
     * appending, so the grid shows only the most recent result.
     */
    protected List<RemoteFile> fileList;
    protected ThumbListAdapter dayListAdapter;
    /**
     * Membership relies on RemoteFile equality. imageSelectNum and videoSelectNum must change
     * together with this set or the menu and listeners drift.
     */
    protected HashSet<RemoteFile> selectSet;//选中结合 -- 选中图片/视频

    protected ViewGroup downBtnLayout;
    protected ViewGroup shareBtnLayout;
    protected ViewGroup editBtnLayout;
    protected ViewGroup delBtnLayout;
    protected ImageView downloadIV;
    protected ImageView shareIV;
    protected ImageView editIV;
    protected ImageView delIV;
    protected TextView downloadTV;
    protected TextView shareTV;
    protected TextView editTV;
    protected TextView delTV;
    /**
     * Popup that holds bottomMenuLayout; shown by intoSelectMode and dismissed by exitSelectMode.
     */
    protected BottomPopupDialog bottomDlg;
    /**
     * Set to INVISIBLE while selecting so it still takes up space below the grid, and set to GONE
     * otherwise.
     */
    protected View bottomMenuPlaceHolder;
    protected View bottomMenuLayout;
    /**
     * Copied from albumService in initView. Its downloadKeeper is paused around page loads and
     * video opening.
     */
    protected RemoteResService remoteResService;

    /**
     * Used to size each cell. For example, a 1080-pixel-wide screen gives square cells of 270
     * pixels.
     */
    public static final int NUM_COLUMN = 4;
    /**
     * Counters of selected videos and of every other media type. Their sum matches
     * selectSet.size() only while every selection change goes through the paths that update both.
     */
    private int imageSelectNum = 0;
    private int videoSelectNum = 0;

    protected StickyGridHeadersGridView albumGridView;
    /**
     * Set once by onDestroy. The VTask doPost callbacks and the cover tasks check it before
     * touching views.
     */
    public boolean isDestroy = false;

    /**
     * Width and height get the same value, so each thumbnail cell is square.
     */
    private int fileItemWidth;
    private int fileItemHeight;

    /**
     * Fetched in initIntentParams(Intent). Its remoteResService.tmpDownFileList is the shared list
     * used to hand files to the download, player and pager screens.
     */
    public AlbumService albumService;
    /**
     * Maps a display-date string to its section number while doSectionPhrase runs; cleared at the
     * start of each pass.
     */
    private Map<String, Integer> fileSectionMap = new ArrayMap<>();
    /**
     * Section number mapped to the time text shown in that section's header; getHeaderView reads
     * it and doSectionPhrase clears it.
     */
    private SparseArray<String> setionTimeStrMap = new SparseArray<>();

    public HashMap<Long, Integer> travelHashMap = new HashMap<>();
    /**
     * Set by list-change and local-delete events. onResume applies it once, and asynInitData
     * clears it.
     */
    private boolean isNeedRefreshData = false;
    /**
     * Formats a video's createTime for the cell label, using the default locale and time zone.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Page-load guard: set in loadMoreData and cleared at the end of the page's doPost.
     */
    protected boolean isLoadingMore = false;
    public boolean hasLoadData = false;
    /**
     * Cleared once a page comes back null or empty; after that loadMoreData returns at once.
     */
    public boolean isHasMore = true;

    /**
     * Busy dialog shared by deletion and video opening. Each use creates a new dialog and
     * overwrites this field.
     */
    WaitingDialog mWaitingDialog;

    /**
     * Every constructor inflates the same content layout into this view; initView looks up the
     * child views afterwards.
     */
    public RemoteAlbumListLayout(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    public RemoteAlbumListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    public RemoteAlbumListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    /**
     * Does nothing when already selecting or when there are no files. The menu is refreshed before
     * it is shown so its icons match the current counters. Passing the long-pressed cell lets
     * performClick run the item click listener, which now sees isSelectMode as true and selects
     * that file.
     */
    @Override
    public void intoSelectMode(View view) {
        if (this.isSelectMode || fileList.isEmpty()) {
            return;
        }
        this.isSelectMode = true;
        updateButtomMenu();
        bottomDlg.show();
        bottomMenuPlaceHolder.setVisibility(INVISIBLE);
        if (view != null) {
            view.performClick();
        }
        // Redraws every cell so each one shows its selection marker.
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the selection and counters before notifying, so the listener receives a count of zero
     * with isMultiMode false. The type listener is skipped because isSelectMode is already false.
     */
    @Override
    public void exitSelectMode() {
        if (!this.isSelectMode) {
            return;
        }
        this.isSelectMode = false;
        bottomDlg.dismiss();
        bottomMenuPlaceHolder.setVisibility(View.GONE);
        selectSet.clear();
        imageSelectNum = 0;
        videoSelectNum = 0;
        notifySelectedNumChanged();//notify
        dayListAdapter.notifyDataSetChanged();
    }

    @Override
    public int getFileCount() {
        // Returns zero until initView has created the adapter.
        return dayListAdapter == null ? 0 : dayListAdapter.getCount();
    }

    /**
     * albumService is fetched even when the intent is null, because initView reads it. A null
     * intent skips the list setup and the EventBus registration.
     */
    @Override
    public void initIntentParams(Intent intent) {
        albumService = (AlbumService) DalterexSDK.getModule("module_album");

        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        fileList = new ArrayList<>();
        selectSet = new HashSet<RemoteFile>();
        todayTime = TimeUtils.weeHours(new Date(), 0).getTime();
        // The cell side is the screen width in pixels divided by four, truncated.
        fileItemWidth = fileItemHeight = getResources().getDisplayMetrics().widthPixels / NUM_COLUMN;

        // The Bundle overload repeats the same field setup and registers with EventBus. EventBus
        // throws if the same subscriber registers twice, so this path must run only once per
        // instance.
        initIntentParams(bundle);
    }

    /**
     * Registers this view for onReceiveMsg, and onDestroy unregisters it. An override needs to
     * call super to keep the registration and the field setup.
     */
    protected void initIntentParams(Bundle intent) {

        EventBus.getDefault().register(this);
        fileList = new ArrayList<>();
        selectSet = new HashSet<RemoteFile>();
        todayTime = TimeUtils.weeHours(new Date(), 0).getTime();
        fileItemWidth = fileItemHeight = this.getResources().getDisplayMetrics().widthPixels / NUM_COLUMN;
    }

    /**
     * Must run after initIntentParams(Intent), since it uses albumService, and before any load,
     * since the adapter and empty view are created here.
     */
    @Override
    public void initView() {
        remoteResService = albumService.remoteResService;

        emptyView = this.findViewById(R.id.empty_layout);
        emptyImageview = this.findViewById(R.id.iv_album_list_display_empty);
        emptyTextview = this.findViewById(R.id.tv_album_list_display_empty);
        //ui
        emptyImageview.setImageResource(R.drawable.empty_data_camera_nofile);

        progressWaitview = this.findViewById(R.id.wait_progress);
        progressWaitview.setVisibility(View.GONE);

        albumGridView = this.findViewById(R.id.gridview);

        dayListAdapter = new ThumbListAdapter();
        albumGridView.setAdapter(dayListAdapter);
        // Loads the next page by hand: when scrolling stops with the last cell visible, a page is
        // requested. This happens only when not auto-paging, not in select mode, and when SocUtils
        // reports that the device supports paging.
        albumGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!((CameraAlbumActivity) context).isAutoLoadPage) {
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // load next data...
                            if (!isSelectMode && SocUtils.isSupportPageCameraFile(((CameraAlbumActivity) context).mDevice)) {
                                loadMoreData();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        bottomMenuPlaceHolder = this.findViewById(R.id.bottom_menu_placehold);
        // Inflated with no parent because it goes to BottomPopupDialog instead of being added to
        // this view.
        bottomMenuLayout = View.inflate(context, R.layout.album_bottom_menu_layout, null);

        // The cast requires context to be an Activity.
        bottomDlg = new BottomPopupDialog((Activity) context, bottomMenuLayout);
        bottomDlg.setBackgroundAlphaEnable(false);//去除底部菜单 不处理模根背景

        shareBtnLayout = bottomMenuLayout.findViewById(R.id.file_share_btn_lay);
        shareIV = bottomMenuLayout.findViewById(R.id.iv_file_share_icon);
        shareTV = bottomMenuLayout.findViewById(R.id.tv_file_share_text);
        editBtnLayout = bottomMenuLayout.findViewById(R.id.file_edit_btn_lay);
        editIV = bottomMenuLayout.findViewById(R.id.iv_file_edit_icon);
        editTV = bottomMenuLayout.findViewById(R.id.tv_file_edit_text);
        delBtnLayout = bottomMenuLayout.findViewById(R.id.file_delete_btn_lay);
        delIV = bottomMenuLayout.findViewById(R.id.iv_file_delete_icon);
        delTV = bottomMenuLayout.findViewById(R.id.tv_file_delete_text);
        downBtnLayout = bottomMenuLayout.findViewById(R.id.file_down_btn_lay);
        downloadIV = bottomMenuLayout.findViewById(R.id.iv_file_down_icon);
        downloadTV = bottomMenuLayout.findViewById(R.id.tv_file_down_txt);
        initListener();
    }


    /**
     * Header clicks add one to headerId and scroll to the position stored in the first cached
     * header holder with that section. Only header holders created so far can match; if none
     * match, nothing happens.
     */
    protected void initListener() {
        albumGridView.setOnHeaderClickListener((parent, view, headerId) -> {
            long section = headerId + 1;
            List<HeaderViewHolder> headerList = dayListAdapter.getAllHeaderCacheView();
            if (headerList == null || headerList.isEmpty()) {
                return;
            }
            for (HeaderViewHolder headerViewHolder : headerList) {
                if (headerViewHolder.section == section) {
                    albumGridView.smoothScrollToPosition(headerViewHolder.position);
                    break;
                }
            }
        });
        // One listener serves the three menu buttons, and an empty selection only shows a toast.
        // The edit button has no case of its own, so it ends at default.
        OnClickListener menuOnClickListener = view -> {
            if (selectSet.isEmpty()) {
                VToast.makeShort(R.string.album_msg_select_zero);
                return;
            }
            switch (view.getId()) {
                case R.id.file_down_btn_lay:
                    doDownFile();
                    break;
                case R.id.file_delete_btn_lay:
                    doDelete();
                    break;
                default:
                    break;
            }
        };
        downBtnLayout.setOnClickListener(menuOnClickListener);
        delBtnLayout.setOnClickListener(menuOnClickListener);
        editBtnLayout.setOnClickListener(menuOnClickListener);

    }

    /**
     * isAllSelected is true only when the selection count equals a non-zero file count: 5 of 5
     * reports true, while 0 of 0 reports false.
     */
    private void notifySelectedNumChanged() {
        int num = selectSet.size();
        if (selectListener != null) {
            selectListener.selectNumCallBack(num, isSelectMode, fileList.size() == 0 ? false : (num == fileList
                    .size()));//无文件--全选图片为false
        }

        if (this.isSelectMode && this.selectTypeListener != null) {
            selectTypeListener.selectFileType(num, imageSelectNum, videoSelectNum);
        }
    }

    /**
     * Download looks enabled only if a selected file is not yet downloaded, and delete looks
     * enabled whenever anything is selected. For example, two selected photos that are already
     * downloaded show download off and delete on. The counters, not selectSet, decide the outer
     * branch.
     */
    private void updateButtomMenu() {
        if (videoSelectNum >= 1 || imageSelectNum >= 1) {

            boolean hasUndownloaded = false;
            for (RemoteFile f : selectSet) {
                if (!f.isDownloaded()) {
                    hasUndownloaded = true;
                    break;
                }
            }
            if (hasUndownloaded) {
                downloadIV.setImageDrawable(getDrawable(R.drawable.tab_btn_download_on));
                downloadTV.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                downloadIV.setImageDrawable(getDrawable(R.drawable.tab_btn_download_off));
                downloadTV.setTextColor(getResources().getColor(R.color.color_303030));
            }
            delIV.setImageDrawable(getDrawable(R.drawable.file_delete_button_selector));
            delTV.setTextColor(getResources().getColor(R.color.color_333333));
        } else {
            downloadIV.setImageDrawable(getDrawable(R.drawable.tab_btn_download_off));
            downloadTV.setTextColor(getResources().getColor(R.color.color_303030));
            delIV.setImageDrawable(getDrawable(R.drawable.tab_btn_del_off));
            delTV.setTextColor(getResources().getColor(R.color.color_303030));
        }
    }

    @Override
    public void cancelAllSelected() {
        if (selectSet.size() == 0) {
            return;
        }
        selectSet.clear();
        imageSelectNum = 0;
        videoSelectNum = 0;
        notifySelectedNumChanged();//通知
        updateButtomMenu();
        dayListAdapter.notifyDataSetChanged();
    }

    @Override
    public void allSelected() {
        if (selectSet.size() == fileList.size()) {
            return;
        }
        for (RemoteFile f : fileList) {
            if (!selectSet.add(f)) {
                continue;
            }
            if (f.mediaType == RemoteFile.MEDIA_TYPE_VIDEO) {
                videoSelectNum++;
            } else {
                imageSelectNum++;
            }
        }
        notifySelectedNumChanged();
        updateButtomMenu();
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread, so it can change fileList and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AlbumEBusMsg msg) {
        VLog.v(TAG, "[[eventBus]], new msg received:" + msg.msgId);
        if (msg.msgId == AlbumEBusMsg.RESOURCE_REMOTE_FILE_LIST_CHANGE) {
            if (msg.param == null) {
                return;
            }
            // param is unboxed as an int. A type of 4, or one equal to this layout's fileTypeTab,
            // triggers a full reload.
            int type = (int) msg.param;
            if (type == 4 || type == fileTypeTab) {
                isNeedRefreshData = true;
                asynInitData();
            }

        } else if (msg.msgId == AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH || msg.msgId == AlbumEBusMsg.LOACL_RESOURCE_DOWNLOAD_FINISH) {
            ///缩略图通知
            RemoteFile remoteFile = (RemoteFile) msg.param;
            // Finds the cell bound to the file with the same name and restarts its cover task so
            // the new thumbnail loads. It locks on the holder set, which getView also locks when
            // adding to it.
            HashSet<Holder> holders = dayListAdapter.getAllCacheView();
            synchronized (holders) {
                for (Holder holder : holders) {
                    if (holder.file.name.equals(remoteFile.name)) {
                        holder.fileCoverTask.start(holder.file);
                        // This only shows the downloaded badge and never hides it.
                        if (remoteFile.isDownloaded()) {
                            // file has downloaded..
                            holder.tvFileItemDownload.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        } else if (msg.msgId == AlbumEBusMsg.RESOURCE_REMOTE_FILE_DELETED) { //删除已下载本地缩略图; 更新显示.
            // A List param removes those files by equality. A String param is compared with each
            // remoteUrl, and only the first match is removed.
            if (msg.param instanceof List) {//list
                List<RemoteFile> files = (List<RemoteFile>) msg.param;//本地文件已删除..同步删除网路列表数据源.
                fileList.removeAll(files);
                dayListAdapter.notifyDataSetChanged();
            } else if (msg.param instanceof String) { //单个文件
                Iterator<RemoteFile> iter = fileList.iterator();
                while (iter.hasNext()) {
                    RemoteFile temp = iter.next();
                    if (msg.param.equals(temp.remoteUrl)) {
                        iter.remove();
                        dayListAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (msg.msgId == AlbumEBusMsg.RESOURCE_LOCAL_FILE_DELETED) {
            // Only marks the data as stale; onResume acts on it.
            isNeedRefreshData = true;
        }
    }

    /**
     * Only files not yet downloaded are passed on. If none are left, a toast appears instead of
     * the download screen.
     */
    private void doDownFile() {
        List<RemoteFile> waitDownList = new ArrayList<>(); //创建下载会话.
        for (RemoteFile file : selectSet) {//选中文件列表
            if (!file.isDownloaded()) {
                waitDownList.add(file);
            }
        }

        if (waitDownList.isEmpty()) {
            VToast.makeShort(R.string.album_msg_select_undown_zero);
            return;
        }

        // Runs only after storage permission is granted; if it is refused, a toast appears and
        // select mode stays on.
        PermissionUtils.requestStoragePermission(context, () -> {
            Intent intent = new Intent(getContext(), FileDownloadActivity.class);
            Bundle bundle = new Bundle();
            albumService.remoteResService.tmpDownFileList.clear();
            // FileDownloadActivity gets its files through this shared list, not the intent, whose
            // bundle stays empty.
            albumService.remoteResService.tmpDownFileList.addAll(waitDownList);
            intent.putExtras(bundle);
            context.startActivity(intent);
            exitSelectMode();
        }, () -> {
            VToast.makeLong(R.string.request_permissions_result_tip);
        });
    }

    /**
     * Asks for confirmation first. The deletion itself runs in a background VTask while a busy
     * dialog is shown.
     */
    private void doDelete(){
        final DefaultDialog dlg = DialogUitls.createChoiceDlg(context,getString(R.string.comm_confirm_delete),"delete_File_DLG");
        dlg.setFirstBtnText(getString(R.string.comm_btn_cancel));
        dlg.setSecondBtnText(getString(R.string.comm_btn_delete));
        dlg.setSecondBtnColor(R.color.color_EB1E1E);
        dlg.setSecondBtnTextClickListener(view -> {
            dlg.dismiss();
            mWaitingDialog = WaitingDialog.createGeneralDialog(context, getString(R.string.comm_loading_simple),true);
            mWaitingDialog.show();

            new VTask<Void, List<RemoteFile>>() {
                @Override
                protected List<RemoteFile> doBackground(Void aVoid) {
                    // Copies the selection into a list; dealDoubleCamDelFile receives this list
                    // together with the full fileList before deleteFile runs.
                    List<RemoteFile> doDelList = new ArrayList<>(selectSet.size());
                    doDelList.addAll(selectSet);

                    //双路相机删除适配
                    albumService.remoteResService.dealDoubleCamDelFile(fileList,doDelList);
                    albumService.remoteResService.deleteFile(doDelList,false,null);
                    // A fixed 500 ms pause after deleteFile returns, before doPost runs.
                    VThreadUtil.sleep(500);
                    return doDelList;
                }

                @Override
                protected void doPost(List<RemoteFile> result) {
                    // Returns without touching views once the layout is destroyed.
                    if(isDestroy)
                        return;
                    // Removes the deleted files from the shown list by equality. exitSelectMode
                    // then clears selectSet and the counters.
                    fileList.removeAll(result);
                    dayListAdapter.notifyDataSetChanged();

                    mWaitingDialog.dismiss();
                    exitSelectMode();
                }
            }.start();
        });
        dlg.show();
    }

    /**
     * Runs only when fileTypeTab is 1, a refresh is pending and the list is not empty. Each file
     * whose local copy no longer exists is marked with localDeleted, and is also removed from the
     * list if SocUtils reports that the device deletes remote images on download. The flag is
     * cleared only inside that branch.
     */
    @Override
    public void onResume() {
        super.onResume();
        Device mUsbDevice = DalterexSDK.getModule(CameraService.class).curConnectedDevice;

        if (fileTypeTab == 1
                && isNeedRefreshData && !fileList.isEmpty()) {
            Iterator<RemoteFile> iter = fileList.iterator();
            while (iter.hasNext()) {
                RemoteFile item = iter.next();
                if (item.localFile != null && !item.localFile.exists()) {
                    item.localDeleted();
                    if (SocUtils.isDelRemoteImageWhenDownloaded(mUsbDevice)) {
                        iter.remove();
                    }
                }
            }
            isNeedRefreshData = false;
        }
        // Always redraws, so download badges match the files' current state.
        dayListAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void asynInitData() {
        isNeedRefreshData = false;
        new VTask<Void, List<RemoteFile>>() {
            @Override
            protected List<RemoteFile> doBackground(Void param) {
                List<RemoteFile> data = getFileList();
                if (data != null && data.size() > 0) {
                    doSectionPhrase(data);
                } else {
                    return new ArrayList<RemoteFile>();
                }
                return data;
            }

            @Override
            protected void doPost(final List<RemoteFile> result) {//result 会话从后台获取的记录集.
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
                // The adapter reads fileList directly, so this swap is what changes the grid.
                // notifyDataSetChanged then also sets the empty view from the new size.
                dayListAdapter.notifyDataSetInvalidated();
                fileList = result;
                dayListAdapter.notifyDataSetChanged();
            }
        }.start();
    }

    /**
     * synchronized plus isLoadingMore lets only one load start until its doPost clears the flag.
     * While isHasMore is false this does nothing.
     */
    public synchronized void loadMoreData() {
        if (isLoadingMore || !isHasMore) {
            return;
        }
        isLoadingMore = true;
        progressWaitview.setVisibility(View.VISIBLE);

        _loadMoreInner();

    }

    /**
     * Pauses remoteResService.downloadKeeper during the fetch. In auto mode it always sleeps 200
     * ms and leaves the keeper paused. In manual mode it pads the fetch to at least 400 ms from
     * the start and then resumes the keeper.
     */
    private void _loadMoreInner() {
        final long startTime = System.currentTimeMillis();
        new VTask<Void, List<RemoteFile>>() {
            @Override
            protected List<RemoteFile> doBackground(Void param) {
                remoteResService.downloadKeeper.pauseAndWait();
                List<RemoteFile> data = getMoreFileList();
                // In manual mode, a 150 ms fetch gives a delta of 250 ms to sleep; a fetch of 400
                // ms or more gives zero or less and skips the sleep.
                long delta = ((CameraAlbumActivity) context).isAutoLoadPage ?
                        200 : (400 - (System.currentTimeMillis() - startTime));
                if (delta > 0) {
                    VThreadUtil.sleep(delta);
                }
                if (!((CameraAlbumActivity) context).isAutoLoadPage) {
                    remoteResService.downloadKeeper.resume();
                }
                return data;
            }

            @Override
            protected void doPost(List<RemoteFile> recordFileList) {
                // A null page or a destroyed layout ends paging by clearing isHasMore.
                if (isDestroy || recordFileList == null) {
                    progressWaitview.setVisibility(View.GONE);
                    isHasMore = false;
                    isLoadingMore = false;
                    return;
                }
                VLog.v(TAG, "init mList size=" + recordFileList.size());
                // An empty page also ends paging. In manual mode a toast reports it; in auto mode
                // the activity's handler gets MSG_CONTINUE_AUTO_LOAD_PAGE after 100 ms.
                if (recordFileList.isEmpty()) {
                    isHasMore = false;
                    progressWaitview.setVisibility(View.GONE);
                    if (!((CameraAlbumActivity) context).isAutoLoadPage) {
                        VToast.makeShort(getString(R.string.file_list_item_more_done));
                    } else {//自动分页加载
                        ((CameraAlbumActivity) context).uiHandler.sendEmptyMessageDelayed(CameraAlbumActivity.MSG_CONTINUE_AUTO_LOAD_PAGE, 100);
                    }
                } else {
                    if (albumGridView.getVisibility() != View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                        albumGridView.setVisibility(View.VISIBLE);
                    }
                    // Regrouped on the UI thread, which reads the shown files and the section maps.
                    doSectionPhrase(recordFileList);
                    dayListAdapter.notifyDataSetInvalidated();
                    // The page replaces the shown list instead of extending it.
                    fileList = recordFileList;
                    dayListAdapter.notifyDataSetChanged();
                    //继续加载数据
                    if (((CameraAlbumActivity) context).isAutoLoadPage) {
                        _loadMoreInner();
                    } else {
                        progressWaitview.setVisibility(View.GONE);
                    }
                }
                isLoadingMore = false;
            }
        }.start();
    }

    /**
     * Returns the full list to show after a page load. Null or empty ends paging.
     */
    protected abstract List<RemoteFile> getMoreFileList();

    /**
     * Called on a background thread by asynInitData. Null or empty shows the empty view.
     */
    protected abstract List<RemoteFile> getFileList();

    protected abstract List<String> getAllImagesUrls();

    protected abstract List<String> getAllVideoUrls();

    /**
     * Opens a file outside select mode. Videos need a connected device. The remote players and the
     * image pager get their files through tmpDownFileList and receive only a start index in the
     * bundle.
     */
    protected void itemOnClickAction(RemoteFile file, int position) {
        if (file.mediaType == RemoteFile.MEDIA_TYPE_VIDEO) {//视频
            Device mDevice = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
            if (mDevice == null) {
                return;
            }
            // On this API type a downloaded video plays from its local copy, passed in the bundle
            // as a one-element list under filelist.
            if(mDevice.devApiType == Terminal.DEV_API_TYPE_GOPLUS){//gp相机.
                if(file.isDownloaded()){
                    List<Object> mlist = new ArrayList<>();
                    mlist.add(file.localFile);
                    Intent intent = new Intent(getContext(), LocalVideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("filelist", (Serializable) mlist);//本地
                    bundle.putInt("img_pos", 0);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else{
                    // Refuses while a camera download or a GoPlus file-list query is running.
                    if(albumService.cameraDownloadMgr.isInDownloading() || GoPlusCmd.isFileListQuerying){
                        VToast.makeShort(getString(R.string.down_wait_simple));
                    }else{
                        mWaitingDialog = WaitingDialog.createGeneralDialog(context, getString(R.string.comm_loading_simple),true);
                        mWaitingDialog.show(10);

                        // The first task pauses the download keeper. The second closes the dialog,
                        // builds the video list and opens GoplusPlayerActivity.
                        AsyncUtils.execute(()->{
                            remoteResService.downloadKeeper.pauseAndWait();
                        },()->{
                            mWaitingDialog.dismiss();
                            //gp2 视频文件
                            albumService.remoteResService.tmpDownFileList.clear();
                            // Only videos are collected, in fileList order, so img_pos counts
                            // videos alone. With [photo, video A, photo, video B], tapping B gives
                            // 1.
                            for (RemoteFile temp : fileList) {
                                if (temp.mediaType == RemoteFile.MEDIA_TYPE_VIDEO) {
                                    //都是远程视.
                                    albumService.remoteResService.tmpDownFileList.add(temp);
                                }
                            }

                            int pos = albumService.remoteResService.tmpDownFileList.indexOf(file);
                            Intent intent = new Intent(getContext(), GoplusPlayerActivity.class);
                            Bundle bundle = new Bundle();
                            pos = (pos >= remoteResService.tmpDownFileList.size()) ? 0 : pos;
                            bundle.putInt("img_pos", pos);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        });
                    }
                }
            }else{
                //other camera
                if (albumService.cameraDownloadMgr.isInDownloading() && SocUtils.isNotAllowDownloadFileWhenPlayVideo(mDevice)) {
                    VToast.makeShort(getString(R.string.down_wait_simple));
                    return;
                }
                mWaitingDialog = WaitingDialog.createGeneralDialog(context, getString(R.string.comm_loading_simple),true);
                mWaitingDialog.show(10);

                AsyncUtils.execute(()->{
                    // Devices that cannot play back while thumbnails download first pause the
                    // keeper and then wait 500 ms.
                    if(!SocUtils.isAllowPlaybackAndThumbDownAtSametime(mDevice)){
                        remoteResService.downloadKeeper.pauseAndWait();
                        VThreadUtil.sleep(500);
                    }
                },()->{
                    mWaitingDialog.dismiss();//dimssiss dialog..
                    //只处理视频
                    albumService.remoteResService.tmpDownFileList.clear();
                    for (RemoteFile temp : fileList) {
                        if (temp.mediaType == RemoteFile.MEDIA_TYPE_VIDEO) {
                            //都是远程视.
                            albumService.remoteResService.tmpDownFileList.add(temp);
                        }
                    }

                    Intent intent = new Intent(getContext(), RemoteVideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    int pos = albumService.remoteResService.tmpDownFileList.indexOf(file);
                    pos = (pos >= remoteResService.tmpDownFileList.size()) ? 0 : pos;
                    bundle.putInt("img_pos", pos);
                    // from_where passes this layout's fileTypeTab to the player.
                    bundle.putInt("from_where", fileTypeTab);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                });
            }


        } else if (file.mediaType == RemoteFile.MEDIA_TYPE_IMAGE) { //Photo
            // Photos are handed over through tmpDownFileList, holding only the mediaType 1
            // entries. img_pos is the file's index in that list, and a position past the list end
            // falls back to 0.
            albumService.remoteResService.tmpDownFileList.clear();
            for (RemoteFile temp : fileList) {
                if (temp.mediaType == RemoteFile.MEDIA_TYPE_IMAGE) {
                    albumService.remoteResService.tmpDownFileList.add(temp);
                }
            }
            Intent intent = new Intent(getContext(), RemoteImagePagerActivity.class);
            Bundle bundle = new Bundle();
            int pos = albumService.remoteResService.tmpDownFileList.indexOf(file);
            pos = (pos >= albumService.remoteResService.tmpDownFileList.size()) ? 0 : pos;
            bundle.putInt("img_pos", pos);
            bundle.putInt("from", 3);//from_page
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * View holder for one grid cell, kept in the adapter's cacheViews so event handlers can find a
     * cell by its bound file. position is read when the cell is tapped.
     */
    public class Holder {
        ImageView fileCoverImg; //文件缩略图.
        RelativeLayout itemImageLayout; //文件缩略图--格式控制框

        TextView videoDurationTv;//视频播放时长
        ImageView videoTypeInd; //视频item标示

        TextView tvFileItemDownload; //下载完成状态
        TextView tvTime; //时间

        TextView camPosTv; //cam pos

        RoundProgressBar downProgress;

        ImageView fileSelectImg;//文件未选中选项

        RemoteFile file;
        int position;

        String taskGroupName = null;
        /**
         * Finds the thumbnail path off the UI thread and sets the cover in doPost. In doPost, file
         * means the holder's current file, not the task argument. If the thumbnail file does not
         * exist, a downloaded file uses its local copy's thumbnail instead; otherwise the image is
         * cleared so a reused cell does not keep the previous file's cover.
         */
        private VItemTask<RemoteFile, String> fileCoverTask = new VItemTask<RemoteFile, String>(null) {
            @Override
            protected String doBackground(RemoteFile file) {
                return file.getThumbnailLocalPath();
            }

            @Override
            protected void doPost(String thumbPath) {
                // Skips work when the host activity is finishing or the layout is destroyed; Glide
                // refuses to start loads for a destroyed activity.
                if (context instanceof Activity &&
                        (((Activity) context).isFinishing() || isDestroy)) {
                    return;
                }
                File imgFile = new File(thumbPath);
                if (!imgFile.exists()) {//gone
                    if (file.isDownloaded()) {//已下
                        String path = file.localFile.getThumbnailPath();
                        Glide.with(context)
                                .load(path)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(fileCoverImg);
                    } else {//清除数据
                        try {
                            fileCoverImg.setImageDrawable(null);
                        } catch (Exception e) {
                            VLog.e(TAG, e);
                        }
                    }
                } else {
                    Glide.with(context)
                            .load(thumbPath)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(fileCoverImg);
                }
            }
        };
    }

    /**
     * Holds one header's text views plus the section and adapter position it was last bound to,
     * which the header click listener uses to scroll.
     */
    private static class HeaderViewHolder {
        int section;
        int position;
        TextView dayTextView;
        TextView timeTextView;
    }

    /**
     * Every call reads fileList directly, so the grid changes by assigning a new list and then
     * notifying. Headers are grouped by each file's section field.
     */
    protected class ThumbListAdapter extends BaseAdapter implements
            StickyGridHeadersSimpleAdapter {

        /**
         * Every holder created by getView or getHeaderView is added here, so event handlers can
         * reach the cells in use.
         */
        private HashSet<Holder> cacheViews = new HashSet<Holder>();
        private HashSet<HeaderViewHolder> headerCacheViews = new HashSet<>();

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public RemoteFile getItem(int position) {
            // A position past the end returns the first file instead.
            return position < fileList.size() ? fileList.get(position) : fileList
                    .get(0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public long getHeaderId(int position) {
            // Returns 0 for an empty list or an out-of-range position; otherwise returns the
            // file's section from doSectionPhrase, which starts at 1.
            if (position >= fileList.size() || fileList.isEmpty()) {
                return 0;
            }

            return fileList.get(position).section;
        }

        @Override
        public View getHeaderView(int position, View convertView,
                                  ViewGroup parent) {
            HeaderViewHolder itemHolder = null;
            View v = null;
            if (convertView == null) {
                itemHolder = new HeaderViewHolder();
                headerCacheViews.add(itemHolder);
                v = View.inflate(context, R.layout.album_header_list_item, null);
                itemHolder.dayTextView = v.findViewById(R.id.date_tv);
                itemHolder.timeTextView = v.findViewById(R.id.time_tv);
                v.setTag(itemHolder);
            } else {
                v = convertView;
                itemHolder = (HeaderViewHolder) v.getTag();
            }
            // For an out-of-range position the view is returned without being bound.
            if (position >= fileList.size() || fileList.isEmpty()) {
                return v;
            }
            RemoteFile file = fileList.get(position);
            itemHolder.section = file.section;
            itemHolder.position = position;
            itemHolder.dayTextView.setText(file.datetime);
            itemHolder.timeTextView.setText(setionTimeStrMap.get(file.section));
            return v;
        }

        @Override
        public void notifyDataSetChanged() {
            VLog.v(TAG, "dayList notifyDataSetChanged size = " + fileList.size());
            emptyView.setVisibility(fileList.size() == 0 ? View.VISIBLE : View.GONE);
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder itemHolder = null;
            View v = null;
            if (convertView == null) {
                itemHolder = new Holder();
                synchronized (cacheViews) {
                    cacheViews.add(itemHolder);
                }
                v = View.inflate(context, R.layout.album_grid_list_item, null);
                itemHolder.downProgress = v.findViewById(R.id.round_progress_bar);
                itemHolder.tvTime = v.findViewById(R.id.tv_time);
                itemHolder.tvFileItemDownload = v.findViewById(R.id.tv_file_item_download);
                itemHolder.itemImageLayout = v.findViewById(R.id.item_image_layout);
                itemHolder.fileCoverImg = v.findViewById(R.id.file_cover_img);
                itemHolder.fileSelectImg = v.findViewById(R.id.select_tag_img_new);
                itemHolder.camPosTv = v.findViewById(R.id.position_ind);
                itemHolder.videoDurationTv = v.findViewById(R.id.video_durationg_txt);
                itemHolder.videoTypeInd = v.findViewById(R.id.video_type_ind);

                initViewHeight(v, itemHolder);
                v.setOnLongClickListener(itemOnLongClickListener);
                v.setOnClickListener(itemOnclickListener);
                v.setTag(itemHolder);
            } else {
                v = convertView;
                itemHolder = (Holder) v.getTag();
            }
            RemoteFile thumbFile = getItem(position);
            itemHolder.position = position;
            itemHolder.file = thumbFile;
            itemHolder.fileCoverTask.start(thumbFile);
            if (thumbFile.mediaType == RemoteFile.MEDIA_TYPE_VIDEO) {
                itemHolder.videoTypeInd.setVisibility(View.VISIBLE);
                if (thumbFile.createTime > 0) {
                    itemHolder.videoDurationTv.setVisibility(View.VISIBLE);
                    // Formats createTime with the HH:mm:ss formatter; a zero or negative value
                    // hides the label instead.
                    itemHolder.videoDurationTv.setText(format.format(thumbFile.createTime));
                } else {
                    itemHolder.videoDurationTv.setVisibility(View.GONE);
                }
            } else {
                itemHolder.videoDurationTv.setVisibility(View.GONE);
            }
            itemHolder.tvTime.setText(TimeUtils.formatTime(thumbFile.createTime, true));
            if (thumbFile.isDownloaded()) {
                itemHolder.tvFileItemDownload.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tvFileItemDownload.setVisibility(View.GONE);
            }
            // postion is a 1-based index into the activity's filePosStr. For example, postion 2
            // shows filePosStr[1], while 0 or a value past the array length hides the label.
            if (thumbFile.postion >= 1 && thumbFile.postion <= ((CameraAlbumActivity) context).filePosStr.length) {
                itemHolder.camPosTv.setVisibility(View.VISIBLE);
                itemHolder.camPosTv.setText(((CameraAlbumActivity) context).filePosStr[thumbFile.postion - 1]);
            } else {
                itemHolder.camPosTv.setVisibility(View.GONE);
            }
            if (isSelectMode) {// view has selected show on
                itemHolder.fileSelectImg.setVisibility(View.VISIBLE);
                if (selectSet.contains(thumbFile)) {
                    itemHolder.fileSelectImg.setBackgroundResource(R.drawable.album_btn_sel_on);
                } else {
                    itemHolder.fileSelectImg.setBackgroundResource(R.drawable.album_btn_sel_off);
                }
            } else {
                itemHolder.fileSelectImg.setVisibility(View.GONE);
            }

            return v;
        }

        /**
         * Measured once, from the first inflated cell, and then kept.
         */
        private int itemHeight;

        /**
         * Forces the image frame and the cover to the square cell size, and gives the time text 2
         * dp top and bottom margins. The cast requires tvTime to sit in a LinearLayout.
         */
        private void initViewHeight(View v, Holder obj) {
            ViewGroup.LayoutParams layParams = obj.itemImageLayout.getLayoutParams();
            layParams.width = fileItemWidth;
            layParams.height = fileItemHeight;
            obj.itemImageLayout.setLayoutParams(layParams);
            //cover params
            ViewGroup.LayoutParams lp = obj.fileCoverImg.getLayoutParams();
            lp.width = fileItemWidth;
            lp.height = fileItemHeight;
            obj.fileCoverImg.setLayoutParams(lp);

            if (itemHeight == 0) {
                // Passing 0 for both specs measures the view as UNSPECIFIED, since that mode's
                // value is 0.
                v.measure(0, 0);
                itemHeight = v.getMeasuredHeight();
            }

            LinearLayout.LayoutParams tvparams = (LinearLayout.LayoutParams) obj.tvTime.getLayoutParams();
            tvparams.topMargin = DisplayUtils.dip2px(obj.tvTime.getContext(), 2f);
            tvparams.bottomMargin = DisplayUtils.dip2px(obj.tvTime.getContext(), 2f);
            obj.tvTime.setLayoutParams(tvparams);
        }

        /**
         * Returns a new list copied from the set, so it has no particular order.
         */
        private List<HeaderViewHolder> getAllHeaderCacheView() {
            List<HeaderViewHolder> views = new ArrayList<>();
            views.addAll(headerCacheViews);
            return views;
        }

        /**
         * Returns the live set; anyone iterating it must lock on it, as onReceiveMsg does.
         */
        private HashSet<Holder> getAllCacheView() {
            return cacheViews;
        }
    }

    // 初次加载数据选段
    public synchronized void doSectionPhrase(List<RemoteFile> fileList) {
        // The reversal comes before numbering, so the last file in the fetched list meets its date
        // first and gets section 1.
        Collections.reverse(fileList);
        int section = 1;
        fileSectionMap.clear();
        setionTimeStrMap.clear();
        for (RemoteFile file : fileList) {
            file.datetime = getFileDisplayDate(file);
            if (!fileSectionMap.containsKey(file.datetime)) {
                file.section = section;
                fileSectionMap.put(file.datetime, section);
                section++;
            } else {
                file.section = fileSectionMap.get(file.datetime);
            }
        }
        // Hook that runs after sections are set and before sorting; it does nothing here.
        doTrip(fileList);
        // The final order depends on RemoteFile's compareTo.
        Collections.sort(fileList);

    }

    protected void doTrip(List<RemoteFile> fileList) {
    }

    /**
     * A null file gives an empty string. A createTime above todayTime, or zero or negative, counts
     * as today; otherwise TimeUtils formats the date.
     */
    private String getFileDisplayDate(RemoteFile file) {
        if (file == null) {
            return "";
        }
        if (file.createTime > todayTime || file.createTime <= 0) {
            return getString(R.string.date_comm_today);
        } else {
            return TimeUtils.formatDate(file.createTime, true);
        }
    }

    @Override
    public void onDestroy() {
        isDestroy = true;
        EventBus.getDefault().unregister(this);
    }

    //item 长按进入多选模式.
    private View.OnLongClickListener itemOnLongClickListener = v -> {
        intoSelectMode(v);
        return true;
    };

    //item 点击: 多选模式下切换选中, 否则打开文件
    private View.OnClickListener itemOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Holder holder = (Holder) view.getTag();
            if (isSelectMode) {

                if (selectSet.contains(holder.file)) {
                    selectSet.remove(holder.file);
                    holder.fileSelectImg.setBackgroundResource(R.drawable.album_btn_sel_off);
                    if (holder.file.mediaType == RemoteFile.MEDIA_TYPE_VIDEO) {//video select number decrement
                        videoSelectNum--;
                    } else {
                        imageSelectNum--;
                    }
                } else {//未选中状态
                    selectSet.add(holder.file);
                    holder.fileSelectImg.setBackgroundResource(R.drawable.album_btn_sel_on);
                    if (holder.file.mediaType == RemoteFile.MEDIA_TYPE_VIDEO) {//video select number increment
                        videoSelectNum++;
                    } else {
                        imageSelectNum++;
                    }
                }
                notifySelectedNumChanged();//selected number change
                updateButtomMenu();
                bottomMenuPlaceHolder.setVisibility(INVISIBLE);
            } else {

                // Outside select mode it opens the file bound to the tapped cell.
                itemOnClickAction(holder.file, holder.position);
            }

        }
    };

    /**
     * 文件选择数量回调接口
     **/
    public interface IFileSelectListener {
        //多选模式文件选中状态回调
        public void selectNumCallBack(int selectNum, boolean isMultiMode, boolean isAllSelected);
    }

    /**
     * 多选模式文件选中类型回调
     **/
    public interface IFileSelectTypeListener {
        // 多选模式文件选中类型回调
        public void selectFileType(int totalNum, int photoNum, int videoNum);
    }

}
