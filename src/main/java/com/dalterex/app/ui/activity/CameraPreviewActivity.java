/*
 * Runs the live camera preview screen for the single device that CameraService reports as the
 * stick device. The player is built in initData from per-device settings, started on each resume
 * and stopped on each pause. The user can take snapshots, start or stop recording, switch work
 * mode, mirror, switch camera, toggle the mic, lock the current video, or leave for the album or
 * settings. Most of these actions are serialised by the isAllowedOptionMenu busy flag: it is
 * cleared on entry and set again when the VTask finishes, with network work in doBackground and
 * view updates in doPost. Device events arrive over EventBus on the main thread and refresh the
 * recording, battery, mic, SD card and camera-count views.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.custom.impl.soc.WeiMiUtils;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusCmd;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiUtils;
import com.dalterex.app.core.custom.impl.soc.jieli.JieliMgr;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.libs.MediaPlayerFactory;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.ErrCode;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;
import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;
import com.dalterex.app.ui.activity.player.IPlayerUiCallback;
import com.dalterex.app.ui.activity.player.PreviewPlayerController;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;
import com.dalterex.app.ui.widget.dialogs.MyLoadingView;
import com.dalterex.app.ui.widget.dialogs.WaitingDialog;
import com.dalterex.app.ui.widget.imageview.RecycledImageView;
import com.dalterex.app.ui.widget.sport.views.VerticalPanelView;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.comnutils.utils.async.VTask;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.player.abs.IPreviewPlayerLib;
import com.dalterex.libs.player.surface.RtspMcoderPlayerLib;
import com.dalterex.libs.player.utils.VPlayerUtil;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.vlc.EventHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraPreviewActivity extends AbsPlayerUiActivity<PreviewPlayerController> {
    /**
     * Preference key for a stored boolean. updateGuide reads it with a default of true, so the
     * album guide keeps appearing until onActionGuideAlbum stores false.
     */
    private static final String need_guide_into_camera_album_tag = "need_guide_into_camera_album_tagboolean";

    /**
     * Busy flag shared by most action handlers: each handler refuses to run while it is false,
     * sets it false, and its background task sets it true again when done. onResume clears it
     * until the preview has started. It is also written from a background VRunnable after
     * recording, so it is not written only on the main thread.
     */
    private boolean isAllowedOptionMenu = true;

    private RelativeLayout mediaLayout;
    private LinearLayout surfaceLayout;
    private RecycledImageView surfaceThumb;
    private SurfaceView surfaceView;
    private AbsPlayerLib playerLib;
    private PreviewPlayerController playerCtrl;
    private RelativeLayout loadingLayout;
    private View statusRecordLayout;
    private ImageView normalRecord;
    private ImageView sensorRecord;
    private View recStausView;
    private View unrecStausView;
    private TextView previewResWarnTxt;

    private View headLogoLayout;
    private ImageView headLogo;
    private TextView headTfFormatPromp;

    private ImageView micSwitchVer;
    private ImageView micSwitchHor;

    private View videoMirrorLayoutHor;
    private View videoMirrorLayoutVer;

    private ImageView recordBtnVer;
    private ImageView recordBtnHor;

    private SoundPool mSoundPool;
    /**
     * Stays -1 until initData loads the shutter sound. The id is then reused for every snapshot
     * and unloaded in onDestroy.
     */
    private int snapshotSoundId = -1;

    private RelativeLayout actionBarLandscapeLayout;
    private ImageView snapshotThumb;

    private ImageView recProgressHor;
    private ImageView recProgressVer;
    private ImageView snapshotProgressHor;
    private ImageView snapshotProgressVer;

    private ViewGroup snapshotLayoutsHor;
    private ViewGroup snapshotLayoutsHev;

    private ImageView switchFullDisplayBtnHor;
    private ImageView switchCameraBtnHor;
    private ImageView switchCameraBtnVer;

    /**
     * Set false in the first onResume task's doPost. As a result, the extra logon and the
     * mic-state query in that task run only on the first resume after creation.
     */
    private boolean isFirstShow = true;
    /**
     * Both manual flags are raised while a mic switch runs. onDeviceMsgReceive then ignores the
     * record-status and mic-status events that the switch's own stop/restart recording and mic
     * command produce.
     */
    private boolean isOperatingRecMannual = false;
    private boolean isOperatingMicMannual = false;

    /**
     * Whether the landscape overlay controls are shown. A tap on the surface flips it, and
     * updateOrientation resets it to false on each switch to landscape.
     */
    private boolean isLandscapeMenuShow = true;
    private LinearLayout snapAndRecAreaHor;

    private CameraService cameraService;

    private VerticalPanelView sportPanel;
    private View noSportPanel;
    /**
     * Private and never reassigned in this class, so every check against it takes the
     * sport-panel-shown branch.
     */
    private boolean isSportShow = true;
    private ImageView snapshotProgressSport;
    private ViewGroup snapshotLayoutsSport;
    private ImageView recProgressSport;
    private ImageView recordBtnSport;

    /**
     * Taken once from CameraService in onCreate. Every command, status read and view decision in
     * this activity uses this device, so it must be set before initView runs.
     */
    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview_mufu);

        headLogoLayout = findViewById(R.id.head_logo_layout);
        // The sport panel container is shown unconditionally. Whether the panel itself or the
        // no-sport placeholder is visible is decided later from isSportShow.
        findViewById(R.id.sport_panel_layout).setVisibility(View.VISIBLE);
        sportPanel = findViewById(R.id.sport_panel);
        cameraService = DalterexSDK.getModule(CameraService.class);
        device = cameraService.getStickDevice();

        initView();
        initData();
        new VRunnable("logon") {
            @Override
            public void vrun() {
                cameraService.cmdSender.logon(device);
            }
        }.start();
        EventBus.getDefault().register(this);
    }

    /**
     * Binds the views and sets their first visibility from device capabilities and app mode.
     * Controls that come in landscape and portrait copies show the copy that matches the current
     * orientation.
     */
    private void initView() {
        mediaLayout = findViewById(R.id.rl_media_layout);
        surfaceLayout = findViewById(R.id.ll_surface_layout);
        loadingLayout = findViewById(R.id.rl_media_loading_layout);
        MyLoadingView loadingProgress = findViewById(R.id.wait_progress);
        loadingProgress.setTextVisibility(View.GONE);
        surfaceView = findViewById(R.id.surface_view);
        surfaceThumb = findViewById(R.id.iv_surface_thumb);
        snapAndRecAreaHor = findViewById(R.id.iv_snapshot_rec_hor);

        previewResWarnTxt = findViewById(R.id.preview_res_warn_txt);
        // The preview-resolution warning text is shown in only one app mode.
        previewResWarnTxt.setVisibility(DalterexSDK.appMode == AppMode.fitcamx ? View.VISIBLE : View.GONE);

        noSportPanel = findViewById(R.id.no_sport_panel_layout);
        headLogo = findViewById(R.id.iv_head_logo);
        headTfFormatPromp = findViewById(R.id.tv_head_sdcard_format_promp);

        micSwitchVer = findViewById(R.id.iv_mic_ver);
        micSwitchHor = findViewById(R.id.iv_mic_hor);

        recordBtnVer = findViewById(R.id.iv_record_ver);
        recordBtnHor = findViewById(R.id.iv_record_hor);
        recordBtnSport = findViewById(R.id.iv_record_sport);

        snapshotThumb = findViewById(R.id.iv_snapshot_thumb);

        switchCameraBtnHor = findViewById(R.id.switch_camera_btn_hor);
        switchCameraBtnVer = findViewById(R.id.switch_camera_btn_ver);

        device.params.getCamCount(device);

        videoMirrorLayoutVer = findViewById(R.id.preview_mirror_layout_ver);
        videoMirrorLayoutHor = findViewById(R.id.preview_mirror_layout_hor);
        // Each of the mirror and mic controls exists as a horizontal and a vertical copy. When the
        // feature applies, only the copy matching the current orientation is made visible.
        // updateOrientation repeats this choice after rotation.
        videoMirrorLayoutHor.setVisibility(SocUtils.showPreviewMirrorBtn(device) && isLandscape() ? View.VISIBLE : View.GONE);
        videoMirrorLayoutVer.setVisibility(SocUtils.showPreviewMirrorBtn(device) && !isLandscape() ? View.VISIBLE : View.GONE);
        micSwitchVer.setVisibility(isShowMicIcon() && !isLandscape() ? View.VISIBLE : View.GONE);
        micSwitchHor.setVisibility(isShowMicIcon() && isLandscape() ? View.VISIBLE : View.GONE);

        snapshotLayoutsHor = findViewById(R.id.layout_snapshot_hor);
        snapshotProgressHor = findViewById(R.id.iv_snapshot_progress_hor);
        snapshotLayoutsHev = findViewById(R.id.layout_snapshot_ver);
        snapshotProgressVer = findViewById(R.id.iv_snapshot_progress_ver);

        snapshotLayoutsSport = findViewById(R.id.iv_snapshot_sport);
        snapshotProgressSport = findViewById(R.id.iv_snapshot_progress_sport);

        recProgressHor = findViewById(R.id.iv_rec_progress_hor);
        recProgressVer = findViewById(R.id.iv_rec_progress_ver);
        recProgressSport = findViewById(R.id.iv_rec_progress_sport);
        statusRecordLayout = findViewById(R.id.record_status_layout);
        normalRecord = findViewById(R.id.iv_record_normal_status);
        sensorRecord = findViewById(R.id.iv_record_sensor_status);
        // Starts from the cached sensor-record state. DEVICE_SENSOR_RECORD_STATUS_CHANGE events
        // keep it current afterwards.
        sensorRecord.setVisibility(device.recordInfo.isSensorRecOn ? View.VISIBLE : View.GONE);
        unrecStausView = findViewById(R.id.rec_status_unrecord);
        recStausView = findViewById(R.id.rec_status_record);

        // Hides the landscape and portrait record controls and the portrait divider when the
        // device's function set has no record control. The sport-panel record button is left as it
        // is.
        if (!AppLib.getInstance().funcMgr.getDevFunctions(device).isSupportRecCtrl()) {
            findViewById(R.id.layout_rec_hor).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver_line).setVisibility(View.GONE);
        }
        actionBarLandscapeLayout = findViewById(R.id.acitonbar_layout_hor);
        // The video-lock controls and their divider are shown only when the device's function set
        // allows locking videos.
        if (AppLib.getInstance().funcMgr.getDevFunctions(device).isCanLockDevVideo) {
            findViewById(R.id.layout_video_lock_ver).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_rec_ver_line2).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_video_lock_hor).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_video_lock_ver).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver_line2).setVisibility(View.GONE);
            findViewById(R.id.layout_video_lock_hor).setVisibility(View.GONE);
        }
    }

    /**
     * Sends a synchronous request for all config values on a background thread, then reads the
     * camera count from the params. The switch-camera buttons are only turned on when there is
     * more than one camera; with one camera their visibility is left unchanged, unlike the
     * DEV_CAM_NUM_STATUS_CHANGED handler, which hides them.
     */
    private void updateSwitchCameraVisible() {
        new VTask<Object, RspMsg>() {
            @Override
            protected RspMsg doBackground(Object o) {
                return RemoteOptor.synSendCtrlCmd(device, AbsApi.Config_All_Items_Value);
            }

            @Override
            protected void doPost(RspMsg msg) {
                // Every doPost in this class that touches views first returns when the activity is
                // finishing or destroyed. A background command can outlive the screen, and
                // onDestroy nulls playerCtrl.
                if (isDestroyed() || isFinishing()) return;
                int cnt = device.params.getCamCount(device);
                if (cnt > 1) {
                    switchCameraBtnHor.setVisibility(isLandscape() || isSportShow ? View.VISIBLE : View.GONE);
                    switchCameraBtnVer.setVisibility(!isLandscape() ? View.VISIBLE : View.GONE);
                }
            }
        }.start();
    }

    /**
     * Sets the titles, loads the shutter sound, then builds and configures the player before
     * wrapping it in the controller. The controller must exist before updateOrientation runs,
     * because that method passes the media layout size to playerCtrl only when it is non-null.
     */
    private void initData() {
        ((TextView) findViewById(R.id.tv_title_hor)).setText(device.deviceName);
        ((TextView) findViewById(R.id.tv_title_ver)).setText(device.deviceName);

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        // Allows up to three simultaneous streams. SoundPool.load is asynchronous, so a snapshot
        // taken before loading finishes plays no sound.
        mSoundPool = new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(audioAttributes).build();
        snapshotSoundId = mSoundPool.load(this, R.raw.snapshot, 1);
        boolean isSupportSnapshot = SocUtils.isSupportSnapshot(device);
        // The snapshot buttons in all three control sets (landscape, portrait and sport) follow
        // one capability check.
        snapshotLayoutsHor.setVisibility(isSupportSnapshot ? View.VISIBLE : View.GONE);
        snapshotLayoutsHev.setVisibility(isSupportSnapshot ? View.VISIBLE : View.GONE);
        snapshotLayoutsSport.setVisibility(isSupportSnapshot ? View.VISIBLE : View.GONE);
        sportPanel.setVisibility(isSportShow ? View.VISIBLE : View.GONE);
        noSportPanel.setVisibility(!isSportShow ? View.VISIBLE : View.GONE);

        if (WeiMiUtils.isHideGpsMap(device)) {
            sportPanel.hideMapOnlyBattery();
        }

        // The player implementation is chosen by the preview player type that SocUtils reports for
        // this device.
        playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, this, SocUtils.getPreviewPlayerType(device));
        playerLib.playMode = 0;
        if (playerLib instanceof RtspMcoderPlayerLib) {
            // When the factory returns an RtspMcoderPlayerLib, its demux sink is registered as the
            // singleton manager's data listener, so that manager's demuxed stream data reaches
            // this player.
            JieliMgr.getInstance().simpleDemuxDataListener = ((RtspMcoderPlayerLib) playerLib).getSimpleDemuxDataSinker();
        }
        // Transport is TCP unless the device uses UDP preview.
        playerLib.useTcp = !SocUtils.isUseUdpPreview(device);
        playerLib.useLowDelay = SocUtils.isUseLowDelayPreview(device);
        // Large-buffer devices get the larger frame cache (30, 5, 30) and all others the smaller
        // one (6, 3, 6). _onActionRec switches large-buffer devices between these same two
        // settings when recording starts or stops.
        if (SocUtils.isLargeBuffer(device)) {
            ((IPreviewPlayerLib) playerLib).setCachaBtimapFrame(30, 5, 30);
        } else {
            ((IPreviewPlayerLib) playerLib).setCachaBtimapFrame(6, 3, 6);
        }

        playerLib.setCurAspectRatio(2);
        playerLib.setShowSurfaceViewBottom(true);
        // The activity is passed both as context and as the third argument. It receives the player
        // events handled in onPlayerBuffering, onPlayerOutput, onPlayerEnd and onPlayerError.
        playerCtrl = new PreviewPlayerController(this, playerLib, this);

        updateOrientation();

        // 点击切换横屏右边全屏模式
        surfaceLayout.setOnClickListener((v) -> {
            // Taps only matter in landscape, where they show or hide the overlay controls. In
            // portrait they are ignored.
            if (isLandscape()) {
                isLandscapeMenuShow = !isLandscapeMenuShow;
                landscapeShowMenu(isLandscapeMenuShow);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only rotates to portrait. In portrait it shows a wait dialog, stops
        // the preview synchronously and logs out on a background task, and only then lets the base
        // class handle back. onDestroy sends a second logout.
        if (isLandscape()) {
            setOrientationPortrait();
        } else {
            WaitingDialog dialog = WaitingDialog.createGeneralDialog(CameraPreviewActivity.this, getString(R.string.comm_wait_simple), true);
            dialog.show(10);
            new VTask<Object, Boolean>("stop_preview_icath") {
                @Override
                protected Boolean doBackground(Object o) {
                    VLog.v(TAG, "leave page stop preview first.");
                    stopAndWaitPreview();
                    cameraService.cmdSender.logout(device);

                    return true;
                }

                @Override
                protected void doPost(Boolean result) {
                    if (isDestroyed() || isFinishing()) return;
                    dialog.dismiss();
                    CameraPreviewActivity.super.onBackPressed();
                    isAllowedOptionMenu = true;
                }
            }.start();
        }
    }

    /**
     * Click handler that flips between portrait and landscape. It ignores the busy flag, since
     * rotation sends no device command.
     */
    public void onActionOrientation(View view) {
        if (isLandscape()) {
            setOrientationPortrait();
        } else {
            setOrientationLandscape();
        }
    }

    /**
     * Toggles the work mode: a current mode of 0 requests 1, and any other value requests 0. The
     * caller must already have cleared isAllowedOptionMenu, and both paths set it again. If the SD
     * card cannot work, it toasts the reason and returns without running actionWhenDone. Otherwise
     * preview is stopped around the switch, except for device type 7, and actionWhenDone runs only
     * when the switch returns true.
     */
    private void _workModeSwitch(Runnable actionWhenDone) {
        dialog = WaitingDialog.createGeneralDialog(CameraPreviewActivity.this, getString((cameraService.curWorkMode == 0) ? R.string.comm_msg_mode_rec_success : R.string.comm_msg_mode_photo_success), true);
        dialog.show(10);

        if (!device.status.isSDCanWork()) {
            if (device.status.isSDExpNeedFormat()) {
                toastShort(R.string.comm_lable_sdcard_exp);
            } else {
                toastShort(R.string.comm_lable_sdcard_error);
            }
            dialog.dismiss();
            isAllowedOptionMenu = true;
        } else {
            new VTask() {
                @Override
                protected Object doBackground(Object o) {
                    // Device type 7 keeps its preview running through the mode switch. All other
                    // types stop it here and restart it in doPost.
                    if (device.devType != 7) playerCtrl.toStop();
                    return cameraService.swithchWorkMode(device, (cameraService.curWorkMode == 0) ? 1 : 0);
                }

                @Override
                protected void doPost(Object o) {
                    if (isDestroyed() || isFinishing()) return;
                    if (device.devType != 7) playerCtrl.toPlayLive(device);
                    dialog.dismiss();
                    isAllowedOptionMenu = true;

                    // The switch result is read as a Boolean. Only true leads to the success toast
                    // and the queued action.
                    boolean isSuccess = (Boolean) o;
                    if (isSuccess) {
                        if (cameraService.curWorkMode == 0) {
                            toastShort(R.string.comm_msg_mode_photo_success);
                        } else {
                            toastShort(R.string.comm_msg_mode_rec_success);
                        }

                        actionWhenDone.run();
                    } else {
                        toastShort(R.string.comm_msg_mode_switch_failed);
                    }
                }
            }.start();
        }
    }

    /**
     * The synchronized modifier and the busy flag stop double taps. A uiHistoryStatus other than
     * -1 means an album or settings transition has recorded the record state and not cleared it
     * yet, so recording is refused. Advance devices and device type 7 must be in work mode 1 to
     * record. For example, with curWorkMode 0 the mode is switched first and _onActionRec runs
     * only if the switch succeeds.
     */
    public synchronized void onActionRecord(final View view) {
        if (!isAllowedOptionMenu || device.recordInfo.uiHistoryStatus != -1) {
            toastShort(R.string.comm_wait_simple);
            return;
        }
        isAllowedOptionMenu = false;
        if ((HisiUtils.isHisiAdvanceDevice(device) || device.devType == 7) && cameraService.curWorkMode != 1) {
            _workModeSwitch(() -> _onActionRec(view));
        } else {
            _onActionRec(view);
        }
    }

    /**
     * Same gating as recording, but snapshots need work mode 0 on advance devices and device type
     * 7. The uiHistoryStatus check is not applied here.
     */
    public synchronized void onActionSnapshot(final View view) {
        if (!isAllowedOptionMenu) {
            toastShort(R.string.comm_wait_simple);
            return;
        }
        isAllowedOptionMenu = false;
        if ((HisiUtils.isHisiAdvanceDevice(device) || device.devType == 7) && cameraService.curWorkMode != 0) {
            _workModeSwitch(() -> _onActionSnapshot(view));
        } else {
            _onActionSnapshot(view);
        }
    }

    /**
     * Takes the current preview frame for the thumbnail. If the frame is null it falls back to the
     * service's cached bitmap; otherwise it refreshes that cache. After the SD check it shows the
     * spinner on the tapped button and plays the shutter sound at once. takePhoto then runs in the
     * background, and on success the frame flies into the thumbnail through showSnapshotAnimation.
     * The busy flag is set again on every path.
     */
    private void _onActionSnapshot(final View view) {
        Bitmap previewBitmap = playerCtrl.getPreviewBitmap();
        Bitmap bitmap = null;
        if (previewBitmap == null) {
            bitmap = cameraService.cachePriviewBitmap;
        } else {
            cameraService.updatePreviewCachedBitmap(previewBitmap);
            bitmap = previewBitmap;
        }
        if (!device.status.isSDCanWork()) {
            if (!device.status.isSDCanWork()) {
                if (device.status.isSDExpNeedFormat()) {
                    toastShort(R.string.comm_lable_sdcard_exp);
                } else {
                    toastShort(R.string.comm_lable_sdcard_error);
                }
            }
            isAllowedOptionMenu = true;
            return;
        }

        // The tapped view's id decides which of the three spinners runs. doPost uses the same id
        // to stop it, and sends any unmatched id to the sport spinner.
        if (view.getId() == R.id.iv_snapshot_hor) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            snapshotProgressHor.setAnimation(animation);
            snapshotProgressHor.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_snapshot_ver) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            snapshotProgressVer.setAnimation(animation);
            snapshotProgressVer.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_snapshot_sport) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            snapshotProgressSport.setAnimation(animation);
            snapshotProgressSport.setVisibility(View.VISIBLE);
        }

        // Warns when a snapshot is taken while not recording on devApiType 1 devices. The snapshot
        // still proceeds.
        if (!device.recordInfo.isStarted && device.devApiType == 1) {
            toastShort(R.string.comm_msg_rec_when_snapshot);
        }

        playSnapshotSound();
        // Copied into an effectively final local so the anonymous task can capture it.
        Bitmap finalBitmap = bitmap;
        new VTask() {
            @Override
            protected Object doBackground(Object o) {
                RspMsg rspMsg = cameraService.takePhoto(device);
                // The one-second wait keeps the spinner visible and the menu locked for at least
                // that long after the device replies.
                VThreadUtil.sleep(1000);
                return rspMsg;
            }

            @Override
            protected void doPost(Object o) {
                if (isDestroyed() || isFinishing()) return;
                RspMsg rspMsg = (RspMsg) o;
                if (view.getId() == R.id.iv_snapshot_hor) {
                    snapshotProgressHor.clearAnimation();
                    snapshotProgressHor.setVisibility(View.GONE);
                } else if (view.getId() == R.id.iv_snapshot_ver) {
                    snapshotProgressVer.clearAnimation();
                    snapshotProgressVer.setVisibility(View.GONE);
                } else {
                    snapshotProgressSport.clearAnimation();
                    snapshotProgressSport.setVisibility(View.GONE);
                }
                if (rspMsg.faultNo == 0) {
                    toastShort(R.string.comm_msg_snapshot_success);
                    // The thumbnail tag is first used as a Boolean. true means a usable frame was
                    // placed in the view, and false makes showSnapshotAnimation return without
                    // animating. INVISIBLE, unlike GONE, keeps the view in the layout, so its size
                    // can still be measured for the animation.
                    if (finalBitmap != null && !finalBitmap.isRecycled()) {
                        snapshotThumb.setVisibility(View.INVISIBLE);
                        snapshotThumb.setImageBitmap(finalBitmap);
                        snapshotThumb.setTag(true);
                    } else {
                        snapshotThumb.setTag(false);
                    }

                    // A RemoteFile attached to the reply becomes the thumbnail's new tag, which a
                    // later tap uses to download that file. Without one, the tag becomes null.
                    if (rspMsg.cusObj != null && rspMsg.cusObj instanceof RemoteFile) {
                        showSnapshotAnimation((RemoteFile) rspMsg.cusObj);
                    } else {
                        showSnapshotAnimation((RemoteFile) null);
                    }

                    // Advance devices and devApiType 5 devices get an immediate refresh of the SD
                    // and recording views after a snapshot.
                    if (HisiUtils.isHisiAdvanceDevice(device) || device.devApiType == 5) {
                        updateSdCardInfoAndRecStatus();
                    }
                } else {
                    // On failure the thumbnail is hidden. A failure toast is shown only for
                    // devApiType 2.
                    snapshotThumb.setVisibility(View.GONE);
                    if (device.devApiType == 2)
                        toastShort(R.string.comm_msg_snapshot_failed);
                }
                CameraPreviewActivity.this.isAllowedOptionMenu = true;
            }
        }.start();
    }

    /**
     * Toggles recording to the opposite of recordInfo.isStarted. Device types 1 and 4 and
     * large-buffer devices stop the preview around the command. doPost reads isStarted after the
     * command, so the toast text and the frame-cache choice follow whatever state the command
     * left. The busy flag is released one second after doPost, on a separate thread.
     */
    private void _onActionRec(final View view) {
        if (!device.status.isSDCanWork()) {
            if (device.status.isSDExpNeedFormat()) {
                toastShort(R.string.comm_lable_sdcard_exp);
            } else {
                toastShort(R.string.comm_lable_sdcard_error);
            }
            isAllowedOptionMenu = true;
            return;
        }

        if (view.getId() == R.id.iv_record_hor) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            recProgressHor.setAnimation(animation);
            recProgressHor.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_record_ver) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            recProgressVer.setAnimation(animation);
            recProgressVer.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_record_sport) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            recProgressSport.setAnimation(animation);
            recProgressSport.setVisibility(View.VISIBLE);
        }

        // Device types 1 and 4 show the loading overlay up front, because their preview is about
        // to be stopped. The overlay is hidden again when onPlayerOutput fires after the restart.
        if ((device.devType == 1) || device.devType == 4) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        new VTask() {
            boolean isStopPreview = false;

            @Override
            protected Object doBackground(Object o) {
                RspMsg rspMsg;
                // While sensor recording is on, outside one app mode, no command is sent. A reply
                // with faultNo 8199 is built locally, and doPost maps it to the
                // emergency-recording failure toast.
                if (device.recordInfo.isSensorRecOn && DalterexSDK.appMode != AppMode.wuling) {
                    rspMsg = new RspMsg();
                    rspMsg.faultNo = 8199;
                } else {
                    // isStopPreview tells doPost to restart the live stream. It is set only when
                    // the preview was actually stopped here.
                    if ((device.devType == 1) || (device.devType == 4) || SocUtils.isLargeBuffer(device)) {
                        playerCtrl.toStop();
                        isStopPreview = true;
                    }
                    rspMsg = cameraService.cmdSender.setMediaRecordStatus(device, !device.recordInfo.isStarted);
                    // devApiType 3 devices get one extra second after the command before the reply
                    // is handled.
                    if (device.devApiType == 3) {
                        VThreadUtil.sleep(1000);
                    }
                }
                return rspMsg;
            }

            @Override
            protected void doPost(Object o) {
                if (isDestroyed() || isFinishing()) return;
                if (isStopPreview) {
                    if (SocUtils.isLargeBuffer(device)) {
                        // 开始录像将 播放器预读时间拉大，用来解决视频出块
                        if (device.recordInfo.isStarted) {
                            ((IPreviewPlayerLib) playerLib).setCachaBtimapFrame(30, 5, 30);
                        } else {
                            // 停止录像将 预读时间缩小，降低预览延播
                            ((IPreviewPlayerLib) playerLib).setCachaBtimapFrame(6, 3, 6);
                        }
                    }
                    playerCtrl.toPlayLive(device);
                }
                RspMsg rspMsg = (RspMsg) o;
                // The success toast is skipped in two app modes. The status views are refreshed in
                // every mode.
                if (rspMsg.faultNo == 0) {
                    if (DalterexSDK.appMode != AppMode.gomotoplus && DalterexSDK.appMode != AppMode.mufuvideo) {
                        toastShort(device.recordInfo.isStarted
                                ? R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
                    }

                    updateSdCardInfoAndRecStatus();
                } else if (rspMsg.faultNo == 8199) {
                    toastShort(R.string.comm_msg_rec_on_emr_failed);
                    // Only the 8199 path hides the overlay here. In that path the preview was
                    // never stopped, so no onPlayerOutput will arrive to hide it.
                    if ((device.devType == 1) || device.devType == 4)
                        loadingLayout.setVisibility(View.GONE);
                } else {
                    // For device type 7, a static no-SD-card flag turns the generic failure into
                    // the SD error toast.
                    if (device.devType == 7 && GoPlusCmd.isNoSdCard)
                        toastShort(R.string.comm_lable_sdcard_error);
                    else
                        toastShort(R.string.comm_msg_rec_on_failed);
                }

                if (view.getId() == R.id.iv_record_hor) {
                    recProgressHor.clearAnimation();
                    recProgressHor.setVisibility(View.GONE);
                } else if (view.getId() == R.id.iv_record_ver) {
                    recProgressVer.clearAnimation();
                    recProgressVer.setVisibility(View.GONE);
                } else {
                    recProgressSport.clearAnimation();
                    recProgressSport.setVisibility(View.GONE);
                }

                // The lock is held for one more second after the result is shown, then released
                // from a background thread rather than the main thread.
                new VRunnable("clean_isAllowedOptionMenu") {
                    @Override
                    public void vrun() {
                        VThreadUtil.sleep(1000);
                        isAllowedOptionMenu = true;
                    }
                }.start();
            }
        }.start();
    }

    /**
     * Locks the video being recorded. It needs a working SD card and an active recording. When not
     * recording it returns silently, without a toast.
     */
    public void onActionLockVideo(View view) {
        if (!device.status.isSDCanWork()) {
            if (device.status.isSDExpNeedFormat()) {
                toastShort(R.string.comm_lable_sdcard_exp);
            } else {
                toastShort(R.string.comm_lable_sdcard_error);
            }
            return;
        }

        if ( !device.recordInfo.isStarted) {
            return;
        }
        if (!isAllowedOptionMenu) {
            toastShort(R.string.comm_wait_simple);
            return;
        }
        isAllowedOptionMenu = false;
        new VTask() {
            @Override
            protected Object doBackground(Object o) {

                RspMsg rspMsg = cameraService.cmdSender.setLockVideo(device);
                return rspMsg;
            }

            @Override
            protected void doPost(Object o) {
                // The busy flag is restored before the destroyed check, so it is set again even if
                // the screen has gone.
                isAllowedOptionMenu = true;
                if (isDestroyed() || isFinishing()) return;
                RspMsg rspMsg = (RspMsg) o;
                if (rspMsg.faultNo == 0) {
                    toastShort(R.string.comm_msg_video_lock_success);
                } else {
                    toastShort(R.string.comm_msg_video_lock_failed);
                }
            }
        }.start();
    }

    /**
     * Maps the tapped button to a mirror parameter: either vertical-mirror button gives "10",
     * either horizontal-mirror button gives "01", and any other view gives "11". With no device,
     * only the local player is mirrored.
     */
    public void onActionMirror(View view) {
        if (device != null) {
            String param = "11";
            if (view.getId() == R.id.iv_v_mirror_ver || view.getId() == R.id.iv_v_mirror_hor) {
                param = "10";
            } else if (view.getId() == R.id.iv_h_mirror_ver || view.getId() == R.id.iv_h_mirror_hor) {
                param = "01";
            }
            camMirror(param);
        } else {
            playerLib.mirror();
        }
    }

    /**
     * Unlike the other actions, a tap while busy is dropped without a toast. When camNumIndex is 0
     * or less, the preview is stopped around the command and the loading overlay shown; otherwise
     * the command is sent while the preview keeps running. The reply is not inspected, and the
     * flag is released either way.
     */
    private void camMirror(final String param) {
        if (!isAllowedOptionMenu) return;
        isAllowedOptionMenu = false;
        if (device.params.camNumIndex <= 0) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        new VTask() {
            boolean isStopPreview = false;

            @Override
            protected Object doBackground(Object o) {
                if (device.params.camNumIndex <= 0) {
                    playerCtrl.toStop();
                    isStopPreview = true;
                }
                RspMsg rspMsg = cameraService.cmdSender.setVideoAllMirrorMufu(device, param);
                return rspMsg;
            }

            @Override
            protected void doPost(Object result) {
                if (isDestroyed() || isFinishing()) return;
                if (isStopPreview) playerCtrl.toPlayLive(device);
                isAllowedOptionMenu = true;
            }
        }.start();
    }

    /**
     * Entry point for both the album button and the snapshot thumbnail (through
     * onActionSnapshotThumb, which passes the thumbnail as view). A non-zero sdcardState toasts an
     * error but only stops navigation in one app mode. With several storages, the album button
     * first asks which card to open, and the chosen index goes to _doIntoAlbumAction. The busy
     * flag is not cleared until that method runs, so other actions stay possible while the picker
     * is open.
     */
    public void onActionGotoAlbum(View view) {
        if (!isAllowedOptionMenu || device.recordInfo.uiHistoryStatus != -1) {
            toastShort(R.string.comm_wait_simple);
            return;
        }
        if (device.status.sdcardState != 0) {
            toastShort(R.string.comm_lable_sdcard_error);
            if (DalterexSDK.appMode == AppMode.papago) {
                return;
            }
        }
        // A visible album guide is dismissed and marked as seen on the way into the album.
        if (findViewById(R.id.ll_album_guide).getVisibility() == View.VISIBLE) {
            onActionGuideAlbum(null);
        }
        boolean multstorage = device.params.hasMutilStorage();
        boolean intoAlbum = true;
        if (view == snapshotThumb) {
            intoAlbum = false;
        }

        if (intoAlbum && multstorage) {
            new BottomSelectDialog(CameraPreviewActivity.this,
                    (dia, data, curSelect) -> {
                        dia.dismiss();
                        _doIntoAlbumAction(true, true, curSelect);
                    }, -1, device.params.sdcardLabels).show();
        } else {
            _doIntoAlbumAction(intoAlbum, multstorage, -1);
        }
    }

    /**
     * Leaves the preview for the album or a download screen. uiHistoryStatus records 1 if
     * recording and 0 if not, and record, mic, album and settings then refuse to run until it
     * returns to -1. Here it is reset only when the storage switch fails. In the background the
     * preview is stopped synchronously, recording is stopped if active, and the chosen card is
     * selected. A storage-switch failure restarts recording and preview before returning.
     */
    private void _doIntoAlbumAction(boolean intoAlbum, boolean multiStorage, int selectSdcard) {
        isAllowedOptionMenu = false;
        cameraService.isPreviewRunning = true;
        device.recordInfo.uiHistoryStatus = device.recordInfo.isStarted ? 1 : 0;

        // 先关闭录像，再切卡
        //rec, stop preview, set sdcard.
        // failed, reopen rec and preview. continue, other modules will reopen preview.
        new VTask() {
            boolean isStoppedRec = false;
            boolean isStoppedPreview = false;

            @Override
            protected void doPre() {
                dialog = WaitingDialog.createGeneralDialog(CameraPreviewActivity.this, getString(R.string.comm_wait_simple), true);
                dialog.show(10);
            }

            @Override
            protected Object doBackground(Object o) {
                VLog.v(TAG, "into album stop preview first.");
                stopAndWaitPreview();
                isStoppedPreview = true;

                // ret holds the fault number of the last command sent, or 0 when none was needed.
                // When a card is selected, its result replaces the record-stop result.
                int ret = 0;
                if (device.recordInfo.isStarted) {
                    RspMsg rspMsg = cameraService.cmdSender.setMediaRecordStatus(device, false);
                    ret = rspMsg.faultNo;
                    if (rspMsg.faultNo == 0) {
                        isStoppedRec = true;
                    }
                }
                // Only an album entry with several storages selects a card. A thumbnail tap
                // (intoAlbum false) never switches storage.
                if (intoAlbum && multiStorage) {
                    RspMsg sdRsp = cameraService.cmdSender.setSelectSdCard(cameraService.curConnectedDevice, selectSdcard);
                    ret = sdRsp.faultNo;
                    if (ret == ErrCode.DEV_SWITCH_STORAGE_FAILED) {
                        // reopen recording.
                        if (isStoppedRec) {
                            cameraService.cmdSender.setMediaRecordStatus(device, true);
                            device.recordInfo.uiHistoryStatus = -1;
                        }

                        if (isStoppedPreview) startAndWaitPreview();
                    }
                }
                return ret;
            }

            @Override
            protected void doPost(Object result) {
                if (isDestroyed() || isFinishing()) return;
                int ret = (int) result;
                // On storage-switch failure, recording and preview were already restored in the
                // background. Here the user is told and uiHistoryStatus is cleared so actions work
                // again.
                if (ret == ErrCode.DEV_SWITCH_STORAGE_FAILED) {
                    CameraPreviewActivity.this.toastShort(getString(R.string.storage_con_dev_sdcard_format_unplugin));
                    device.recordInfo.uiHistoryStatus = -1;
                } else {
                    if (!intoAlbum) {
                        AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
                        // A non-null tag is expected to be the RemoteFile set by
                        // showSnapshotAnimation. It becomes the only entry of the temporary
                        // download list, and the download screen opens. Without it, the album
                        // opens on tab 1. A normal album entry opens tab 0.
                        if (snapshotThumb.getTag() != null) {
                            RemoteFile remoteFile = (RemoteFile) snapshotThumb.getTag();
                            // The entry's datetime is replaced with the localised "just now" label
                            // for display in the download list.
                            remoteFile.datetime = CameraPreviewActivity.this.getString(R.string.just_now);
                            albumService.remoteResService.tmpDownFileList.clear();
                            albumService.remoteResService.tmpDownFileList.add(remoteFile);

                            Intent intent = new Intent(CameraPreviewActivity.this, FileDownloadActivity.class);
                            Bundle bun = new Bundle();
                            intent.putExtras(bun);
                            CameraPreviewActivity.this.startActivity(intent);
                        } else {
                            Intent intent = new Intent(CameraPreviewActivity.this, CameraAlbumActivity.class);
                            intent.putExtra("index_tab", 1);
                            CameraPreviewActivity.this.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(CameraPreviewActivity.this, CameraAlbumActivity.class);
                        intent.putExtra("index_tab", 0);
                        CameraPreviewActivity.this.startActivity(intent);
                    }
                    if (isStoppedRec) toastShort(R.string.comm_msg_rec_off_success);
                }

                dialog.dismiss();
                isAllowedOptionMenu = true;
            }
        }.start();
    }

    /**
     * Hides the guide and stores false under the guide key, so updateGuide never shows it again.
     */
    public void onActionGuideAlbum(View view) {
        VParams.setParam(need_guide_into_camera_album_tag, false);
        findViewById(R.id.ll_album_guide).setVisibility(View.GONE);
    }

    /**
     * Opens the device settings. It records the record state in uiHistoryStatus, stops preview and
     * recording in the background, and moves advance devices to work mode 1 first. doBackground
     * always returns true, so the settings screen opens whether or not recording stopped.
     * uiHistoryStatus is not reset here.
     */
    public void onActionGotoSetting(View view) {
        if (!isAllowedOptionMenu || device.recordInfo.uiHistoryStatus != -1) {
            toastShort(R.string.comm_wait_simple);
            return;
        }
        isAllowedOptionMenu = false;
        // 无论停止录像成功与否都继续进入相机设置
        device.recordInfo.uiHistoryStatus = device.recordInfo.isStarted ? 1 : 0;

        dialog = WaitingDialog.createGeneralDialog(CameraPreviewActivity.this, getString(R.string.comm_wait_simple), true);
        dialog.show(10);

        new VTask<Object, Boolean>("stop_preview_setting") {
            boolean isStoppedRec = false;

            @Override
            protected Boolean doBackground(Object o) {
                VLog.v(TAG, "into setting stop preview first.");

                stopAndWaitPreview();

                if (device.recordInfo.isStarted) {
                    RspMsg rspMsg = cameraService.cmdSender.setMediaRecordStatus(device, false);
                    if (rspMsg.faultNo == 0) {
                        isStoppedRec = true;
                    }
                }
                if (HisiUtils.isHisiAdvanceDevice(device) && cameraService.curWorkMode != 1) {
                    cameraService.swithchWorkMode(device, 1);
                }
                return true;
            }

            @Override
            protected void doPost(Boolean result) {
                if (isDestroyed() || isFinishing()) return;
                dialog.dismiss();
                if (isStoppedRec) VToast.makeShort(R.string.comm_msg_rec_off_success);
                if (result) {
                    CameraPreviewActivity.this.startActivity(new Intent(CameraPreviewActivity.this, CameraSettingActivity.class));
                } else {
                    toastShort(R.string.comm_msg_set_failed);
                }

                isAllowedOptionMenu = true;
            }
        }.start();
    }

    /**
     * Goes through the album path with the thumbnail as the source view, so intoAlbum is false,
     * then hides the thumbnail at once. Its tag is cleared later by the three-second timer.
     */
    public void onActionSnapshotThumb(View view) {
        onActionGotoAlbum(snapshotThumb);
        snapshotThumb.setVisibility(View.GONE);
    }

    /**
     * The camera-count check comes before the busy check, so a one-camera device always gets the
     * no-rear toast. Device type 1 switches with the preview left running. Other types show the
     * loading overlay and stop and restart the preview around switchCamera. Device type 3 waits 3
     * s before the restart, and device type 4 waits 2 s after it.
     */
    public void onActionSwitchCamera(View view) {
        if (device.params.getCamCount(device) <= 1) {
            toastShort(R.string.camera_switch_no_rear);
            return;
        }
        if (!isAllowedOptionMenu) {
            toastShort(R.string.comm_wait_simple);
            return;
        }
        isAllowedOptionMenu = false;
        if (device.devType != 1) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        new VTask<Object, Integer>("switchCamera") {

            @Override
            protected Integer doBackground(Object o) {
                if (device.devType != 1) playerCtrl.toStop();

                int ret = cameraService.switchCamera(device);

                if (device.devType == 3) {
                    VThreadUtil.sleep(3000);
                }
                if (device.devType != 1) playerCtrl.toPlayLive(device);

                if (device.devType == 4) {
                    VThreadUtil.sleep(2000);
                }

                return ret;
            }

            @Override
            protected void doPost(Integer result) {
                if (isDestroyed() || isFinishing()) return;
                // On success, mirror-button visibility is recomputed, because showPreviewMirrorBtn
                // reads device state that the switch may have changed.
                if (result == 0) {
                    videoMirrorLayoutHor.setVisibility(SocUtils.showPreviewMirrorBtn(device) && isLandscape() ? View.VISIBLE : View.GONE);
                    videoMirrorLayoutVer.setVisibility(SocUtils.showPreviewMirrorBtn(device) && isPortrait() ? View.VISIBLE : View.GONE);
                }
                isAllowedOptionMenu = true;
            }
        }.start();
    }

    /**
     * Flips the device microphone. Device type 7 refuses unless its static mode is 0. Device types
     * 1 and 4 stop the preview around the command, showing the last frame and the loading overlay
     * meanwhile. An active recording is stopped first, except for device type 9 and some app
     * modes, and restored afterwards if the state changed. The icons flip before the command and
     * flip back on failure. The lock is released one second after the preview restart.
     */
    public synchronized void onActionMicSwitch(View view) {
        if (!isAllowedOptionMenu || device.recordInfo.uiHistoryStatus != -1) {
            toastShort(R.string.comm_wait_simple);
            return;
        }

        boolean needStopPreview = false;
        if (device.devType == 7) {
            if (GoPlusCmd.curMode != 0) {
                toastShort(R.string.mic_need_switch_to_rec);
                return;
            }
        } else if (device.devType == 1 || device.devType == 4) {
            needStopPreview = true;
        }

        isAllowedOptionMenu = false;
        Bitmap bitmap = null;
        Bitmap previewBitmap = playerCtrl.getPreviewBitmap();
        // The latest frame, or the cached one if none is available, is shown as a still over the
        // surface while the preview is stopped. onPlayerOutput hides it once live video returns.
        if (previewBitmap == null) {
            bitmap = cameraService.cachePriviewBitmap;
        } else {
            cameraService.updatePreviewCachedBitmap(previewBitmap);
            bitmap = previewBitmap;
        }

        if (needStopPreview) {
            if (bitmap != null && !bitmap.isRecycled()) {
                surfaceThumb.setVisibility(View.VISIBLE);
                surfaceThumb.setImageBitmap(bitmap);
            }

            loadingLayout.setVisibility(View.VISIBLE);
        }
        boolean curRec = device.recordInfo.isStarted;

        // The icon is flipped before the command is sent. With voiceMicrophone 1, both icons
        // switch to mic_off and the command asks for false.
        micSwitchVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_off : R.drawable.mic_on));
        micSwitchHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_off_w : R.drawable.mic_on_w));
        boolean finalIsNeedStopPreview = needStopPreview;
        new VTask<Object, RspMsg>("switchMic") {
            @Override
            protected RspMsg doBackground(Object o) {
                isOperatingRecMannual = true;
                isOperatingMicMannual = true;

                // The recording state is read into curRec before the task starts. If it changed
                // during the mic command, it is restored afterwards. The manual flags keep the
                // resulting record events from triggering recordStatusChangedFromMsg.
                if (curRec && device.devType != 9
                        && DalterexSDK.appMode != AppMode.hpmizhi && DalterexSDK.appMode != AppMode.mufuvideo
                        && DalterexSDK.appMode != AppMode.gomotoplus
                        && !(DalterexSDK.appMode == AppMode.papago && device.devType == 3))
                    cameraService.cmdSender.setMediaRecordStatus(device, false);
                if (finalIsNeedStopPreview) {
                    playerCtrl.toStop();
                    VThreadUtil.sleep(500);
                }
                // In one app mode there is an extra 200 ms pause before the mic command.
                if (DalterexSDK.appMode == AppMode.papago) {
                    VLog.v(TAG, "papago before set mic, sleep 100ms.");
                    VThreadUtil.sleep(200);
                }
                RspMsg rsp = cameraService.cmdSender.setVoiceMicrophone(device, device.params.voiceMicrophone == 1 ? false : true);

                if (curRec != device.recordInfo.isStarted)
                    cameraService.cmdSender.setMediaRecordStatus(device, curRec);

                return rsp;
            }

            @Override
            protected void doPost(RspMsg rspMsg) {
                if (isDestroyed() || isFinishing()) return;
                if (finalIsNeedStopPreview) playerCtrl.toPlayLive(device);

                // 等待1秒，等待预览和录像均启动成功
                postDelayed(() -> {
                    isAllowedOptionMenu = true;
                    isOperatingRecMannual = false;
                    isOperatingMicMannual = false;

                    // The toast reads voiceMicrophone after the command has updated it. On failure
                    // the icons are set back from the value that did not change. For example, if
                    // voiceMicrophone is still 1, mic_on is restored.
                    if (rspMsg.isSuccess()) {
                        toastShort(device.params.voiceMicrophone == 1
                                ? R.string.comm_msg_mic_on_success : R.string.comm_msg_mic_off_success);
                    } else {
                        micSwitchVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on : R.drawable.mic_off));
                        micSwitchHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on_w : R.drawable.mic_off_w));
                        toastShort(R.string.comm_msg_set_failed);
                    }

                }, 1000);
            }
        }.start();
    }

    /**
     * Shows the fly-in from the preview into the thumbnail, only when the tag is Boolean true. The
     * tag is then replaced with the RemoteFile, or null, and after 3 s the thumbnail is hidden and
     * its tag cleared. The scale starts at the preview-to-thumbnail size ratio and ends at 1,
     * pivoting at the thumbnail's bottom-left corner. In portrait a vertical move from above is
     * added. The animation lasts 350 ms in portrait and 200 ms in landscape.
     */
    private void showSnapshotAnimation(RemoteFile file) {
        if (snapshotThumb.getTag() == null || (Boolean) snapshotThumb.getTag() == false) return;

        AnimationSet animationSet = new AnimationSet(false);//false代表使用的不是同一个插值器
        int duration = isPortrait() ? 350 : 200;
        animationSet.setDuration(duration);
        int width = snapshotThumb.getWidth();
        int height = snapshotThumb.getHeight();

        // 得不到具体的宽高，根据经验值给定默认宽高
        if (width == 0 || height == 0) {
            width = DisplayUtils.dip2px(this, 88);
            height = DisplayUtils.dip2px(this, 49);
        }

        if (isPortrait()) {
            View actionbar = findViewById(R.id.acitonbar_layout_ver);
            View root = findViewById(R.id.root_view);
            // diff is the root height left after the preview and action bar. Dividing it by the
            // preview height gives the start offset in thumbnail heights. For example, root 2000,
            // preview 607 and action bar 150 give diff 1243 and yrate of about 2.05.
            int diff = root.getHeight() - surfaceLayout.getHeight() - actionbar.getHeight();
            float yrate = diff * 1.0f / surfaceLayout.getHeight();
            animationSet.addAnimation(new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -yrate, Animation.RELATIVE_TO_SELF, 0.0f));
        }

        // For example, a 1080 px wide preview and a 264 px wide thumbnail give xrate of about
        // 4.09. The thumbnail starts about four times wider and shrinks to its own size.
        float xrate = surfaceLayout.getWidth() * 1.0f / width;
        float yrate = surfaceLayout.getHeight() * 1.0f / height;
        ScaleAnimation scaleAnimation = new ScaleAnimation(xrate, 1.0f, yrate, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setDuration(duration);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        snapshotThumb.setVisibility(View.VISIBLE);
        snapshotThumb.setTag(file);
        snapshotThumb.setAnimation(animationSet);

        // 3秒提消失
        new VTask<Object, Object>() {
            @Override
            protected Object doBackground(Object o) {
                VThreadUtil.sleep(3000);
                return null;
            }

            @Override
            protected void doPost(Object o) {
                if (isDestroyed() || isFinishing()) return;
                snapshotThumb.setVisibility(View.GONE);
                snapshotThumb.setTag(null);
            }
        }.start();

    }

    /**
     * Blocks until the player stops. Every call in this class comes from a VTask's doBackground.
     */
    private void stopAndWaitPreview() {
        playerCtrl.toStopSync();
    }

    /**
     * Blocking start of the live stream. It is called from doBackground in onResume and when a
     * storage switch fails.
     */
    private void startAndWaitPreview() {
        playerCtrl.toPlayLiveSync(device);
    }

    /**
     * Restarts the live stream in the background behind the loading overlay. A call while busy
     * only toasts, leaving the caller's pending switch flag for a later event to retry.
     */
    private synchronized void restartPreivew() {
        if (!isAllowedOptionMenu) {
            toastShort(R.string.comm_wait_simple);
            return;
        }
        isAllowedOptionMenu = false;
        loadingLayout.setVisibility(View.VISIBLE);
        new VTask<Object, Boolean>() {
            @Override
            protected Boolean doBackground(Object o) {
                playerCtrl.toRestartPlayLiveSync(device);
                return true;
            }

            @Override
            protected void doPost(Boolean result) {
                loadingLayout.setVisibility(View.GONE);
                isAllowedOptionMenu = true;
            }
        }.start();
    }

    /**
     * Plays the loaded shutter sound once, at full volume on both channels, lowest priority,
     * normal rate.
     */
    private void playSnapshotSound() {
        /**
         * Play a given stream at the specified volume.
         * @param soundID a soundID returned by the load() function
         * @param leftVolume left volume value (range = 0.0 to 1.0)
         * @param rightVolume right volume value (range = 0.0 to 1.0)
         * @param priority stream priority (0 = lowest priority)
         * @param loop loop mode (0 = no loop, -1 = loop forever)
         * @param rate playback rate (1.0 = normal playback, range 0.5 to 2.0)
         */
        mSoundPool.play(snapshotSoundId, 1, 1, 0, 0, 1);
    }

    /**
     * Rotation reaches this method, which only relayouts the existing views and player for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    /**
     * Switches between the portrait and landscape control sets and resizes the media area. In
     * portrait the width is the shorter display side and the height is 9/16 of it, so a 1080 x
     * 2340 display gives 1080 x 607 (integer division). In landscape the media area takes the long
     * side by the short side. The player zoom then follows the new size, and the SD/recording,
     * battery and guide views are refreshed.
     */
    private void updateOrientation() {
        DisplayMetrics dm = VPlayerUtil.getDisplaySize(this);
        findViewById(R.id.acitonbar_layout_hor).setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
        findViewById(R.id.acitonbar_layout_ver).setVisibility(isLandscape() ? View.GONE : View.VISIBLE);

        snapAndRecAreaHor.setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
        videoMirrorLayoutHor.setVisibility(SocUtils.showPreviewMirrorBtn(device) && isLandscape() ? View.VISIBLE : View.GONE);
        videoMirrorLayoutVer.setVisibility(SocUtils.showPreviewMirrorBtn(device) && isPortrait() ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_orientation_ver).setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_orientation_hor).setVisibility(isLandscape() ? View.VISIBLE : View.GONE);

        int cnt = device.params.getCamCount(device);
        if (cnt > 1) {
            // The horizontal switch button also stays visible in portrait while the sport panel is
            // shown.
            switchCameraBtnHor.setVisibility((isLandscape() || isSportShow) ? View.VISIBLE : View.GONE);
            switchCameraBtnVer.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
        }
        findViewById(R.id.rl_ctrl_ver).setVisibility(isLandscape() ? View.GONE : View.VISIBLE);

        setStatusBarColor(Color.TRANSPARENT, isPortrait());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        RelativeLayout.LayoutParams statusRecord1Lp = (RelativeLayout.LayoutParams) statusRecordLayout.getLayoutParams();
        RelativeLayout.LayoutParams statusRecord2Lp = (RelativeLayout.LayoutParams) snapshotThumb.getLayoutParams();
        if (isPortrait()) {
            if (null != headLogoLayout) {
                headLogoLayout.setVisibility(View.VISIBLE);
            }

            // The min and max of the display sides are used so the result does not depend on how
            // the display metrics report orientation.
            lp.width = Math.min(dm.widthPixels, dm.heightPixels);
            lp.height = lp.width * 9 / 16;

            statusRecord1Lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_8);
            statusRecord1Lp.topMargin = statusRecord1Lp.leftMargin;

            statusRecord2Lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_80);

            micSwitchVer.setVisibility(isShowMicIcon() ? View.VISIBLE : View.GONE);
            // In portrait the horizontal mic icon is shown together with the sport panel.
            micSwitchHor.setVisibility( isSportShow && isShowMicIcon() ? View.VISIBLE : View.GONE);
            sportPanel.setVisibility(isSportShow ?View.VISIBLE : View.GONE);
        } else {
            if (null != headLogoLayout) {
                headLogoLayout.setVisibility(View.GONE);
            }

            lp.width = Math.max(dm.widthPixels, dm.heightPixels);
            lp.height = Math.min(dm.widthPixels, dm.heightPixels);

            statusRecord1Lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_48);
            statusRecord1Lp.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_38);

            statusRecord2Lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_20);

            micSwitchVer.setVisibility(View.GONE);
            sportPanel.setVisibility(View.GONE);
            // Each switch to landscape starts with the overlay hidden. Tapping the surface brings
            // it back.
            isLandscapeMenuShow = false;
            landscapeShowMenu(false);
        }

        mediaLayout.setLayoutParams(lp);
        statusRecordLayout.setLayoutParams(statusRecord1Lp);
        snapshotThumb.setLayoutParams(statusRecord2Lp);

        if (playerCtrl != null)
            playerCtrl.updateZoomMode(lp.width, lp.height, isPortrait());
        updateSdCardInfoAndRecStatus();
        updateBatteryStatus();
        updateGuide();
    }

    /**
     * Shows or hides the landscape overlay together with the status bar. Mirror, mic and
     * switch-camera buttons are shown only when their own conditions also hold.
     */
    private void landscapeShowMenu(boolean isShow) {
        setStatusBarVsibility(isShow);
        actionBarLandscapeLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        snapAndRecAreaHor.setVisibility(isShow ? View.VISIBLE : View.GONE);
        micSwitchHor.setVisibility(isShowMicIcon() && isShow ? View.VISIBLE : View.GONE);
        videoMirrorLayoutHor.setVisibility(SocUtils.showPreviewMirrorBtn(device) && isShow ? View.VISIBLE : View.GONE);
        int cnt = device.params.getCamCount(device);
        if (cnt > 1) {
            switchCameraBtnHor.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resets the status area to not-recording, then shows the recording indicator only when
     * sdcardState is 0 and recording is active. Any other SD state shows the SD warning for the
     * current orientation. The record buttons always follow isStarted, whatever the SD state; the
     * landscape button is drawn at half alpha (127 of 255) when idle.
     */
    private void updateSdCardInfoAndRecStatus() {
        recStausView.setVisibility(View.GONE);
        unrecStausView.setVisibility(View.VISIBLE);
        recStausView.setVisibility(View.GONE);

        if (device.status.sdcardState == 0) {
            findViewById(R.id.tv_sdcard_hor).setVisibility(View.GONE);
            findViewById(R.id.tv_sdcard_ver).setVisibility(View.GONE);
            if (device.recordInfo.isStarted) {
                recStausView.setVisibility(View.VISIBLE);
                unrecStausView.setVisibility(View.GONE);
                recStausView.setVisibility(View.VISIBLE);
                // The indicator's drawable must be an AnimationDrawable. Stopping before starting
                // makes it replay from the first frame, since start alone does nothing on a
                // running animation.
                AnimationDrawable animationDrawable = (AnimationDrawable) normalRecord.getDrawable();
                //开始动画
                animationDrawable.stop();
                animationDrawable.start();
            }
        } else {
            findViewById(R.id.tv_sdcard_hor).setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
            findViewById(R.id.tv_sdcard_ver).setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
        }

        // 定期格式化时，隐藏item
        headLogo.setVisibility(isShowFormatRegularly() ? View.GONE : View.VISIBLE);
        headTfFormatPromp.setVisibility(isShowFormatRegularly() ? View.VISIBLE : View.GONE);

        recordBtnVer.setImageDrawable(getDrawable(device.recordInfo.isStarted ? R.drawable.camer_ic_video_02 : R.drawable.camer_ic_novideo_02));
        recordBtnHor.setImageDrawable(getDrawable(device.recordInfo.isStarted ? R.drawable.camer_ic_novideo_03 : R.drawable.camer_ic_novideo_04));
        recordBtnHor.setImageAlpha(device.recordInfo.isStarted ? 255 : 127);
        recordBtnSport.setImageDrawable(getDrawable(device.recordInfo.isStarted ? R.drawable.camer_icon_video_01 : R.drawable.camer_ic_novideo_01));
    }

    /**
     * record timeout or stopped.
     */
    private void recordStatusChangedFromMsg() {
        if (!isDestroyed() && !isFinishing()
                && recStausView != null
                && (recStausView.getVisibility() != (device.recordInfo.isStarted ? View.VISIBLE : View.GONE))) {
            if (device.devApiType == 1) {
                VLog.v(TAG, "--recordStatusChangedFromMsg--");
                playerCtrl.toRestart(device);
            }

            updateSdCardInfoAndRecStatus();
        }
    }

    /**
     * -1 means the mic state is not known yet, and onResume then queries it. Four app modes never
     * show the mic icon.
     */
    private boolean isShowMicIcon() {
        return device.params.voiceMicrophone != -1
                && DalterexSDK.appMode != AppMode.honourrobot && DalterexSDK.appMode != AppMode.hpmizhi && DalterexSDK.appMode != AppMode.mufuvideo && DalterexSDK.appMode != AppMode.gomotoplus;
    }

    /**
     * Shows the battery rows when getBatteryStatus is 0 or more, outside two app modes. The
     * percentage text is written only when batteryCapactiy is above 0; otherwise the previous text
     * stays. Labels and value visibility are reset at the top of each call, so leaving status 5
     * (charging label, no percentage) restores the normal view. A status without a case leaves the
     * icons as they were. The sport panel gets the raw battery fields either way.
     */
    private void updateBatteryStatus() {
        if (device.status.getBatteryStatus() >= 0
                && DalterexSDK.appMode != AppMode.mufuvideo
                && DalterexSDK.appMode != AppMode.gomotoplus) {
            findViewById(R.id.ll_battery_layout_ver).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_battery_layout_hor).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_battery_layout_ver).setVisibility(View.GONE);
            findViewById(R.id.ll_battery_layout_hor).setVisibility(View.GONE);
        }

        TextView textVer = findViewById(R.id.tv_camera_battery_ver);
        TextView textHor = findViewById(R.id.tv_camera_battery_hor);
        TextView textValueVer = findViewById(R.id.tv_camera_battery_value_ver);
        TextView textValueHor = findViewById(R.id.tv_camera_battery_value_hor);
        ImageView imgVer = findViewById(R.id.iv_camera_battery_ver);
        ImageView imgHor = findViewById(R.id.iv_camera_battery_hor);

        textVer.setText(R.string.setting_table_name_battery);
        textHor.setText(R.string.setting_table_name_battery);
        textValueVer.setVisibility(View.VISIBLE);
        textValueHor.setVisibility(View.VISIBLE);

        if (device.status.batteryCapactiy > 0) {
            textValueVer.setText(device.status.batteryCapactiy + "%");
            textValueHor.setText(device.status.batteryCapactiy + "%");
        }
        switch (device.status.getBatteryStatus()) {
            case 0:
                imgVer.setImageResource(R.drawable.battery_full_gray);
                imgHor.setImageResource(R.drawable.battery_full_white);
                break;
            case 8:
                imgVer.setImageResource(R.drawable.battery_high_gray);
                imgHor.setImageResource(R.drawable.battery_high_white);
                break;
            case 1:
                imgVer.setImageResource(R.drawable.battery_med_gray);
                imgHor.setImageResource(R.drawable.battery_med_white);
                break;
            case 2:
                imgVer.setImageResource(R.drawable.battery_low_gray);
                imgHor.setImageResource(R.drawable.battery_low_white);
                break;
            case 3:
                imgVer.setImageResource(R.drawable.battery_empty_gray);
                imgHor.setImageResource(R.drawable.battery_empty_white);
                break;
            case 4:
                imgVer.setImageResource(R.drawable.battery_exhausted_red);
                imgHor.setImageResource(R.drawable.battery_exhausted_red);
                break;
            case 5:
                imgVer.setImageResource(R.drawable.battery_charge_green);
                imgHor.setImageResource(R.drawable.battery_charge_green);
                textVer.setText(R.string.setting_table_name_battery_charging);
                textHor.setText(R.string.setting_table_name_battery_charging);
                textValueVer.setVisibility(View.GONE);
                textValueHor.setVisibility(View.GONE);
                break;
        }

        sportPanel.setBatteryLevel(device.status.batteryStatus, device.status.isCharging);
        sportPanel.setBattery2Level(device.status.battery2Status);
        sportPanel.isShowEmerCycleRec(device.status.emerCycleRec);
    }

    /**
     * The regular-format prompt replaces the head logo only while sdcardState is 0.
     */
    private boolean isShowFormatRegularly() {
        return device.status.formatRegularly && device.status.sdcardState == 0;
    }

    /**
     * The album guide is shown only in portrait and only until it has been dismissed once. It bobs
     * 5 px up and down; CycleInterpolator(6) over 6000 ms makes six cycles, about one per second.
     * After 6 s it dismisses itself, which stores false so it does not return.
     */
    private void updateGuide() {
        if (isPortrait()) {
            Boolean needGuide = VParams.getParam(need_guide_into_camera_album_tag, true);
            if (needGuide) {
                final float tranlation = 5.0f;
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -tranlation, tranlation);
                // 动画的重复次数 6.0f是被设定动画在一定时间间隔中重复的次数
                translateAnimation.setInterpolator(new CycleInterpolator(6.0f));
                // 持续时间
                translateAnimation.setDuration(6000);
                findViewById(R.id.ll_album_guide).setAnimation(translateAnimation);
                findViewById(R.id.ll_album_guide).setVisibility(View.VISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onActionGuideAlbum(findViewById(R.id.ll_album_guide));
                    }
                }, 6000);
            } else {
                findViewById(R.id.ll_album_guide).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.ll_album_guide).setVisibility(View.GONE);
        }
    }

    /**
     * Returns null because the player is built in initData and not through this method.
     */
    @Override
    protected AbsPlayerLib initPlayerLib() {
        return null;
    }

    /**
     * Any buffering shows the loading overlay. It is hidden again by onPlayerOutput.
     */
    @Override
    public void onPlayerBuffering(int cache) {
        loadingLayout.setVisibility(View.VISIBLE);
        VLog.i(TAG, "onPlayerBuffering.cache: " + cache);
    }

    /**
     * The first output hides the frozen frame and the loading overlay after 200 ms.
     */
    @Override
    public void onPlayerOutput() {
        VLog.i(TAG, "onPlayerOutput...");
        postDelayed(() -> {
            surfaceThumb.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }, 200);
    }

    @Override
    public void onPlayerEnd(String valueStr) {
        VLog.i(TAG, "onPlayerEnd.fileName: " + valueStr);
    }

    /**
     * Every error shows the loading overlay, but only RTSP_ERROR restarts the stream. After other
     * errors the overlay stays until output resumes.
     */
    @Override
    public void onPlayerError(IPlayerUiCallback.PLAYERROR unsupport) {
        loadingLayout.setVisibility(View.VISIBLE);
        VLog.i(TAG, "onPlayerError.isUnsupport: " + unsupport);

        // 出现断流，重新开启预览
        switch (unsupport) {
            case RTSP_ERROR:
                VLog.v(TAG, "toRestart");
                playerCtrl.toRestart(device);
                break;
        }
    }

    /**
     * Locks actions until the preview has started, resumes the GPS heartbeat, registers the
     * player's event handler (removed again in onPause) and keeps the screen on. A cached frame,
     * if any, covers the surface while the stream starts. On the first resume the background task
     * also logs on and, when the mic state is -1, queries it. The remaining view refreshes run at
     * once with the cached state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.isAllowedOptionMenu = false;
        HeartbeatMgr.isGpsPaused = false;
        EventHandler.getInstance().addHandler(playerCtrl.playerHandler);
        DisplayUtils.keepScreenOn(this);

        Bitmap cachePriviewBitmap = cameraService.cachePriviewBitmap;
        if (cachePriviewBitmap != null && !cachePriviewBitmap.isRecycled()) {
            surfaceThumb.setVisibility(View.VISIBLE);
            surfaceThumb.setImageBitmap(cachePriviewBitmap);
        }

        dialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_wait_simple), true);
        dialog.show(10);
        new VTask<Object, Boolean>("start_preview_iCatch") {
            // Captured when the task is created, before the query can change voiceMicrophone.
            // doPost can then tell whether the icons need redrawing from the queried value.
            boolean isNeedUpdateMic = device.params.voiceMicrophone == -1;

            @Override
            protected Boolean doBackground(Object o) {
                VLog.v(TAG, "start preview first.");

                if (isFirstShow) {
                    cameraService.cmdSender.logon(device);
                    if (isNeedUpdateMic) {
                        cameraService.deviceRouter.queryMicStatus(device);
                    }
                }

                startAndWaitPreview();

                return true;
            }

            @Override
            protected void doPost(Boolean result) {
                if (isDestroyed() || isFinishing()) return;
                isFirstShow = false;
                dialog.dismiss();
                isAllowedOptionMenu = true;

                if (isNeedUpdateMic) {
                    micSwitchVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on : R.drawable.mic_off));
                    micSwitchHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on_w : R.drawable.mic_off_w));
                    // After the query, the portrait mic icon may become visible if the state is
                    // now known.
                    micSwitchVer.setVisibility(isShowMicIcon() && !isLandscape() ? View.VISIBLE : View.GONE);
                }
            }
        }.start();

        updateSdCardInfoAndRecStatus();
        micSwitchVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on : R.drawable.mic_off));
        micSwitchHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on_w : R.drawable.mic_off_w));

        // Device type 7 pauses its heartbeat in onPause and resumes it here.
        if (device.devType == 7) {
            HeartbeatMgr.isPaused = false;
        }

        updateSwitchCameraVisible();

        sportPanel.setVisibility(isSportShow ? View.VISIBLE : View.GONE);
        noSportPanel.setVisibility(isSportShow ? View.GONE : View.VISIBLE);
        // In portrait, the horizontal switch-camera and mic icons are also shown with the sport
        // panel.
        if (isSportShow && !isLandscape()) {
            switchCameraBtnHor.setVisibility(device.params.getCamCount(device) > 1 ? View.VISIBLE : View.GONE);
            micSwitchHor.setVisibility(isShowMicIcon() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stops the stream without waiting and shows the loading overlay, so the next resume starts
     * from the loading state. Heartbeats are paused: the GPS heartbeat always, and the main
     * heartbeat for device type 7.
     */
    @Override
    protected void onPause() {
        super.onPause();

        EventHandler.getInstance().removeHandler(playerCtrl.playerHandler);
        loadingLayout.setVisibility(View.VISIBLE);
        playerCtrl.toStop();
        if (device.devType == 7) {
            HeartbeatMgr.isPaused = true;
        }
        HeartbeatMgr.isGpsPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Logs out on a background thread and unregisters from EventBus before super.onDestroy. It
     * then releases the sound pool and destroys and nulls the controller. Pending doPost callbacks
     * check isDestroyed before touching playerCtrl.
     */
    @Override
    protected void onDestroy() {
        new VRunnable("logout") {
            @Override
            public void vrun() {
                cameraService.cmdSender.logout(device);
            }
        }.start();
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        if (mSoundPool != null) {
            mSoundPool.autoPause();
            mSoundPool.unload(snapshotSoundId);
            mSoundPool.release();
            mSoundPool = null;
        }
        playerCtrl.onDestroy();
        playerCtrl = null;
    }

    /**
     * Runs on the main thread through ThreadMode.MAIN. A disconnect finishes the screen. Record
     * and mic events are ignored while the screen is not showing or while a mic switch is in
     * progress. The camera-count event may restart the preview and always recomputes the switch
     * buttons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        if (isDestroyed() || isFinishing()) return;
        switch (msg.msgId) {
            case CameraEBusMsg.DEVICE_DISCONNECTED: // network disconnected
                finish();
                break;
            case CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE: // record status
                if (this.isShowing() && isOperatingRecMannual == false) {
                    recordStatusChangedFromMsg();
                }
                break;
            case CameraEBusMsg.DEVICE_SENSOR_RECORD_STATUS_CHANGE: // sensor record status
                // The parameter must be a Boolean here. The cast throws for any other type.
                Boolean isSensorOn = (Boolean) msg.param;
                sensorRecord.setVisibility(isSensorOn ? View.VISIBLE : View.GONE);
                break;
            case CameraEBusMsg.DEVICE_BATTARY_EXHAUSTED:
            case CameraEBusMsg.DEVICE_BATTARY_STATUS_CHANGED:
            case CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED: // battery status
                updateBatteryStatus();
                break;
            case CameraEBusMsg.NVT_MIC_STATUS_CHANGED: // mic status
                if (isShowing() == false || isOperatingMicMannual) {
                    // 当前不在预览页面之外执行
                    break;
                }

                // The toast and icons read the updated voiceMicrophone value: 1 gives the mic-on
                // toast and icon.
                toastShort(device.params.voiceMicrophone == 1
                        ? R.string.comm_msg_mic_on_success
                        : R.string.comm_msg_mic_off_success);
                micSwitchVer.setImageDrawable(getDrawable((device.params.voiceMicrophone == 1) ? R.drawable.mic_on : R.drawable.mic_off));
                micSwitchHor.setImageDrawable(getDrawable((device.params.voiceMicrophone == 1) ? R.drawable.mic_on_w : R.drawable.mic_off_w));
                break;
            case CameraEBusMsg.DEVICE_GPS_PLUGIN_STATUS_CHANGED: // sport panel show
                sportPanel.setVisibility(isSportShow ? View.VISIBLE : View.GONE);
                noSportPanel.setVisibility(isSportShow ? View.GONE : View.VISIBLE);
                break;
            case CameraEBusMsg.SD_CARD_STATUS_CHANGED: // sdcard params changed
                // Besides toggling the SD warning, its text is rewritten to the format-needed or
                // generic error message, which updateSdCardInfoAndRecStatus leaves unchanged.
                if (device.status.isSDCanWork()) {
                    findViewById(R.id.tv_sdcard_hor).setVisibility(View.GONE);
                    findViewById(R.id.tv_sdcard_ver).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tv_sdcard_hor).setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
                    findViewById(R.id.tv_sdcard_ver).setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
                    if (device.status.isSDExpNeedFormat()) {
                        ((TextView) findViewById(R.id.tv_sdcard_hor)).setText(getString(R.string.comm_lable_sdcard_exp));
                        ((TextView) findViewById(R.id.tv_sdcard_ver)).setText(getString(R.string.comm_lable_sdcard_exp));
                    } else {
                        ((TextView) findViewById(R.id.tv_sdcard_hor)).setText(getString(R.string.comm_lable_sdcard_error));
                        ((TextView) findViewById(R.id.tv_sdcard_ver)).setText(getString(R.string.comm_lable_sdcard_error));
                    }
                }
                // 定期格式化时，隐藏item
                headLogo.setVisibility(isShowFormatRegularly() ? View.GONE : View.VISIBLE);
                headTfFormatPromp.setVisibility(isShowFormatRegularly() ? View.VISIBLE : View.GONE);
                break;
            case CameraEBusMsg.DEV_CAM_NUM_STATUS_CHANGED: // storage plug-in status
                // The pending switch flag is cleared only when the screen is not busy. When busy,
                // restartPreivew just toasts, and the flag stays set so a later event tries again.
                if (this.isShowing() && device.params.camNeedSwitchByPlugin) {
                    if (isAllowedOptionMenu) device.params.camNeedSwitchByPlugin = false;
                    restartPreivew();
                }

                // With one camera or none, both switch buttons are hidden.
                // updateSwitchCameraVisible never hides them.
                int cnt = device.params.getCamCount(device);
                if (cnt > 1) {
                    switchCameraBtnHor.setVisibility((isLandscape() || isSportShow) ? View.VISIBLE : View.GONE);
                    switchCameraBtnVer.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
                } else {
                    switchCameraBtnHor.setVisibility(View.GONE);
                    switchCameraBtnVer.setVisibility(View.GONE);
                }
                break;
        }
    }
}
