/*
 * Hisilicon command map that adds Wi-Fi name, password and combined setters, plus a key-tone
 * query, on top of the base map.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.cmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;

public class PasensHisiCmdMap extends DefaultHisiCmdMap {
    @Override
    protected void initMap() {
        super.initMap();
        //无线名称
        cmdMap.put(AbsApi.Manage_Wifi_Name.name(),new MyCmd("setwifi.cgi?&-wifissid="));
        cmdMap.put(AbsApi.Manage_Wifi_Password.name(),new MyCmd("setwifi.cgi?&-wifikey="));
        // Takes two %s placeholders, the SSID first and then the key.
        cmdMap.put(AbsApi.Manage_Wifi_Name_And_Password.name(),new MyCmd("setwifi.cgi?&-wifissid=%s&-wifikey=%s"));
        //提示音：
        cmdMap.put(AbsApi.Config_QUERY_Voice_Tone.name(),new MyCmd("getcamparam.cgi?&-workmode=NORM_REC&-type=KEYTONE"));

        // hideUnSupportMenu is empty here, so neither this call nor the one inside super.initMap
        // adds entries.
        hideUnSupportMenu();
    }

    @Override
    protected void hideUnSupportMenu() {
    }
}
