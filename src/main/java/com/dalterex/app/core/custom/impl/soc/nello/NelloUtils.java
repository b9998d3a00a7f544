/*
 * Static helpers for hex and version formatting of byte arrays, thumbnail download over HTTP and a
 * device-type check.
 */
package com.dalterex.app.core.custom.impl.soc.nello;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.utils.HttpDownloader;
import com.dalterex.libs.transport.model.Terminal;

import java.io.File;
import java.io.IOException;

public class NelloUtils {
	private static final String TAG = "NelloUtils";

	/**
	 * Produces lowercase hex with two digits per byte. For example, -1 becomes 255 and then "ff",
	 * and 5 becomes "05".
	 */
	public static String bytesToHex(byte[] bytes){
		StringBuffer md5str = new StringBuffer();
		//把数组每一字节换成16进制连成字符串
		int digital;
		for (int i = 0; i < bytes.length; i++)
		{
			digital = bytes[i];
			if (digital < 0)  
			{
				digital += 256;
			}
			if (digital < 16)
			{
				md5str.append(0);
			}
			md5str.append(Integer.toHexString(digital));
		} 
		return md5str.toString().toLowerCase();
	}

	/**
	 * Produces uppercase hex of length bytes from start, two digits each; for example, 0x0A gives
	 * "0A".
	 */
	public static String bytes2HexString(byte[] array, int start, int length) {
		String ret = "";
		for (int i = start; i < (length+start); i++) {
			String hex = Integer.toHexString(array[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}
	
	public static String toVerString(byte[] dataBytes, int offset, int len) {
		StringBuilder sb = new StringBuilder();
		for(int i=offset;i<len+offset;i++) {
			sb.append((dataBytes[i]>>4)&0x0F).append('.').append(dataBytes[i]&0x0F).append(".");
		}
		return sb.substring(0, sb.length()-1);
	}

	/**
	 * Success needs the local file to exist and exceed 1000 bytes. A smaller file is deleted and
	 * false is returned, as it is on any IOException.
	 */
	public static boolean downloadThumbs(Device device, RemoteFile remoteFile) {
		String thumbsUrl = "http://"+device.ipAddrStr+remoteFile.thumbnailRemotePath;
		HttpDownloader httpDownloader = new HttpDownloader();
		try {
			File src = new File(remoteFile.getThumbnailLocalPath());
			httpDownloader.downloadFile(thumbsUrl, src, null, false);
			if(src.exists() && src.length()>1000L) {
				return true;
			} else {
				if(src.exists()) {
					src.delete();
				}
			}
		} catch (IOException e) {
			VLog.e(TAG, e);
		}
		return false;
	}

	/**
	 * True only when both the API type and the app mode match.
	 */
	public static boolean isNelloJieli(Device dev) {
		return (dev.devApiType== Terminal.DEV_API_TYPE_JIELI && DalterexSDK.appMode== AppMode.onreal);
	}
}
