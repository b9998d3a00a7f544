/*
 * Drives live camera preview. Start, restart, stop and destroy each queue a VRunnable on
 * VSingleThreadPool, which sends work-mode, record and preview commands through CameraService and
 * then drives the player library. The Sync variants clear isPlayActionEnd and poll it every 300 ms
 * until the queued task or the base class's video-output event sets it, or a timeout passes.
 * CameraService.isPreviewRunning is shared state written by these tasks. Record state saved in
 * recordInfo.uiHistoryStatus is restored around preview by handleRecStauts.
 */
package com.dalterex.app.ui.activity.player;

import android.graphics.Bitmap;

import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusCmd;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusUtils;
import com.dalterex.app.core.custom.impl.soc.nello.NelloUtils;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VSingleThreadPool;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.player.abs.IPreviewPlayerLib;
import com.dalterex.libs.player.surface.RtspDecodAndIjkPlayerLib;
import com.dalterex.libs.player.surface.RtspDirectMediaPlayerLib;
import com.dalterex.libs.player.surface.RtspMcoderPlayerLib;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.utils.decoder.RtspDecoderHandle;

import org.greenrobot.eventbus.EventBus;

public class PreviewPlayerController extends AbsPlayerController {

    /**
     * Shared service whose work mode, preview flag and command sender the queued tasks read and
     * change.
     */
    CameraService cameraService;

    public PreviewPlayerController(AbsPlayerUiActivity activity, AbsPlayerLib playerLib, IPlayerUiCallback
            playStatusListener) {
        super(activity, playerLib, playStatusListener);
        cameraService = DalterexSDK.getModule(CameraService.class);
    }

    @Deprecated
    public void updateZoomMode(int surfaceViewWidth, int surfaceViewHeight, boolean isPortrait) {
        if (playerLib != null) {
            playerLib.setSurfaceParentWidth(surfaceViewWidth);
            playerLib.setSurfaceParentHeight(surfaceViewHeight);
            // Passes 5 when portrait and 2 otherwise, the same values toRestart derives from the
            // activity.
            int aspectRatio = isPortrait ? 5 : 2;
            playerLib.setCurAspectRatio(aspectRatio);
            playerLib.updateZoomMode();

        }
    }

