/*
 * Static helpers for the device's XML responses, its file naming scheme, thumbnail downloads and
 * command strings that list alternatives. The getters read the text of the first element with a
 * given tag from XmlRspMsg.rstDom. When that fails they fall back to 999, 0 or an empty string,
 * depending on the getter. downloadThumbs builds HTTP URLs from the device address. The
 * getRealCmdStr overloads pick one entry from a '#'-separated key by checking it against
 * CameraService.supportCmdSet, then rewrite the command object in place.
 */
package com.dalterex.app.core.custom.impl.soc.nvt;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.SocConstant;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.ImgUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.XmlRspMsg;
import com.dalterex.libs.transport.utils.HttpDownloader;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.w3c.dom.NodeList;

public class NvtUtils {
	private static final String TAG = "NvtUtils";
	public static final String DOMTAG_STRING = "String";
	public static final String DOMTAG_CMD = "Cmd";
	public static final String DOMTAG_VALUE = "Value";
	public static final String DOMTAG_STATUS = "Status";

	public static final String DOMTAG_FILE_NAME = "NAME";
	public static final String DOMTAG_FILE_FPATH = "FPATH";


	/**
	 * Reads the same tag as DOMTAG_STATUS but through getElementInt, so a missing or non-numeric
	 * Status gives UNSUPPORT_FUNCTION rather than the 0 that getFaultNo returns.
	 */
	public static long getStatus(XmlRspMsg xml) {
		return getElementInt(xml, "Status");
	}

	public static long getCmd(XmlRspMsg xml) {
		return getElementInt(xml, DOMTAG_CMD);
	}

	public static String getString(XmlRspMsg xml) {
		return getElementStr(xml, DOMTAG_STRING);
	}

	public static long getValue(XmlRspMsg xml) {
		return getElementInt(xml, DOMTAG_VALUE);
	}

