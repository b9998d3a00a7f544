/*
 * Helpers for the camera side: reading typed values from command reply parameters, default stream
 * sizes, preview settings, fetching album thumbnails, reading a text file, and parsing a device
 * description JSON into DeviceDesc. Thumbnails come by two routes. downloadThumbs handles one file
 * at a time: for photos in honourrobot mode it downloads the full image and scales it, and for
 * other media it sends a device command, polls for the local file, and falls back to HTTP.
 * downloadThumbs_2 instead attaches listeners to a shared thumbnail stream; these decode or write
 * each frame to the path from getThumbToLocal and post an EventBus message for each saved file.
 */
package com.dalterex.app.core.custom.impl.soc.jieli;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.impl.soc.jieli.model.DeviceDesc;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlCmdInfo;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlPreviewInfo;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.ImgUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.utils.decoder.H264SimpleDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JieliUtils {
    public static final String TAG = "JieliUtils";

    /**
     * Looks the topic up in the capability map and returns the mapped command string, or null when
     * the topic has no entry so callers can fall back to the plain topic.
     */
    public static String getCmdTopic(Map<String, MyCmd> capability, String topic){
        MyCmd myCmd = capability.get(topic);
        if(myCmd != null){
            VLog.w(TAG, "capatible topic:" + topic + " -> " + myCmd.cmd);
            return myCmd.cmd;
        }else{
            return null;
        }
    }

    /**
     * Uses 0 as the fallback.
     */
    public static int getIntParam(ArrayMap<String, String> params, String key){
        return getIntParam(params, key, 0);
    }

    public static int getIntParam(ArrayMap<String, String> params, String key, int def){
        // A missing key or text that is not a plain integer yields def; "12a" and " 5" both throw
        // inside Integer.valueOf, which does not trim spaces, so both return def.
        String tmp = params.get(key);

        if(tmp != null){
            try{
                 return Integer.valueOf(tmp);
            }catch (Exception ignore){}
        }
        return def;
    }

    /**
     * Uses "" as the fallback.
     */
    public static String getStringParam(ArrayMap<String, String> params, String key){
        return getStringParam(params, key, "");
    }

    public static String getStringParam(ArrayMap<String, String> params, String key,
                                        String def){
        String val = params.get(key);
        // Null and empty values both give def, so a caller cannot tell a missing key from one sent
        // as empty.
        return StringUtils.isEmpty(val) ? def : val;
    }

    /**
     * 获取实时码流默认值
     */
    public static int[] getRtsResolution(int stream){
        // Stream 2 gives 1920x1080, stream 0 gives 640x480, and any other value, such as 1 or -1,
        // gives 1280x720.
        if(2 == stream){
            return new int[]{1920, 1080};
        }else if( 0 == stream){
            return new int[]{640, 480};
        }else{
            return new int[]{1280, 720};
        }
    }

    /**
     * deviceDesc must be non-null. The camera number becomes 2 only when camNumIndex is 1 and is 1
     * otherwise; network mode and encode type are copied from the description, and play protocol
     * and video level always end up as 1.
     */
    public static JlPreviewInfo getPreviewInfo(Device device, DeviceDesc deviceDesc){
        JlPreviewInfo info = new JlPreviewInfo();
        info.camera = 1;
        if(device.params.camNumIndex == 1){
            info.camera = 2;
        }
        info.netMode = deviceDesc.getNetMode();
        info.encodeType = deviceDesc.getVideoType();
        info.playProtocol = 1;
        if(info.camera != 1){
            if(!StringUtils.isEmpty(device.sp)){
                if(device.sp.equals("RONGQIN")){
                }
            }
        }
        if(device.params.getCamCount(device) > 1){
            info.playProtocol = 1;
        }
        info.videoLevel = 1;
        return info;
    }

    /**
     * Returns true only when a thumbnail already existed or was just saved. Photos (mediaType 1)
     * are handled only in honourrobot mode and return false in every other mode; all other media
     * go through the device command path.
     */
    public static boolean downloadThumbs(Device device, RemoteFile remoteFile){
        // Built against port 8080, and used only by the HTTP fallback further down.
        String url = "http://" + device.ipAddrStr + ":8080" + remoteFile.remoteUrl;
        if(remoteFile.mediaType == 1){
            if(DalterexSDK.appMode == AppMode.honourrobot){
                // Skips all work when the thumbnail is already on disk.
                if(remoteFile.isThumbnailExists()){
                    return true;
                }
                try{
                    File bigImg = new File(remoteFile.getBigThumbnailLocalPath());
                    // The full-size image is downloaded only when it is absent, so an earlier
                    // download is reused.
                    if(!bigImg.exists()){
                        device.getTransportLayer(Device.FILE_TP).download(remoteFile.remoteUrl,
                                bigImg, null, false);
                    }
                    if(bigImg.exists()){
                        // Checked again because the thumbnail may have been written while the full
                        // image was downloading.
                        if(remoteFile.isThumbnailExists()){
                            return true;
                        }
                        // Scales the full image to THUMB_WIDTH x THUMB_HEIGHT; a null bitmap falls
                        // through to return false.
                        Bitmap dstBitmap = ImgUtils.getImageScale(bigImg.getAbsolutePath(), VBaseFile.THUMB_WIDTH, VBaseFile.THUMB_HEIGHT);
                        if(dstBitmap != null){
                            return ImgUtils.saveBitmapToFile(dstBitmap, remoteFile.getThumbnailLocalPath());
                        }
                    }
                }catch (Exception e){
                    // Any failure while downloading or scaling is logged, and the method returns
                    // false.
                    VLog.e(TAG, e.getMessage());
                }
            }
        }else{
            ArrayMap<String, String> param = new ArrayMap<>();
            // substring(1) drops the first character of the remote path, so "/DCIM/a.mov" is sent
            // as "DCIM/a.mov".
            param.put("path_0", remoteFile.remoteUrl.substring(1));
            JieliMgr.getInstance().sendCmd(JlCmdInfo.makeSettingCmd("MULTI_COVER_FIGURE",
                    param));
            // The command's reply is not read; success is judged only by the file showing up at
            // the local thumbnail path.
            File thumbFile = new File(remoteFile.getThumbnailLocalPath());
            int i = 0;
            // Polls every 100 ms with i counting milliseconds, so it gives up after 20 checks,
            // about two seconds.
            while(i < 2000 && !thumbFile.exists()){
                VThreadUtil.sleep(100L);
                i += 100;
            }
            // i reaches 2000 only when the loop ran out of time without the file appearing.
            if(i >= 2000){
                // 失败，走接口请求
                VLog.e(TAG, "jieli api thumb failed :" + remoteFile.remoteUrl);
                // Fetches a MICRO_KIND thumbnail from the video over HTTP and saves it to the same
                // local path the command route would have used.
                Bitmap thumb = ImgUtils.getThumbFromHttpVideo(url, MediaStore.Images.Thumbnails.MICRO_KIND);
                if(thumb != null){
                    return ImgUtils.saveBitmapToFile(thumb, remoteFile.getThumbnailLocalPath());
                }
            }
        }
        return false;
    }

    /**
     * Sends no request itself: it starts the thumbnail receiver if it is not already running,
     * resets the shared decoder to 320x180 output, and installs the frame and completion listeners
     * that do the saving.
     */
    public static void downloadThumbs_2(RemoteFile remoteFile){
        VideoThumbnail m_video_thumb = JieliMgr.getInstance().getmVideoThumbnail();
        H264SimpleDecoder decoder = H264SimpleDecoder.getInstance();
        if (!m_video_thumb.isReceiving()) {
            // Opened against the address of the manager's client connection.
            m_video_thumb.create(2226, JieliMgr.getInstance().client.getAddress());
        }
        decoder.init();
        decoder.destWidth = 320;
        decoder.destHeight = 180;
        m_video_thumb.setOnFrameListener((frame, mediaInfo) -> {
            if(frame != null && mediaInfo != null){
                String path = mediaInfo.getPath();
                VLog.v(TAG, "onFrameReceivedListener: mediaInfo =" + mediaInfo.toString());
                int frameType = CommonUtil.checkFrameType(frame);
                if ((frameType == CommonUtil.FRAME_TYPE_I) || (frameType == CommonUtil.FRAME_TYPE_P)) {
                    int width = mediaInfo.getWidth();
                    int height = mediaInfo.getHeight();
                    // Frames that report a non-positive size are logged and skipped without
                    // decoding.
                    if (width > 0 && height > 0) {
                        Bitmap bmp = decoder.decNalUnits(frame);
                        if (bmp != null) {
                            // With a non-null remoteFile every frame is saved to that one file's
                            // thumbnail path; with null, the path comes from the frame's media
                            // info.
                            if (ImgUtils.saveBitmapToFile(bmp, getThumbToLocal(remoteFile, path))) {
                                EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH, null));
                            }
                        } else {
                            VLog.e(TAG, "Error:decode failed.");
                        }
                    } else {
                        VLog.e(TAG, "Error:width&height=" + width + " + " + height);
                    }
                } else {
                    if ((null != saveThumbToLocal(remoteFile, frame, path))) {
                        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH, null));
                    }
                }
            }else {
                VLog.e(TAG, "onFrame: object is null");
            }
        });

        // When the stream reports that all data has arrived, the shared decoder is destroyed; the
        // next downloadThumbs_2 call calls init again before use.
        m_video_thumb.setOnCompletedListener(()->{
            VLog.v(TAG, "-MULTI_VIDEO_COVER- thumb stream data all completed.");
            if (decoder != null) decoder.destory();
        });

    }

    /**
     * A non-null remoteFile decides the path on its own. Otherwise the name comes from the URL,
     * with prefix 1_ when the lowercased URL contains "front" and 2_ otherwise. For example,
     * ".../Front/a.mov" becomes DEV_IMG_THUMB_PATH + "1_" + name + "_thumb.jpg", where name is
     * what getUrlFileName returns.
     */
    public static String getThumbToLocal(RemoteFile remoteFile, String urlPath) {
        if(remoteFile != null){
            return remoteFile.getThumbnailLocalPath();
        }
        String fileName = FileUtils.getUrlFileName(urlPath);
        String thumbName;
        if (urlPath.toLowerCase().contains("front")) {
            thumbName = "1_" + fileName + "_thumb.jpg";
        } else {
            thumbName = "2_" + fileName + "_thumb.jpg";
        }
        return StorageMgr.DEV_IMG_THUMB_PATH + thumbName;
    }

    public static File saveThumbToLocal( RemoteFile remoteFile, byte[] content, String urlPath) {
        String localThumbPath = getThumbToLocal(remoteFile, urlPath);

        // The write result is not checked; success is judged by whether the file exists
        // afterwards, so a file already at that path also counts as saved.
        ImgUtils.saveBytesToFile(content, localThumbPath);

        File localFile = new File(localThumbPath);
        if (localFile.exists()) {
            return localFile;
        }
        return null;
    }

    /**
     * 将txt文件信息转化为字符串
     */
    public static String readTxtFile(String path) {
        // A null or empty path returns "" without touching the disk.
        String content = "";
        if (StringUtils.isEmpty(path)) {
            return content;
        } else {
            InputStreamReader inputStreamReader = null;
            try {
                File file = new File(path);
                if (file.isFile() && file.exists()) { //判断文件是否存在
                    inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    String line;
                    //分行读取
                    while ((line = reader.readLine()) != null) {
                        // readLine drops the line terminators, and each line gets "\n" back, so
                        // CRLF files come out with LF endings and any non-empty result ends with a
                        // newline.
                        content += line + "\n";
                    }
                }else {
                    VLog.e(TAG, "Cannot find the specified file");
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
            } finally {
                // Closing the InputStreamReader also closes the FileInputStream beneath it. On an
                // exception, the method returns the text read before the failure.
                IoUtils.closeSilently(inputStreamReader);
            }
            return content;
        }
    }

    /**
     * 解析DeviceDesc.txt文件
     */
    public static DeviceDesc parseDeviceDescTxt(String deviceDescTxt){
        // Returns null for empty input. Otherwise it returns a DeviceDesc even if the JSON is
        // malformed, keeping the fields set before the error. Absent keys leave the DeviceDesc
        // defaults in place.
        VLog.v(TAG, "deviceDescTxt=\n" + deviceDescTxt);
        DeviceDesc deviceDesc = null;
        if(!StringUtils.isEmpty(deviceDescTxt)){
            deviceDesc = new DeviceDesc();
            JSONObject json;
            try {
                json = new JSONObject(deviceDescTxt);
                if(json.has("uuid")){
                    String uuid = json.getString("uuid");
                    // Empty strings are skipped, so a key present with "" does not clear the
                    // default.
                    if (!StringUtils.isEmpty(uuid)){
                        deviceDesc.setUuid(uuid);
                    }
                }
                if(json.has("product_type")){
                    String product_type = json.getString("product_type");
                    if (!StringUtils.isEmpty(product_type)){
                        deviceDesc.setProduct_type(product_type);
                    }
                }
                if(json.has("match_app_type")){
                    String match_app_type = json.getString("match_app_type");
                    if (!StringUtils.isEmpty(match_app_type)){
                        deviceDesc.setMatch_app_type(match_app_type);
                    }
                }
                if(json.has("firmware_version")){
                    String firmware_version = json.getString("firmware_version");
                    if (!StringUtils.isEmpty(firmware_version)){
                        deviceDesc.setFirmware_version(firmware_version);
                    }
                }
                if(json.has("device_type")){
                    String device_type = json.getString("device_type");
                    if (!StringUtils.isEmpty(device_type)){
                        deviceDesc.setDevice_type(device_type);
                    }
                }
                if(json.has("support_bumping")){
                    String support_bumping = json.getString("support_bumping");
                    // Only "1" counts as true; "0", "yes" or any other text sets false.
                    if ("1".equals(support_bumping)){
                        deviceDesc.setSupport_bumping(true);
                    }else {
                        deviceDesc.setSupport_bumping(false);
                    }
                }
                if(json.has("rts_type")){
                    String rts_type = json.getString("rts_type");
                    // "0" sets video type 0, and any other value, including "2", sets 1.
                    if ("0".equals(rts_type)){
                        deviceDesc.setVideoType(0);
                    }else {
                        deviceDesc.setVideoType(1);
                    }
                }
                if(json.has("net_type")){
                    String net_type = json.getString("net_type");
                    // Only "0" and "1" are taken; any other value leaves netMode at its default.
                    if ("0".equals(net_type)){
                        deviceDesc.setNetMode(0);
                    }else if ("1".equals(net_type)){
                        deviceDesc.setNetMode(1);
                    }
                }
                if(json.has("support_projection")){
                    String support_projection = json.getString("support_projection");
                    if ("1".equals(support_projection)){
                        deviceDesc.setSupport_projection(true);
                    }else {
                        deviceDesc.setSupport_projection(false);
                    }
                }
                // The value is read as text and parsed again as a JSON array. The output array has
                // the same length, and empty elements stay null, so ["a","","b"] becomes {"a",
                // null, "b"}. The forward keys fill the front fields and the behind keys fill the
                // rear fields.
                if(json.has("forward_support")) {
                    String forward_support = json.getString("forward_support");
                    if (!StringUtils.isEmpty(forward_support)) {
                        JSONArray forward_supportArray = new JSONArray(forward_support);
                        String[] forward_supportArrayStrs = new String[forward_supportArray.length()];
                        for (int index = 0; index < forward_supportArray.length(); index++) {
                            String str = forward_supportArray.getString(index);
                            if (!StringUtils.isEmpty(str)) {
                                forward_supportArrayStrs[index] = str;
                            }
                        }
                        deviceDesc.setFront_support(forward_supportArrayStrs);
                    }
                }
                if(json.has("behind_support")){
                    String behind_support = json.getString("behind_support");
                    if(!StringUtils.isEmpty(behind_support)){
                        JSONArray behind_supportArray = new JSONArray(behind_support);
                        String[] behind_supportArrayStrs = new String[behind_supportArray.length()];
                        for(int index=0; index<behind_supportArray.length(); index++){
                            String str = behind_supportArray.getString(index);
                            if(!StringUtils.isEmpty(str)){
                                behind_supportArrayStrs[index] = str;
                            }
                        }
                        deviceDesc.setRear_support(behind_supportArrayStrs);
                    }
                }
                // Same array handling as above, applied to the RTSP lists.
                if(json.has("rtsp_forward_support")) {
                    String forward_support = json.getString("rtsp_forward_support");
                    if (!StringUtils.isEmpty(forward_support)) {
                        JSONArray forward_supportArray = new JSONArray(forward_support);
                        String[] forward_supportArrayStrs = new String[forward_supportArray.length()];
                        for (int index = 0; index < forward_supportArray.length(); index++) {
                            String str = forward_supportArray.getString(index);
                            if (!StringUtils.isEmpty(str)) {
                                forward_supportArrayStrs[index] = str;
                            }
                        }
                        deviceDesc.setRtspFrontSupport(forward_supportArrayStrs);
                    }
                }
                if(json.has("rtsp_behind_support")){
                    String behind_support = json.getString("rtsp_behind_support");
                    if(!StringUtils.isEmpty(behind_support)){
                        JSONArray behind_supportArray = new JSONArray(behind_support);
                        String[] behind_supportArrayStrs = new String[behind_supportArray.length()];
                        for(int index=0; index<behind_supportArray.length(); index++){
                            String str = behind_supportArray.getString(index);
                            if(!StringUtils.isEmpty(str)){
                                behind_supportArrayStrs[index] = str;
                            }
                        }
                        deviceDesc.setRtspRearSupport(behind_supportArrayStrs);
                    }
                }
                // Same array handling again, for the recording lists.
                if(json.has("forward_record_support")){
                    String forward_record_support = json.getString("forward_record_support");
                    if(!StringUtils.isEmpty(forward_record_support)){
                        JSONArray forward_record_supportArray = new JSONArray(forward_record_support);
                        String[] forward_record_supportArrayStrs = new String[forward_record_supportArray.length()];
                        for(int index=0; index<forward_record_supportArray.length(); index++){
                            String str = forward_record_supportArray.getString(index);
                            if(!StringUtils.isEmpty(str)){
                                forward_record_supportArrayStrs[index] = str;
                            }
                        }
                        deviceDesc.setRecordFrontSupport(forward_record_supportArrayStrs);
                    }
                }
                if(json.has("behind_record_support")){
                    String behind_record_support = json.getString("behind_record_support");
                    if(!StringUtils.isEmpty(behind_record_support)){
                        JSONArray behind_record_supportArray = new JSONArray(behind_record_support);
                        String[] behind_record_supportArrayStrs = new String[behind_record_supportArray.length()];
                        for(int index=0; index<behind_record_supportArray.length(); index++){
                            String str = behind_record_supportArray.getString(index);
                            if(!StringUtils.isEmpty(str)){
                                behind_record_supportArrayStrs[index] = str;
                            }
                        }
                        deviceDesc.setRecordRearSupport(behind_record_supportArrayStrs);
                    }
                }
                // Only match_android_ver is read from the nested app_list object, and empty
                // version strings are dropped.
                if (json.has("app_list")
                        && !StringUtils.isEmpty(json.getString("app_list"))){
                    String app_list_data = json.getString("app_list");
                    JSONObject app_list = new JSONObject(app_list_data);
                    if(app_list.has("match_android_ver")
                            && !StringUtils.isEmpty(app_list.getString("match_android_ver"))){
                        String match_android_ver_data = app_list.getString("match_android_ver");
                        JSONArray match_android_ver = new JSONArray(match_android_ver_data);
                        List<String> android_ver = new ArrayList<>();
                        for(int index=0; index<match_android_ver.length(); index++){
                            String ver = match_android_ver.getString(index);
                            if(!StringUtils.isEmpty(ver)){
                                android_ver.add(ver);
                            }
                        }
                        // The app list is attached only when at least one non-empty version was
                        // found.
                        if(android_ver.size() > 0){
                            // Sorts in descending string order, not numeric order, so
                            // ["8.0","10","9"] becomes ["9","8.0","10"].
                            Collections.sort(android_ver, (s, t1) -> {
                                if (s.compareTo(t1) > 0) {
                                    return -1;
                                } else if (s.compareTo(t1) < 0) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            });
                            DeviceDesc.AppListBean appListBean = new DeviceDesc.AppListBean();
                            appListBean.setMatch_android_ver(android_ver);
                            deviceDesc.setApp_list(appListBean);
                        }
                    }
                }
            } catch (JSONException e){
                // A JSONException stops parsing at the key that failed, and fields already set
                // stay in the returned object.
                VLog.e(TAG, e);
            }
        }
        return deviceDesc;
    }

    /**
     * Returns the given deviceDesc as is, null included; device is not read.
     */
    public static DeviceDesc judgeDeviceDesc(Device device, DeviceDesc deviceDesc) {
        return deviceDesc;
    }
}
