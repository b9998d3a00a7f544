/*
 * Describes a device: which API family it uses (one of the ten DEV_API_TYPE constants, defaulting
 * to DEV_API_TYPE_XX = 0), a session string, its network address, and the command and audio/video
 * data ports. The ports default to the NetworkContast values. The address is protected with only a
 * getter, so it is set by subclasses or by code in the same package.
 */
package com.dalterex.libs.transport.model;

import com.dalterex.libs.transport.constant.NetworkContast;

import java.net.InetAddress;

public class Terminal {
    public static final int DEV_API_TYPE_XX = 0;
    public static final int DEV_API_TYPE_NVT = 1;
    public static final int DEV_API_TYPE_MSTAR = 2;
    public static final int DEV_API_TYPE_HISILICON = 3;
    public static final int DEV_API_TYPE_JIELI = 4;
    public static final int DEV_API_TYPE_NELLO = 5;
    public static final int DEV_API_TYPE_ALLWIN = 6;
    public static final int DEV_API_TYPE_GOPLUS = 7;
    public static final int DEV_API_TYPE_ICATCH = 8;
    public static final int DEV_API_TYPE_HUIYING = 9;

    public int devApiType = DEV_API_TYPE_XX;

    public String session;

    protected InetAddress intetAddr = null;

    public int cmdPort = NetworkContast.ctrlPort;
    public int avDataPort = NetworkContast.avDataPort;

    public InetAddress getInetAddress() {
        return intetAddr;
    }

}
