package com.dalterex.app.core.modules.camera;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.List;

/**
 * Device-level operations of the camera module: the stored device list, discovery on the current
 * Wi-Fi, connecting and disconnecting, and the session heartbeat. CameraService implements it.
 */
public interface ICameraSevice {

    /**
     * 已保存的设备列表
     */
    List<Device> getDeviceList();

    /**
     * 最近一次连接过的设备
     */
    Device getLastConnectedDev();

    /**
     * 手机当前是否连在该设备的Wi-Fi上
     */
    boolean isDeviceNetworkConnected(String deviceSSID);

    /**
     * 发现设备: dev 为 null 时按当前网络探测, 否则按 dev 的类型探测
     */
    Device deviceDiscover(Device dev);

    /**
     * 连接设备
     */
    void deviceConnect(Device dev);

    /**
     * 断开设备
     */
    void deviceDisconnect(Device dev);

    /**
     * 删除设备
     */
    void deviceDelete(Device dev);

    /**
     * 开启/关闭当前连接设备的心跳
     */
    void setHearbeatEnable(boolean enable);

    /**
     * 开启/关闭指定设备的心跳
     */
    void setHearbeatEnable(Device dev, boolean enable);
}
