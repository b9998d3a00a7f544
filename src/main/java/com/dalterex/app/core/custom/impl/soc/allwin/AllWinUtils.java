/*
 * Fetches a thumbnail for a remote recording into the recording's local thumbnail path, returning
 * true only when a thumbnail file was written. It first downloads a companion "_ths.jpg" image
 * from the device's HTTP server on port 8082. If no usable image results, it decodes a micro-kind
 * frame from the video URL and saves that frame as a bitmap.
 */
package com.dalterex.app.core.custom.impl.soc.allwin;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.app.core.utils.ImgUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.utils.HttpDownloader;

import java.io.File;
import java.io.IOException;

public class AllWinUtils {
	private static final String TAG = "AllwinUtils";

	public static boolean downloadThumbs(Device device,RemoteFile remoteFile) {
		String url = "http://"+device.ipAddrStr+":8082"+
		FileUtils.getFileNameNoEx(remoteFile.remoteUrl)+"_ths.jpg";
		HttpDownloader downloader = new HttpDownloader();
		File localFile = new File(remoteFile.getThumbnailLocalPath());
		try {
			downloader.downloadFile(url, localFile, null, false);
			// A file of 1000 bytes or less is treated as unusable and deleted below, so the frame
			// fallback runs instead.
			if(localFile.exists() && localFile.length()>1000){
				return true;
			}
			if (localFile.exists()) {
				localFile.delete();
			}
		} catch (IOException e) {
			VLog.e(TAG, e);
		}
		// fall back to grabbing a frame from the video itself
		if(!localFile.exists() ) {
			String videoUrl = "http://"+device.ipAddrStr+":8082"+remoteFile.remoteUrl;
			Bitmap b = ImgUtils.getThumbFromHttpVideo(videoUrl,MediaStore.Images.Thumbnails.MICRO_KIND);
			if(null!=b) {
				return ImgUtils.saveBitmapToFile(b,remoteFile.getThumbnailLocalPath());
			}
		}
		return false;
	}
}
