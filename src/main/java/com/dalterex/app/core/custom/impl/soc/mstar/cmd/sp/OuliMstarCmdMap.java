/*
 * Builds the command table for one camera family that uses a "property" style protocol. initMap
 * first takes the parent's defaults and adds or overrides entries keyed by AbsApi names. It then
 * reshapes several menus from a capability string held in MStarSPDetector.ouliCode, and finally
 * blanks the menu keys of settings the camera lacks. Each MyCmd pairs a command prefix with the
 * menu property it reads back and, for choice settings, the value list and optional labels.
 * getCmdMapByModel swaps in a brand-specific subclass by exact brand string, and getVideoThumbPath
 * maps a remote file URL onto the thumbnail folder.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.WeiMiUtils;
import com.dalterex.app.core.custom.impl.soc.mstar.MStarSPDetector;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.DefaultMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.MizhiMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.PasensMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.PeztioMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.brand.YiluMstarCmdMap;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

public class OuliMstarCmdMap extends DefaultMstarCmdMap {
    /**
     * Reads fixed positions of the capability string: characters 2–3 choose the recording
     * resolutions, character 4 the timelapse menus and character 7 the watermark menus. A null,
     * empty or shorter-than-23 string returns before any entry changes, so the table keeps what
     * initMap set. The device field inherited from the parent is read only in the "23" branch,
     * where it decides the labels.
     */
    protected void parseVerCode() {
        String code = MStarSPDetector.ouliCode;
        VLog.v(TAG, "ouli code:" + code);
        if (StringUtils.isEmpty(code) || code.length() < 23) {
            return;
        }
        //拍摄分辨率
        String ResCode = code.substring(2, 4);
        // These defaults stay for any resolution code not listed below, so an unknown code still
        // yields a two-entry list in which the values double as labels.
        String[] resValArray = new String[]{"1080P@30", "720P@30"};
        String[] resLabelArray = new String[]{"1080P@30", "720P@30"};
        // Every branch keeps both arrays the same length and in the same order, so the nth label
        // describes the nth value; e.g. code "15" gives six entries, with "2160P25FPS" shown as
        // "2160P 25fps".
        switch (ResCode) {
            case "00":
                resValArray = new String[]{"1080P@30", "720P@30"};
                resLabelArray = new String[]{"1920x1080 30fps", "1280x720 30fps"};
                break;
            case "01":
                resValArray = new String[]{"1080P@30", "1080P@25", "720P@30", "720P@25"};
                resLabelArray = new String[]{"1080P@30", "1080P@25", "720P@30", "720P@25"};
                break;
            case "02":
                resValArray = new String[]{"1296P@30", "1080P@30", "720P@30"};
                resLabelArray = new String[]{"1296P@30", "1080P@30", "720P@30"};
                break;
            case "03":
                resValArray = new String[]{"1080P@30", "720P@30", "1080P@27.5", "720P@27.5"};
                resLabelArray = new String[]{"1080P@30", "720P@30", "1080P@27.5", "720P@27.5"};
                break;
            case "04":
                resValArray = new String[]{"1080P@30", "720P@29.1"};
                resLabelArray = new String[]{"1080P", "720P"};
                break;
            case "05":
                resValArray = new String[]{"1296P@30", "720P@30"};
                resLabelArray = new String[]{"1296P", "720P"};
                break;
            // Codes "09" and "13" share one list.
            case "09":
            case "13":
                resValArray = new String[]{"2160P30fps", "1440P30fps", "1080P30fps"};
                resLabelArray = new String[]{"2160P", "1440P", "1080P"};
                break;
            case "14":
                resValArray = new String[]{"1600P30fps", "1080P30fps", "720P30fps"};
                resLabelArray = new String[]{"1600P", "1080P", "720P"};
                break;
            case "15":
                resValArray = new String[]{"2160P30FPS", "1440P30FPS", "1080P30FPS", "2160P25FPS", "1440P25FPS", "1080P25FPS"};
                resLabelArray = new String[]{"2160P 30fps", "1440P 30fps", "1080P 30fps", "2160P 25fps", "1440P 25fps", "1080P 25fps"};
                break;
            case "16":
                resValArray = new String[]{"1600P30FPS", "1440P30FPS", "1080P30FPS", "720P30FPS"};
                resLabelArray = new String[]{"1600P", "1440P", "1080P", "720P"};
                break;
            case "17":
                resValArray = new String[]{"1440P30FPS", "1080P30FPS", "720P30FPS"};
                resLabelArray = new String[]{"1440P", "1080P", "720P"};
                break;
            case "18":
                resValArray = new String[]{"1296P", "1080P"};
                resLabelArray = new String[]{"1296P", "1080P"};
                break;
            case "19":
                resValArray = new String[]{"2160P30fps", "1600P30fps", "1440P30fps", "1080P30fps"};
                resLabelArray = new String[]{"2160P", "1600P", "1440P", "1080P"};
                break;
            case "20":
                resValArray = new String[]{"1080P", "720P"};
                resLabelArray = new String[]{"1080P", "720P"};
                break;
            case "21":
                resValArray = new String[]{"2160P25fps", "1440P25fps", "1080P25fps"};
                resLabelArray = new String[]{"2160P 25fps", "1440P 25fps", "1080P 25fps"};
                break;
            case "22":
                resValArray = new String[]{"1944P30FPS", "1600P30FPS", "1440P30FPS"};
                resLabelArray = new String[]{"1944P", "1600P", "1440P"};
                break;
            case "23":
                resValArray = new String[]{"1440P30FPS", "1080P60FPS", "1080P30FPS"};
                // Code "23" uses the same three values on every device but picks labels by model
                // and app mode: a device that WeiMiUtils.isV70P accepts gets WDR/HDR wording, the
                // mufuvideo and gomotoplus app modes get pixel sizes, and every other case gets
                // short names.
                if(WeiMiUtils.isV70P(device))
                    resLabelArray = new String[]{"2560x1440 30fps WDR", "1920x1080 60fps WDR", "1920x1080 30fps HDR"};
                else if(DalterexSDK.appMode==AppMode.mufuvideo ||DalterexSDK.appMode==AppMode.gomotoplus)
                    resLabelArray = new String[]{"2560x1440 30fps", "1920x1080 60fps", "1920x1080 30fps"};
                else
                    resLabelArray = new String[]{"1440P 30fps", "1080P 60fps", "1080P 30fps"};
                break;
            case "24":
                resValArray = new String[]{"1080P25", "720P25"};
                resLabelArray = new String[]{"1080P", "720P"};
                break;
            case "25":
                resValArray = new String[]{"1440P30FPS", "1080P30FPS"};
                resLabelArray = new String[]{"1440P", "1080P"};
                break;
            // For code "26" the labels name front-plus-rear pairs while the values remain
            // single-resolution strings.
            case "26":
                resValArray = new String[]{"1440P30fps", "1080P30fps"};
                resLabelArray = new String[]{"2.5K+1080P", "1080P+1080P"};
                break;
            case "34":
                resValArray = new String[]{"1440P30FPS", "1080P30FPS"};
                resLabelArray = new String[]{"2560x1440 30fps WDR", "1920x1080 30fps WDR"};
                break;
            case "35":
                resValArray = new String[]{"1440P30FPS", "1080P60FPS", "1080P30FPS"};
                resLabelArray = new String[]{"2560x1440 30fps HDR", "1920x1080 60fps HDR", "1920x1080 30fps HDR"};
                break;
        }
        // Runs for every code that passed the length check, so this entry always replaces the
        // parent's resolution mapping, falling back to the defaults above when the code is not
        // listed.
        cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), new MyCmd("set&property=Videores&value=",
                "Camera.Menu.VideoRes", resValArray, resLabelArray));

        //延时摄影
        switch (code.charAt(4)) {
            // Character 4 replaces both timelapse entries only for '1' to '4'; any other character
            // keeps the pair set in initMap, which matches case '1'. The lists differ in whether
            // and where "OFF" appears, e.g. '3' puts it last in the frame-rate list and offers 8H
            // instead of 24H.
            case '1':
                cmdMap.put(AbsApi.Config_Parking_RecFrame.name(), new MyCmd("set&property=Timelapse&value=",
                        "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s"}));
                cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), new MyCmd("set&property=TimelapsePowerOff&value=",
                        "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H"}));
                break;
            case '2':
                cmdMap.put(AbsApi.Config_Parking_RecFrame.name(), new MyCmd("set&property=Timelapse&value=",
                        "Camera.Menu.Timelapse", new String[]{"OFF", "1fps/s", "2fps/s", "5fps/s"}));
                cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), new MyCmd("set&property=TimelapsePowerOff&value=",
                        "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H"}));
                break;
            case '3':
                cmdMap.put(AbsApi.Config_Parking_RecFrame.name(), new MyCmd("set&property=Timelapse&value=",
                        "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s", "OFF"}));
                cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), new MyCmd("set&property=TimelapsePowerOff&value=",
                        "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "8H", "12H"}));
                break;
            case '4':
                cmdMap.put(AbsApi.Config_Parking_RecFrame.name(), new MyCmd("set&property=Timelapse&value=",
                        "Camera.Menu.Timelapse", new String[]{"OFF", "1fps/s"}));
                cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), new MyCmd("set&property=TimelapsePowerOff&value=",
                        "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H", "48H"}));
                break;
        }

        //OSD
        switch (code.charAt(7)) {
            // Watermark and speed OSD are both bound to the same RecStamp property with the same
            // list, so changing either one sets the same camera value. Characters other than '0',
            // '1', '2', '3' and '5' leave whatever mapping the parent put in place.
            case '0':
                cmdMap.put(AbsApi.Config_Video_Watermark.name(), new MyCmd("set&property=RecStamp&value=",
                        "Camera.Menu.RecStamp", new String[]{"DATE", "DATELOGO", "OFF"}));
                cmdMap.put(AbsApi.Config_Video_OSD_Speed.name(), new MyCmd("set&property=RecStamp&value=",
                        "Camera.Menu.RecStamp", new String[]{"DATE", "DATELOGO", "OFF"}));
                break;
            case '1':
                cmdMap.put(AbsApi.Config_Video_Watermark.name(), new MyCmd("set&property=RecStamp&value=",
                        "Camera.Menu.RecStamp", new String[]{"OFF", "ON"}));
                cmdMap.put(AbsApi.Config_Video_OSD_Speed.name(), new MyCmd("set&property=RecStamp&value=",
                        "Camera.Menu.RecStamp", new String[]{"OFF", "ON"}));
                break;
            case '2':
                cmdMap.put(AbsApi.Config_Video_Watermark.name(), new MyCmd("set&property=RecStamp&value=",
                        "Camera.Menu.RecStamp", new String[]{"DATE", "OFF"}));
                cmdMap.put(AbsApi.Config_Video_OSD_Speed.name(), new MyCmd("set&property=RecStamp&value=",
                        "Camera.Menu.RecStamp", new String[]{"DATE", "OFF"}));
                break;
            case '3':
                cmdMap.put(AbsApi.Config_Video_Watermark.name(), new MyCmd("set&property=RecStamp&value=",
                        "Camera.Menu.RecStamp", new String[]{"DATELOGO", "DATELOGOSPEED"}));
                cmdMap.put(AbsApi.Config_Video_OSD_Speed.name(), new MyCmd("set&property=RecStamp&value=",
                        "Camera.Menu.RecStamp", new String[]{"DATELOGO", "DATELOGOSPEED"}));
                break;
            case '5':
                cmdMap.put(AbsApi.Config_Video_Watermark.name(), new MyCmd("set&property=RecStamp&value=",
                        "Camera.Menu.RecStamp", new String[]{"OFF", "LOGO", "DATE", "DATELOGO"}));
                cmdMap.put(AbsApi.Config_Video_OSD_Speed.name(), new MyCmd("set&property=RecStamp&value=",
                        "Camera.Menu.RecStamp", new String[]{"OFF", "LOGO", "DATE", "DATELOGO"}));
                break;
        }

    }

    @Override
    public void init(Device device) {
        super.init(device);
    }

    @Override
    protected void initMap() {
        // The parent's table is built first so every put below overrides a default with the same
        // key.
        super.initMap();

        //mailbox
        cmdMap.put(AbsApi.Basic_Msg_MailBox.name(), new MyCmd("set&property=StreamStatus&value=ON"));
        // The second mailbox step reads the MJPEG preview status properties through the wildcard,
        // and the third is an empty command.
        cmdMap.put(AbsApi.Basic_Msg_MailBox_2.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.*"));
        cmdMap.put(AbsApi.Basic_Msg_MailBox_3.name(), new MyCmd(""));

        cmdMap.put(AbsApi.DEV_GET_VERSION.name(), new MyCmd("get&property=Camera.menu.FWVersion"));
        // Sensitivity values are paired with labels by position, so "LEVEL4" appears as "High" and
        // "LEVEL0" as "Low".
        cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), new MyCmd("set&property=GSensor&value=",
                "Camera.Menu.GSensor", new String[]{"LEVEL4", "LEVEL2", "LEVEL0", "OFF"},
                new String[]{"High", "Middle", "Low", "OFF"}));
        cmdMap.put(AbsApi.Config_Video_FileDuration.name(), new MyCmd("set&property=VideoClipTime&value=",
                "Camera.Menu.VideoClipTime", new String[]{"1MIN", "2MIN", "3MIN"}));
        // Generic timelapse entries; parseVerCode may replace both afterwards from character 4 of
        // the capability string.
        cmdMap.put(AbsApi.Config_Parking_RecFrame.name(), new MyCmd("set&property=Timelapse&value=",
                "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s"}));
        cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), new MyCmd("set&property=TimelapsePowerOff&value=",
                "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H"}));

        // Front lists use "dir" and rear lists "reardir", each with the same property name for
        // event, normal and photo files.
        cmdMap.put(AbsApi.Album_Event_FileList.name(), new MyCmd("dir&property=Event&format=all"));
        cmdMap.put(AbsApi.Album_Event_Rear_FileList.name(), new MyCmd("reardir&property=Event&format=all"));
        cmdMap.put(AbsApi.Album_Video_FileList.name(), new MyCmd("dir&property=Normal&format=all"));
        cmdMap.put(AbsApi.Album_Video_Rear_FileList.name(), new MyCmd("reardir&property=Normal&format=all"));
        cmdMap.put(AbsApi.Album_Photo_FileList.name(), new MyCmd("dir&property=Photo&format=all"));
        cmdMap.put(AbsApi.Album_Photo_Rear_FileList.name(), new MyCmd("reardir&property=Photo&format=all"));

        //文件格式化
        cmdMap.put(AbsApi.Manage_Sdcard_Format.name(), new MyCmd("set&property=SD0&value=format"));
        //重置
        cmdMap.put(AbsApi.Manage_Reset_Config.name(), new MyCmd("set&property=FactoryReset&value=FactoryReset"));

        // Order matters: parseVerCode must follow the puts above so its code-specific lists win,
        // and hideUnSupportMenu comes last so it blanks the final entries.
        parseVerCode();
        hideUnSupportMenu();
    }

    @Override
    protected void hideUnSupportMenu() {
        // Blanking menuKey is how an unsupported setting is marked here; the three keys must
        // already be in cmdMap from the parent, since get returns null for a missing key and the
        // assignment would then throw.
        cmdMap.get(AbsApi.Config_Video_DisplayMode.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Video_WideDynamic.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Device_ScreenLight.name()).menuKey = "";
    }

    @Override
    public String getVideoThumbPath(RemoteFile remoteFile, Device device) {
        // Example: "/SD/Normal/a.mp4" becomes "/thumb/Normal/a.mp4", while "/Normal/a.mp4" without
        // that segment also becomes "/thumb/Normal/a.mp4" by prefixing. replace swaps every "/SD/"
        // occurrence, not just the first.
        if (remoteFile.remoteUrl.contains("/SD/")) {
            return remoteFile.remoteUrl.replace("/SD/", "/thumb/");
        } else {
            return "/thumb" + remoteFile.remoteUrl;
        }
    }

    @Override
    public DefaultMstarCmdMap getCmdMapByModel(Device device) {
        // Falls back to a fresh instance of this class when model or brand is empty or the brand
        // matches no case; the model is only checked for emptiness. Brand matching is exact and
        // case-sensitive, e.g. "HP" picks MizhiMstarCmdMap but "hp" does not. The returned map is
        // only constructed here, with no init call made on it.
        DefaultMstarCmdMap cmdMap = new OuliMstarCmdMap();
        if (StringUtils.isEmpty(device.model))
            return cmdMap;
        if (StringUtils.isEmpty(device.brand))
            return cmdMap;
        switch (device.brand) {
            case "pasens":
                cmdMap = new PasensMstarCmdMap();
                break;
            case "HP":
                cmdMap = new MizhiMstarCmdMap();
                break;
            case "PEZTIO":
                cmdMap = new PeztioMstarCmdMap();
                break;
            case "WJC":
                cmdMap = new YiluMstarCmdMap();
                break;
        }
        return cmdMap;
    }
}
