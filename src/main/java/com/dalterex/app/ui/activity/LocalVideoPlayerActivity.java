/*
 * Plays local video files one per page in a swipeable pager, with a thumbnail strip, orientation
 * switching and per-file actions. prepareData fills fileList from the album database or the
 * launching intent and builds filePathList in the same order; every later step indexes both lists
 * with curPagerPosition, so they must change together. The pager adapter inflates a player page
 * per position and tags the view with its player, setPrimaryItem records that page as curPageView,
 * and playVideo plays into it after a short delay once a page settles, the orientation changes or
 * the activity resumes. Snapshot, share, delete, editing, summary and MP4 conversion all act on
 * the current entry; snapshots and conversion run on background tasks, and deletion may first go
 * through a system media request before the lists and pages are refreshed.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.fw.base.MyFileFactory;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.libs.video.VideoOperateService;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.app.ui.activity.abs.AbsFilePagerActivity;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.utils.ShareUtils;
import com.dalterex.app.ui.utils.WeakHandler;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.app.ui.widget.dialogs.WaitingDialog;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlayerControllerGestureLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;
import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.comnutils.utils.async.VTask;
import com.dalterex.libs.player.abs.AbsPlayerLib;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Local Video Player displays local videos.
 * You can do something to the videos, such as takeSnapshot, share, zoom in/out, convert to mp4;
 *
 */
public class LocalVideoPlayerActivity extends AbsFilePagerActivity {
    /**
     * Request code used when launching the video edit screen from doFilter.
     */
    public static final int KEY_FILTER_VIDEO_REQUEST = 1023;
    /**
     * Videos shown by the pager, kept index-aligned with filePathList, so every insertion or
     * removal touches both lists at the same index.
     */
    protected List<VVideo> fileList;
    /**
     * Pattern for snapshot file names; getSnapshotDestpath combines it with the user image
     * directory and a "_snap.jpg" suffix, using the device default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMdd-HHmmssZ",
            Locale.getDefault());
    /**
     * Guards doSnapshot against overlapping captures; it is set before the background task starts
     * and cleared only in the task's post step or when no player is attached.
     */
    protected boolean isSnapshoting = false;

    /**
     * Chooses between the two player library ids passed to udpatePlayerLib in getPlayerView; set
     * once in onCreate from SocUtils.
     */
    protected boolean isUseIjk = false;

    /**
     * Receives the progress percentages posted by the polling thread in doToMp4 and formats
     * msg.arg1 into the waiting dialog's text.
     */
    private WeakHandler<LocalVideoPlayerActivity> mUiHandler = new WeakHandler<LocalVideoPlayerActivity>(LocalVideoPlayerActivity.this) {
        @Override
        public void handleMessage(Message msg) {
            // dialog is set to null in doToMp4's post step, so progress messages arriving after
            // the conversion has ended change nothing.
            if (null != dialog) {
                String str = MessageFormat.format(getString(R.string.comm_convert_simple), msg.arg1);
                ((WaitingDialog) dialog).updateText(str);
            }
        }
    };

    /**
     * made this listener not to be null.
     */
    protected SimplePlayerControllerLayout.SimpleOnShowListener onPlayerOsdShowListener = visible -> {
        // Only in landscape does the player's OSD visibility drive the status bar, title bar and
        // landscape controls; in portrait those stay as updateOrientation left them.
        if (isLandscape()) {
            showLandCtrlMenuButtons(visible, true);
        }
    };


