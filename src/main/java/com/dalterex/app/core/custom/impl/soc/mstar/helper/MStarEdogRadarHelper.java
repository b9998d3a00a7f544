/*
 * Copies a camera's reply values, given as a map with lowercase keys, into the in-memory Device
 * model. The firmware version is normalised and saved only when it changes. The radar alarm
 * settings are decoded into the device's EdogRadarParam. A chosen video resolution is matched by
 * name against the device's option list. Every reply lookup lowercases its key, so callers must
 * build resMap with lowercase keys or nothing will be found. The class holds no state of its own:
 * all data arrives through the Device, the map or the DeviceParamInfo passed in.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.helper;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.EdogRadarParam;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;

import java.util.Map;

public class MStarEdogRadarHelper {

    private static final String TAG = "MStarEdogRadarHelper";

    /**
     * A missing or empty version key leaves the device untouched. Otherwise the raw string is
     * normalised by SocUtils.filterFwVersion before it is compared, so formatting differences that
     * the filter strips out do not count as a new version.
     */
    public void handleDevVersion(Device dev, Map<String,String> resMap){
        String ver = resMap.get("Camera.Menu.FWVersion".toLowerCase());
        if(!StringUtils.isEmpty(ver)) {
            ver = SocUtils.filterFwVersion(dev, ver);
            // The comparison ignores case, so a reply that differs from the stored version only in
            // letter case is not written. The save through devDao happens only on a real change,
            // so repeated polls with the same version cause no writes.
            if (!ver.equalsIgnoreCase(dev.version)) {
                dev.setVersion(ver);
                DalterexSDK.getModule(CameraService.class).devDao.save(dev);
            }
        }
    }
    //行车信息
    public void handleGpsinfo(Device dev, Map<String,String> resMap){
        String gpsinfo = resMap.get("Camera.Menu.Pos".toLowerCase());
        if(StringUtils.isEmpty(gpsinfo)){return;}
    }

    /**
     * Updates dev.edogRadarParam in place, one setting after another. A setting is skipped, and
     * keeps its previous value, when its command is absent from the device's command map, has an
     * empty menuKey, or has no non-empty value in the reply. A partial reply therefore updates
     * only the fields it carries.
     */
    public void handleConfigAllParams(Device dev, Map<String,String> resMap){
        EdogRadarParam edogRadarParam = dev.edogRadarParam;
        // Commands are keyed by the AbsApi constant's name(). Each command's menuKey, lowercased,
        // is the key under which the device's reply value is stored.
        Map<String,MyCmd> cmdMap = dev.cmdMap.getAllCmdMap();
        //雷达模式
        MyCmd myCmd = cmdMap.get(AbsApi.Alarm_RadarMode.name());
        // This three-step guard (command present, menuKey set, value non-empty) is repeated
        // unchanged for every setting below. A new setting should copy it so that a missing key
        // cannot overwrite a stored value.
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // radarMode stores a position in radarModeOptions, not the reply text. If
                // radarModeOptions has three entries and the reply equals the third, radarMode
                // becomes 2. A value that indexOf cannot find (-1) falls back to 0, the first
                // option.
                int valIndex = DeviceParamInfo.indexOf(edogRadarParam.radarModeOptions, val);
                edogRadarParam.radarMode = valIndex == -1 ? 0 : valIndex;
            }
        }
        //高速限速
        myCmd = cmdMap.get(AbsApi.Alarm_HighwaySpeedLimit.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // The value goes through Integer.valueOf only after isNumbers accepts it. For
                // example "120" stores 120, while a non-numeric reply such as "OFF" stores -1. If
                // isNumbers ever accepts a digit string too large for an int, valueOf throws
                // NumberFormatException and the settings after this one are not read.
                edogRadarParam.highwaySpeedLimit = (StringUtils.isNumbers(val) ? Integer.valueOf(val) : -1);
            }
        }

        //市区限速1
        myCmd = cmdMap.get(AbsApi.Alarm_City1SpeedLimit.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same numeric rule as the highway limit: digits become the int, and
                // anything else becomes -1.
                edogRadarParam.city1SpeedLimit = (StringUtils.isNumbers(val) ? Integer.valueOf(val) : -1);
            }
        }

        //市区限速2
        myCmd = cmdMap.get(AbsApi.Alarm_City2SpeedLimit.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same numeric rule, with -1 for a non-numeric reply.
                edogRadarParam.city2SpeedLimit = (StringUtils.isNumbers(val) ? Integer.valueOf(val) : -1);
            }
        }

        //雷达限速
        myCmd = cmdMap.get(AbsApi.Alarm_RadarSpeedLimit.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same numeric rule, with -1 for a non-numeric reply.
                edogRadarParam.radarSpeedLimit = (StringUtils.isNumbers(val) ? Integer.valueOf(val) : -1);
            }
        }

        //雷达静音车速 
        myCmd = cmdMap.get(AbsApi.Alarm_RadarMuteSpeed.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Stored as a position in radarMuteSpeedOptions. An unmatched reply becomes 0, so
                // the UI shows the first option rather than an invalid index.
                int valIndex = DeviceParamInfo.indexOf(edogRadarParam.radarMuteSpeedOptions, val);
                edogRadarParam.radarMuteSpeed = valIndex == -1 ? 0 : valIndex;
            }
        }

        //雷达关闭车速
        myCmd = cmdMap.get(AbsApi.Alarm_RadarOffSpeed.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Stored as a position in radarOffSpeedOptions, with an unmatched reply mapped to
                // 0, the same as the other option-list settings.
                int valIndex = DeviceParamInfo.indexOf(edogRadarParam.radarOffSpeedOptions, val);
                edogRadarParam.radarOffSpeed = valIndex == -1 ? 0 : valIndex;
            }
        }

        //摄像头区域识别
        myCmd = cmdMap.get(AbsApi.Alarm_AREA.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Stored as a position in areaOptions. For example, a match at the fourth entry
                // gives 3, and no match gives 0.
                int valIndex = DeviceParamInfo.indexOf(edogRadarParam.areaOptions, val);
                edogRadarParam.area = valIndex == -1 ? 0 : valIndex;
            }
        }

        //限速预警
        myCmd = cmdMap.get(AbsApi.Alarm_OverspeedOffset.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the numeric rule, so the -1 sentinel means the device sent something that
                // was not digits, not a real offset of minus one.
                edogRadarParam.overspeedOffset = (StringUtils.isNumbers(val) ? Integer.valueOf(val) : -1);
            }
        }

        //自动静音
        myCmd = cmdMap.get(AbsApi.Alarm_AutoMute.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // On/off settings are stored as 1 or 0. Only "ON" in any letter case, or exactly
                // "1", gives 1. Every other value, such as "OFF", "0", "2" or "true", gives 0.
                edogRadarParam.autoMute = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //真人语音
        myCmd = cmdMap.get(AbsApi.Alarm_HumanVoice.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule as autoMute.
                edogRadarParam.humanVoice = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //额外静音
        myCmd = cmdMap.get(AbsApi.Alarm_ExtraMute.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule. A reply of "On" counts as 1 because the comparison
                // ignores case.
                edogRadarParam.extraMute = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //演示模式
        myCmd = cmdMap.get(AbsApi.Alarm_DemoMode.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule, so any unrecognised text turns demo mode off rather
                // than leaving the old value.
                edogRadarParam.demoMode = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //测速摄像头
        myCmd = cmdMap.get(AbsApi.Alarm_SpeedCam.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the on/off rule. From here on, each setting in the list is a single flag
                // decoded the same way.
                edogRadarParam.speedCam = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //GPS
        myCmd = cmdMap.get(AbsApi.Alarm_GPS.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the on/off rule, with 1 only for "ON" or "1".
                edogRadarParam.gps = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //X波段
        myCmd = cmdMap.get(AbsApi.Alarm_XBand.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Each band or detector flag below sets only its own field, so the order of these
                // blocks does not matter.
                edogRadarParam.xband = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //K波段
        myCmd = cmdMap.get(AbsApi.Alarm_Kband.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule as the other flags.
                edogRadarParam.kband = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //激光
        myCmd = cmdMap.get(AbsApi.Alarm_Laser.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.laser = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //KRIS
        myCmd = cmdMap.get(AbsApi.Alarm_KRIS.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.kris = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //BINAR
        myCmd = cmdMap.get(AbsApi.Alarm_BINAR.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.binar = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //CORDON
        myCmd = cmdMap.get(AbsApi.Alarm_CORDON.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.cordon = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //KRECHET
        myCmd = cmdMap.get(AbsApi.Alarm_KRECHET.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.krechet = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //ROBOT
        myCmd = cmdMap.get(AbsApi.Alarm_ROBOT.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.robot = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //RADIS
        myCmd = cmdMap.get(AbsApi.Alarm_RADIS.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.radis = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //VIZIR
        myCmd = cmdMap.get(AbsApi.Alarm_VIZIR.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.vizir = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //ARENA
        myCmd = cmdMap.get(AbsApi.Alarm_ARENA.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.arena = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //SKAT
        myCmd = cmdMap.get(AbsApi.Alarm_SKAT.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.skat = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //OSKON
        myCmd = cmdMap.get(AbsApi.Alarm_OSKON.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.oskon = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //CYCLOPE
        myCmd = cmdMap.get(AbsApi.Alarm_CYCLOPE.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.cyclope = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //VOCORD
        myCmd = cmdMap.get(AbsApi.Alarm_VOCORD.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.vocord = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //CW
        myCmd = cmdMap.get(AbsApi.Alarm_CW.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.cw = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //SOKOL
        myCmd = cmdMap.get(AbsApi.Alarm_SOKOL.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.sokol = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //POLISCAN
        myCmd = cmdMap.get(AbsApi.Alarm_POLISCAN.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.poliscan = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //LISD
        myCmd = cmdMap.get(AbsApi.Alarm_LISD.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.lisd = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //AMATA
        myCmd = cmdMap.get(AbsApi.Alarm_AMATA.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // Uses the same on/off rule.
                edogRadarParam.amata = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }

        //Strelka
        myCmd = cmdMap.get(AbsApi.Alarm_Strelka.name());
        if(myCmd != null && !StringUtils.isEmpty(myCmd.menuKey)){
            String val = resMap.get(myCmd.menuKey.toLowerCase());
            if(!StringUtils.isEmpty(val)) {
                // This is the last setting read. A value present in the reply but missing from the
                // command map is ignored, because only the settings listed above are looked up.
                edogRadarParam.strelka = (val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("1") ? 1: 0);
            }
        }
    }

    /**
     * Selects dpi.videoGraphicQC by comparing name, ignoring case, against each entry of
     * videoGraphicQCOptions in order. When the option list is empty, nothing is changed, and
     * videoGraphicQC keeps whatever it held before.
     */
    protected void phraseVideoResolution(String name, DeviceParamInfo dpi){
        if(dpi.videoGraphicQCOptions.size() > 0){
            DeviceParamInfo.RecordResolutionInfo tmp;
            for(int i=0; i < dpi.videoGraphicQCOptions.size(); i++){
                tmp = dpi.videoGraphicQCOptions.get(i);
                if(tmp.name.equalsIgnoreCase(name)){
                    dpi.videoGraphicQC = tmp;
                    // Stopping at the first match means that, if two entries share a name, the one
                    // earlier in the list wins.
                    break;
                }
            }
            // The default applies only while videoGraphicQC is still null. If it already held an
            // entry from an earlier call and this name matches nothing, that earlier entry stays
            // selected instead of resetting to the first option.
            if(dpi.videoGraphicQC == null){
                dpi.videoGraphicQC = dpi.videoGraphicQCOptions.get(0);
            }
        }
    }
}
