/*
 * Turns replies from an MStar-based camera into app state. Key/value replies, looked up by
 * lowercased menu paths, update the Device: firmware and identity fields, GPS fix, recording
 * state, battery levels, SD card state and size, camera presence, preview stream and the full
 * settings list. XML file-list replies become RemoteVideo and RemoteImage items, which are sorted
 * and handed to the album service. The handlers find their keys through a command's menuKey in the
 * device's command map or through fixed menu paths, and write into dev, dev.params or dev.status.
 * Several of them save dev through the camera service's DAO or post EventBus messages when a value
 * changes. handleBaseInfo ends by calling handleDevVersion, and handleConfigAllParams starts with
 * it and may go on to handleSdcardStatus and handleCameraPresentInfo.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.helper;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.custom.impl.soc.mstar.MStarUtils;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.libs.maps.localtion.Gnrmc;
import com.dalterex.app.core.libs.maps.utils.MapUtils;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.XmlRspMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no fields apart from the log tag. Each handler works only on the Device and value map it
 * is given plus SDK-wide singletons, so calls made for different devices share nothing through
 * this class.
 */
public class MStarDeviceMsgHelper {

    private static final String TAG = "MStarDeviceMsgHelper";

    /**
     * Copies version and identity fields from the reply into dev. Keys are lowercased before
     * lookup, so only a map whose keys are lowercase will match. A field is set only when its
     * value is non-empty, so a reply that omits a key keeps the device's current value.
     */
    public void handleDevVersion(Device dev, Map<String, String> values) {
        Map<String, MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();
        String version = values.get("Camera.Menu.FWVersion".toLowerCase());
        String devid = values.get("Camera.Menu.devid".toLowerCase());
        String gpsid = values.get("Camera.Menu.gpsid".toLowerCase());
        String CustomerId = values.get("Camera.Menu.CustomerId".toLowerCase());
        String CustomerVersion = values.get("Camera.Menu.CustomerVersion".toLowerCase());
        String DataModel = values.get("Camera.Menu.DataModel".toLowerCase());
        String DataVersion = values.get("Camera.Menu.DataVersion".toLowerCase());
        String RadarModel = values.get("Camera.Menu.RadarModel".toLowerCase());
        String RadarVersion = values.get("Camera.Menu.RadarVersion".toLowerCase());

        if (!StringUtils.isEmpty(version)) {
            // The raw firmware string is normalised by SocUtils first. The case-insensitive
            // compare means a version that differs only in letter case does not go through
            // setVersion.
            String ver = SocUtils.filterFwVersion(dev, version);
            if (!ver.equalsIgnoreCase(dev.version)) {
                dev.setVersion(ver);
            }
        }
        if (!StringUtils.isEmpty(gpsid)) {
            dev.setGpsid(gpsid);
        }
        if (!StringUtils.isEmpty(CustomerId)) {
            dev.setInnerModel(CustomerId);
        }
        if (!StringUtils.isEmpty(CustomerVersion)) {
            dev.setInnerVersion(CustomerVersion);
        }
        if (!StringUtils.isEmpty(DataModel)) {
            dev.setEdogModel(DataModel);
        }
        if (!StringUtils.isEmpty(DataVersion)) {
            dev.setEdogVersion(DataVersion);
        }
        if (!StringUtils.isEmpty(RadarModel)) {
            dev.setRadarModel(RadarModel);
        }
        if (!StringUtils.isEmpty(RadarVersion)) {
            dev.setRadarVersion(RadarVersion);
        }
        // This save runs unconditionally at the end. Every call writes the device record even when
        // no field changed, and it also persists anything callers changed on dev just before, such
        // as devUuid in handleBaseInfo.
        DalterexSDK.getModule(CameraService.class).devDao.save(dev);
    }

