/*
 * Shows full-screen progress while an update Version is sent to a Device, then records the result.
 * onCreateView finds the views, fills them in initDataListenner, and starts
 * updateService.updateDev inside a VRunnable. The upload reports through upgradeListener, whose
 * callbacks post view changes to the activity. Its final callback reaches uploadEnd either
 * directly or after a VTimer waits out the version's install duration. uploadEnd switches the
 * layout to its done state and unlocks the back key. When the install finished, it also saves the
 * new version on the device record, and the done button hands the device to the caller's
 * VCallBack.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.core.modules.update.service.UpdateUtils;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.libs.comnutils.utils.VCallBack;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VTimer;
import com.dalterex.libs.transport.listener.UpdateProgressListener;

import java.io.File;
import java.text.MessageFormat;
import java.util.TimerTask;

/**
 * 更新设备
 */
public class UpdateDevInstallDialog extends AbsDialogFragment {
    private static final String TAG = "UpdateDevInstallDialog";
    private BaseActivity activity;
    private UpdateService updateService;
    private Device device;
    private Version version;
    private VCallBack callBack;
    private View rootView;
    private Window window;
    private ImageView devLogoIv;
    private TextView devModelTv, verDesTv, verInfoTv, upgradeTitleHitTv,
            sendFileResultTv, progressPercentTv, installWarnDesTv,upgradeFailedHelpTv;
    private ViewGroup upgradeProgressLayout, upgradeWaitView, upgradeResultLayout, doneLayout;
    private ProgressBar progressBarSendFile;
    private TextView doneBtn;
    private ImageView upgradeRstImg;
    private TextView upgradeRstTextView;
    /**
     * Set only by onUpgradeFinish when the version has a positive install duration. uploadEnd and
     * onDestroy cancel and clear it, so a pending wait cannot call uploadEnd after another path
     * ended the upload or the dialog was destroyed.
     */
    private VTimer waitTimer;
    /**
     * While false, the key listener swallows the back key. uploadEnd sets it true once a result is
     * shown, and initDataListenner resets it to false.
     */
    private boolean isBackpressDissmiss = false;
    /**
     * Set in onDestroy; the delayed view block in uploadEnd checks it so it does not touch the
     * views of a destroyed dialog.
     */
    private boolean isDestroyed = false;

    /**
     * This constructor leaves every field null. Only the five-argument constructor sets the
     * activity, service, device and version that the view setup and doInstall read, so a dialog
     * the system rebuilds with it closes in onCreate.
     */
    public UpdateDevInstallDialog() {}

    /**
     * Only this constructor gives the dialog its collaborators; callBack receives the device when
     * the user taps done.
     */
    public UpdateDevInstallDialog(BaseActivity activity, UpdateService updateService, Device device, Version version, VCallBack callBack) {
        this.activity = activity;
        this.updateService = updateService;
        this.callBack = callBack;
        this.device = device;
        this.version = version;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
        // Rebuilt by the system (rotation, process restore) without its activity, device and
        // version, which no Bundle holds: it closes before a view is made.
        if (activity == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_update_dev_install_layout, null);
        devLogoIv = rootView.findViewById(R.id.iv_dev_logo);
        devModelTv = rootView.findViewById(R.id.tv_dev_model);
        verDesTv = rootView.findViewById(R.id.tv_ver_des);
        upgradeTitleHitTv = rootView.findViewById(R.id.des_hit);
        upgradeProgressLayout = rootView.findViewById(R.id.install_progress_layout);
        verInfoTv = rootView.findViewById(R.id.version_file_info);
        progressPercentTv = rootView.findViewById(R.id.down_progress_des);
        sendFileResultTv = rootView.findViewById(R.id.send_ret_text);
        installWarnDesTv = rootView.findViewById(R.id.install_warn_tv);

        // Views start in the sending state: the progress layout is shown, and the result text,
        // result layout, wait view and done layout are hidden. onFinish and uploadEnd flip them
        // later.
        upgradeProgressLayout.setVisibility(View.VISIBLE);
        sendFileResultTv.setVisibility(View.GONE);
        progressBarSendFile = rootView.findViewById(R.id.progressBar);
        upgradeResultLayout = rootView.findViewById(R.id.upgrade_rst_layout);
        upgradeRstImg = rootView.findViewById(R.id.upgrade_rst_iv);
        upgradeRstTextView = rootView.findViewById(R.id.upgrade_rst_tv);

        upgradeResultLayout.setVisibility(View.GONE);
        upgradeWaitView = rootView.findViewById(R.id.wait_progress);
        upgradeWaitView.setVisibility(View.GONE);
        //完成发送
        doneLayout = rootView.findViewById(R.id.send_done_layout);
        upgradeFailedHelpTv = rootView.findViewById(R.id.intall_fail_help_tv);
        doneBtn = rootView.findViewById(R.id.dev_install_done_btn);
        doneLayout.setVisibility(View.GONE);


        // Order matters: the views are found before initDataListenner fills them, and the upload
        // starts only after that, so its callbacks find every view already set.
        initDataListenner();
        doInstall();
        return rootView;
    }

