/*
 * Helpers for this device family: downloading a thumbnail for a remote file, recognising parking
 * files by name, and turning a JSON array into a String array.
 */
package com.dalterex.app.core.custom.impl.soc.huiying;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.utils.HttpDownloader;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;

public class HuiYingUtils {
    private final static String TAG = "HuiYingUtils";

    public static boolean downloadThumbs(Device device, RemoteFile file) {
        // The thumbnail URL is the device host plus the extension-stripped remote URL, with ".jpg"
        // appended.
        String url = "http://" + device.ipAddrStr + FileUtils.getFileNameNoEx(file.remoteUrl) + ".jpg";
        HttpDownloader downloader = new HttpDownloader();
        File dest = new File(file.getThumbnailLocalPath());
        try {
            downloader.downloadFile(url, dest, null, false);
            // A download of 1000 bytes or less counts as a failure, and the file is deleted. A
            // partial file left by an IOException is deleted too, so false never leaves a file
            // behind.
            if (dest.exists() && dest.length() > 1000) {
                return true;
            } else {
                if (dest.exists()) {
                    dest.delete();
                }
            }
        } catch (IOException e) {
            VLog.e(TAG, e);
            if (dest.exists()) {
                dest.delete();
            }
        }
        return false;

    }

    public static boolean isParkingFile(String fileName) {
        // Parking files are names starting with "pk" in any case, such as "PK0001.mp4". Null or
        // empty names return false.
        if (!StringUtils.isEmpty(fileName) && fileName.toLowerCase().startsWith("pk")) {
            return true;
        }
        return false;

    }

    /**
     * A null or empty array returns null rather than an empty array. Each element is read with
     * optString.
     */
    public static String[] jsonArray2Array(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        String[] array = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            array[i] = jsonArray.optString(i);
        }
        return array;
    }
}
