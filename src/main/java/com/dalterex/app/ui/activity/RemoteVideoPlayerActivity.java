/*
 * Plays a connected camera's album videos in a swipeable pager on top of the local video player.
 * The list is copied from the remote resource service's shared download list, and each file is
 * keyed by its local URL once downloaded or by a playback URL from the device router otherwise.
 * fileList, filePathList and fileMap are kept index-aligned and rebuilt together. Devices of type
 * 7 are driven by start and stop commands over the live stream instead. Download, filter, share
 * and delete first stop every page's player, and delete runs off the main thread before the pager
 * is reselected.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.custom.impl.soc.GpsUtils;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusCmd;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.PermissionUtils;
import com.dalterex.app.ui.utils.ShareUtils;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.async.VTask;
import com.dalterex.libs.transport.constant.NetworkContast;
import com.dalterex.libs.transport.model.HttpConnInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclass of the local player that supplies remote file lists, URLs and actions through the base
 * class's template hooks.
 */
public class RemoteVideoPlayerActivity extends LocalVideoPlayerActivity {
    
    /**
     * File shown on the current page. initView sets it if it is unset and updateTitle refreshes
     * it. Playback, track and menu logic read it.
     */
    private RemoteVideo currVideo;
    
    protected List<RemoteVideo> fileList;
    /**
     * Maps each string in filePathList back to its file. If two files produce the same key, the
     * later one wins in the map while both stay in the list.
     */
    HashMap<String, RemoteVideo> fileMap;
    
    private Device device;
    private AbsDeviceRouter deviceRouter;
    private SimpleDateFormat dateFormat;
    
    private int fromWhere;
    public static final int FROM_RECYCLE_VIDEO = 1;

