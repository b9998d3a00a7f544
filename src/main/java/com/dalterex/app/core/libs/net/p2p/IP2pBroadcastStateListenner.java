package com.dalterex.app.core.libs.net.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;

import java.util.Collection;

/**
 * <p></p>
 * <p>
 *     p2pBroadcast广播接收器的事件状态监听器
 * </p>
 */
public interface IP2pBroadcastStateListenner {

    /**
     * <p>功能描述：wifip2p功能可用状态</p>
     *
     * 参数 1.boolean isWifiP2pEnabled
     * 返回值 void
     */
    void wifiP2pEnabled(boolean isWifiP2pEnabled);

    /**
     * <p>功能描述：P2P连接状态发生变化</p>
     *
     * 参数 1.boolean connected：是否连接上
     *      2.info WifiP2pInfo：返回p2p连接信息
     * 返回值 void
     */
    public void connectionChanged(boolean connected, WifiP2pInfo info);
    /**
     * <p>功能描述：p2p设备列表发生变化</p>
     *
     * 参数 1.Collection<WifiP2pDevice> devices:变化后的p2p设备
     * 返回值 void
     */
    void peersChanged(Collection<WifiP2pDevice> devices);

    /**
     * <p>功能描述：当前设备信息发生变化</p>
     *
     * 参数 1.device:WifiP2pDevice当前发生变化的设备
     * 返回值 void
     */
    void thisDeviceChanged(WifiP2pDevice device) ;

    /**
     * <p>功能描述：网络断开连接时调用</p>
     *
     * 参数
     * 返回值 void
     */
    void onDisconnection() ;
}
