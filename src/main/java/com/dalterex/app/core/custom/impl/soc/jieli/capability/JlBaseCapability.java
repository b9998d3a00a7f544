/*
 * Builds the command and settings capability set for one Jieli device and fills that device's
 * parameter model. The constructor stores the device UUID, then calls the overridable
 * initMutilTopicCmd and initQueryCmd, so subclass overrides fill cmdMap and supportTopics before
 * the subclass constructor body runs. loadingSettingCapability writes option and label arrays plus
 * the recording resolution list into dev.params. loadingSettingItems sends one query per topic
 * through the JieliMgr singleton and then calls hideUnSupportMenu, which marks items as hidden
 * with -1. getCapabilityBySP chooses a firmware-specific factory from dev.sp.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.capability;

import com.dalterex.app.core.custom.impl.soc.jieli.JieliMgr;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.sp.JlFhNornalJlCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.capability.sp.JlHornorRobotCapability;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlCmdInfo;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.transport.model.RspMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用指令以及功能集类
 */
public class JlBaseCapability {

    /**
     * 支持的查询指令
     */
    protected List<String> supportTopics = new ArrayList<>();

    /**
     * key:转换后的指令(自定义)值:被转换的指令
     */
    public Map<String, MyCmd> cmdMap = new HashMap<>();

    /**
     * 设备uuid
     */
    public String devUUID;

    /**
     * 用于根据固件sp返回对应的指令实例
     */
    public static JlBaseCapability getCapabilityBySP(Device dev) {
        // Only a non-empty sp reaches the switch. "FH" and "RONGQIN" go to their factories, and
        // any other value falls out of the switch. Callers must handle the null result.
        if (!StringUtils.isEmpty(dev.sp)) {
            switch (dev.sp) {
                case "FH":
                    return JlFhNornalJlCapability.getCapabilityByModel(dev);
                case "RONGQIN":
                    return JlHornorRobotCapability.getCapabilityByModel(dev);
            }
        }
        return null;
    }

    /**
     * 用于根据固件型号返回对应的指令实例
     */
    public static JlBaseCapability getCapabilityByModel(Device dev) {
        // Static methods are not overridden, so this always builds the base class; subclasses
        // declare their own static getCapabilityByModel to hide it.
        return new JlBaseCapability(dev);
    }

    /**
     * 加载基础指令集
     */
    public JlBaseCapability(Device dev) {
        // The UUID is set before the init calls, so overrides can read devUUID; the command map is
        // built before the query topics.
        this.devUUID = dev.devUuid;
        initMutilTopicCmd();
        initQueryCmd(dev);
    }

    /**
     * 设置能力类
     */
    public void loadingSettingCapability(Device dev) {
        // Options and labels are parallel arrays paired by position: option "1" is shown as
        // "60Hz".
        dev.params.antiFlickerOptions = new String[]{"0", "1"};
        dev.params.antiFlickerLabels = new String[]{"50Hz", "60Hz",};

        dev.params.autoPowerOffDurationOptions = new String[]{"0", "1", "2", "3"};
        dev.params.autoPowerOffDurationLabels = new String[]{"off", "3MIN", "5MIN", "10MIN"};

        dev.params.autoScreenSaverDurationOptions = new String[]{"0", "1", "2", "3"};
        dev.params.autoScreenSaverDurationLabels = new String[]{"off", "30SEC", "1MIN", "2MIN"};

        dev.params.displayModeOptions = new String[]{"0", "1"};
        dev.params.displayModeLabels = new String[]{"pal", "ntsc"};

        dev.params.recordFileDurationOptions = new String[]{"0", "1", "2", "3"};
        dev.params.recordFileDurationLabels = new String[]{"OFF", "3MIN", "5MIN", "10MIN"};

        // Thirteen options map from +2 down to -2 in steps of 1/3, so option "6" is exposure "0"
        // and option "12" is "-2".
        dev.params.movieExposureOptions = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        dev.params.movieExposureLabels = new String[]{"+2", "+5/3", "+4/3", "+1", "+2/3", "+1/3", "0", "-1/3", "-2/3", "-1", "-4/3", "-5/3", "-2"};

        dev.params.gSensorOptions = new String[]{"0", "1", "2", "3"};
        dev.params.gSensorLabels = new String[]{"off", "low", "middle", "high"};

        dev.params.timelapseRecFrameRateOptions = new String[]{"0", "1", "2", "3"};
        dev.params.timelapseRecFrameRateLabels = new String[]{"off", "100ms", "200ms", "500ms"};

        dev.params.captureResolutionOptions = new String[]{"0", "1", "2", "3", "4", "5", "6", "7"};
        dev.params.captureResolutionLabels = new String[]{"VGA", "1.3M", "2M", "3M", "5M", "8M", "10M", "12M"};

        dev.params.captureQualityOptions = new String[]{"0", "1", "2"};
        dev.params.captureQualityLabels = new String[]{"low", "middle", "high"};

        // Each entry's index equals its position and lines up with videoGraphicQCLabels: index 0
        // is 1920x1080 ("1080P") and index 1 is 1280x720 ("720P").
        List<DeviceParamInfo.RecordResolutionInfo> infos = new ArrayList<>();

        DeviceParamInfo.RecordResolutionInfo info0 = new DeviceParamInfo.RecordResolutionInfo();
        info0.format = "1";
        info0.height = 1080;
        info0.width = 1920;
        info0.audioSample = "8000";
        info0.fps = "30";
        info0.index = 0;
        DeviceParamInfo.RecordResolutionInfo info1 = new DeviceParamInfo.RecordResolutionInfo();
        info1.format = "1";
        info1.height = 720;
        info1.width = 1280;
        info1.audioSample = "8000";
        info1.fps = "30";
        info1.index = 1;
        infos.add(info0);
        infos.add(info1);
        dev.params.videoGraphicQCOptions = infos;
        dev.params.videoGraphicQCLabels = new String[]{"1080P", "720P"};
    }