    public RemoteVideoPlayerActivity() {
        super();
        fromWhere = 0;
        dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    @Override
    protected boolean isShowPlayCtrlMenu() {
        // Decided per device and per current video URL. getPlayerView hides the controller's play
        // operations when this is false.
        return SocUtils.isShowPlayCtrlMenu(device, currVideo.remoteUrl);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so base setup that reads albumType sees this value.
        albumType = 1;
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void showLandCtrlMenuButtons(boolean showFilter, boolean showShare) {
        super.showLandCtrlMenuButtons(showFilter, showShare);
    }

    @Override
    protected void prepareData() {
        Bundle param = getIntent().getExtras();
        // Copies the shared list rather than keeping it, because doDownload later clears and
        // refills that same list. Every entry is cast to RemoteVideo, so any other RemoteFile type
        // would throw ClassCastException here.
        List<RemoteFile> tmpDownFileList = albumService.remoteResService.tmpDownFileList;
        fileList = new ArrayList<>(tmpDownFileList.size());
        for (RemoteFile file : tmpDownFileList) {
            fileList.add((RemoteVideo)file);
        }
        fileMap = new HashMap<>();

        filePathList = new ArrayList<String>(fileList.size());
        // Clamps the requested page to the list: img_pos 7 with 5 files gives index 4, and a
        // missing extra gives 0.
        curPagerPosition = Math.min(param.getInt("img_pos", 0), fileList.size() - 1);
        lastPagerPosition = curPagerPosition;
        
        fromWhere = param.getInt("from_where", 0);

        device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        deviceRouter = DalterexSDK.getModule(CameraService.class).deviceRouter;
        // The return skips initFilePathList, which needs the device address and router.
        if (device == null || deviceRouter == null || fileList.size() <= 0) {
            finish();
            return;
        }
        initFilePathList();
        VLog.v(TAG, "prepare data:"+fileList.size());
    }
    
    /**
     * Rebuilds both the path list and the map from fileList, so index i of filePathList always
     * belongs to fileList's entry i. Downloaded files use their local URL, and the others get a
     * device playback URL built from the device IP and the fixed HTTP port. Runs after prepareData
     * and after each successful delete.
     */
    final void initFilePathList() {
        filePathList.clear();
        fileMap.clear();
        HttpConnInfo httpInfo = new HttpConnInfo();
        httpInfo.ipAddr = device.ipAddrStr;
        httpInfo.port = NetworkContast.HTTP_PORT;
        for (RemoteFile file : fileList) {
            String key = null;
            if (file.isDownloaded()) {
                key = ((RemoteVideo)file).localFile.getLocalUrl();
            } else {
                key = deviceRouter.getPlayBackFileUrl(httpInfo, (RemoteVideo)file);
            }
            fileMap.put(key, (RemoteVideo)file);
            filePathList.add(key);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Keeps an already chosen video, so the first page comes from curPagerPosition only when
        // nothing is set yet.
        if (currVideo == null) {
            currVideo = fileList.get(curPagerPosition);
        }
        updateActionMenu(currVideo);
        verDownBtn.setOnClickListener(this);
        landDownBtn.setOnClickListener(this);
    }
    
    @Override
    protected void updateTitle(int position) {
        super.updateTitle(position);
        // Reads curPagerPosition, not the position argument, so callers must update it first, as
        // whenDeleteDone does.
        currVideo = fileList.get(curPagerPosition);
        updateActionMenu(currVideo);
    }
    
    /**
     * Filter and share need the downloaded local copy, so they show only when isDownloaded is
     * true. Download shows only when the file is not yet downloaded. The recycler is refreshed as
     * well.
     */
    protected void updateActionMenu(RemoteFile file) {
        if (file == null) {
            return;
        }
        VLog.v(TAG, "updateBottomMenu img:"+ file.remoteUrl);
        boolean isDownloaded = file.isDownloaded();
        landFilterBtn.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        verFilterBtn.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        landShareBtn.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        verShareBtn.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        landDownBtn.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
        verDownBtn.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
        recyclerAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(CameraEBusMsg msg) {
        VLog.v(TAG, "[[eventBus]], new msg received:" + msg.msgId);
        // Playback URLs and commands all depend on the connected device, so a disconnect closes
        // the player.
        if (msg.msgId == CameraEBusMsg.DEVICE_DISCONNECTED){
            toastLong(R.string.comm_msg_camera_disconnect);
            finish();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlbumMsg(AlbumEBusMsg msg) {
        // Events can still arrive after finish(); ignoring them avoids touching views that are
        // being torn down.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        VLog.v(TAG, "[[eventBus]], new msg received:" + msg.msgId);
        if (msg.msgId == AlbumEBusMsg.LOACL_RESOURCE_TRACk_FINISH){
            // Compares a VTrack built from the current video's URL with the finished track. The
            // current page's tag is the AbsPlayView set in getPlayerView, and it is told to check
            // the track.
            if (currVideo != null && new VTrack(currVideo.remoteUrl).equals(msg.param) ) {
                ((AbsPlayView)curPageView.getTag()).checkTrack();
            }
        }
    }
    
    @Override
    protected void onPreparePlayVideo(final String url) {
        // Only devices with GPS video support get a track fetched.
        if(!GpsUtils.isSupportGpsVideo(device, false)) {
            return;
        }
        // The track covers the video's span from startTime to startTime plus duration. An existing
        // track is not fetched again.
        final VTrack track= VTrack.newVTrack(device, currVideo.remoteUrl, currVideo.startTime, currVideo.startTime + currVideo.duration);
        if (track.exist()) {
            return;
        }
        new VRunnable("onPlayVideo_down_track_"+url) {
            @Override
            public void vrun() {
                // The connection is checked again on the worker thread, because it can drop
                // between scheduling and running.
                if (device != null && device.isConnected()) {
                    DalterexSDK.getModule(CameraService.class).deviceRouter.downloadTrack(device, track);
                }
            }
        }.start();
    }
    
    @Override
    protected String getVideoTimeShow(int position) {
        RemoteVideo file = fileList.get(position);
        // Formats the creation time as hours and minutes in the default locale.
        return dateFormat.format(file.createTime);
    }

    @Override
    protected String getSnapshotDestpath() {
        RemoteVideo file = fileList.get(curPagerPosition);
        return StorageMgr.USER_IMG_PATH + FileUtils.getFileNameNoEx(file.name) + "_snap.jpg";
    }
    
    @Override
    protected String getRecycleThumbPath(int position) {
        return fileList.get(position).getThumbnailLocalPath();
    }
    
    @Override
    protected boolean isDownloaded(int position) {
        return fileList.get(position).isDownloaded();
    }
    
    @Override
    protected void playVideo(final int position, final long startTime, final long delay) { 
        // device type 7 plays back through the live stream after a start command
        if (device != null && device.devType == 7) {
            // Sends the start command with currVideo's index off the main thread. Then, after the
            // given delay, it plays the device's live URL on the current page with the requested
            // start time. It returns without calling super.playVideo, and filePathList is not used
            // for this device type.
            final String playPath = device.streamLiveUrl;
            new VRunnable("start_playback") {
                @Override
                public void vrun() {
                    GoPlusCmd.startPlayback(currVideo.index);
                    RemoteVideoPlayerActivity.this.postDelayed( ()->{
                        ((AbsPlayView)curPageView.getTag()).playVideo(playPath, startTime, null);
                    }, delay);
                }
            }.start();
            return;
        } else {
            checkAndUpdatePathList(position);
        }
        
        super.playVideo(position, startTime, delay);
    }
    
    /**
     * A file downloaded after initFilePathList ran still has an http key. That slot is replaced
     * with the local URL so the base player opens the local copy. The comparison ignores case.
     */
    private void checkAndUpdatePathList(int position) { 
        RemoteVideo remoteFile = fileList.get(position);
        if (remoteFile.isDownloaded()) {
            if (filePathList.get(position).toLowerCase().startsWith("http")) {
                filePathList.set(position, remoteFile.localFile.getLocalUrl());
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the stop command on a worker thread after teardown to end playback started by the
        // type 7 branch of playVideo.
        if (device != null && device.devType == 7 ) {
            new VRunnable(" GoPlusCmd.stopPlayback") {
                @Override
                public void vrun() {
                    GoPlusCmd.stopPlayback();
                }
            }.start();
        }
    }
    
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.file_download_btn_lay 
            || id == R.id.landscape_file_download) {
            // Acts on the current page's file. Storage permission is requested first, and a denial
            // shows a toast instead of downloading.
            final RemoteVideo file = fileList.get(curPagerPosition);
            if (!file.isDownloaded()) {
                PermissionUtils.requestStoragePermission(this, ()->{
                    doDownload(file);
                }, ()->{
                    VToast.makeLong(R.string.request_permissions_result_tip);
                });
            } else {
                toastLong(R.string.file_list_item_downloaded);
            }
        }
    }
    
    @Override
    protected boolean isEnableSpeedX() {
        return true;
    }
    
    @Override
    protected void doFilter() {
        beforeDoAction();
        // Only reachable for downloaded files, because the filter button is hidden otherwise.
        // localFile is cast to VVideo, and its duration is multiplied by 1000 for the editor, so
        // 12 becomes 12000.
        VVideo file = (VVideo)fileList.get(curPagerPosition).localFile;
        Intent intent = new Intent(this, VideoEditActivity.class);
        String path = file.getLocalUrl();
        intent.putExtra("key_src_video_path", path);
        intent.putExtra("key_video_duration", file.getDuration() * 1000L);
        startActivity(intent);
    }
    
    @Override
    protected void doSumary() {
    }
    
    @Override
    protected void doShare() {
        VBaseFile file = fileList.get(curPagerPosition).localFile;
        DialogUitls.createShareDialog(this,  (file.getMediaType() == 1) ? ShareUtils.SHARE_TYPE_IMG : ShareUtils.SHARE_TYPE_VIDEO, ()-> {
            Uri url = Uri.parse("file://" + file.getLocalUrl());
            int title = (file.getMediaType() == 1) ? ShareUtils.SHARE_TYPE_IMG : ShareUtils.SHARE_TYPE_VIDEO;
            ShareViewLayout.ShareInfo shareInfo = new ShareViewLayout.ShareInfo(url, title, "");
            return shareInfo;
        }).show();
    }
    
    @Override
    protected void doDelete() {
        final DefaultDialog dialog = DialogUitls.createChoiceDlg(this, getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
        dialog.setSecondBtnText(getString(R.string.comm_btn_delete));
        dialog.setSecondBtnColor(R.color.color_EB1E1E);
        dialog.setSecondBtnTextClickListener(v -> {
            dialog.dismiss();
            // Guards against a position that no longer exists by the time the confirm button is
            // tapped.
            if (curPagerPosition < filePathList.size()) {
                beforeDoAction();
                // Reads curPagerPosition when the button is tapped. The file is found through
                // fileMap by its path key.
                final String fileUrl = filePathList.get(curPagerPosition);
                final List files = new ArrayList<>();
                files.add((RemoteFile) fileMap.get(fileUrl));
                new VTask<Object, Boolean>(){
                    @Override
                    protected Boolean doBackground(Object param) {
                        // dealDoubleCamDelFile receives the whole list together with the selection
                        // before deleteFile runs on the background thread.
                        albumService.remoteResService.dealDoubleCamDelFile(fileList, files);
                        boolean isSuccess = albumService.remoteResService.deleteFile(files, false, null);
                        return isSuccess;
                    }
                    
                    @Override
                    protected void doPost(Boolean result) {
                        // The task can finish after the activity is gone, so results are dropped
                        // then.
                        if (RemoteVideoPlayerActivity.this.isDestroyed()) {
                            return;
                        }
                        
                        if (result) {
                            // Removes by equality, then rebuilds the path list and the map so the
                            // indices line up again.
                            fileList.removeAll(files);
                            initFilePathList();
                            whenDeleteDone();
                        } else {
                            toastShort(R.string.comm_file_del_failed);
                        }
                    }
                }.start();
            } else {
                toastShort(R.string.album_con_deleted_file);
            }
        });
        dialog.show();
    }
    
    /**
     * Refreshes the pager and the list after a delete. It finishes when nothing is left. Otherwise
     * it clamps the page: deleting index 3 of 4 leaves 3 files, so the page becomes 2. It then
     * reselects and retitles, replays with start -1 after 50 ms, and redraws the highlighted
     * thumbnail 100 ms later.
     */
    @Override
    protected void whenDeleteDone() {
        toastShort(R.string.comm_file_del_done);
        itemDecoration.setItemCount(fileList.size());
        pagerAdapter.notifyDataSetChanged();
        recyclerAdapter.notifyDataSetChanged();
        if (filePathList.size() <= 0) {
            finish();
        } else {
            if (curPagerPosition >= filePathList.size() ) {
                curPagerPosition = filePathList.size() - 1;
            }
            pagerAdapter.notifyDataSetChanged();
            recyclerAdapter.notifyDataSetChanged();
            fileViewPager.setCurrentItem(curPagerPosition);
            updateTitle(curPagerPosition);

            playVideo(curPagerPosition, -1L, 50L);
            postDelayed(()->{
                updateRecyclerItemBackgroud();
            }, 100L);
        }
    }
    
    /**
     * Puts no extras in the intent. Instead, the chosen file becomes the only entry of the shared
     * tmpDownFileList, which leaves this activity's own copy in fileList untouched.
     */
    private void doDownload(RemoteVideo file) {
        beforeDoAction();
        Intent intent = new Intent(this, FileDownloadActivity.class);
        Bundle data = new Bundle();
        albumService.remoteResService.tmpDownFileList.clear();
        albumService.remoteResService.tmpDownFileList.add(file);
        intent.putExtras(data);
        startActivity(intent);
    }
    
    /**
     * Stops the player of each attached page before another screen opens or a delete runs. Only
     * children whose tag is an AbsPlayView, as set by getPlayerView, are stopped.
     */
    private void beforeDoAction() {
        if (fileViewPager != null) {
            int size = fileViewPager.getChildCount();
            for (int i = 0; i < size; i++) {
                View child = fileViewPager.getChildAt(i);
                Object obj = child.getTag();
                if (obj != null && obj instanceof AbsPlayView) {
                    ((AbsPlayView)obj).stop();
                    VLog.v(TAG, "stop PlayTextureView :"+i);
                }
            }
        }
    }

    /**
     * Builds one pager page. The play view uses hardware decoding with pause, looping and the play
     * button turned off. The root view's tag holds the play view, which curPageView and
     * beforeDoAction read. The controller is stored under its layout id key, marked as remote
     * play, and given speed control from isEnableSpeedX.
     */
    @Override
    protected View getPlayerView(ViewGroup container, LocalVideoPlayerActivity.VideoPagerAdapter videoPagerAdapter) {
        View view = LayoutInflater.from(this).inflate(R.layout.video_listitem_pager, container, false);
        AbsPlayView playView = view.findViewById(R.id.play_surface_view);
        if (isUseIjk) {
            playView.udpatePlayerLib(3);
        }
        playView.setCacheParentLayout(true);
        playView.setHwDecodeMode(true);
        playView.setSupportPause(false);
        playView.setPlayLoop(false);
        playView.setShowPlayBtn(false);
        view.setTag(playView);
        
        SimplePlayerControllerLayout playControlLay = view.findViewById(R.id.play_controller_layout);
        playControlLay.setOnScaleListener(videoPagerAdapter);
        playView.simplePlayerControllerLayout = playControlLay;
        playControlLay.setOsdOnShowListener(onPlayerOsdShowListener);
        playControlLay.setRemotePlay(true);
        playControlLay.setPlayerLib(playView.mediaPlayer);
        playControlLay.enableSpeedX(isEnableSpeedX());
        if (!isShowPlayCtrlMenu()) {
            playControlLay.hidePlayOperation();
        }
        view.setTag(R.id.play_controller_layout, playControlLay);
        return view;
    }

}
