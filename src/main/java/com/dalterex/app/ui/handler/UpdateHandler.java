/*
 * Chooses which update prompt to show. In automatic mode it asks UpdateService for new versions
 * already known for a device list: the given device, else the connected one, else all stored
 * devices by access date. It then shows the app dialog, or else the device dialog, or nothing. In
 * manual mode it shows a waiting dialog, runs checkVersion and a 1.1 s pause in a VTask background
 * step, then shows the app dialog, else the device dialog, else a message that the version is
 * current. UpdateAppHandler and UpdateDevHandler both use activity.dialog.
 */
package com.dalterex.app.ui.handler;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.dialogs.MessageDialog;
import com.dalterex.app.ui.widget.dialogs.WaitingDialog;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.async.VTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 升级部分, 检查App及设备的新版本
 */
public class UpdateHandler {

    private static final String TAG = "UpdateHandler";

    private BaseActivity activity;
    private UpdateService updateService;

    private UpdateAppHandler updateAppHandler;
    private UpdateDevHandler updateDevHandler;

    public UpdateHandler(BaseActivity activity) {
        this.activity = activity;
        updateService = DalterexSDK.getModule(UpdateService.class);

        updateAppHandler = new UpdateAppHandler(activity);
        updateDevHandler = new UpdateDevHandler(activity, updateService);
    }

    public void check(Device device) {
        check(false, device);
    }

    public void check(boolean manual) {
        check(manual, null);
    }

    //manual为true时手动检查更新
    public void check(boolean manual, Device device) {
        // Records whether a specific device was passed in; it changes how the app prompt is chosen
        // below.
        final boolean checkDev = (null != device);
        if (!manual) {
            List<Device> devs = null;
            if (device != null) {
                devs = new ArrayList<>();
                devs.add(device);
            } else {
                CameraService service = DalterexSDK.getModule(CameraService.class);
                if (service.isCurDevConnected()){
                    devs = new ArrayList<>();
                    devs.add(service.curConnectedDevice);
                }else {
                    devs = DalterexSDK.getModule(CameraService.class).devDao.getDevicesOrderByAccessDate();
                }
            }
            List<Version> devVersionList = updateService.getNewDevVersion(devs);
            Version appVersion = updateService.getNewAppVersion();
            // With a device passed in, the app prompt shows only if that device also has an
            // update. For example, with a device given, an app update and an empty device list,
            // checkDev is true and the list is empty, so neither branch shows a dialog.
            if (appVersion != null && ((checkDev == false) || (!devVersionList.isEmpty()))) {
                updateAppHandler.showVersionDlg(appVersion);
            }else if(devVersionList!=null && !devVersionList.isEmpty() ){
                VLog.v(TAG,"devVersionList is not empty,show dialog.");
                updateDevHandler.showVersionDlg(devVersionList);
            }else {
                VLog.v(TAG,"devVersionList is empty");
            }
        } else {
            String msg = activity.getString(R.string.update_msg_check_new_version);
            activity.dialog = WaitingDialog.createGeneralDialog(activity, msg, true);
            activity.dialog.show(10);
            new VTask<Object, Object>() {
                @Override
                protected Object doBackground(Object o) {
                    updateService.checkVersion(false);
                    // Keeps the waiting dialog up for at least 1.1 s after checkVersion returns.
                    TimeUtils.sleep(1100l);
                    return null;
                }

                @Override
                protected void doPost(Object o) {
                    // The result is dropped if the activity was destroyed or its dialog was
                    // cleared while the check ran.
                    if (null == activity || activity.isDestroyed() || activity.dialog == null) {
                        return;
                    }
                    activity.dialog.dismiss();
                    Version appVersion = updateService.getNewAppVersion();
                    if (appVersion != null) {
                        updateAppHandler.showVersionDlg(appVersion);
                    } else {
                        // The manual path checks every stored device, not just the connected one.
                        List<Version> devVersionList = updateService.getNewDevVersion(DalterexSDK.getModule(CameraService.class).devDao.getDevicesOrderByAccessDate());
                        if (devVersionList!=null && !devVersionList.isEmpty()) {
                            VLog.v(TAG,"2 devVersionList is not empty,show dialog.");
                            updateDevHandler.showVersionDlg(devVersionList);
                        } else {
                            MessageDialog.show(activity, R.string.update_msg_current_new_version);
                        }
                    }
                }
            }.start();
        }
    }
}
