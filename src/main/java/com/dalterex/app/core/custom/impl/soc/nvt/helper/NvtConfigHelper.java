/*
 * Turns parsed XML settings responses from the camera into fields on DeviceParamInfo and on
 * device.params. handleConfigAllOptions reads, for each command, a menu of Index/Id pairs and
 * stores them as parallel option and label arrays. handleConfigAllParams reads the current values
 * as alternating key and value elements and stores each one either raw or as its position in one
 * of those option arrays. Those lookups search arrays on device.params, so they only find a value
 * once the options handler has filled them. handleVideoRecordResolutionOptions builds the record
 * resolution choices the same way. All three methods route every command key through isMatchCmd,
 * which checks the device's command map first and otherwise the API's own nvtKey.
 */
package com.dalterex.app.core.custom.impl.soc.nvt.helper;

import android.util.Log;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo.RecordResolutionInfo;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.XmlRspMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static com.dalterex.app.core.custom.api.AbsApi.*;
import static com.dalterex.app.core.modules.camera.model.DeviceParamInfo.indexOf;

/**
 * Keeps no state apart from the log tag; each handler writes straight into the Device and
 * DeviceParamInfo objects passed to it.
 */
public class NvtConfigHelper {
    private static final String TAG = "NvtConfigHelper";

    /**
     * Expects the root element's element children to come in key/value pairs, where the key is the
     * command text and the value is an integer setting.
     */
    public void handleConfigAllParams(
                    Device device,
                    DeviceParamInfo paramInfo,
                    Document document,
                    XmlRspMsg xmlRspMsg
                                    ) {
        NodeList nodeList = document.getChildNodes();
        // An empty document returns here, before camNumIndex is reset, so every earlier value
        // stays as it was.
        if (nodeList.getLength() <= 0) return;
        // The reset means camNumIndex ends at -1 whenever the response carries no camera-switch
        // pair.
        paramInfo.camNumIndex = -1;
        Node tNode = nodeList.item(0);
        NodeList statusNodeList = tNode.getChildNodes();
        int sLen = statusNodeList.getLength();
        // Only element nodes are kept, so whitespace text nodes between tags cannot shift the
        // key/value pairing.
        ArrayList<Element> list = new ArrayList<>();
        for (int j = 0; j < sLen; j++) {
            if (statusNodeList.item(j).getNodeType() == Node.ELEMENT_NODE)
                list.add((Element) statusNodeList.item(j));
        }
        int appConfig = 0;
        Map<String, MyCmd> mCmdMap = null;
        // With no command map, mCmdMap stays null and isMatchCmd falls back to each API's nvtKey.
        if(device.cmdMap!=null) {
            mCmdMap = device.cmdMap.getAllCmdMap();
        }

        // Walks the list two at a time and stops before an unpaired last element. With 5 elements
        // the pairs are (0,1) and (2,3), and element 4 is ignored.
        for (int j = 0; j < list.size() - 1; j += 2) {
            String key = list.get(j).getTextContent();
            // A value that is not a plain integer throws NumberFormatException, which ends the
            // whole method with only the earlier pairs applied.
            appConfig = Integer.parseInt(list.get(j + 1).getTextContent());
            // In this chain the first matching branch wins, so when one key text is contained in
            // several configured keys the order of the branches decides where it goes.
            if (isMatchCmd(
                            mCmdMap, Config_Snapshot_ImageSize, key)) {
                // Stores the position of the value's string form in the matching option array, not
                // the raw value; for example, value 2 with options ["0","1","2"] is stored via
                // indexOf("2").
                paramInfo.captureResolution = indexOf(
                                device.params.captureResolutionOptions,
                                String.valueOf(appConfig)
                                                     );
            } else if (isMatchCmd(
                            mCmdMap, Config_Video_FileDuration, key)) {
                paramInfo.recordFileDuration = indexOf(
                                device.params.recordFileDurationOptions,
                                String.valueOf(appConfig)
                                                      );
            } else if (isMatchCmd(
                            mCmdMap, Config_Video_WideDynamic, key)) {
                paramInfo.wdrSwitch = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_Video_Watermark, key)) {
                paramInfo.videoOsd = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_Voice_Microphone, key)) {
                paramInfo.voiceMicrophone = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_Voice_Speaker_Switch, key)) {
                paramInfo.voiceSpeakerSwitch = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_Voice_Ctrl_Switch, key)) {
                paramInfo.voiceCtrlSwitch = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_ALARM_ADAS, key)) {
                paramInfo.adasSwitch = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_ALARM_ADAS_ITEMS, key)) {
                paramInfo.adasItem = indexOf(
                                device.params.adasItemOptions,
                                String.valueOf(appConfig)
                                            );
            } else if (isMatchCmd(
                            mCmdMap, Config_Snapshot_SensorLevel, key)) {
                paramInfo.gSensor = indexOf(
                                device.params.gSensorOptions,
                                String.valueOf(appConfig)
                                           );
            }

            // This second chain runs for every pair regardless of whether the first chain matched,
            // so a key handled above still passes through here.
            if (isMatchCmd(
                            mCmdMap, Config_Parking_Sensor, key)) {
                paramInfo.parkingSensor = indexOf(
                                device.params.parkingSensorOptions,
                                String.valueOf(appConfig)
                                                 );
            } else if (isMatchCmd(
                            mCmdMap, Media_Play_SwitchCamera, key)) {
                paramInfo.camNumIndex = appConfig;
                // A positive camera index with no known camera options gets a default list of
                // three, so the choice can still be shown.
                if(paramInfo.camNumIndex>0) {
                    if(paramInfo.camNumOptions==null||paramInfo.camNumOptions.length==0) {
                        paramInfo.camNumOptions = new String[]{"0","1","2"};
                    }
                }
            } else if (isMatchCmd(
                            mCmdMap, Config_Video_Exposure, key)) {
                paramInfo.movieExposure = indexOf(
                                device.params.movieExposureOptions,
                                String.valueOf(appConfig)
                                                 );
            } else if (isMatchCmd(
                            mCmdMap, Config_Video_RecordResolution, key)) {
                // Replaces videoGraphicQC with a fresh object whose only field set here is index;
                // name, size and frame rate are not filled from this response.
                RecordResolutionInfo resolutionInfo = new DeviceParamInfo.RecordResolutionInfo();
                resolutionInfo.index = appConfig;
                device.params.videoGraphicQC = resolutionInfo;
            } else if (isMatchCmd(
                            mCmdMap, Config_Parking_RecFrame, key)) {
                paramInfo.timelapseRecFrameRate = indexOf(
                                device.params.timelapseRecFrameRateOptions,
                                String.valueOf(appConfig)
                                                         );
            } else if (isMatchCmd(
                            mCmdMap, Config_Query_Parking_DurationLimit, key)) {
                device.params.timelapseRecDuration = indexOf(
                            device.params.timelapseRecDurationOption,
                            String.valueOf(appConfig)
                                                              );
            } else if (isMatchCmd(
                            mCmdMap, Config_Query_Parking_Mode, key)) {
                device.params.parkMode = DeviceParamInfo.indexOf(
                                device.params.parkModeOptions,
                                String.valueOf(appConfig)
                                                                );
            } else if (isMatchCmd(
                            mCmdMap, Config_Volgate_level, key)) {
                // The device reports voltage in tenths, so 125 becomes 12.5.
                device.params.voltage = appConfig / 10F;
            } else if (isMatchCmd(
                            mCmdMap, Config_Volgate_level_items, key)) {
                device.params.voltageIndex = DeviceParamInfo.indexOf(
                                device.params.voltageOptions,
                                String.valueOf(appConfig)
                                                                    );
            } else if (isMatchCmd(
                            mCmdMap, Config_format_type, key)) {
                device.params.formateType = DeviceParamInfo.indexOf(
                                device.params.formateTypeOptions,
                                String.valueOf(appConfig)
                                                                   );
            } else if (isMatchCmd(
                            mCmdMap, Config_format_time_duration, key)) {
                device.params.formateTimeDuration = DeviceParamInfo.indexOf(
                                device.params.formateTimeDurationOptions,
                                String.valueOf(appConfig)
                                                                           );
            } else if (isMatchCmd(
                            mCmdMap, Config_Video_Horizontal_MIRROR, key)) {
                device.params.horizontalMirrorMode = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_Video_ALL_MIRROR, key)) {
                device.params.allMirrorMode = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Media_Video_GetRecordStatus, key)) {
                // record status is not stored here
            } else if (isMatchCmd(
                            mCmdMap, Config_Tilt_Snapshoot, key)) {
                device.params.tiltSnapshootSwitch = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_Dev_WorkMode, key)) {
                device.params.devWorkMode = appConfig;
                device.params.devWorkMode = DeviceParamInfo.indexOf(
                                device.params.devWorkModeOptions,
                                String.valueOf(appConfig)
                                                                   );
            } else if (isMatchCmd(
                            mCmdMap, Config_Power_save, key)) {
                device.params.powerSaveSwitch = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_Microphone_Record_Sentivity, key)) {
                device.params.micSensitivity = indexOf(
                                device.params.micSensitivityOptions,
                                String.valueOf(appConfig)
                                                      );
            } else if (isMatchCmd(
                            mCmdMap, Config_QUERY_Video_ENC, key)) {
                device.params.videoEncode = indexOf(
                                device.params.videoEncodeOptions,
                                String.valueOf(appConfig)
                                                   );
            } else if (isMatchCmd(
                            mCmdMap, Config_Video_OSD_Speed, key)) {
                device.params.osdSpeed = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_QUERY_Video_Super_night, key)) {
                device.params.videoSuperNight = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_QUERY_Video_LER, key)) {
                device.params.videoLER = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_Device_ScreenLight, key)) {
                device.params.screenDormant = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_QUERY_VIOCE_EMOTION_TIP, key)) {
                device.params.emotionTip = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Config_QUERY_Voice_StartUp, key)) {
                device.params.startupVoiceSwitch = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Basic_Device_SetTheme, key)) {
                device.params.theme = appConfig;
            } else if (isMatchCmd(
                            mCmdMap, Manage_Sdcard_Select, key)) {
                device.params.sdcard = DeviceParamInfo.indexOf(
                                device.params.sdcardOptions,
                                String.valueOf(appConfig)
                                                              );
            } else if (isMatchCmd(
                            mCmdMap, Config_Voice_SpeakerLevel, key)) {
                device.params.voiceSpeaker = DeviceParamInfo.indexOf(
                                device.params.voiceSpeakerOptions,
                                String.valueOf(appConfig)
                                                                    );
            } else if (isMatchCmd(
                            mCmdMap, Config_autoPowerOffDuration, key)) {
                device.params.autoPowerOffDuration = DeviceParamInfo.indexOf(
                                device.params.autoPowerOffDurationOptions,
                                String.valueOf(appConfig)
                                                                            );
            } else {
                // Reached by any key not matched in this second chain, including keys the first
                // chain already stored.
                VLog.v(TAG, "handle Baseinfo not defined appConfig: " + appConfig);

            }
        }
    }

    /**
     * Expects the root's children to be items that each hold a Cmd element with the command text
     * and a MenuList element whose Option children carry an Index and an Id.
     */
    public void handleConfigAllOptions(
                    Device device,
                    DeviceParamInfo paramInfo,
                    Document document
                                      ) {
        NodeList lvl0List = document.getChildNodes();
        // An empty document returns with no option or label array changed.
        if (lvl0List.getLength() <= 0) return;
        NodeList lvl1List = lvl0List.item(0).getChildNodes();

        // Maps each command text to its MenuList node; a command that appears twice keeps only its
        // last MenuList.
        Map<String, Node> oMap = new HashMap<>();
        for (int i = 0; i < lvl1List.getLength(); i++) {
            Node lvl1Node = lvl1List.item(i);
            NodeList lvl2List = lvl1Node.getChildNodes();
            // Reset for each item, so a MenuList seen before any Cmd in its item is stored under
            // the empty string.
            String cmdKey = "";
            for (int j = 0; j < lvl2List.getLength(); j++) {
                Node lvl2Node = lvl2List.item(j);
                if ("Cmd".equals(lvl2Node.getNodeName())) {
                    cmdKey = lvl2Node.getTextContent();
                } else if ("MenuList".equals(lvl2Node.getNodeName())) {
                    oMap.put(cmdKey, lvl2Node);
                }
            }
        }
        Map<String, MyCmd> mCmdMap = null;
        if(device.cmdMap!=null) {
            mCmdMap = device.cmdMap.getAllCmdMap();
        }
        Log.v(TAG, "mapIterator***:" + oMap.size());
        // HashMap iteration order is unspecified, so when two commands write the same field, which
        // one is last is not fixed by document order.
        Iterator<Map.Entry<String, Node>> it = oMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Node> itEntry = it.next();
            NodeList list2 = itEntry.getValue().getChildNodes();
            String[] options = null;
            String[] labels = null;
            String cmdKey = itEntry.getKey();
            List<String> oList = new ArrayList<>();
            List<String> lList = new ArrayList<>();
            int index = 0;
            for (int j = 0; j < list2.getLength(); j++) {
                Node node2 = list2.item(j);
                if ("Option".equals(node2.getNodeName())) {
                    NodeList list3 = node2.getChildNodes();
                    // Reset for each Option, so an Id that comes before its Index, or an Option
                    // with no Index, is recorded as index 0.
                    index = 0;
                    for (int k = 0; k < list3.getLength(); k++) {
                        Node node3 = list3.item(k);
                        if ("Index".equals(node3.getNodeName())) {
                            // A non-numeric Index throws NumberFormatException and stops all
                            // remaining option handling.
                            index = Integer.parseInt(node3.getTextContent());
                        } else if (index >= 0 && "Id".equals(node3.getNodeName())) {
                            String label = node3.getTextContent();
                            // Empty labels are skipped in both lists together, keeping oList and
                            // lList aligned position by position.
                            if (!StringUtils.isEmpty(label)) {
                                lList.add(label);
                                oList.add(String.valueOf(index));
                            }
                            Log.v(TAG, "mapIterator===" + itEntry.getKey() + "  index:" + index + "=" + node3.getTextContent());
                        }
                    }
                }
            }
            // The options hold the Index values as strings and the labels hold the Id texts. For
            // example, Option(Index 2, Id "3min") adds "2" to options and "3min" to labels.
            options = oList.toArray(new String[oList.size()]);
            labels = lList.toArray(new String[lList.size()]);

            if (isMatchCmd(
                            mCmdMap, Config_Snapshot_ImageSize, cmdKey)) {
                paramInfo.captureResolutionOptions = options;
                paramInfo.captureResolutionLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_Video_FileDuration, cmdKey)) {
                paramInfo.recordFileDurationOptions = options;
                paramInfo.recordFileDurationLabels = labels;
                // In fitcamx mode the first "off" entry is removed from the duration choices, but
                // only if at least one other entry would remain. For example, labels [off, 1min,
                // 3min] with options [0, 1, 2] become [1min, 3min] with [1, 2].
                if(DalterexSDK.appMode==AppMode.fitcamx) {
                    for(int i=0;i<options.length;i++) {
                        if(labels[i].equalsIgnoreCase("off")) {
                            if(labels.length-1>0) {
                                // remove(int) removes by position, so the same entry leaves both
                                // lists and they stay aligned.
                                oList.remove(i);
                                lList.remove(i);
                                paramInfo.recordFileDurationOptions = oList.toArray(new String[oList.size()]);
                                paramInfo.recordFileDurationLabels = lList.toArray(new String[lList.size()]);
                            }
                            break;
                        }
                    }
                }
            } else if (isMatchCmd(
                            mCmdMap, Config_Video_Exposure, cmdKey)) {
                paramInfo.movieExposureOptions = options;
                paramInfo.movieExposureLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_Snapshot_SensorLevel, cmdKey)) {
                paramInfo.gSensorOptions = options;
                paramInfo.gSensorLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_Parking_Sensor, cmdKey)) {
                paramInfo.parkingSensorOptions = options;
                // The numeric labels 0 to 3 are renamed only when there is more than one label and
                // the second is not already "low". For example, ["0","1","2","3"] becomes
                // ["off","low","middle","high"].
                if (labels.length > 1 && !"low".equalsIgnoreCase(labels[1])) {
                    /**
                     * <Option>
                     * <Index>0</Index>
                     * <Id>0</Id>
                     * </Option>
                     * <Option>
                     * <Index>1</Index>
                     * <Id>1</Id>
                     * </Option>
                     * <Option>
                     * <Index>2</Index>
                     * <Id>2</Id>
                     * </Option>
                     * <Option>
                     * <Index>3</Index>
                     * <Id>3</Id>
                     * </Option>
                     *
                     */
                    for (int i = 0; i < labels.length; i++) {
                        String label = labels[i];
                        if ("0".equals(label)) {
                            labels[i] = "off";
                        } else if ("1".equals(label)) {
                            labels[i] = "low";
                        } else if ("2".equals(label)) {
                            labels[i] = "middle";
                        } else if ("3".equals(label)) {
                            labels[i] = "high";
                        }
                    }
                }
                // The array is renamed in place, so labels and parkingSensorLabels are the same
                // array.
                paramInfo.parkingSensorLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_Video_DisplayMode, cmdKey)) {
                paramInfo.displayModeOptions = options;
                paramInfo.displayModeLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_Parking_DurationLimit, cmdKey)) {
                paramInfo.timelapseRecDurationOption = options;
                paramInfo.timelapseRecDurationLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_Parking_RecFrame, cmdKey)) {
                paramInfo.timelapseRecFrameRateOptions = options;
                paramInfo.timelapseRecFrameRateLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_Volgate_level, cmdKey)) {
                // This branch sets only labels, and the voltage-items branch below also writes
                // voltageLabels; whichever runs later in map order is the one that stays.
                paramInfo.voltageLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_Volgate_level_items, cmdKey)) {
                paramInfo.voltageOptions = options;
                paramInfo.voltageLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_format_type, cmdKey)) {
                paramInfo.formateTypeOptions = options;
                paramInfo.formateTypeLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_format_time_duration, cmdKey)) {
                paramInfo.formateTimeDurationOptions = options;
                paramInfo.formateTimeDurationLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_Dev_WorkMode, cmdKey)) {
                paramInfo.devWorkModeOptions = options;
                paramInfo.devWorkModeLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Media_Play_SwitchCamera, cmdKey)) {
                // An empty menu leaves the earlier camera options, or the defaults set by
                // handleConfigAllParams, in place.
                if (options != null && options.length > 0) {
                    paramInfo.camNumOptions = options;
                }
            } else if (isMatchCmd(
                            mCmdMap, Config_Microphone_Record_Sentivity, cmdKey)) {
                paramInfo.micSensitivityOptions = options;
                paramInfo.micSensitivityLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_Parking_Mode, cmdKey)) {
                paramInfo.parkModeOptions = options;
                paramInfo.parkModeLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_Video_ENC, cmdKey)) {
                // These branches write to device.params rather than paramInfo.
                device.params.videoEncodeOptions = options;
                device.params.videoEncodeLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_Device_ScreenLight, cmdKey)) {
                device.params.screenDormantOptions = options;
                device.params.screenDormantLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Basic_Device_SetTheme, cmdKey)) {
                device.params.themeOptions = options;
                device.params.themeLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_ALARM_ADAS_ITEMS, cmdKey)) {
                device.params.adasItemOptions = options;
                device.params.adasItemLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_Voice_SpeakerLevel, cmdKey)) {
                device.params.voiceSpeakerOptions = options;
                device.params.voiceSpeakerLabels = labels;
            } else if (isMatchCmd(
                            mCmdMap, Config_autoPowerOffDuration, cmdKey)) {
                device.params.autoPowerOffDurationOptions = options;
                device.params.autoPowerOffDurationLabels = labels;
            }
        }
    }

    /**
     * Each child of the root describes one recording resolution, and its Name, Size, Index,
     * FrameRate and Type become a RecordResolutionInfo.
     */
    public void handleVideoRecordResolutionOptions(
                    Device device,
                    DeviceParamInfo paramInfo,
                    Document document
                                                  ) {
        NodeList lvl0List = document.getChildNodes();
        // An empty document leaves the existing resolution options untouched.
        if (lvl0List.getLength() <= 0) return;
        List<RecordResolutionInfo> oList = new ArrayList<>();
        List<String> lList = new ArrayList<>();
        NodeList lvl1List = lvl0List.item(0).getChildNodes();
        for (int i = 0; i < lvl1List.getLength(); i++) {
            Node lvl1Node = lvl1List.item(i);
            NodeList lvl2List = lvl1Node.getChildNodes();
            // A new option object is made for every child, including whitespace text nodes, and
            // the filter below decides which ones are kept.
            RecordResolutionInfo option = new RecordResolutionInfo();
            for (int j = 0; j < lvl2List.getLength(); j++) {
                Node lvl2Node = lvl2List.item(j);
                if ("Name".equals(lvl2Node.getNodeName())) {
                    option.name = lvl2Node.getTextContent();
                } else if ("Size".equals(lvl2Node.getNodeName())) {
                    option.size = lvl2Node.getTextContent();
                } else if ("Index".equals(lvl2Node.getNodeName())) {
                    // Integer.valueOf throws on non-numeric Index or Type text, which aborts the
                    // method before anything is stored.
                    option.index = Integer.valueOf(lvl2Node.getTextContent());
                } else if ("FrameRate".equals(lvl2Node.getNodeName())) {
                    option.frameRate = lvl2Node.getTextContent();
                } else if ("Type".equals(lvl2Node.getNodeName())) {
                    option.position = Integer.valueOf(lvl2Node.getTextContent());
                }
            }
            // Only entries whose position is positive after parsing become choices, and each one's
            // name becomes its label at the same list position.
            if (option.position > 0) {
                oList.add(option);
                lList.add(option.name);
            }
        }
        // If no entry is kept, the previous options and labels stay.
        if (oList.size() > 0) {
            paramInfo.videoGraphicQCOptions = oList;
            paramInfo.videoGraphicQCLabels = lList.toArray(new String[lList.size()]);
        }
    }

    /**
     * 判断api so key 是否存在
     */
    private boolean isMatchCmd(Map<String, MyCmd> mCmdMap, AbsApi sKey, String key) {
        // When a command map exists, the entry stored under the API's name takes precedence; the
        // API's nvtKey is used only when that entry is missing or there is no map.
        if (mCmdMap != null) {
            MyCmd cmd = mCmdMap.get(sKey.name());
            if (cmd != null) {
                // This is a containment test rather than equality, so a key that is part of the
                // configured command text also matches.
                return cmd.cmd.contains(key);
            } else {
                if (!StringUtils.isEmpty(sKey.nvtKey)) {
                    return sKey.nvtKey.contains(key);
                }
            }
        } else {
            if (!StringUtils.isEmpty(sKey.nvtKey)) {
                return sKey.nvtKey.contains(key);
            }
        }
        // Returns false when neither a map entry nor a non-empty nvtKey is available.
        return false;
    }
}
