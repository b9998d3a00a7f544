/*
 * Builds argument strings for basic device commands and passes successful base-info replies to a
 * HisiBasicHelper. Setting the date sends the phone's current local time, logon and logout send
 * the app IP stored on the device, and other apis send an empty string.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon.hanlder;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.hilicon.helper.HisiBasicHelper;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.JsonRspMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.util.GregorianCalendar;
import java.util.Map;

public class HisiBasicHanlder extends HisiAbsHandler {
    private HisiBasicHelper helper = new HisiBasicHelper();

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        String dataStr = "";
        final Device device = (Device) sendMsg.device;
        switch (api) {
            case Basic_Device_SetDate:
                // A new GregorianCalendar holds the current time in the default zone; the 14-digit
                // result is year, month, day, hour, minute and second, with MONTH plus one because
                // calendar months start at zero.
                GregorianCalendar calendar = new GregorianCalendar();
                dataStr = String.format("%04d%02d%02d%02d%02d%02d", calendar.get(GregorianCalendar.YEAR),
                        calendar.get(GregorianCalendar.MONTH) + 1, calendar.get(GregorianCalendar.DAY_OF_MONTH),
                        calendar.get(GregorianCalendar.HOUR_OF_DAY), calendar.get(GregorianCalendar.MINUTE),
                        calendar.get(GregorianCalendar.SECOND));
                break;
            case Basic_Auth_Logout:
            case Basic_Auth_Logon:
                // sendMsg.device must be a non-null Device here, or the field read throws.
                dataStr = device.appIp;
                break;
            default:
                break;
        }
        return dataStr;
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
        // Only successful JSON replies that carry data are handled; everything else is dropped.
        if (rspMsg instanceof JsonRspMsg && rspMsg.faultNo == 0) {
            JsonRspMsg jsonMsg = (JsonRspMsg) rspMsg;
            if (jsonMsg.dataMap == null) {
                return;
            }
            final Map<String, String> dataMap = jsonMsg.dataMap;
            final Device device = (Device) rspMsg.device;

            switch (api) {
                case Basic_Device_GetBaseinfo:
                    helper.handleBaseInfo(device, dataMap);
                    break;
                default:
                    break;
            }

        }
    }

}
