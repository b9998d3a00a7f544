/*
 * Shows the camera that the camera service marks as the stick device, with its logo, name,
 * connection, recording and battery state, and drives connecting to it. A click on an add or
 * connect button checks location service and permission. It then opens preview for a connected
 * device, or sets one of three pending flags (discover, connect, preview) and opens the Wi-Fi
 * panel. When the fragment resumes, discoverCamera reads and clears those flags, discovers and
 * connects in a background VTask, and then shows a help dialog, an SD-format prompt, the preview
 * screen or a success toast. EventBus messages, registered in initData and unregistered in
 * onDestroy, refresh the views on the main thread.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.dalterex.app.R;
import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.CommonUtil;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.app.ui.activity.CameraPreviewActivity;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.handler.UpdateHandler;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.utils.PermissionUtils;
import com.dalterex.app.ui.utils.SysViewUtil;
import com.dalterex.app.ui.widget.dialogs.BottomConnectHelpDialog;
import com.dalterex.app.ui.widget.dialogs.CameraGuideDialog;
import com.dalterex.app.ui.widget.dialogs.CameraListDialog;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.app.ui.widget.dialogs.WaitingDialog;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VCallBack;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.comnutils.utils.async.VTask;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab fragment whose device field is replaced by updateView, onResume and the retry path of the
 * connect-help dialog, so other methods read whichever device was set last.
 */
public class CameraTabFragment extends BaseTabFragment implements View.OnClickListener {

    private TextView tvCameraName;
    private TextView tvCameraConn;
    private ImageView ivBrandLogo;
    private TextView tvCameraModel;
    private TextView tvCameraExplain;
    private TextView tvCameraBattery;
    private TextView tvCameraBatteryValue;
    private ImageView ivCameraBattery;
    private ImageView ivRecInfo;
    private TextView tvRecInfo;

    /**
     * Current camera shown on the tab; it may be null until updateView finds a stick device, and
     * most handlers dereference it without a null check.
     */
    Device device;
    CameraService cameraService;
    private PhoneService phoneService;
    UpdateHandler updateHandler;

    /**
     * The three pending flags are set before the user leaves for the Wi-Fi panel and are consumed
     * by discoverCamera on the next onResume; discover searches for any camera, connect targets
     * the current device, and preview also opens CameraPreviewActivity on success.
     */
    boolean isGotoDiscover = false;
    boolean isGotoConnect = false;
    private boolean isGotoPreview = false;
    /**
     * Re-entry guard for doCameraConnect; it is cleared again only once the background Wi-Fi check
     * has posted, so taps made while the check runs are ignored.
     */
    private boolean isAllowedOption = true;

    private boolean isFirstCheckUpdate = true;//是否是运行这个App的第一次调用检查升级

