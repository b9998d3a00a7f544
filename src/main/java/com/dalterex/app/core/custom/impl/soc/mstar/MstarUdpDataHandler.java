/*
 * Turns each UDP datagram from the camera into device state changes and EventBus notifications.
 * handleData decodes the bytes as text and tests it for keywords in a fixed order. The first
 * branch that matches parses key=value lines through getRspMap, updates dev.status or dev.params
 * and posts a CameraEBusMsg. Text that matches no keyword is parsed as a GPS sentence, and
 * lastData carries the previous fixed position from one datagram to the next. The instance is
 * bound to one Device for its life and writes that object's fields directly.
 */
package com.dalterex.app.core.custom.impl.soc.mstar;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.libs.maps.localtion.Gnrmc;
import com.dalterex.app.core.libs.maps.utils.MapUtils;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.IDataHandler;
import com.dalterex.libs.transport.model.AsynRspMsg;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MstarUdpDataHandler implements IDataHandler {
    private static String TAG = "MstarUdpDataHandler";
    /**
     * Most recent Gnrmc that passed both fix checks. It is handed to each new Gnrmc and replaced
     * only on a fix, so a reading without a fix does not displace it. Null until the first fix.
     */
    private Gnrmc lastData = null;
    /**
     * Device whose status and params every branch writes; set once by the constructor and used by
     * handleData without a null check.
     */
    private Device dev = null;

    public MstarUdpDataHandler(Device dev) {
        super();
        this.dev = dev;
    }

    @Override
    public void handleData(byte[] bytes, int len) {
        // Decodes only the first len bytes with the platform default charset, so leftover bytes in
        // a reused buffer are ignored.
        String rspcontent = new String(bytes, 0, len);
        VLog.v(TAG, "run: receive message:" + rspcontent);
        // Set only in the GPS branch; it stays false for every status message.
        boolean gpsFix = false;
        // The keyword tests run in this order and only the first match is handled, so a datagram
        // carrying both SD_STATUS and charge lines updates only the SD card state.
        if (rspcontent.contains("SD_STATUS")) {
            //"SD_STATUS=ON" for have the sd card, "SD_STATUS=OFF" for not find sdcard.
            VLog.v(TAG, "run: receive message:" + rspcontent);
            Map<String, String> recvsd_status = getRspMap(rspcontent);
            String sdStatus = recvsd_status.get("SD_STATUS");
            if (!StringUtils.isEmpty(sdStatus)) {
                // OFF gives 2, and any other non-empty value, not just ON, gives 4; the two
                // branches below act on these values.
                dev.status.sdcardState = (sdStatus.equalsIgnoreCase("OFF") ? 2 : 4);
                // Card gone: scheduled formatting is cleared. A running recording is stopped
                // locally; otherwise SD_CARD_STATUS_CHANGED is posted with false.
                if (dev.status.sdcardState == 2) {
                    if (dev.status.formatRegularly) {
                        dev.status.formatRegularly = false;
                    }
                    if (dev.recordInfo.isStarted) {
                        dev.recordInfo.stoped();
                    } else {
                        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.SD_CARD_STATUS_CHANGED, false));
                    }
                    // Removal also clears the emergency cycle-recording flag and posts the same
                    // event the EmerCycleRec branch posts, so listeners of that event see the
                    // change.
                    if (dev.status.emerCycleRec) {
                        dev.status.emerCycleRec = false;
                        EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED, true));
                    }
                } else if (dev.status.sdcardState == 4) {
                    // With a card present, the state is refreshed by sending a presence query and
                    // a record-status query through CameraService; if that module is not
                    // registered, nothing is sent and no event is posted.
                    CameraService service = DalterexSDK.getModule(CameraService.class);
                    if (service != null) {
                        service.cmdSender.sdcardPresentQuery(dev);
                        service.cmdSender.getMediaRecordStatus(dev);
                        // The record-status event is posted only when dev is already marked as
                        // recording.
                        if (dev.recordInfo.isStarted) {
                            EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE, true));
                        }
                    }
                }
            }
        } else if (rspcontent.contains("FormatRegularly")) {
            VLog.v(TAG, "run: receive message:" + rspcontent);
            Map<String, String> recvFmtRegularly = getRspMap(rspcontent);
            String sourceFmtRegularly = recvFmtRegularly.get("FormatRegularly");
            if (!StringUtils.isEmpty(sourceFmtRegularly)) {
                // Only ON, in any letter case, enables it; OFF or any other value disables it. The
                // SD card event is posted with true here, while the removal path posts false.
                dev.status.formatRegularly = sourceFmtRegularly.equalsIgnoreCase("ON");
                EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.SD_CARD_STATUS_CHANGED, true));
            }
        }
        else if (rspcontent.contains("EmerCycleRec")) {
            VLog.v(TAG, "run: receive message " + rspcontent);
            Map<String, String> recvEmerCycleRec = getRspMap(rspcontent);
            String cycleRec = recvEmerCycleRec.get("EmerCycleRec");
            if (!StringUtils.isEmpty(cycleRec)) {
                // Same ON test as the other switches; the change is announced through the
                // battery-value event, not an SD card event.
                dev.status.emerCycleRec = cycleRec.equalsIgnoreCase("ON");
                EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED, true));
            }
        } else if (rspcontent.contains("charge")) {
            VLog.v(TAG, "run: receive message " + rspcontent);
            Map<String, String> recvMap = getRspMap(rspcontent);
            //ON or OFF
            String isOnStr = recvMap.get("charge");
            if (!StringUtils.isEmpty(isOnStr)) {
                // Charging changes post the battery-status event, while level changes post the
                // battery-value event.
                dev.status.isCharging = isOnStr.equalsIgnoreCase("ON");
                EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_BATTARY_STATUS_CHANGED, true));
            }
        } else if (rspcontent.contains("BatteryLevel")) {
            VLog.v(TAG, "run: receive message:" + rspcontent);
            Map<String, String> recvBateryStatus = getRspMap(rspcontent);
            String batteryLevel = recvBateryStatus.get("BatteryLevel");
            if (!StringUtils.isEmpty(batteryLevel)) {
                // The device level counts downward while batteryStatus counts upward, so
                // BatteryLevel=1 becomes 2. A level outside 0 to 3 leaves batteryStatus unchanged,
                // but the event is still posted. A non-numeric value makes Integer.valueOf throw
                // NumberFormatException out of handleData.
                switch (Integer.valueOf(batteryLevel)) {
                    case 3: {//电量很低
                        dev.status.batteryStatus = 0;
                    }
                    break;
                    case 2: {//电量低
                        dev.status.batteryStatus = 1;
                    }
                    break;
                    case 1: {//电量中
                        dev.status.batteryStatus = 2;
                    }
                    break;
                    case 0: {//电量满
                        dev.status.batteryStatus = 3;
                    }
                    break;
                }
                EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED, true));
            }
        }
        else if (rspcontent.contains("Battery2Level")) {
            VLog.v(TAG, "run: receive message:" + rspcontent);
            Map<String, String> recvBateryStatus = getRspMap(rspcontent);
            String batteryLevel = recvBateryStatus.get("Battery2Level");
            if (!StringUtils.isEmpty(batteryLevel)) {
                // Same inverted mapping as the first battery, plus -1, which is kept as -1; for
                // example Battery2Level=0 gives 3.
                switch (Integer.valueOf(batteryLevel)) {
                    case 3: {//电量很低
                        dev.status.battery2Status = 0;
                        break;
                    }
                    case 2: {//电量低
                        dev.status.battery2Status = 1;
                        break;
                    }
                    case 1: {//电量中
                        dev.status.battery2Status = 2;
                        break;
                    }
                    case 0: {//电量满
                        dev.status.battery2Status = 3;
                        break;
                    }
                    case -1: {//第二块电池不存在
                        dev.status.battery2Status = -1;
                        break;
                    }
                }
                EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED, true));
            }
        }
        else if (rspcontent.contains("sd_format")) {
            VLog.v(TAG, "run: receive message:" + rspcontent);
            Map<String, String> recvMap = getRspMap(rspcontent);
            // Status 0 sets sdcardState to 0 and any other value sets 99; a reply without a status
            // line makes get return null, and the call then throws NullPointerException.
            if (recvMap.get("status").equalsIgnoreCase("0")) {
                dev.status.sdcardState = 0;
            } else {
                dev.status.sdcardState = 99;
            }
        }
        else if (rspcontent.indexOf("set_stream=") != -1) {
            VLog.v(TAG, "receiveContent:" + rspcontent);
            // Handled only when camOnlineOptions has exactly three slots; otherwise the message is
            // logged and dropped without an event.
            if (dev.params.camOnlineOptions != null && dev.params.camOnlineOptions.length == 3) {
                // Everything after the first '=' is the value, so set_stream=trd_out gives
                // trd_out.
                String val = rspcontent.substring(rspcontent.indexOf('=') + 1);
                int oldindex = dev.params.camNumIndex;
                // f and sec_out both mark slot 1 offline. If that slot was the selected camera,
                // the selection falls back to slot 0 and camNeedSwitchByPlugin is set; trd_out
                // does the same for slot 2.
                if (val.equalsIgnoreCase("f") || val.equalsIgnoreCase("sec_out")) {
                    dev.params.camOnlineOptions[1] = false;
                    if (oldindex == 1) {
                        dev.params.camNumIndex = 0;
                        dev.params.camNeedSwitchByPlugin = true;
                    }
                } else if (val.equalsIgnoreCase("b") || val.equalsIgnoreCase("sec_in")) {
                    dev.params.camOnlineOptions[1] = true;
                } else if (val.equalsIgnoreCase("trd_out")) {
                    dev.params.camOnlineOptions[2] = false;
                    if (oldindex == 2) {
                        dev.params.camNumIndex = 0;
                        dev.params.camNeedSwitchByPlugin = true;
                    }
                } else if (val.equalsIgnoreCase("trd_in")) {
                    dev.params.camOnlineOptions[2] = true;
                }
                // Posted for every value, including ones that matched no case, with the raw value
                // string as payload.
                EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEV_CAM_NUM_STATUS_CHANGED, val));
            }
        }
        else {
            // anything else is treated as GPS data
            Gnrmc gpsData = new Gnrmc("SP:MSTARUDP," + rspcontent, lastData);
            // A fix needs both the reading's own validity and MapUtils' continuity check.
            if (gpsData.isGpsDataVaild() && MapUtils.checkLiveContinuousGpsVaild(gpsData))
                gpsFix = true;
            // Satellite count changes are announced whether or not this reading has a fix; an
            // unchanged count posts nothing here.
            if (dev.status.gpsStatus != gpsData.starNum) {
                dev.status.gpsStatus = gpsData.starNum;
                EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_GPS_PLUGIN_STATUS_CHANGED, dev.status.gpsStatus));
                // transfer the gps_data to interface
                EventBus.getDefault().post(new PhoneEventBusMsg<>(PhoneEventBusMsg.GPS_SIGNAL_CHANGE, gpsData));
            }
            // Only a fixed reading becomes lastData and is posted as a position update.
            if (gpsFix) {
                lastData = gpsData;
                EventBus.getDefault().post(new CameraEBusMsg<Gnrmc>(CameraEBusMsg.DEVICE_GPS_CHANGED, gpsData));
            }
        }
    }

    @Override
    public void handleData(AsynRspMsg asynRspMsg) {

    }

    @Override
    public void handleDataException(int errCode) {
        VLog.e(TAG, "udp socket errcode:" + errCode);
    }

    //Used to split the response
    private Map<String, String> getRspMap(String rsp) {
        Map<String, String> map = new HashMap<>();
        String[] arr = rsp.split("\n");
        for (int i = 0; i < arr.length; i++) {
            String[] ss = arr[i].split("=");
            if (ss.length == 2) map.put(ss[0], ss[1]);
        }
        return map;
    }
}
