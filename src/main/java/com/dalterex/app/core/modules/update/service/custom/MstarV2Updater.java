/*
 * Upgrades a device over HTTP in three steps. First the target version and size are announced
 * through the OTAUpdate property. Then the firmware file is posted to /action/upload through
 * startMStarUpload. Finally, inside the upload's onFinish callback, OTAUpdate is set to 1 with a
 * 10000 timeout to start the update. A wrapping UploadProgressListener forwards progress and
 * errors to the caller's UpdateProgressListener and adds the final step. UpdateService.updateDev
 * creates one instance per update and clears its busy flag after this returns.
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

public class MstarV2Updater {

    public static final String TAG = "MstarV2Updater";
    /**
     * Created lazily on the first upload by this instance.
     */
    private HttpFileUploader fwUploader;

    public boolean updateDev(Device device, Version version, UpdateProgressListener uploadListener) {
        IRawRspPhraser phraser = new MSTARRawResHandler();
        // Version and size are joined with a colon, e.g. version "2.0" and size 1024 give
        // "2.0:1024" as the OTAUpdate value.
        String versionInfo = version.version + ":" + version.size;
        String sendUrl = "http://" + device.ipAddrStr + "/cgi-bin/Config.cgi?action=set&property=OTAUpdate&value=" + versionInfo;
        VLog.v(TAG, "send url:" + sendUrl);
        RspMsg rspMsg = SocCameraDetector.httpBaseRequest(sendUrl, phraser);
        // If the device does not accept the version info, error code 2 is reported and no file is
        // sent.
        if (!rspMsg.isSuccess()) {
            uploadListener.onUpError(new UpdateException(
                    2,
                    "uplode ver info to device failed."));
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
                            // Upload completion is forwarded before the start request, so the
                            // caller sees onFinish ahead of the upgrade result.
                            uploadListener.onFinish(uploadUrl, rspData);
                            //start ota
                            String writeToFlashUrl = "http://" + device.ipAddrStr + "/cgi-bin/Config.cgi?action=set&property=OTAUpdate&value=1";
                            VLog.v(TAG, "start ota:" + writeToFlashUrl);
                            RspMsg rspMsg = SocCameraDetector.httpBaseRequest(writeToFlashUrl, phraser, 10000);
                            if (rspMsg.isSuccess()) {
                                uploadListener.onUpgradeFinish(true, true);
                            } else {
                                // Fault 4114 is reported as a finished upgrade, like a successful
                                // reply; any other fault becomes the error code.
                                if (rspMsg.faultNo == 4114) {
                                    uploadListener.onUpgradeFinish(true, true);
                                } else {
                                    uploadListener.onUpError(new UpdateException(rspMsg.faultNo,
                                            "start ota cmd failed."));
                                }
                            }
                        }
                    });

        } catch (Exception ex) {
            // Exceptions from the upload go to the listener, and the method returns false.
            uploadListener.onUpError(ex);
            return false;
        }
        // Early failures inside uploadDevFw reach the caller only through the listener; this still
        // returns true.
        return true;
    }

    private boolean uploadDevFw(Device device, Version version, UploadProgressListener uploadListener) throws TransportException {

        if (fwUploader == null) {
            fwUploader = new HttpFileUploader();
        }

        // The firmware must already be downloaded to localPath; a missing file stops the upload
        // with UPDATE_ERR_FILE_NOEXIST.
        File file = new File(version.localPath);
        if (!file.exists()) {
            uploadListener.onUpError(new UpdateException(
                    UpdateException.UPDATE_ERR_FILE_NOEXIST,
                    "the upload file is not exist."));
            return false;
        }
        AbsDeviceRouter router = DalterexSDK.getModule(CameraService.class).deviceRouter;
        // A null router is reported with UPDATE_ERR_UPLOAD_URL_EMPTY, even though the URL itself
        // does not come from the router here.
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
        // Fixed upload path on the device, built from ipAddrStr.
        String uploadUrl = "http://" + device.ipAddrStr + "/action/upload";
        VLog.v(TAG, "uploadUrl:" + uploadUrl);
        VLog.v(TAG, "fileName:" + fileName);
        return fwUploader.startMStarUpload(uploadUrl, fileName, file, uploadListener);
    }

}
