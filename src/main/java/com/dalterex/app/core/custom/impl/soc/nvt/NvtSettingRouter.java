/*
 * Loads and labels device settings for this camera family on top of AbsDeviceSettingRouter.
 * Capability loading reads the full capability list and the record-resolution capability, then
 * runs updateLabels. updateLabels replaces the option arrays stored in dev.params with localized
 * label arrays when their sizes match. Item values are read with one retry on failure.
 */
package com.dalterex.app.core.custom.impl.soc.nvt;

import android.content.Context;

import com.dalterex.app.core.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.utils.HttpDownloader;

import java.io.File;
import java.io.IOException;

public class NvtSettingRouter extends AbsDeviceSettingRouter {
    public NvtSettingRouter(Context context) {
        super(context);
    }

    @Override
    public void loadingSettingCapability(Device dev) {
        super.loadingSettingCapability(dev);
        DeviceParamInfo params = dev.params;
        // The capability query is retried once on failure. The retry result is not checked, and
        // the resolution capability and label update run in any case.
        RspMsg msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Config_All_Capability);
        if (!msg.isSuccess()) {
            RemoteOptor.synSendCtrlCmd(dev, AbsApi.Config_All_Capability);
        }
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.Config_Video_RecordResolution_Capability);
        updateLabels(dev);
    }

    @Override
    public RspMsg loadingSettingItems(Device dev) {
        RspMsg msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Config_All_Items_Value);
        if (!msg.isSuccess()) {
            msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Config_All_Items_Value);
        }
        return msg;
    }

    @Override
    public void updateLabels(Device dev) {
        DeviceParamInfo params = dev.params;
        // Format labels are replaced only when there are exactly 3 or 2 of them; any other count
        // keeps the device's own labels.
        if (null != params.formateTypeLabels) {
            if (3 == params.formateTypeLabels.length) {
                params.formateTypeLabels = mContext.getResources().
                        getStringArray(R.array.app_format_type3);
            } else if (2 == params.formateTypeLabels.length) {
                params.formateTypeLabels = mContext.getResources().
                        getStringArray(R.array.app_format_type2);
            }
        }
        // Work mode labels default to the raw option values. The localized array replaces them
        // only when both have the same number of entries, so positions keep matching the options.
        params.devWorkModeLabels = params.devWorkModeOptions;
        String[] array = mContext.getResources().
                getStringArray(R.array.app_dev_workmode);
        if (null != params.devWorkModeLabels &&
                array.length == params.devWorkModeLabels.length) {
            params.devWorkModeLabels = array;
        }
    }

    private boolean loadCapabilityFromFile(Device dev) {
        // The setting page is saved in the temp cache directory under its file name. Any earlier
        // copy is deleted first, so returning true means this download produced the file. An
        // IOException is logged and gives false.
        String menuUrl = "http://" + dev.ipAddrStr + "/setting.html";
        File file = new File(StorageMgr.TEMP_CACHE_FILE_PATH
                + FileUtils.getFileName(menuUrl));
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        HttpDownloader down = new HttpDownloader();
        try {
            down.downloadFile(menuUrl, file, null, false);
            if (file.exists()) {
                VLog.v("AbsDeviceSettingRouter", "handle menu file:" + file.getAbsolutePath());
                return true;
            }
        } catch (IOException e) {
            VLog.e("AbsDeviceSettingRouter", e);
        }
        return false;
    }
}