    /**
     * With isUpdActivity true, the status bar, title bar, landscape controls and delete button all
     * follow visible; with false, the portrait layout is forced (status and title bar shown,
     * landscape controls and delete button hidden) and visible is ignored.
     */
    protected void showLandCtrlMenuButtons(boolean visible, boolean isUpdActivity) {
        if (isUpdActivity) {
            setStatusBarVsibility(visible);
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            landscapeCtrlLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            titleDelBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            setStatusBarVsibility(true);
            titleBar.setVisibility(View.VISIBLE);
            titleDelBtn.setVisibility(View.GONE);
            landscapeCtrlLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.keepScreenOn(this);//keep the screen on
        // The pager is sized to the full screen width with a 16:9 height, e.g. a width of 1080 px
        // gives 1080 * 9 / 16 = 607 px after integer division; updateOrientation repeats this for
        // portrait.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fileViewPager.getLayoutParams();
        params.width = dm.widthPixels;
        params.height = params.width * 9 / 16;
        // In this app mode the pager is centred in its parent; otherwise it sits below the
        // action/status bar by that dimension's height.
        if (DalterexSDK.appMode == AppMode.papago) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            params.topMargin = (int) getResources().getDimension(R.dimen.action_status_bar_height);
        }
        fileViewPager.setLayoutParams(params);
        isUseIjk = SocUtils.isUseIjkPlayerDefault();
        // Registration lets onReceiveAlbumMsg receive editing results; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void prepareData() {
        Bundle bundle = getIntent().getExtras();
        int from = bundle.getInt("from", 0);
        /**
         * from 1: all videos from the database;
         * from 2: all warning videos from the database;
         * otherwise: the list passed in the extras.
         */
        if (from == 1) {
            fileList = DalterexSDK.getModule(AlbumService.class).localResService.getDbAllVideos();
        } else if (from == 2) {
            fileList = DalterexSDK.getModule(AlbumService.class).localResService.getDbAllWarn();
        } else {
            // The extras list must be present here, since its size is read right below.
            fileList = (List<VVideo>) bundle.getSerializable("filelist");

        }
        // The current and last pager positions both start at the index passed as "img_pos",
        // defaulting to 0.
        curPagerPosition = lastPagerPosition = bundle.getInt("img_pos", 0);
        // Holds each video's local path in fileList order; playback, deletion and thumbnails all
        // look up paths here by pager index.
        filePathList = new ArrayList<String>(fileList.size());
        for (VBaseFile vf : fileList) {
            filePathList.add(vf.getLocalUrl());
        }
        VLog.v(TAG, "prepare data:" + fileList.size());
    }

    @Override
    protected void initView() {
        super.initView();
        landDownBtn.setVisibility(View.GONE);
        landFilterBtn.setVisibility(View.VISIBLE);
        landShareBtn.setVisibility(View.VISIBLE);
        landSnapshotBtn.setVisibility(View.VISIBLE);
        // The MP4 conversion button shows only when the SoC supports conversion and albumType is
        // 0.
        verToMp4Btn.setVisibility(SocUtils.isSupportVideoConvert() && albumType == 0 ? View.VISIBLE : View.GONE);
        landscapeCtrlLayout.setVisibility(View.GONE);
        findViewById(R.id.file_snapshot_btn_lay).setVisibility(View.VISIBLE);
        findViewById(R.id.file_snapshot_btn_lay).setOnClickListener(this);
        landSnapshotBtn.setOnClickListener(this);
    }

    /**
     *  Open the video player  viewpager' callback thing
     */
    @Override
    protected PagerAdapter getPagerAdapter() {
        // One page is kept on each side of the current one, which bounds how many player pages the
        // stop and destroy loops have to visit.
        fileViewPager.setOffscreenPageLimit(1);
        // The adapter returns POSITION_NONE for every item, so each notifyDataSetChanged rebuilds
        // the pages and their players.
        return new VideoPagerAdapter();
    }

