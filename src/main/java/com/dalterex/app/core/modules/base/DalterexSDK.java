/*
 * Static registry of SDK modules. init runs initBase (preferences, storage paths, time format,
 * database session, thread pools, then the config module) and then initModules. Each module is
 * created by reflection and started through AbsService.preInit, and its background init keeps
 * running after it is registered. getModule callers block until that background init finishes, and
 * destroy calls each module's private destroy and then empties the registry.
 */
package com.dalterex.app.core.modules.base;

import android.content.Context;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.GreenDaoMgr;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.fw.db.gdao.DaoSession;
import com.dalterex.app.core.modules.base.model.VTimeFormat;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadPool;
import com.dalterex.libs.comnutils.utils.storage.BaseStorage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static registry of modules, built from class names by reflection and keyed by the DalterexConstant
 * module names.
 */
public class DalterexSDK {

    private static final String TAG = "DalterexSDK";

    private static Context mContext;
    private static final ConcurrentHashMap<String, AbsService> serviceMap = new ConcurrentHashMap<String, AbsService>();
    private static boolean isInited = false;

    public static boolean IS_DEBUG;
    public static AppMode appMode;
    public static BaseStorage baseStorage;
    public static DaoSession daoSession;
    public static ConfigMgr configMgr;


    private DalterexSDK() {
    }

    /**
     * The synchronized flag check makes repeated calls do nothing; the flag is set after both
     * steps even if some modules failed to load, because initModule swallows failures.
     */
    public static synchronized void init(Context context) {
        if (isInited) {
            return;
        }

        initBase(context);
        initModules();

        isInited = true;
    }

    public static void initBase(Context context) {
        // Stored first because initStorage and initModule both read mContext.
        mContext = context.getApplicationContext();
        initStorage();
        initThreadPools();

        // The config module is created here, before initModules, and configMgr is null if loading
        // it failed.
        configMgr = (ConfigMgr) initModule(DalterexConstant.MODULE_CONFIG, "com.dalterex.app.core.modules.base.service.ConfigMgr");


        VLog.updateStoragePath(StorageMgr.APP_LOG_PATH);
    }

    private static void initStorage() {
        VParams.init(mContext, mContext.getPackageName() + DalterexConstant.SHARED_PREFERENCES_NAME);

        StorageMgr.initGlobalPath(mContext);
        VTimeFormat.init(mContext);

        GreenDaoMgr greenDaoMgr = new GreenDaoMgr();
        daoSession = greenDaoMgr.initDb(mContext);
    }

    private static void initThreadPools() {
        VThreadPool.init(16, 64, 4);
    }


    public static void initModules() {
        initModule(DalterexConstant.MODULE_PHONE, "com.dalterex.app.core.modules.base.service.PhoneService");
        initModule(DalterexConstant.MODULE_CAMERA, "com.dalterex.app.core.modules.camera.service.CameraService");
        initModule(DalterexConstant.MODULE_ALBUM, "com.dalterex.app.core.modules.album.service.AlbumService");
        initModule(DalterexConstant.MODULE_MSGER, "com.dalterex.app.core.modules.msger.service.MsgerService");
        initModule(DalterexConstant.MODULE_UPDATE, "com.dalterex.app.core.modules.update.service.UpdateService");
        initModule(DalterexConstant.MODULE_CLOUD, "com.dalterex.app.core.modules.cloud.service.CloudService");
    }

    /**
     * An empty registry counts as all initialized.
     */
    public static boolean isAllModelesInited() {
        for (AbsService service : serviceMap.values()) {
            if (!service.isInited()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires a public (Context) constructor, since getConstructor finds only public ones, and
     * looks preInit up on the direct superclass, so the class must extend AbsService directly;
     * otherwise the lookup throws, the error is logged and null is returned without registering
     * anything.
     */
    private static AbsService initModule(String tag, String service) {
        try {
            Class<?> c = Class.forName(service);
            Constructor<?> sconstructor = c.getConstructor(new Class[]{Context.class});
            sconstructor.setAccessible(true);
            AbsService result = (AbsService) sconstructor.newInstance((mContext));

            Method preInit = c.getSuperclass().getDeclaredMethod("preInit");
            preInit.setAccessible(true);
            preInit.invoke(result);

            // Registered after preInit returns, when only init has finished; a repeated tag
            // replaces the earlier entry.
            serviceMap.put(tag, result);
            return result;
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage() + "---init module fail, not found service: " + service, e);
            return null;
        }
    }

    public static boolean isModuleInited(String tag) {
        AbsService service = serviceMap.get(tag);
        if (service != null) {
            return service.isInited();
        }
        return false;
    }

    public static AbsService getModule(String tag) {
        AbsService service = serviceMap.get(tag);
        if (service != null) {
            // Polls every 10 ms with no timeout, so calling this before the module's initDelay
            // completes blocks the caller.
            while (!service.isInited()) {
                TimeUtils.sleep(10L);
            }
            VLog.v(TAG, "found module: " + tag + "  SDK isInited: " + isInited);
        } else {
            VLog.v(TAG, "not found module: " + tag + "  SDK isInited: " + isInited);
        }
        return service;
    }

    public static <T extends AbsService> T getModule(Class<T> service) {
        for (AbsService result : serviceMap.values()) {
            // Matches the exact runtime class only; asking for a superclass of a module finds
            // nothing and returns null.
            if (result.getClass().equals(service)) {
                while (!result.isInited()) {
                    TimeUtils.sleep(10L);
                }
                return (T) result;
            }
        }
        VLog.v(TAG, "not found module: " + service.getSimpleName() + "  SDK isInited: " + isInited);
        return null;
    }

    public static void debugLog(boolean isDebug) {
        IS_DEBUG = isDebug;
        // Sets VLog's level as well as the IS_DEBUG flag.
        VLog.setLogLevel(isDebug ? 2 : 4);
    }


    public static synchronized void destroy() {
        if (!isInited) {
            return;
        }

        for (AbsService service : serviceMap.values()) {
            try {
                // destroy() is private in AbsService, so it must be looked up as a declared method
                Method method = service.getClass().getSuperclass().getDeclaredMethod("destroy");
                method.setAccessible(true);
                // A failure is logged and the loop continues, so later modules are still destroyed
                // and the map is still cleared.
                method.invoke(service);
            } catch (Exception e) {
                VLog.v(TAG, "destroy module fail, not found service method: destroy()");
            }
        }

        serviceMap.clear();
        // Only baseStorage is reset; mContext, daoSession and configMgr keep their values after
        // destroy.
        baseStorage = null;

        isInited = false;
    }

    public static Context getContext() {
        return mContext;
    }

}
