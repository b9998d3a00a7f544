/*
 * Receives device status replies and passes each data map to the shared helper for battery,
 * version, GPS position and SD card parsing. getSendCmdDetail adds no parameters for any device
 * command. Replies with a fault or without a data map are dropped before dispatch, and both
 * battery cases are skipped when the app's feature flags turn battery info off.
 */
package com.dalterex.app.core.custom.impl.soc.mstar.handler;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.util.Map;

public class MStarDevHanlder extends MStarAbsHandler {
    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        Device mDevice = (Device) sendMsg.device;
        switch (api) {

        }
        
        // Every device API gets an empty detail string.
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
            case DEV_GET_BATTERY_STATUS:
                // With battery display turned off in the app functions, the reply is not parsed
                // and the device keeps its previous battery values.
                if (AppLib.getInstance().funcMgr.appFunctions.isShowBatteryInfo()) {
                    getHelper(mDevice).handleBattery(mDevice, dataMap);
                }
                break;

            case DEV_GET_BATTERY2_STATUS:
                if (AppLib.getInstance().funcMgr.appFunctions.isShowBatteryInfo()) {
                    getHelper(mDevice).handleBattery2(mDevice, dataMap);
                }
                break;
            case DEV_GET_VERSION:
                getHelper(mDevice).handleDevVersion(mDevice, dataMap);
                break;
            case DEV_GET_REALTIME_GPS_POS:
                getHelper(mDevice).handleDevGpsPosition(mDevice, dataMap);
                break;
            case DEV_SDCARD_STATUS_QUERY:
            // Both SD card queries share one parser, so their replies must use the same map
            // layout.
            case DEV_SDCARD_STATUS_QUERY1:
                getHelper(mDevice).handleSdcardStatus(mDevice, dataMap);
                break;
        }
    }
}
