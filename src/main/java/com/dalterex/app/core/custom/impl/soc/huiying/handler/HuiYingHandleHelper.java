/*
 * Turns JSON replies from the camera into app model updates. File listings become RemoteVideo and
 * RemoteImage objects that are passed to the album service. A capability reply fills the option
 * arrays and current positions on the device's DeviceParamInfo, and small replies set the version
 * and the SD card state. It also builds the type/param tail of a delete command from a listed
 * file. HuiYingHanlder owns one instance and calls these methods from its reply switch; it later
 * indexes the option arrays stored here when it builds setting commands, so the capability reply
 * must be handled first.
 */
package com.dalterex.app.core.custom.impl.soc.huiying.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.huiying.HuiYingUtils;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理返回的结果消息
 */
public class HuiYingHandleHelper {

    /**
     * Log tag used when building the file list fails.
     */
    private static final String TAG = "HuiYingHandleHelper";

    /**
     * 返回列表文件的处理
     */
    public void handleFileList(Device devInfo, JSONObject msgBody,AbsApi api) {
        // Maps the requested list to the type number the album service receives: video list 0,
        // photo 1, event 2, parking 3. These numbers differ from the type values in the command
        // strings.
        int fileType = 0;
        if (api == AbsApi.Album_Event_FileList) {
            fileType = 2;
        } else if (api == AbsApi.Album_Photo_FileList) {
            fileType = 1;
        } else if (api == AbsApi.Album_Park_FileList) {
            fileType = 3;
        }
        JSONArray jsonArray = msgBody.optJSONArray("list");
        // An absent or empty list returns before remoteFileListChanged is called, so the album
        // service gets no update for that request.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        // The reply's own type is copied onto every file as folderType; optInt gives 0 when it is
        // missing, and getDelRemoteFile later sends it back.
        int folderType = msgBody.optInt("type");
        // Times arrive as "yyyy/MM/dd HH:mm:ss" and are read in the default time zone; a new
        // formatter is made per call because SimpleDateFormat instances are not thread-safe to
        // share.
        SimpleDateFormat timeformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        List<RemoteFile> normalFileList = new ArrayList<>(jsonArray.length());
        // One try wraps the whole loop. A time string that parse rejects throws and ends the loop,
        // and the entries built before it are still sorted and delivered.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                if (item == null) continue;
                String name = item.optString("name");
                String pathUrl = item.optString("path");//url
                // Entries without a name or a path are skipped: the name decides video versus
                // image, and the path becomes both remoteUrl and remoteOrginUrl.
                if(StringUtils.isEmpty(name) || StringUtils.isEmpty(pathUrl)){
                    continue;
                }
                long size = item.optLong("size");
                // When the time string is missing, the file gets the current time as its creation
                // time.
                long time = System.currentTimeMillis();
                String timestamp = item.optString("time");
                if (!StringUtils.isEmpty(timestamp)) {
                    time = timeformat.parse(timestamp).getTime();
                }
                int duration = item.optInt("timecode");//录像时长
                // Videos are built for every list except the photo list. A video name in the photo
                // list falls through to the image check, and a name that is neither a video nor an
                // image is dropped.
                if (FileUtils.isVideo(name) && fileType != 1) {
                    RemoteVideo remoteFile = new RemoteVideo();
                    remoteFile.createTime = time;
                    remoteFile.fileSize = size;
                    remoteFile.name = name;
                    remoteFile.remoteUrl = pathUrl;
                    remoteFile.remoteOrginUrl = pathUrl;
                    // startTime is in seconds. For example, with a creation time of 1,000,000,000
                    // ms and a timecode of 60, startTime is 1,000,000 and endTime is 1,000,060. A
                    // zero or missing timecode leaves duration and endTime unset.
                    remoteFile.startTime = remoteFile.createTime / 1000;
                    if (duration > 0) {
                        remoteFile.duration = duration;
                        remoteFile.endTime = remoteFile.startTime + duration;
                    }
                    // Only files from the event list are marked as G-sensor recordings.
                    if (fileType == 2) {
                        remoteFile.makeType = VBaseFile.TYPE_GSENSOR;
                    }
                    remoteFile.folderType = folderType;
                    normalFileList.add(remoteFile);
                } else if (FileUtils.isImage(name)) {
                    RemoteImage f = new RemoteImage();
                    f.remoteOrginUrl = pathUrl;
                    f.createTime = time;
                    f.fileSize = size;
                    f.name = name;
                    f.remoteUrl = pathUrl;
                    f.folderType = folderType;
                    normalFileList.add(f);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        if (normalFileList.isEmpty()) {
            return;
        }
        // Sorting uses RemoteFile's natural order, so RemoteFile must be Comparable; the parking
        // files split off below are sorted the same way.
        Collections.sort(normalFileList);
        // Photo and event lists are delivered without change; only the video and parking lists go
        // through the split below.
        if (fileType == 1 || fileType == 2) {
        } else {
            List<RemoteFile> parkingFileList = new LinkedList<>();
            Iterator<RemoteFile> iter = normalFileList.iterator();
            while (iter.hasNext()) {
                RemoteFile remoteFile = iter.next();
                // For the video list, files that HuiYingUtils.isParkingFile accepts are moved out
                // and reported under type 3 instead of 0. For the parking list nothing is moved,
                // and the whole list is reported under type 3 below.
                if (fileType != 3) {
                    if (HuiYingUtils.isParkingFile(remoteFile.name)) {
                        parkingFileList.add(remoteFile);
                        iter.remove();
                    }
                }
            }
            if (!parkingFileList.isEmpty()) {
                Collections.sort(parkingFileList);
                // Parking files split from the video list are reported in their own
                // remoteFileListChanged call, before the remaining videos.
                DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(parkingFileList, 3);
            }
        }
        // If every entry in a video list was a parking file, this still reports the now empty list
        // under type 0.
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(normalFileList, fileType);
    }

    /**
     * HuiYingHanlder calls this for Album_Event_DeleteFile with the RemoteFile it received as the
     * message parameter, and prefixes the result with "202&".
     */
    public String getDelRemoteFile(RemoteFile file){
        // The folder type and URL come from the list reply. For example, a file with folderType 1
        // gives "202&type=1&param=" followed by its URL.
        return String.format("type=%s&param=%s",file.folderType,file.remoteUrl);
    }

    public void handleBaseInfo(final Device device, JSONObject jsonRstData){
        // Only the version is read; org.json's optString gives an empty string when the field is
        // missing.
        device.version = jsonRstData.optString("version");
    }

    public void handleSDInfo(Device device, JSONObject jsonRstData) {
        // SD codes: 1 means ready, and 2 or 3 mean the card needs formatting. Any other value,
        // including a missing one (read as 0), is stored as an unknown error.
        int value = jsonRstData.optInt("value");
        if (value==1)
            device.status.sdcardState = DeviceStatus.SDCARD_INIT_OK;
        else if (value == 2 || value == 3){
            device.status.sdcardState = DeviceStatus.SDCARD_EXP_NEED_FORMAT;
        }else{
            device.status.sdcardState = DeviceStatus.SDCARD_UNKNOW_ERROR;
        }
    }

    /**
     * Reads the settings object of the 303 reply. For each known key that is present, it stores
     * the options, uses the same array as labels, and stores the current value's position found by
     * DeviceParamInfo.indexOf. A key that is absent, or whose options convert to null, leaves the
     * earlier values on device.params as they were.
     */
    public void handleConfigAllCapability(Device device,DeviceParamInfo oldDeviceParamInfo, JSONObject jsonRstData) {
        JSONObject settingObj = jsonRstData.optJSONObject("settings");
        // Without a settings object, nothing on the device changes.
        if (settingObj==null){
            return;
        }
        DeviceParamInfo deviceParamInfo = device.params;
        // 录像时长
        JSONObject JSONObject = settingObj.optJSONObject("looping_video");
        // The labels get the same array as the options, so both hold the camera's raw strings.
        // getSendCmdDetail later appends options[recordFileDuration]; for example, index 1 of
        // [1min, 3min, 5min] sends 3min.
        if (JSONObject != null) {
            String[] optionsArr = HuiYingUtils.jsonArray2Array(JSONObject.optJSONArray("options"));
            if (optionsArr != null) {
                deviceParamInfo.recordFileDurationOptions = optionsArr;
                deviceParamInfo.recordFileDurationLabels = deviceParamInfo.recordFileDurationOptions;
                deviceParamInfo.recordFileDuration = DeviceParamInfo.indexOf(deviceParamInfo.recordFileDurationOptions, JSONObject.optString("current"));
            }
        }
        // Anti Flicker
        JSONObject = settingObj.optJSONObject("flicker_frequency");
        if (JSONObject != null) {
            String[] optionsArr = HuiYingUtils.jsonArray2Array(JSONObject.optJSONArray("options"));
            if (optionsArr != null) {
                deviceParamInfo.antiFlickerOptions = optionsArr;
                deviceParamInfo.antiFlickerLabels = deviceParamInfo.antiFlickerOptions;
                deviceParamInfo.antiFlicker = DeviceParamInfo.indexOf(deviceParamInfo.antiFlickerOptions, JSONObject.optString("current"));

            }
        }
        // G-sensor
        JSONObject = settingObj.optJSONObject("emr_gsensor_sensitivity");
        if (JSONObject != null) {
            String[] optionsArr = HuiYingUtils.jsonArray2Array(JSONObject.optJSONArray("options"));
            if (optionsArr != null) {
                deviceParamInfo.gSensorOptions = optionsArr;
                deviceParamInfo.gSensorLabels = deviceParamInfo.gSensorOptions;
                deviceParamInfo.gSensor = DeviceParamInfo.indexOf(deviceParamInfo.gSensorOptions, JSONObject.optString("current"));

            }
        }
        // Parking Sensor
        JSONObject = settingObj.optJSONObject("park_gsensor_sensitivity");
        if (JSONObject != null) {
            String[] optionsArr = HuiYingUtils.jsonArray2Array(JSONObject.optJSONArray("options"));
            if (optionsArr != null) {
                deviceParamInfo.parkingSensorOptions = optionsArr;
                deviceParamInfo.parkingSensorLabels = deviceParamInfo.parkingSensorOptions;
                deviceParamInfo.parkingSensor= DeviceParamInfo.indexOf(deviceParamInfo.parkingSensorOptions, JSONObject.optString("current"));

            }
        }
        // TimelapseRecFrameRate
        JSONObject = settingObj.optJSONObject("low_fps_rec_time");
        if (JSONObject != null) {
            String[] optionsArr = HuiYingUtils.jsonArray2Array(JSONObject.optJSONArray("options"));
            if (optionsArr != null) {
                deviceParamInfo.timelapseRecFrameRateOptions = optionsArr;
                deviceParamInfo.timelapseRecFrameRateLabels = deviceParamInfo.timelapseRecFrameRateOptions;
                deviceParamInfo.timelapseRecFrameRate = DeviceParamInfo.indexOf(deviceParamInfo.timelapseRecFrameRateOptions, JSONObject.optString("current"));

            }
        }
        //voltage
        JSONObject = settingObj.optJSONObject("low_power_protect");
        if (JSONObject != null) {
            String[] optionsArr = HuiYingUtils.jsonArray2Array(JSONObject.optJSONArray("options"));
            if (optionsArr != null) {
                deviceParamInfo.voltageOptions = optionsArr;
                deviceParamInfo.voltageLabels = deviceParamInfo.voltageOptions;
                deviceParamInfo.voltageIndex = DeviceParamInfo.indexOf(deviceParamInfo.voltageOptions, JSONObject.optString("current"));

            }
        }

        JSONObject = settingObj.optJSONObject("exposure");
        if (JSONObject != null) {
            String[] optionsArr = HuiYingUtils.jsonArray2Array(JSONObject.optJSONArray("options"));
            if (optionsArr != null) {
                deviceParamInfo.movieExposureOptions = optionsArr;
                deviceParamInfo.movieExposureLabels = deviceParamInfo.movieExposureOptions;
                deviceParamInfo.movieExposure = DeviceParamInfo.indexOf(deviceParamInfo.movieExposureOptions, JSONObject.optString("current"));

            }
        }
        //speaker_volume
        JSONObject = settingObj.optJSONObject("speaker_volume");
        if (JSONObject != null) {
            String[] optionsArr = HuiYingUtils.jsonArray2Array(JSONObject.optJSONArray("options"));
            if (optionsArr != null) {
                deviceParamInfo.voiceSpeakerOptions = optionsArr;
                deviceParamInfo.voiceSpeakerLabels = deviceParamInfo.voiceSpeakerOptions;
                deviceParamInfo.voiceSpeaker = DeviceParamInfo.indexOf(deviceParamInfo.voiceSpeakerOptions, JSONObject.optString("current"));

            }
        }

        JSONObject = settingObj.optJSONObject("picture_resolution");
        if (JSONObject != null) {
            String[] optionsArr = HuiYingUtils.jsonArray2Array(JSONObject.optJSONArray("options"));
            if (optionsArr != null) {
                deviceParamInfo.captureResolutionOptions = optionsArr;
                deviceParamInfo.captureResolutionLabels = deviceParamInfo.captureResolutionOptions;
                deviceParamInfo.captureResolution = DeviceParamInfo.indexOf(deviceParamInfo.captureResolutionOptions, JSONObject.optString("current"));

            }
        }

        // Video resolution is kept as a list of RecordResolutionInfo, each entry holding its name
        // and its position as index. The entry whose name equals current becomes videoGraphicQC;
        // if none matches, videoGraphicQC is set to null.
        JSONObject = settingObj.optJSONObject("video_resolution");
        if (JSONObject != null) {
            String[] optionsArr = HuiYingUtils.jsonArray2Array(JSONObject.optJSONArray("options"));
            DeviceParamInfo.RecordResolutionInfo cur = null;
            String currentStr = JSONObject.optString("current");
            if (optionsArr != null) {
                List<DeviceParamInfo.RecordResolutionInfo> list = new ArrayList<>(optionsArr.length);
                for (int i = 0; i < optionsArr.length; i++) {
                    DeviceParamInfo.RecordResolutionInfo item = new DeviceParamInfo.RecordResolutionInfo();
                    item.name = optionsArr[i];
                    item.index = i;
                    list.add(item);
                    if (item.name.equals(currentStr)) {
                        cur = item;
                    }
                }
                deviceParamInfo.videoGraphicQCOptions = list;
                deviceParamInfo.videoGraphicQCLabels = optionsArr;
                deviceParamInfo.videoGraphicQC = cur;
            }
        }

        JSONObject = settingObj.optJSONObject("upsidedown");
        if (JSONObject != null) {
            String current = JSONObject.optString("current");
            // On/off settings become 1 for "on" and 0 for "off" in any case, and -1 for anything
            // else. That includes a missing current, which optString reads as an empty string.
            // audio_onoff, wdr and osd_on below use the same mapping.
            deviceParamInfo.allMirrorMode = current.equalsIgnoreCase("on") ? 1 : (current.equalsIgnoreCase("off") ? 0 : -1);
        }
        JSONObject = settingObj.optJSONObject("audio_onoff");
        if (JSONObject != null) {
            String current = JSONObject.optString("current");
            deviceParamInfo.voiceMicrophone = current.equalsIgnoreCase("on") ? 1 : (current.equalsIgnoreCase("off") ? 0 : -1);
        }
        JSONObject = settingObj.optJSONObject("wdr");
        if (JSONObject != null) {
            String current = JSONObject.optString("current");
            deviceParamInfo.wdrSwitch = current.equalsIgnoreCase("on") ? 1 : (current.equalsIgnoreCase("off") ? 0 : -1);
        }
        JSONObject = settingObj.optJSONObject("osd_on");
        if (JSONObject != null) {
            String current = JSONObject.optString("current");
            deviceParamInfo.videoOsd = current.equalsIgnoreCase("on") ? 1 : (current.equalsIgnoreCase("off") ? 0 : -1);
        }
    }

}
