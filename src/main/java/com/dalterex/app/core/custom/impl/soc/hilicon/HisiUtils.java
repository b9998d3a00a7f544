/*
 * Helpers for Hisilicon cameras: fetching thumbnails over HTTP, finding a value in a capability
 * list, sending a CGI request over a raw socket without reading a reply, and classifying devices
 * as simple or advanced by brand, model and sp.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.FileUtils;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.Terminal;
import com.dalterex.libs.transport.utils.HttpDownloader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

public class HisiUtils {

    private static final String TAG = "HisiUtils";

    /**
     * CGI path prefixes; the first two expect the parameter type name appended after -type=.
     */
    public static final String COMM_PARAM_CAPABILITY_PATH = "commparamcapability.cgi?&-type=";
    public static final String COMM_PARAM_VALUE_QUERY_PATH = "getcommparam.cgi?&-type=";
    public static final String COMM_PARAM_VALUE_SET_PATH = "setcommparam.cgi?";
    /**
     * Builds the thumbnail name by appending .THM to the remote file name without its extension
     * and downloads it from the camera's web root. A file that is missing or 1000 bytes or smaller
     * counts as a failure and is deleted. An IOException is logged and also gives false.
     */
    public static boolean downloadThumbs(Device dev, RemoteFile bean){
        String fileName = FileUtils.getFileNameNoEx(bean.remoteUrl) + ".THM";
        String url = "http://" + dev.ipAddrStr + "/" + fileName;
        HttpDownloader httpDownloader = new HttpDownloader();
        try {
            File file = new File(bean.getThumbnailLocalPath());
            httpDownloader.downloadFile(url, file,
                    null, false);
            if (!file.exists() || file.length() <= 1000){
                if(file.exists()){
                    file.delete();
                }
                return false;
            }else{
                return true;
            }
        } catch (IOException e) {
            VLog.e(TAG, e);
        }
        return false;
    }

    /**
     * Returns the index of the first exact match, or -1 when the array is null or empty, the value
     * is empty, or nothing matches; for example {"OFF","ON"} with "ON" gives 1.
     */
    public static int indexOfCapability(String[] capabilitys,String value){
        if(capabilitys!=null && capabilitys.length>0){
            if(StringUtils.isEmpty(value)){
                return -1;
            }
            for (int i=0;i<capabilitys.length;i++){
                if(value.equals(capabilitys[i])){
                    return i;
                }
            }
        }
        return -1;
    }
    /**
     * 有的指令设置过去，没有返回
     */
    public static void setSocketNoReply(String strUrl, String ipAddress) {
        VLog.d(TAG, "strUrl = " + strUrl);
        String header = "Host: " + ipAddress + "\r\n";
        Socket socket = null;
        OutputStream out = null;
        try {
            // Writes a hand-built HTTP/1.1 GET for /cgi-bin/hisnet/ plus strUrl to port 80, then
            // closes the socket without reading anything back. Errors are only logged, never
            // thrown.
            socket = new Socket(ipAddress, 80);
            socket.setSoTimeout(6000);
            out = socket.getOutputStream();
            // The version of HTTP is 1.1 and append a Host
             String sHttp = "GET /cgi-bin/hisnet/" + strUrl
                     + " HTTP/1.1\r\n" + header
                    + "Connection: Keep-Alive\r\nUser-Agent: HiCamera\r\n\r\n";
            out.write(sHttp.getBytes(Charset.defaultCharset()));
        } catch (UnknownHostException e) {
            VLog.e(TAG, "strUrl = UnknownHostException", e);
        } catch (IOException e) {
            VLog.e(TAG, "strUrl = IOException", e);
        } finally {
            IoUtils.closeSilently(socket);
            IoUtils.closeSilently(out);
        }
    }

    /***
     * 海思的普通设备
     */
    public static boolean isHisiSimpleDevice(Device dev) {
        if (dev.devApiType == Terminal.DEV_API_TYPE_HISILICON) {
            return _isHisiSimpleDevice(dev);
        }
        return false;
    }

    /***
     * 海思的高级设备
     */
    public static boolean isHisiAdvanceDevice(Device dev) {
        // Any Hisilicon device that is not simple counts as advanced; non-Hisilicon devices are
        // neither simple nor advanced.
        if (dev.devApiType == Terminal.DEV_API_TYPE_HISILICON) {
            return !_isHisiSimpleDevice(dev);
        }
        return false;
    }

    /**
     * A device is simple when its brand is WJC and its model is X1 or 2950, or when its sp equals
     * HUIYING in any letter case. Brand and model are checked non-empty before comparing.
     */
    private static boolean _isHisiSimpleDevice(Device dev) {
        if (!StringUtils.isEmpty(dev.brand)
                && !StringUtils.isEmpty(dev.model)
                && dev.brand.equals("WJC")
                && (dev.model.equals("X1") || dev.model.equals("2950"))) {
            return true;
        }
        if ("HUIYING".equalsIgnoreCase(dev.sp)){
            return true;
        }
        return false;
    }
}
