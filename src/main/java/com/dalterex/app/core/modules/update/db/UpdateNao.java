/*
 * Asks the update server which versions are available for the app and for each connected device's
 * firmware, edog and radar. getVersionInfos builds the list of model/version pairs, and
 * queryVersion posts it as JSON to SvrApi.QUERY_VERSION and parses the reply into Version objects.
 * The request is sent synchronously when the response code is read. Any failure ends in an empty
 * list, so an empty result can mean either that there are no updates or that the request failed.
 */
package com.dalterex.app.core.modules.update.db;

import com.dalterex.app.core.fw.mycloud.ServerRst;
import com.dalterex.app.core.fw.mycloud.SvrApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateNao {
    private static final String TAG = "UpdateNao";

    public UpdateNao() {

    }

    //查询APP、固件、edog、radar的版本信息
    public List<Version> queryVersion() {
        HttpRequest httpRequest = HttpRequest.post(SvrApi.QUERY_VERSION);
        httpRequest.contentType("application/json");
        try {
            // The body has the form {"data":[{"model":…,"version":…,"useType":…},…]}. Every entry
            // carries the same static UpdateService.updateType, not the entry's own useType.
            JSONArray bigDataJson = new JSONArray();
            List<Version> versionList = getVersionInfos();

            for (Version version : versionList) {
                JSONObject subjson = new JSONObject();
                subjson.put("model", version.model);
                subjson.put("version", version.version);
                subjson.put("useType", UpdateService.updateType);
                bigDataJson.put(subjson);
            }
            JSONObject mainJson = new JSONObject();
            mainJson.put("data", bigDataJson);
            String sendData = mainJson.toString();
            httpRequest.send(sendData);
            // Reading code() is what sends the request and waits for the status. body() then reads
            // the reply text.
            int resp = httpRequest.code();
            String msg = httpRequest.body();
            ServerRst sr = ServerRst.makeListObj(resp, msg,
                    Version.class);
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
                    SvrApi.QUERY_VERSION, sendData, resp, msg));
            // When the reply is not a success, the method falls through to the empty list. JSON or
            // network exceptions are logged and end the same way.
            if (sr.isSuccess()) {
                return (List<Version>) sr.result;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return new ArrayList<Version>();
    }

    private List<Version> getVersionInfos() {
        Version version;
        List<Version> versionList = new ArrayList<Version>();

        // The app's own model and version always come first, so the list is never empty.
        version = new Version();
        version.model = DalterexSDK.appMode.getUpdateModel();
        version.version = ConfigMgr.appInfo.appVersion;
        versionList.add(version);
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        List<Device> devices = cameraService.getDeviceList();
        String model;
        Version tempVersion;
        // A null or empty device list leaves only the app entry.
        if (devices != null && devices.size() > 0) {
            for (Device device : devices) {
                // A device whose version starts with "MUFU_" is skipped completely, with no
                // firmware, edog or radar entry.
                if (device.getVersion() != null && device.getVersion().startsWith("MUFU_")) {
                    //旧版固件无法更新
                    continue;
                }

                //固件
                model = UpdateService.makeUpdateDeviceUmodel(device);
                // The presence check uses getVersion, while the value sent is getOtaVersion.
                if (!StringUtils.isEmpty(model) && !StringUtils.isEmpty(device.getVersion())) {
                    tempVersion = new Version();
                    tempVersion.model = model;
                    tempVersion.version = device.getOtaVersion();
                    versionList.add(tempVersion);
                }
                //edog
                model = UpdateService.makeUpdateEdogUmodel(device);
                // Each part is added only when both its model string and its version are
                // non-empty. For example, a device with firmware and edog versions but no radar
                // version adds 2 entries, for a total of 3.
                if (!StringUtils.isEmpty(model) && !StringUtils.isEmpty(device.getEdogVersion())) {
                    tempVersion = new Version();
                    tempVersion.model = model;
                    tempVersion.version = device.getEdogVersion();
                    versionList.add(tempVersion);
                }
                //radar
                model = UpdateService.makeUpdateRadarUmodel(device);
                if (!StringUtils.isEmpty(model) && !StringUtils.isEmpty(device.getRadarVersion())) {
                    tempVersion = new Version();
                    tempVersion.model = model;
                    tempVersion.version = device.getRadarVersion();
                    versionList.add(tempVersion);
                }
            }

        }

        return versionList;
    }
}
