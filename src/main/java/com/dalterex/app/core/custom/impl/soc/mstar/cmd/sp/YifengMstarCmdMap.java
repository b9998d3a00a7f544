/*
 * Adjusts the inherited MStar command table for another device variant. After the parent fills
 * cmdMap, initMap overrides the record-toggle command, adds front and rear file-list queries for
 * four album kinds, and redefines several settings with their own property keys and option lists.
 * hideUnSupportMenu clears the menu keys of three parent entries. getVideoThumbPath maps a file
 * URL to its thumbnail URL. Entries are keyed by AbsApi enum names, so a later put for the same
 * API replaces the earlier one.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.DefaultMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.album.model.RemoteFile;

public class YifengMstarCmdMap extends DefaultMstarCmdMap {

    protected void initMap() {
        super.initMap();
        // The option at index 0 is "recordoff" and at index 1 is "recordon", so the chosen index
        // picks which word follows "value=".
        cmdMap.put(AbsApi.Media_Video_SetRecordStatus.name(), new MyCmd("set&property=Video&value=", null, new String[]{"recordoff", "recordon"}));

        cmdMap.put(AbsApi.Album_Event_FileList.name(), new MyCmd("dir&property=Event&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Photo_FileList.name(), new MyCmd("dir&property=Photo&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Video_FileList.name(), new MyCmd("dir&property=Video&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Park_FileList.name(), new MyCmd("dir&property=Parking&format=all&count=500&from="));

        // Rear-camera lists use the "reardir" verb instead of "dir"; property, format and the
        // fixed count of 500 match the front lists above.
        cmdMap.put(AbsApi.Album_Event_Rear_FileList.name(), new MyCmd("reardir&property=Event&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Photo_Rear_FileList.name(), new MyCmd("reardir&property=Photo&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Video_Rear_FileList.name(), new MyCmd("reardir&property=Video&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Park_Rear_FileList.name(), new MyCmd("reardir&property=Parking&format=all&count=500&from="));

        cmdMap.put(AbsApi.Config_Voice_Tone.name(), new MyCmd("set&property=SoundIndicator&value=", "Camera.Menu.SoundIndicator", new String[]{"OFF", "ON"}));
        // No options array is given, so this entry carries only the set prefix and the result key.
        cmdMap.put(AbsApi.Config_Voice_Microphone.name(), new MyCmd("set&property=Camera.Menu.SoundRecord&value=", "Camera.Menu.SoundRecord"));
        // The second array pairs a display label with each device value by index, e.g. index 1
        // pairs "LEVEL2" with "Middle" and index 3 pairs "OFF" with "Off".
        cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), new MyCmd("set&property=GSensor&value=", "Camera.Menu.GSensor", new String[]{"LEVEL0", "LEVEL2", "LEVEL4", "OFF"}, new String[]{"High", "Middle", "Low", "Off"}));
        cmdMap.put(AbsApi.Config_PowerOff_Delay.name(), new MyCmd("set&property=Camera.Menu.PowerOffDelay&value=", "Camera.Menu.PowerOffDelay", new String[]{"OFF", "5SEC", "10SEC", "30SEC"}));
        cmdMap.put(AbsApi.Config_Device_ScreenLight.name(), new MyCmd("set&property=Camera.Menu.LCDPower&value=", "Camera.Menu.LCDPower", new String[]{"1MIN", "3MIN"}));
        // The value is already part of the command string, so this entry needs no option list.
        cmdMap.put(AbsApi.Manage_Reset_Config.name(), new MyCmd("set&property=FactoryReset&value=FactoryReset"));
    }


    @Override
    protected void hideUnSupportMenu(){
        // Each entry must already exist in the parent's map, since get() followed by a field write
        // throws on a missing key.
        cmdMap.get(AbsApi.Config_Video_ALL_MIRROR.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Video_DisplayMode.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Voice_StartUp.name()).menuKey = "";
    }

    /**
     * Every "/SD/" in the URL becomes "/thumb/"; a null remoteUrl throws NullPointerException.
     */
    public String getVideoThumbPath(RemoteFile remoteFile) {
        return remoteFile.remoteUrl.replace("/SD/", "/thumb/");
    }
}
