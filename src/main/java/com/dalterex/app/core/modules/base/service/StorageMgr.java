/*
 * Holds the app's storage directory paths as static fields, filled from a BaseStorage that is also
 * stored in DalterexSDK.baseStorage. initGlobalPath(Context) does the setup once, choosing storage
 * type 2 when WRITE_EXTERNAL_STORAGE is granted and 4 otherwise, and reInitGlobalPath runs it
 * again on every call. The two-argument initGlobalPath does the work: when storage is usable it
 * derives every path from the storage roots, wipes the temp tree, and creates the folders and
 * .nomedia markers. The instance lifecycle methods do nothing, and all state is static.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.os.Build;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.storage.BaseStorage;

import java.io.File;
import java.io.IOException;

public class StorageMgr extends AbsMgr {

    private static final String TAG = "StorageMgr";

    /**
     * The path fields stay null until an initGlobalPath call succeeds. Each ends with a separator,
     * so file names can be appended directly.
     */
    public static String SDCARD_ROOT_PATH;

    public static String INNER_PATH_APP_LOGS;
    public static String INNER_PATH_TMP_ROOT;
    public static String INNER_PATH_APP_ROOT;

    /**
     * Set only on Android R and later. Otherwise they stay null or keep values from an earlier
     * call.
     */
    public static String USER_PATH_ROOT_OLD;
    public static String USER_IMG_PATH_OLD;
    public static String USER_VIDEO_PATH_OLD;
    public static String USER_TRACk_PATH_OLD;

    public static String USER_PATH_ROOT;
    public static String USER_IMG_PATH;
    public static String USER_VIDEO_PATH;
    public static String USER_TRACk_PATH;

    public static String APP_SHARE_PATH;
    public static String APP_LOG_PATH;
    public static String APP_SKIN_RES_PATH;
    public static String APP_IMG_THUMB_PATH;
    public static String APP_MUSIC_THUMB_PATH;
    public static String DEV_IMG_THUMB_PATH;

    public static String TEMP_CACHE_FILE_PATH;
    public static String TEMP_CACHE_FILE_VIDEO_PATH;
    public static String TEMP_COMPRESS_FILE_PATH;
    public static String TEMP_OTHER_FILE_PATH;

    public static String NOMEDIA_FOLDER_FILENAME = ".nomedia";

    private PhoneService phoneService;
    private Context context;

    /**
     * Static, so the once-only guard covers every caller. reInitGlobalPath sets it too, after
     * which initGlobalPath(Context) returns at once.
     */
    private static boolean isInited = false;

    public StorageMgr(PhoneService phoneService, Context context) {
        this.phoneService = phoneService;
        this.context = context;
    }

    @Override
    public void init() {

    }

    @Override
    public void destroy() {

    }

    public void updateSDCardSpaceAlarm() {

    }

    public void initDirectoryUrl() {

    }


    /**
     * 初始化全局路径，只执行一次
     *
     * @param context
     */
    public static void initGlobalPath(Context context) {
        if(isInited) return;
        int storageType = 4;
        if (XXPermissions.isGranted(context, Permission.WRITE_EXTERNAL_STORAGE)) {
            storageType = 2;
        }
        initGlobalPath(context, storageType);
        // Set only after the setup returns, so an exception thrown inside it leaves the guard
        // unset and a later call tries again.
        isInited = true;
    }

    /**
     * 按当前存储权限重新初始化路径
     *
     * @param context
     */
    public synchronized static void reInitGlobalPath(Context context) {
        int storageType = 2;

        // Below Android M, storage permissions are granted at install, so type 2 is used there
        // without a check. From M on, the choice depends on the runtime grant.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M &&
                !XXPermissions.isGranted(context, Permission.WRITE_EXTERNAL_STORAGE)) {
            storageType = 4;
        } else {
            storageType = 2;
        }
        initGlobalPath(context, storageType);
        isInited = true;
    }

    /**
     * @param context
     * @param storageType 存储类型
     */
    public static void initGlobalPath(Context context, int storageType) {

        // Replaces DalterexSDK.baseStorage on every call, even when storage then reports not OK. In
        // that case the path fields keep their previous values, which are null on the first call.
        DalterexSDK.baseStorage = new BaseStorage(context, storageType, DalterexSDK.appMode.album);

        VLog.v(TAG, "initGlobalPath type = " + storageType + ", " +
                "isOk = " + DalterexSDK.baseStorage.isStorageOk() + ", root = " + DalterexSDK.baseStorage.getRootPath());
        if (DalterexSDK.baseStorage.isStorageOk()) {
            SDCARD_ROOT_PATH = DalterexSDK.baseStorage.getRootPath() + File.separator;
            USER_PATH_ROOT = DalterexSDK.baseStorage.getUserPath() + File.separator;

            // Example: with a cache tmp path of /x/tmp this gives /x/tmp/clean/, and the temp
            // folders below become /x/tmp/clean/cache/, /x/tmp/clean/cache/video_thumb/,
            // /x/tmp/clean/compress/ and /x/tmp/clean/other/.
            INNER_PATH_TMP_ROOT = DalterexSDK.baseStorage.getCacheTmpPath() + File.separator + "clean/";
            // logs单独拿出来处理
            INNER_PATH_APP_LOGS = DalterexSDK.baseStorage.getCacheTmpPath() + File.separator + "logs/";
            INNER_PATH_APP_ROOT = DalterexSDK.baseStorage.getCacheAppPath() + File.separator;
            // Images and videos share the user root, so the first two createIfNoExists calls below
            // target the same folder.
            USER_IMG_PATH = USER_PATH_ROOT;
            USER_VIDEO_PATH = USER_PATH_ROOT;
            // On Android R and later, tracks go under the app's inner root, and the user folder
            // from getOldUserPath is recorded in the _OLD fields.
            if (CommonUtil.isAndroid_R_AndLater()) {
                // 轨迹保存到内部目录
                USER_TRACk_PATH = INNER_PATH_APP_ROOT + "gps/";
                USER_PATH_ROOT_OLD = DalterexSDK.baseStorage.getOldUserPath() + File.separator;
                USER_IMG_PATH_OLD = USER_PATH_ROOT_OLD;
                USER_VIDEO_PATH_OLD = USER_PATH_ROOT_OLD;
                USER_TRACk_PATH_OLD = USER_PATH_ROOT_OLD + "gps/";
            } else {
                USER_TRACk_PATH = USER_PATH_ROOT + "gps/";
            }
            APP_LOG_PATH = INNER_PATH_APP_ROOT + "log/";
            APP_SKIN_RES_PATH = INNER_PATH_APP_ROOT + "skin/";
            APP_SHARE_PATH = DalterexSDK.baseStorage.getSharePath() + File.separator;
            APP_IMG_THUMB_PATH = INNER_PATH_APP_ROOT + "thumb/";
            APP_MUSIC_THUMB_PATH = INNER_PATH_APP_ROOT + "music/";
            DEV_IMG_THUMB_PATH = INNER_PATH_APP_ROOT + "thumb/dev/";
            TEMP_CACHE_FILE_PATH = INNER_PATH_TMP_ROOT + "cache/";
            TEMP_CACHE_FILE_VIDEO_PATH = TEMP_CACHE_FILE_PATH + "video_thumb/";
            TEMP_COMPRESS_FILE_PATH = INNER_PATH_TMP_ROOT + "compress/";
            TEMP_OTHER_FILE_PATH = INNER_PATH_TMP_ROOT + "other/";

            // The whole clean/ tree is deleted on each successful init and rebuilt empty below, so
            // temp cache, compress and other files don't survive a re-init. The logs folder sits
            // beside clean/ and is left alone.
            if (new File(INNER_PATH_TMP_ROOT).exists()) {
                FileUtils.DeleteFolder(INNER_PATH_TMP_ROOT, null);
            }

            FileUtils.createIfNoExists(USER_IMG_PATH);
            FileUtils.createIfNoExists(USER_VIDEO_PATH);
            FileUtils.createIfNoExists(USER_TRACk_PATH);
            FileUtils.createIfNoExists(APP_LOG_PATH);
            FileUtils.createIfNoExists(APP_SKIN_RES_PATH);
            FileUtils.createIfNoExists(APP_IMG_THUMB_PATH);
            FileUtils.createIfNoExists(APP_MUSIC_THUMB_PATH);
            FileUtils.createIfNoExists(DEV_IMG_THUMB_PATH);
            FileUtils.createIfNoExists(TEMP_CACHE_FILE_PATH);
            FileUtils.createIfNoExists(TEMP_CACHE_FILE_VIDEO_PATH);
            FileUtils.createIfNoExists(TEMP_COMPRESS_FILE_PATH);
            FileUtils.createIfNoExists(TEMP_OTHER_FILE_PATH);

            // An empty .nomedia file makes the Android media scanner skip the folder. A failed
            // create is only logged, and setup continues.
            File appNomediaFile = new File(INNER_PATH_APP_ROOT + NOMEDIA_FOLDER_FILENAME);
            if (!appNomediaFile.exists()) {
                try {
                    appNomediaFile.createNewFile();
                } catch (IOException e) {
                    VLog.e(TAG, e);
                }
            }
            File tmpNomediaFile = new File(INNER_PATH_TMP_ROOT + NOMEDIA_FOLDER_FILENAME);
            if (!tmpNomediaFile.exists()) {
                try {
                    tmpNomediaFile.createNewFile();
                } catch (IOException e) {
                    VLog.e(TAG, e);
                }
            }
        } else {
            // No path field is touched here, so earlier values, or null on a first call, remain in
            // place.
            VLog.e(TAG, "baseStorage init failed.");
        }
    }

}
