/*
 * Adjusts the inherited MStar command table for one device variant. initMap lets the parent fill
 * cmdMap, then replaces entries keyed by AbsApi enum names with this variant's query strings,
 * result property keys and option values. hideUnSupportMenu clears the menu key of four settings,
 * and getVideoThumbPath derives a thumbnail URL from a remote file URL.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.DefaultMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.album.model.RemoteFile;

public class XinshiCloudMapMstar extends DefaultMstarCmdMap {

    protected void initMap() {
        // The parent must fill cmdMap first, because each put below replaces the parent's entry
        // for the same key; running super afterwards would undo these overrides.
        super.initMap();
        cmdMap.put(AbsApi.Basic_Msg_MailBox.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.record"));

        cmdMap.put(AbsApi.Config_Video_RecordResolution_Capability.name(), new MyCmd("get&property=Camera.Menu.ResolutionTable", "Camera.Menu.ResolutionTable"));
        // Options are listed by index, so a selected index of 0 sends "1080P30" and 1 sends
        // "720P30" after the "value=" prefix.
        cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), new MyCmd("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{"1080P30", "720P30"}));
        cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new MyCmd("get&property=Camera.Menu.SD0", "Camera.Menu.SD0"));
        // Both option slots hold "record", so the same value is sent whichever index is chosen.
        cmdMap.put(AbsApi.Media_Video_SetRecordStatus.name(), new MyCmd("set&property=Video&value=", null, new String[]{"record", "record"}));

        // Each list query ends with an open "from=" parameter and a fixed count of 500.
        cmdMap.put(AbsApi.Album_Event_FileList.name(), new MyCmd("dir&property=Event&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Photo_FileList.name(), new MyCmd("dir&property=Photo&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Video_FileList.name(), new MyCmd("dir&property=Video&format=all&count=500&from="));
    }


    @Override
    protected void hideUnSupportMenu(){
        // get() returns null for a key the parent never registered, so each of these writes needs
        // the parent map to hold that API or it throws NullPointerException.
        cmdMap.get(AbsApi.Config_Video_DisplayMode.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Video_WideDynamic.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Device_ScreenLight.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Parking_Sensor.name()).menuKey = "";
    }

    /**
     * String.replace swaps every "/SD/" occurrence, e.g. "/SD/Video/a.mp4" becomes
     * "/thumb/Video/a.mp4"; a URL without "/SD/" comes back unchanged.
     */
    public String getVideoThumbPath(RemoteFile remoteFile) {
        return remoteFile.remoteUrl.replace("/SD/", "/thumb/");
    }

}
