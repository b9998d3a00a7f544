/*
 * Configures the inherited command map for a brand whose model H2980II gets extra entries. initMap
 * adds streaming, SSID, version, record status, watermark, parking guard and duration commands
 * after the parent's entries. init runs the parent's init, then adds mirror and flicker commands
 * for H2980II only. hideUnSupportMenu clears two more menuKeys after the parent's, and thumbnail
 * paths are derived from the remote URL alone.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.OuliMstarCmdMap;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

public class YiluMstarCmdMap extends OuliMstarCmdMap {
    public static final String H2980_2 = "H2980II";
    @Override
    public void init(Device device) {
        super.init(device);
        // The constant is the receiver, so a null getModel() just fails the match without
        // throwing; case is ignored, so "h2980ii" also matches.
        if(H2980_2.equalsIgnoreCase(device.getModel())){
            cmdMap.put(AbsApi.Basic_Msg_MailBox.name(), new MyCmd("set&property=StreamStatus&value=ON"));
            cmdMap.put(AbsApi.Basic_Msg_MailBox_2.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.*"));
            // A new object replaces the ALL_MIRROR entry, so a menuKey cleared on the old entry
            // does not carry over to this one.
            cmdMap.put(AbsApi.Config_Video_ALL_MIRROR.name(), new MyCmd("set&property=MirrorFlip&value=", "Camera.Menu.MirrorFlip"));
            cmdMap.put(AbsApi.Config_ANTI_FLICKER.name(), new MyCmd("set&property=Flicker&value=", "Camera.Menu.Flicker",
                    new String[]{"50HZ", "60HZ"}));
        }
    }

    @Override
    protected void initMap() {
        super.initMap();
        cmdMap.put(AbsApi.Basic_Msg_MailBox.name(), new MyCmd("set&property=StreamStatus&value=ON"));
        cmdMap.put(AbsApi.Basic_Msg_MailBox_2.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.*"));
        cmdMap.put(AbsApi.Basic_Device_GetBaseinfo.name(), new MyCmd("get&property=Net.WIFI_AP.SSID"));
        cmdMap.put(AbsApi.DEV_GET_VERSION.name(), new MyCmd("get&property=Camera.menu.FWVersion"));
        cmdMap.put(AbsApi.Media_Video_GetRecordStatus.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.*", null, new String[]{"Recording","Standby"}));
        MyCmd msWmCmd = new MyCmd("set&property=RecStamp&value=", "Camera.Menu.RecStamp",
                new String[]{"DATE","DATELOGO","OFF"});
        cmdMap.put(AbsApi.Config_Video_Watermark.name(), msWmCmd);
        cmdMap.put(AbsApi.Config_Parking_Guard.name(), new MyCmd("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
        // This brand's duration limit has four values, ending at 48H.
        cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), new MyCmd("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff",
                new String[]{"OFF","12H","24H","48H"}));
    }

    @Override
    protected void hideUnSupportMenu() {
        super.hideUnSupportMenu();
        cmdMap.get(AbsApi.Config_Voice_StartUp.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Video_ALL_MIRROR.name()).menuKey = "";
    }
    @Override
    public String getVideoThumbPath(RemoteFile file, Device model) {
        // String.replace swaps every "/SD/", e.g. "/SD/Normal/a.MP4" becomes
        // "/thumb/Normal/a.MP4"; other URLs are prefixed instead, so "/Normal/a.MP4" also becomes
        // "/thumb/Normal/a.MP4".
        if(file.remoteUrl.contains("/SD/")){
            return file.remoteUrl.replace("/SD/","/thumb/");
        }
        return "/thumb"+file.remoteUrl;
    }
}
