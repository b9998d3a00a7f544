/*
 * Keeps a local database of server-side version records in step with the server and pushes
 * firmware files to connected devices. checkVersion runs its query and merge on a background
 * thread, deleting a cached download whenever the server's record for that model changes.
 * getNewAppVersion and getNewDevVersion read that database and use isLower, matching devices
 * through brand@@model keys. updateDev guards with the shared isUploading flag and hands some
 * devType 2 devices to one of two dedicated updaters. Every other device goes through uploadDevFw,
 * and its onFinish callback decides per device type how the upgrade completes. init must run
 * before any of these, since it creates both DAOs.
 */
package com.dalterex.app.core.modules.update.service;

import android.content.Context;

import com.dalterex.app.core.custom.impl.soc.nvt.NvtUtils;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.db.UpdateNao;
import com.dalterex.app.core.modules.update.db.VersionDaoPlus;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.custom.Mstar833XUpdater;
import com.dalterex.app.core.modules.update.service.custom.MstarV2Updater;
import com.dalterex.app.core.utils.CommonUtil;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.core.utils.SystemUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.transport.exception.TransportException;
import com.dalterex.libs.transport.listener.UpdateProgressListener;
import com.dalterex.libs.transport.listener.UploadProgressListener;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;
import com.dalterex.libs.transport.phraser.third.nvt.XMLRawRspHandler;
import com.dalterex.libs.transport.utils.HttpFileUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateService extends AbsService {

    public static final String TAG = "UpdateService";
    @Override
    protected void init() {
        // Both DAOs are only created here; checkVersion and every version lookup dereference them,
        // so they depend on init having run.
        versionDao = new VersionDaoPlus();
        updateNao = new UpdateNao();
    }

    public static final int FORMAL_VER = 1;
    public static final int EXP_VER = 2;
    public static final int EXP_NIGHTLY = 3;

    /**
     * Static, so the value is shared by every instance; it starts at FORMAL_VER.
     */
    public static int updateType = FORMAL_VER;

    public VersionDaoPlus versionDao;
    public UpdateNao updateNao;

    public UpdateService(Context ctx) {
        super(ctx);
    }

    /**
     * Busy flag: updateDev sets it before dispatching and clears it on every return path after
     * that; a call made while it is true is rejected with UPDATE_ERR_ANOTHER_UPDATING.
     */
    public boolean isUploading = false;
    /**
     * Created on the first uploadDevFw call and reused for later uploads by this instance.
     */
    private HttpFileUploader fwUploader;

    @Override
    protected void initDelay() {
        // Passing true makes checkVersion start its own VRunnable instead of querying on the
        // calling thread.
        checkVersion(true);
    }
    //1.get version from server & update the local db.
    public void checkVersion(boolean isDelay) {

        // The query and database writes run inline only when the caller asked for no delay and is
        // not on the main thread. Otherwise execution falls to the VRunnable below, which calls
        // back with isDelay false.
        if (!isDelay && !SystemUtils.isInMainThread()) {
            List<Version> vers = updateNao.queryVersion();
            for (Version version : vers) {
                // Records are keyed by model; a model with no local record gets a blank Version,
                // so the merge below always has a target and the new model is saved.
                Version localVer = versionDao.findVersion(version.model);
                if (localVer == null) {
                    localVer = new Version();
                }
                // Only a record that already has a downloaded file is checked for staleness, and
                // the checks run in order. Empty server fields are skipped rather than counted as
                // changes. Example: local version "1.0" and server version "1.1" with the same
                // download path make the second check true, so the file is deleted and localPath
                // cleared.
                if (!StringUtils.isEmpty(localVer.localPath)) {
                    boolean isNeedDeleteLocalInfo = false;
                    if (!StringUtils.isEmpty(version.downloadPath) && !version.downloadPath.equalsIgnoreCase(localVer.downloadPath)) {
                        isNeedDeleteLocalInfo = true;
                    } else if (!StringUtils.isEmpty(version.version) && !version.version.equalsIgnoreCase(localVer.version)) {
                        isNeedDeleteLocalInfo = true;
                    } else if (!StringUtils.isEmpty(version.md5) && !version.md5.equalsIgnoreCase(localVer.md5)) {
                        isNeedDeleteLocalInfo = true;
                    } else if (!localVer.localPath.equalsIgnoreCase(version.getLocalPathByDownloadPath())) {
                        isNeedDeleteLocalInfo = true;
                    }
                    VLog.v(TAG, "isNeedDeleteLocalInfo " + isNeedDeleteLocalInfo + " " + localVer);
                    if (isNeedDeleteLocalInfo) {
                        FileUtils.deleteFile(localVer.localPath);
                        localVer.localPath = null;
                    }
                }
                // Every server entry is merged into its local record and saved, whether or not
                // that record existed before.
                version.copyServerData(localVer);
                versionDao.save(localVer);
            }
            // Ends the inline path so the background re-entry below is not started a second time.
            return;
        }

        new VRunnable("UpdateService_checkVersion") {
            @Override
            public void vrun() {
                UpdateService.this.checkVersion(false);
            }
        }.start();
    }

    public static final String DEV_UMODEL_SPLIT = "@@";
    public Version getNewAppVersion() {
        // Looks up the app record by the current app mode's update model. It is returned only when
        // isLower says the installed version is older.
        Version newAppVer = versionDao.findVersion(DalterexSDK.appMode.getUpdateModel());
        if (newAppVer != null && isLower(ConfigMgr.appInfo.appVersion, newAppVer.version)) {
            return newAppVer;
        }
        return null;
    }

    /**
     * Returns null for a null or empty device list. Otherwise returns a list, possibly empty, of
     * the records that apply to at least one device.
     */
    public List<Version> getNewDevVersion(List<Device> listDevs) {
        if (listDevs == null || listDevs.isEmpty()) {
            return null;
        }

        List<Version> tempDevList = new ArrayList<Version>();
        List<Version> newDevVers = new ArrayList<Version>();

        // Records of categories 1, 4 and 5 are pooled into one list; a null result for a category
        // adds nothing.
        List<Version> devRawVers = versionDao.findVersionsByCategory(1);
        if (devRawVers != null) {
            tempDevList.addAll(devRawVers);
        }

        List<Version> edogVers = versionDao.findVersionsByCategory(4);
        if (edogVers != null) {
            tempDevList.addAll(edogVers);
        }

        List<Version> radarVers = versionDao.findVersionsByCategory(5);
        if (radarVers != null) {
            tempDevList.addAll(radarVers);
        }

        // For each record, the first device whose raw, edog or radar key equals the record's model
        // ends the device scan, so each record is added at most once. A null key never equals a
        // model.
        for (Version version : tempDevList) {
            for (Device device : listDevs) {
                String deviceUmodel = makeUpdateDeviceUmodel(device);
                String edogUmodel = makeUpdateEdogUmodel(device);
                String radarUmodel = makeUpdateRadarUmodel(device);
                //for device raw.
                if (version.getModel().equals(deviceUmodel)) {
                    // Raw-device rule: the record applies only when the device's OTA version
                    // equals oldversion, ignoring case, rather than using isLower. A key match
                    // with any other OTA version, or an empty one, still breaks out, so later
                    // devices are not tried for this record.
                    if (StringUtils.isNotEmpty(device.getOtaVersion())) {
                        if (device.getOtaVersion().equalsIgnoreCase(version.oldversion)) {
                            newDevVers.add(version);
                        }
                    }
                    break;
                } else if (version.getModel().equals(edogUmodel) && isLower(device.getEdogVersion(), version.version)) {
                    newDevVers.add(version);
                    break;
                } else if (version.getModel().equals(radarUmodel) && isLower(device.getRadarVersion(), version.version)) {
                    newDevVers.add(version);
                    break;
                }
            }
        }
        return newDevVers;
    }

    public static String makeUpdateDeviceUmodel(Device device) {
        return makeUpdateModel(device.getBrand(), device.getInnerModel());
    }

    public static String makeUpdateEdogUmodel(Device device) {
        return makeUpdateModel(device.getBrand(), device.getEdogModel());
    }

    public static String makeUpdateRadarUmodel(Device device) {
        return makeUpdateModel(device.getBrand(), device.getRadarModel());
    }

    /**
     * Returns null when either part is empty, so such a device matches no record.
     */
    private static String makeUpdateModel(String brand, String model) {
        if (!StringUtils.isEmpty(brand) && !StringUtils.isEmpty(model)) {
            return brand + DEV_UMODEL_SPLIT + model;
        }
        return null;
    }

    //2.update
    public boolean updateDev(Device device, Version version, UpdateProgressListener uploadListener) {

        if (isUploading) {
            VLog.v(TAG, "uploading " + version.getModel());
            uploadListener.onUpError(new UpdateException(UpdateException.UPDATE_ERR_ANOTHER_UPDATING,
                    "annother upload is working."));
            return false;
        }

        // Set before the vendor routes, and each of them resets it after its updater returns.
        isUploading = true;

        //for 833X
        if (device.devType == 2) {
            if (!StringUtils.isEmpty(device.mstarDeviceid) && device.mstarDeviceid.toLowerCase().contains("833x")) {
                Mstar833XUpdater updater = new Mstar833XUpdater();
                boolean isSuccess = updater.updateDev(device, version, uploadListener);
                isUploading = false;
                return isSuccess;
            } else if ("OULI".equalsIgnoreCase(device.sp) || "KAIYI".equalsIgnoreCase(device.sp)) {
                //for mstar v2 updater.
                MstarV2Updater updater = new MstarV2Updater();
                boolean isSuccess = updater.updateDev(device, version, uploadListener);
                isUploading = false;
                return isSuccess;
            }
        }
        // The caller's listener is wrapped so that onFinish can run the post-upload steps before
        // reporting the upgrade result.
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
                            uploadListener.onFinish(uploadUrl, rspData);
                            // DB-1 units below V1.46 are reported with onUpgradeFinish(false,
                            // true) and skip every step below.
                            if (UpdateUtils.isDb1OldVersion(device)) {
                                uploadListener.onUpgradeFinish(false, true);
                            } else {
                                // devType 2: the router runs its post-send step with the version
                                // category. The first finish flag is false only when
                                // UpdateUtils.isUserRebootDevManual matches the device.
                                if (device.devType == 2) {
                                    AbsDeviceRouter router = DalterexSDK.getModule(CameraService.class).deviceRouter;
                                    if (router != null) {
                                        router.doUpdateAfterSendPackage(device, version.getCategory());
                                    }
                                    if (UpdateUtils.isUserRebootDevManual(device)) {
                                        uploadListener.onUpgradeFinish(false, true);
                                    } else {
                                        uploadListener.onUpgradeFinish(true, true);
                                    }
                                } else if (device.devType == 1) {
                                    // devType 1: the upload reply is parsed as XML with status
                                    // 200. Only cmd 3027 with status 0 counts as accepted, and
                                    // only then is the update command sent.
                                    XmlRspMsg msg = (XmlRspMsg) new XMLRawRspHandler().phrase(rspData, 200);
                                    long cmd = NvtUtils.getCmd(msg);
                                    long status = NvtUtils.getStatus(msg);
                                    VLog.v(TAG, "cmd:" + cmd + ",status:" + status);
                                    if (cmd == 3027 && status == 0) {
                                        // package accepted by the camera, now send the update command
                                        RspMsg rsp = DalterexSDK.getModule(CameraService.class).cmdSender.sendUpateCmd(device);
                                        // Success needs isSuccess, an XmlRspMsg reply and status
                                        // 0. Fault 4120 is passed on as the error code, and every
                                        // other failure becomes UPDATE_ERR_SEND_CMD.
                                        if (rsp.isSuccess() && rsp instanceof XmlRspMsg) {
                                            long rspStatus = NvtUtils.getStatus((XmlRspMsg) rsp);
                                            if (rspStatus == 0) {
                                                uploadListener.onUpgradeFinish(true, true);
                                            } else {
                                                VLog.e(TAG, "ERROR 3013 status = " + rspStatus);
                                                uploadListener.onUpError(new UpdateException(UpdateException.UPDATE_ERR_SEND_CMD,
                                                        "send cmd failed."));
                                            }
                                        } else {
                                            VLog.e(TAG, "ERROR 3013 fault no = " + rsp.faultNo);
                                            if (rsp.faultNo == 4120) {
                                                uploadListener.onUpError(new UpdateException(rsp.faultNo,
                                                        "send cmd timeout."));
                                            } else {
                                                uploadListener.onUpError(new UpdateException(UpdateException.UPDATE_ERR_SEND_CMD,
                                                        "send cmd failed."));
                                            }
                                        }
                                    } else {
                                        VLog.e(TAG, "ERROR 3027 cmd = " + cmd + ", status = " + status);
                                        uploadListener.onUpError(new UpdateException(4,
                                                "upload package rejected."));
                                    }
                                } else {
                                    // Any other devType is reported finished as soon as the upload
                                    // completes, with no reply check.
                                    uploadListener.onUpgradeFinish(true, true);
                                }
                            }
                        }

                    });

        } catch (Exception ex) {
            // A thrown upload error is forwarded to the listener, and the finally block still
            // clears isUploading.
            uploadListener.onUpError(ex);
            return false;
        } finally {
            isUploading = false;
        }

        // Reaching here means no exception was thrown. Early failures reported inside uploadDevFw
        // reach the caller only through the listener.
        return true;
    }

    private boolean uploadDevFw(Device device, Version version, UploadProgressListener uploadListener) throws TransportException {

        if (fwUploader == null) {
            fwUploader = new HttpFileUploader();
        }

        // The firmware must already be downloaded to localPath; if the file is absent, an error is
        // reported and no request is sent.
        File file = new File(version.localPath);
        if (!file.exists()) {
            uploadListener.onUpError(new UpdateException(
                    UpdateException.UPDATE_ERR_FILE_NOEXIST,
                    "the upload file is not exist."));
            return false;
        }
        // The camera module's router supplies the upload URL and file name, so a null router stops
        // the upload with UPDATE_ERR_UPLOAD_URL_EMPTY.
        AbsDeviceRouter router = DalterexSDK.getModule(CameraService.class).deviceRouter;
        if (router == null) {
            uploadListener.onUpError(new UpdateException(
                    UpdateException.UPDATE_ERR_UPLOAD_URL_EMPTY,
                    "the upload url is empty."));
            return false;
        }
        String uploadUrl = "";
        // DB-1 units below V1.46 use a fixed URL instead of asking the router.
        if (UpdateUtils.isDb1OldVersion(device)) {
            uploadUrl = "http://192.168.1.254/FW96675A.bin";
        } else {
            uploadUrl = router.getUploadUrl(device, version.category);
        }
        if (StringUtils.isEmpty(uploadUrl)) {
            uploadListener.onUpError(new UpdateException(
                    UpdateException.UPDATE_ERR_UPLOAD_URL_EMPTY,
                    "the upload url is empty."));
            return false;
        }
        // devApiType 2 uses startMStarUpload with the router's file name, falling back to the
        // local file name when that is empty. Every other type uses plain startUpload.
        if (device.devApiType == 2) {
            String fileName = router.getUploadFilename(device, version.getCategory());
            if (StringUtils.isEmpty(fileName)) {
                fileName = file.getName();
            }
            return fwUploader.startMStarUpload(uploadUrl, fileName, file, uploadListener);
        }
        return fwUploader.startUpload(uploadUrl, file, uploadListener);
    }

    /**
     * An empty current version counts as lower and an empty new version never does, e.g.
     * isLower("", "1.0") is true and isLower("1.0", "") is false. Otherwise the result is true
     * only when versionCompare returns a negative value.
     */
    public static boolean isLower(String curVer, String newVer) {
        if (StringUtils.isEmpty(curVer)) {
            return true;
        }
        if (StringUtils.isEmpty(newVer)) {
            return false;
        }
        int rst = CommonUtil.versionCompare(curVer, newVer);
        VLog.v(TAG, "isLower curVer = " + curVer + ",newVer = " + newVer + ",  " +
            "CommonUtil.versionCompare rst = " + rst);
        return rst < 0;
    }

    @Override
    protected void onDestroy() {
    }

}
