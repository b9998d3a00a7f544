/*
 * Builds the mstar command table for a camera from defaults, hard-coded entries and the camera's
 * own `cammenu.xml`. init creates a fresh map and runs initMap, which adds the superclass defaults
 * and then fixed overrides. It then calls loadCapabilityFromFile and finally adds commands that do
 * not come from the menu. After a successful parse, every entry with a non-empty menuKey is
 * removed, and the file's menus, through loadCmd and putIntoMap, define those settings instead. If
 * the download or parse fails, the hard-coded values stay. Call order matters, because parsing can
 * change fwversionId before init builds the firmware-info command from it.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.sp;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.DefaultMstarCmdMap;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtUtils;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.XmlRspMsg;
import com.dalterex.libs.transport.phraser.third.nvt.XMLRawRspHandler;
import com.dalterex.libs.transport.utils.HttpDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * mstar command map that loads its menu from the camera
 */
public class LlhtMstarCmdMap extends DefaultMstarCmdMap {
    private static final String MENU_KEY_PREX = "Camera.Menu.";
    private XMLRawRspHandler xmlRawRspHandler;
    /**
     * The device's IP string fills `%s` to form the URL of the menu file.
     */
    private String menuFilePath = "http://%s/cdv/cammenu.xml";
    private String cmdKey = "set&property=%s&value=";
    /**
     * Defaults to "FWVersion". loadCmd replaces it with the id of a menu titled "version", and
     * init reads it only after parsing.
     */
    private String fwversionId = "FWVersion";

    @Override
    public DefaultMstarCmdMap getCmdMapByModel(Device device) {
        if (StringUtils.isEmpty(device.model) || StringUtils.isEmpty(device.brand)) {
            return null;
        }
        return null;
    }

