package com.dalterex.app.core.modules.base.model;

import java.util.Arrays;
import java.util.Locale;

/**
 * The running app as ConfigMgr sees it: package, version name, the UI languages this build
 * offers ("ll_CC" entries, the first is the fallback) and the locale in use.
 */
public class AppInfo {

    public String appPackage;
    public String appVersion;
    public String[] supportLanguages;
    public Locale curLocale;

    @Override
    public String toString() {
        return "AppInfo{" +
                "appPackage='" + appPackage + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", supportLanguages=" + Arrays.toString(supportLanguages) +
                ", curLocale=" + curLocale +
                '}';
    }
}
