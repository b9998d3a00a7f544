/*
 * Configures the inherited command map for a brand with no per-model cases, since init only
 * delegates to the parent. initMap puts ten entries covering streaming, resolution, SSID, version,
 * record status, watermark and parking settings after the parent's entries. hideUnSupportMenu
 * clears five menuKeys without calling super. Every thumbnail path is the remote URL with "/thumb"
 * in front.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.OuliMstarCmdMap;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

public class PeztioMstarCmdMap extends OuliMstarCmdMap{
    @Override
    public void init(Device model) {
        super.init(model);
    }

    @Override
    protected void initMap() {
        super.initMap();
        cmdMap.put(AbsApi.Basic_Msg_MailBox.name(), new MyCmd("set&property=StreamStatus&value=ON"));
        cmdMap.put(AbsApi.Basic_Msg_MailBox_2.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.*"));
        // Four resolutions run from 1440P30 down to 720P30, each paired by index with a label such
        // as "1296P 30fps".
        cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), new MyCmd("set&property=Videores&value=", "Camera.Menu.VideoRes",
                new String[]{"1440P30","1296P30","1080P30","720P30"},
                new String[]{"1440P 30fps","1296P 30fps","1080P 30fps","720P 30fps"}));
        cmdMap.put(AbsApi.Basic_Device_GetBaseinfo.name(), new MyCmd("get&property=Net.WIFI_AP.SSID"));
        cmdMap.put(AbsApi.DEV_GET_VERSION.name(), new MyCmd("get&property=Camera.menu.FWVersion"));
        cmdMap.put(AbsApi.Media_Video_GetRecordStatus.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.*", null, new String[]{"Recording","Standby"}));
        cmdMap.put(AbsApi.Config_Video_Watermark.name(), new MyCmd("set&property=RecStamp&value=", "Camera.Menu.RecStamp",
                new String[]{"DATE","DATELOGO","OFF"},
                new String[]{"time","time and logo","Close"}));
        cmdMap.put(AbsApi.Config_Parking_Guard.name(), new MyCmd("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
        // Index 0 is OFF, so LEVEL0 sits at index 1 with the label Low.
        cmdMap.put(AbsApi.Config_Parking_Sensor.name(), new MyCmd("set&property=ParkingMonitor&value=", "Camera.Menu.ParkingMonitor",
                new String[]{"OFF","LEVEL0","LEVEL1","LEVEL2"},
                new String[]{"Off","Low","Middle","High"}));
        cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), new MyCmd("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff",
                new String[]{"OFF","12H","24H"}));
    }
    @Override
    protected void hideUnSupportMenu() {
        // Replaces the parent's clearing rather than extending it, and each key must already be in
        // cmdMap, or get() yields null and the assignment throws.
        cmdMap.get(AbsApi.Config_Video_DisplayMode.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Device_ScreenLight.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Voice_StartUp.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Video_ALL_MIRROR.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Video_WideDynamic.name()).menuKey = "";
    }
    @Override
    public String getVideoThumbPath(RemoteFile file, Device model) {
        // Ignores the device argument, e.g. "/SD/a.MP4" becomes "/thumb/SD/a.MP4".
        return "/thumb"+file.remoteUrl;
    }
}
