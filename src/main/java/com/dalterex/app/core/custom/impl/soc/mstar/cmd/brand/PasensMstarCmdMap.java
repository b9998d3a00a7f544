/*
 * Customizes the inherited command map for another camera brand. initMap adds SSID, record-status,
 * watermark, parking-guard and Wi-Fi reset commands after the parent's entries. init clears the
 * parking-guard menuKey for every model, then applies model-specific entries for M6A and A3.
 * hideUnSupportMenu extends the parent's clearing, and thumbnail paths come from the parent only
 * for model M6A.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp.OuliMstarCmdMap;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;

public class PasensMstarCmdMap extends OuliMstarCmdMap {

    @Override
    public void init(Device model) {
        super.init(model);
        // Runs before the model switch; the A3 case later puts a fresh Parking_Guard entry, so A3
        // ends up with a new object instead of the cleared one.
        cmdMap.get(AbsApi.Config_Parking_Guard.name()).menuKey = "";
        // Exact, case-sensitive match, unlike Papago; a null model.model skips the model
        // adjustments.
        if (model.model == null) return;
        switch (model.model){
            case "M6A":
                cmdMap.get(AbsApi.Config_Video_Watermark.name()).menuKey = "";
                break;
            case "A3":
                cmdMap.put(AbsApi.Basic_Msg_MailBox.name(), new MyCmd("set&property=StreamStatus&value=ON"));
                cmdMap.put(AbsApi.Basic_Msg_MailBox_2.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.*"));
                // A3 offers three resolutions headed by 1440P30, with no separate label array.
                cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), new MyCmd("set&property=Videores&value=", "Camera.Menu.VideoRes",
                        new String[]{"1440P30","1080P30","720P30"}));
                cmdMap.put(AbsApi.DEV_GET_VERSION.name(), new MyCmd("get&property=Camera.menu.FWVersion"));
                cmdMap.put(AbsApi.Config_Parking_Guard.name(), new MyCmd("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
                // A3's parking sensor adds OFF at index 0, which shifts LEVEL0 to index 1 with the
                // label Low.
                cmdMap.put(AbsApi.Config_Parking_Sensor.name(), new MyCmd("set&property=ParkingMonitor&value=", "Camera.Menu.ParkingMonitor",
                        new String[]{"OFF","LEVEL0","LEVEL1","LEVEL2"},
                        new String[]{"Off","Low","Middle","High"}));
                cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), new MyCmd("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff",
                        new String[]{"OFF","12H","24H"}));
                break;
        }
    }

    @Override
    protected void initMap() {
        super.initMap();
        cmdMap.put(AbsApi.Basic_Device_GetBaseinfo.name(), new MyCmd("get&property=Net.WIFI_AP.SSID"));
        // Record status reads the MJPEG preview status property, passes null as the second
        // argument and lists "Recording" and "Standby" as its values.
        cmdMap.put(AbsApi.Media_Video_GetRecordStatus.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.*", null, new String[]{"Recording", "Standby"}));
        MyCmd mcWmCmd = new MyCmd("set&property=RecStamp&value=", "Camera.Menu.RecStamp",
                new String[]{"DATE", "DATELOGO", "OFF"},
                new String[]{"time", "time and logo", "off"});
        cmdMap.put(AbsApi.Config_Video_Watermark.name(), mcWmCmd);
        cmdMap.put(AbsApi.Config_Parking_Guard.name(), new MyCmd("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
        // Sends two property/value pairs in one command: the device type is set to AP, then Net is
        // reset.
        cmdMap.put(AbsApi.Manage_Reboot_Wifi.name(), new MyCmd("set&property=Net.Dev.1.Type&value=AP&property=Net&value=reset"));
    }

    @Override
    protected void hideUnSupportMenu() {
        // Calls super first, so the parent's cleared entries stay cleared and two more are added.
        super.hideUnSupportMenu();
        cmdMap.get(AbsApi.Config_Voice_StartUp.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Video_ALL_MIRROR.name()).menuKey = "";
    }

    @Override
    public String getVideoThumbPath(RemoteFile file, Device model) {
        // Only a non-null device whose model is exactly "M6A" uses the parent path; a null device
        // or any other model gets "/thumb" prefixed, e.g. "/SD/a.MP4" becomes "/thumb/SD/a.MP4".
        if(model!=null
                &&!StringUtils.isEmpty(model.model)) {
            switch (model.model){
                case "M6A":
                    return super.getVideoThumbPath(file, model);
            }
        }
        return "/thumb" + file.remoteUrl;
    }
}
