package com.dalterex.app.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;

import com.dalterex.app.core.custom.impl.soc.SocConstant;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.utils.VPlayerUtil;

import java.util.List;

public class SystemUtils {

    private static final String TAG = "SystemUtils";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Real screen size in pixels; see {@link VPlayerUtil#getDisplaySize(Context)}.
     */
    public static DisplayMetrics getDisplaySize(Context context) {
        return VPlayerUtil.getDisplaySize(context);
    }

    /**
     * True when this app's process is not in the foreground (no visible activity), e.g. after the
     * user pressed Home. False when the state cannot be read.
     */
    public static boolean isAppSentToBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            int myPid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == myPid) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "isAppSentToBackground", e);
        }
        return false;
    }

    /**
     * The gateway the Wi-Fi DHCP lease names, as a dotted IP such as "192.168.1.254"; the camera
     * is the access point the phone is connected to. "" when there is no Wi-Fi lease. When the
     * camera address setting (SocConstant.CAMERA_ADDR, host:port) names that gateway, the setting
     * is returned, so the camera is reached at its port.
     */
    public static String guessDeviceIP(Context context) {
        try {
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr == null) {
                return "";
            }
            DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
            if (dhcpInfo == null || dhcpInfo.gateway == 0) {
                return "";
            }
            String gateway = intToIp(dhcpInfo.gateway);
            String camera = SocConstant.CAMERA_ADDR;
            return camera != null && camera.startsWith(gateway + ":") ? camera : gateway;
        } catch (Exception e) {
            VLog.e(TAG, "guessDeviceIP", e);
        }
        return "";
    }

    /**
     * The phone's own Wi-Fi IP address as a dotted string, "" when it has none.
     */
    public static String getAppIpWhenConnectDevice(Context context) {
        try {
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr == null) {
                return "";
            }
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
                return intToIp(wifiInfo.getIpAddress());
            }
            DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
            if (dhcpInfo != null && dhcpInfo.ipAddress != 0) {
                return intToIp(dhcpInfo.ipAddress);
            }
        } catch (Exception e) {
            VLog.e(TAG, "getAppIpWhenConnectDevice", e);
        }
        return "";
    }

    /**
     * WifiManager keeps IPv4 addresses as little-endian ints: the lowest byte is the first
     * octet.
     */
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
