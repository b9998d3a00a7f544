/*
 * Customises the parent's command table for another camera line: initMap keeps the parent's
 * defaults and overrides the tone, clip length, exposure, G-sensor, screen-off timer and
 * factory-reset entries, each keyed by an AbsApi name. hideUnSupportMenu blanks the startup-voice
 * menu key, and getVideoThumbPath rewrites a file URL into the thumbnail folder.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.DefaultMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.album.model.RemoteFile;

public class RoadrayMstarCmdMap extends DefaultMstarCmdMap {

    @Override
    protected void initMap() {
        // Parent entries are built first so each put below replaces the default for the same key.
        // The exposure list pairs 17 values with 17 labels by position, e.g. "EVN200" shows as
        // "-2.0" and "EV0" as "+0.0".
        super.initMap();

        // 提示音
        cmdMap.put(AbsApi.Config_Voice_Tone.name(), new MyCmd("set&property=SoundIndicator&value=",
                "Camera.Menu.SoundIndicator", new String[]{"OFF", "ON"}));
        //录影分段
        cmdMap.put(AbsApi.Config_Video_FileDuration.name(), new MyCmd("set&property=VideoClipTime&value=",
                "Camera.Menu.VideoClipTime", new String[]{"1MIN", "2MIN", "3MIN", "5MIN"}));
        //曝光
        cmdMap.put(AbsApi.Config_Video_Exposure.name(), new MyCmd("set&property=Camera.Menu.EV&value=",
                "Camera.Menu.EV", new String[]{"EVN200", "EVN167", "EVN150", "EVN133", "EVN100", "EVN067",
                "EVN050", "EVN033", "EV0", "EVP033", "EVP050", "EVP067", "EVP100", "EVP133", "EVP150", "EVP167", "EVP200"},
                new String[]{"-2.0", "-1.6", "-1.5", "-1.3", "-1.0", "-0.6", "-0.5", "-0.3", "+0.0", "+0.3", "+0.5", "+0.6", "+1.0"
                        , "+1.3", "+1.5", "+1.6", "+2.0"}));
        //g-sensor sensitivity
        cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), new MyCmd("set&property=GSensor&value=",
                "Camera.Menu.GSensor", new String[]{"HIGH", "MIDDLE", "LOW", "OFF"},
                new String[]{"High", "Middle", "Low", "Off"}));

        //屏幕亮屏时间使用LCDPower节点
        cmdMap.put(AbsApi.Config_Device_ScreenLight.name(), new MyCmd("set&property=LCDPower&value=",
                "Camera.Menu.LCDPower", new String[]{"OFF", "10SEC", "30SEC", "1MIN", "3MIN"},
                new String[]{"Off", "10Sec", "30Sec", "1Min", "3Min"}));

        //重置
        cmdMap.put(AbsApi.Manage_Reset_Config.name(), new MyCmd("set&property=FactoryReset&value=FactoryReset"));
    }

    @Override
    protected void hideUnSupportMenu() {
        // Assumes the parent put a Config_Voice_StartUp entry, since get would otherwise return
        // null and the assignment would throw.
        cmdMap.get(AbsApi.Config_Voice_StartUp.name()).menuKey = "";
    }

    /**
     * Only "/SD/" segments are rewritten, e.g. "/SD/Normal/a.mp4" becomes "/thumb/Normal/a.mp4"; a
     * URL without that segment comes back unchanged.
     */
    public String getVideoThumbPath(RemoteFile remoteFile) {
        return remoteFile.remoteUrl.replace("/SD/", "/thumb/");
    }
}
