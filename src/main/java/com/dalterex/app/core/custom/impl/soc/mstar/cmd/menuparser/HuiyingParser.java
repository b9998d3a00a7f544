/*
 * Downloads a camera menu XML file into the temp cache and turns each `menu` element into a MyCmd
 * stored in cmdMap under an AbsApi name. parserXml resets the map and deletes any stale cached
 * copy, then calls loadCapabilityFromFile. That method downloads and parses the file, copies a
 * non-empty `livePath` into the device's stream URL, and hands every menu node to loadCmd. loadCmd
 * stores a few fixed ids directly and passes menus that have options to putIntoMap, which chooses
 * the AbsApi key from the lower-cased menu key. The same map instance is returned on every call,
 * so the next parserXml call clears a map an earlier caller received.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.cmd.menuparser;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtUtils;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 下载并解析设备的菜单文件，填充到cmdMap中
 */
public class HuiyingParser {
    /**
     * Created on the first parserXml call and cleared, not replaced, on later calls.
     */
    protected Map<String, MyCmd> cmdMap;
    public final String TAG = "HuiyingParser";
    /**
     * Prefix put in front of ids that lack it, so that menuKey can match the lower-cased switch
     * labels in putIntoMap.
     */
    private static final String MENU_KEY_PREX = "Camera.Menu.";


    private XMLRawRspHandler xmlRawRspHandler;

    /**
     * The menu id fills `%s`, so id "VideoRes" gives "set&property=VideoRes&value=". The string
     * ends at "value=" with no value.
     */
    private String cmdKey = "set&property=%s&value=";

    /**
     * The boolean from loadCapabilityFromFile is ignored. If the download or parse fails, the
     * caller gets back the cleared map with no entries.
     */
    public Map<String, MyCmd> parserXml(String xmlPath, Device device) {
        if (cmdMap == null) {
            cmdMap = new HashMap<>();
        } else {
            cmdMap.clear();
        }

        //check local file
        String localFilePath = StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.getFileName(xmlPath);
        File localFile = new File(localFilePath);
        // Deleting the old copy first means the exists() check after the download reflects this
        // download and not an earlier file.
        if (localFile.exists() && localFile.isFile()) {
            localFile.delete();
        }

        //download menu file
        loadCapabilityFromFile(xmlPath, device, localFile);

        return cmdMap;
    }

    /**
     * load camera menu cmdMap
     *
     * @return true if the menu file was downloaded and parsed successfully
     */
    private boolean loadCapabilityFromFile(String menuFilePath, Device device, File localFile) {
        HttpDownloader downloader = new HttpDownloader();

        try {
            downloader.downloadFile(menuFilePath, localFile, null, false);
            if (localFile.exists()) {
                VLog.v(TAG, "handle menu file:" + localFile.getAbsolutePath());
                //Xml parser
                if (xmlRawRspHandler == null) {
                    xmlRawRspHandler = new XMLRawRspHandler();
                }

                XmlRspMsg rspMsg = xmlRawRspHandler.phraseFile(localFile);
                if (rspMsg.isSuccess()) {
                    // The device's live stream URL is overwritten only when the file holds a
                    // non-empty `livePath`.
                    String rtspPath = NvtUtils.getElementStr(rspMsg, "livePath");
                    if (!StringUtils.isEmpty(rtspPath)) {
                        device.streamLiveUrl = rtspPath;
                        VLog.v(TAG, "rtsp path:" + device.streamLiveUrl);
                    }

                    // Menus are handled in document order. A later menu that maps to the same key
                    // replaces the earlier entry.
                    NodeList menunodeList = rspMsg.rstDom.getElementsByTagName("menu");
                    if (menunodeList != null && menunodeList.getLength() > 0) {
                        for (int i = 0; i < menunodeList.getLength(); i++) {
                            loadCmd(menunodeList.item(i));
                        }//end for
                    }
                } else {
                    return false;
                }
                return true;
            } else {
                VLog.e(TAG, "download failed:" + menuFilePath);
            }

        } catch (IOException e) {
            VLog.e(TAG, e);
        }
        return false;
    }

