/*
 * Holds the process-wide setup for the app core: a lazily created singleton carries the
 * application context, the selected AppMode, the skin service and the function manager. The caller
 * must assign appContext, then call initBaseFramework, which reads the build properties into
 * DalterexSDK.appMode before the skin service and SupportFunctionsMgr are built from it. After
 * that, initBusinessModel starts the SDK modules and waits a bounded time for them. isInit reports
 * whether the base step finished, and destroy tears the SDK down and drops the instance so the
 * next getInstance starts over.
 */
package com.dalterex.app.core;

import android.content.Context;

import com.dalterex.app.core.custom.SupportFunctionsMgr;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.skin.service.SkinService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppLib {

    private static AppLib instance;
    public static final String TAG = "AppLib";
    /**
     * The 5000 ms wait budget given to each initBusinessModel call: 5000 / 200 gives at most 25
     * polls per call.
     */
    private static int INIT_TIME_OUT = 5 * 1000;//millisecond
    /**
     * Never assigned inside this class; it must be set before initBaseFramework, since initAppMode
     * opens the assets through it.
     */
    public Context appContext;
    public SupportFunctionsMgr funcMgr;
    private volatile static boolean isAppLibinited = false;

    public SkinService skinService;
    /**
     * When non-empty it overrides the app_type from the build properties, and the chosen value is
     * also saved through VParams.
     */
    public static String testToolSelectAppMode;
    public static final String []ALL_KNOW_WIFI_HEAD={"aa_", "bb_", "cc_"};

    /**
     * The instance is created under the class lock on first use. Until the base framework is
     * initialised the lock is taken on every call, but the inner null check still keeps it to one
     * instance.
     */
    public static AppLib getInstance() {
        if (instance == null || isAppLibinited == false) {
            synchronized (AppLib.class) {
                if (instance == null) {
                    instance = new AppLib();
                }
            }
        }
        return instance;
    }

    public boolean isInit() {
        return isAppLibinited;
    }

    /**
     * Starts from Viidure, so if the properties file cannot be read the finally block still
     * publishes Viidure to DalterexSDK.appMode. An app_type that matches no case also keeps
     * Viidure.
     */
    public synchronized void initAppMode() {
        InputStream inputStream = null;
        Properties pro;
        AppMode  mode = AppMode.Viidure;
        try {
            inputStream = appContext.getAssets().open("custom_build.properties");
            pro = new Properties();
            pro.load(inputStream);
            String buildStr = pro.getProperty("app_type");
            String multiLanguage = pro.getProperty("all_lan");
            // Boolean.valueOf is true only for "true" in any letter case, so a missing or other
            // release_type value turns debug logging on.
            DalterexSDK.debugLog(!Boolean.valueOf(pro.getProperty("release_type")));

            if (StringUtils.isEmpty(buildStr)) {
                buildStr = "6zhentan";
            }
            if (!StringUtils.isEmpty(testToolSelectAppMode)) {
                buildStr = testToolSelectAppMode;
                VParams.setParam(VParams.APP_LAST_TESTTOOL_MODEL, buildStr);
            }
            switch (buildStr) {
                case "6zhentan":
                    mode = AppMode.Viidure;
                    mode.appWorkType = 0;
                    break;

                case "6zhentan_daping":
                    mode = AppMode.Viidure_daping;
                    break;

                case "xiaoshuai":
                    mode = AppMode.xiaoshuai;
                    // AppMode constants are shared for the whole process, so writing "*" into the
                    // first wifi head changes that array for every later reader of the mode, not
                    // just this call.
                    if (mode.wifiHeads != null) {
                        mode.wifiHeads[0] = "*";
                    }
                    break;

                case "xiaoshuai_daping":
                    mode = AppMode.xiaoshuai_daping;
                    if (mode.wifiHeads != null) {
                        mode.wifiHeads[0] = "*";
                    }
                    break;

                case "lufengzhe":
                    mode = AppMode.lufengzhe;
                    mode.appWorkType = 0;
                    break;

                case "yilu":
                    mode = AppMode.yilu;
                    if (mode.wifiHeads != null) {
                        mode.wifiHeads[0] = "*";
                    }
                    break;

                case "yilu_daping":
                    mode = AppMode.yilu_daping;
                    if (mode.wifiHeads != null) {
                        mode.wifiHeads[0] = "*";
                    }
                    break;

                case "hpmizhi":
                    mode = AppMode.hpmizhi;
                    break;

                case "lingjing":
                    mode = AppMode.lingjing;
                    break;

                case "feichang":
                    mode = AppMode.feichang;
                    break;

                case "mufu":
                    mode = AppMode.mufuvideo;
                    break;
                case "gomotoplus":
                    mode = AppMode.gomotoplus;
                    break;
                case "papago":
                    mode = AppMode.papago;
                    break;
                case "peztio":
                    mode = AppMode.peztio;
                    break;
                case "luzhitong":
                    mode = AppMode.luzhitong;
                    break;
                case "pasens":
                    mode = AppMode.pasens;
                    break;
                case "xbhk":
                    mode = AppMode.xbhk;
                    mode.appWorkType = 1;
                    break;

                case "onreal":
                    mode = AppMode.onreal;
                    break;

                case "honourrobot":
                    mode = AppMode.honourrobot;
                    break;

                case "looking":
                    mode = AppMode.looking;
                    if (mode.wifiHeads != null) {
                        mode.wifiHeads[0] = "*";
                    }
                    mode.appWorkType = 1;
                    break;

                case "pacam":
                    mode = AppMode.pacam;
                    break;

                case "pioneer":
                    mode = AppMode.pioneer;
                    break;

                case "fenghang":
                    mode = AppMode.fenghang;
                    break;
                case "aoedi":
                    mode = AppMode.aoedi;
                    break;
                case "aspiring":
                    mode = AppMode.aspiring;
                    break;
                case "fitcamx":
                    mode = AppMode.fitcamx;
                    break;
                case "wuling":
                    mode = AppMode.wuling;
                    break;
                case "kycam2":
                    mode = AppMode.kycam2;
                    break;
                case "baoshida":
                    mode = AppMode.baoshida;
                    break;
            }

            if (!StringUtils.isEmpty(multiLanguage)) {
                // For example, an all_lan of "en/zh" gives a languageList of two entries; an empty
                // or missing value keeps the mode's existing list.
                mode.languageList = multiLanguage.split("/");
            }

        } catch (IOException e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(inputStream);
            DalterexSDK.appMode = mode;
        }
    }

    /**
     * initAppMode must run first because funcMgr.init reads DalterexSDK.appMode. The flag is set
     * last so getInstance reports it only after all steps finish.
     */
    public void initBaseFramework() {
        initAppMode();
        DalterexSDK.initBase(appContext);
        skinService = new SkinService(appContext);
        skinService.init();
        funcMgr = new SupportFunctionsMgr();
        funcMgr.init(DalterexSDK.appMode);
        isAppLibinited = true;
    }

    public void initBusinessModel() {
        DalterexSDK.initModules();
        int timeOut = INIT_TIME_OUT;
        // The loop ends as soon as every module reports ready, or once the time budget is spent;
        // it returns the same way in both cases, so callers cannot tell a timeout from success.
        while (timeOut > 0 && !DalterexSDK.isAllModelesInited()) {
            VThreadUtil.sleep(200L);
            timeOut -= 200;
            VLog.v(TAG, "wait business model init... ");
        }
        VLog.v(TAG, "wait business model init done. ");
    }

    public void destroy(){
        // The flag is cleared first so getInstance stops treating the old instance as ready.
        // Setting instance to null makes the next getInstance create a new object, whose
        // appContext must be set again.
        isAppLibinited = false;
        DalterexSDK.destroy();
        instance = null;
    }

}
