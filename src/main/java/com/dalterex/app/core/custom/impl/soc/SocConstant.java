/*
 * Network defaults for each camera chip family: device addresses, HTTP path prefixes, RTSP
 * suffixes, socket ports, firmware upload templates and detection URLs. Strings containing %s are
 * templates that callers fill with a host through String.format. The detector URLs that are
 * already formatted were built once at class load from the fixed addresses. The MStar address
 * alone can be overridden by the mufu.camera system property and can also be reassigned at
 * runtime.
 */
package com.dalterex.app.core.custom.impl.soc;

import tortenia.com.GPCamLib.CamWrapper;

public class SocConstant {
    public static final String DEFAULT_DEV_IP = "192.168.1.1";

    /**
     * MStar command URLs add this prefix and then an action with its properties, as
     * getMstarDetectUrl shows.
     */
    public static final String HTTP_URL_PRE_MSTAR = "/cgi-bin/Config.cgi?action=";
    public static final String RTSP_URL_SUFFIX_MSTAR_V1 = "/liveRTSP/v1";
    public static final String RTSP_URL_SUFFIX_MSTAR = "/liveRTSP/av4";
    public static final String RTSP_URL_SUFFIX_MSTAR_HP_V3 = "/liveRTSP/v3";
    /**
     * The camera's address as host:port, from the system property mufu.camera; null when it is not
     * set. When set it replaces both MStar addresses below (URLs are built as "http://" + address).
     */
    public static final String CAMERA_ADDR = System.getProperty("mufu.camera");
    /**
     * CAMERA_ADDR must stay declared above these two fields, because static initializers run in
     * textual order and a forward reference here would not compile.
     */
    public static String DFT_IPADDR_NPD_1 = CAMERA_ADDR != null ? CAMERA_ADDR : "192.72.1.1";
    public static String DFT_IPADDR_NPD_2 = CAMERA_ADDR != null ? CAMERA_ADDR : "192.168.1.1";
    /**
     * Copies NPD_1's value at class load, so reassigning DFT_IPADDR_NPD_1 later does not change
     * this field; assign it directly to redirect MStar requests.
     */
    public static String dft_ipaddr_mstar=DFT_IPADDR_NPD_1;
    /**
     * Callers put the device host into %s; this template and UPDATE_URI_NVT are only patterns, not
     * working addresses.
     */
    public static final String UPDATE_URI_NPD = "http://%s/cgi-bin/FWupload.cgi";

    public final static String HTTP_URL_PRE_NVT = "/?";
    public static final String UPDATE_URI_NVT = "http://%s/FW96655A.bin";
    public static final String DFT_IPADDR_NVT = "192.168.1.254";
    public static final String RTSP_URL_SUFFIX_NVT = "/xxxx.mov";
    public static final String DFT_WIFI_PWD_NVT = "1234567890";

    /**
     * These path fragments are not final, so code can change them at runtime.
     */
    public static String NVT_IMG_PATH_FRAGMENT = "/CARDV/PHOTO/";
    public static String NVT_VIDEO_PATH_FRAGMENT = "/CARDV/MOVIE/";
    public static String NVT_TRACK_PATH_FRAGMENT = "/GPSdata/";
    public static final String RTSP_URL_SUFFIX_HUIYING = "/live/ch00_";
    public static final String DFT_IPADDR_HUIYING = "192.168.201.1";
    public static final String HTTP_URL_PRE_HUIYING = "/?cmd=";

    public static final String HTTP_URL_PRE_HISILICON = "/cgi-bin/hisnet/";
    public static final String DFT_IPADDR_Hisilicon = "192.168.0.1";
    public static final int MAIL_SOCKET_PORT_NVT = 3333;
    public static final String DFT_HTTP_PORT_JIELI = "8080";
    public static final String RTSP_URL_SUFFIX_JIELI = "/264_pcm_rt/XXX.sd";
    public static final int CMD_SOCKET_PORT_JIELI = 3333;
    public static final String DFT_IPADDR_JIELI = "192.168.1.1";
    public static final String HTTP_URL_PRE_ALLWIN = "/api/";
    public static final int DFT_HTTP_PORT_ALLWIN = 8082;
    public static final String DFT_IPADDR_ALLWIN = "192.168.10.1";

    public static final String HTTP_URL_PRE_NELLO = "/ini.htm?cmd=";
    public static final String RTSP_URL_SUFFIX_NELLO = "/livesubstream.h264";
    public static final String DFT_IPADDR_NELLO = "192.168.1.1";
    public static final int MAIL_SOCKET_PORT_ALLWIN = 9999;


    public static final int MAIL_SOCKET_SERVER_PORT_SPORT_CAMERA_HISILICON = 9000;
    public static final int MAIL_SOCKET_SERVER_PORT_DRIVING_RECORD_HISILICON = 9002;

    /**
     * Formatted once at class load with the fixed NVT address, so changing addresses at runtime
     * does not affect it.
     */
    public static final String DETECTOR_URL_NVT = String.format("http://%s/?custom=1&cmd=3029", DFT_IPADDR_NVT);
    public static final String DETECTOR_URL_NVT_LOGINOUT = String.format("http://%s/?custom=1&cmd=3035", DFT_IPADDR_NVT);
    /**
     * Left as a template, unlike its neighbours, so the Hisilicon host is supplied when the URL is
     * used.
     */
    public static final String DETECTOR_URL_HISILICON = "http://%s/cgi-bin/hisnet/getwifi.cgi?";
    /**
     * The int port is formatted with %s, which yields its decimal text after the host and a colon.
     */
    public static final String DETECTOR_URL_ALLWIN = String.format("http://%s:%s/api/getdeviceinfo/?custom=1&cmd=2001", DFT_IPADDR_ALLWIN, DFT_HTTP_PORT_ALLWIN);
    public static final String DETECTOR_URL_HUIYING = String.format("http://%s/?cmd=302&param=network_ap", DFT_IPADDR_HUIYING);
    public static final int CTP_TCP_PORT = 3333;

    /**
     * Timeouts are in milliseconds: 10 seconds to connect and 5 seconds per read.
     */
    public static final int MAIL_SOCKET_CONN_TIME_OUT = 10 * 1000;
    public static final int MAIL_SOCKET_READ_TIME_OUT = 5 * 1000;

    /**
     * Taken from the GPCamLib wrapper rather than written as a literal.
     */
    public static final String DFT_IPADDR_GOPLUS = CamWrapper.COMMAND_URL;

    /**
     * Built on each call from the current dft_ipaddr_mstar, so an address assigned at runtime is
     * picked up, and the URL asks the camera for its Wi-Fi AP SSID.
     */
    public static String getMstarDetectUrl() {
        return "http://" + dft_ipaddr_mstar + HTTP_URL_PRE_MSTAR + "get&property=Net.WIFI_AP.SSID";
    }
}