    /**
     * it will be called whendo the play animation, open the player when  scroll view stop
     */
    @Override
    protected void onPageSelectedAndAnimStopped(int selectedPos) {
        VLog.v(TAG, "page selected:" + selectedPos);
        // curPageView is assigned by the adapter's setPrimaryItem; until then there is no page to
        // play into.
        if (null == curPageView) {
            return;
        }
        int childCount = fileViewPager.getChildCount();
        VLog.v(TAG, "fileViewPager count:" + childCount);
        // Every attached page's player is stopped, the selected one included, so only the new page
        // starts playing once playVideo's 50 ms delay expires.
        for (int i = 0; i < childCount; i++) {
            View childView = fileViewPager.getChildAt(i);
            if (childView.getTag() instanceof AbsPlayView) {
                VLog.v(TAG, "stop player:" + i);
                ((AbsPlayView) childView.getTag()).stop();
            }
        }
        //delayed start
        playVideo(curPagerPosition, -1, 50);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait instead of leaving the screen.
        if (isLandscape()) {
            onActionOrientation(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * switch the current rotation direction of the player.
     */
    public void onActionOrientation(View v) {
        if (isLandscape()) {
            setOrientationPortrait();
        } else {
            setOrientationLandscape();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resets the status bar to transparent, passing whether the screen is now portrait.
        setStatusBarColor(Color.TRANSPARENT, isPortrait());
        updateOrientation();
        ImageView button = findViewById(R.id.tv_play_screen_switch);
    }

    /**
     * Rebuilds the pager layout and screen chrome for the current orientation, then refreshes the
     * pages, resizes the current player's surface and restarts playback of the current file.
     */
    private void updateOrientation() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fileViewPager.getLayoutParams();
        // Portrait shows the portrait controls, dark title text and a 16:9 pager under the action
        // bar; landscape hides them, uses white title text over a rounded background and lets the
        // pager fill its parent with no top margin.
        if (isPortrait()) {
            portraitCtrlLayout.setVisibility(View.VISIBLE);
            showLandCtrlMenuButtons(true, false);

            findViewById(R.id.acitonbar_layout).setBackgroundResource(0);
            titleTv.setTextColor(getColor(R.color.color_2b2f33));
            backBtn.setImageResource(R.drawable.common_nav_back_black);

            params.width = dm.widthPixels;
            params.height = params.width * 9 / 16;
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.action_status_bar_height);
            fileViewPager.setLayoutParams(params);
        } else {
            portraitCtrlLayout.setVisibility(View.GONE);
            showLandCtrlMenuButtons(false, true);
            titleTv.setTextColor(getColor(R.color.white_full));
            backBtn.setImageResource(R.drawable.common_nav_back_white);

            findViewById(R.id.acitonbar_layout).setBackgroundResource(R.drawable.round_gray_preview_action);

            params.width = ViewGroup.MarginLayoutParams.MATCH_PARENT;
            params.height = ViewGroup.MarginLayoutParams.MATCH_PARENT;
            params.topMargin = 0;
            fileViewPager.setLayoutParams(params);
        }
        // Since every item reports POSITION_NONE, this makes the pager recreate its pages for the
        // new size.
        pagerAdapter.notifyDataSetChanged();
        _updatePlayerLayout(isPortrait());
        playVideo(curPagerPosition, -1, 50);
    }

    /**
     * Portrait sets the surface parent to the width by width * 9 / 16, e.g. 1080 by 607; landscape
     * uses heightPixels as the width and widthPixels as the height. updateZoomMode then applies
     * these sizes.
     */
    private void _updatePlayerLayout(boolean portrait) {
        Object tag = curPageView.getTag();
        // Only pages tagged with an AbsPlayView in getPlayerView carry a player; any other tag is
        // skipped.
        if (tag != null && tag instanceof AbsPlayView) {
            AbsPlayerLib playerLib = ((AbsPlayView) tag).mediaPlayer;
            if (portrait) {
                playerLib.setSurfaceParentWidth(dm.widthPixels);
                playerLib.setSurfaceParentHeight(dm.widthPixels * 9 / 16);
            } else {
                playerLib.setSurfaceParentWidth(dm.heightPixels);
                playerLib.setSurfaceParentHeight(dm.widthPixels);
            }
            playerLib.updateZoomMode();
        }
    }

    /**
     * Clicking any item on the display interface or player interface will call this method.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The portrait and landscape snapshot buttons both capture the current frame to a
            // fresh time-named path.
            case R.id.file_snapshot_btn_lay:
            case R.id.landscape_file_snapshot:
                doSnapshot(getSnapshotDestpath());
                break;

            case R.id.file_tomp4_lay:
                doToMp4();
                break;

            default:
                break;
        }
    }


    @Override
    protected void doShare() {
        // Passes the current page's local path to the share helper with the video share type.
        VBaseFile fi = fileList.get(curPagerPosition);
        ShareUtils.getInstance().shareFileBySystemUI(LocalVideoPlayerActivity.this, fi.getLocalUrl(), ShareUtils.SHARE_TYPE_VIDEO);
    }

    @Override
    protected void doDelete() {
        // Rejects an index that is out of range for the path list before anything is deleted.
        if (curPagerPosition >= filePathList.size() || curPagerPosition < 0) {
            toastShort(R.string.album_con_deleted_file);
            return;
        }
        boolean isNeedReturn = false;
        // On Android R and later, deletion first goes through FileUtils.deleletFilesByMedia with
        // request code 13666; when that returns true, the outcome comes back through
        // onActivityResult and the in-app confirmation dialog is skipped.
        if (CommonUtil.isAndroid_R_AndLater()) {
            isNeedReturn = FileUtils.deleletFilesByMedia(this, 13666, filePathList.get(curPagerPosition), 2);
        }
        if (isNeedReturn && CommonUtil.isAndroid_R_AndLater()) {
            return;
        }
        DefaultDialog confirmDlg = DialogUitls.createChoiceDlg(
                LocalVideoPlayerActivity.this, getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
        confirmDlg.setSecondBtnText(getString(R.string.comm_btn_delete));
        confirmDlg.setSecondBtnColor(R.color.color_EB1E1E);
        // A confirmed delete stops all players first, then deletes without any result check.
        confirmDlg.setSecondBtnTextClickListener(v -> {
            beforeDoAction();
            confirmDlg.dismiss();
            deleteInner(true, false);
        });
        confirmDlg.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the media deletion request started in doDelete; any non-zero result code counts
        // as approval.
        if (requestCode == 13666) {
            deleteInner(resultCode != 0, true);
        }
    }

    /**
     * With isNeedCheckOk false the file is deleted unconditionally; with it true, only when isOk.
     * On success whenDeleteDone updates the lists and pages.
     */
    private void deleteInner(boolean isOk,boolean isNeedCheckOk) {
        if (!isNeedCheckOk || (isNeedCheckOk && isOk)) {
            if (localResMgr.deleteFile(filePathList.get(curPagerPosition), 2)) {
                whenDeleteDone();
            } else {
                toastShort(R.string.comm_file_del_failed);
            }
        }
    }

    /**
     * Removes the current entry from both lists at the same index and refreshes the pager, the
     * thumbnail list and its decoration count. Finishes when nothing is left; otherwise it clamps
     * the position and plays that file, e.g. deleting index 2 of 3 leaves a size of 2, so the
     * position becomes 1.
     */
    protected void whenDeleteDone() {
        toastShort(R.string.comm_file_del_done);
        filePathList.remove(curPagerPosition);
        fileList.remove(curPagerPosition);
        itemDecoration.setItemCount(fileList.size());
        pagerAdapter.notifyDataSetChanged();
        recyclerAdapter.notifyDataSetChanged();

        if (filePathList.size() <= 0) {
           finish();
        } else {
            if (curPagerPosition >= filePathList.size()) {
                curPagerPosition = filePathList.size() - 1;
            }
            pagerAdapter.notifyDataSetChanged();
            recyclerAdapter.notifyDataSetChanged();
            fileViewPager.setCurrentItem(curPagerPosition);
            updateTitle(curPagerPosition);
            playVideo(curPagerPosition, -1, 50);
        }
    }

    @Override
    protected void doFilter() {
        // Stops all players before opening the editor, so playback does not go on behind it.
        beforeDoAction();
        VVideo fi = fileList.get(curPagerPosition);
        Intent intent = new Intent(LocalVideoPlayerActivity.this, VideoEditActivity.class);
        intent.putExtra("key_src_video_path", fi.getLocalUrl());
        // The duration is scaled by 1000 for the editor, the same scaling getVideoTimeShow uses
        // before formatting.
        intent.putExtra("key_video_duration", fi.getDuration() * 1000L);
        startActivityForResult(intent, KEY_FILTER_VIDEO_REQUEST);
    }

    protected void doToMp4() {
        final VVideo fi = fileList.get(curPagerPosition);
        // A path that already ends in "mp4", compared case-insensitively, is rejected before any
        // work starts.
        if (fi.getLocalUrl().toLowerCase().endsWith("mp4")) {
            toastShort(R.string.msg_to_mp4_already);
            return;
        }
        dialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_wait_simple), true);
        dialog.show(300);
        long sFileSize = new File(fi.getLocalUrl()).length();
        // The output size is estimated at 75% of the source, e.g. a 40,000,000-byte source gives
        // 30,000,000; progress is measured against this estimate.
        final long fileTotalSize = (long) (sFileSize * 0.75);
        // A one-element array, so the background task and the polling thread can share a stop flag
        // that the inner classes capture as final.
        final boolean isStop[] = new boolean[]{false};
        new VTask<Void, Integer>() {
            String finalFilePath;

            @Override
            protected Integer doBackground(Void aVoid) {
                // Conversion writes to a temporary "_tmp" file and renames it to the final .mp4
                // name only on success, so a partial output never takes the final name.
                String destPath = MyFileFactory.makeEditVideoPath(fi.getLocalUrl(), fi.getDuration());
                finalFilePath = com.dalterex.libs.comnutils.utils.FileUtils.getFileNameNoEx(destPath) + ".mp4";
                String tmpDestPath = com.dalterex.libs.comnutils.utils.FileUtils.getFileNameNoEx(destPath) + ".mp4_tmp.mp4";
                final File destFileTmp = new File(tmpDestPath);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls the temp file once a second until stopped or until it is within
                        // 1000 bytes of the estimate, posting length * 100 / estimate, e.g.
                        // 15,000,000 of 30,000,000 gives 50. If the estimate is reached before the
                        // stop flag is set, 100 is posted.
                        while (!isStop[0] && destFileTmp.length() < fileTotalSize - 1000) {
                            int progress = (int) (100 * destFileTmp.length() / fileTotalSize);
                            Message msg = Message.obtain();
                            msg.arg1 = progress;
                            mUiHandler.sendMessage(msg);
                            VThreadUtil.sleep(1000);
                        }
                        if (!isStop[0]) {
                            Message msg = Message.obtain();
                            msg.arg1 = 100;
                            mUiHandler.sendMessage(msg);
                        }
                    }
                }, "conver_tomp4_video").start();