    /**
     * Reads the live GPS sentence under the menuKey of the DEV_GET_REALTIME_GPS_POS command. If
     * that command, its menuKey or the value is missing, the method returns without touching dev
     * or posting anything.
     */
    public void handleDevGpsPosition(Device dev, Map<String, String> values) {
        Map<String, MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();
        MyCmd cmd = cmdMap.get(AbsApi.DEV_GET_REALTIME_GPS_POS.name());
        if (cmd == null || StringUtils.isEmpty(cmd.menuKey)) {
            return;
        }
        String gpsValue = values.get(cmd.menuKey.toLowerCase());
        if (StringUtils.isEmpty(gpsValue)) {
            return;
        }

        Gnrmc gnrmc = new Gnrmc(gpsValue);
        // A fix counts as valid only if Gnrmc's own check and the MapUtils continuity check both
        // pass. Only a valid fix is posted as DEVICE_GPS_CHANGED below.
        boolean gpsIsVaild = gnrmc.isGpsDataVaild() && MapUtils.checkLiveContinuousGpsVaild(gnrmc);

        // The star count is compared with the stored gpsStatus before the store at the next step.
        // Moving the assignment above this check would stop GPS_SIGNAL_CHANGE from ever being
        // posted.
        if (dev.status.gpsStatus != gnrmc.starNum) {
            PhoneEventBusMsg<Gnrmc> gnrmcMsg = new PhoneEventBusMsg<>(PhoneEventBusMsg.GPS_SIGNAL_CHANGE, gnrmc);
            EventBus.getDefault().post(gnrmcMsg);
        }
        dev.status.gpsStatus = gnrmc.starNum;
        if (gpsIsVaild) {
            EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_GPS_CHANGED, gnrmc));
        }
    }

    /**
     * Reads the SSID, firmware version and identity keys. For the uuid, Camera.Menu.UUID is tried
     * first and Camera.Menu.DeviceUUID is the fallback.
     */
    public void handleBaseInfo(Device dev, Map<String, String> values) {
        Map<String, MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();
        String wifiName = values.get("Net.WIFI_AP.SSID".toLowerCase());
        String version = values.get("Camera.Menu.FWVersion".toLowerCase());
        String macAddr = values.get("Camera.Menu.MacAddr".toLowerCase());
        String sn = values.get("Camera.Menu.Sn".toLowerCase());
        String uuId = values.get("Camera.Menu.UUID".toLowerCase());
        if (StringUtils.isEmpty(uuId)) {
            uuId = values.get("Camera.Menu.DeviceUUID".toLowerCase());
        }
        // The version is saved here only when the filtered value is non-empty and differs from
        // dev.version, ignoring case. handleDevVersion at the end saves again regardless.
        if (!StringUtils.isEmpty(version)) {
            String ver = SocUtils.filterFwVersion(dev, version);
            if (!StringUtils.isEmpty(ver)) {
                if (!ver.equalsIgnoreCase(dev.version)) {
                    dev.setVersion(ver);
                    DalterexSDK.getModule(CameraService.class).devDao.save(dev);
                }
            }
        }

        String oldSn = dev.devUuid;
        // Chooses devUuid by priority: serial number, then uuid, then MAC address. For example,
        // with Sn and UUID empty, DeviceUUID "abc" and MacAddr "11", devUuid becomes "abc". If all
        // three are empty, devUuid keeps its old value.
        if (!StringUtils.isEmpty(sn)) {
            dev.devUuid = sn;
        } else if (!StringUtils.isEmpty(uuId)) {
            dev.devUuid = uuId;
        } else if (!StringUtils.isEmpty(macAddr)) {
            dev.devUuid = macAddr;
        }
        handleDevVersion(dev, values);
    }

    /**
     * Applies mailbox-style status pushes. A record status of "Recording", in any case, marks
     * recording started. Any other non-empty value marks it stopped. If the key is absent, the
     * recording state is left alone.
     */
    public void handleMailBox(Device dev, Map<String, String> values) {
        Map<String, MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();

        String recording = values.get("Camera.Preview.MJPEG.status.record".toLowerCase());
        if (!StringUtils.isEmpty(recording)) {
            if (recording.equalsIgnoreCase("Recording")) {
                dev.recordInfo.started();
            } else {
                dev.recordInfo.stoped();
            }
        }

        String ahd_one = values.get("Camera.Preview.MJPEG.status.ahd_one".toLowerCase());
        // An ahd_one value of "Standby" sets up the camera list. A camNumIndex of -1 becomes 0.
        // Only when camNumOptions is still null are the options copied from the
        // Media_Play_SwitchCamera command, which must then be in the map. The online flags are
        // then set so the first two entries are on and the third is off.
        if ("Standby".equalsIgnoreCase(ahd_one)) {
            if (dev.params.camNumIndex == -1) {
                dev.params.camNumIndex = 0;
            }
            if (dev.params.camNumOptions == null) {
                dev.params.camNumOptions = cmdMap.get(AbsApi.Media_Play_SwitchCamera.name()).options;
                dev.params.camOnlineOptions = new boolean[]{true, true, false};
            }
        }
    }

    /**
     * Reads the battery level under the DEV_GET_BATTERY_STATUS command's menuKey and stores it
     * reversed: 0→3, 1→2, 2→1, 3→0. A reported 1, for example, is stored as 2.
     */
    public void handleBattery(Device dev, Map<String, String> values) {
        Map<String, MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();
        MyCmd cmd = cmdMap.get(AbsApi.DEV_GET_BATTERY_STATUS.name());
        if (cmd == null || StringUtils.isEmpty(cmd.menuKey)) {
            return;
        }
        String batterySta = values.get(cmd.menuKey.toLowerCase());
        if (StringUtils.isEmpty(batterySta)) {
            return;
        }
        int old = dev.status.batteryStatus;
        // Integer.valueOf throws NumberFormatException for a non-numeric value, and that exception
        // reaches the caller. A number outside 0..3 matches no case, so batteryStatus stays
        // unchanged and no event is posted.
        int newType = Integer.valueOf(batterySta);
        switch (newType) {
            case 0:
                dev.status.batteryStatus = 3;
                break;
            case 1:
                dev.status.batteryStatus = 2;
                break;
            case 2:
                dev.status.batteryStatus = 1;
                break;
            case 3:
                dev.status.batteryStatus = 0;
                break;
        }
        // DEVICE_BATTARY_VALUE_CHANGED carries only true, not the level. Listeners have to read
        // dev.status themselves.
        if (old != dev.status.batteryStatus) {
            CameraEBusMsg<Boolean> msg = new CameraEBusMsg<>(CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED, true);
            EventBus.getDefault().post(msg);
        }
    }

    /**
     * Same reversed mapping as handleBattery but for the second battery, under
     * DEV_GET_BATTERY2_STATUS. It also passes -1 through unchanged: a reported -1 is stored as -1,
     * and a reported 3 as 0. The same event type is posted on change.
     */
    public void handleBattery2(Device dev, Map<String, String> values) {
        Map<String, MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();
        MyCmd cmd = cmdMap.get(AbsApi.DEV_GET_BATTERY2_STATUS.name());
        if (cmd == null || StringUtils.isEmpty(cmd.menuKey)) {
            return;
        }
        String batterySta = values.get(cmd.menuKey.toLowerCase());
        if (StringUtils.isEmpty(batterySta)) {
            return;
        }
        int old = dev.status.battery2Status;
        int newType = Integer.valueOf(batterySta);
        switch (newType) {
            case 0:
                dev.status.battery2Status = 3;
                break;
            case 1:
                dev.status.battery2Status = 2;
                break;
            case 2:
                dev.status.battery2Status = 1;
                break;
            case 3:
                dev.status.battery2Status = 0;
                break;
            case -1:
                dev.status.battery2Status = -1;
                break;
        }
        if (old != dev.status.battery2Status) {
            CameraEBusMsg<Boolean> msg = new CameraEBusMsg<>(CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED, true);
            EventBus.getDefault().post(msg);
        }
    }

    /**
     * Refreshes every setting in dev.params from a full settings reply. Each block follows one
     * pattern. It skips the setting if its command is absent or has no menuKey, and skips it if
     * the value is empty. Otherwise, list settings become the value's index in the matching
     * options array, and switches become 1 for "ON" (any case) and 0 for anything else.
     */
    public void handleConfigAllParams(Device dev, Map<String, String> values) {
        DeviceParamInfo info = dev.params;
        Map<String, MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();
        // Runs the version and identity update first, so every full settings refresh also saves
        // dev through handleDevVersion.
        handleDevVersion(dev, values);

        MyCmd cmd = cmdMap.get(AbsApi.Config_Video_RecordResolution.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            VLog.v(TAG, "cmd.value:" + s);
            if (!StringUtils.isEmpty(s)) {
                phraseVideoResolution(s, info);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Video_ENC.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                // When the encoder value is not among videoEncodeOptions (indexOf gives -1), index
                // 0 is stored, so the first option is shown. The image size and G-sensor blocks
                // below use the same fallback. Most other list settings store -1 as it is.
                int index = DeviceParamInfo.indexOf(info.videoEncodeOptions, s);
                info.videoEncode = index == -1 ? 0 : index;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Snapshot_ImageSize.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                int index = DeviceParamInfo.indexOf(info.captureResolutionOptions, s);
                info.captureResolution = index == -1 ? 0 : index;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Snapshot_SensorLevel.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                int i = DeviceParamInfo.indexOf(info.gSensorOptions, s);
                info.gSensor = i == -1 ? 0 : i;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Parking_Sensor.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                // The index is stored as returned, including -1 for a value not in
                // parkingSensorOptions. Code reading parkingSensor must allow for -1.
                info.parkingSensor = DeviceParamInfo.indexOf(info.parkingSensorOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_ANTI_FLICKER.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.antiFlicker = DeviceParamInfo.indexOf(info.antiFlickerOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Video_Exposure.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.movieExposure = DeviceParamInfo.indexOf(info.movieExposureOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Video_Exposure_Front.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.movieExposureFront = DeviceParamInfo.indexOf(info.movieExposureFrontOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Video_Exposure_Rear.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.movieExposureRear = DeviceParamInfo.indexOf(info.movieExposureRearOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Parking_Warn.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.parkingWarn = DeviceParamInfo.indexOf(info.parkingWarnOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Video_WideDynamic.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                // Any value other than ON maps to 0. "OFF" gives 0, and so does any other word.
                info.wdrSwitch = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Voice_Microphone.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.voiceMicrophone = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Video_ALL_MIRROR.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                // In the mufuvideo and gomotoplus app modes the raw mirror string is kept in
                // allMirrorModeMufu. Other modes reduce it to a 1/0 switch in allMirrorMode.
                if (DalterexSDK.appMode == AppMode.mufuvideo || DalterexSDK.appMode == AppMode.gomotoplus) {
                    info.allMirrorModeMufu = s;
                } else {
                    info.allMirrorMode = s.equalsIgnoreCase("ON") ? 1 : 0;
                }
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Video_FileDuration.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.recordFileDuration = DeviceParamInfo.indexOf(info.recordFileDurationOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Volgate_level_items.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.voltageIndex = DeviceParamInfo.indexOf(info.voltageOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Voice_Tone.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.toneSwitch = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Voice_StartUp.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.startupVoiceSwitch = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Voice_Ctrl_Switch.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.voiceCtrlSwitch = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Video_DisplayMode.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.displayMode = DeviceParamInfo.indexOf(info.displayModeOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Device_ScreenLight.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.screenDormant = DeviceParamInfo.indexOf(info.screenDormantOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_host_led.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.hostLed = DeviceParamInfo.indexOf(info.hostLedOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Voice_SpeakerLevel.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                // The speaker level is resolved with indexOfIntRang rather than indexOf, the only
                // setting here handled that way.
                info.voiceSpeaker = DeviceParamInfo.indexOfIntRang(info.voiceSpeakerOptions, s, true);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Video_Watermark.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                // The watermark value is first tried as an index into videoOsdItemOptions. If it
                // is not found, videoOsdItem stays -1 and the value is read as an ON/OFF switch
                // into videoOsd instead.
                info.videoOsdItem = DeviceParamInfo.indexOf(info.videoOsdItemOptions, s);
                if (info.videoOsdItem == -1) {
                    info.videoOsd = s.equalsIgnoreCase("ON") ? 1 : 0;
                }
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Video_Emer_Rec.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.emerRecSwitch = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Video_OSD_Speed.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                // The OSD speed uses the command's own options array when it has entries, not a
                // DeviceParamInfo options field. Without options it is treated as an ON/OFF
                // switch.
                if (cmd.options != null && cmd.options.length > 0) {
                    info.osdSpeed = DeviceParamInfo.indexOf(cmd.options, s);
                } else {
                    info.osdSpeed = s.equalsIgnoreCase("ON") ? 1 : 0;
                }
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Video_timestamp.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.timestampSwitch = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_PowerOff_Delay.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.autoPowerOffDuration = DeviceParamInfo.indexOf(info.autoPowerOffDurationOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Parking_Guard.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.parkProtect = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Parking_RecFrame.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.timelapseRecFrameRate = DeviceParamInfo.indexOf(info.timelapseRecFrameRateOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Motion_Detect.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.motionDetect = DeviceParamInfo.indexOf(info.motionDetectOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Parking_DurationLimit.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.timelapseRecDuration = DeviceParamInfo.indexOf(info.timelapseRecDurationOption, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Parking_Mode.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.parkMode = DeviceParamInfo.indexOf(info.parkModeOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_UNIT_SPEED.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.speedUnit = DeviceParamInfo.indexOf(info.speedUnitOptions, s);
                // When the reported value is one of speedUnitOptions, the app-wide speed unit
                // follows the device and is saved only when it differs.
                if (dev.params.speedUnit >= 0) {
                    // The index found in speedUnitOptions is used on speedUnitLabels. Both arrays
                    // must therefore line up, and the labels array must be at least as long as the
                    // options array.
                    String devSpeedUnit = dev.params.speedUnitLabels[dev.params.speedUnit];
                    if (!devSpeedUnit.equals(DalterexSDK.configMgr.config.speedUnit)) {
                        DalterexSDK.configMgr.config.speedUnit = devSpeedUnit;
                        DalterexSDK.configMgr.configDao.save(DalterexSDK.configMgr.config);
                    }
                }
            }
        }

        cmd = cmdMap.get(AbsApi.Manage_Wifi_Password.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                // The Wi-Fi password is saved only when it differs from the stored one, which
                // avoids a DAO write on each refresh.
                if (!s.equals(dev.wifiPwd)) {
                    dev.wifiPwd = s;
                    DalterexSDK.getModule(CameraService.class).devDao.save(dev);
                }
            }
        }

        MyCmd sdStatusCmd = cmdMap.get(AbsApi.DEV_SDCARD_STATUS_QUERY.name());
        MyCmd sdStatusCmd1 = cmdMap.get(AbsApi.DEV_SDCARD_STATUS_QUERY1.name());
        // The SD card status is parsed from this reply only when one of the two SD status commands
        // has a menuKey and the card state is currently 0. A non-zero state is left for direct
        // handleSdcardStatus calls.
        if (((sdStatusCmd != null && !StringUtils.isEmpty(sdStatusCmd.menuKey)) || (sdStatusCmd1 != null && !StringUtils.isEmpty(sdStatusCmd1.menuKey))) && dev.status.sdcardState == 0) {
            handleSdcardStatus(dev, values);
        }

        cmd = cmdMap.get(AbsApi.Config_Rear_Mirror.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            // The rear mirror is decided only when more than one camera option is known. "01"
            // gives 1 and "11" gives 0. Any other value gives -1, and that includes a missing
            // value, because s is not checked for empty in this block.
            if (info.camNumOptions != null && info.camNumOptions.length > 1) {
                if ("01".equals(s)) {
                    info.rearMirror = 1;
                } else if ("11".equals(s)) {
                    info.rearMirror = 0;
                } else {
                    info.rearMirror = -1;
                }
            }
            VLog.v(TAG, "Config_Rear_Mirror value = " + s + ", info.rearMirror = " + info.rearMirror);
        }

        cmd = cmdMap.get(AbsApi.Config_HeadLight_Alert.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            VLog.v(TAG, "Config_HeadLight_Alert value = " + s);
            if (!StringUtils.isEmpty(s)) {
                info.headLightAlert = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Format_Alert.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            VLog.v(TAG, "Config_Format_Alert value = " + s);
            if (!StringUtils.isEmpty(s)) {
                info.formatAlert = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Driving_Fatigue.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.drivingFatigueDuration = DeviceParamInfo.indexOf(info.drivingFatigueDurationOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_PHONE_SYNC_DATE.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.phoneSyncDateSwitch = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }


        cmd = cmdMap.get(AbsApi.Config_Microphone_Record_Sentivity.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.micSensitivity = DeviceParamInfo.indexOf(info.micSensitivityOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Tilt_Snapshoot.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.tiltSnapshootSwitch = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_ALARM_SpeedCam.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.speedSnapshotSwitch = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_VOICE_GPS_PLAY.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.gpsPlayVoiceSwitch = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Noise_Reduce.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.noiseReduceSwitch = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_GSensor_powerOn.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.gSensorPowerOnSwitch = s.equalsIgnoreCase("ON") ? 1 : 0;
            }
        }

        cmd = cmdMap.get(AbsApi.Config_Time_Zone.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.timeZone = DeviceParamInfo.indexOf(info.timeZoneOptions, s);
            }
        }

        cmd = cmdMap.get(AbsApi.Manage_Wifi_Auto_Close.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.menuKey)) {
            String s = values.get(cmd.menuKey.toLowerCase());
            if (!StringUtils.isEmpty(s)) {
                info.autoCloseWifi = DeviceParamInfo.indexOf(info.autoCloseWifiOptions, s);
            }
        }

        // A present RearStarus key hands the same map to handleCameraPresentInfo, which reads that
        // key again and rebuilds the camera list.
        String val = values.get("Camera.Menu.RearStarus".toLowerCase());
        if (!StringUtils.isEmpty(val)) {
            handleCameraPresentInfo(dev, values);
        }

        // Sets dev.version directly, without setVersion, only while it is still empty. The
        // lowercased key is the same one handleDevVersion reads.
        if (StringUtils.isEmpty(dev.version)) {
            String version = values.get("Camera.menu.FWversion".toLowerCase());
            if (!StringUtils.isEmpty(version)) {
                dev.version = SocUtils.filterFwVersion(dev, version);
                DalterexSDK.getModule(CameraService.class).devDao.save(dev);
            }
        }

        // The charge variable is reused for three flags: isCharging, formatRegularly and
        // emerCycleRec. Each becomes true for "ON", false for any other non-empty value, and stays
        // unchanged if its key is absent.
        String charge = values.get("Camera.Menu.charge".toLowerCase());
        if (!StringUtils.isEmpty(charge)) {
            dev.status.isCharging = charge.equalsIgnoreCase("ON");
        }

        charge = values.get("Camera.Menu.FormatRegularly".toLowerCase());
        if (!StringUtils.isEmpty(charge)) {
            dev.status.formatRegularly = charge.equalsIgnoreCase("ON");
        }

        charge = values.get("Camera.Menu.EmerCycleRec".toLowerCase());
        if (!StringUtils.isEmpty(charge)) {
            dev.status.emerCycleRec = charge.equalsIgnoreCase("ON");
        }
    }

    /**
     * Picks the current recording resolution by case-insensitive name from videoGraphicQCOptions.
     * With options "1080P" and "720P", the name "720p" selects the second entry.
     */
    protected void phraseVideoResolution(String name, DeviceParamInfo info) {
        if (info.videoGraphicQCOptions.size() > 0) {
            for (int i = 0; i < info.videoGraphicQCOptions.size(); i++) {
                DeviceParamInfo.RecordResolutionInfo videoSolution = info.videoGraphicQCOptions.get(i);
                VLog.v(TAG, "resolutionInfo.name:" + videoSolution.name);
                if (videoSolution.name.equalsIgnoreCase(name)) {
                    info.videoGraphicQC = videoSolution;
                    break;
                }
            }

            // If nothing matched and no resolution was chosen before, the first option is used. If
            // a resolution was already chosen, an unmatched name keeps it. An empty options list
            // changes nothing.
            if (info.videoGraphicQC == null) {
                info.videoGraphicQC = info.videoGraphicQCOptions.get(0);
            }
        }
    }


    /**
     * Returns the integer text of the first <amount> element in a successful XML reply. It returns
     * -1 when the reply is null, failed, not XML, has no DOM or no such element, or the text
     * cannot be parsed. A parse error is printed rather than thrown.
     */
    public static int getAmount(RspMsg msg) {
        if (msg != null && msg.isExecedAndSuccess()) {
            if (msg instanceof XmlRspMsg) {
                Document xml = ((XmlRspMsg) msg).rstDom;
                try {
                    if (xml != null) {
                        NodeList nodeList = xml.getElementsByTagName("amount");
                        // only the first node's value is returned
                        if (nodeList != null && nodeList.getLength() > 0) {
                            Node node = nodeList.item(0);
                            return Integer.parseInt(node.getTextContent());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Builds remote file entries from one or more XML list replies. The reply's position in msgs
     * sets the camera position on dual-camera devices. type filters the entries: 0 keeps videos
     * only, 1 keeps images only, 2 keeps both and marks videos with makeType 1, and any other
     * value keeps both.
     */
    public static List<RemoteFile> handleRemoteResListQuery(Device device, RspMsg[] msgs, int type) {
        List<RemoteFile> list = new LinkedList<RemoteFile>();
        for (int idx = 0; idx < msgs.length; idx++) {
            RspMsg msg = msgs[idx];
            if (msg != null && msg.isExecedAndSuccess()) {
                if (msg instanceof XmlRspMsg) {
                    Document xml = ((XmlRspMsg) msg).rstDom;
                    if (xml != null) {
                        NodeList nodeList = xml.getElementsByTagName("file");
                        int duration = -1;
                        // Both formats use the default locale and time zone. They are created for
                        // each reply, so no instance is shared between calls.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
                        // these values, except startTime, are kept from one file entry to the next
                        String name = "", remote = "";
                        long size = 0, startTime = 0;
                        long time = 0;
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            startTime = 0;
                            NodeList nodes = nodeList.item(i).getChildNodes();
                            String nodeName;
                            String textContent;
                            String attrValue;
                            for (int idx2 = 0; idx2 < nodes.getLength(); idx2++) {
                                Node node = nodes.item(idx2);
                                nodeName = node.getNodeName();
                                if (nodeName.equalsIgnoreCase("name")) {
                                    name = node.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("size")) {
                                    // Long.valueOf is not inside a try. A non-numeric <size>
                                    // throws NumberFormatException out of this method and no list
                                    // is returned. A non-numeric format time attribute does the
                                    // same through Float.valueOf.
                                    size = Long.valueOf(node.getTextContent());
                                } else if (nodeName.equalsIgnoreCase("format")) {
                                    NamedNodeMap attrNodes = node.getAttributes();
                                    if (attrNodes != null && attrNodes.getLength() > 0) {
                                        Node attrNode = attrNodes.getNamedItem("time");
                                        if (attrNode != null) {
                                            attrValue = attrNode.getNodeValue();
                                            if (!StringUtils.isEmpty(attrValue)) {
                                                // The duration in seconds is truncated toward zero:
                                                // a time attribute of "12.7" gives 12.
                                                duration = Float.valueOf(attrValue).intValue();
                                            }
                                        }
                                    }
                                } else if (nodeName.equalsIgnoreCase("time")) {
                                    try {
                                        textContent = node.getTextContent();
                                        if (!StringUtils.isEmpty(textContent)) {
                                            time = dateFormat.parse(textContent).getTime();
                                        }
                                    } catch (Exception e) {
                                        // An unparsable time falls back to the current clock. An
                                        // unparsable starttime below leaves startTime at 0
                                        // instead.
                                        time = System.currentTimeMillis();
                                    }
                                } else if (nodeName.equalsIgnoreCase("GPSPATH")) {
                                    StringUtils.isNotEmpty(node.getTextContent());
                                } else if (nodeName.equalsIgnoreCase("starttime")) {
                                    try {
                                        textContent = node.getTextContent();
                                        if (!StringUtils.isEmpty(textContent)) {
                                            startTime = dateFormat.parse(textContent).getTime();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            // An entry is kept only with a non-empty name and a positive size.
                            // Because name and size carry over, an entry missing those tags can
                            // repeat the previous file's values.
                            if (!StringUtils.isEmpty(name) && size > 0) {
                                remote = FileUtils.getFileName(name);
                                // For "LELIAN" devices with no parsed starttime, the start time is
                                // taken from characters 3 to 14 of the file name. If that parse
                                // fails, startTime stays 0 and the entry's time is used.
                                if (startTime == 0 && "LELIAN".equalsIgnoreCase(device.sp)) {
                                    try {
                                        // remote already holds this entry's file name here.
                                        if (remote.length() > 15) {
                                            String timeStr = remote.substring(3, 15);
                                            startTime = fileNameFormat.parse(timeStr).getTime();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                if (FileUtils.isVideo(remote) && type != 1) {
                                    RemoteVideo file = new RemoteVideo();
                                    // createTime is in milliseconds and prefers startTime when it
                                    // is positive. startTime is in whole seconds: a createTime of
                                    // 90,500 ms gives 90. With a duration of 30, endTime is 120.
                                    file.createTime = startTime > 0 ? startTime : time;
                                    file.fileSize = size;
                                    file.name = remote;
                                    file.remoteUrl = name;
                                    file.startTime = file.createTime / 1000L;
                                    if (duration > 0) {
                                        file.duration = duration;
                                        file.endTime = file.startTime + file.duration;
                                    }

                                    // On dual-camera devices, the displayed name gets the position
                                    // derived from the reply index added to it. remoteUrl still
                                    // holds the full remote path, so downloads are not affected.
                                    if (device.isDoubleCam()) {
                                        file.postion = getFilePos(idx);
                                        file.name = FileUtils.addFileNamePlus(remote, String.valueOf(file.postion));
                                    }

                                    if (type == 2) {
                                        file.makeType = 1;
                                    }
                                    list.add(file);
                                } else if (FileUtils.isImage(remote) && type != 0) {
                                    RemoteImage file = new RemoteImage();
                                    file.createTime = startTime > 0 ? startTime : time;
                                    file.fileSize = size;
                                    file.name = remote;
                                    file.remoteUrl = name;

                                    // Images get the same dual-camera position and name suffix as
                                    // videos. They get no duration or start and end times.
                                    if (device.isDoubleCam()) {
                                        file.postion = getFilePos(idx);
                                        file.name = FileUtils.addFileNamePlus(remote, String.valueOf(file.postion));
                                    }
                                    list.add(file);
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Maps a reply index 0..3 to the positions 1, 2, 5 and 6. Any other index gives 0.
     */
    private static int getFilePos(int idx) {
        switch (idx) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 5;
            case 3:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Hands a new remote file list to the album service. A null or empty fileList is reported as
     * an empty ArrayList of that type, and nothing else happens.
     */
    public static void remoteFileListChanged(List<RemoteFile> currentFileList, List<RemoteFile> fileList, int type, Device dev) {
        List<RemoteFile> cloneFiles = new LinkedList<>();
        if (fileList == null || fileList.isEmpty()) {
            DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(new ArrayList<>(), type);
            return;
        }

        // When currentFileList is given, the device supports a parking album and type is not 3,
        // parking files (matched by remoteUrl) are removed from fileList and appended to
        // currentFileList. fileList is changed in place, so it must support iterator removal.
        if (currentFileList != null && SocUtils.isSupportParkingAlbum(dev)) {
            for (Iterator<RemoteFile> it = fileList.iterator(); it.hasNext(); ) {
                RemoteFile file = it.next();
                if (type != 3 && MStarUtils.isParkingFile(file.remoteUrl)) {
                    cloneFiles.add(file);
                    it.remove();
                }
            }

            if (!cloneFiles.isEmpty()) {
                currentFileList.addAll(cloneFiles);
            }
        }

        // Sorting uses RemoteFile's natural order. It runs after the parking files are moved out,
        // so only the remaining files are sorted and reported.
        Collections.sort(fileList);
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(fileList, type);
    }

    /**
     * Works out the SD card state from the first non-empty source in this order: the
     * DEV_SDCARD_STATUS_QUERY1 command's key, Camera.Menu.CardInfo.CardStatus, then the
     * DEV_SDCARD_STATUS_QUERY command's key. If none gives a value, the state is left as it was.
     */
    public void handleSdcardStatus(Device dev, Map<String, String> values) {
        Map<String, MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();
        int old = dev.status.sdcardState;
        String states;
        MyCmd cmd = cmdMap.get(AbsApi.DEV_SDCARD_STATUS_QUERY1.name());
        if (cmd != null) {
            states = values.get(cmd.menuKey.toLowerCase());
        } else {
            states = null;
        }
        String current = states;
        if (StringUtils.isEmpty(states)) {
            current = values.get("Camera.Menu.CardInfo.CardStatus".toLowerCase());
        }

        if (StringUtils.isEmpty(current)) {
            cmd = cmdMap.get(AbsApi.DEV_SDCARD_STATUS_QUERY.name());
            if (cmd != null) {
                current = values.get(cmd.menuKey.toLowerCase());
            }
        }


        if (!StringUtils.isEmpty(current)) {
            // "on", "ready" and "NORMAL", in any case, give state 0. "FORMAT_ING" gives 13, and
            // any other non-empty value gives 99.
            if (current.equalsIgnoreCase("on") || current.equalsIgnoreCase("ready") || current.equalsIgnoreCase("NORMAL") || current.equalsIgnoreCase("READY")) {
                dev.status.sdcardState = 0;
            } else if (current.equalsIgnoreCase("FORMAT_ING")) {
                dev.status.sdcardState = 13;
            } else {
                dev.status.sdcardState = 99;
            }
        }

        // Sizes come from the LifeTimeTotal/RemainLifeTime pair, or, when either of those is
        // empty, from the total/remain pair. They are used only when both values of the pair are
        // present.
        String sTotal = values.get("Camera.Menu.CardInfo.LifeTimeTotal".toLowerCase());
        String sFree = values.get("Camera.Menu.CardInfo.RemainLifeTime".toLowerCase());
        if (StringUtils.isEmpty(sTotal) || StringUtils.isEmpty(sFree)) {
            sTotal = values.get("Camera.Menu.CardInfo.total".toLowerCase());
            sFree = values.get("Camera.Menu.CardInfo.remain".toLowerCase());
        }
        if (!StringUtils.isEmpty(sTotal) && !StringUtils.isEmpty(sFree)) {
            try {
                // The last character is the unit. "M" multiplies by 1024², and any other letter by
                // 1024³. For example, "29.5G" gives 31,675,383,808 bytes and "512M" gives
                // 536,870,912.
                String total_unit = sTotal.substring(sTotal.length() - 1);//M,G
                dev.sdCapacity = (long) (Float.valueOf(sTotal.substring(0, sTotal.length() - 1)) * (total_unit.equalsIgnoreCase("M") ? 1024 * 1024 : 1024 * 1024 * 1024));
                String free_unit = sFree.substring(sFree.length() - 1);
                dev.params.sdFree = (long) (Float.valueOf(sFree.substring(0, sFree.length() - 1)) * (free_unit.equalsIgnoreCase("M") ? 1024 * 1024 : 1024 * 1024 * 1024));
                // Parsed sizes force the state to 0 even if the status key above gave 13 or 99. On
                // a parse error the exception is swallowed, and sdCapacity may already be set
                // while sdFree keeps its old value.
                dev.status.sdcardState = 0;
            } catch (Exception e) {
            }
        }

        // The event is posted only when the numeric state changed, and it carries isSDCanWork()
        // rather than the state itself.
        if (old != dev.status.sdcardState) {
            EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.SD_CARD_STATUS_CHANGED, dev.status.isSDCanWork()));
        }
    }

    //获取视频能力集
    public void handleVideoRes(Device dev, Map<String, String> values) {
        // Builds the recording resolution options from a "-"-separated capability string read
        // under the Config_Video_RecordResolution_Capability command's menuKey.
        Map<String, MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();
        MyCmd cmd = cmdMap.get(AbsApi.Config_Video_RecordResolution_Capability.name());
        String capability = values.get(cmd.menuKey.toLowerCase());

        if (!StringUtils.isEmpty(capability)) {
            String[] resolutions = capability.split("-");
            List<DeviceParamInfo.RecordResolutionInfo> list = new ArrayList<>();

            // Empty pieces are skipped, but each entry keeps its index in the split array. With
            // "A--B", A gets index 0 and B gets index 2. The labels array keeps the raw split,
            // empty piece included.
            for (int idx = 0; idx < resolutions.length; idx++) {
                if (StringUtils.isEmpty(resolutions[idx])) {
                    continue;
                }
                DeviceParamInfo.RecordResolutionInfo recordResolutionInfo = new DeviceParamInfo.RecordResolutionInfo();
                recordResolutionInfo.name = resolutions[idx];

                recordResolutionInfo.index = idx;
                list.add(recordResolutionInfo);

            }
            dev.params.videoGraphicQCOptions = list;
            dev.params.videoGraphicQCLabels = resolutions;
        }
    }

    //设备是否存在后视等信息
    public static void handleCameraPresentInfo(Device dev, Map<String, String> values) {
        // Rebuilds the camera list from the RearStarus value. A value containing "|" becomes the
        // options themselves, all online. "ON", "FR", "FRM", "FMR" and "FM" take their options
        // from the Media_Play_SwitchCamera command and differ only in the online flags. "OFF"
        // leaves only the first camera online. Any other value changes nothing.
        String type = values.get("Camera.Menu.RearStarus".toLowerCase());
        if (!StringUtils.isEmpty(type)) {
            DeviceParamInfo info = dev.params;
            Map<String, MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();
            if (type.contains("|")) {
                // split takes a regular expression, so the bar is escaped. For example, "A|B"
                // gives the options "A" and "B" with both flagged online, and camNumIndex is not
                // touched in this branch.
                info.camNumOptions = type.split("\\|");
                info.camOnlineOptions = new boolean[info.camNumOptions.length];
                for (int k = 0; k < info.camNumOptions.length; k++) {
                    info.camOnlineOptions[k] = true;
                }
            } else if (type.equalsIgnoreCase("ON")) {
                if (info.camNumIndex == -1) {
                    info.camNumIndex = 0;
                }
                info.camNumOptions = cmdMap.get(AbsApi.Media_Play_SwitchCamera.name()).options;
                info.camOnlineOptions = new boolean[]{true, true, false};
            } else if (type.equalsIgnoreCase("FRM")) {
                if (info.camNumIndex == -1) {
                    info.camNumIndex = 0;
                }
                info.camNumOptions = cmdMap.get(AbsApi.Media_Play_SwitchCamera.name()).options;
                info.camOnlineOptions = new boolean[]{true, true, true};
            } else if (type.equalsIgnoreCase("FMR")) {
                if (info.camNumIndex == -1) {
                    info.camNumIndex = 0;
                }
                info.camNumOptions = cmdMap.get(AbsApi.Media_Play_SwitchCamera.name()).options;
                info.camOnlineOptions = new boolean[]{true, true, true};
            } else if (type.equalsIgnoreCase("FR")) {
                if (info.camNumIndex == -1) {
                    info.camNumIndex = 0;
                }
                info.camNumOptions = cmdMap.get(AbsApi.Media_Play_SwitchCamera.name()).options;
                info.camOnlineOptions = new boolean[]{true, true, false};
            } else if (type.equalsIgnoreCase("FM")) {
                if (info.camNumIndex == -1) {
                    info.camNumIndex = 0;
                }
                info.camNumOptions = cmdMap.get(AbsApi.Media_Play_SwitchCamera.name()).options;
                info.camOnlineOptions = new boolean[]{true, false, true};
            } else if (type.equalsIgnoreCase("OFF")) {
                // "OFF" keeps the current camNumOptions and always resets camNumIndex to 0. The
                // other single-word values reset it only when it is -1.
                info.camOnlineOptions = new boolean[]{true, false, false};
                info.camNumIndex = 0;
            }
        }
    }

    /**
     * Reads the preview stream description from Camera.Preview.RTSP.av. The string switch compares
     * exactly, so values 1 to 6 set streamType and 7 sets up a two-camera preview. Any other
     * value, such as "4/5", leaves streamType unchanged.
     */
    public void handleCameraNum(Device dev, Map<String, String> values) {
        String cameras = values.get("Camera.Preview.RTSP.av".toLowerCase());
        if (!StringUtils.isEmpty(cameras)) {
            switch (cameras) {
                case "1":
                    dev.streamType = "av1";
                    break;
                case "2":
                    dev.streamType = "v1";
                    break;
                case "3":
                    dev.streamType = "av2";
                    break;
                case "4":
                    dev.streamType = "av4";
                    break;
                case "5":
                    dev.streamType = "v3";
                    break;
                case "6":
                    dev.streamType = "v2";
                    break;
                case "7":
                    Map<String, MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();
                    dev.params.camNumOptions = cmdMap.get(AbsApi.Media_Play_SwitchCamera.name()).options;
                    dev.params.camPreviewParams = new String[]{"4", "5"};
                    // For value 7 the selected camera follows Source.1.Camid: "rear", in any case,
                    // selects index 1, and anything else, including no value, selects 0.
                    String camid = values.get("Camera.Preview.Source.1.Camid".toLowerCase());
                    if (!StringUtils.isEmpty(camid) && camid.equalsIgnoreCase("rear")) {
                        dev.params.camNumIndex = 1;
                    } else {
                        dev.params.camNumIndex = 0;
                    }
                    break;
            }

            // A value with "/" lists the preview parameters per camera. Two parts give two online
            // cameras and choose the index by rear versus not rear. Three parts give three online
            // cameras and look up Camid in the options, which can store -1 if it is not found.
            if (cameras.contains("/")) {
                String[] previewParams = cameras.split("/");
                if (previewParams.length == 2) {
                    Map<String, MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();
                    dev.params.camNumOptions = cmdMap.get(AbsApi.Media_Play_SwitchCamera.name()).options;
                    dev.params.camOnlineOptions = new boolean[]{true, true, false};
                    dev.params.camPreviewParams = previewParams;
                    String camid = values.get("Camera.Preview.Source.1.Camid".toLowerCase());
                    if (StringUtils.isEmpty(camid) || !camid.equalsIgnoreCase("rear")) {
                        dev.params.camNumIndex = 0;
                    } else {
                        dev.params.camNumIndex = 1;
                    }
                } else if (previewParams.length == 3) {
                    dev.params.camPreviewParams = previewParams;
                    Map<String, MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();
                    dev.params.camNumOptions = cmdMap.get(AbsApi.Media_Play_SwitchCamera.name()).options;
                    dev.params.camOnlineOptions = new boolean[]{true, true, true};
                    String camid = values.get("Camera.Preview.Source.1.Camid".toLowerCase());
                    if (!StringUtils.isEmpty(camid)) {
                        dev.params.camNumIndex = DeviceParamInfo.indexOf(dev.params.camNumOptions, camid);
                    }
                }
            } else {
                // Without "/", only a Camid of "rear" or "front" changes the index, to 1 or 0. Any
                // other Camid keeps the current camNumIndex.
                String camid = values.get("Camera.Preview.Source.1.Camid".toLowerCase());
                if ("rear".equalsIgnoreCase(camid) || "front".equalsIgnoreCase(camid)) {
                    dev.params.camNumIndex = camid.equalsIgnoreCase("rear") ? 1 : 0;
                }
            }
        }

        // This log runs even when the value was absent, in which case it shows null and the
        // current streamType.
        VLog.v(TAG, "brenna Camera.Preview.RTSP.av " + cameras + " ----> streamType:" + dev.streamType);
    }
}
