/*
 * Supplies the default device-side feature answers for one connected camera, built around the
 * Device passed to the constructor. Two answers, wide dynamic range and GPS preview, are read from
 * the device's params and status on every call, so they follow changes to those objects. Most
 * other answers return public boolean fields that callers can change after construction. The
 * remaining answers are fixed constants. Calling the two live checks with a null device, params or
 * status throws NullPointerException.
 */
package com.dalterex.app.core.custom.function;

import com.dalterex.app.core.modules.camera.model.Device;

public class DftDevSupportFunctions implements IDevFunctions {

    // 部分属性初始化值
    public boolean isCanModifyWifiName = false;
    /**
     * Each isCan field is read fresh by its matching isSupport method, so assigning it after
     * construction changes the answer at once.
     */
    public boolean isCanModifyWifiPwd = false;
    public boolean isCanFormatSdcard = true;
    public boolean isCanResetDevice = false;
    public boolean isCanDisplayFwVer = true;
    public boolean isCanSetVoltageLevel = false;
    public boolean isCanDelRemoteFile = true;
    public boolean isCanRecCtrl = true;
    public boolean isCanMutilThreadCmdSend = false;
    public boolean isCanLockDevVideo = false;
    public boolean isSupportPhotoRes = true;
    public boolean isSupportPowerOffDelay = true;

    /**
     * Public and not final, so the two live checks always read whichever Device is assigned at the
     * moment of the call.
     */
    public Device device;

    public DftDevSupportFunctions(Device device) {
        this.device = device;
    }

    @Override
    public boolean isSupportVideoWideDynamic() {
        // Any value of 0 or above means supported. For example, 0 gives true, while -1 or any
        // lower value gives false.
        return device.params.wdrSwitch > -1;
    }

    @Override
    public boolean isSupportGpsPreview() {
        // Only exactly -1 means unsupported, so -2 still gives true. This differs from the
        // wide-dynamic test above, which rejects every negative value.
        return device.status.gpsStatus != -1;
    }

    @Override
    public boolean isSupportModifyWifiName() {
        // Returns the field, so it is false unless isCanModifyWifiName has been set after
        // construction.
        return isCanModifyWifiName;
    }

    @Override
    public boolean isSupportModifyWifiPassword() {
        return isCanModifyWifiPwd;
    }

    @Override
    public boolean isSupportSDCardFormat() {
        return isCanFormatSdcard;
    }

    @Override
    public boolean isSupportVoltageLevel() {
        return isCanSetVoltageLevel;
    }

    @Override
    public boolean isSupportReset() {
        return isCanResetDevice;
    }

    @Override
    public boolean isSupportDevVersion() {
        return isCanDisplayFwVer;
    }

    @Override
    public boolean isSupportMutilThreadCmdSend() {
        return isCanMutilThreadCmdSend;
    }

    @Override
    public boolean isSupportPlaybackThumb() {
        return false;
    }

    @Override
    public boolean isSupportSeekbarPlayback() {
        return false;
    }

    @Override
    public boolean isSupportMutilThreadDownload() {
        return false;
    }

    @Override
    public boolean isSupportSuperSpeedDownload() {
        return false;
    }

    @Override
    public boolean isSupportGetSDCardDetial() {
        return false;
    }

    @Override
    public boolean isSupportDelRemoteFile() {
        return isCanDelRemoteFile;
    }

    @Override
    public int previewType() {
        // Always gives the RTSP constant (0) and never PREVIEW_PROTOCOL_DIRECT, whatever the
        // device.
        return IDevFunctions.PREVIEW_PROTOCOL_RTSP;
    }

    @Override
    public int mailMsgType() {
        // Fixed at 0 for every device and never read from the Device.
        return 0;
    }

    @Override
    public boolean isSupportRecCtrl() {
        return isCanRecCtrl;
    }

    @Override
    public boolean isSupportDevAbout() {
        return false;
    }

    @Override
    public boolean isSupportEdogRadar() {
        return false;
    }

}
