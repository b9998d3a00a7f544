/*
 * Capability set for one brand whose settings depend on dev.model. The base settings are loaded
 * first, and several labels are cleared. Listed models then get a three-resolution list and 1–3
 * minute loop durations, and one model also gets a shorter capture-resolution list. It queries
 * only seven topics and hides a long list of items by setting them to -1.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.capability.brand;

import com.dalterex.app.core.custom.impl.soc.jieli.capability.JlBaseCapability;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.RspMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊功能实现
 */
public class MizhiJlCapabilityCapability extends JlBaseCapability {
    public MizhiJlCapabilityCapability(Device dev) {
        super(dev);
    }

    /**
     * 设置能力类
     */
    @Override
    public void loadingSettingCapability(Device dev) {
        // Base values are loaded first so the switch below only has to override what differs.
        super.loadingSettingCapability(dev);

        // These labels are cleared for every model; the matched cases below set anti-flicker and
        // screen-saver labels again.
        dev.params.displayModeLabels = null;
        dev.params.antiFlickerLabels = null;
        dev.params.autoScreenSaverDurationLabels = null;

        dev.params.movieExposureLabels = null;

        dev.params.timelapseRecFrameRateLabels = null;

        // dev.model must not be null, because a switch on a null String throws
        // NullPointerException. Matching is case-sensitive, and unlisted models keep the base
        // values with the labels above cleared.
        switch (dev.model) {
            case "f965w":
            case "f965x":
                dev.params.antiFlickerOptions = new String[]{"0", "1"};
                dev.params.antiFlickerLabels = new String[]{"50Hz", "60Hz",};

                // Options start at "1", so there is no "off" entry: "1" is 1MIN, "2" is 2MIN and
                // "3" is 3MIN.
                dev.params.recordFileDurationOptions=new String[]{"1","2","3"};
                dev.params.recordFileDurationLabels=new String[]{"1MIN","2MIN","3MIN"};

                dev.params.autoScreenSaverDurationOptions = new String[]{"0", "1", "2",};
                dev.params.autoScreenSaverDurationLabels = new String[]{"off", "1MIN", "2MIN",};

                // Index 0 is 2560x1440 ("2K"), 1 is 2304x1296 ("1296P") and 2 is 1920x1080
                // ("1080P").
                List<DeviceParamInfo.RecordResolutionInfo> infos = new ArrayList<>();

                DeviceParamInfo.RecordResolutionInfo info0 = new DeviceParamInfo.RecordResolutionInfo();
                info0.format = "1";
                info0.height = 1440;
                info0.width = 2560;
                info0.audioSample = "8000";
                info0.fps = "30";
                info0.index = 0;
                DeviceParamInfo.RecordResolutionInfo info1 = new DeviceParamInfo.RecordResolutionInfo();
                info1.format = "1";
                info1.height = 1296;
                info1.width = 2304;
                info1.audioSample = "8000";
                info1.fps = "30";
                info1.index = 1;
                DeviceParamInfo.RecordResolutionInfo info2 = new DeviceParamInfo.RecordResolutionInfo();
                info2.format = "1";
                info2.height = 1080;
                info2.width = 1920;
                info2.audioSample = "8000";
                info2.fps = "30";
                info2.index = 2;
                infos.add(info0);
                infos.add(info1);
                infos.add(info2);
                dev.params.videoGraphicQCLabels = new String[]{"2K", "1296P", "1080P"};
                dev.params.videoGraphicQCOptions = infos;

                break;
            // f730x drops the 10M and 12M capture entries (six options, up to 8M) and then falls
            // through into the shared block below.
            case "f730x":
                dev.params.captureResolutionOptions = new String[]{"0", "1", "2", "3", "4", "5",};
                dev.params.captureResolutionLabels = new String[]{"VGA", "1.3M", "2M", "3M", "5M", "8M",};
                //继续执行下面的通用设置
            case "f976x":
            case "f985w":
            case "f985x":
            case "f995x":
                // Same settings as the f965 block above, applied to the f730x, f976x, f985w, f985x
                // and f995x models.
                dev.params.antiFlickerOptions = new String[]{"0", "1"};
                dev.params.antiFlickerLabels = new String[]{"50Hz", "60Hz",};

                dev.params.recordFileDurationOptions=new String[]{"1","2","3"};
                dev.params.recordFileDurationLabels=new String[]{"1MIN","2MIN","3MIN"};


                dev.params.autoScreenSaverDurationOptions = new String[]{"0", "1", "2",};
                dev.params.autoScreenSaverDurationLabels = new String[]{"off", "1MIN", "2MIN",};

                // Needs new variable names because every case of a switch shares one scope, and
                // redeclaring infos here would not compile.
                List<DeviceParamInfo.RecordResolutionInfo> infos00 = new ArrayList<>();

                DeviceParamInfo.RecordResolutionInfo info000 = new DeviceParamInfo.RecordResolutionInfo();
                info000.format = "1";
                info000.height = 1440;
                info000.width = 2560;
                info000.audioSample = "8000";
                info000.fps = "30";
                info000.index = 0;
                DeviceParamInfo.RecordResolutionInfo info001 = new DeviceParamInfo.RecordResolutionInfo();
                info001.format = "1";
                info001.height = 1296;
                info001.width = 2304;
                info001.audioSample = "8000";
                info001.fps = "30";
                info001.index = 1;
                DeviceParamInfo.RecordResolutionInfo info002 = new DeviceParamInfo.RecordResolutionInfo();
                info002.format = "1";
                info002.height = 1080;
                info002.width = 1920;
                info002.audioSample = "8000";
                info002.fps = "30";
                info002.index = 2;
                infos00.add(info000);
                infos00.add(info001);
                infos00.add(info002);
                dev.params.videoGraphicQCLabels = new String[]{"2K", "1296P", "1080P"};
                dev.params.videoGraphicQCOptions = infos00;
                break;
        }
    }