    @Override
    public void init(Device device) {
        // A new map on each init discards every command from earlier devices.
        cmdMap = new HashMap<>();

        // initMap must run before the parse. The parse removes or overwrites its menu-backed
        // entries, so reversing the order would let the hard-coded values override the camera's
        // file.
        this.initMap();

        loadCapabilityFromFile(device);

        // Added after parsing, so the menuKey purge never removes these entries, and they replace
        // any entry with the same key from the file.
        cmdMap.put(AbsApi.Basic_Msg_MailBox.name(), new MyCmd("set&property=StreamStatus&value=ON"));
        cmdMap.put(AbsApi.Basic_Msg_MailBox_2.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.*"));
        cmdMap.put(AbsApi.Basic_Device_GetBaseinfo.name(), new MyCmd("get&property=Camera.Menu." + fwversionId));
        //录影
        cmdMap.put(AbsApi.Media_Video_SetRecordStatus.name(), new MyCmd("set&property=Video&value=", null, new String[]{"recordoff", "recordon"}));
        cmdMap.put(AbsApi.Media_Video_GetRecordStatus.name(), new MyCmd("get&property=Camera.Preview.MJPEG.status.*", null, new String[]{"Recording", "Standby"}));

        //文件相关
        cmdMap.put(AbsApi.Album_Event_FileList.name(), new MyCmd("dir&property=Event&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Photo_FileList.name(), new MyCmd("dir&property=Photo&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Video_FileList.name(), new MyCmd("dir&property=Normal&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Park_FileList.name(), new MyCmd("dir&property=Parking&format=all&count=500&from="));

        //前后摄相关
        cmdMap.put(AbsApi.Album_Event_Rear_FileList.name(), new MyCmd("reardir&property=Event&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Photo_Rear_FileList.name(), new MyCmd("reardir&property=Photo&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Video_Rear_FileList.name(), new MyCmd("reardir&property=Normal&format=all&count=500&from="));
        cmdMap.put(AbsApi.Album_Park_Rear_FileList.name(), new MyCmd("reardir&property=Parking&format=all&count=500&from="));

        //wifi设置重启
        cmdMap.put(AbsApi.Manage_Reboot_Wifi.name(), new MyCmd("set&property=Net&value=reset"));
    }

    @Override
    protected void initMap() {
        // The superclass runs first so that entries below replace defaults that use the same keys.
        super.initMap();

        MyCmd myCmd = null;

        // The four-argument form is given two parallel arrays, the command values and the display
        // texts, which line up by index.
        myCmd = new MyCmd("set&property=Videores&value=", "Camera.Menu.VideoRes",
                new String[]{"1080P30fps", "720P30fps"}, new String[]{"1080P", "720P"});
        cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), myCmd);

        // The map key is put again further down with menu key "Camera.Menu.CardInfo", and that
        // later entry replaces this one.
        myCmd = new MyCmd("get&property=Camera.Menu.CardInfo.*", "Camera.Menu.CardInfo.*");
        cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), myCmd);

        //录音开关
        myCmd = new MyCmd("set&property=SoundRecord&value=", "Camera.Menu.SoundRecord");
        cmdMap.put(AbsApi.Config_Voice_Microphone.name(), myCmd);
        //循环录影
        myCmd = new MyCmd("set&property=LoopingVideo&value=", "Camera.Menu.LoopingVideo",
                new String[]{"1MIN", "3MIN", "5MIN"});
        cmdMap.put(AbsApi.Config_Video_FileDuration.name(), myCmd);
        //停车录影间隔
        myCmd = new MyCmd("set&property=Timelapse&value=", "Camera.Menu.Timelapse",
                new String[]{"1SEC", "2SEC", "5SEC"},
                new String[]{"1fps/s", "2fps/s", "5fps/s"});
        cmdMap.put(AbsApi.Config_Parking_RecFrame.name(), myCmd);
        //录影带日期戳
        myCmd = new MyCmd("set&property=DateLogoStamp&value=", "Camera.Menu.DateLogoStamp",
                new String[]{"DATE", "OFF"});
        cmdMap.put(AbsApi.Config_Video_Watermark.name(), myCmd);
        //G-sensor
        myCmd = new MyCmd("set&property=GSensor&value=", "Camera.Menu.GSensor",
                new String[]{"OFF", "LOW", "MID", "HIGH"},
                new String[]{"OFF", "LOW", "MIDDLE", "HIGH"});
        cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), myCmd);
        //停车监控
        myCmd = new MyCmd("set&property=PowerOnGSensor&value=", "Camera.Menu.PowerOnGSensor",
                new String[]{"OFF", "LEVEL0", "LEVEL1", "LEVEL2"},
                new String[]{"OFF", "LOW", "MIDDLE", "HIGH"});
        cmdMap.put(AbsApi.Config_Parking_Sensor.name(), myCmd);
        //停车监控时间
        myCmd = new MyCmd("set&property=TimelapseTime&value=", "Camera.Menu.TimelapseTime",
                new String[]{"OFF", "12H", "24H", "48H"});
        cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), myCmd);

        //喇叭音量
        myCmd = new MyCmd("set&property=VoiceSwitch&value=", "Camera.Menu.VoiceSwitch",
                new String[]{"OFF", "LEVEL0", "LEVEL1", "LEVEL2"},
                new String[]{"OFF", "LOW", "MIDDLE", "HIGH"});
        cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(), myCmd);


        //低电量保护
        myCmd = new MyCmd("set&property=BatProtect&value=", "Camera.Menu.BatProtect",
                new String[]{"LEVEL0", "LEVEL1", "LEVEL2"},
                new String[]{"LOW(11.8V)", "MIDDLE(12.0V)", "HIGH(12.2V)"});
        cmdMap.put(AbsApi.Config_Volgate_level_items.name(), myCmd);

        //wifi用户名
        myCmd = new MyCmd("set&property=Net.WIFI_AP.SSID&value=");
        cmdMap.put(AbsApi.Manage_Wifi_Name.name(), myCmd);
        //wifi密码
        myCmd = new MyCmd("set&property=Net.WIFI_AP.CryptoKey&value=", "Camera.Menu.Net.WIFI_AP.CryptoKey");
        cmdMap.put(AbsApi.Manage_Wifi_Password.name(), myCmd);
        //TF卡信息
        myCmd = new MyCmd("get&property=Camera.Menu.CardInfo.*", "Camera.Menu.CardInfo");
        cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), myCmd);
        //格式化 set&property=SD0&value=format
        cmdMap.put(AbsApi.Manage_Sdcard_Format.name(), new MyCmd("set&property=SD0&value=format"));
        //reset
        cmdMap.put(AbsApi.Manage_Reset_Config.name(), new MyCmd(
                "set&property=FactoryReset&value=FactoryReset"));
        // Runs last, after the superclass defaults are in place, because it fetches three of their
        // entries by key.
        hideUnSupportMenu();
    }

    @Override
    protected void hideUnSupportMenu() {
        // get returns null if the superclass did not add this key. An empty menuKey also keeps
        // these entries through the purge in loadCapabilityFromFile, which removes only non-empty
        // keys.
        cmdMap.get(AbsApi.Config_Video_DisplayMode.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Video_WideDynamic.name()).menuKey = "";
        cmdMap.get(AbsApi.Config_Device_ScreenLight.name()).menuKey = "";

    }

    @Override
    public String getVideoThumbPath(RemoteFile remoteFile, Device device) {
        if (remoteFile.remoteUrl.contains("/SD/")) {
            return remoteFile.remoteUrl.replace("/SD/", "/thumb/");
        }
        return "/thumb" + remoteFile.remoteUrl;
    }

    //Region menu parser
    private boolean loadCapabilityFromFile(Device device) {

        String menuPath = String.format(menuFilePath, device.ipAddrStr);

        //check local file
        String localFilePath = StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.getFileName(menuPath);
        File localFile = new File(localFilePath);
        // Deleting the old copy first means exists() after the download shows whether this
        // download wrote the file.
        if (localFile.exists() && localFile.isFile()) {
            localFile.delete();
        }

        //download menu file
        HttpDownloader downloader = new HttpDownloader();

        try {
            downloader.downloadFile(menuPath, localFile, null, false);
            // A file still missing after the download falls through to return false with no log
            // entry.
            if (localFile.exists()) {
                VLog.v(TAG, "handle menu file:" + localFile.getAbsolutePath());
                //Xml parser
                if (xmlRawRspHandler == null) {
                    xmlRawRspHandler = new XMLRawRspHandler();
                }

                XmlRspMsg rspMsg = xmlRawRspHandler.phraseFile(localFile);
                if (rspMsg.isSuccess()) {
                    String rtspPath = NvtUtils.getElementStr(rspMsg, "livePath");
                    if (!StringUtils.isEmpty(rtspPath)) {
                        device.streamLiveUrl = rtspPath;
                        VLog.v(TAG, "rtsp path:" + device.streamLiveUrl);
                    }

                    //移除掉通过menukey加入的命令
                    Iterator<Map.Entry<String, MyCmd>> it = cmdMap.entrySet().iterator();
                    MyCmd myCmd;
                    while (it.hasNext()) {
                        myCmd = it.next().getValue();
                        if (!StringUtils.isEmpty(myCmd.menuKey)) {
                            it.remove();
                        }
                    }

                    NodeList menunodeList = rspMsg.rstDom.getElementsByTagName("menu");
                    if (menunodeList != null && menunodeList.getLength() > 0) {
                        for (int i = 0; i < menunodeList.getLength(); i++) {
                            //解析menu的节点信息
                            myCmd = loadCmd(menunodeList.item(i));

                            //加入map
                            putIntoMap(myCmd);
                        }//end for
                    }
                } else {
                    return false;
                }
                return true;
            }

        } catch (IOException e) {
            VLog.e(TAG, e);
        }

        return false;
    }

    private MyCmd loadCmd(Node menunode) {
        //menu
        String id = menunode.getAttributes().getNamedItem("id").getNodeValue();
        String cmdStrKey = String.format(cmdKey, id);
        MyCmd myCmd = new MyCmd(cmdStrKey);
        // The prefix is always added here, even if the id already starts with it.
        myCmd.menuKey = MENU_KEY_PREX + id;
        myCmd.menuId = id;

        VLog.v(TAG, "the id is:" + id);

        // Assumes a `title` attribute. Titles are compared case-insensitively, so "WiFi SSID"
        // matches "wifi ssid".
        String titleId = menunode.getAttributes().getNamedItem("title").getNodeValue();
        if (titleId.toLowerCase().equals("wifi ssid")) { //wifi用户名
            cmdMap.put(AbsApi.Manage_Wifi_Name.name(),
                    new MyCmd(String.format(cmdKey, id), MENU_KEY_PREX + id));
        } else if (titleId.toLowerCase().equals("wifi passwd")) { //wifi密码
            cmdMap.put(AbsApi.Manage_Wifi_Password.name(),
                    new MyCmd(String.format(cmdKey, id), MENU_KEY_PREX + id));
        } else if (titleId.toLowerCase().equals("tfcard info")) { //TF卡信息
            // Id "CardInfo" gives "get&property=Camera.Menu.CardInfo.*".
            cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(),
                    new MyCmd("get&property=" + MENU_KEY_PREX + id + ".*", "Camera.Menu.CardInfo"));
        } else if (titleId.toLowerCase().equals("factoryreset")) { //reset
            // The id serves as both property and value, so "FactoryReset" gives
            // "set&property=FactoryReset&value=FactoryReset".
            cmdMap.put(AbsApi.Manage_Reset_Config.name(),
                    new MyCmd(String.format("set&property=%s&value=%s", id, id)));
        } else if (titleId.toLowerCase().equals("version")) { //Fw Version
            // This changes the id that init uses to build the firmware-info command.
            this.fwversionId = id;
        } else {
            NodeList optionNodeList = menunode.getChildNodes();
            if (optionNodeList != null && optionNodeList.getLength() > 0) {
                List<String> optionNodes = new ArrayList<>();
                List<String> labels = new ArrayList<>();
                Node optionNode;
                String optionId;
                String label;
                for (int j = 0; j < optionNodeList.getLength(); j++) {
                    optionNode = optionNodeList.item(j);
                    if (optionNode instanceof Element) {
                        optionId = optionNode.getAttributes().getNamedItem("id").getNodeValue();
                        label = optionNode.getTextContent();
                        optionNodes.add(optionId);
                        labels.add(label);
                    }
                }

                // Options and labels are filled in the same loop, so they have equal length and
                // line up by index.
                if (optionNodes.size() > 0) {
                    myCmd.options = optionNodes.toArray(new String[optionNodes.size()]);
                    myCmd.labels = labels.toArray(new String[labels.size()]);
                }
            }
        }

        return myCmd;
    }


    private void putIntoMap(MyCmd myCmd) {
        // The switch keys on menuId without the prefix, lower-cased in the default locale. A menu
        // with no matching case is discarded.
        switch (myCmd.menuId.toLowerCase()) {
            case "videores":
                cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), myCmd);
                break;
            case "imageres":
                cmdMap.put(AbsApi.Config_Snapshot_ImageSize.name(), myCmd);
                break;
            case "soundrecord":
                //录音开关
                cmdMap.put(AbsApi.Config_Voice_Microphone.name(), myCmd);
                break;
            case "voiceswitch":
                //喇叭音量
                cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(), myCmd);
                break;
            case "voicecontrol":
                //语音提示控制
                cmdMap.put(AbsApi.Config_Voice_Ctrl_Switch.name(), myCmd);
                break;
            case "loopingvideo":
                //循环录影
                cmdMap.put(AbsApi.Config_Video_FileDuration.name(), myCmd);
                break;
            case "timelapse":
                //停车录影间隔
                cmdMap.put(AbsApi.Config_Parking_RecFrame.name(), myCmd);
                break;
            case "timelapsetime":
                //停车监控时间
                cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), myCmd);
                break;
            case "gsensor":
                //G-sensor
                cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), myCmd);
                break;
            case "powerongsensor":
                //停车监控
                cmdMap.put(AbsApi.Config_Parking_Sensor.name(), myCmd);
                break;
            case "flicker":
                cmdMap.put(AbsApi.Config_ANTI_FLICKER.name(), myCmd);
                break;
            // The label is matched exactly as spelled, so the camera's menu id must spell it the
            // same way.
            case "speeduint":
                cmdMap.put(AbsApi.Config_UNIT_SPEED.name(), myCmd);
                break;
            case "datelogostamp": //录影带日期戳
                cmdMap.put(AbsApi.Config_Video_Watermark.name(), myCmd);
                break;
        }

    }
    //EndRegion - menu parser

}
