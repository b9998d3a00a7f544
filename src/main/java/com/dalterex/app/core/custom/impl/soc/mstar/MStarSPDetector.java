/*
 * Identifies an MStar device's provider code (sp), model, brand, firmware version and id. It fills
 * a SocDetectInfo from the firmware string, the SSID, the app mode and a fixed sequence of
 * Config.cgi property queries sent to the default MStar address; it also picks the command map for
 * a device. The steps run in order and later ones overwrite earlier values. sp can be set by
 * firmware text, CustomId, a firmware suffix, a firmware prefix, the SSID, the device's own sp
 * property and finally a model@brand fallback. The uuid goes from the UUID property to the SSID
 * and then to the devid property. ouliCode is static and shared, and it is reset on every
 * detection run.
 */
package com.dalterex.app.core.custom.impl.soc.mstar;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.impl.soc.SocCameraDetector;
import com.dalterex.app.core.custom.impl.soc.SocConstant;
import com.dalterex.app.core.custom.impl.soc.SocDetectInfo;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.DefaultMstarCmdMap;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;

public class MStarSPDetector {
    public static final String PRODUCT_SPLIT = "@";
    /**
     * Holds the 24-character suffix split from the firmware version in the latest doSpDetect call,
     * or is empty when none was found.
     */
    public static String ouliCode;
    /**
     * Changes and returns the same socDetectInfo. Each HTTP reply is parsed by socRawRspPhraser,
     * and a failed or empty reply leaves the fields as they were.
     */
    public static SocDetectInfo doSpDetect(SocDetectInfo socDetectInfo, IRawRspPhraser socRawRspPhraser) {
        if (!StringUtils.isEmpty(socDetectInfo.fwver) &&
                socDetectInfo.fwver.toUpperCase().contains("HALO")) {
            socDetectInfo.sp = "HALO";
            socDetectInfo.brand = "LDQ";
            socDetectInfo.model = "HALO-720";
        }
        if (!StringUtils.isEmpty(socDetectInfo.ssid) && socDetectInfo.ssid.toLowerCase().startsWith("himdvr_")) {
            socDetectInfo.sp = "HUIYING";
        }
        // 查看是否有CustomId
        RspMsg msg = SocCameraDetector.httpBaseRequest("http://"+ SocConstant.dft_ipaddr_mstar+ "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.CustomId",
                socRawRspPhraser);
        if (msg.isSuccess()){
            // Replies are looked up by the lowercased property name; any nonempty CustomId sets sp
            // to a fixed provider string.
            String newStartDeviceSPStr = msg.dataMap.get("Camera.Menu.CustomId".toLowerCase());
            if (!StringUtils.isEmpty(newStartDeviceSPStr)){
                socDetectInfo.sp = "xinshiyun";
            }
        }
        // 查mstar固件版本号,优先查询固件版本号
        String[] substr = new String[]{"Camera.menu.FWVersion", "Camera.menu.FWversion", "Camera.Menu.FWVersion", "Camera.Menu.FWversion"};
        // The four capitalisations of the version property all lowercase to the same key, so one
        // lookup serves each reply. The first nonempty version wins and replaces fwver.
        for (String substrItem : substr) {
            msg = SocCameraDetector.httpBaseRequest("http://" + SocConstant.dft_ipaddr_mstar + "/cgi-bin/Config.cgi?action=get&property=" + substrItem,
                    socRawRspPhraser);
            if (msg.isSuccess()) {
                String fwRal = msg.dataMap.get("Camera.Menu.FWversion".toLowerCase());
                if (!StringUtils.isEmpty(fwRal)) {
                    socDetectInfo.fwver = fwRal;
                    break;
                }
            }
        }
        // 车型映射
        ouliCode = "";
        // A version holding "@" or "$" is cut to the part before it. E.g. "V1@" followed by a
        // 24-character code leaves fwver "V1", stores the code in ouliCode and sets sp; any other
        // suffix is dropped without changing sp.
        if (socDetectInfo.fwver != null && socDetectInfo.fwver.contains(PRODUCT_SPLIT)) {
            String[] verArr = socDetectInfo.fwver.split(PRODUCT_SPLIT);
            socDetectInfo.fwver = verArr[0];
            if (verArr.length == 2 && verArr[1].length()==24 && verArr[1].length() >=23){
                socDetectInfo.sp = "OULI";
                ouliCode = verArr[1];
            }
        } else if(socDetectInfo.fwver != null && socDetectInfo.fwver.contains("$")){
            // "$" is a regex metacharacter, so the split pattern escapes it.
            String[] verArr = socDetectInfo.fwver.split("\\$");
            socDetectInfo.fwver = verArr[0];
            if (verArr.length == 2 && verArr[1].length()==24 && verArr[1].length() >=23){
                socDetectInfo.sp = "OULI";
                ouliCode = verArr[1];
            }
        }
        String fw = socDetectInfo.fwver;
        // Prefix matches on the trimmed version set model, brand and sp together. All the prefixes
        // are case-sensitive except the last, which is compared after uppercasing.
        if (!StringUtils.isEmpty(fw)) {// 通过固件版本号映射到型号
            if (fw.startsWith("f960x")){
                socDetectInfo.model = "f960x";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "OULI";
            } else if(fw.startsWith("f730c")){
                socDetectInfo.model = "f730c";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "OULI";
            } else if(fw.startsWith("f970x")){
                socDetectInfo.model = "f970x";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "OULI";
            } else if(fw.startsWith("f970w")){
                socDetectInfo.model = "f970w";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "OULI";
            } else if(fw.startsWith("f986x")){
                socDetectInfo.model = "f986x";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "OULI";
            } else if(fw.startsWith("f986w")){
                socDetectInfo.model = "f986w";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "OULI";
            } else if(fw.startsWith("f990x")){
                socDetectInfo.model = "f990x";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "OULI";
            } else if(fw.startsWith("f990w")){
                socDetectInfo.model = "f990w";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "OULI";
            }else if(fw.startsWith("f980x")){
                socDetectInfo.model = "f980x";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "OULI";
            }else if(fw.startsWith("f480w")){
                socDetectInfo.model = "f480w";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "OULI";
            }
            else if (fw.toUpperCase().startsWith("F666")){
                socDetectInfo.model = "F666";
                socDetectInfo.brand = "PAPAGO";
                socDetectInfo.sp = "OULI";
            }
        }

        String ssid = socDetectInfo.ssid;
        // The SSID checks can overwrite the firmware mapping. In hpmizhi mode any SSID not matched
        // by the first branch sets only the brand. In luzhitong mode a "DY" SSID sets brand and sp
        // even when neither listed model appears in it.
        if (!StringUtils.isEmpty(ssid)) {// 通过热点名字映射到型号
            if (ssid.startsWith("BSJ_I6")){ // a2的wifi名字
                socDetectInfo.model = "A2";
                socDetectInfo.brand = "pasens";
                socDetectInfo.sp = "OULI";
            } else if(DalterexSDK.appMode==AppMode.pasens && ssid.startsWith("CVR_M5")){ // G13MAX的wifi名字
                socDetectInfo.model = "G13MAX";
                socDetectInfo.brand = "pasens";
                socDetectInfo.sp = "OULI";
            } else if(DalterexSDK.appMode == AppMode.hpmizhi){
                socDetectInfo.brand = "HP";
            } else if(DalterexSDK.appMode == AppMode.luzhitong && ssid.startsWith("DY")){
                if(ssid.toUpperCase().contains("DY831")){
                    socDetectInfo.model = "DY831";
                } else if( ssid.toUpperCase().contains("DY837")){
                    socDetectInfo.model = "DY837";
                }
                socDetectInfo.brand = "LUZHITONG";
                socDetectInfo.sp = "LELIAN";
            }
        }
        // UUID
        msg = SocCameraDetector.httpBaseRequest("http://"+ SocConstant.dft_ipaddr_mstar+ "/cgi-bin/Config.cgi?action=get&property=Camera.menu.UUID",
                socRawRspPhraser);
        if (msg.isSuccess()){
            String uuid = msg.dataMap.get("Camera.menu.UUID".toLowerCase());
            if (!StringUtils.isEmpty(uuid)){
                socDetectInfo.uuid = uuid;
                // 有品牌时加上品牌前缀
                if(!StringUtils.isEmpty(socDetectInfo.brand)){
                    socDetectInfo.uuid = socDetectInfo.brand + "_" + uuid;
                }
            }
        }
        //没有找到uuid，使用热点名字代替
        if(StringUtils.isEmpty(socDetectInfo.uuid)){
            socDetectInfo.uuid = ssid;
            // 有品牌时加上品牌前缀
            if(!StringUtils.isEmpty(socDetectInfo.brand)){
                socDetectInfo.uuid = socDetectInfo.brand + "_" + ssid;
            }
        }
        // sp
        msg = SocCameraDetector.httpBaseRequest("http://"+ SocConstant.dft_ipaddr_mstar+ "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.sp",
                socRawRspPhraser);
        // The device's own sp property overrides every provider guess made above.
        if (msg.isSuccess()){
            String sp = msg.dataMap.get("Camera.Menu.sp".toLowerCase());
            if (!StringUtils.isEmpty(sp)){
                socDetectInfo.sp = sp;
            }
        }
        // 型号@品牌
        msg = SocCameraDetector.httpBaseRequest("http://"+ SocConstant.dft_ipaddr_mstar+ "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.product",
                socRawRspPhraser);
        if (msg.isSuccess()){
            String modelAndbrand = msg.dataMap.get("Camera.Menu.product".toLowerCase());
            if (!StringUtils.isEmpty(modelAndbrand)){
                // Only a value that splits into exactly two parts is used, e.g. "X@Y" gives model
                // X and brand Y. When sp already equals the literal checked below, the brand is
                // forced to that same string.
                if (modelAndbrand.contains("@")){
                   String[] mbArr = modelAndbrand.split("@");
                   if (mbArr.length == 2){
                       socDetectInfo.model = mbArr[0];
                       socDetectInfo.brand = mbArr[1];
                       if ("ROADRAY".equals(socDetectInfo.sp)){
                           socDetectInfo.brand = "ROADRAY";
                       }
                   }
                }
            }
        }
        // 使用devid当uuid用
        msg = SocCameraDetector.httpBaseRequest("http://"+ SocConstant.dft_ipaddr_mstar+
                        "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.devid",
                socRawRspPhraser);
        // A nonempty devid replaces whatever uuid was chosen above, including any brand prefix.
        if (msg.isSuccess()){
            String sn = msg.dataMap.get("Camera.Menu.devid".toLowerCase());
            if (!StringUtils.isEmpty(sn)){
                socDetectInfo.uuid = sn;
            }
        }
        // sp找不到时用型号和品牌查找
        if (StringUtils.isEmpty(socDetectInfo.sp) && !StringUtils.isEmpty(socDetectInfo.model) && !StringUtils.isEmpty(socDetectInfo.brand)) {
            String key = socDetectInfo.model + "@" + socDetectInfo.brand;
            if (key.equalsIgnoreCase("M6A@pasens") || key.equalsIgnoreCase("A2@pasens")) {
                socDetectInfo.sp = "OULI";
            }
        }
        return socDetectInfo;
    }

    /**
     * Tries the app-mode map, then the SP map, then a map matched by the SSID head, then a default
     * map. init(device) is called on whichever is chosen before it is returned.
     */
    public static DefaultMstarCmdMap getCmdMap(Device device) {
        DefaultMstarCmdMap cmdMap = DefaultMstarCmdMap.getCmdMapByAppModel(DalterexSDK.appMode);
        if (cmdMap == null) {
            cmdMap = DefaultMstarCmdMap.getCmdMapBySP(device);
        }
        if (cmdMap == null) {
            cmdMap = DefaultMstarCmdMap.getCmdMapByCommonWifiHead(device.ssid);
        }
        if (cmdMap == null) {
            cmdMap = new DefaultMstarCmdMap();
        }
        cmdMap.init(device);
        return cmdMap;
    }
    // 多种可能产品类型
    public static void detectProductType(String version,Device device) {

    }
}