    /**
     * Adds the dialog through the activity's support FragmentManager, tagged with the activity's
     * simple class name; activity is null unless the five-argument constructor was used.
     */
    public void show() {
        this.show(activity.getSupportFragmentManager(), activity.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Gives the dialog's window a transparent background, anchors it to the top and stretches
        // it to the full screen width in pixels.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.TOP;
        windowParams.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(windowParams);

    }

    private void initDataListenner() {
        isBackpressDissmiss = false;
        // The logo is the locally stored cloud image for the device's UUID when both the
        // DeviceCloud record and its local file exist; otherwise it is the default camera
        // drawable.
        DeviceCloud devCloud = DalterexSDK.getModule(CameraService.class).devCloudDao.getByDeviceCloudUuid(device.devUuid);
        if(devCloud != null){
            File cloudFile = devCloud.isLocalExist();
            if(cloudFile != null){
                devLogoIv.setImageURI(Uri.fromFile(cloudFile));
            }else {
                devLogoIv.setImageResource(R.drawable.home_img_camera);
            }
        }else{
            devLogoIv.setImageResource(R.drawable.home_img_camera);
        }
        devModelTv.setText(device.getInnerModel() + "(" + device.getDeviceName() + ")");
        String sizeInfoPattern, verInfoPattern;
        // Category 4 picks the edog strings, 5 the radar strings, and any other value the generic
        // device strings. uploadEnd uses the same split to choose which version field to update.
        if (4 == version.getCategory()) {
            sizeInfoPattern = getString(R.string.update_edog_ver_size_info);
            verInfoPattern = getString(R.string.update_edog_verinfo);
        } else if (5 == version.getCategory()) {
            sizeInfoPattern = getString(R.string.update_radar_ver_size_info);
            verInfoPattern = getString(R.string.update_radar_verinfo);
        } else {
            sizeInfoPattern = getString(R.string.update_dev_ver_size_info);
            verInfoPattern = getString(R.string.update_dev_verinfo);
        }
        // sizeInfoPattern takes the version as {0} and the formatted size as {1}; verInfoPattern takes only the version.
        verDesTv.setText(MessageFormat.format(sizeInfoPattern,
                version.getVersion(), FileUtils.showFileSize(version.getSize())));
        verInfoTv.setText(MessageFormat.format(verInfoPattern, version.getVersion()));
        updateProgress(0);

        // An empty warning text from the version falls back to the generic update warning string.
        String desc = version.getShowUpgradeWarnDesc();
        if(!StringUtils.isEmpty(desc)) {
            installWarnDesTv.setText(desc);
        } else {
            installWarnDesTv.setText(getString(R.string.update_dev_title_warn));
        }

        // Returning true consumes the back key, for both down and up events, until
        // isBackpressDissmiss turns true; every other key passes through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (!isBackpressDissmiss) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Dismisses first, then hands the device to the caller. When the install finished,
        // uploadEnd has already written the new version into this same Device object.
        doneBtn.setOnClickListener(v->{
            dismiss();
            callBack.callBack(device);
        });
    }

    /**
     * Must run on the UI thread, which is why the listener posts through the activity before
     * calling it. For example, 42 sets the bar to 42 and shows the progress label followed by "
     * 42%".
     */
    private void updateProgress(int percent) {
        progressBarSendFile.setProgress(percent);
        progressPercentTv.setText(getString(R.string.update_dev_send_file_progress) + " " + percent + "%");
    }

    /**
     * updateDev runs inside a VRunnable started here rather than inline. Any exception it throws
     * ends the upload as not finished, with the UpdateException errCode, or -1 for other
     * exceptions.
     */
    private void doInstall() {
        VRunnable vRunnable = new VRunnable("UpdateDevInstallDialog_doUpload") {
            @Override
            public void vrun() {
                try {
                    updateService.updateDev(device, version, upgradeListener);
                } catch (Exception e) {
                    uploadEnd(false, false, e instanceof UpdateException ? ((UpdateException) e).errCode : -1);
                    VLog.e(TAG,e);
                }
            }
        };
        vRunnable.start();
    }

    /**
     * Common end point for the exception path, onUpError, onUpgradeFinish and the wait timer, some
     * of which may run off the UI thread. It therefore cancels any pending wait and moves all view
     * work onto the activity. That work is delayed 1000 ms when finish is true and runs at once
     * otherwise.
     */
    private void uploadEnd(boolean success, boolean finish, int errCode) {
        if(waitTimer != null){
            waitTimer.cancel();
            waitTimer = null;
        }
        activity.postDelayed(() -> {
            // The dialog or activity may be gone by the time this runs, for example after the 1000
            // ms delay; in that case nothing is shown or saved.
            if (isDestroyed || activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            isBackpressDissmiss = true;
            upgradeWaitView.setVisibility(View.GONE);
            doneLayout.setVisibility(View.VISIBLE);
            // With finish true, success shows the success image. Otherwise the progress area stays
            // and the text says the file was sent, with the manual-reboot hint for devices
            // matching UpdateUtils.isDb1OldVersion or isUserRebootDevManual.
            if (finish) {
                upgradeFailedHelpTv.setVisibility(View.GONE);
                if (success) {
                    upgradeProgressLayout.setVisibility(View.GONE);
                    upgradeResultLayout.setVisibility(View.VISIBLE);
                    upgradeRstImg.setImageDrawable(getResources().getDrawable(R.drawable.update_ic_success));
                    upgradeRstTextView.setText(getString(R.string.update_dev_send_success));
                } else {
                    sendFileResultTv.setVisibility(View.VISIBLE);
                    sendFileResultTv.setText(getString(R.string.update_dev_send_file_done));
                    if(UpdateUtils.isDb1OldVersion(device) || UpdateUtils.isUserRebootDevManual(device)) {
                        upgradeTitleHitTv.setText(getString(R.string.update_dev_title_warn_done_manual));
                    } else {
                        upgradeTitleHitTv.setText(getString(R.string.update_dev_title_warn_done));
                    }
                }
                //更新本地设备版本
                if(4 == version.getCategory()){
                    device.setEdogVersion(version.getVersion());
                }else if(5 == version.getCategory()){
                    device.setRadarVersion(version.getVersion());
                }else {
                    // For other categories, a device whose sp is exactly "ROADRAY" stores the new
                    // version as its inner version; any other sp, including null, updates the main
                    // version.
                    if ("ROADRAY".equals(device.sp)) {
                        device.setInnerVersion(version.getVersion());
                    } else {
                        device.setVersion(version.getVersion());
                    }
                }
                // The updated device is saved through devDao in both finish branches, whether
                // success is true or false.
                CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                cameraService.devDao.save(device);
            } else {
                // Not finished: the help text is shown. errCode 4 gets the failure image in the
                // result layout, while any other code, such as -1, replaces the bar and percent
                // with red failure text.
                upgradeFailedHelpTv.setVisibility(View.VISIBLE);
                if(errCode == 4){
                    upgradeProgressLayout.setVisibility(View.GONE);
                    upgradeResultLayout.setVisibility(View.VISIBLE);
                    upgradeRstImg.setImageDrawable(getResources().getDrawable(R.drawable.update_ic_failure));
                    upgradeRstTextView.setText(getString(R.string.update_dev_send_failed));
                }else {
                    progressBarSendFile.setVisibility(View.GONE);
                    progressPercentTv.setVisibility(View.GONE);
                    sendFileResultTv.setVisibility(View.VISIBLE);
                    sendFileResultTv.setText(getString(R.string.update_dev_send_failed));
                    sendFileResultTv.setTextColor(getResources().getColor(R.color.red_e81a1d));
                    upgradeTitleHitTv.setText(getString(R.string.update_dev_title_warn_failed));
                }
            }
        }, finish ? 1000 : 0);
    }

    /**
     * Marks the dialog destroyed and stops a pending wait, so neither the timer nor an already
     * queued uploadEnd block updates its views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        if(waitTimer!= null){
            waitTimer.cancel();
            waitTimer = null;
        }
    }


    /**
     * Receives progress from updateDev; each callback that changes views posts that work to the
     * activity and skips it if the activity is destroyed or finishing.
     */
    private final UpdateProgressListener upgradeListener = new UpdateProgressListener() {
        // File size reported by onStart; onUploadSize divides by it to get a percent.
        long total = 0;

        @Override
        public void onStart(long fileSize) {
            total = fileSize;
        }

        @Override
        public void onUploadSize(long writedSize) {
            activity.post(() -> {
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                // Multiplies before dividing to keep integer precision: 1536 of 2048 bytes gives
                // 153600 / 2048 = 75.
                long per = writedSize * 100 / total;
                updateProgress((int) per);
            });
        }

        @Override
        public void onUpError(Exception exception) {
            VLog.e(TAG, exception.getMessage());
            uploadEnd(false, false, exception instanceof UpdateException? ((UpdateException) exception).errCode: -1 );
        }

        @Override
        public void onFinish(String devPath, String key) {
            // The transfer is done but the install is not yet reported. The bar is set to 100,
            // then replaced by the "file sent" text, and the wait view shows until uploadEnd runs.
            activity.post(() -> {
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                updateProgress(100);
                progressBarSendFile.setVisibility(View.GONE);
                progressPercentTv.setVisibility(View.GONE);
                sendFileResultTv.setVisibility(View.VISIBLE);
                sendFileResultTv.setText(getString(R.string.update_dev_send_file_done));
                upgradeWaitView.setVisibility(View.VISIBLE);
            });
        }

        @Override
        public void onUpgradeFinish(boolean success, boolean upgradeFinish) {
            // With a positive install duration, success and upgradeFinish are not used: after
            // waitingMs milliseconds the timer calls uploadEnd with a completed success. The null
            // check keeps a repeated call from scheduling a second timer. Otherwise the reported
            // flags go straight to uploadEnd.
            int waitingMs = version.computeInstallDuration();
            if(waitingMs > 0){
                if(waitTimer == null){
                    waitTimer = new VTimer("wait_upgrade_timer");
                    waitTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            uploadEnd(true, true, 0);
                        }
                    }, waitingMs);
                }
            }else{
                uploadEnd(success, upgradeFinish, 0);
            }
        }
    };
}