	/**
	 * Reads the first Status element as an int. A missing element or a value that does not parse
	 * as an int yields 0, the same as an actual status of 0.
	 */
	public static int getFaultNo(XmlRspMsg msg) {
		NodeList nodes = msg.rstDom.getElementsByTagName(DOMTAG_STATUS);
		try {
			if (nodes.getLength() > 0) {

				String str = nodes.item(0).getTextContent();
				return Integer.valueOf(str);
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Searches the whole document and returns the text of the first matching element, or an empty
	 * string when there is none.
	 */
	public static String getElementStr(XmlRspMsg msg, String tagName) {
		NodeList nodes = msg.rstDom.getElementsByTagName(tagName);
		if (nodes.getLength() > 0) {
			return nodes.item(0).getTextContent();
		} else {
			return "";
		}
	}

	/**
	 * Parses the first matching element as a long. A parse error is logged at verbose level and,
	 * like a missing tag, returns UNSUPPORT_FUNCTION.
	 */
	public static long getElementInt(XmlRspMsg msg, String tagName) {
		NodeList nodes = msg.rstDom.getElementsByTagName(tagName);
		try {
			if (nodes.getLength() > 0) {
				String str = nodes.item(0).getTextContent();

				return Long.parseLong(str);

			}
		} catch (Exception e) {
			VLog.v(TAG, "getElementInt fail :" + e);
		}
		return UNSUPPORT_FUNCTION;
	}

	public static boolean downloadThumbs(Device device, RemoteFile file) {
		/***
		 * http://192.168.0.4/?custom=1&cmd=4001
		 * http://192.168.0.4/
		 */
		String fPath = file.remoteUrl;
		// With no remoteUrl, the path is rebuilt from the file name: the video fragment is used
		// when mediaType is 2 and the image fragment otherwise.
		if (StringUtils.isEmpty(fPath)) {
			if(file.mediaType == 2){
				fPath = SocConstant.NVT_VIDEO_PATH_FRAGMENT + file.name;
			}else{
				fPath = SocConstant.NVT_IMG_PATH_FRAGMENT + file.name;
			}
		}
		String  url = "http://" + device.ipAddrStr + fPath;
		
        String  thumUrl ;
        
        // A thumbnail path supplied by the device takes precedence. Otherwise the thumbnail is
        // requested from the file URL with the custom command query appended.
        if(!StringUtils.isEmpty(file.thumbnailRemotePath)){
            thumUrl = "http://" + device.ipAddrStr + file.thumbnailRemotePath;
        }else {
            thumUrl = url +"?custom=1&cmd=4001";
            
        }
		boolean ret = false;
		File fileSaving = null;

		HttpDownloader downloader = new HttpDownloader();
		try {
			fileSaving = new File(file.getThumbnailLocalPath());
			downloader.downloadFile(thumUrl, fileSaving, null, false);
			// A saved file of 1000 bytes or less counts as unusable. It is deleted and the method
			// returns false without trying the fallback.
			if (fileSaving.exists() && (fileSaving.length() > 1000)) {
				return true;
			}

			if (fileSaving != null) {
				if (fileSaving.exists()) {
					fileSaving.delete();
				}

			}
		} catch (IOException e) {
			VLog.e(TAG, e);
			
            // fall back to a thumbnail taken from the video stream
            Bitmap btp = ImgUtils.getThumbFromHttpVideo(url,
                    MediaStore.Images.Thumbnails.MICRO_KIND);

            // The fallback runs only when the download throws IOException, and its save result
            // becomes the return value.
            if (btp != null) {
                ret = ImgUtils.saveBitmapToFile(btp,
                        file.getThumbnailLocalPath());
            }

		}
		return ret;

	}

	public static final String NVT_VIDEO = "MOV";
	public static final String NVT_IMAGE = "JPG";

	// expects names split by "_" into four parts, the first two four characters long
	public static boolean isNvtVideo(String fileName) {
		if(TextUtils.isEmpty(fileName)){
			return false ;
		}
		String type = FileUtils.getFileExtension(fileName);
		// The extension comparison ignores case, so MOV and mov both pass before the four-part
		// shape is checked.
		if (!type.equalsIgnoreCase(NVT_VIDEO)) {
			return false;
		}
		String[] sArray = fileName.split("_");
		if (sArray.length != 4 || sArray[0].length() != 4
				|| sArray[1].length() != 4) {
			return false;
		}

		return true;
	}

	public static boolean isNvtImage(String fileName) {
		if(TextUtils.isEmpty(fileName)){
			return false ;
		}
		String type = FileUtils.getFileExtension(fileName);
		// This comparison is case-sensitive against the lowercase form, so only a lowercase jpg
		// extension passes. The same four-part name shape is then required.
		if (!type.equals(NVT_IMAGE.toLowerCase())) {
			return false;
		}
		String[] sArray = fileName.split("_");
		if (sArray.length != 4 || sArray[0].length() != 4
				|| sArray[1].length() != 4) {
			return false;
		}

		return true;
	}

	public static long getNvtFileTime(String str) {
		String[] parts = str.split("_");
		// The current time is the result whenever the name does not split into exactly four parts.
		long fileTime = System.currentTimeMillis();
		if (parts.length == 4) {
			// The first three parts are joined and parsed as yyyyMMddHHmmss. This fits names whose
			// parts are 4, 4 and 6 characters long; isNvtVideo and isNvtImage check the first two
			// of those lengths.
			String time = parts[0] + parts[1] + parts[2];
			fileTime = TimeUtils.getComeTimeFromStr(time, "yyyyMMddHHmmss");

		}
		return fileTime;
	}
	
	
	
	 /**
	  * Prefers the device's own command map entry for this API name, and returns its menuKey after
	  * getRealCmdStr has narrowed it. With no map or no entry, the API's nvtKey is narrowed and
	  * returned instead. That key can be empty when no alternative is supported.
	  */
	 public static String getRealSimpleCmd(AbsApi api, Device device) {
	        if (device != null && device.cmdMap != null) {
	            MyCmd myCmd = device.cmdMap.getAllCmdMap().get(api.name());
	            if (myCmd != null) {
	                getRealCmdStr(myCmd);
	                return myCmd.menuKey;
	            }
	        }
	        getRealCmdStr(api);
	        return api.nvtKey;
	    }

	    /**
	     * 兼容部分摄像头cmd变化情况的转换工具 例如：cmd=1001&str=WiFi id#SSID#ssid
	     * dv返回WiFi id 那么需要替换cmd为cmd=1001&str=WiFi id
	     * 
	     * <br>
	     * SSID#ssid 将不再被使用
	     */
	    public static String getRealCmdStr(AbsApi api) {
	        // Worked example: with nvtKey "A#B" and "B" in supportCmdSet, "A#B" inside nvtCmd is
	        // replaced by "B" and nvtKey becomes "B". The outer loop walks the supported set, so
	        // when several alternatives are supported, the set's iteration order decides which one
	        // wins.
	        String fixedStr = api.nvtKey;
	        if ((null != fixedStr) && fixedStr.contains(NVT_CMD_SPLID)) {
	            Set<String> supportedCmd = CameraService.supportCmdSet;
	            final String fixedcmd = fixedStr;
	            if (null != supportedCmd && supportedCmd.size() > 0) {
	                String[] strarr = fixedcmd.split(NVT_CMD_SPLID);
	                for (String str : supportedCmd) {
	                    for (String fcmd : strarr) {
	                        if (fcmd.equals(str)) {
	                            api.nvtCmd = api.nvtCmd.replace(api.nvtKey, fcmd);
	                            api.nvtKey = fcmd;
	                            return api.nvtCmd;
	                        }
	                    }
	                }

	            }
	            // Reached when no alternative matched or the set was null or empty. nvtKey becomes
	            // empty while nvtCmd keeps its '#' list. The key loses its '#' in either outcome,
	            // so later calls on the same object skip resolution.
	            api.nvtKey = "";
	        }
	        return api.nvtCmd;
	    }

	    public static String getRealCmdStr(MyCmd cmd) {
	        // Resolves the same way as the AbsApi overload, but on MyCmd and keyed by menuKey. A
	        // key without '#' returns cmd unchanged.
	        if (StringUtils.isEmpty(cmd.menuKey) || !cmd.menuKey.contains(NVT_CMD_SPLID)) {
	            return cmd.cmd;
	        } else {
	            Set<String> supportedCmd = CameraService.supportCmdSet;

	            if (null != supportedCmd && supportedCmd.size() > 0) {

	                String[] strarr = cmd.menuKey.split(NVT_CMD_SPLID);
	                for (String str : supportedCmd) {
	                    for (String fcmd : strarr) {
	                        if (fcmd.equals(str)) {
	                            cmd.cmd = cmd.cmd.replace(cmd.menuKey, fcmd);
	                            cmd.menuKey = str;
	                            return cmd.cmd;
	                        }
	                    }
	                }
	            }
	            // Cleared when nothing matches, so a second call returns cmd without searching
	            // again.
	            cmd.menuKey = "";
	            return cmd.cmd;
	        }
	    }
	    
	    final static public  int MAIL_SOCKET_PORT = 3333 ;
	    final static public  int MAIL_SOCKET_TIME_OUT = 20000  ;
	    final static public  String NVT_CMD_SPLID = "#" ;

	    /**
	     * Sentinel that getElementInt returns for a missing or unparsable element, so getCmd
	     * callers receive it as the command number.
	     */
	    final static public  int UNSUPPORT_FUNCTION = 999  ;

	    final static public  int  WIFIAPP_RET_OK                = 0;
	    final static public  int  WIFIAPP_RET_NOFILE            = -1;
	    final static public  int  WIFIAPP_RET_EXIF_ERR          = -2;
	    final static public  int  WIFIAPP_RET_NOBUF             = -3;
	    final static public  int  WIFIAPP_RET_FILE_LOCKED       = -4;
	    final static public  int  WIFIAPP_RET_FILE_ERROR        = -5;
	    final static public  int  WIFIAPP_RET_DELETE_FAILED     = -6;
	    final static public  int  WIFIAPP_RET_MOVIE_FULL        = -7;
	    final static public  int  WIFIAPP_RET_MOVIE_WR_ERROR    = -8;
	    final static public  int  WIFIAPP_RET_MOVIE_SLOW        = -9;
	    final static public  int  WIFIAPP_RET_BATTERY_LOW       = -10;
	    final static public  int  WIFIAPP_RET_STORAGE_FULL      = -11;
	    final static public  int  WIFIAPP_RET_FOLDER_FULL       = -12;
	    final static public  int  WIFIAPP_RET_FAIL              = -13;
	    final static public  int  WIFIAPP_RET_FW_WRITE_CHK_ERR  = -14;
	    final static public  int  WIFIAPP_RET_FW_READ2_ERR      = -15;
	    final static public  int  WIFIAPP_RET_FW_WRITE_ERR      = -16;
	    final static public  int  WIFIAPP_RET_FW_READ_CHK_ERR   = -17;
	    final static public  int  WIFIAPP_RET_FW_READ_ERR       = -18;
	    final static public  int  WIFIAPP_RET_FW_INVALID_STG    = -19;
	    final static public  int  WIFIAPP_RET_FW_OFFSET         = -20;
	    final static public  int  WIFIAPP_RET_PAR_ERR           = -21;

	    final static public  int  WIFIAPP_RET_CMD_NOTFOUND = -(256);
	}
