/*
 * Holds static key and app-ID string constants for third-party SDK setup.
 */
package com.dalterex.app.ui.fw;

public class SdkKey {

    public static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
    public  static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";


}
