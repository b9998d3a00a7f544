/*
 * Upgrades a device over HTTP in three steps. First a Config.cgi request sets UIMode to UPDATEFW.
 * Then the firmware file is posted to FWupload.cgi through startMStarUpload. Finally, inside the
 * upload's onFinish callback, a flash request runs with a 10000 timeout. Progress and errors go to
 * the caller's UpdateProgressListener through a wrapping listener that adds the flash step.
 * UpdateService.updateDev creates a new instance for each update and clears its busy flag once
 * updateDev here returns.
 */
package com.dalterex.app.core.modules.update.service.custom;

import com.dalterex.app.core.custom.impl.soc.SocCameraDetector;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.exception.TransportException;
import com.dalterex.libs.transport.listener.UpdateProgressListener;
import com.dalterex.libs.transport.listener.UploadProgressListener;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;
import com.dalterex.libs.transport.phraser.third.mstar.MSTARRawResHandler;
import com.dalterex.libs.transport.utils.HttpFileUploader;

import java.io.File;

public class Mstar833XUpdater {

    public static final String TAG = "Mstar833XUpdater";

    /**
     * Created lazily on the first upload by this instance; UpdateService builds a new updater for
     * each update.
     */
    private HttpFileUploader fwUploader;

    public boolean updateDev(Device device, Version version, UpdateProgressListener uploadListener) {
        IRawRspPhraser phraser = new MSTARRawResHandler();
        // Every URL is built from the device's ipAddrStr; the router is consulted only for the
        // file name.
        String sendUrl = "http://" + device.ipAddrStr + "/cgi-bin/Config.cgi?action=set&property=UIMode&value=UPDATEFW";
        VLog.v(TAG, "send url:" + sendUrl);
        RspMsg rspMsg = SocCameraDetector.httpBaseRequest(sendUrl, phraser);
        // If the mode switch fails, error code 2 is reported and nothing is uploaded.
        if (!rspMsg.isSuccess()) {
            uploadListener.onUpError(new UpdateException(
                    2,
                    "Make Camera into Update Firmware mode failed."));
            return false;
        }
        try {
            uploadDevFw(device, version,
                    new UploadProgressListener() {
                        @Override
                        public void onStart(long fileSize) {
                            uploadListener.onStart(fileSize);
                        }
                        @Override
                        public void onUploadSize(long size) {
                            uploadListener.onUploadSize(size);
                        }
                        @Override
                        public void onUpError(Exception e) {
                            uploadListener.onUpError(e);
                        }
                        @Override
                        public void onFinish(String uploadUrl, String rspData) {
                            VLog.v(TAG, "onFinish:" + uploadUrl);
                            // Upload completion is forwarded before the flash request, so the
                            // caller sees onFinish ahead of the upgrade result.
                            uploadListener.onFinish(uploadUrl, rspData);
                            //write to flash
                            String writeToFlashUrl = "http://" + device.ipAddrStr + "/cgi-bin/FWupload.cgi?action=flash";
                            VLog.v(TAG, "write flash:" + writeToFlashUrl);
                            // Passes 10000 as the timeout argument, unlike the mode-switch
                            // request, which uses the default overload.
                            RspMsg flashRsp = SocCameraDetector.httpBaseRequest(writeToFlashUrl, phraser, 10000);
                            if (flashRsp.isSuccess()) {
                                uploadListener.onUpgradeFinish(true, true);
                            } else {
                                // Fault 4114 is reported as a finished upgrade, the same as a
                                // successful reply; any other fault becomes the error code.
                                if (flashRsp.faultNo == 4114) {
                                    uploadListener.onUpgradeFinish(true, true);
                                } else {
                                    uploadListener.onUpError(new UpdateException(flashRsp.faultNo,
                                            "write to flash failed."));
                                }
                            }
                        }
                    });

        } catch (Exception ex) {
            // Exceptions from the upload go to the listener as they are, and the method returns
            // false.
            uploadListener.onUpError(ex);
            return false;
        }
        // Early failures reported by uploadDevFw reach the caller only through the listener; this
        // still returns true.
        return true;
    }

    private boolean uploadDevFw(Device device, Version version, UploadProgressListener uploadListener) throws TransportException {

        if (fwUploader == null) {
            fwUploader = new HttpFileUploader();
        }

        // The firmware must already be downloaded to localPath, otherwise UPDATE_ERR_FILE_NOEXIST
        // is reported and no request is sent.
        File file = new File(version.localPath);
        if (!file.exists()) {
            uploadListener.onUpError(new UpdateException(
                    UpdateException.UPDATE_ERR_FILE_NOEXIST,
                    "the upload file is not exist."));
            return false;
        }
        AbsDeviceRouter router = DalterexSDK.getModule(CameraService.class).deviceRouter;
        // A null router is reported with the same UPDATE_ERR_UPLOAD_URL_EMPTY code that
        // UpdateService uses.
        if (router == null) {
            uploadListener.onUpError(new UpdateException(
                    UpdateException.UPDATE_ERR_UPLOAD_URL_EMPTY,
                    "the upload url is empty."));
            return false;
        }
        String fileName = router.getUploadFilename(device, version.getCategory());
        // An empty router file name falls back to the local file's name.
        if (StringUtils.isEmpty(fileName))  {
            fileName = file.getName();
        }
        // Fixed upload path on the device, independent of the router's upload URL.
        String uploadUrl = "http://" + device.ipAddrStr + "/cgi-bin/FWupload.cgi";
        VLog.v(TAG, "uploadUrl:" + uploadUrl);
        VLog.v(TAG, "fileName:" + fileName);
        return fwUploader.startMStarUpload(uploadUrl, fileName, file, uploadListener);
    }

}
