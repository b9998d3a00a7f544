/*
 * Applies binary socket messages from the device to the Device model, choosing a handler by the
 * message's command id. Product info and model payloads update the device's version, MAC-based
 * uuid, model, brand and name. The storage reply fills in capacity and free space, and the
 * disconnect notice is passed on to the camera module.
 */
package com.dalterex.app.core.custom.impl.soc.nello.hanlder;

import com.dalterex.app.core.custom.impl.soc.SocUtils;
import com.dalterex.app.core.custom.impl.soc.nello.NelloMgr;
import com.dalterex.app.core.custom.impl.soc.nello.NelloUtils;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.model.NelloRspMsg;

public class NelloSocketHandleHelper {
    private static final String TAG = "NelloSocketHandleHelper";

    /**
     * Messages with no payload return before the switch, except the disconnect notice. cmdId is
     * narrowed to int for the switch.
     */
    public void handleSynMsg(final Device device, final NelloRspMsg msg) {
        if (msg.payloadLength <= 0 && (int)msg.cmdId != 0x11111113) {
            return;
        }
        switch ((int)msg.cmdId) {
            case 0x0001: // product info
                handleProductInfo(device, msg.paramPayload);
                break;
            case 0x0002: // device model
                handleDeviceModel(device, msg.paramPayload);
                break;
            case 0x3004: // recording stopped
                device.recordInfo.stoped();
                break;
            case 0x8008: // storage capacity and free space
                // Capacity fields are read only from a successful reply, so a failed one leaves
                // the old values in place.
                if (!msg.isSuccess()) {
                    break;
                }
                byte[] bytes = msg.paramPayload;
                // Two 8-byte values are read at offsets 1 and 9, so a usable payload spans at
                // least 17 bytes; byte 0 is not read here.
                device.sdCapacity = CommonUtil.byte8ToLong(bytes, 1);
                device.params.sdFree = CommonUtil.byte8ToLong(bytes, 9);
                break;
            case 0x11111113: // device disconnected
                DalterexSDK.getModule(CameraService.class).deviceDisconnect(device);
                break;
            default:
                break;
        }
    }

    public void handleProductInfo(final Device device, final byte[] info) {
        // The layout is fixed: 2 type bytes at offset 0, 4 date bytes at 2, 2 version bytes at 6
        // and 6 MAC bytes at 8, so info must hold at least 14 bytes.
        String productType = NelloUtils.bytes2HexString(info, 0, 2);
        String producyDate = NelloUtils.bytes2HexString(info, 2, 4);
        String firmwareVersion = "v" + NelloUtils.toVerString(info, 6, 2);
        String macAddr = NelloUtils.bytes2HexString(info, 8, 6);
        VLog.v(TAG, "type:" + productType + ",make date:" + producyDate
                + ", fw version:" + firmwareVersion + ",mac:" + macAddr);

        if (!StringUtils.isEmpty(firmwareVersion)) {
            device.version = firmwareVersion;
        }
        if (!StringUtils.isEmpty(macAddr)) {
            // The MAC becomes both the manager's shared devMac and this device's uuid.
            NelloMgr.getInstance().devMac = macAddr;
            device.devUuid = macAddr;
        }
    }


    public void handleDeviceModel(final Device device, final byte[] info) {
        // The bytes are decoded with the platform default charset.
        String model = new String(info);
        if (!StringUtils.isEmpty(model)) {
            device.model = new String(info);
            device.brand = "nello";
            // The startsWith check keeps repeated model messages from stacking prefixes, and the
            // device is saved only when its name changes. With model "X1" and name "cam", the name
            // becomes "X1-cam" once.
            if(!device.deviceName.startsWith(model)){
                device.deviceName = model + "-" + device.deviceName;
                DalterexSDK.getModule(CameraService.class).devDao.save(device);
            }
            // The uuid is refreshed for every non-empty model, whether or not the device was
            // renamed.
            SocUtils.updateDevUUID(device, true);
        }
    }
}
