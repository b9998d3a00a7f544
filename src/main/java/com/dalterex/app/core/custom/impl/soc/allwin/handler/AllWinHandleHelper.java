/*
 * Parses JSON replies from a camera into the Device record and its DeviceParamInfo, writing fields
 * in place; no method returns a parsed value. The two config parsers match each reply entry's
 * command key against the menuKey that the device's command map holds for an AbsApi value. The
 * capability reply fills the option keys and display labels for a setting, and the item-value
 * reply fills that setting's current value. The other handlers update identity, SD card space,
 * recording state and camera channel options directly.
 */
package com.dalterex.app.core.custom.impl.soc.allwin.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllWinHandleHelper {
    private static final String TAG = "AllWinHandleHelper";

    /**
     * Reads the "Menu" array, where each entry names a command and lists its selectable items, and
     * stores the items as parallel key and label arrays on paramInfo for the matching setting.
     */
    public void handleConfigAllCapability(Device device, DeviceParamInfo paramInfo, JSONObject rstDataObj) {
        JSONArray menuList = rstDataObj.optJSONArray("Menu");
        // A missing or empty menu returns early and leaves every option array on paramInfo as it
        // was.
        if (menuList == null || menuList.length() <= 0) {
            return;
        }

        Map<String, MyCmd> cmdMap = device.cmdMap.getAllCmdMap();
        for (int i = 0; i < menuList.length(); i++) {
            JSONObject menuObj = menuList.optJSONObject(i);
            if (menuObj == null) {
                continue;
            }

            String cmd = menuObj.optString("Cmd");
            JSONArray itemList = menuObj.optJSONArray("MenuList");
            // Entries with no command or no items are skipped, so a setting's earlier options
            // survive a partial reply.
            if (StringUtils.isEmpty(cmd) || itemList == null || itemList.length() <= 0) {
                continue;
            }

            // labels and menuKeys share positions, so labels[k] is the text shown for the value
            // sent as menuKeys[k].
            String[] labels = new String[itemList.length()];
            String[] menuKeys = new String[itemList.length()];
            for (int k = 0; k < itemList.length(); k++) {
                JSONObject indexObj = itemList.optJSONObject(k);
                // For example, an item {"Id":"1080P","Index":2} yields labels[k] "1080P" and
                // menuKeys[k] "2"; a missing Index becomes "0".
                labels[k] = indexObj.optString("Id");
                menuKeys[k] = String.valueOf(indexObj.optInt("Index"));
            }

            // cmd is known to be non-empty here, so an API absent from the command map (key "")
            // can never match.
            if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Video_RecordResolution))) {
                List<DeviceParamInfo.RecordResolutionInfo> optionInfos = new ArrayList<>();
                for (int k = 0; k < labels.length; k++) {
                    DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                    // The index is parsed back from the string key, so it equals the item's Index
                    // value.
                    info.index = Integer.valueOf(menuKeys[k]);
                    info.name = labels[k];
                    optionInfos.add(info);
                }
                paramInfo.videoGraphicQCOptions = optionInfos;
                paramInfo.videoGraphicQCLabels = labels;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Video_FileDuration))) {
                paramInfo.recordFileDurationOptions = menuKeys;
                paramInfo.recordFileDurationLabels = labels;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Video_ENC))) {
                paramInfo.videoEncodeOptions = menuKeys;
                paramInfo.videoEncodeLabels = labels;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Video_Exposure))) {
                paramInfo.movieExposureOptions = menuKeys;
                paramInfo.movieExposureLabels = labels;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Snapshot_SensorLevel))) {
                paramInfo.gSensorOptions = menuKeys;
                paramInfo.gSensorLabels = labels;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Device_ScreenLight))) {
                paramInfo.autoScreenSaverDurationOptions = menuKeys;
                paramInfo.autoScreenSaverDurationLabels = labels;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Basic_Device_SetLanguage))) {
                paramInfo.languageOptions = menuKeys;
                paramInfo.languageLabels = labels;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Voice_SpeakerLevel))) {
                paramInfo.voiceSpeakerOptions = menuKeys;
                paramInfo.voiceSpeakerLabels = labels;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_ANTI_FLICKER))) {
                paramInfo.antiFlickerOptions = menuKeys;
                paramInfo.antiFlickerLabels = labels;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_ANTI_FLICKER))) {
                paramInfo.antiFlickerOptions = menuKeys;
                paramInfo.antiFlickerLabels = labels;
            }
        }
    }

    /**
     * Returns the key a reply uses for the given API, or "" when the device's command map has no
     * entry for it.
     */
    private String getCmdKey(Map<String, MyCmd> cmdMap, AbsApi cmd) {
        MyCmd myCmd = cmdMap.get(cmd.name());
        return myCmd != null ? myCmd.menuKey : "";
    }

    /**
     * Stores the device-reported current value ("status") of each setting listed under "info",
     * keyed by command, and may adopt the device's own name.
     */
    public void handleConfigAllItemValue(Device device, DeviceParamInfo paramInfo, JSONObject rstDataObj) {

        String deviceName = rstDataObj.optString("device_name");
        if (!StringUtils.isEmpty(deviceName)) {
            // The reported name is taken only while the local name is empty or still equals
            // devUuid, so a name the user set is kept; the change is then saved through the camera
            // DAO.
            if (StringUtils.isEmpty(device.deviceName) || device.deviceName.equals(device.devUuid)) {
                device.deviceName = deviceName;
                DalterexSDK.getModule(CameraService.class).devDao.save(device);
            }
        }

        JSONArray infoArray = rstDataObj.optJSONArray("info");
        if (infoArray == null || rstDataObj.length() <= 0) {
            return;
        }

        Map<String, MyCmd> cmdMap = device.cmdMap.getAllCmdMap();
        for (int i = 0; i < infoArray.length(); i++) {
            JSONObject infoObj = infoArray.optJSONObject(i);

            // Missing keys fall back to "" for cmd and 0 for status.
            String cmd = infoObj.optString("cmd");
            int status = infoObj.optInt("status");
            if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Video_RecordResolution))) {
                DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                // Only the index is filled; the name stays unset.
                info.index = status;
                paramInfo.videoGraphicQC = info;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Video_FileDuration))) {
                paramInfo.recordFileDuration = status;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Video_ENC))) {
                paramInfo.videoEncode = status;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Video_Exposure))) {
                paramInfo.movieExposure = status;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Snapshot_SensorLevel))) {
                paramInfo.gSensor = status;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Device_ScreenLight))) {
                paramInfo.autoScreenSaverDuration = status;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Basic_Device_SetLanguage))) {
                paramInfo.language = status;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Voice_SpeakerLevel))) {
                paramInfo.voiceSpeaker = status;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_ANTI_FLICKER))) {
                paramInfo.antiFlicker = status;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_ANTI_FLICKER))) {
                paramInfo.antiFlicker = status;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Parking_Guard))) {
                paramInfo.parkProtect = status;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Voice_Microphone))) {
                paramInfo.voiceMicrophone = status;
            } else if (cmd.equals(getCmdKey(cmdMap, AbsApi.Config_Video_MotionCheck))) {
                paramInfo.motionCheck = status;
            }
        }
    }

    /**
     * Reads firmware version, model and brand, sp and MAC from the base-info reply, then refreshes
     * the device UUID.
     */
    public void handleBaseInfo(Device device, JSONObject rstDataObj) {
        device.version = rstDataObj.optString("Version");
        String deviceInfo = rstDataObj.optString("product");
        // "product" is expected as "model@brand"; for example "M1@B2" sets model "M1" and brand
        // "B2", while "a@b@c" splits into three parts and is ignored.
        if (!StringUtils.isEmpty(deviceInfo) && deviceInfo.contains("@")) {
            String infos[] = deviceInfo.split("@");
            if (infos.length == 2) {
                device.model = infos[0];
                device.brand = infos[1];
            }
        }

        String sp = rstDataObj.optString("sp");
        if (!com.dalterex.libs.comnutils.utils.StringUtils.isEmpty(sp)) {
            device.sp = sp;
        }
        // A non-empty MAC becomes both the bssid and the devUuid.
        String bssid = rstDataObj.optString("mac");
        if (!StringUtils.isEmpty(bssid)) {
            device.bssid = bssid;
            device.devUuid = bssid;
        }
        SocUtils.updateDevUUID(device, true);
    }

    public void handleSDInfo(Device device, JSONObject rstDataObj) {

        // Reported figures are multiplied by 1024*1024, so a capacity of 32 is stored as 33554432.
        device.sdCapacity = rstDataObj.optInt("capacity") * 1024 * 1024L;
        device.params.sdFree = rstDataObj.optInt("free_space") * 1024 * 1024L;
        // A capacity of zero, including a missing field, marks the card as unplugged; a non-zero
        // capacity leaves the state unchanged.
        if (device.sdCapacity == 0) {
            device.status.sdcardState = DeviceStatus.SDCARD_UNPLUGIN;
        }
    }

    public void handleRecStatus(Device device, JSONObject rstDataObj) {
        // Only 1 means recording; any other value or a missing "RecodStatus" key marks it stopped.
        int status = rstDataObj.optInt("RecodStatus", 0);
        if (status == 1) {
            device.recordInfo.started();
        } else {
            device.recordInfo.stoped();
        }

    }

    /**
     * The delete command takes the file's remote URL as its argument.
     */
    public Object getDelRemoteFile(RemoteFile remoteFile) {
        return remoteFile.remoteUrl;
    }

    /**
     * Status 1 offers two camera channels.
     */
    public void handleCamNumInfo(Device device, int status) {
        if (status == 1) {
            device.params.camNumOptions = new String[]{
                    "ch01",
                    "ch13"
            };
        } else {
            // Otherwise options are cleared and the index reset to 0, so no stale channel stays
            // selected.
            device.params.camNumOptions = null;
            device.params.camNumIndex = 0;
        }
    }
}