    @Override
    public void toPlayLive(final Device device) {
        // Runs off the caller's thread; exceptions are logged and dropped, and this task never
        // sets isPlayActionEnd, so toPlayLiveSync waits for the base class's video-output event.
        VSingleThreadPool.getInstance().start(new VRunnable("toPlayLive") {
            @Override
            public void vrun() {
                try {
                    // devApiType 1 always switches to work mode 1; other devices switch only when
                    // the current mode is 2, devApiType 7 mapping its capture or record mode
                    // through GoPlusUtils.
                    if (device.devApiType == 1) {
                        boolean isUpdate = cameraService.curWorkMode != 1;
                        cameraService.swithchWorkMode(device, 1);
                        // After a real mode change on one specific brand and model, wait 2 s
                        // before continuing.
                        if (isUpdate && !StringUtils.isEmpty(device.brand) && device.brand.equals
                                ("WJC") && !StringUtils
                                .isEmpty(device.model) && device.model.equals("3970")) {
                            VThreadUtil.sleep(2000);
                        }
                    } else if (cameraService.curWorkMode == 2) {
                        if (device.devApiType == 7) {
                            cameraService.swithchWorkMode(device, GoPlusUtils.workModeTransform(GoPlusCmd
                                    .curCaptureOrRecordMode, false));
                        } else {
                            cameraService.swithchWorkMode(device, 1);
                        }
                    }
                    // Nello Jieli devices stop an active recording first and restore the saved
                    // status 2 s after the stream is set; devApiType 9 forces recording on and
                    // drops the saved status; others restore it at once.
                    if (NelloUtils.isNelloJieli(device)) {
                        if (device.recordInfo.isStarted) {
                            cameraService.cmdSender.setMediaRecordStatus(device, false);
                        }
                    } else if (device.devApiType == 9) {
                        cameraService.cmdSender.setMediaRecordStatus(device, true);
                        device.recordInfo.uiHistoryStatus = -1;
                    } else {
                        handleRecStauts(device);
                    }
                    cameraService.cmdSender.setMediaPreviewStatus(device, true);
                    ((IPreviewPlayerLib) playerLib).setAvDataPort(device.avDataPort);
                    playerLib.updateZoomMode();
                    String url = device.getLiveUrl();
                    if (!StringUtils.isEmpty(url)) {
                        // Only return code 0 marks preview as running; an empty url skips playback
                        // and only logs.
                        int code = playerLib.setMediaPath(url, 0);
                        if (code == 0) {
                            cameraService.isPreviewRunning = true;
                        }
                    } else {
                        VLog.e(TAG, "get url failed:" + url);
                    }
                    if(NelloUtils.isNelloJieli(device)){
                        VThreadUtil.sleep(2000);
                        handleRecStauts(device);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        });
    }

    public void toPlayLiveSync(Device device) {
        // Cleared before queuing so a stale true from an earlier action cannot end the wait early.
        isPlayActionEnd = false;
        cameraService.isPreviewRunning = false;
        toPlayLive(device);
        //等待播放请求结束
        int waitTimeout = 5000;
        // 5000 falls to 200 after 16 sleeps and to -100 after the 17th, so the caller blocks about
        // 5.1 s at most.
        while (waitTimeout > 0 && !isPlayActionEnd) {
            VThreadUtil.sleep(300);
            waitTimeout -= 300;
        }
        if (waitTimeout <= 0) {
            VLog.e(TAG, "wait player start task pool timeout !");
        }
    }

    /**
     * synchronized keeps two restarts from overlapping their resets and waits; the 8000 budget
     * allows 27 polls, about 8.1 s.
     */
    public synchronized void toRestartPlayLiveSync(Device device) {
        VLog.v(TAG, "toRestartPlayLiveSync...");
        isPlayActionEnd = false;
        cameraService.isPreviewRunning = false;
        // The wait ends when toRestart's finally block or the video-output event sets
        // isPlayActionEnd, whichever comes first.
        toRestart(device);
        int waitTimeout = 8000;
        while (waitTimeout > 0 && !isPlayActionEnd) {
            VThreadUtil.sleep(300);
            waitTimeout -= 300;
        }
        if (waitTimeout <= 0) {
            VLog.e(TAG, "wait player start task pool timeout !");
        }
        VLog.v(TAG, "end toPlayLiveSync...");
    }

    private void handleRecStauts(Device device) {
        // uiHistoryStatus is the state to restore, 1 on and 0 off, with -1 meaning none; a command
        // is sent only when it differs from isStarted, e.g. saved 1 with isStarted false asks to
        // start recording, saved 0 with isStarted false sends nothing.
        if (device.recordInfo.uiHistoryStatus != -1 && device.recordInfo
                .uiHistoryStatus !=
                (device.recordInfo.isStarted ? 1 : 0)) {
            VLog.w(TAG, "player resume rec status 1");
            RspMsg rspMsg = cameraService.cmdSender.setMediaRecordStatus
                    (device, device.recordInfo
                            .uiHistoryStatus == 1);
            // One retry after 300 ms; if both attempts fail no event is posted.
            if (!rspMsg.isSuccess()) {
                VThreadUtil.sleep(300);
                rspMsg = cameraService.cmdSender.setMediaRecordStatus
                        ((device), device.recordInfo
                                .uiHistoryStatus ==
                                1);
            }
            if (rspMsg
                    .isSuccess()) {
                // Posts isStarted as it stands after the command returns.
                CameraEBusMsg<Boolean> msg = new CameraEBusMsg<>(CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE, device.recordInfo.isStarted);
                EventBus.getDefault().post(msg);
            }
        }
        // Cleared on every path, so a saved status is applied at most once.
        device.recordInfo.uiHistoryStatus = -1;
        VLog.w(TAG, "player resume rec status 2");
    }

    public void toRestart(final Device device) {
        VSingleThreadPool.getInstance().start(new VRunnable("toRestart") {
            @Override
            public void vrun() {
                try {
                    if (playerLib != null) {
                        playerLib.stop();
                    }
                    // The player is stopped, preview is cycled off, 400 ms, then on, and the
                    // stream is reopened only after preview is on again.
                    cameraService.cmdSender.setMediaPreviewStatus(device, false);
                    VThreadUtil.sleep(400);
                    cameraService.cmdSender.setMediaPreviewStatus(device, true);
                    if (playerLib != null) {
                        ((IPreviewPlayerLib) playerLib).setAvDataPort(device.avDataPort);
                        if(activity != null){
                            // Portrait gives 5 and landscape 2; with no activity, 2 is used.
                            int aspectRatio = activity.isPortrait()? 5:
                                    2;
                            playerLib.setCurAspectRatio(aspectRatio);
                        }else {
                            playerLib.setCurAspectRatio(2);
                        }
                        playerLib.updateZoomMode();
                        String url = device.getLiveUrl();
                        if (!StringUtils.isEmpty(url)) {
                            playerLib.setMediaPath(device.getLiveUrl(), 0);
                        } else {
                            VLog.e(TAG, "fet url failed:" + url);
                        }

                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                } finally {
                    // Set in finally, so toRestartPlayLiveSync stops waiting when this task ends,
                    // even after an exception or an empty url.
                    isPlayActionEnd = true;
                }
            }

        });
    }

    public void toStopSync() {
        isPlayActionEnd = false;
        toStop();

        //等待播放请求结束
        int waitTimeout = 5000;
        while (waitTimeout > 0 && !isPlayActionEnd) {
            VThreadUtil.sleep(300);
            waitTimeout -= 300;
        }
        if (waitTimeout <= 0) {
            VLog.e(TAG, "wait player stop task pool timeout !");
        }
    }

    @Override
    public void toStop() {
        // Stays true until the stop task has run, so swithchWorkMode waits for the stop.
        cameraService.isPreviewRunning = true;
        VSingleThreadPool.getInstance().start(new VRunnable("toStop") {
            @Override
            public void vrun() {
                // If playerLib is null, only the running flag is cleared and isPlayActionEnd stays
                // false, so toStopSync waits out its full timeout.
                if (playerLib != null) {
                    playerLib.stop();
                    // Preview goes off for the currently connected device, and isPlayActionEnd is
                    // set last, so toStopSync returns only after both steps.
                    cameraService.cmdSender.setMediaPreviewStatus(DalterexSDK
                            .getModule(CameraService.class).curConnectedDevice, false);
                    DalterexSDK.getModule(CameraService.class).isPreviewRunning =
                            false;
                    isPlayActionEnd = true;
                } else {
                    cameraService.isPreviewRunning = false;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistration happens at once on the caller's thread; the library teardown runs later
        // on the pool.
        super.onDestroy();
        VSingleThreadPool.getInstance().start(new VRunnable("toDestroy") {
            @Override
            public void vrun() {
                if (playerLib != null) {
                    playerLib.destroy();
                    // Nulled after destroy so tasks running later take their null-check paths,
                    // such as toStop's else branch.
                    playerLib = null;
                    cameraService.cmdSender.setMediaPreviewStatus(DalterexSDK
                            .getModule(CameraService.class).curConnectedDevice, false);
                    DalterexSDK.getModule(CameraService.class).isPreviewRunning =
                            false;
                }
            }
        });
    }

    public Bitmap getPreviewBitmap() {
        try {
            RtspDecoderHandle decoderHandle = null;
            // Each library type exposes a frame differently: the Ijk variant through its live
            // player's decoder, the direct one through its own decoder, Mcoder by returning its
            // own snapshot.
            if (playerLib instanceof RtspDecodAndIjkPlayerLib) {
                RtspDecodAndIjkPlayerLib temp = (RtspDecodAndIjkPlayerLib) playerLib;
                decoderHandle = temp.getLivePlayer().decoder;
            } else if (playerLib instanceof RtspDirectMediaPlayerLib) {
                RtspDirectMediaPlayerLib temp = (RtspDirectMediaPlayerLib) playerLib;
                decoderHandle = temp.decoder;
            } else if (playerLib instanceof RtspMcoderPlayerLib) {
                RtspMcoderPlayerLib temp = (RtspMcoderPlayerLib) playerLib;
                return temp.getOneSnapshotBitmap();
            }
            if (decoderHandle != null) {
                return decoderHandle.getOneSnapshotBitmap();
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        // Other library types, a null decoder, a null playerLib or any exception all give null.
        return null;
    }
}
