/*
 * Turns the GoPlus camera's Menu.xml settings into DeviceParamInfo fields and later refreshes
 * those fields from the camera. loadingSettingCapability asks CamWrapper for Menu.xml, sends a
 * command through GoPlusMgr, flattens the categories held in device.params.xmlGategory into one
 * list and hands it to praserMenu, which converts each hex setting id and stores the setting's
 * default index, labels, options and id (the GPID fields) under the matching parameter.
 * loadingSettingItems then uses those stored GPIDs to read current values through GoPlusCmd, so
 * the menu must be parsed first. Subclasses adjust the result through the hideUnSupportMenu and
 * updateLabels hooks, which are empty here.
 */
package com.dalterex.app.core.custom.impl.soc.goplus.capability;

import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusCmd;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusMgr;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusUtils;
import com.dalterex.app.core.custom.impl.soc.goplus.model.GoPlusCmdInfo;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.transport.model.RspMsg;

import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 读取 GoPlus 设备 Menu.xml 中的菜单参数，子类可隐藏不支持的菜单<br>
 */
public class GPBaseCapability {
    public String devUUID;

    // RadioButton 单选菜单
    public final int TYPE_RadioButton = 0;
    // ConfirmAction 仅仅执行操作
    public final int TYPE_ConfirmAction = 1;
    // 仅仅显示不作执行操作
    public final int TYPE_DisplayOnly = 3;
    // 只用于执行指令
    public final int TYPE_ConfirmActionForDevice = 4;

    /**
     * device must be non-null; only its devUuid is kept, while all parameter state stays in the
     * Device passed to each call.
     */
    public GPBaseCapability(Device device) {
        this.devUUID = device.devUuid;
    }

    /// 获取底层相关的Capbility集合！通常会下命令解析
    public void loadingSettingCapability(Device device) {
        // 下载Menu.xml

        CamWrapper.getComWrapperInstance();
        CamWrapper.setFrom6zhentan();
        CamWrapper.getComWrapperInstance().SetGPCamSendGetParameterFile("Menu.xml");
        // The command is built by GoPlusCmdInfo.makeCmd(0, 2) and sent through the GoPlusMgr
        // singleton; parsing then reads device.params.xmlGategory as it stands once sendCmd
        // returns.
        GoPlusCmdInfo cmdInfo = GoPlusCmdInfo.makeCmd(0, 2);
        GoPlusMgr.getInstance().sendCmd(cmdInfo);
        //--Parser Menus
        ArrayList<GPXMLParse.GPXMLCategory> xmlCategories = device.params.xmlGategory;

        // Parsing is skipped when there are no categories, leaving paramInfo with whatever values
        // it already held.
        if (device != null && xmlCategories!=null && xmlCategories.size() > 0) {
            // 解析菜单
            DeviceParamInfo paramInfo = device.params;
            ArrayList<GPXMLParse.GPXMLSetting> settingList = new ArrayList<>();
            // Settings from every category are appended in category order into one flat list, so
            // praserMenu matches them by id alone, whichever category held them.
            Iterator it = xmlCategories.iterator();
            while (it.hasNext()) {
                GPXMLParse.GPXMLCategory xmlCategory = (GPXMLParse.GPXMLCategory) it.next();
                settingList.addAll(xmlCategory.aryListGPXMLSettings);
            }
            praserMenu(settingList, device, paramInfo);
        }
    }

