/*
 * Groups a cellular and a Wi-Fi Network handle with a flag that is false by default.
 */
package com.dalterex.app.core.modules.base.model;

import android.net.Network;

/**
 * 网络连接配置
 */
public class NetworkConfig {
    public Network cellular;
    public Network wifi;
    public boolean isInternetWifi = false;
}
