/*
 * Streams a remote camera video file over RTSP and draws it on an OpenGL surface whose renderer is
 * the ffmpeg wrapper; the screen also offers delete, download and snapshot actions. onCreate binds
 * the views and hands the wrapper both the surface and a status handler. onResume reads the file
 * index and duration from the intent, registers a camera-reply handler and starts streaming on a
 * worker thread. Both handlers run on the main thread: one reacts to player status and video size,
 * the other parses camera replies and closes the screen on connection errors. onFinish stops
 * camera playback and the decoder and clears both handler queues before finishing.
 */
package com.dalterex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortenia.ffmpegLib.ffmpegWrapper;
import com.dalterex.app.R;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusUtils;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.utils.PermissionUtils;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.comnutils.utils.async.VTask;

import tortenia.com.GPCamLib.CamWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so a single onClick, switching on view id, serves every control
 * button and the video surface.
 */
public class GoplusPlayerActivity extends AbsActionbarActivity implements View.OnClickListener{
    private static final String TAG ="GoplusPlayerActivity";

    protected ViewGroup titleBar;
    protected TextView titleTv;
    protected ImageView backBtn;

    protected ViewGroup playActionLyout;
    public ProgressBar playCacheWait;
    private ImageView playBtn, switchScreenBtn;
    private GLSurfaceView mSurfaceView;

    protected ViewGroup portraitCtrlLayout;
    protected ViewGroup verDeleteBtn, verDownBtn, verSnapshotBtn;
    protected TextView  curTimeTv, totalTimeTv;

    protected ViewGroup landscapeCtrlLayout;
    protected ImageView landDownBtn, landSnapshotBtn;

    /**
     * Guards doSnapshot so only one snapshot task runs at a time; the task's doPost clears it
     * again.
     */
    protected boolean isSnapshoting = false;
    /**
     * Flipped by the play button while the player reports Playing and set to true by status
     * message 0; it picks the play or pause drawable.
     */
    protected boolean isPlaying = false;

    AlbumService albumService;
    RemoteFile remoteFile;
    /**
     * mLastClickTime is the debounce timestamp for isFastClick. fileDuration is the "FileTime"
     * extra, and -1 means unknown, which hides both time labels.
     */
    private long mLastClickTime,fileDuration;
    /**
     * Sent to the camera in GPCamSendStartPlayback to choose which file plays back.
     */
    private int fileIndex;

    private Context mContext;

