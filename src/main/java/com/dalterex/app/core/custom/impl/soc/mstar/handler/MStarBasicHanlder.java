/*
 * Builds parameter text for basic commands and routes basic replies to the device record or the
 * shared helper. Setting the date sends the phone's current local time as one "$"-separated
 * string. On replies without a fault, the model query updates the device id, while mailbox and
 * base-info replies go to the helper chosen in MStarAbsHandler.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.util.GregorianCalendar;
import java.util.Map;

public class MStarBasicHanlder extends MStarAbsHandler {
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        Device mDevice = (Device) sendMsg.device;
        switch (api) {
            case Basic_Device_SetDate:
                String dateStr = null;
                // A new GregorianCalendar holds the current time in the default time zone and
                // locale.
                GregorianCalendar ca = new GregorianCalendar();
                int year = ca.get(GregorianCalendar.YEAR);
                // Calendar months count from 0, so 1 is added to send 1 for the first month.
                int month = ca.get(GregorianCalendar.MONTH ) + 1 ;
                int date = ca.get(GregorianCalendar.DATE);
                int hour = ca.get(GregorianCalendar.HOUR_OF_DAY);
                int minute = ca.get(GregorianCalendar.MINUTE);
                int second = ca.get(GregorianCalendar.SECOND);
                // Zero-padded fields in year, month, day, hour, minute, second order, e.g. hour 9
                // and minute 5 appear as "09$05".
                dateStr = String.format("%04d$%02d$%02d$%02d$%02d$%02d", year, month, date, hour, minute, second);
                return dateStr;
        }

        // Only the date command gets a detail string; every other API gets "".
        return "";
    }


    @Override
    public void handleMailMsg(Device mDevice, Object mailObj, Object extraObj) {

    }

    public void handleSynMsg(AbsApi api, RspMsg rspMsg) {
        if (rspMsg.faultNo != 0) {
            return;
        }
        if (rspMsg.dataMap == null ) {
            return;
        }
        Map<String,String> dataMap = rspMsg.dataMap;
        Device mDevice = (Device) rspMsg.device;
        switch (api) {
            case Basic_GetModel:
                // The key is lower-cased before lookup, so this reply's map is expected to store
                // its keys in lower case.
                String mstarDeviceType = rspMsg.dataMap.get("Camera.Menu.DeviceType".toLowerCase());
                // A null or empty type leaves the previously stored id unchanged.
                if (!StringUtils.isEmpty(mstarDeviceType)) {
                    mDevice.mstarDeviceid = mstarDeviceType;
                }
                break;
            case Basic_Msg_MailBox:
            // Both mailbox variants are parsed the same way by the helper.
            case Basic_Msg_MailBox_2:
                getHelper(mDevice).handleMailBox(mDevice, dataMap);
                break;
            case Basic_Device_GetBaseinfo:
                getHelper(mDevice).handleBaseInfo(mDevice, dataMap);
                break;
        }
    }
}
