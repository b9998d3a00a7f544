/*
 * Takes the user through a device firmware update in three dialogs: version info, download, then
 * install. showVersionDlg replaces any dialog held in activity.dialog, and confirming it opens
 * UpdateDevDownloadDialog. When a download finishes, the Version goes on to UpdateDevInstallDialog
 * only if a device is still connected and the version's model matches that device's main, edog or
 * radar update model. The same UpdateService instance is passed to both the download and install
 * dialogs.
 */
package com.dalterex.app.ui.handler;

import android.view.View;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.dialogs.UpdateDevDownloadDialog;
import com.dalterex.app.ui.widget.dialogs.UpdateDevInstallDialog;
import com.dalterex.app.ui.widget.dialogs.UpdateVersionInfoDialog;
import com.dalterex.libs.comnutils.utils.VCallBack;

import java.util.List;

public class UpdateDevHandler {

    private BaseActivity activity;
    private UpdateService updateService;

    public UpdateDevHandler(BaseActivity activity, UpdateService updateService) {
        this.activity = activity;
        this.updateService = updateService;
    }

    public void showVersionDlg(final List<Version> versionList) {
        // activity.dialog holds only one reference, so the previous dialog is dismissed before it
        // is overwritten.
        if (null != activity.dialog) {
            activity.dialog.dismiss();
        }
        activity.dialog = new UpdateVersionInfoDialog(activity, versionList);
        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dialog.dismiss();
                gotoDownloadDevFileDialog(versionList);
            }
        };
        ((UpdateVersionInfoDialog) activity.dialog).setConfirmBtnListener(confirmListener);
        activity.dialog.show();
    }

    private void gotoDownloadDevFileDialog(final List<Version> versionList) {
        UpdateDevDownloadDialog dialog = new UpdateDevDownloadDialog(activity, updateService, versionList, new VCallBack<Object>() {
            @Override
            public Object callBack(Object version) {
                // The connected device is read when the download callback fires, not when the
                // dialog opened. If the device disconnected in between, the null check skips the
                // install step without a message.
                Device curConnectedDevice = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
                if (version != null && curConnectedDevice != null) {
                    Version v = (Version) version;
                    String deviceUmodel = UpdateService.makeUpdateDeviceUmodel(curConnectedDevice);
                    String edogUmodel = UpdateService.makeUpdateEdogUmodel(curConnectedDevice);
                    String radarUmodel = UpdateService.makeUpdateRadarUmodel(curConnectedDevice);
                    // A version whose model matches none of the three update models of the current
                    // device is dropped without feedback.
                    if (v.getModel().equals(deviceUmodel) || v.getModel().equals(edogUmodel) || v.getModel().equals(radarUmodel)) {
                        gotoInstallDevFileDialog(curConnectedDevice, v);
                    }

                }
                return null;
            }
        });
        dialog.show();
    }

    private void gotoInstallDevFileDialog(Device device, Version version) {
        // The completion callback returns null and takes no further action.
        UpdateDevInstallDialog installDialog = new UpdateDevInstallDialog(activity, updateService, device, version, new VCallBack<Object>() {
            @Override
            public Object callBack(Object version) {

                return null;
            }
        });
        installDialog.show();
    }
}
