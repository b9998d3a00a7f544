/*
 * Adapts the DefaultMstarCmdMap command table for one brand. initMap runs the parent's setup,
 * replaces selected commands and then calls hideUnSupportMenu, which empties the menuKey of listed
 * entries. The order matters because several entries put here, such as HDR and GSensor, are
 * blanked again by that final call.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.DefaultMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.album.model.RemoteFile;

public class LookingMstarCmdMap extends DefaultMstarCmdMap {
    public String getVideoThumbPath(RemoteFile remoteFile) {
        // Every /SD/ in the path becomes /thumb/, so /SD/Normal/a.mp4 gives /thumb/Normal/a.mp4; a
        // path without /SD/ is returned unchanged.
        String videoThumbPath = remoteFile.remoteUrl.replace("/SD/","/thumb/");
        return videoThumbPath;
    }

    @Override
    protected void initMap() {
        super.initMap();
        cmdMap.put(AbsApi.Basic_Msg_MailBox.name(),new MyCmd("get&property=Camera.Preview.MJPEG.status.record"));
        cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(),new MyCmd("get&property=Camera.Menu.SD0","Camera.Menu.SD0"));
        cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), new MyCmd("set&property=Videores&value=","Camera.Menu.VideoRes",new String[]{"720P30"}));
        cmdMap.put(AbsApi.Config_Video_FileDuration.name(), new MyCmd("set&property=LoopingVideo&value=","Camera.Menu.LoopingVideo",new String[]{"1MIN","3MIN"}));
        cmdMap.put(AbsApi.Config_Voice_Microphone.name(), new MyCmd("set&property=Camera.Menu.VideoSoundRecord&value=","Camera.Menu.VideoSoundRecord"));
        // Registered with a null menuKey, unlike the other entries, which keep MyCmd's
        // empty-string default.
        cmdMap.put(AbsApi.Media_Video_SetRecordStatus.name(), new MyCmd("set&property=Video&value=",null,new String[]{"record","record"}));
        // The four list commands cap results at 500 entries and end at from= with no start value
        // filled in here.
        cmdMap.put(AbsApi.Album_Event_FileList.name(), new MyCmd("dir&property=Event&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Event_Rear_FileList.name(), new MyCmd("reardir&property=Event&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Photo_FileList.name(), new MyCmd("dir&property=Photo&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Photo_Rear_FileList.name(), new MyCmd("reardir&property=Photo&format=all&count=500&from="));
        cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), new MyCmd("set&property=GSensor&value=","Camera.Menu.GSensor",new String[]{"OFF","LEVEL4","LEVEL2","LEVEL0"},new String[]{"OFF","Low","Middle","High"}));
        cmdMap.put(AbsApi.Config_Video_WideDynamic.name(), new MyCmd("set&property=HDR&value=","Camera.Menu.HDR"));
        hideUnSupportMenu();
    }

    @Override
    protected void hideUnSupportMenu() {
        // This runs after the puts in initMap, so any key listed here loses its menuKey even if
        // initMap just set one; each key must already exist, or the assignment throws.
        super.hideUnSupportMenu();
        cmdMap.get(AbsApi.Config_Video_Exposure.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Video_WideDynamic.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Snapshot_SensorLevel.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Voice_StartUp.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Video_DisplayMode.name()).menuKey = "";
    }
}
