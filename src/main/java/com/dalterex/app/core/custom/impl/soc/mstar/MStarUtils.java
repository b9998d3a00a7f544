/*
 * Static helpers for MStar devices. Two of them decide from DalterexSDK.appMode, and for GPS also
 * from device.devType, whether a feature applies. One downloads a thumbnail and accepts it only if
 * it exceeds 1000 bytes. One spots parking recordings by their file name.
 */
package com.dalterex.app.core.custom.impl.soc.mstar;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.DefaultMstarCmdMap;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.utils.HttpDownloader;

import java.io.File;
import java.io.IOException;

public class MStarUtils {

    private static final String TAG = "MStarUtils";

    /**
     * 判断是否可以获取到地图预览中的经纬度
     */
    public static boolean isSupportMstarPreviewGps(Device device) {
        // True only when devType is 2 and the app runs in gomotoplus or mufuvideo mode. Any other
        // combination returns false.
        if (device.devType == 2
                && (DalterexSDK.appMode == AppMode.gomotoplus
                || DalterexSDK.appMode == AppMode.mufuvideo)) {
            return true;
        }
        return false;
    }

    /**
     * 下载文件的缩略图
     */
    public static boolean downloadThumbs(Device device, RemoteFile remoteFile) {
        // The cast requires the device's command map to be a DefaultMstarCmdMap. Any other type
        // throws ClassCastException.
        DefaultMstarCmdMap mStarCmdMap = (DefaultMstarCmdMap) device.cmdMap;
        String remoteUrl = mStarCmdMap.getVideoThumbPath(remoteFile, device);

        // In mufuvideo or gomotoplus mode, files with mediaType 1 replace the generated thumbnail
        // path with the file's own remoteUrl.
        if ((DalterexSDK.appMode == AppMode.mufuvideo || DalterexSDK.appMode == AppMode.gomotoplus)
                && remoteFile.mediaType == 1) {
            //这类设备的视频要用存储卡的缩略图，不能用生成的
            remoteUrl = remoteFile.remoteUrl;
        }
        if (!StringUtils.isEmpty(remoteUrl)) {
            remoteUrl = "http://" + device.ipAddrStr + remoteUrl;
        }
        HttpDownloader httpDownloader = new HttpDownloader();
        try {
            File file = new File(remoteFile.getThumbnailLocalPath());
            httpDownloader.downloadFile(remoteUrl, file, null, false);
            // A file of 1000 bytes or less counts as failed and is deleted. For example, an
            // 800-byte download returns false and leaves no file behind. An IOException also
            // returns false.
            if (file.exists() && file.length() > 1000) {
                return true;
            } else {
                if (file.exists()) {
                    file.delete();
                }
                return false;
            }
        } catch (IOException e) {
            VLog.e(TAG, e);
            return false;
        }
    }

    /**
     * 判断移动是否为停车的录像文件，如果是那么为true反之false
     */
    public static boolean isParkingFile(String remoteFileName) {
        // Matches any name containing "_T.", so "A_T.MP4" is true, while "A.MP4", null and "" are
        // false.
        return !StringUtils.isEmpty(remoteFileName) && remoteFileName.contains("_T.");
    }

    /**
     * Mstar芯片的设备是否显示目录分类界面
     */
    public static boolean isSupportPageCameraFile(Device device) {
        if (device == null) {
            return false;
        }
        // In hpmizhi, papago, mufuvideo or gomotoplus mode, any non-null device returns true. Any
        // other mode returns false.
        if (AppMode.hpmizhi == DalterexSDK.appMode || AppMode.papago == DalterexSDK.appMode
                || AppMode.mufuvideo == DalterexSDK.appMode || DalterexSDK.appMode == AppMode.gomotoplus) {
            //这类需要分类显示界面
            return true;
        }
        return false;
    }
}