    /**
     * Does not call super, so only these seven topics are queried.
     */
    @Override
    protected void initQueryCmd(Device dev) {
        supportTopics.add("VIDEO_LOOP");
        supportTopics.add("VIDEO_MIC");
        supportTopics.add("VIDEO_DATE");
        supportTopics.add("VIDEO_PARAM");

        supportTopics.add("TF_CAP");
        supportTopics.add("SD_STATUS");
        supportTopics.add("PULL_VIDEO_STATUS");
    }

    @Override
    public RspMsg loadingSettingItems(Device dev) {
        // super.loadingSettingItems already calls hideUnSupportMenu, which dispatches to this
        // class's override, so the hide step below runs a second time with the same effect.
        RspMsg rs = super.loadingSettingItems(dev);

        //隐藏不支持的项目
        hideUnSupportMenu(dev);

        return rs;
    }

    @Override
    protected void hideUnSupportMenu(Device dev) {
        // Replaces the base version without calling super, and sets the base's three fields
        // (displayMode, motionCheck, autoPowerOffDuration) itself among the others.
        dev.params.captureQuality = -1;
        dev.params.movieExposure = -1;
        dev.params.toneSwitch = -1;
        dev.params.photoOsd = -1;
        dev.params.antiFlicker = -1;
        dev.params.wdrSwitch = -1;
        dev.params.motionCheck = -1;
        dev.params.gSensor = -1;
        dev.params.parkProtect = -1;
        dev.params.timelapseRecFrameRate = -1;
        dev.params.captureResolution = -1;
        dev.params.captureQuality = -1;
        dev.params.antiProtect = -1;
        dev.params.displayMode = -1;
        dev.params.startupVoiceSwitch = -1;
        dev.params.autoPowerOffDuration = -1;
        dev.params.autoScreenSaverDuration = -1;

        dev.params.edogSwitch = -1;

        dev.params.dmsSwitch = -1;
        dev.params.gpsSyncTime = -1;

    }

}
