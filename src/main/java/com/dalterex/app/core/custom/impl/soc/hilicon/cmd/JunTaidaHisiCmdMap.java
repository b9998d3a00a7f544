/*
 * Maps parking time-lapse, parking mode, low-frame-rate duration limit, key tone, boot sound and
 * volume APIs to Hisilicon CGI request paths. It then sets empty paths for three video queries.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.cmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.mstar.cmd.MyCmd;

public class JunTaidaHisiCmdMap extends DefaultHisiCmdMap {
    @Override
    protected void initMap() {
        cmdMap.put(AbsApi.Config_Query_Parking_TimeLapseSwitch.name(),new MyCmd("getcommparam.cgi?&-type=RECORD_LAPSE_SWITCH"));
        // Each set command ends in an empty -value= parameter.
        cmdMap.put(AbsApi.Config_Parking_TimeLapseSwitch.name(),new MyCmd("setcommparam.cgi?&-type=RECORD_LAPSE_SWITCH&-value="));
        // Parking mode has a capability query, a value query and a set command, all on the
        // GSR_PARKING_PPG type.
        cmdMap.put(AbsApi.Config_Query_Parking_Mode_Capability.name(),new MyCmd("getcommparamcapability.cgi?&-type=GSR_PARKING_PPG"));
        cmdMap.put(AbsApi.Config_Query_Parking_Mode.name(),new MyCmd("getcommparam.cgi?&-type=GSR_PARKING_PPG"));
        cmdMap.put(AbsApi.Config_Parking_Mode.name(),new MyCmd("setcommparam.cgi?&-type=GSR_PARKING_PPG&-value="));
        //低帧率录像时长限制
        cmdMap.put(AbsApi.Config_Parking_DurationLimit_Capability.name(),new MyCmd("getcommparamcapability.cgi?&-type=LOW_FPS_REC_TIME"));
        cmdMap.put(AbsApi.Config_Query_Parking_DurationLimit.name(),new MyCmd("getcommparam.cgi?&-type=LOW_FPS_REC_TIME"));
        cmdMap.put(AbsApi.Config_Parking_DurationLimit.name(),new MyCmd("setcommparam.cgi?&-type=LOW_FPS_REC_TIME&-value="));
        //提示音
        cmdMap.put(AbsApi.Config_QUERY_Voice_Tone.name(),new MyCmd("getcamparam.cgi?&-workmode=NORM_REC&-type=KEYTONE"));
        //开机声音
        cmdMap.put(AbsApi.Config_QUERY_Voice_StartUp.name(),new MyCmd("getcamparam.cgi?&-workmode=NORM_REC&-type=BOOTSOUND"));
        //音量
        String[] voiceLevels = new String[101];
        // Volume levels are the strings "0" through "100", 101 entries in all.
        for (int i=0;i<101;i++){
            voiceLevels[i] = i +"";
        }
        // The capability entry has an empty path and carries the type name and the local level
        // list instead.
        cmdMap.put(AbsApi.Config_Voice_SpeakerLevelCapability.name(),new MyCmd("","VOLUME_PROGERESSBAR",voiceLevels));
        cmdMap.put(AbsApi.Config_QUERY_Voice_SpeakerLevel.name(),new MyCmd("getcommparam.cgi?&-type=VOLUME_PROGERESSBAR"));
        cmdMap.put(AbsApi.Config_Voice_SpeakerLevel.name(),new MyCmd("setcommparam.cgi?&-type=VOLUME_PROGERESSBAR&-value="));
        // Called last so its empty-path entries replace any earlier mapping for the same keys.
        hideUnSupportMenu();
    }

    @Override
    protected void hideUnSupportMenu() {
        //这些菜单当前设备不支持;
        cmdMap.put(AbsApi.Config_Query_Video_WideDynamic.name(),
                new MyCmd(""));
        cmdMap.put(AbsApi.Config_Query_Video_Vertical_FLIP.name(),
                new MyCmd(""));
        cmdMap.put(AbsApi.Config_Query_Video_Horizontal_MIRROR.name(),
                new MyCmd(""));

    }
}
