package com.dalterex.app.core.modules.base;

public final class DalterexConstant {

    public static final String SDK_VERSION = "v1.0.0.1";

    public static final int SDK_TYPE_ANDROID = 0;

    /**
     * Android's media scanner skips a directory that contains a file with this name.
     */
    public static final String SHUN_ALBUM_TAG = ".nomedia";

    /**
     * Appended to the package name to form the preferences file name, e.g. package p gives p +
     * "_dalterex_params".
     */
    public static final String SHARED_PREFERENCES_NAME = "_dalterex_params";

    /**
     * These are the keys of DalterexSDK's service map.
     */
    public static final String MODULE_PHONE = "module_phone";
    public static final String MODULE_CAMERA = "module_camera";
    public static final String MODULE_ALBUM = "module_album";
    public static final String MODULE_MSGER = "module_msger";
    public static final String MODULE_CLOUD = "module_cloud";
    public static final String MODULE_UPDATE = "module_update";
    public static final String MODULE_CUSTOM = "module_custom";
    public static final String MODULE_CONFIG = "module_config";
    public static final String MODULE_ACCOUNT = "module_account";
    public static final String MODULE_MEDIA = "module_media";
}