                // Blocks this background thread until conversion returns, with 0 meaning success;
                // setting the stop flag right after ends the polling loop.
                int rt = VideoOperateService.tsToMp4Video(fi.getLocalUrl(), tmpDestPath);
                isStop[0] = true;
                if (rt == 0) {
                    // On success the renamed file is registered with the album service; on failure
                    // the temp file is removed.
                    destFileTmp.renameTo(new File(finalFilePath));
                    ((AlbumService) DalterexSDK.getModule("module_album")).localResService.newFileSave(finalFilePath);
                } else {
                    if (destFileTmp.exists()) {
                        destFileTmp.delete();
                    }
                }
                return rt;
            }

            @Override
            protected void doPost(Integer result) {
                // Skips all UI work once the activity is finishing or destroyed; on success the
                // screen closes after the toast.
                if (LocalVideoPlayerActivity.this.isDestroyed() || LocalVideoPlayerActivity.this.isFinishing()) {
                    return;
                }
                dialog.dismiss();
                dialog = null;
                if (result == 0) {
                    toastShort(R.string.msg_to_mp4_success);
                    finish();
                } else {
                    toastShort(R.string.msg_to_mp4_failed);
                }
            }
        }.start();
    }

    /**
     * Opens the summary screen for the current video, passing its path and its duration scaled by
     * 1000 as doFilter does.
     */
    protected void doSumary() {
        VVideo fi = fileList.get(curPagerPosition);
        Intent intent = new Intent(this, VideoSumaryActivity.class);
        intent.putExtra("key_src_video_path", fi.getLocalUrl());
        intent.putExtra("key_video_duration", fi.getDuration() * 1000L);
        startActivity(intent);
    }

    protected void doSnapshot(final String destPath) {
        // A second tap while a capture is running is ignored.
        if (isSnapshoting) {
            return;
        }
        isSnapshoting = true;
        Object tag = curPageView.getTag();
        // The snapshot runs on a background task; its post step shows the result and, on success,
        // registers the image with the local resource service before the flag is cleared.
        if (tag != null && tag instanceof AbsPlayView) {
            final AbsPlayerLib playerLib = ((AbsPlayView) tag).mediaPlayer;
            new VTask<Void, Boolean>() {
                @Override
                protected Boolean doBackground(Void aVoid) {
                    return playerLib.snapshot(destPath);
                }

                @Override
                protected void doPost(Boolean res) {
                    if (res) {
                        toastShort(R.string.comm_btn_snapshot_success);
                        albumService.localResService.newFileSave(destPath);
                    } else {
                        toastShort(R.string.comm_btn_snapshot_failed);
                    }
                    isSnapshoting = false;
                }
            }.start();
        } else {
            isSnapshoting = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For albumType 0 the current file is checked on disk at each resume, and a missing file
        // is handled as if it had just been deleted; otherwise playback starts after 200 ms.
        if (albumType == 0) {
            //Always check the file does exist.
            if ((new File(filePathList.get(curPagerPosition))).exists()) {
                playVideo(curPagerPosition, -1, 200);
            } else {
                whenDeleteDone();
            }
        } else {
            playVideo(curPagerPosition, -1, 200);
        }
    }


    /**
     * Stops the player of every attached page; called before deleting and before opening the
     * editor.
     */
    private void beforeDoAction() {
        if (fileViewPager != null) {
            int childCount = fileViewPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = fileViewPager.getChildAt(i);
                Object tag = childView.getTag();
                if (tag != null && tag instanceof AbsPlayView) {
                    ((AbsPlayView) tag).stop();
                    VLog.v(TAG, "stop PlayTextureView :" + i);
                }
            }
        }
    }

    /**
     * Builds one pager page: a player view set to hardware decoding with no pause, no looping and
     * no play button, plus a controller layout wired to that player and to the adapter's scale
     * callback. The player is stored as the page's plain tag and the controller under the
     * controller id, and other methods read both tags back.
     */
    protected View getPlayerView(ViewGroup container, VideoPagerAdapter videoPagerAdapter) {
        View page = LayoutInflater.from(this).inflate(R.layout.video_listitem_pager, container, false);
        AbsPlayView playView = page.findViewById(R.id.play_surface_view);
        playView.udpatePlayerLib(isUseIjk ? 3 : 4);
        playView.setCacheParentLayout(false);
        playView.setHwDecodeMode(true);
        playView.setSupportPause(false);
        playView.setPlayLoop(false);
        playView.setShowPlayBtn(false);
        page.setTag(playView);

        SimplePlayerControllerLayout playCtrlLay = page.findViewById(R.id.play_controller_layout);
        playCtrlLay.setOnScaleListener(videoPagerAdapter);
        playView.simplePlayerControllerLayout = playCtrlLay;
        playCtrlLay.setOsdOnShowListener(onPlayerOsdShowListener);
        playCtrlLay.setRemotePlay(false);
        playCtrlLay.setPlayerLib(playView.mediaPlayer);

        // Subclasses can override isEnableSpeedX and isShowPlayCtrlMenu to turn off speed control
        // or hide the play operations.
        playCtrlLay.enableSpeedX(isEnableSpeedX());

        if (!isShowPlayCtrlMenu()) {
            playCtrlLay.hidePlayOperation();
        }
        page.setTag(R.id.play_controller_layout, playCtrlLay);
        return page;
    }

    /**
     * Reads the path for position, hands it to onPreparePlayVideo, then after delay ms tells the
     * player tagged on curPageView to play it from start_pos (callers pass -1). The player is
     * looked up only when the delay expires, so it belongs to whichever page is current at that
     * moment.
     */
    protected void playVideo(final int position, final long start_pos, long delay) {
        String url = filePathList.get(position);
        onPreparePlayVideo(url);
        postDelayed(() -> ((AbsPlayView) curPageView.getTag()).playVideo(url, start_pos, null), delay);
    }

    /**
     * Runs on the main thread and handles only the filter-finished message: the new video is
     * inserted at the front of both lists, and the pager and position jump to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlbumMsg(AlbumEBusMsg msg) {
        VLog.v(TAG, "[[eventBus]], new msg received:" + msg.msgId);
        if (isFinishing() || isDestroyed() || msg.msgId != AlbumEBusMsg.LOACL_RESOURCE_FILTER_VIDEO_FINISH) {
            return;
        }
        VBaseFile fi = (VBaseFile) msg.param;
        filePathList.add(0, fi.getLocalUrl());
        fileList.add(0, (VVideo) fi);
        itemDecoration.setItemCount(fileList.size());
        pagerAdapter.notifyDataSetChanged();
        recyclerAdapter.notifyDataSetChanged();
        curPagerPosition = 0;
        fileViewPager.setCurrentItem(curPagerPosition);
    }

    @Override
    protected void onDestroy() {
        // After unregistering from the event bus, destroys the player of every remaining page,
        // clears the pager's views and drops the pager reference.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != fileViewPager) {
            fileViewPager.destroyDrawingCache();
            int childCount = fileViewPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = fileViewPager.getChildAt(i);
                Object tag = childView.getTag();
                if (tag != null && tag instanceof AbsPlayView) {
                    ((AbsPlayView) tag).destroy();
                    VLog.v(TAG, "destory PlayTextureView :" + i);
                }
            }
            fileViewPager.removeAllViews();
            fileViewPager = null;
        }
    }

    @Override
    protected String getVideoTimeShow(int position) {
        // The duration is scaled by 1000 and formatted as minutes and seconds.
        VVideo info = fileList.get(position);
        return TimeUtils.generateTimeMinSec(info.getDuration() * 1000L);
    }

    protected String getSnapshotDestpath() {
        // Names each snapshot by the current time in dateFormat, so captures taken in different
        // seconds get distinct files.
        return StorageMgr.USER_IMG_PATH + dateFormat.format(System.currentTimeMillis()) + "_snap.jpg";
    }

    /**
     * Hook called with the URL before each playback; it does nothing here.
     */
    protected void onPreparePlayVideo(String url) {}

    @Override
    protected String getRecycleThumbPath(int index) {
        // Each thumbnail is looked up through the local resource manager using the path at the
        // same index in filePathList.
        return localResMgr.getFileThumbnail(filePathList.get(index), 2);
    }


    protected boolean isEnableSpeedX() {
        return true;
    }

    protected boolean isShowPlayCtrlMenu() {
        return true;
    }


    /**
     * Builds one player page per path, and receives pinch-zoom scale callbacks from each page's
     * controller so that paging can be locked while a video is zoomed.
     */
    protected class VideoPagerAdapter extends PagerAdapter implements
            PlayerControllerGestureLayout.OnScaleListener {
        @Override
        public int getCount() {
            return filePathList == null ? 0 : filePathList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Destroying a page releases its player and detaches the adapter from the controller's
            // scale callback before the view is removed.
            View view = (View) object;
            Object tag = view.getTag();
            if (tag != null && tag instanceof AbsPlayView) {
                AbsPlayView playerView = (AbsPlayView) tag;
                playerView.destroy();
                SimplePlayerControllerLayout gestureLayout = ((SimplePlayerControllerLayout)view.getTag(R.id.play_controller_layout));
                gestureLayout.setOnScaleListener(null);
            }
            container.removeView(view);
            VLog.v(TAG, "destory item :" + position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            VLog.v(TAG, "instantiate item :" + position);
            View view = getPlayerView(container, this);
            // Each page is added at index 0 of the container and returned as its own key, which
            // isViewFromObject then matches with equals.
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void setPrimaryItem(final View container, int position, Object object) {
            // When the primary page changes, scrolling is turned back on, since a zoom on the
            // previous page may have locked it; curPageView always follows the latest primary
            // page.
            if (curPageView != object) {

                fileViewPager.setScrollEenable(true);
            }
            curPageView = (View) object;
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate the pages, which
            // is how insertions, deletions and orientation changes reach the pager.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // Returning null and leaving restoreState empty means no pager state survives
            // recreation.
            return null;
        }

        /*
         * ViewPager scrolling is only enabled while the video is not zoomed.
         */
        @Override
        public void onScale(ScaleGestureDetector detector, int pointId, float scale) {
            // Only a scale of exactly 1.0f counts as unzoomed; any other value locks paging until
            // the scale returns to 1.0f or the primary page changes.
            fileViewPager.setScrollEenable(scale == 1.0f);
        }

    }
}