    /**
     * 初始化多主题命令对照表
     */
    protected void initMutilTopicCmd() {
        // Key and command are the same here. Subclasses that call super and then put "VIDEO_INV"
        // again replace this value, because HashMap.put overwrites an existing key.
        cmdMap.put("VIDEO_INV", new MyCmd("VIDEO_INV"));
    }

    /**
     * 初始化可以执行的查询命令
     */
    protected void initQueryCmd(Device dev) {
        // Insertion order is the order in which loadingSettingItems sends the queries.
        supportTopics.add("KEY_VOICE");
        supportTopics.add("AUTO_SHUTDOWN");
        supportTopics.add("SCREEN_PRO");
        supportTopics.add("TV_MODE");
        supportTopics.add("VIDEO_LOOP");
        supportTopics.add("DOUBLE_VIDEO");
        supportTopics.add("VIDEO_WDR");
        supportTopics.add("VIDEO_EXP");
        supportTopics.add("MOVE_CHECK");
        supportTopics.add("VIDEO_MIC");
        supportTopics.add("VIDEO_DATE");
        supportTopics.add("LIGHT_FRE");
        supportTopics.add("GRA_SEN");
        supportTopics.add("VIDEO_PAR_CAR");
        supportTopics.add("VIDEO_INV");
        supportTopics.add("PHOTO_RESO");
        supportTopics.add("PHOTO_QUALITY");
        supportTopics.add("ANTI_TREMOR");
        supportTopics.add("PHOTO_DATE");

        supportTopics.add("VIDEO_PARAM");

        //提示音
        supportTopics.add("BOARD_VOICE");

        supportTopics.add("TF_CAP");
        supportTopics.add("SD_STATUS");

        supportTopics.add("PULL_VIDEO_STATUS");

        //这些项目不查询
        supportTopics.remove("TV_MODE");
        // Removing after adding leaves 21 of the 24 added topics. List.remove(Object) drops only
        // the first match, so a topic added twice would still be queried once.
        supportTopics.remove("MOVE_CHECK");
        supportTopics.remove("AUTO_SHUTDOWN");
    }

    /**
     * 加载进能力项目内(主动查询)
     */
    public RspMsg loadingSettingItems(Device dev) {
        // One query is sent per topic, in list order, and an empty list sends nothing. sendCmd's
        // outcome is not used here.
        for (String cmd : supportTopics) {
            //发送查询指令
            JieliMgr.getInstance().sendCmd(JlCmdInfo.makeQueryCmd(cmd));
        }
        //隐藏不支持的项目
        hideUnSupportMenu(dev);
        // The returned RspMsg is a new default object, not built from any device reply.
        return new RspMsg();
    }

    /**
     * 将一些必要的项目隐藏或显示
     */
    protected void hideUnSupportMenu(Device dev) {
        // Runs in the same call, right after the queries are sent; -1 is the value this code uses
        // to hide an item.
        dev.params.displayMode = -1;
        dev.params.motionCheck = -1;
        dev.params.autoPowerOffDuration = -1;
    }

    /**
     * Empty hook; none of the subclasses shown override it.
     */
    public void updateLabels(Device dev) {
    }
}
