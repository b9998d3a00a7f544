/*
 * Identifies a camera's vendor and model over HTTP and selects the command map used to talk to it.
 * doSpDetect queries two CGI endpoints on the device and copies the sp, devid and product fields
 * into the caller's SocDetectInfo. getCmdMap later reads Device.sp to choose a vendor-specific
 * map, and otherwise falls back to one chosen by the app mode.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.impl.soc.SocCameraDetector;
import com.dalterex.app.core.custom.impl.soc.SocDetectInfo;
import com.dalterex.app.core.custom.impl.soc.hilicon.cmd.DefaultHisiCmdMap;
import com.dalterex.app.core.custom.impl.soc.hilicon.cmd.JunTaidaHisiCmdMap;
import com.dalterex.app.core.custom.impl.soc.hilicon.cmd.PasensHisiCmdMap;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.phraser.IRawRspPhraser;

public class HisiSPDetector {


    /**
     * Starts from the map for the current app mode, then replaces it with the JunTaida map
     * whenever device.sp equals "JUNTAIDA" ignoring case, so the vendor check wins over the app
     * mode.
     */
    public static DefaultHisiCmdMap getCmdMap(Device device) {
        DefaultHisiCmdMap cmdMap;

        switch (DalterexSDK.appMode) {
            case pasens:
                cmdMap = new PasensHisiCmdMap();
                break;

            default:
                cmdMap = new DefaultHisiCmdMap();
                break;
        }

        if ("JUNTAIDA".equalsIgnoreCase(device.sp)) {
            cmdMap = new JunTaidaHisiCmdMap();
        }
        return cmdMap;
    }


    /**
     * Mutates and returns the same info object. Each field is overwritten only by a non-empty
     * value, so a failed or non-JSON response leaves earlier values in place.
     */
    public static SocDetectInfo doSpDetect(String ip, SocDetectInfo info, IRawRspPhraser phraser) {

        String url = String.format("http://%s/cgi-bin/hisnet/getwifi.cgi?", ip);
        RspMsg res = SocCameraDetector.httpBaseRequest(url, phraser);
        if (res instanceof JsonRspMsg) {
            JsonRspMsg r = (JsonRspMsg) res;

            if (r.isSuccess()) {
                if (r.dataMap != null && r.dataMap.size() > 0) {
                    String sp = r.dataMap.get("sp");
                    if (!StringUtils.isEmpty(sp)) {
                        info.sp = sp;
                    }

                    String devid = r.dataMap.get("devid");
                    if (!StringUtils.isEmpty(devid)) {
                        info.uuid = devid;
                    }

                    String product = r.dataMap.get("product");
                    if (!StringUtils.isEmpty(product)) {
                        // product is expected as model@brand, e.g. "D1@B2" gives model "D1" and
                        // brand "B2"; any other number of parts leaves both fields unchanged.
                        String[] products = product.split("@");
                        if (products.length == 2) {
                            info.model = products[0];
                            info.brand = products[1];
                        }
                    }
                }
            }
        }


        // The second endpoint is read the same way and runs after the first, so its non-empty
        // values overwrite those taken from getwifi.cgi.
        url = String.format("http://%s/cgi-bin/hisnet/getdeviceattr.cgi?", ip);
        res = SocCameraDetector.httpBaseRequest(url, phraser);
        if (res instanceof JsonRspMsg) {
            JsonRspMsg r = (JsonRspMsg) res;
            if (r.isSuccess()) {
                if (r.dataMap != null && r.dataMap.size() > 0) {
                    String sp = r.dataMap.get("sp");
                    if (!StringUtils.isEmpty(sp)) {
                        info.sp = sp;
                    }

                    String devid = r.dataMap.get("devid");
                    if (!StringUtils.isEmpty(devid)) {
                        info.uuid = devid;
                    }

                    String product = r.dataMap.get("product");
                    if (!StringUtils.isEmpty(product)) {
                        String[] products = product.split("@");
                        if (products.length == 2) {
                            info.model = products[0];
                            info.brand = products[1];
                        }
                    }
                }
            }
        }



        // In luzhitong mode, an SSID beginning with "hidvr" (ignoring case) forces sp to a fixed
        // value regardless of what the endpoints reported; info.ssid must be non-null here.
        if (AppMode.luzhitong == DalterexSDK.appMode) {
            if(info.ssid.toLowerCase().startsWith("hidvr")){
                info.sp = "HUIYING";
            }
        }

        return info;
    }
}
