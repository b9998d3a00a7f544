/*
 * Sends feedback and device data to the cloud server and keeps a local cache of feedback types.
 * addFeedback writes camera and phone info files into the log folder and zips it, then uploads the
 * zip through CloudService and posts the feedback as JSON. getFeedbackTypes answers from a VParams
 * cache on the main thread or when no query is wanted, and queries the server otherwise.
 * pushTerminalInfos posts the phone's client record first, then each device, saving the brand,
 * model and logo paths the server returns and downloading logos. Every network method returns
 * false or null when cloud access is off or an exception is caught.
 */
package com.dalterex.app.core.modules.msger.db;

import android.os.Looper;

import com.dalterex.app.core.fw.db.BaseNao;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.fw.mycloud.ServerRst;
import com.dalterex.app.core.fw.mycloud.SvrApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.db.DeviceCloudDaoPlus;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.cloud.service.CloudService;
import com.dalterex.app.core.modules.msger.model.Feedback;
import com.dalterex.app.core.modules.msger.model.IssueTypeList;
import com.dalterex.app.core.modules.msger.model.TerminalClient;
import com.dalterex.app.core.modules.msger.model.TerminalDevice;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.github.kevinsawicki.http.HttpRequest;
import com.dalterex.libs.transport.utils.HttpDownloader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FeedbackNao extends BaseNao {
    /**
     * 提交反馈信息
     */
    public boolean addFeedback(Feedback fb) {
        // Returns before any log zip is built or any request is sent.
        if(!isAllowAccessCloud()) {
            return false;
        }
        HttpRequest request = HttpRequest.post(SvrApi.FEEDBACK_ADD);
        request.contentType("application/json");
        File zipF = null;
        try {
            // The zip is built inside the try, so its failures are logged and give false; the
            // finally block deletes it whether or not the upload worked.
            zipF = createLogZipFile();
            Device dev = DalterexSDK.getModule(CameraService.class).getLastConnectedDev();
            if (dev != null) {
                // Only a non-empty model or brand from the last connected device replaces the
                // caller's value.
                if (!StringUtils.isEmpty(dev.model)) {
                    fb.deviceModel = dev.model;
                }
                if (!StringUtils.isEmpty(dev.brand)) {
                    fb.deviceBrand = dev.brand;
                }
            }
            fb.appModel = DalterexSDK.appMode.pcode;
            // Set before serializing, so the posted JSON carries the path that uploadLog returned.
            fb.logPath = DalterexSDK.getModule(CloudService.class).uploadLog(zipF, fb.imei);
            // 发送请求
            String p = omapper.writeValueAsString(fb);
            request.send(p);
            // code() waits for the server's status after the body is sent.
            int rsp = request.code();
            String rbody = request.body();
            ServerRst<JSONObject> svrRst = ServerRst.makeJson(rsp, rbody);
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", SvrApi.FEEDBACK_ADD, p, rsp, rbody));
            return svrRst.isSuccess();
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            if (zipF != null) {
                FileUtils.deleteFile(zipF.getAbsolutePath());
            }
        }

        return false;
    }

    /**
     * 查询反馈类型
     */
    public IssueTypeList getFeedbackTypes(boolean needQuery) {
        // On the main thread, or when needQuery is false, no network call is made on the calling
        // thread.
        if(Looper.getMainLooper() == Looper.myLooper() || !needQuery) {
            final String key = "APP_FEEDBACK_ITME_tagstring";
            String list = VParams.getParam(key, "");
            if (!StringUtils.isEmpty(list)) {
                // Status 200 is passed because the cached text was stored only from a successful
                // response.
                ServerRst<IssueTypeList> rlt = ServerRst.makeObj(200, list, IssueTypeList.class);
                return (rlt.result);
            } else {
                // An empty cache starts a background query and returns null at once; a later call
                // can find the filled cache.
                new VRunnable("update_feedback_item") {
                    @Override
                    public void vrun() {
                        queryIssueTypeList();
                    }
                }.start();
            }
        } else {
            // Off the main thread with needQuery true, this blocks on the network.
            return queryIssueTypeList();
        }
        return null;
    }


    /**
     * On success it caches the raw response body. On a failed status or any exception it clears
     * the cache, so the next cached read starts a new background query.
     */
    private IssueTypeList queryIssueTypeList() {
        try {
            // The format arguments are 0 and the current locale.
            String url = MessageFormat.format(SvrApi.FEEDBACK_TYPES, 0, ConfigMgr.appInfo.curLocale.toString());
            HttpRequest request = HttpRequest.get(url);
            request.contentType("application/json");
            // 发送请求
            int rsp = request.code();
            String rbody = request.body();
            request.disconnect();
            ServerRst<IssueTypeList> svrRst = ServerRst.makeObj(rsp, rbody, IssueTypeList.class);
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "", rsp, rbody));
            if (svrRst.isSuccess()) {
                VParams.setParam("APP_FEEDBACK_ITME_tagstring", rbody);
                return (svrRst.result);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        final String key = "APP_FEEDBACK_ITME_tagstring";
        VParams.setParam(key, "");
        return null;
    }


    /**
     * 将本地已连接设备信息,推送到服务器
     */
    public void pushTerminalInfos() {
        // Devices are pushed only after the client push succeeds.
        boolean isOk = pushTerminalClient();
        if (isOk) {
            CameraService camSrv = DalterexSDK.getModule(CameraService.class);
            List<Device> devs = camSrv.getDeviceList();
            if(devs.size()>0){
                for(Device d:devs){
                    isOk = pushTerminalDev(d, camSrv.devDao, camSrv.devCloudDao);
                    // The loop stops at the first failing device, and the devices after it are not
                    // pushed.
                    if(!isOk){
                        break;
                    }
                }
                // Posted once per call with the first device whenever the list is non-empty, even
                // if a device push failed.
                EventBus.getDefault().post(new CameraEBusMsg<Device>(CameraEBusMsg.DEVICE_LIST_DATA_CHANGE, devs.get(0)));
            }
        }
    }

    /**
     * 向服务器推送设备信息
     */
    private boolean pushTerminalDev(Device dev, DeviceDaoPlus devDao, DeviceCloudDaoPlus devCloudDao) {
        if(!isAllowAccessCloud()) {
            return false;
        }

        HttpRequest request = HttpRequest.post(SvrApi.PUSH_TERMINAL_DEVICE);
        request.contentType("application/json");
        try {
            TerminalDevice td = new TerminalDevice(dev);
            String p = omapper.writeValueAsString(td);
            // 发送请求
            request.send(p);// 写入POST数据
            int rsp = request.code();
            String rbody = request.body();
            ServerRst<JSONObject> svrRst = ServerRst.makeJson(rsp, rbody);
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", SvrApi.PUSH_TERMINAL_DEVICE, p, rsp, rbody));
            if (svrRst.isSuccess()) {
                // optString gives an empty string for a missing key, so a reply without brand or
                // model blanks those fields on the device.
                String brand = svrRst.result.optString("brand");
                String model = svrRst.result.optString("model");
                String devLogoPath = svrRst.result.optString("logoPath");
                String bigDevLogoPath = svrRst.result.optString("logoPathBig");
                dev.model = model;
                dev.brand = brand;
                // The device is saved before the cloud record is built; an existing record found
                // by devUuid is reused.
                devDao.save(dev);
                DeviceCloud devCloud = devCloudDao.getByDeviceCloudUuid(dev.devUuid);
                if(devCloud==null){
                    devCloud = new DeviceCloud();
                }
                devCloud.uuid = dev.devUuid;
                devCloud.model = model;
                devCloud.brand = brand;
                devCloud.devLogoPath = devLogoPath;
                devCloud.bigDevLogoPath = bigDevLogoPath;
                final String devImgPath = devCloud.makeLocalPath();
                // An empty local path skips the logo download, but the record is still saved.
                if(!StringUtils.isEmpty(devImgPath)) {
                    File f = new File(devImgPath);
                    if(!f.exists()){//如果图标不存在
                        HttpDownloader downloader = new HttpDownloader();
                        try {
                            downloader.downloadFile(devCloud.makeRemotePath(), f, null, false);
                            if(f.exists()){
                                // A file under 5000 bytes is deleted and posts no event, so a
                                // later push downloads it again; a file of 5000 bytes or more
                                // posts DEVICE_LOGO_CHANGED.
                                if(f.length()<5000){
                                    f.delete();
                                } else {
                                    EventBus.getDefault().post(new CameraEBusMsg<DeviceCloud>(CameraEBusMsg.DEVICE_LOGO_CHANGED, devCloud));
                                }
                            }
                        } catch(IOException e){
                            // A failed download is only logged; the record is still saved and true
                            // is returned.
                            VLog.e(TAG, e);
                        }
                    }
                }
                devCloudDao.save(devCloud);
                return true;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return false;
    }

    private boolean pushTerminalClient() {
        if(!isAllowAccessCloud()) {
            return false;
        }
        HttpRequest request = HttpRequest.post(SvrApi.PUSH_TERMINAL_CLIENT);
        request.contentType("application/json");
        try {
            TerminalClient tc = new TerminalClient();
            // The model is always "android"; the IMEI, OS info, app version and vendor code fill
            // the other fields.
            tc.model = "android";
            tc.imei = DalterexSDK.getModule(PhoneService.class).getImei();
            tc.osInfo = DalterexSDK.getModule(PhoneService.class).getSystemVerInfo();
            tc.appVersion = ConfigMgr.appInfo.appVersion;
            tc.appVendor = DalterexSDK.appMode.pcode;
            String p = omapper.writeValueAsString(tc);
            // 发送请求
            request.send(p);// 写入POST数据
            int rsp = request.code();
            String rbody = request.body();
            ServerRst<JSONObject> svrRst = ServerRst.makeJson(rsp, rbody);
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", SvrApi.PUSH_TERMINAL_CLIENT, p, rsp, rbody));
            if (svrRst.isSuccess()) {
                return true;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return false;
    }




    /**
     * Overwrites baseCamera.txt and basePhone.txt in the log folder and collects every entry
     * there. It then deletes and recreates the folder that holds feedback.zip, which removes any
     * earlier zip, and zips the entries with no folder prefix.
     */
    public File createLogZipFile() {
        File logFolderF = new File(StorageMgr.APP_LOG_PATH);
        File baseCamsF = new File(logFolderF, "baseCamera.txt");
        String cams = DalterexSDK.getModule(CameraService.class).getCamerasInfo();
        createFileAndWriteData(baseCamsF, cams);

        File basePhoneF = new File(logFolderF, "basePhone.txt");
        String basePhone = DalterexSDK.getModule(PhoneService.class).getPhoneInfo();
        createFileAndWriteData(basePhoneF, basePhone);

        List<File> fs = new ArrayList<File>();
        for (File f : logFolderF.listFiles()) {
            fs.add(f);
        }
        File zipF = new File(StorageMgr.INNER_PATH_APP_LOGS, "feedback.zip");

        // Deletes the zip's whole parent folder, not only the old feedback.zip.
        FileUtils.DeleteFolder(zipF.getParent(), null);
        FileUtils.createIfNoExists(zipF.getParent());

        FileUtils.zipFiles(fs, zipF, "");//不需要文件夹
        return zipF;
    }

    /**
     * Any old file is deleted first, so the append-mode writer actually writes a fresh file. Write
     * errors are logged and not thrown, and the writer is always closed.
     */
    private void createFileAndWriteData(File f, String data) {
        if (f.exists()) {
            f.delete();
        }
        FileUtils.createIfNoExists(f.getParent());
        FileWriter fw = null;
        try {
            fw = new FileWriter(f, true);
            fw.append(data);
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(fw);
        }
    }
}