    @Override
    protected View onBindView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.camera_tab_fragment_layout, container, false);
    }

    @Override
    protected void initView() {
        updateHandler = new UpdateHandler(baseActivity);
        tvCameraName = findViewById(R.id.tv_camera_name);
        tvCameraExplain = findViewById(R.id.tv_camera_explain);
        tvCameraConn = findViewById(R.id.btn_camera_conn);
        ivBrandLogo = findViewById(R.id.iv_camera_brand_logo);
        tvCameraModel = findViewById(R.id.tv_camera_model);
        tvCameraBattery = findViewById(R.id.tv_camera_battery);
        tvCameraBatteryValue = findViewById(R.id.tv_camera_battery_value);
        ivCameraBattery = findViewById(R.id.iv_camera_battery);
        ivRecInfo = findViewById(R.id.iv_record_status);
        tvRecInfo = findViewById(R.id.tv_record_status);

        findViewById(R.id.ll_add_guide).setOnClickListener(this);
        findViewById(R.id.bar_my_camera).setOnClickListener(this);
        findViewById(R.id.bar_add_camera).setOnClickListener(this);
        findViewById(R.id.btn_add_camera).setOnClickListener(this);
        findViewById(R.id.btn_camera_conn).setOnClickListener(this);
        findViewById(R.id.tv_camera_help).setOnClickListener(this);
        findViewById(R.id.tv_title_emtpy).setOnClickListener(this);
        findViewById(R.id.empty_camera_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bar_add_camera:
        case R.id.btn_add_camera:
            // Adding a camera shows the guide dialog; confirming it sets isGotoDiscover, so on
            // return from the Wi-Fi panel discoverCamera searches without a target device.
            if (SysViewUtil.checkLocService(baseActivity, true, false))
                PermissionUtils.requestLocationPermission(baseActivity,
                        () -> new CameraGuideDialog(baseActivity, o -> {
                            isGotoDiscover = true;
                            SysViewUtil.openWifiPanel(baseActivity);
                            return null;
                        }).show()
                        , null);
            break;
        case R.id.bar_my_camera:
            new CameraListDialog(baseActivity, cameraService).show();
            break;
        case R.id.btn_camera_conn:
            if (SysViewUtil.checkLocService(baseActivity, true, false)) {
                PermissionUtils.requestLocationPermission(baseActivity, () -> doCameraConnect(), null);
            }
            break;
        case R.id.ll_add_guide:
            // Storing false makes the guide stay hidden in later updateView calls; updateView's
            // delayed task also comes through here after the guide animation.
            VParams.setParam("need_guide_add_camera_tagboolean", false);
            v.setVisibility(View.GONE);
            break;
        case R.id.tv_camera_help:
            // The help dialog opens only for a disconnected device, and only while the right-hand
            // explanation icon is visible, which discoverCamera turns on after a failed discovery.
            if (device != null && !device.isConnected()) {
                if (findViewById(R.id.iv_camera_conn_exp_right).getVisibility() == View.VISIBLE) {
                    new BottomConnectHelpDialog(baseActivity, new VCallBack() {
                        @Override
                        public Object callBack(Object param) {
                            isGotoConnect = true;
                            SysViewUtil.openWifiPanel(baseActivity);
                            return null;
                        }
                    }).show();
                }
            }
            break;
        case R.id.tv_title_emtpy:
        // Clicks on the empty-state views are taken here and do nothing.
        case R.id.empty_camera_layout:
            break;
        }
    }

    /**
     * With no device, or while a previous attempt is still pending, the call returns without doing
     * anything. A connected device goes straight to preview after binding the device network.
     * Otherwise a background check decides between discovering with preview pending and sending
     * the user to the Wi-Fi panel.
     */
    private void doCameraConnect() {
        if (device != null && isAllowedOption) {
            isAllowedOption = false;
            if (device.isConnected()) {
                bindDevWifiNetwork();
                startActivity(new Intent(baseActivity, CameraPreviewActivity.class));
                isAllowedOption = true;
            } else {
                new VTask<Object, Object>() {
                    // Written in doBackground and read in doPost, after the background step has
                    // finished.
                    boolean isWifiAlready = false;

                    @Override
                    protected Object doBackground(Object param) {
                        // Counts as ready when the device already reports connected or the phone
                        // is on the device's SSID; in that case no Wi-Fi panel is needed.
                        if (device.isConnected() || cameraService.isDeviceNetworkConnected(device.ssid)) {
                            isWifiAlready = true;
                        }
                        return null;
                    }

                    @Override
                    protected void doPost(Object result) {
                        if (isWifiAlready) {
                            isGotoPreview = true;
                            discoverCamera();
                        } else {
                            // If location service is off, neither the Wi-Fi panel nor a pending
                            // flag is set, but the guard is still released below.
                            if (SysViewUtil.checkLocService()) {
                                isGotoConnect = true;
                                SysViewUtil.openWifiPanel(baseActivity);
                            }
                        }
                        isAllowedOption = true;
                    }
                }.start();
            }
        }
    }

    @Override
    protected void initData() {
        // Registration happens here and is undone in onDestroy; updateView returns early until
        // cameraService has been fetched.
        EventBus.getDefault().register(this);
        cameraService = DalterexSDK.getModule(CameraService.class);
        phoneService = DalterexSDK.getModule(PhoneService.class);
    }

    @Override
    public String getTitle() {
        return titleName;
    }

    /**
     * Delivered on the main thread, so the handlers can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        switch (msg.msgId) {
        case CameraEBusMsg.DEVICE_DISCONNECTED:
            toastLong(R.string.comm_msg_camera_disconnect);
            updateView();
            break;
        case CameraEBusMsg.DEVICE_BATTARY_EXHAUSTED:
        case CameraEBusMsg.DEVICE_BATTARY_STATUS_CHANGED:
        case CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED:
        case CameraEBusMsg.DEVICE_LIST_DATA_CHANGE:
            updateView();
            break;
        case CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE:
            // Refreshes only the recording row, using the same rules as the connected branch of
            // updateView.
            ivRecInfo.setImageDrawable(getResources().getDrawable(device.recordInfo.isStarted ? R.drawable.home_ic_rec : R.drawable.home_ic_un_rec));
            if (!AppLib.getInstance().funcMgr.getDevFunctions(device).isSupportRecCtrl()) {
                // A device without recording control shows its connection state in this row
                // instead of a recording result.
                tvRecInfo.setText(device.isConnected() ? R.string.comm_exp_camera_connected : R.string.comm_exp_camera_offline);
            } else {
                tvRecInfo.setText(device.recordInfo.isStarted ? R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
            }
            break;
        case CameraEBusMsg.DEVICE_LOGO_CHANGED:
            // Logo messages can arrive after the fragment is destroyed and are dropped then.
            if (isDestroy())
                break;
            DeviceCloud deviceCloud = (DeviceCloud) msg.param;
            // The cloud logo is applied only when both brand and model match the current device
            // and the icon file is present on disk.
            if (device.brand.equals(deviceCloud.brand) && device.model.equals(deviceCloud.model)) {
                File iconFile = deviceCloud.isLocalExist();
                if (iconFile != null && iconFile.exists()) {
                    ivBrandLogo.setImageURI(Uri.fromFile(iconFile));
                }
            }
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the whole card each time the fragment becomes visible, before onResume looks
        // at pending work.
        updateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Device curWiFiDev = cameraService.getDeviceOfCurWiFi();

        //通过主框架等收到连接wifi的广播，然后将设备对象切换到wifi的设备来连接
        if (curWiFiDev != null && !curWiFiDev.isConnected()) {
            device = curWiFiDev;
            isGotoConnect = true;
        }

        // Pending work from a click, or from the Wi-Fi switch detected above, starts discovery.
        // Otherwise the update check runs once per fragment instance, on the first resume that has
        // nothing pending.
        if (isGotoDiscover || isGotoConnect || isGotoPreview) {
            discoverCamera();
        } else {
            if (isFirstCheckUpdate) {
                isFirstCheckUpdate = false;
                updateHandler.check(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in initData so the bus stops delivering to this instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Re-reads the stick device on every call and rebuilds the card from it. With no device only
     * the empty-state views change, and the other views keep their previous contents.
     */
    final void updateView() {
        if (cameraService == null)
            return;
        device = cameraService.getStickDevice();
        if (device == null) {
            findViewById(R.id.tv_title_emtpy).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_camera_layout).setVisibility(View.VISIBLE);
            return;
        } else {
            findViewById(R.id.tv_title_emtpy).setVisibility(View.GONE);
            findViewById(R.id.empty_camera_layout).setVisibility(View.GONE);
        }
        // Looks up the logo record by device UUID first, then by model when the model is
        // non-empty; a local icon file wins over the resource returned by getDevIconId.
        DeviceCloud deviceCloud = cameraService.devCloudDao.getByDeviceCloudUuid(device.devUuid);
        if (deviceCloud == null && !StringUtils.isEmpty(device.model)) {
            deviceCloud = cameraService.devCloudDao.getByDeviceCloudModel(device.model);
        }
        int iconId = getDevIconId(device.model);
        if (deviceCloud != null) {
            File iconFile = deviceCloud.isLocalExist();
            if (iconFile != null) {
                ivBrandLogo.setImageURI(Uri.fromFile(iconFile));
            } else {
                ivBrandLogo.setImageResource(iconId);
            }
        } else {
            ivBrandLogo.setImageResource(iconId);
        }

        //添加相机向导显示控制
        if (VParams.getParam("need_guide_add_camera_tagboolean", true)) {
            // The guide shakes vertically between -5 and +5 pixels; CycleInterpolator(6) over 6000
            // ms gives six cycles, about one per second. The same delay then hides it through
            // onClick, which also stores the flag as false.
            int start = 6000;
            TranslateAnimation animation = new TranslateAnimation(0, 0, -5, 5);
            animation.setInterpolator(new CycleInterpolator(6));
            animation.setDuration(start);
            findViewById(R.id.ll_add_guide).setAnimation(animation);
            findViewById(R.id.ll_add_guide).setVisibility(View.VISIBLE);
            baseActivity.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onClick(findViewById(R.id.ll_add_guide));
                }
            }, start);
        }
        // Models longer than 10 characters are left blank; for example, a 7-character model such
        // as "ABC-123" is shown, while an 11-character one is not.
        tvCameraModel.setText(device.model != null && device.model.length() <= 10 ? device.model : "");

        if (StringUtils.isEmpty(device.deviceName)) {
            tvCameraName.setText(R.string.app_name);
        } else {
            // Long device names are shortened by CommonUtil.getDotString with a limit of 22; an
            // empty name falls back to the app name.
            tvCameraName.setText(CommonUtil.getDotString(device.deviceName, 22));
        }

        //按应用类型的特殊展示
        if (DalterexSDK.appMode == AppMode.hpmizhi || DalterexSDK.appMode == AppMode.mufuvideo) {
            // These app modes override the logo chosen above, so this block must stay after the
            // logo lookup.
            tvCameraModel.setVisibility(View.GONE);
            ivBrandLogo.setImageResource(R.drawable.home_img_camera);
        } else if (DalterexSDK.appMode == AppMode.gomotoplus) {
            tvCameraModel.setVisibility(View.GONE);
            // Glide loads the drawable at its original size instead of scaling it to the view.
            Glide.with(baseActivity).load(R.drawable.home_img_camera_go_motu).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(ivBrandLogo);
        }

        // The connection-info row and the recording-info row are shown exclusively, depending on
        // whether the device is connected.
        findViewById(R.id.ll_conn_info_layout).setVisibility(device.isConnected() ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_rec_info_layout).setVisibility(!device.isConnected() ? View.GONE : View.VISIBLE);

        if (device.isConnected()) {
            tvCameraConn.setText(R.string.comm_btn_into_camera);

            // The battery row stays hidden even when connected, but updateBatteryStatus still
            // fills in its views.
            findViewById(R.id.ll_battery_layout).setVisibility(View.GONE);

            ivRecInfo.setImageDrawable(getResources().getDrawable(device.recordInfo.isStarted ? R.drawable.home_ic_rec : R.drawable.home_ic_un_rec));
            if (!AppLib.getInstance().funcMgr.getDevFunctions(device).isSupportRecCtrl()) {
                tvRecInfo.setText(device.isConnected() ? R.string.comm_exp_camera_connected : R.string.comm_exp_camera_offline);
            } else {
                tvRecInfo.setText(device.recordInfo.isStarted ? R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
            }
            updateBatteryStatus();
        } else {
            tvCameraConn.setText(R.string.comm_btn_conn_camera);
            tvCameraExplain.setText(R.string.comm_exp_camera_offline);

            // The offline state uses grey text and the grey offline dot, and hides the SD-card
            // error that the format flow may have shown.
            tvCameraExplain.setTextColor(getResources().getColor(R.color.color_A0A6B0));
            findViewById(R.id.iv_camera_conn_exp_left).setBackgroundResource(R.drawable.round_camera_offline_gray);
            findViewById(R.id.tv_sdcard_error).setVisibility(View.GONE);

            findViewById(R.id.ll_battery_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the battery views from the device status. The percentage is written only when capacity
     * is above 0; for example, 0 leaves the previous text in place. Status codes outside 0 to 5
     * and 8 leave the previous icon in place.
     */
    private void updateBatteryStatus() {
        tvCameraBattery.setText(R.string.setting_table_name_battery);
        tvCameraBatteryValue.setVisibility(View.VISIBLE);
        if (device.status.batteryCapactiy > 0)
            tvCameraBatteryValue.setText(device.status.batteryCapactiy + "%");
        switch (device.status.getBatteryStatus()) {
        case 0:
            ivCameraBattery.setImageResource(R.drawable.battery_full_gray);
            break;
        case 8:
            ivCameraBattery.setImageResource(R.drawable.battery_high_gray);
            break;
        case 1:
            ivCameraBattery.setImageResource(R.drawable.battery_med_gray);
            break;
        case 2:
            ivCameraBattery.setImageResource(R.drawable.battery_low_gray);
            break;
        case 3:
            ivCameraBattery.setImageResource(R.drawable.battery_empty_gray);
            break;
        case 4:
            ivCameraBattery.setImageResource(R.drawable.battery_exhausted_red);
            break;
        case 5:
            ivCameraBattery.setImageResource(R.drawable.battery_charge_green);
            // Charging replaces the label and hides the percentage, so the label and visibility
            // set at the top of the method are undone for this code only.
            tvCameraBattery.setText(R.string.setting_table_name_battery_charging);
            tvCameraBatteryValue.setVisibility(View.GONE);
            break;
        }
    }

    private void showResetAccountDlg() {
        // Offers to open CameraSettingActivity with key_modify_password set to true; the dialog
        // closes before the activity starts.
        DefaultDialog dialog = DialogUitls.createChoiceDlg(getContext(), getString(R.string.dlg_confirm_setting_account), "dlg_confirm_setting_account");
        dialog.setSecondBtnText(baseActivity.getString(R.string.comm_btn_goto_setting));
        dialog.setSecondBtnTextClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(baseActivity, CameraSettingActivity.class);
            intent.putExtra("key_modify_password", true);
            baseActivity.startActivity(intent);
        });
        dialog.show();
    }

    private void bindDevWifiNetwork() {
        // 绑定设备的网络
        NetworkMgr netMgr = DalterexSDK.getModule(PhoneService.class).netMgr;
        // switchToPriorityNetwork(true) is called only when the network manager reports that the
        // device network is not bound yet.
        if (!netMgr.isBindDevNetwork()) {
            netMgr.switchToPriorityNetwork(true);
        }
    }

    final void discoverCamera() {
        // Nothing is done unless a pending flag is set, so repeated onResume calls without a click
        // do no work.
        if (!isGotoDiscover && !isGotoConnect && !isGotoPreview)
            return;

        bindDevWifiNetwork();
        // The flags are copied and then cleared before the task starts, so a later onResume does
        // not start a second run; the copies decide the retry choices in doPost.
        final boolean isDiscover = isGotoDiscover;
        final boolean isConn = isGotoConnect;
        final boolean isPreView = isGotoPreview;

        isGotoDiscover = false;
        isGotoConnect = false;
        isGotoPreview = false;

        new VTask<Object, Device>() {
            Device discoverDev;

            @Override
            protected void doPre() {
                // The waiting dialog appears only when no device is known or it is not connected;
                // the timeout passed is 45 without a device and 30 with one.
                if (device == null || !device.isConnected()) {
                    tvCameraConn.setText(R.string.comm_btn_connecting);
                    String tips = getContext().getString(R.string.comm_btn_connecting);
                    dialog = WaitingDialog.createGeneralDialog(getContext(), tips, true);
                    dialog.show(device == null ? 45 : 30);
                }
            }

            @Override
            protected Device doBackground(Object param) {
                long start = System.currentTimeMillis();

                // Discover mode passes null to search for any camera, while connect and preview
                // target the current device.
                discoverDev = cameraService.deviceDiscover(isDiscover ? null : device);

                //搜索很快失败时，稍等后再搜索一次
                if (discoverDev == null) {
                    // Only a fast failure waits before the second attempt. For example, a failure
                    // after 500 ms sleeps 3000 ms and retries, while a failure after 2500 ms
                    // retries at once.
                    if (System.currentTimeMillis() - start < 2000) {
                        VThreadUtil.sleep(3000);
                    }
                }

                if (discoverDev == null) {
                    discoverDev = cameraService.deviceDiscover(isDiscover ? null : device);
                }
                if (discoverDev != null) {
                    // A camera found but not yet connected is connected here, still off the main
                    // thread.
                    if (!discoverDev.isConnected()) {
                        cameraService.deviceConnect(discoverDev);
                    }
                }
                if (dialog != null) {
                    // While the dialog is shown, the background step lasts at least about 1100 ms;
                    // for example, a run that took 300 ms sleeps another 800 ms.
                    TimeUtils.sleep(1100 - (System.currentTimeMillis() - start));
                }
                return discoverDev != null ? discoverDev : null;
            }

            @Override
            protected void doPost(Device result) {
                // The fragment may be gone by the time discovery finishes, so its views are not
                // touched then.
                if (isDestroy())
                    return;
                if (dialog != null)
                    dialog.dismiss();
                updateView();

                // The right-hand icon is reset on every result and shown again only on failure,
                // which is what lets the help button in onClick open its dialog.
                findViewById(R.id.iv_camera_conn_exp_right).setVisibility(View.GONE);

                if (discoverDev == null) {
                    findViewById(R.id.iv_camera_conn_exp_right).setVisibility(View.VISIBLE);
                    new BottomConnectHelpDialog(baseActivity, o -> {
                        // Option 0 restores the snapshot flags, turning preview into connect, and
                        // opens the Wi-Fi panel. Option 1 retries at once with connect pending.
                        // Option 2 runs the add-camera guide when location service is on.
                        switch (((int) o)) {
                        case 0:
                            isGotoDiscover = isDiscover;
                            isGotoConnect = isPreView || isConn;
                            SysViewUtil.openWifiPanel(baseActivity);
                            break;
                        case 1:
                            device = discoverDev;
                            isGotoConnect = true;
                            discoverCamera();
                            break;
                        case 2:
                            if (SysViewUtil.checkLocService()) {
                                new CameraGuideDialog(baseActivity, new VCallBack() {
                                    @Override
                                    public Object callBack(Object param) {
                                        isGotoDiscover = true;
                                        SysViewUtil.openWifiPanel(baseActivity);
                                        return null;
                                    }
                                }).show();
                            }
                            break;
                        }
                        return null;
                    }).show();
                } else if (!discoverDev.isConnected()) {
                    // A camera that was found but did not connect gives a failure toast and does
                    // not change the stick device.
                    toastLong(R.string.comm_msg_camera_conncet_failed);
                } else if (DalterexSDK.appMode == AppMode.looking && discoverDev.status.isSDSlowNeedFormat()) {
                    DefaultDialog dialog = DialogUitls.createChoiceDlg(getContext(),
                            getString(R.string.comm_lable_sdcard_slow_need_format), "showConfirmDialog");
                    dialog.setFirstBtnText(getString(R.string.comm_btn_cancel));
                    dialog.setSecondBtnText(getString(R.string.storage_btn_dev_sdcard_format));
                    dialog.setSecondBtnTextClickListener(v -> {
                        dialog.dismiss();
                        WaitingDialog waitingDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_wait_simple), true);
                        waitingDialog.show(5);
                        new VTask<Object, Integer>() {
                            @Override
                            protected Integer doBackground(Object param) {
                                // The format command runs in the background and returns its
                                // faultNo; the toast below treats 0 as success.
                                return cameraService.cmdSender.setDeviceSdcardFormat(discoverDev, 1).faultNo;
                            }

                            @Override
                            protected void doPost(Integer result) {
                                waitingDialog.dismiss();
                                // The SD error label reflects whether the card can work after the
                                // format attempt.
                                findViewById(R.id.tv_sdcard_error).setVisibility(discoverDev.status.isSDCanWork() ? View.GONE : View.VISIBLE);
                                toastShort(result == 0 ? R.string.storage_msg_dev_sdcard_format_success : R.string.storage_msg_dev_sdcard_format_fail);
                            }
                        }.start();
                    });
                    dialog.show();
                } else {
                    // On success the camera becomes the stick device. The preview path opens
                    // CameraPreviewActivity; otherwise a toast is shown and the update check runs
                    // for this device.
                    cameraService.setDeviceStick(discoverDev);
                    if (isPreView) {
                        startActivity(new Intent(baseActivity, CameraPreviewActivity.class));
                    } else {
                        toastShort(R.string.comm_msg_camera_conncet_success);
                        updateHandler.check(discoverDev);
                    }
                }
            }
        }.start();
    }

    private int getDevIconId(final String model) {
        //始终使用默认相机图标
        return R.drawable.home_img_camera;
    }

    @Override
    public void onTabFragmentAppear() {
    }
}
