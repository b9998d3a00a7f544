/*
 * Wraps one SharedPreferences file in static helpers where the key's suffix picks the stored type.
 * For example, a key ending in "_tagboolean" goes through getBoolean or putBoolean. init must run
 * before getParam or setParam, because params stays null until then. A key with none of the known
 * suffixes makes getParam return defVal and makes setParam write nothing, though it still calls
 * apply.
 */
package com.dalterex.app.core.fw.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class VParams {
    /**
     * This key ends in "_tagboolean", so it is a separate entry from APP_LAST_VERSION even though
     * the two share a prefix.
     */
    public static final String TEST_DATA_PUT = "app_last_version_tagboolean";

    public static final String APP_POLICY_AGREE = "APP_POLICY_AGREE_tagboolean";

    public static final String APP_HARD_DECODE_SUPPORT = "app_hard_decode_support_tagstring";
    public static final String APP_FEEDBACK_ITME = "APP_FEEDBACK_ITME_tagstring";
    public static final String ANDROID_ID = "my_android_id_tagstring";
    public static final String APP_LAST_VERSION = "app_last_version_tagstring";
    public static final String APP_LAST_TESTTOOL_MODEL = "app_last_testtool_model_tagstring";
    public static final String APP_POLICY_HASNEW = "app_policy_hasnew_tagboolean";

    public static final String NEED_GUIDE_RESET_ACCOUNT = "need_guide_reset_account_tagboolean";

    public static final String NEED_GUIDE_ADD_CAMERA ="need_guide_add_camera_tagboolean";

    public static final String NEED_GUIDE_INTO_CAMERA_ALBUM = "need_guide_into_camera_album_tagboolean";

    /**
     * 运动数据界面 地图开关
     */
    public static final String SPORT_DATA_MAP_SWITCH = "sport_data_map_switch_tagboolean";


    public static final String SPORT_DATA_OSD_SWITCH = "sport_data_osd_switch_tagboolean";
    /**
     * 应用语言
     */
    public static final String APP_LOCAL_LANGUAGE = "app_local_language_tagstring";
    /**
     * 跟随系统
     */
    public static final String APP_LOCAL_FOLLOW_SYSTEM = "app_local_follow_system_tagint";
    /**
     * 应用国家
     */
    public static final String APP_LOCAL_COUNTRY = "app_local_country_tagstring";

    public static final String APP_LAST_LOCATION = "app_last_location_tagstring";

    public static final String PERMISSION_DENY_STORAGE = "permission_deny_storage_taglong";
    public static final String PERMISSION_DENY_LOCATION = "permission_deny_location_taglong";

    /**
     * No suffix is the ending of another, so the order of the endsWith checks below never changes
     * which branch a key takes.
     */
    private static final String DATA_STRING = "_tagstring";
    private static final String DATA_LONG = "_taglong";
    public static final String DATA_INT = "_tagint";
    private static final String DATA_BOOLEAN = "_tagboolean";
    private static final String DATA_FLOAT = "_tagfloat";
    private static final String DATA_SET = "_tagset";

    private static SharedPreferences params;

    /**
     * Only the first call takes effect. Later calls, including ones with a different spName, are
     * ignored.
     */
    public static void init(Context ctx, String spName) {
        if (params == null) {
            params = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
        }
    }

    /**
     * defVal must be the boxed type that matches the suffix. getParam(APP_POLICY_AGREE, false)
     * calls getBoolean, while passing 0 for that key throws ClassCastException. A null defVal for
     * a boolean, int, long or float key throws NullPointerException when it is unboxed.
     */
    public static <T> T getParam(String key, T defVal) {
        Object resVal = defVal;
        if (key.endsWith(DATA_BOOLEAN)) {
            resVal = params.getBoolean(key, (Boolean) defVal);
        } else if (key.endsWith(DATA_INT)) {
            resVal = params.getInt(key, (Integer) defVal);
        } else if (key.endsWith(DATA_LONG)) {
            resVal = params.getLong(key, (Long) defVal);
        } else if (key.endsWith(DATA_STRING)) {
            resVal = params.getString(key, (String) defVal);
        } else if (key.endsWith(DATA_FLOAT)) {
            resVal = params.getFloat(key, (Float) defVal);
        } else if (key.endsWith(DATA_SET)) {
            resVal = params.getStringSet(key, (Set<String>) defVal);
        }
        // This cast is unchecked, so a T that doesn't match the stored type only fails later,
        // where the caller uses the value.
        return (T) resVal;
    }

    /**
     * value follows the same rule as getParam's defVal: its boxed type must match the key's
     * suffix, or the cast throws.
     */
    public static void setParam(String key, Object value) {
        SharedPreferences.Editor edit = params.edit();
        if (key.endsWith(DATA_BOOLEAN)) {
            edit.putBoolean(key, (Boolean) value);
        } else if (key.endsWith(DATA_INT)) {
            edit.putInt(key, (Integer) value);
        } else if (key.endsWith(DATA_LONG)) {
            edit.putLong(key, (Long) value);
        } else if (key.endsWith(DATA_STRING)) {
            edit.putString(key, (String) value);
        } else if (key.endsWith(DATA_FLOAT)) {
            edit.putFloat(key, (Float) value);
        } else if (key.endsWith(DATA_SET)) {
            edit.putStringSet(key, (Set<String>) value);
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getParam right after this call already sees the new value.
        edit.apply();
    }
}
