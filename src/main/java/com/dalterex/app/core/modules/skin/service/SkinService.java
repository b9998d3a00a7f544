/*
 * Picks the splash screen to show at start-up and keeps the stored splash records in step with a
 * remote list. init must run first: it creates the database and network helpers, sets the static
 * folderPath, loads the newest valid stored record into splashResScreen, then starts the remote
 * check. The remote check sends a screen-shape ratio to the server inside a VRunnable, merges each
 * returned record into the database by remote id and fetches its image, then loads the newest
 * valid record again. hasSplashNeedShow hands out the cached record only while it is still valid.
 */
package com.dalterex.app.core.modules.skin.service;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dalterex.app.core.fw.mycloud.SvrRstWrapper;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.skin.db.AppBootScreenDaoPlus;
import com.dalterex.app.core.modules.skin.db.AppBootScreenNao;
import com.dalterex.app.core.modules.skin.model.AppBootScreen;
import com.dalterex.app.core.utils.SystemUtils;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.transport.utils.HttpDownloader;

import java.io.File;
import java.util.List;

public class SkinService {
    public static final String TAG = "SkinService";

    private AppBootScreenDaoPlus appBootScreenDao;
    private AppBootScreenNao appBootScreenNao;
    /**
     * Set by checkLocalSkinRes, which runs both during init and at the end of the VRunnable work,
     * so its value can change after init returns.
     */
    public AppBootScreen splashResScreen;

    private Context mContext;

    public SkinService(Context context) {
        mContext = context;
    }

    public void init() {
        appBootScreenDao = new AppBootScreenDaoPlus();
        appBootScreenNao = new AppBootScreenNao();

        // downloadAdImage builds file paths from this static field, so it has to be set before
        // initAsynDelay starts any downloads.
        folderPath = StorageMgr.APP_SKIN_RES_PATH + FOLDER_NAME;
        // 扫描本地资源
        checkLocalSkinRes();

        initAsynDelay();
    }

    /**
     * 检查本地的启动屏资源
     */
    private void checkLocalSkinRes() {
        // 判断是否有需要显示的启动屏资源
        AppBootScreen srcDb = appBootScreenDao.findLastestValidOne();
        // When no valid record is found, splashResScreen keeps its previous value (null on the
        // first call).
        if (srcDb != null && srcDb.isValid()) {
            splashResScreen = srcDb;
        }
    }

    public void initAsynDelay() {
        // 检查splash远程启动画面
        checkBootScreenRes();
    }

    public void checkBootScreenRes() {
        int height;
        int width;

        DisplayMetrics dm = SystemUtils.getDisplaySize(mContext);

        // Both branches give shorter side × 100 / longer side, so the ratio does not depend on
        // orientation. For example, 1080×1920 in either orientation gives 108000 / 1920 = 56,
        // because integer division drops the .25, and a square screen gives 100.
        if (dm.widthPixels > dm.heightPixels) {
            height = dm.heightPixels * 100;
            width = dm.widthPixels;
        } else {
            height = dm.widthPixels * 100;
            width = dm.heightPixels;
        }

        final int raio = height / width;

        // The query, the database merge and the downloads run inside this VRunnable, which is
        // started at the end of the method, so checkBootScreenRes returns before they finish.
        new VRunnable("check_remote_res") {
            @Override
            public void vrun() {
                SvrRstWrapper wrapper
                        = appBootScreenNao.queryBootScreen(raio);
                // A faultNo of 0 means the server returned a list, and obj is read as that list.
                // On any other value the stored records and the cached splash stay untouched.
                if (wrapper.faultNo == 0) {
                    List<AppBootScreen> screenList = (List<AppBootScreen>) wrapper.obj;

                    for (AppBootScreen screen : screenList) {
                        AppBootScreen destDbScreen =
                                appBootScreenDao.findByRemoteId(screen.remoreId);
                        if (destDbScreen != null) {
                            // The remote record wins only when its verCode is higher. It then
                            // takes over the local id, and the old image file is kept only if the
                            // URL is the same. Otherwise the local record is kept.
                            if (destDbScreen.verCode < screen.verCode) {
                                screen.id = destDbScreen.id;

                                if (!destDbScreen.adResUrl.equals(screen.adResUrl)) {
                                    FileUtils.deleteFile(destDbScreen.adResLocalPath);
                                } else {
                                    screen.adResLocalPath = destDbScreen.adResLocalPath;
                                }
                                appBootScreenDao.save(screen);
                            } else {
                                // 远程版本等于或是小于本地版本的，沿用本地记录
                                screen = destDbScreen;
                            }
                        } else {
                            // A remote id that is not yet stored becomes a new row, and the id
                            // returned by insert is kept so that later saves update that row.
                            screen.id = appBootScreenDao.insert(screen);
                        }

                        // 下载广告图片
                        downloadAdImage(screen);
                    }

                    // Reloading here lets a newly merged record become splashResScreen.
                    checkLocalSkinRes();
                } else {
                    VLog.w(TAG, "check remote splash failed.");
                }
            }
        }.start();
    }

    private static final String FOLDER_NAME = "splash/";
    private static String folderPath;

    /**
     * For example, remoreId 42 and an adResUrl ending in .jpg give folderPath + "42.jpg". A file
     * already at that path with at least 5 × 1024 = 5120 bytes is kept, and nothing is downloaded
     * or saved.
     */
    private void downloadAdImage(AppBootScreen res) {
        String fileExt = FileUtils.getFileExtension(res.adResUrl);
        res.adResLocalPath = folderPath + res.remoreId + "." + fileExt;
        File localFile = new File(res.adResLocalPath);
        if (localFile.exists()) {
            // A file under 5120 bytes is treated as a bad copy and removed, so the check below
            // downloads it again.
            if (localFile.length() < 5 * 1024) {
                localFile.delete();
            }
        }
        if (!localFile.exists()) {
            // 如果文件不存在，则执行下载
            HttpDownloader downloader = new HttpDownloader(true, 25);
            try {
                int d = downloader.downloadFile(res.adResUrl, localFile, null, false);
                // A return value of 0 counts as success, and the record with its new local path is
                // saved only if the file is actually there. On any other code, or an exception, a
                // partial file is removed so the next run tries again.
                if (d == 0) {
                    // 下载成功
                    if (localFile.exists()) {
                        appBootScreenDao.save(res);
                    }
                } else if (localFile.exists()) {
                    localFile.delete();
                }
            } catch (Exception e) {
                VLog.e(e.getMessage(), e);
                if (localFile.exists()) {
                    localFile.delete();
                }
            }
        }
    }

    public AppBootScreen hasSplashNeedShow() {
        // Validity is checked again at call time, so a record that was cached earlier but is no
        // longer valid gives null.
        if (splashResScreen != null && splashResScreen.isValid()) {
            return splashResScreen;
        }
        return null;
    }

    protected void onDestroy() {

    }

}