    /**
     * Stays 0 until the status handler reads a valid resolution; while it is 0,
     * updateSurfaceViewSize falls back to a 16:9 ratio.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.TRANSPARENT, isPortrait());
        setContentView(R.layout.activity_goplus_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Sensor orientation lets device rotation change the layout, as well as the switch button.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        this.titleBar = findViewById(R.id.activity_title_bar);
        titleTv       = findViewById(R.id.tv_album_title);
        backBtn       = findViewById(R.id.btn_album_page_back);
        curTimeTv     = findViewById(R.id.tv_current_video_time);
        totalTimeTv   = findViewById(R.id.tv_total_video_time);

        mSurfaceView = findViewById(R.id.player_gl_surface);

        playActionLyout = findViewById(R.id.ll_player_action_layout);
        // The on-screen action layer starts hidden; showOrHideOsd toggles it.
        playActionLyout.setVisibility(View.GONE);

        playCacheWait   = findViewById(R.id.wait_progress);

        portraitCtrlLayout = findViewById(R.id.protrait_ctrl_menu);
        verDeleteBtn    = findViewById(R.id.file_delete_btn_lay);
        verDownBtn      = findViewById(R.id.file_download_btn_lay);
        verSnapshotBtn  = findViewById(R.id.file_snapshot_btn_lay);

        landscapeCtrlLayout = findViewById(R.id.landscape_ctrl_menu);
        landDownBtn     = findViewById(R.id.landscape_file_download);
        landSnapshotBtn = findViewById(R.id.landscape_file_snapshot);

        playBtn = findViewById(R.id.iv_pause_video);
        switchScreenBtn = findViewById(R.id.tv_play_screen_switch);

        mSurfaceView.setOnClickListener(this);
        playActionLyout.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        switchScreenBtn.setOnClickListener(this);

        verDeleteBtn.setOnClickListener(this);
        verSnapshotBtn.setOnClickListener(this);
        landSnapshotBtn.setOnClickListener(this);
        verDownBtn.setOnClickListener(this);
        landDownBtn.setOnClickListener(this);

        //1. do Media init
        mSurfaceView.setEGLContextClientVersion(2);
        // The GL client version must be set before setRenderer. The ffmpeg wrapper singleton is
        // the renderer, so it draws the decoded frames.
        mSurfaceView.setRenderer(ffmpegWrapper.getInstance());
        mSurfaceView.setKeepScreenOn(true);

        mContext = this;
        // Lets the wrapper post player status messages (what 0 and 4) to m_StatusHandler below.
        ffmpegWrapper.getInstance().SetViewHandler(m_StatusHandler);
    }

    /**
     * Does its work on a new thread so the camera commands and stream start stay off the main
     * thread. Order: stop any running decoder, ask the camera to restart streaming and start
     * playback of fileIndex, then open the RTSP URL built from the camera IP on port 8080.
     */
    private void playVideoStreaming(){
        VLog.v(TAG,"start to playback:"+fileIndex);
        Thread streamingThread = new Thread(()->{
            String rtspPath = String.format("rtsp://%s:8080/?action=stream", GoPlusUtils.getGoPlusIp());
            ffmpegWrapper.naStop();
            CamWrapper.getComWrapperInstance().GPCamSendRestartStreaming();
            CamWrapper.getComWrapperInstance().GPCamSendStartPlayback(fileIndex);
            ffmpegWrapper.getInstance();
            // Decoder options are passed as one semicolon-separated string, including a small
            // probesize of 4096.
            ffmpegWrapper.naInitAndPlay(rtspPath, "timeout=-1;stimeout=-1;probesize=4096");
        },"goplus_startplay");
        streamingThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The launching intent must carry extras. FileIndex defaults to 0 and FileTime defaults to
        // -1, meaning no duration.
        Bundle bundle = getIntent().getExtras();
        fileIndex = bundle.getInt("FileIndex", 0);
        fileDuration = bundle.getLong("FileTime",-1L);
        albumService  = DalterexSDK.getModule(AlbumService.class);
        // The file being shown comes from the album service's tmpFile, which must be set before
        // this screen opens; its name becomes the title.
        remoteFile = albumService.remoteResService.tmpFile;
        titleTv.setText(remoteFile.name);
        CamWrapper.getComWrapperInstance().SetViewHandler(m_FromWrapperHandler, 0);
        // Streaming mode and a 2000 ms buffering time are set before playVideoStreaming runs;
        // onFinish resets the buffering time to 0.
        ffmpegWrapper.naSetStreaming(true);
        ffmpegWrapper.naSetBufferingTime(2000L);
        // A known duration is multiplied by 1000 before formatting, so 90 becomes 90000.
        // updateTimer is then posted at once and reschedules itself.
        if(-1L != fileDuration){
            totalTimeTv.setText("/"+StringUtils.getSeekTime(fileDuration*1000L));
            m_StatusHandler.postDelayed(updateTimer,0L);
        }else {
            curTimeTv.setVisibility(View.INVISIBLE);
            totalTimeTv.setVisibility(View.INVISIBLE);
        }
        // Because this runs in onResume, every resume restarts the stream; playVideoStreaming
        // stops the previous decoder first.
        playVideoStreaming();

        mSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSurfaceView.onPause();
    }

    /**
     * Returns true when less than 5000 ms have passed since the last recorded call, and then it
     * does not update the timestamp. Example: a call at t returns false and records t; a call at
     * t+1000 returns true; a call at t+6000 returns false and records t+6000. A gap of 0 ms counts
     * as not fast.
     */
    private boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        if (0 < timeD && timeD < 5000) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // Both ids open the delete confirmation.
            case R.id.btn_title_album_delete:
            case R.id.file_delete_btn_lay:
                doDelete();
                break;
            case R.id.file_download_btn_lay:
            case R.id.landscape_file_download:
                // An already-downloaded file only gets a toast. Otherwise the download starts once
                // storage permission is granted, and a denial shows a tip toast.
                if (remoteFile.isDownloaded()) {
                    toastLong(R.string.file_list_item_downloaded);
                    break;
                }
                PermissionUtils.requestStoragePermission(this, ()->doDownload() ,()-> VToast.makeLong(R.string.request_permissions_result_tip));
                break;
            case R.id.file_snapshot_btn_lay:
            case R.id.landscape_file_snapshot:
                doSnapshot();
                break;

            case R.id.player_gl_surface:
                showOrHideOsd();
                break;