    private void loadCmd(Node menunode) {
        //menu
        String id = menunode.getAttributes().getNamedItem("id").getNodeValue();
        String cmdStrKey = String.format(cmdKey, id);
        MyCmd myCmd = new MyCmd(cmdStrKey);
        // For example, id "VideoRes" becomes menuKey "Camera.Menu.VideoRes", while
        // "Camera.Menu.DevInfo.*" is kept as is. An empty id gets no prefix.
        if (!StringUtils.isEmpty(id) && !id.startsWith(MENU_KEY_PREX)) {
            myCmd.menuKey = MENU_KEY_PREX + id;
        } else {
            myCmd.menuKey = id;
        }

        myCmd.menuId = id;

        VLog.v(TAG, "the id is:" + id);

        // These ids are stored at once and skip option parsing. SD0 and DevInfo get new MyCmd
        // objects with fixed strings instead of the generated set command.
        if (id.equals("Net.WIFI_AP.SSID")) {
            cmdMap.put(AbsApi.Manage_Wifi_Name.name(), myCmd);
        } else if (id.equals("Net.WIFI_AP.CryptoKey")) {
            cmdMap.put(AbsApi.Manage_Wifi_Password.name(), myCmd);
        } else if (id.equals("SD0")) {
            cmdMap.put(AbsApi.Manage_Sdcard_Format.name(), new MyCmd("set&property=SD0"));
        } else if (id.equals("Camera.Menu.DevInfo.*")) {
            cmdMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new MyCmd("get&property=" + id, "Camera.Menu.CardInfo"));
        } else if (id.equals("reset_to_default")) {
            cmdMap.put(AbsApi.Manage_Reset_Config.name(), myCmd);
        } else {
            NodeList optionNodeList = menunode.getChildNodes();
            if (optionNodeList != null && optionNodeList.getLength() > 0) {
                List<String> optionNodes = new ArrayList<>();
                List<String> labels = new ArrayList<>();
                Node optionNode;
                String optionId;
                String label;
                // Only Element children count, so whitespace text nodes between options are
                // skipped. The collected labels go unused, because putIntoMap copies options into
                // labels.
                for (int j = 0; j < optionNodeList.getLength(); j++) {
                    optionNode = optionNodeList.item(j);
                    if (optionNode instanceof Element) {
                        optionId = optionNode.getAttributes().getNamedItem("id").getNodeValue();
                        label = optionNode.getTextContent();
                        optionNodes.add(optionId);
                        labels.add(label);
                    }
                }

                // A menu with no option elements never reaches putIntoMap, so it adds nothing to
                // the map.
                if (optionNodes.size() > 0) {
                    String[] arrayOptions = optionNodes.toArray(new String[optionNodes.size()]);
                    myCmd.options = arrayOptions;

                    putIntoMap(myCmd);
                }
            }
        }
    }

    /**
     * 将myCmd加入CmdMap中
     */

    private void putIntoMap(MyCmd myCmd) {
        // Labels default to the raw option ids. A few cases below replace them with fixed display
        // names.
        if (myCmd.options != null && myCmd.options.length > 0) {
            myCmd.labels = myCmd.options;
        }
        // Lower-casing with Locale.ROOT makes "Camera.Menu.VideoRes" match "camera.menu.videores"
        // whatever the default locale is.
        String menuKey = myCmd.menuKey.toLowerCase(Locale.ROOT);
        // A menu key with no matching case falls through and is not stored.
        switch (menuKey) {
            case "camera.menu.videores":
                cmdMap.put(AbsApi.Config_Video_RecordResolution.name(), myCmd);
                break;
            case "camera.menu.imageres":
                cmdMap.put(AbsApi.Config_Snapshot_ImageSize.name(), myCmd);
                break;
            case "camera.menu.recordwithaudio":
                cmdMap.put(AbsApi.Config_Voice_Microphone.name(), myCmd);
                break;
            case "camera.menu.voiceswitch":
                // These four labels are set no matter how many options the file lists.
                myCmd.labels = new String[]{"OFF", "LOW", "MIDDLE", "HIGH"};
                cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(), myCmd);
                break;
            case "camera.menu.videocliptime":
            // Both ids map to the same key, so whichever menu appears later in the file wins.
            case "camera.menu.loopingvideo":
                cmdMap.put(AbsApi.Config_Video_FileDuration.name(), myCmd);
                break;
            case "camera.menu.gsensor":
                myCmd.labels = new String[]{"OFF", "LOW", "MIDDLE", "HIGH"};
                cmdMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), myCmd);
                break;
            case "camera.menu.parkingmonitor":
                myCmd.labels = new String[]{"OFF", "LOW", "MIDDLE", "HIGH"};
                cmdMap.put(AbsApi.Config_Parking_Sensor.name(), myCmd);
                break;
            case "camera.menu.flicker":
                cmdMap.put(AbsApi.Config_ANTI_FLICKER.name(), myCmd);
                break;
            case "camera.menu.encodetype":
                cmdMap.put(AbsApi.Config_Video_ENC.name(), myCmd);
                break;
            case "camera.menu.upsidedown":
                cmdMap.put(AbsApi.Config_Video_ALL_MIRROR.name(), myCmd);
                break;
            case "camera.menu.timelapse":
                cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(), myCmd);
                break;
            case "camera.menu.batprotect":
                myCmd.labels = new String[]{"LOW(11.8V)", "MIDDLE(12.0V)", "HIGH(12.2V)"};
                cmdMap.put(AbsApi.Config_Volgate_level_items.name(), myCmd);
                break;

        }

    }
}