    /**
     * 解析Meau.xml 获取二维参数
     */
    protected void praserMenu(ArrayList<GPXMLParse.GPXMLSetting> settingList, Device device, DeviceParamInfo paramInfo) {
        //--读取XML中的Recored Qc
        String[] settingOptions = null;
        String[] settingLabels = null;
        // These lists are reused for each radio setting; toArray copies them into new arrays, so
        // clearing them for the next setting leaves the stored label and option arrays intact.
        List<String> labelList = new ArrayList<>();
        List<String> optionList = new ArrayList<>();

        String settingDefValueId = null;

        for (GPXMLParse.GPXMLSetting gpxmlSetting : settingList
                ) {
            // settingValueId restarts at -1 for each setting and is replaced only for a radio
            // setting with a non-empty default, so every other setting is stored as -1.
            int settingValueId = -1;
            settingLabels = null;
            settingOptions = null;
            // 处理 菜单种类 Type
            int type = GoPlusUtils.id16Str2Int(gpxmlSetting.strXMLSettingType);
            // The type string is hex-parsed like the ids, e.g. "0x00" gives 0, TYPE_RadioButton;
            // TYPE_DisplayOnly and a null or too-short type string (-1) fall to default, leaving
            // labels and options null and the value -1.
            switch (type) {
                case TYPE_RadioButton:
                    labelList.clear();
                    optionList.clear();
                    ArrayList<GPXMLParse.GPXMLValue> list = gpxmlSetting.aryListGPXMLValues;
                    if (list != null && list.size() > 0) {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            GPXMLParse.GPXMLValue xmlValue = (GPXMLParse.GPXMLValue) it.next();
                            // Label and option share an index, so options[i] is the raw hex id
                            // string of the value named labels[i]; options keep their prefix and
                            // are not converted to ints.
                            labelList.add(xmlValue.strXMLValueName);
                            optionList.add(xmlValue.strXMLValueID);
                        }
                        settingLabels = labelList.toArray(new String[labelList.size()]);
                        settingOptions = optionList.toArray(new String[optionList.size()]);
                    } else {
                        // settingLabels and settingOptions are declared outside the loop. They
                        // are cleared for every setting, so a setting that is not a radio button
                        // stores null.
                        settingLabels = null;
                        settingOptions = null;
                    }
                    // This is the default from the menu file, not the camera's current choice;
                    // loadingSettingItems replaces it with the live value later.
                    settingDefValueId = gpxmlSetting.strXMLSettingDefaultValue;
                    if (!StringUtils.isEmpty(settingDefValueId)) {
                        settingValueId = GoPlusUtils.id16Str2Int(settingDefValueId);
                    }
                    break;
                case TYPE_ConfirmAction:
                    break;
                case TYPE_ConfirmActionForDevice:
                    break;
                default:
                    break;
            }

            /// GP二维菜单的 ID 转换成 int
            int iGpMenuId = GoPlusUtils.id16Str2Int(gpxmlSetting.strXMLSettingID);

            // 获取二维应用功效
            switch (iGpMenuId) {
                // 设备参数
                case GoPlusCmd.VER_SETTING_ID:
                    // The version is taken from the setting's current text but the SSID from its
                    // default value; neither uses settingValueId.
                    device.version = gpxmlSetting.strXMLSettingCurrent;
                    break;
                case GoPlusCmd.SSID_SETTING_ID:
                    device.ssid = gpxmlSetting.strXMLSettingDefaultValue;
                    break;
                case 4614:
                    paramInfo.verticalMirrorMode = settingValueId;
                    // Every case also records iGpMenuId in a GPID field, which is the key
                    // loadingSettingItems uses to query the current value; settings stored without
                    // labels and options keep only that index and id.
                    paramInfo.verticalMirrorGPID = iGpMenuId;
                    break;
                case 4609:
                    paramInfo.voltageIndex = settingValueId;
                    paramInfo.voltageLabels = settingLabels;
                    paramInfo.voltageOptions = settingOptions;
                    paramInfo.voltageGPID = iGpMenuId;
                    break;

                // 视频参数
                case 0:
                    // Id 0 is the only setting turned into RecordResolutionInfo objects instead of
                    // label and option arrays; its values are read straight from the setting
                    // rather than from settingLabels.
                    handleVideoResolution(paramInfo, gpxmlSetting.aryListGPXMLValues, settingValueId);
                    paramInfo.videoGraphicQCGPID = iGpMenuId;
                    break;
                case 1:
                    paramInfo.movieExposure = settingValueId;
                    paramInfo.movieExposureLabels = settingLabels;
                    paramInfo.movieExposureOptions = settingOptions;
                    paramInfo.movieExposureGPID = iGpMenuId;
                    break;
                case 2:
                    paramInfo.motionCheck = settingValueId;
                    paramInfo.motionCheckGPID = iGpMenuId;
                    break;
                case 3:
                    paramInfo.recordFileDuration = settingValueId;
                    paramInfo.recordFileDurationLabels = settingLabels;
                    paramInfo.recordFileDurationOptions = settingOptions;
                    paramInfo.recordFileDurationGPID = iGpMenuId;
                    break;
                case 4:
                    paramInfo.wdrSwitch = settingValueId;
                    paramInfo.wdrSwitchGPID = iGpMenuId;
                    break;
                case 5:
                    paramInfo.voiceMicrophone = settingValueId;
                    paramInfo.voiceMicrophoneGPID = iGpMenuId;
                    break;
                case 4610:
                    paramInfo.voiceSpeakerSwitch = settingValueId;
                    paramInfo.voiceSpeakerGPID = iGpMenuId;
                    break;
                case 6:
                    paramInfo.videoOsd = settingValueId;
                    paramInfo.videoOsdGPID = iGpMenuId;
                    break;

                // 抓拍参数
                case 256:
                    paramInfo.captureResolution = settingValueId;
                    paramInfo.captureResolutionLabels = settingLabels;
                    paramInfo.captureResolutionOptions = settingOptions;
                    paramInfo.captureResolutionGPID = iGpMenuId;
                    break;
                case 257:
                    paramInfo.captureExposure = settingValueId;
                    paramInfo.captureExposureLabels = settingLabels;
                    paramInfo.captureExposureOptions = settingOptions;
                    paramInfo.captureExposureGPID = iGpMenuId;
                    break;
                case 258:
                    paramInfo.captureQuality = settingValueId;
                    paramInfo.captureQualityLabels = settingLabels;
                    paramInfo.captureQualityOptions = settingOptions;
                    paramInfo.captureQualityGPID = iGpMenuId;
                    break;
                case 259:
                    paramInfo.captureSequenceSwitch = settingValueId;
                    paramInfo.captureSequenceSwitchGPID = iGpMenuId;
                    break;
                case 260:
                    paramInfo.captureSharpness = settingValueId;
                    paramInfo.captureSharpnessLabels = settingLabels;
                    paramInfo.captureSharpnessOptions = settingOptions;
                    paramInfo.captureSharpnessGPID = iGpMenuId;
                    break;
                case 261:
                    paramInfo.captureISO = settingValueId;
                    paramInfo.captureISOLabels = settingLabels;
                    paramInfo.captureISOOptions = settingOptions;
                    paramInfo.captureISOGPID = iGpMenuId;
                    break;
                case 262:
                    paramInfo.captureAntiShakingSwitch = settingValueId;
                    paramInfo.captureAntiShakingSwitchGPID = iGpMenuId;
                    break;
                case 263:
                    paramInfo.captureOSDItem = settingValueId;
                    paramInfo.captureOSDItemLabels = settingLabels;
                    paramInfo.captureOSDItemOptions = settingOptions;
                    paramInfo.captureOSDItemGPID = iGpMenuId;
                    break;
                case 264:
                    paramInfo.captureWhiteBalance = settingValueId;
                    paramInfo.captureWhiteBalanceLabels = settingLabels;
                    paramInfo.captureWhiteBalanceOptions = settingOptions;
                    paramInfo.captureWhiteBalanceGPID = iGpMenuId;
                    break;

                // 常规设置
                case 516:
                    paramInfo.toneSwitch = settingValueId;
                    paramInfo.toneSwitchGPID = iGpMenuId;
                    break;
                case 512:
                    paramInfo.antiFlicker = settingValueId;
                    paramInfo.antiFlickerLabels = settingLabels;
                    paramInfo.antiFlickerOptions = settingOptions;
                    paramInfo.antiFlickerGPID = iGpMenuId;
                    break;
                case 517:
                    // dateFormat is parsed here but loadingSettingItems does not refresh it, so it
                    // keeps the menu default.
                    paramInfo.dateFormat = settingValueId;
                    paramInfo.dateFormatLabels = settingLabels;
                    paramInfo.dateFormatOptions = settingOptions;
                    paramInfo.dateFormatGPID = iGpMenuId;
                    break;
                // 屏幕自动保护
                case 513:
                    paramInfo.autoScreenSaverDuration = settingValueId;
                    paramInfo.autoScreenSaverDurationLabels = settingLabels;
                    paramInfo.autoScreenSaverDurationOptions = settingOptions;
                    paramInfo.autoScreenSaverDurationGPID = iGpMenuId;
                    break;
                // 自动关机
                case 514:
                    paramInfo.autoPowerOffDuration = settingValueId;
                    paramInfo.autoPowerOffDurationLabels = settingLabels;
                    paramInfo.autoPowerOffDurationOptions = settingOptions;
                    paramInfo.autoPowerOffDurationGPID = iGpMenuId;
                    break;

                // 延时摄影
                case 10:
                    paramInfo.timelapseRecFrameRate = settingValueId;
                    paramInfo.timelapseRecFrameRateLabels = settingLabels;
                    paramInfo.timelapseRecFrameRateOptions = settingOptions;
                    paramInfo.timelapseRecFrameRateGPID = iGpMenuId;
                    break;
                case 9:
                    paramInfo.timelapseRecDuration = settingValueId;
                    paramInfo.timelapseRecDurationLabels = settingLabels;
                    paramInfo.timelapseRecDurationOption = settingOptions;
                    paramInfo.timelapseRecDurationGPID = iGpMenuId;
                    break;

                // Ids with no case are dropped; supporting a new one needs a case here, a
                // DeviceParamInfo field and a refresh line in loadingSettingItems.
                default:
                    break;
            }
        }
    }

    /// 获取底层刷新变化的现场
    public RspMsg loadingSettingItems(Device device) {
        // Only the value indexes are refreshed; labels, options and GPIDs stay as praserMenu left
        // them, so this relies on an earlier parse.
        DeviceParamInfo paramInfo = device.params;
        boolean isSetCur = false;
        do {
            // The block runs once; a null options list skips it, and the first
            // RecordResolutionInfo whose index equals the camera's value becomes current, while a
            // value matching no option leaves videoGraphicQC unchanged.
            if (paramInfo.videoGraphicQCOptions != null) {
                int tempVideoGraphicQC = GoPlusCmd.getCurSettingValue(paramInfo.videoGraphicQCGPID);
                for (DeviceParamInfo.RecordResolutionInfo info : paramInfo.videoGraphicQCOptions
                        ) {
                    if (info.index == tempVideoGraphicQC) {
                        device.params.videoGraphicQC = info;
                        isSetCur = true;
                        break;
                    }
                }
            }
            if (isSetCur) {
                break;
            }
        } while (false);

        // Each field is read by the GPID that praserMenu stored for it.
        device.params.movieExposure = GoPlusCmd.getCurSettingValue(paramInfo.movieExposureGPID);
        device.params.motionCheck = GoPlusCmd.getCurSettingValue(paramInfo.motionCheckGPID);
        device.params.recordFileDuration = GoPlusCmd.getCurSettingValue(paramInfo.recordFileDurationGPID);
        device.params.wdrSwitch = GoPlusCmd.getCurSettingValue(paramInfo.wdrSwitchGPID);
        device.params.voiceMicrophone = GoPlusCmd.getCurSettingValue(paramInfo.voiceMicrophoneGPID);
        device.params.videoOsd = GoPlusCmd.getCurSettingValue(paramInfo.videoOsdGPID);

        device.params.antiFlicker = GoPlusCmd.getCurSettingValue(paramInfo.antiFlickerGPID);

        device.params.autoScreenSaverDuration = GoPlusCmd.getCurSettingValue(paramInfo.autoScreenSaverDurationGPID);
        device.params.autoPowerOffDuration = GoPlusCmd.getCurSettingValue(paramInfo.autoPowerOffDurationGPID);

        device.params.toneSwitch = GoPlusCmd.getCurSettingValue(paramInfo.toneSwitchGPID);
        device.params.timelapseRecDuration = GoPlusCmd.getCurSettingValue(paramInfo.timelapseRecDurationGPID);
        device.params.timelapseRecFrameRate = GoPlusCmd.getCurSettingValue(paramInfo.timelapseRecFrameRateGPID);

        device.params.captureResolution = GoPlusCmd.getCurSettingValue(paramInfo.captureResolutionGPID);
        device.params.captureExposure = GoPlusCmd.getCurSettingValue(paramInfo.captureExposureGPID);
        device.params.captureQuality = GoPlusCmd.getCurSettingValue(paramInfo.captureQualityGPID);
        device.params.captureSequenceSwitch = GoPlusCmd.getCurSettingValue(paramInfo.captureSequenceSwitchGPID);
        device.params.captureSharpness = GoPlusCmd.getCurSettingValue(paramInfo.captureSharpnessGPID);
        device.params.captureISO = GoPlusCmd.getCurSettingValue(paramInfo.captureISOGPID);
        device.params.captureAntiShakingSwitch = GoPlusCmd.getCurSettingValue(paramInfo.captureAntiShakingSwitchGPID);
        device.params.captureOSDItem = GoPlusCmd.getCurSettingValue(paramInfo.captureOSDItemGPID);
        device.params.captureWhiteBalance = GoPlusCmd.getCurSettingValue(paramInfo.captureWhiteBalanceGPID);

        device.params.voltageIndex = GoPlusCmd.getCurSettingValue(paramInfo.voltageGPID);
        device.params.voiceSpeakerSwitch = GoPlusCmd.getCurSettingValue(paramInfo.voiceSpeakerGPID);
        device.params.verticalMirrorMode = GoPlusCmd.getCurSettingValue(paramInfo.verticalMirrorGPID);


        // 设备版本，同步保存到数据库
        String iQueryVer = GoPlusCmd.getCurSettingText(GoPlusCmd.VER_SETTING_ID);
        // The version is rewritten and the device saved only when the camera's text equals the
        // stored version ignoring case, so only a change of letter case is persisted; e.g. stored
        // "v1.2a" and reported "V1.2A" saves "V1.2A", while a different version saves nothing.
        if (!StringUtils.isEmpty(iQueryVer) && iQueryVer.equalsIgnoreCase(device.version)) {
            device.version = iQueryVer;
            DalterexSDK.getModule(CameraService.class).devDao.save(device);
        }

        // 刷新动态的WiFi设备名
        String ssid = GoPlusCmd.getCurSettingText(GoPlusCmd.SSID_SETTING_ID);
        // The SSID is updated in memory only, not saved here, and an empty reply keeps the
        // previous value.
        if (!StringUtils.isEmpty(ssid)) {
            device.ssid = ssid;
        }
        // 隐藏不支持的选项
        hideUnSupportMenu(device);
        // hideUnSupportMenu has just run as the last step, so a subclass can override any value
        // refreshed above; the result is a newly constructed RspMsg built without any of the
        // values read above.
        return new RspMsg();
    }

    protected void handleVideoResolution(DeviceParamInfo paramInfo,
                                                ArrayList<GPXMLParse.GPXMLValue> gpxmlValueList, int resolutionIndex) {
        // Builds one RecordResolutionInfo per menu value in menu order, with index from the hex id
        // and name being the text before the first space, e.g. "720P 30" gives "720P"; labels
        // follow the same order. If several share resolutionIndex the last wins, and if none does,
        // including -1 for no default, videoGraphicQC becomes null.
        List<DeviceParamInfo.RecordResolutionInfo> recordResolutionInfoList = new ArrayList<>();
        List<String> videoResLabelList = new ArrayList<>();
        DeviceParamInfo.RecordResolutionInfo resolutionInfo = null;
        for (int i = 0; i < gpxmlValueList.size(); i++) {
            GPXMLParse.GPXMLValue gpxmlValue = gpxmlValueList.get(i);
            DeviceParamInfo.RecordResolutionInfo tmpResolutionInfo = new DeviceParamInfo.RecordResolutionInfo();
            int index = GoPlusUtils.id16Str2Int(gpxmlValue.strXMLValueID);
            tmpResolutionInfo.index = index;
            String name = gpxmlValue.strXMLValueName.split(" ")[0];
            tmpResolutionInfo.name = name;
            videoResLabelList.add(name);
            if(index == resolutionIndex) {
                resolutionInfo = tmpResolutionInfo;
            }
            recordResolutionInfoList.add(tmpResolutionInfo);
        }

        paramInfo.videoGraphicQC = resolutionInfo;
        paramInfo.videoGraphicQCOptions = recordResolutionInfoList;
        paramInfo.videoGraphicQCLabels = videoResLabelList.toArray(new String[videoResLabelList.size()]);
    }

    /**
     * Hook called at the end of every loadingSettingItems; empty here, so the base class hides
     * nothing.
     */
    protected void hideUnSupportMenu(Device device) {

    }

    /**
     * Hook for subclasses; empty here and not called from this class.
     */
    public void updateLabels(Device device) {

    }

}
