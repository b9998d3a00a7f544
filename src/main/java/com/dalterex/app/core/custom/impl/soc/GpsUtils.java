/*
 * Answers GPS questions from the global app mode and a device's sp, brand and model fields, and
 * converts GPRMC date and time fields into a readable timestamp.
 */
package com.dalterex.app.core.custom.impl.soc;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

public class GpsUtils {
    public static boolean isSupportGpsVideo(Device dev, boolean checkDevGps) {
        // App modes in this group support GPS video, and the device is inspected only when
        // checkDevGps is true.
        if (DalterexSDK.appMode == AppMode.looking ||
                DalterexSDK.appMode == AppMode.fitcamx ||
                DalterexSDK.appMode == AppMode.pasens ||DalterexSDK.appMode == AppMode.onreal
                || DalterexSDK.appMode == AppMode.mufuvideo || DalterexSDK.appMode == AppMode.gomotoplus|| DalterexSDK.appMode == AppMode.Viidure) {
            // When checkDevGps is true a null device throws NullPointerException, because its
            // fields are read directly.
            if(checkDevGps){
                // The sp check runs first, so a device from this sp is judged only by whether it
                // reports a gpsid, whatever its brand or model.
                if (PartnerConstant.SP_ROADRAY.equals(dev.sp)) {
                    return !StringUtils.isEmpty(dev.gpsid);
                } else if (PartnerConstant.BRAND_KY.equals(dev.brand)) {
                    // For this brand the MT20C model qualifies even without a gpsid, and any other
                    // model needs a non-empty gpsid.
                    return dev.isSameModel("MT20C", PartnerConstant.BRAND_KY) || !StringUtils.isEmpty(dev.gpsid);
                }else if(dev.isSameModel("MK", PartnerConstant.BRAND_NELLO)
                        ||dev.isSameModel("G3Pro",PartnerConstant.BRAND_PASENS)
                        ||dev.isSameModel("G9S",PartnerConstant.BRAND_PASENS)) {
                    return true;
                }else{
                    return false;
                }
            }else {
                // Without the device check, every device in these app modes counts as GPS capable.
                return true;
            }
        } else if (DalterexSDK.appMode == AppMode.fitcamx || DalterexSDK.appMode == AppMode.aspiring
                || DalterexSDK.appMode == AppMode.honourrobot || DalterexSDK.appMode == AppMode.kycam2
                || DalterexSDK.appMode == AppMode.pioneer) {
            // These app modes support GPS video for every device and never look at the device.
            return true;
        }
        // Any app mode not listed above has no GPS video.
        return false;
    }

    public static boolean isDayGpsFileDev(Device dev) {
        // The model prefix match is case-sensitive while the brand comparison ignores case, and a
        // null model or brand throws NullPointerException.
        return dev.model.startsWith("MK") && dev.brand.equalsIgnoreCase(PartnerConstant.BRAND_NELLO);
    }

    // GPRMC date (ddMMyy) and time (HHmmss) to "yyyy/MM/dd HH:mm:ss"
    public static String gprmcDate2Normal(String datetime, String time) {
        // Both inputs must be at least six characters long, or substring throws
        // StringIndexOutOfBoundsException.
        String ddStr = datetime;
        // Characters 4 to 5 hold a two-digit year, which gets a fixed "20" prefix, so only years
        // 2000 to 2099 can be produced.
        String yy = "20" + ddStr.substring(4, 6);
        String mm = ddStr.substring(2, 4);
        String dd = ddStr.substring(0, 2);

        String ts = time;
        // Time characters split in pairs, so "083012" becomes "08:30:12".
        String hh = ts.substring(0, 2);
        String min = ts.substring(2, 4);
        String sec = ts.substring(4, 6);
        return yy + "/" + mm + "/" + dd + " " + hh + ":" + min + ":" + sec;
    }
}
