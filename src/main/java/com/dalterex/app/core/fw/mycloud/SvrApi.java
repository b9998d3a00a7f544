package com.dalterex.app.core.fw.mycloud;

public class SvrApi {
    public static String APPGW_DEBUG = "https://api.cloud-gateway.example:8443";
    public static String APPGW_RELEASE = System.getProperty("dalterex.cloud.url", "https://api.cloud-gateway.example:8443");

    /**
     * Built once from APPGW_RELEASE, the system property dalterex.cloud.url when it is set, when the
     * class loads. Reassigning the public fields afterward does not change the final URLs below.
     */
    public static String API_RES = APPGW_RELEASE + "/res";
    public static String API_IOT = APPGW_RELEASE + "/iot";

    //resource
    public static final String QUERY_AD_SUPPORT = API_RES + "/api/v1/resskin/check";

    //iot
    public static final String QUERY_VERSION = API_IOT + "/api/v1/version/check";

    public static final String FEEDBACK_ADD = API_IOT + "/api/v2/feedback/add";
    /**
     * {0} and {1} are placeholders for the catalog and the language.
     */
    public static final String FEEDBACK_TYPES = API_IOT + "/api/v2/feedback/list/types?catalog={0}&language={1}";

    public static final String PUSH_TERMINAL_DEVICE = API_IOT + "/api/v1/dev/add";
    public static final String PUSH_TERMINAL_CLIENT = API_IOT + "/api/v1/client/mobile/add";
    public static final String DEVICE_LOGO = API_IOT + "/api/v1/dev/logo/{0}";
    public static final String LOG_UPLOAD = API_IOT + "/api/v1/log/upload";


}
