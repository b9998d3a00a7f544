/*
 * Turns a device's file listing into remote video, emergency video and photo entries, and resets
 * the device's folder table from a capability string. handleFileList splits the listing on ';' and
 * chooses a category from the text of the path. On dual-camera devices it tags each entry with its
 * camera position. It then merges the new entries with the list already stored under "video",
 * "urgent" or "image" in the shared map, sorts them, and writes the result back.
 * handleDeleteAllFile and handleFileInfo have empty bodies.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.helper;

import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 文件辅助类
 */
public class HisiAlbumHelper {

    private final static String TAG = "HisiAlbumHelper";


    public void handleDeleteAllFile(Device device) {

    }

    public void handleFileInfo(Device device,Map<String,String> retDatas){

    }

    /**
     * The value must be non-null, and each entry counts only if a ';' follows it, because the loop
     * reads up to the next ';' and stops when none is left. For example, "a.mp4;;b.mp4;" yields
     * a.mp4 and b.mp4, and the empty slot between them is skipped.
     */
    public void handleFileList(Device device, String path, String value,Map<String, List<RemoteFile>>  fileMap) {
        List<RemoteFile> videos = new LinkedList<>();
        List<RemoteFile> emergVideos = new LinkedList<>();
        List<RemoteFile> photos = new LinkedList<>();

        boolean isUpdateNormal = false;
        boolean isUpdateEmergency = false;
        boolean isUpdatePhoto = false;
        boolean isFrontCameraFile = false;
        boolean isBackCameraFile = false;

        // The position flags are set only for dual-camera devices, by a case-insensitive "front"
        // or "back" prefix on the path. Entries get position 1 for front and 2 for back, and
        // otherwise keep their default.
        if (device.isDoubleCam() && path.toLowerCase().startsWith("front")) {
            isFrontCameraFile = true;
        }

        if (device.isDoubleCam() && path.toLowerCase().startsWith("back")) {
            isBackCameraFile = true;
        }

        // The pattern handed to SocUtils.getCreateTime, which takes each file's time from its
        // name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        // value is a ';'-separated list of file urls
        int start = 0;
        int end = value.indexOf(";", start);
        while (end >= 0 && start <= end) {
            String fileUrl = value.substring(start, end).trim();
            start = end + 1;
            end = value.indexOf(";", start);
            // start has already moved past the ';', so skipping an empty slot such as the one in
            // ";;" still makes progress.
            if (fileUrl.length() == 0) {
                continue;
            }
            String filename = FileUtils.getFileName(fileUrl);
            long time = SocUtils.getCreateTime(filename, dateFormat);
            // The category comes from the first of "norm", "emr" or "photo" found in the path. A
            // path with none of these adds nothing, and no list is updated.
            if (path.contains("norm")) {
                isUpdateNormal = true;
                RemoteVideo rFile = new RemoteVideo();
                rFile.createTime = time;
                rFile.fileSize = 0;
                rFile.name = filename;
                rFile.remoteUrl = fileUrl;
                // startTime is createTime divided by 1000 with integer division, so 12345678
                // becomes 12345.
                rFile.startTime = rFile.createTime / 1000;
                videos.add(rFile);
                if (isFrontCameraFile) {
                    rFile.postion = 1;
                } else if (isBackCameraFile) {
                    rFile.postion = 2;
                }
            }
            else if (path.contains("emr")) {
                isUpdateEmergency = true;
                RemoteVideo rFile = new RemoteVideo();
                rFile.createTime = time;
                rFile.fileSize = 0;
                rFile.name = filename;
                rFile.remoteUrl = fileUrl;
                rFile.startTime = rFile.createTime / 1000;
                // Entries from an emergency path are marked TYPE_GSENSOR, which sets them apart
                // from normal recordings.
                rFile.makeType = VBaseFile.TYPE_GSENSOR;
                emergVideos.add(rFile);
                if (isFrontCameraFile) {
                    rFile.postion = 1;
                } else if (isBackCameraFile) {
                    rFile.postion = 2;
                }
            }
            else if (path.contains("photo")) {
                isUpdatePhoto = true;
                RemoteImage rFile = new RemoteImage();
                rFile.createTime = time;
                // Photos start with fileSize -1, while the video entries above start with 0.
                rFile.fileSize = -1;
                rFile.name = filename;
                rFile.remoteUrl = fileUrl;
                photos.add(rFile);
                if (isFrontCameraFile) {
                    rFile.postion = 1;
                } else if (isBackCameraFile) {
                    rFile.postion = 2;
                }
            }
        }

        // A category is merged only when this listing produced at least one entry for it, so an
        // empty listing leaves the stored lists alone. New entries come first, and the sort then
        // orders the list by RemoteFile's natural ordering.
        if (isUpdateNormal) {
            List<RemoteFile> tmpVideos = fileMap.get("video");
            if (tmpVideos != null) {
                videos.addAll(tmpVideos);
            }

            Collections.sort(videos);
            fileMap.put("video", videos);
        }
        if (isUpdateEmergency) {
            List<RemoteFile> tmpVideos = fileMap.get("urgent");
            if (tmpVideos != null) {
                emergVideos.addAll(tmpVideos);
            }

            Collections.sort(emergVideos);
            fileMap.put("urgent", emergVideos);
        }
        if (isUpdatePhoto) {
            List<RemoteFile> tmpVideos = fileMap.get("image");
            if (tmpVideos != null) {
                photos.addAll(tmpVideos);
            }

            Collections.sort(photos);
            fileMap.put("image", photos);
        }
    }

    /**
     * A non-empty capability string replaces the whole folder map, with each comma-separated name
     * counted as 0. Duplicate names collapse into one key. Null or empty input leaves the map
     * unchanged. So does "," alone, because split drops trailing empty strings and returns a
     * zero-length array, which fails the length check.
     */
    public void handleFileFolderList(Device device, Map<String, String> retDatas) {
        String capability = retDatas.get("capability");
        if (!StringUtils.isEmpty(capability)) {
            String[] foldes = capability.split(",");
            if (foldes.length > 0) {
                device.fileFolderCountMap.clear();
                for (int i = 0; i < foldes.length; i++) {
                    device.fileFolderCountMap.put(foldes[i], 0);
                }
            }
        }
    }
}
