/*
 * Fills a device's software version, hardware version, model and brand from a key/value reply map,
 * then refreshes the device UUID through SocUtils.updateDevUUID.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.helper;

import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

import java.util.Map;

public class HisiBasicHelper {

    private final static String TAG = "HisiBasicHelper";

    /**
     * Model and brand come from the first source that contains '@', checked in this order:
     * product, which is split as-is, then boardversion, then model, both of which have their
     * dotted prefixes stripped. If none contains '@', the raw model is stored only when the device
     * has no model yet.
     */
    public void handleBaseInfo(Device device,Map<String,String> datas){
        String model = datas.get("model");
        String softversion = datas.get("softversion");
        String boardversion = datas.get("boardversion");
        String product = datas.get("product");
        if (!StringUtils.isEmpty(softversion)) {
            device.version = softversion;
        }
        if (!StringUtils.isEmpty(boardversion)) {
            device.hardversion = boardversion;
        }

        if (!StringUtils.isEmpty(product) && product.contains("@")) {
            phraseProductModel(device, product);
        } else if (!StringUtils.isEmpty(boardversion) && boardversion.contains("@")) {
            phraseModel(device, boardversion);
        } else if (!StringUtils.isEmpty(model) && model.contains("@")) {
            phraseModel(device, model);
        } else if (StringUtils.isEmpty(device.model)) {
            device.model = model;
        }
        SocUtils.updateDevUUID(device, true);
    }

    private void phraseModel(Device device, String cameramodel) {
        String[] splits = cameramodel.split("@");
        if (splits.length == 2) {
            int ii = splits[0].lastIndexOf(".");
            if (ii > 0) {
                device.model = splits[0].substring(ii + 1);
            } else {
                device.model = splits[0];
            }
            int jj = splits[1].indexOf(".");
            if (jj > 0) {
                device.brand = splits[1].substring(jj + 1);
            }else{
                device.brand = splits[1];
            }
        }
    }

    /**
     * Unlike phraseModel, this stores the two halves with no dot stripping. "X5@Brand" gives model
     * "X5" and brand "Brand".
     */
    private void phraseProductModel(Device device, String cameramodel) {
        String[] splits = cameramodel.split("@");
        if (splits.length == 2) {
            device.model = splits[0];
            device.brand = splits[1];
        }
    }
}
