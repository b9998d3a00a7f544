/*
 * Fills in the brand, model and service-provider fields of a SocDetectInfo, and picks the
 * capability object for a device, keeping the last one picked in a static field. doSpDetect uses
 * three sources in a fixed order: app mode, then a table of SSID substrings, then two queries to
 * the device. Each later source overwrites what an earlier one set, so device replies win over
 * SSID guesses. getCapability reuses the kept capability while the device UUID matches. Otherwise
 * it builds a new one from app mode or service provider, and falls back to a base capability so it
 * never returns null.
 */
package com.dalterex.app.core.custom.impl.soc.jieli;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.impl.soc.SocDetectInfo;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.JlBaseCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.brand.LingJingJlCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.brand.MizhiJlCapabilityCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.brand.PasensJlCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.brand.PeztioJlCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.brand.PioneerJlCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.brand.YiluJlCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.sp.JlFhAppCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.sp.JlFhNornalJlCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.sp.JlHornorRobotCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlCmdInfo;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlRspMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;

public class JieliSPDetector {

    /**
     * Shared across calls and threads; written only inside synchronized getCapability, tied to one
     * device by devUUID and replaced whenever a device with a different UUID asks.
     */
    public static JlBaseCapability finalCapability;

    /**
     * Changes and returns the same soc instance. The two query replies are used as soon as sendCmd
     * returns, so this call must run where waiting on the device is acceptable.
     */
    public static SocDetectInfo doSpDetect(SocDetectInfo soc, IRawRspPhraser dataPhraser){
        // Set first so that an SSID match or a device reply below can still replace the brand.
        if(AppMode.hpmizhi == DalterexSDK.appMode){
            soc.brand = "HP";
        }
        // The branches match substrings and the first hit wins; an SSID of "CAM_f985x_01" stops at
        // the f985x branch and sets sp to LIANTE. An SSID with no listed substring leaves all
        // three fields as they were.
        if(!StringUtils.isEmpty(soc.ssid)){
            if(soc.ssid.contains("f975x")) {
                soc.model = "f975x";
                soc.brand = "HP";
                soc.sp = "RONGQIN";
            }else if(soc.ssid.contains("f976x")){
                soc.model = "f976x";
                soc.brand = "HP";
                soc.sp = "RONGQIN";
            }else if(soc.ssid.contains("f975w")){
                soc.model = "f975w";
                soc.brand = "HP";;
                soc.sp = "RONGQIN";
            }else if(soc.ssid.contains("f730x")){
                soc.model = "f730x";
                soc.brand = "HP";
                soc.sp = "RONGQIN";
            }else if(soc.ssid.contains("f735x")){
                soc.model = "f735x";
                soc.brand = "HP";
                soc.sp = "RONGQIN";
            }else if(soc.ssid.contains("f735w")){
                soc.model = "f735w";
                soc.brand = "HP";
                soc.sp = "RONGQIN";
            }else if(soc.ssid.contains("f965x")){
                soc.model = "f965x";
                soc.brand = "HP";
                soc.sp = "LIANTE";
            }else if(soc.ssid.contains("f985x")){
                soc.model = "f985x";
                soc.brand = "HP";
                soc.sp = "LIANTE";
            }else if(soc.ssid.contains("f995x")){
                soc.model = "f995x";
                soc.brand = "HP";
                soc.sp = "LIANTE";
            }else if(soc.ssid.contains("f985w")){
                soc.model = "f985w";
                soc.brand = "HP";
                soc.sp = "LIANTE";
            }else if(soc.ssid.contains("f965w")){
                soc.model = "f965w";
                soc.brand = "HP";
                soc.sp = "LIANTE";
            }
        }
        JlRspMsg jlRspMsg =
                 JieliMgr.getInstance().sendCmd(JlCmdInfo.makeQueryCmd("LAPSE_REC"));
        // Any successful reply to this query marks the provider as FH, replacing the SSID-derived
        // value; PRODUCT_INFO below can still replace it again.
        if(jlRspMsg.isSuccess()){
            soc.sp = "FH";
        }
        jlRspMsg =
                JieliMgr.getInstance().sendCmd(JlCmdInfo.makeQueryCmd("PRODUCT_INFO"));
        if(jlRspMsg.isSuccess()){
            // getStringParam returns "" for a missing or empty key, so each field is overwritten
            // only when the device actually reported a value.
            String sp = JieliUtils.getStringParam(jlRspMsg.data.getParams(), "sp");
            if(!StringUtils.isEmpty(sp)){
                soc.sp = sp;
            }
            String model = JieliUtils.getStringParam(jlRspMsg.data.getParams(), "model");
            // In honourrobot mode a reported model of "f730x" is ignored, keeping the model set
            // earlier; in every other mode any non-empty model is taken.
            if(!StringUtils.isEmpty(model) && (DalterexSDK.appMode != AppMode.honourrobot || !model.equals("f730x"))){
                soc.model = model;
            }
            String brand = JieliUtils.getStringParam(jlRspMsg.data.getParams(), "brand");
            if(!StringUtils.isEmpty(brand)){
                soc.brand = brand;
            }
        }
        return soc;
    }

    /**
     * Synchronized because the static field is both read and replaced here.
     */
    public synchronized static JlBaseCapability getCapability(Device device) {
        // A device with an empty devUuid never matches, so it gets a fresh capability on every
        // call.
        if(finalCapability != null && !StringUtils.isEmpty(device.devUuid) && device.devUuid.equals(finalCapability.devUUID)){
            return finalCapability;
        }
        // Cleared before rebuilding so the previous device's capability cannot leak into this one.
        finalCapability = null;
        if(!StringUtils.isEmpty(device.sp)){
            if(device.sp.equals("FH")){
                finalCapability = new JlFhNornalJlCapability(device);
            }
        }
        // App mode chooses a brand-specific capability; outside the listed modes the choice is
        // left to getCapabilityBySP, which works from the device's provider.
        if(DalterexSDK.appMode == AppMode.lingjing){
            finalCapability = new LingJingJlCapability(device);
        }else if(DalterexSDK.appMode == AppMode.honourrobot){
            finalCapability = new JlHornorRobotCapability(device);
        }else if(DalterexSDK.appMode == AppMode.yilu){
            finalCapability = new YiluJlCapability(device);
        }else if(DalterexSDK.appMode == AppMode.pasens){
            finalCapability = new PasensJlCapability(device);
        }else if(DalterexSDK.appMode == AppMode.fenghang){
            finalCapability = new JlFhAppCapability(device);
        }else if(DalterexSDK.appMode == AppMode.hpmizhi){
            finalCapability = new MizhiJlCapabilityCapability(device);
        }else if(DalterexSDK.appMode == AppMode.pioneer){
            finalCapability = new PioneerJlCapability(device);
        }else if(DalterexSDK.appMode == AppMode.peztio){
            finalCapability = new PeztioJlCapability(device);
        }else {
            finalCapability = JlBaseCapability.getCapabilityBySP(device);
        }
        // getCapabilityBySP may yield null, and this fallback guarantees callers always receive a
        // capability.
        if(finalCapability == null){
            finalCapability = new JlBaseCapability(device);
        }
        return finalCapability;
    }
}
