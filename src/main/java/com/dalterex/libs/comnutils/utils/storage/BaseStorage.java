package com.dalterex.libs.comnutils.utils.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.dalterex.libs.comnutils.utils.VLog;

import java.io.File;

/**
 * Resolves the app's storage folders once, in the constructor, and creates them. All paths are
 * absolute and have no trailing separator.
 * <ul>
 * <li>root: the external storage root when it is writable (type 2), else the app's own external
 * files dir.</li>
 * <li>cacheApp: the app's own external files dir (files kept between runs: thumbnails, skins,
 * downloads, logs).</li>
 * <li>cacheTmp: the app's own external cache dir (temporary files).</li>
 * <li>share: cacheApp/share (files handed to other apps).</li>
 * <li>user: root/albumDirName below Android R with type 2, cacheApp/albumDirName below R without
 * it; on Android R and later the shared DCIM/albumDirName, where an app may keep its own media
 * without that permission and which the media store indexes.</li>
 * <li>oldUser: the former public user folder, external root/albumDirName (not created).</li>
 * </ul>
 * The app's own dirs fall back to internal storage when external storage is unavailable.
 */
public class BaseStorage {

    private static final String TAG = "BaseStorage";

    /**
     * Storage type: external storage is writable (write permission granted). Any other type (4)
     * means only the app's own dirs are used.
     */
    private static final int STORAGE_TYPE_EXTERNAL = 2;

    private String rootPath;
    private String cacheAppPath;
    private String cacheTmpPath;
    private String sharePath;
    private String userPath;
    private String oldUserPath;
    private boolean storageOk = false;

    public BaseStorage(Context context, int storageType, String albumDirName) {
        String album = albumDirName == null ? "" : albumDirName;
        try {
            Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            boolean externalMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

            File appDir = externalMounted ? appContext.getExternalFilesDir(null) : null;
            if (appDir == null) {
                appDir = appContext.getFilesDir();
            }
            File tmpDir = externalMounted ? appContext.getExternalCacheDir() : null;
            if (tmpDir == null) {
                tmpDir = appContext.getCacheDir();
            }
            String publicRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            boolean usePublic = storageType == STORAGE_TYPE_EXTERNAL && externalMounted;

            cacheAppPath = appDir.getAbsolutePath();
            cacheTmpPath = tmpDir.getAbsolutePath();
            sharePath = new File(appDir, "share").getAbsolutePath();
            rootPath = usePublic ? publicRoot : cacheAppPath;
            if (externalMounted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                userPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), album).getAbsolutePath();
            } else if (usePublic) {
                userPath = new File(publicRoot, album).getAbsolutePath();
            } else {
                userPath = new File(appDir, album).getAbsolutePath();
            }
            oldUserPath = new File(publicRoot, album).getAbsolutePath();

            storageOk = mkdirs(rootPath) & mkdirs(cacheAppPath) & mkdirs(cacheTmpPath)
                    & mkdirs(sharePath) & mkdirs(userPath);
        } catch (Exception e) {
            VLog.e(TAG, e);
            storageOk = false;
        }
        VLog.i(TAG, "type=" + storageType + ", ok=" + storageOk + ", root=" + rootPath
                + ", app=" + cacheAppPath + ", tmp=" + cacheTmpPath + ", user=" + userPath);
    }

    private static boolean mkdirs(String path) {
        File f = new File(path);
        if (f.isDirectory() || f.mkdirs() || f.isDirectory()) {
            return true;
        }
        VLog.w(TAG, "cannot create " + path);
        return false;
    }

    /**
     * True when every folder returned below (except the old user one) exists.
     */
    public boolean isStorageOk() {
        return storageOk;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getCacheAppPath() {
        return cacheAppPath;
    }

    public String getCacheTmpPath() {
        return cacheTmpPath;
    }

    public String getSharePath() {
        return sharePath;
    }

    public String getUserPath() {
        return userPath;
    }

    public String getOldUserPath() {
        return oldUserPath;
    }
}
