/*
 * Runs application startup in three numbered steps. The first resets font scale to the default and
 * installs the crash handler, which logs, saves logcat and exits the app. It also flags tall
 * screens, sets up toasts and, on API 24 and up, installs a VM StrictMode policy built with no
 * options. The second gives AppLib the application context and starts its base framework. The
 * third starts the share, push and map SDKs and AppLib's business models, then loads the
 * error-text tables through ErrCodeStr.loadErrorInfo.
 */
package com.dalterex.app.ui.fw;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.utils.LogcatUtils;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.fw.crash.CrashHandler;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.app.ui.utils.ShareUtils;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.VLog;

public class UiResInit {
    private static final String TAG = "UiResInit";

    private MyApplication application;

    public UiResInit(MyApplication app) {
        this.application = app;
    }

    public void doFirstStepInit() {
        VLog.v(TAG, "[start] do first step init. ");
        initFontScale();
        initThreadUncaughtException();
        initScreen();
        VToast.init(application);

        // 使用默认的 VM 策略
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // A builder given no detect or penalty options yields a policy that checks nothing,
            // and it replaces any VM policy set earlier.
            StrictMode.setVmPolicy(builder.build());
        }
        VLog.v(TAG, "[end] do first step init. ");
    }

    public void doSecondStepInit() {
        VLog.v(TAG, "[start] do second step init. ");
        AppLib.getInstance().appContext = MyApplication.getContext();
        AppLib.getInstance().initBaseFramework();
        VLog.v(TAG, "[end] do second step init. ");
    }

    public void doThirdStepInit() {
        VLog.v(TAG, "[start] do third step init. ");
        collectAnrLog();
        initThridSdk();
        AppLib.getInstance().initBusinessModel();
        // 初始化错误信息表
        ErrCodeStr.loadErrorInfo(application);

        VLog.v(TAG, "[end] do third step init. ");
    }

    /**
     * 字体不能随系统字体大小设置变化
     */
    private void initFontScale() {
        Resources res = application.getResources();
        Configuration configuration = res.getConfiguration();
        // Any font scale other than 1 causes the whole configuration, not just font scale, to be
        // replaced with defaults.
        if (configuration.fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults(); //设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
    }

    public void initThreadUncaughtException() {

        // The callbacks log the message, save logcat into VLog's folder and exit the application;
        // CrashHandler decides when they are invoked.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(application, new CrashHandler.ICrashHandler() {
            @Override
            public void sendErrorToServer(String logMsg) {
                VLog.v(TAG, logMsg);

                LogcatUtils.saveLogcat2File(VLog.FolderPath);
            }

            @Override
            public void exit() {
                // 退出程序
                application.exit();
            }
        }));


    }

    public void initScreen() {
        DisplayMetrics dis = DisplayUtils.getDisplaySize(MyApplication.getContext());
        // width ends up holding the longer side and height the shorter one in either orientation,
        // so the ratio below is long over short.
        float height = dis.widthPixels;
        float width = dis.heightPixels;
        if (height > width) {
            height = dis.heightPixels;
            width = dis.widthPixels;
        }

        // For example, 2160 by 1080 gives 2.0 and sets the flag, while 1920 by 1080 gives about
        // 1.78 and leaves it as it was; nothing here sets it back to false.
        if (width / height >= 1.8888888f) { // 17:9
            PhoneService.IS_FULL_SCREEN = true;
        }

    }

    private void initThridSdk() {
        initSdkParams();
        initShareSDK();
        initPushSDK();
        initMapSDK();
    }

    private void initShareSDK() {
        long start = System.currentTimeMillis();

        ShareUtils.getInstance().init(MyApplication.getContext());

        long end = System.currentTimeMillis();
        VLog.v(TAG, "ShareUtils.init cost = " + (end - start));
    }

    private void initPushSDK() {
        AppLib.getInstance().funcMgr.appFunctions.isSupportMsgPush();
    }

    void initMapSDK(){
        // Map SDK setup is posted to the application's UI handler and runs later through it, not
        // during this call.
        MyApplication.getApplication().globalUiHanlder.post(
            new Runnable() {
                @Override
                public void run() {
                    SDKInitializer.initialize(MyApplication.getContext());
                    SDKInitializer.setCoordType(CoordType.BD09LL);
                }
            }
        );

    }

    private void collectAnrLog() {
        if (DalterexSDK.IS_DEBUG) {
        }
    }

    private void initSdkParams() {
    }

    private void initWeChat() {
    }

    private void initUmeng() {
    }

}
