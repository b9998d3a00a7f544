/*
 * Turns parsed HTTP responses from the device into app state. The settings response is read as INI
 * text and copied into device.params, while the three file-list responses are read as JSON and
 * turned into lists of RemoteVideo or RemoteImage. handleSynMsg is the single entry point and
 * picks a handler by the api value. Each list handler ends by passing its sorted list and a type
 * code (0 loop video, 1 photo, 2 event video) to the album module's remote resource service. List
 * times are parsed from 14-digit yyyyMMddHHmmss strings through getCreateTime.
 */
package com.dalterex.app.core.custom.impl.soc.nello.hanlder;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.NelloRspMsg;
import com.dalterex.libs.transport.utils.IniParser;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NelloHttpHandleHelper {
    private static final String TAG = "NelloHttpHandleHelper";

    public NelloHttpHandleHelper() {
    }
    /**
     * Any api value not listed here falls through, so nothing is updated or notified.
     */
    public void handleSynMsg(Device device, AbsApi api, NelloRspMsg rspMsg) {
        switch (api) {
            case Config_All_Items_Value:
                handleAllItemsValue(device, rspMsg);
                break;
            case Album_Video_FileList:
                handleLoopVideoValue(device, rspMsg);
                break;
            case Album_Photo_FileList:
                handleAlarmPhotoValue(device, rspMsg);
                break;

            case Album_Event_FileList:
                handleAlarmVideoValue(device, rspMsg);
                break;
        }
    }


    private void handleAllItemsValue(final Device device,
                                     final NelloRspMsg rspMsg) {
        String contentAllItems = rspMsg.dataStr;
        // Null or empty response text leaves device.params untouched.
        if (StringUtils.isEmpty(contentAllItems)) {
            return;
        }
        IniParser iniParser = new IniParser();
        // Each key below is read from the funcset section and applied only when present, so a
        // partial response updates just the settings it carries. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException, and the keys after it are not applied.
        if (!iniParser.phraseString(contentAllItems)) {
            VLog.e(TAG, "content is invalid, ini phrase failed!");
            return;
        }

        String str = iniParser.get("funcset", "audiorecord");
        if (!StringUtils.isEmpty(str)) {
            device.params.voiceMicrophone = Integer.valueOf(str);
        }
        String connectauth = iniParser.get("funcset", "connectauth");

        if (!StringUtils.isEmpty(connectauth)) {
            device.params.connectauth = Integer.valueOf(connectauth);
        }

        str = iniParser.get("funcset", "gensor_level");
        if (!StringUtils.isEmpty(str)) {
            int all = Integer.valueOf(str);
            // Maps the raw level onto a 0..3 scale: 0xFE gives 0, values below 12 give 3, 12 or 13
            // give 2, and 14 or more give 1, so a raw 9 becomes 3 and a raw 20 becomes 1.
            if (all == 0xFE) {
                device.params.gSensor = 0;
            } else if (all < 0x8 + 4) {
                device.params.gSensor = 3;
            } else if (all < 0xa + 4) {
                device.params.gSensor = 2;
            } else {
                device.params.gSensor = 1;
            }
        }
        str = iniParser.get("funcset", "snapshot_associate_video");
        if (!StringUtils.isEmpty(str)) {
            device.params.snapshotAssociateVideoSwitch = Integer.valueOf(str);
        }
        str = iniParser.get("funcset", "volume");
        if (!StringUtils.isEmpty(str)) {
            final int all = Integer.valueOf(str);
            // Buckets the raw volume: 0 stays 0, anything else up to 5 becomes 1, 6 through 12
            // becomes 2, and above 12 becomes 3, so a raw 8 maps to 2.
            if (all == 0) {
                device.params.voiceSpeaker = 0;
            } else if (all <= 0xa - 5) {//low
                device.params.voiceSpeaker = 1;
            } else if (all <= 0x10 - 4) {//middle
                device.params.voiceSpeaker = 2;
            } else {//high
                device.params.voiceSpeaker = 3;
            }
        }
        str = iniParser.get("funcset", "voice_powerup");
        if (!StringUtils.isEmpty(str)) {
            device.params.startupVoiceSwitch = Integer.valueOf(str);
        }
        str = iniParser.get("funcset", "voice_powerdown");
        if (!StringUtils.isEmpty(str)) {
            device.params.powerOffVoiceSwitch = Integer.valueOf(str);
        }
        str = iniParser.get("funcset", "voice_gps");
        if (!StringUtils.isEmpty(str)) {
            device.params.gpsReadyVoiceSwitch = Integer.valueOf(str);
        }
    }

    private void handleLoopVideoValue(Device device, NelloRspMsg rspMsg) {
        // Loop recordings use list type 0 both for the makeType choice below and for the service
        // notification.
        _handleVideoValue(rspMsg, 0);
    }

    private void handleAlarmVideoValue(Device device, NelloRspMsg rspMsg) {
        // Event recordings use list type 2, which also gives each video makeType 1.
        _handleVideoValue(rspMsg, 2);
    }

    private void _handleVideoValue(NelloRspMsg rspMsg, int video_type) {
        JSONObject contentJson = rspMsg.jsonRstData;
        // Without a JSON body nothing is sent to the service, whereas a missing or empty mp4data
        // array still sends an empty list.
        if (contentJson == null) {
            return;
        }

        List remoteResList = new LinkedList<>();
        JSONArray rspMp4Data = contentJson.optJSONArray("mp4data");
        if (rspMp4Data != null && rspMp4Data.length() > 0) {
            // One formatter is created per response and reused for every item, and it parses in
            // the default time zone.
            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyyMMddHHmmss");
            // Paths are built as separator + folder + separator + name, so with mp4folder "a" and
            // filename "b.mp4" on a '/' platform the remoteUrl is "/a/b.mp4". A missing folder key
            // yields an empty folder segment.
            String mp4InfoFolder = File.separator + contentJson.optString("mp4folder");
            String titleFolder = File.separator + contentJson.optString("titlefolder");
            for (int i = 0; i < rspMp4Data.length(); i++) {
                JSONObject item = rspMp4Data.optJSONObject(i);
                RemoteVideo video = new RemoteVideo();
                video.createTime =
                        getCreateTime(item.optString("time"), dateFormat);
                video.fileSize = item.optLong("filesize");
                video.name = item.optString("filename");
                video.remoteUrl = mp4InfoFolder + File.separator + video.name;
                video.thumbnailRemotePath = titleFolder + File.separator + item.optString("title");
                // createTime is in milliseconds, so startTime is whole seconds, and endTime adds
                // the item's duration directly to that seconds value.
                video.startTime = video.createTime / 1000;
                video.duration = item.optInt("duration");
                video.endTime = video.startTime + video.duration;
                // event videos are marked as collision recordings, others as loop recordings
                if(video_type == 2){
                    video.makeType = 1;
                }else{
                    video.makeType = 5;
                }

                remoteResList.add(video);
            }
            // The order comes from the elements' own natural ordering, because the raw list is
            // passed to Collections.sort.
            Collections.sort(remoteResList);
            DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(remoteResList, video_type);
        }else {
            DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(remoteResList, video_type);
        }
    }

    private void handleAlarmPhotoValue(Device device, NelloRspMsg rspMsg) {
        // As on the video path, a null body returns without notifying, while a missing or empty
        // jpgdata array still sends an empty list.
        JSONObject contentJson = rspMsg.jsonRstData;
        if (contentJson == null) {
            return;
        }
        List remoteResList = new LinkedList<>();
        JSONArray jpgDataList = contentJson.optJSONArray("jpgdata");
        if (jpgDataList != null && jpgDataList.length() > 0) {
            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyyMMddHHmmss");
            String imageFolder = File.separator + contentJson.optString("jpgfolder");
            for (int i = 0; i < jpgDataList.length(); i++) {
                JSONObject item = jpgDataList.optJSONObject(i);
                RemoteImage imgRes = new RemoteImage();
                imgRes.createTime =
                        getCreateTime(item.optString("time"), dateFormat);
                imgRes.fileSize = item.optLong("filesize");
                imgRes.name = item.optString("filename");
                imgRes.remoteUrl = imageFolder + File.separator + imgRes.name;

                remoteResList.add(imgRes);
            }
        }
        Collections.sort(remoteResList);
        // Photo lists are always reported with type 1.
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(remoteResList,
                1);
    }

    private long getCreateTime(String time, SimpleDateFormat format) {
        // Any string the format cannot parse, including the empty string returned for a missing
        // time key, falls back to the current clock time in milliseconds.
        try {
            Date date = format.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
