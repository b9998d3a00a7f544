/*
 * Completes a SocDetectInfo for a GoPlus camera and chooses the capability class for it.
 * doSpDetect takes ssid, bssid and preview mode from networkInfo, falling back to the parsed menu
 * file for the ssid and, when sp, model or brand is missing, for product data via
 * phraseProductInfoFromMenuFile. getCapability keeps one capability in a static field and rebuilds
 * it when the device uuid changes.
 */
package com.dalterex.app.core.custom.impl.soc.goplus;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.impl.soc.SocDetectInfo;
import com.dalterex.app.core.custom.impl.soc.goplus.capability.FiSangGPBaseCapability;
import com.dalterex.app.core.custom.impl.soc.goplus.capability.GPBaseCapability;
import com.dalterex.app.core.custom.impl.soc.goplus.capability.PeztioGPBaseCapability;
import com.dalterex.app.core.custom.impl.soc.goplus.handler.GoPlusCmdHandlerHelper;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;

public class GoPlusSPDetector {
    public final static String TAG = "GoPlusSPDetector";
    public static GPBaseCapability finalCapability;

    /**
     * @param info 原始的返回信息,需要转换的值是传递的数据
     */
    public static SocDetectInfo doSpDetect(SocDetectInfo info, String[] networkInfo){
        // The menu file is parsed up front because both the ssid fallback and the product lookup
        // use it; networkInfo needs at least four entries, since indices 1 to 3 are read.
        ArrayList<GPXMLParse.GPXMLCategory> categories = GoPlusCmdHandlerHelper.phraseMenuFile();
        // 1.修改ssid
        String ssid = networkInfo[1];
        info.ssid = !StringUtils.isEmpty(ssid) ? ssid : GoPlusCmdHandlerHelper.getWifiName(categories);
        if(!StringUtils.isEmpty(networkInfo[2])){
            // 2.修改uuid
            info.bssid = networkInfo[2];
            // The bssid doubles as uuid here; a product model found later turns it into
            // model_bssid.
            info.uuid = info.bssid;
        }

        // 3.修改预览参数
        GoPlusCmd.previewMode = 0;
        if (!StringUtils.isEmpty(networkInfo[3])){
            if (networkInfo[3].equals("1")) {
                GoPlusCmd.previewMode = 1;
            }
        }

        // The menu is consulted only if one of sp, model or brand is empty and categories were
        // parsed.
        if((StringUtils.isEmpty(info.sp)) || StringUtils.isEmpty(info.model) || StringUtils.isEmpty(info.brand)){
            if(categories!=null&&categories.size()>0){
                phraseProductInfoFromMenuFile(categories,info);
            }
        }
        return info;
    }

    public static void phraseProductInfoFromMenuFile(ArrayList<GPXMLParse.GPXMLCategory> gpxmlCategories, SocDetectInfo info){
        if(gpxmlCategories!=null&&gpxmlCategories.size()>0){
            for(GPXMLParse.GPXMLCategory category : gpxmlCategories){
                // Only the first category named ProductInfo, in any letter case, is read; the
                // break below ends the search.
                if(category.strXMLCategoryName.equalsIgnoreCase("ProductInfo")){
                    if (category.aryListGPXMLSettings != null && category.aryListGPXMLSettings.size() > 0)  {
                        for(GPXMLParse.GPXMLSetting setting : category.aryListGPXMLSettings){
                            if(GoPlusUtils.id16Str2Int(setting.strXMLSettingID)== GoPlusCmd.PRODUCT_SETTING_ID){
                                String product = setting.strXMLSettingDefaultValue;
                                VLog.v(TAG,"product:"+product);
                                if(!StringUtils.isEmpty(product )){
                                    // The value must split on @ into exactly two parts:
                                    // ModelA@BrandB gives model ModelA, brand BrandB and, with
                                    // bssid set, uuid ModelA_ followed by the bssid; a value with
                                    // more or fewer parts is ignored.
                                    String[] modelBrand = product.split("@");
                                    if(modelBrand.length==2){
                                        info.model = modelBrand[0];
                                        info.brand = modelBrand[1];
                                        if(!StringUtils.isEmpty(info.model) && !StringUtils.isEmpty(info.bssid)){
                                            info.uuid = info.model + "_" + info.bssid;
                                        }
                                    }
                                }
                            }else if(GoPlusUtils.id16Str2Int(setting.strXMLSettingID)== GoPlusCmd.SP_SETTING_ID){
                                VLog.v(TAG,"sp:"+setting.strXMLSettingDefaultValue);
                                // An sp already present in info is kept.
                                if(StringUtils.isEmpty(info.sp)){
                                    info.sp = setting.strXMLSettingDefaultValue;
                                }
                            }
                        }
                    }
                    // Runs after the settings loop, so a brand of NA is replaced by the sp even
                    // when that sp came from the same menu.
                    if("NA".equalsIgnoreCase(info.brand)
                            && !StringUtils.isEmpty(info.sp)){
                        info.brand = info.sp;
                    }
                    break;
                }
            }
        }
    }


    /**
     * 根据appMode选择具体的Capability
     */
    public static synchronized GPBaseCapability getCapability(Device dev){
        // Reused only for the same non-empty uuid; an empty uuid builds a new capability on each
        // call.
        if(finalCapability!=null && !StringUtils.isEmpty(dev.devUuid) && dev.devUuid.equals(finalCapability.devUUID)){
            return finalCapability;
        }
        finalCapability = null;
        // appMode picks the vendor subclass; other modes get the base class below.
        if(DalterexSDK.appMode == AppMode.feichang){
            finalCapability = new FiSangGPBaseCapability(dev);
        }else if(DalterexSDK.appMode == AppMode.peztio){
            finalCapability = new PeztioGPBaseCapability(dev);
        }
        // GPBaseCapability is used when no appMode-specific class applied.
        if(finalCapability == null){
            finalCapability = new GPBaseCapability(dev);
        }
        return finalCapability;
    }

}
