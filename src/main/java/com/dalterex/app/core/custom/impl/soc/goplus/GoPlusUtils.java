/*
 * Stateless helpers for the GoPlus camera code: picking a device IP with a fixed fallback, turning
 * prefixed hex id strings into ints, reading a recording duration from a thumbnail header, and
 * swapping work mode numbers between app and camera. Failures return -1 or the default address,
 * except malformed hex digits, which make Long.parseLong throw.
 */
package com.dalterex.app.core.custom.impl.soc.goplus;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.custom.impl.soc.SocConstant;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.core.utils.SystemUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class GoPlusUtils {
    public static final String TAG = "GoPlusUtils";

    /**
     * Both an empty guess and an exception lead to SocConstant.DFT_IPADDR_GOPLUS.
     */
    public static String getGoPlusIp() {
        try {
            String ipAddr = SystemUtils.guessDeviceIP(AppLib.getInstance().appContext);
            if(!StringUtils.isEmpty(ipAddr)) {
               return ipAddr;
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        return SocConstant.DFT_IPADDR_GOPLUS;
    }

    /**
     * The first two characters are skipped unread and the rest is parsed as base 16, e.g. "0x0A"
     * gives 10; input of two characters or fewer gives -1, and the long is cast to int, so only
     * its low 32 bits are kept.
     */
    public static int id16Str2Int(String idStr16) {
        if(!StringUtils.isEmpty(idStr16) && idStr16.length() > 2) {
            return (int) Long.parseLong(idStr16.substring(2), 16);
        }
        return -1;
    }

    /**
     * curIndex must not be negative; an index past the end or an empty entry gives -1.
     */
    public static int getIdFromOptions(String idOptions[], int curIndex)  {
        if(curIndex < idOptions.length) {
            String tmpStr = idOptions[curIndex];
            if(!StringUtils.isEmpty(tmpStr)) {
                return id16Str2Int(tmpStr);
            }
        }
        return  -1;
    }

    public static long getFileDurationFormThumb(String thumbPath) {
        if(StringUtils.isEmpty(thumbPath)) {
            return  -1;
        }

        BufferedInputStream bit = null;
        long lVideoTime;
        try {
            File file = new File(thumbPath);
            // More than 33 bytes are required because the marker and the duration sit at offsets
            // 25 to 32.
            if (!file.exists() || !file.isFile() || (int)file.length() <= 33) {
                return -1;
            }

            byte byAry[] = new byte[33];
            bit = new BufferedInputStream(new FileInputStream(file));
            bit.read(byAry, 0, 33);
            bit.close();

            // "TIME" marker followed by a little-endian 32-bit duration
            if(byAry[25] == 'T' && byAry[26] == 'I'&& byAry[27] == 'M' &&byAry[28] == 'E' ) {
                // Bytes 29 to 32 are combined highest first, each masked with 0xFF to stop sign
                // extension; e.g. bytes 16, 39, 0, 0 give 39*256+16 = 10000.
                lVideoTime = (((0L | (byAry[32]&0xFF)) << 8 | (byAry[31]&0xFF)) << 8
                        | (byAry[30]&0xFF)) << 8 | (byAry[29]&0xFF);
                VLog.v(TAG, "thumbPath Time = " +  lVideoTime);
                return lVideoTime;
            }


        }catch (Exception e) {
            VLog.e(TAG, e);
        }finally {
            IoUtils.closeSilently(bit);
        }

        return -1;
    }

    /**
     * Converts a work mode value between the app and the camera: 0 and 1 are swapped, 2 and 3 stay the same.
     *
     * @param  from  the mode value to convert.
     * @param  fromApp2Camera  true: from app to camera, false: from camera to app.
     * @return  the mode value that has been converted.
     */
    public  static int workModeTransform(int from, boolean fromApp2Camera) {
        // Values outside 0 to 3 are returned unchanged; both directions swap 0 and 1, so a round
        // trip gives back the input.
        int to = from;

        if(fromApp2Camera) {
            switch (from){
                case 0:
                    to = 1;
                    break;
                case 1:
                    to = 0;
                    break;
                case 2:
                    to = 2;
                    break;
                case 3:
                    to = 3;
                    break;
                default:
                    break;
            }
        } else {
            switch (from){
                case 1:
                    to = 0;
                    break;
                case 0:
                    to = 1;
                    break;
                case 2:
                    to = 2;
                    break;
                case 3:
                    to = 3;
                    break;
                default:
                    break;
            }
        }

        return to;
    }
}