            case R.id.iv_pause_video:
                // While the player reports Playing, each press sends a camera pause and flips
                // isPlaying to choose the icon. In any other state the whole stream is restarted
                // through playVideoStreaming.
                if (ffmpegWrapper.naStatus() == ffmpegWrapper.ePlayerStatus.E_PlayerStatus_Playing.ordinal()){
                    isPlaying = !isPlaying;
                    CamWrapper.getComWrapperInstance().GPCamSendPausePlayback();
                    playBtn.setImageDrawable(mContext.getDrawable(isPlaying ? R.drawable.video_btn_play : R.drawable.video_btn_pause));
                }else {
                    this.playVideoStreaming();
                    playBtn.setImageDrawable(mContext.getDrawable(R.drawable.video_btn_play));
                }
                // Each press of the play button also toggles the on-screen layer.
                showOrHideOsd();
                break;

            case R.id.tv_play_screen_switch:
                showOrHideOsd();
                onActionOrientation(view);
                break;
        }
    }

    /**
     * Flips the action layer between VISIBLE and GONE. In landscape, the status bar, title bar and
     * landscape menu follow the new state; in portrait they are left as they are.
     */
    private void showOrHideOsd() {
        int nRet = playActionLyout.getVisibility();
        nRet = (View.VISIBLE ==nRet)?View.GONE:View.VISIBLE;
        playActionLyout.setVisibility(nRet);

        if(isLandscape()){
            showLandCtrlMenuButtons((View.VISIBLE == nRet), true);
        }
    }

    /**
     * The download list in the album service is replaced by this one file, and the intent bundle
     * stays empty, so the download screen works from that list. onActionBack then rotates to
     * portrait in landscape, or closes the player in portrait.
     */
    private void doDownload() {
        Intent intent = new Intent(this, FileDownloadActivity.class);
        Bundle bundle = new Bundle();
        albumService.remoteResService.tmpDownFileList.clear();
        albumService.remoteResService.tmpDownFileList.add(remoteFile);
        intent.putExtras(bundle);
        startActivity(intent);
        onActionBack(null);
    }

    /**
     * Asks for confirmation, then deletes the file on a VTask background thread. doPost does
     * nothing if the activity is already destroyed; on success it closes through onActionBack, and
     * on failure it only toasts.
     */
    protected void doDelete() {
        DefaultDialog dialog = DialogUitls.createChoiceDlg(this, getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
        dialog.setSecondBtnText(getString(R.string.comm_btn_delete));
        dialog.setSecondBtnColor(R.color.color_EB1E1E);
        dialog.setSecondBtnTextClickListener(view1 -> {
            dialog.dismiss();
            new VTask<Object, Boolean>() {
                @Override
                protected Boolean doBackground(Object params) {
                    List<RemoteFile> delFileList = new ArrayList<>();
                    delFileList.add(remoteFile);
                    return albumService.remoteResService.deleteFile(delFileList, false, null);
                }

                @Override
                protected void doPost(Boolean state) {
                    if (isDestroyed()) {
                        return;
                    }
                    if (state) {
                        toastShort(R.string.comm_file_del_done);
                        onActionBack(null);
                    } else {
                        toastShort(R.string.comm_file_del_failed);
                    }
                }
            }.start();
        });
        dialog.show();
    }

    protected void doSnapshot(){
        if (isSnapshoting) {return;}
        // The file name is a local timestamp with its zone offset, ending in "_snap.jpg", under
        // the user image path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMdd-HHmmssZ", Locale.getDefault());
        isSnapshoting = true;
        String destPath = StorageMgr.USER_IMG_PATH+sdf.format(System.currentTimeMillis())+"_snap.jpg";
        new VTask<Void, Boolean>() {
            @Override
            protected Boolean doBackground(Void input) {
                ffmpegWrapper.getInstance();
                // A return of 0 counts as success; the saved path is then registered with the
                // local resource service in doPost.
                int snapState = ffmpegWrapper.naSaveSnapshot(destPath);

                return snapState == 0;
            }

            @Override
            protected void doPost(Boolean state) {
                if (state) {
                    toastShort(R.string.comm_btn_snapshot_success);
                    albumService.localResService.newFileSave(destPath);
                } else {
                    toastShort(R.string.comm_btn_snapshot_failed);
                }
                isSnapshoting = false;
            }
        }.start();
    }

    /**
     * Switches to the opposite of the current orientation.
     */
    public void onActionOrientation(View view) {
        if(isLandscape()){
            setOrientationPortrait();
        }else {
            setOrientationLandscape();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setStatusBarColor(Color.TRANSPARENT, isPortrait());
        updateOrientation();
        ImageView switchScreenBtn = findViewById(R.id.tv_play_screen_switch);
        if(null != switchScreenBtn)
            switchScreenBtn.setImageResource((isLandscape())?R.drawable.video_btn_recovery02: R.drawable.video_btn_recovery);
    }

    /**
     * Portrait shows the portrait menu, hides the landscape menu, keeps the title bar and uses a
     * dark title on a clear bar. Landscape hides the portrait menu and, through
     * showLandCtrlMenuButtons(false, true), the title bar, landscape menu and status bar, then
     * uses a white title on a gray bar.
     */
    private void updateOrientation() {
        if(isPortrait()) {
            portraitCtrlLayout.setVisibility(View.VISIBLE);
            showLandCtrlMenuButtons(true,false);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(0);
            titleTv.setTextColor(getColor(R.color.color_2b2f33));
            backBtn.setImageResource(R.drawable.common_nav_back_black);
        }else {
            portraitCtrlLayout.setVisibility(View.GONE);
            showLandCtrlMenuButtons(false, true);
            titleTv.setTextColor(getColor(R.color.white_full));
            backBtn.setImageResource(R.drawable.common_nav_back_white);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(R.drawable.round_gray_preview_action);
        }

        updateSurfaceViewSize();
    }

    /**
     * In portrait the width is the screen width and the height keeps the video's aspect ratio,
     * multiplying before dividing. Example: width 1080 and video 1280x720 give 720*1080/1280 =
     * 607; with no size known, 1080*9/16 also gives 607. In landscape the surface fills its
     * parent.
     */
    private void updateSurfaceViewSize(){
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mSurfaceView.getLayoutParams();

        if(isPortrait()){
            layoutParams.width = DisplayUtils.getDisplaySize(this).widthPixels;
            if(videoHeight != 0 && videoWidth != 0){
                layoutParams.height= videoHeight * layoutParams.width/videoWidth;
            }else {
                layoutParams.height= layoutParams.width *9/16;
            }
            layoutParams.topMargin = 0;
        }else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height= ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.topMargin = 0;
        }
        VLog.v(TAG,"update surfaceview size,width:"+layoutParams.width+",height:"+layoutParams.height);
        mSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * With fullscreen, the status bar, title bar and landscape menu all follow buttonVisible.
     * Without it, the status bar and title bar are shown and the landscape menu is hidden,
     * whatever buttonVisible is.
     */
    protected void showLandCtrlMenuButtons(boolean buttonVisible,boolean fullscreen) {
        if(fullscreen) {
            setStatusBarVsibility(buttonVisible);
            titleBar.setVisibility((buttonVisible)? View.VISIBLE: View.GONE);
            landscapeCtrlLayout.setVisibility((buttonVisible)? View.VISIBLE: View.GONE);
        }else{
            setStatusBarVsibility(true);
            titleBar.setVisibility(View.VISIBLE);
            landscapeCtrlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * In landscape, the back action returns to portrait instead of leaving; the system back key
     * always goes through onFinish.
     */
    @Override
    public void onActionBack(View view) {
        if (isLandscape()) {
            onActionOrientation(view);
        } else {
            onFinish();
        }
    }

    @Override
    public void onBackPressed() {
        onFinish();
    }

    /**
     * Only CmdType, CmdMode, CmdID and Data are used. Type 2 logs which command or mode completed,
     * and type 3 decodes an error code.
     */
    private void ParseGPCamStatus(Bundle data){
        data.getInt("CmdIndex");
        int mCmdType  = data.getInt("CmdType");
        int mCmdMode  = data.getInt("CmdMode");
        int mCmdID    = data.getInt("CmdID");
        data.getInt("DataSize");
        byte[] mData= data.getByteArray("Data");

        if (mCmdType == 2) {
            switch (mCmdMode) {
                case 0:
                    switch (mCmdID){
                        case 0:
                            VLog.v(TAG,"done: GPSOCK_General_CMD_SetMode ... ");
                            break;
                        case 1:
                            VLog.v(TAG,"done: GPSOCK_General_CMD_GetDeviceStatus ... ");
                            break;
                        case 2:
                            VLog.v(TAG,"done: GPSOCK_General_CMD_GetParameterFile ... ");
                            break;
                        case 4:
                            VLog.v(TAG,"done: GPSOCK_General_CMD_RestartStreaming ... ");
                            break;
                    }
                    break;
                case 1:
                    VLog.v(TAG,"GPSOCK_MODE_Record ... ");
                    break;
                case 2:
                    VLog.v(TAG, "GPSOCK_MODE_CapturePicture ... ");
                    break;
                case 3:
                    VLog.v(TAG, "GPSOCK_MODE_Playback ... ");
                    break;
                case 4:
                    VLog.v(TAG, "GPSOCK_MODE_Menu ... ");
                    break;
                case 255:
                    VLog.v(TAG, "GPSOCK_MODE_Vendor ... ");
                    break;
            }
        }
        else if (mCmdType == 3) {
            // The error is a little-endian 16-bit value from the first two bytes, so Data must
            // hold at least two. For example, bytes 0xC0 and 0xFF give 0xC0 + 0xFF00 = 0xFFC0.
            // Lost-connection and socket-closed errors close the player; the others are only
            // logged.
            int mError = (mData[0] & 0xFF) + ((mData[1] & 0xFF) << 8);
            switch (mError) {
                case 0xFFC0:
                    VLog.e(TAG, "Error_LostConnection ...");
                    onFinish();
                    break;
                case 0xFFC1:
                    VLog.e(TAG, "Error_SocketClosed ... ");
                    onFinish();
                    break;
                case 0xFFF7:
                    VLog.e(TAG, "Error_FullStorage ... ");
                    break;
                case 0xFFF8:
                    VLog.e(TAG, "Error_GetThumbnailFail ... ");
                    break;
                case 0xFFF9:
                    VLog.e(TAG, "Error_GetFileListFail ... ");
                    break;
                case 0xFFFA:
                    VLog.e(TAG, "Error_WriteFail ... ");
                    break;
                case 0xFFFB:
                    VLog.e(TAG, "Error_NoStorage ... ");
                    break;
                case 0xFFFC:
                    VLog.e(TAG, "Error_ModeError ... ");
                    break;
                case 0xFFFD:
                    VLog.e(TAG, "Error_RequestTimeOut ... ");
                    break;
                case 0xFFFE:
                    VLog.e(TAG, "Error_InvalidCommand ... ");
                    break;
                case 0xFFFF:
                    VLog.e(TAG, "Error_ServerIsBusy ... ");
                    break;
            }
        }
    }

    /**
     * Shows the decoder position divided by 1000 and reposts itself every 500 ms on
     * m_StatusHandler; it stops only when onFinish clears that handler's queue.
     */
    protected Runnable updateTimer = new Runnable()
    {
        public void run()
        {
            ffmpegWrapper.getInstance();
            int curTime =(int)( ffmpegWrapper.naGetPosition()/1000);
            curTimeTv.setText(StringUtils.getSeekTime(curTime));

            m_StatusHandler.postDelayed(this, 500);
        }
    };

    /**
     * The buffering time is reset before the debounce check, so even a repeated call resets it,
     * but a second call within 5 s returns early. Otherwise it stops camera playback, blocks this
     * thread for 300 ms, stops the decoder, drops pending handler work (including updateTimer) and
     * finishes.
     */
    private void onFinish(){
        VLog.v(TAG,"Finish ...");
        ffmpegWrapper.naSetBufferingTime(0L);
        if (isFastClick()){
            return;
        }
        super.onBackPressed();
        CamWrapper.getComWrapperInstance().GPCamClearCommandQueue();
        VLog.v(TAG, "GPCamSendStopPlayback ...");
        CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
        VThreadUtil.sleep(300L);
        ffmpegWrapper.naStop();
        if (null != m_StatusHandler){
            m_StatusHandler.removeCallbacksAndMessages(null);
        }
        if (null != m_FromWrapperHandler){
            m_FromWrapperHandler.removeCallbacksAndMessages(null);
        }

        finish();
    }

    /**
     * Message 0 hides the buffering spinner, shows the play icon and sets isPlaying. It reads the
     * resolution only while videoWidth is 0 and resizes the surface only for two positive values.
     * Message 4 shows the spinner again.
     */
    private final Handler m_StatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                playCacheWait.setVisibility(View.GONE);
                playBtn.setImageDrawable(mContext.getDrawable(R.drawable.video_btn_play));
                isPlaying = true;
                if(0 == videoWidth){
                    int[] nVideoSize = ffmpegWrapper.naGetVideoRes();
                    if (null != nVideoSize && nVideoSize.length == 2 && nVideoSize[0] > 0 && nVideoSize[1] > 0) {
                        videoWidth = nVideoSize[0];
                        videoHeight= nVideoSize[1];
                        updateSurfaceViewSize();
                    }
                }
            } else if (msg.what == 4) {
                playCacheWait.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Registered with CamWrapper in onResume; message 0 carries the Bundle that ParseGPCamStatus
     * reads.
     */
    private final Handler m_FromWrapperHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0)
                ParseGPCamStatus(msg.getData());
        }
    };

}
