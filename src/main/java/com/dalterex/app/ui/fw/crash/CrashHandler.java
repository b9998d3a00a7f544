package com.dalterex.app.ui.fw.crash;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理
 * <p>
 * Formats the throwable with the app and device info, writes it to the app log (and to the crash
 * file VLog.SYS_LOG_PATH in the log folder, which the log zip picks up), hands it to
 * {@link ICrashHandler#sendErrorToServer(String)}, then calls {@link ICrashHandler#exit()} and
 * ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /** Time left to ICrashHandler.exit() to close the activities before the process is killed. */
    private static final long EXIT_WAIT_TIME = 1000;

    private static CrashHandler instance;

    private MyApplication application;
    private ICrashHandler callback;
    /** The handler that was installed before this one; used when handling the crash itself fails. */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private volatile boolean isHandling = false;

    public interface ICrashHandler {
        /** Receives the formatted crash text. */
        void sendErrorToServer(String logMsg);

        /** Closes the app. */
        void exit();
    }

    private CrashHandler(MyApplication app, ICrashHandler callback) {
        this.application = app;
        this.callback = callback;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Only one handler is kept; a later call replaces the application and the callback but keeps
     * the previous default handler.
     */
    public static synchronized CrashHandler getInstance(MyApplication app, ICrashHandler callback) {
        if (instance == null) {
            instance = new CrashHandler(app, callback);
        } else {
            instance.application = app;
            instance.callback = callback;
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A crash while handling a crash goes straight to the previous handler.
        if (isHandling) {
            passToDefault(thread, ex);
            return;
        }
        isHandling = true;
        try {
            String logMsg = formatCrash(thread, ex);
            VLog.e(TAG, logMsg);
            saveCrashFile(logMsg);
            if (callback != null) {
                callback.sendErrorToServer(logMsg);
                callback.exit();
            }
        } catch (Throwable t) {
            android.util.Log.e(TAG, "handle uncaught exception failed.", t);
            passToDefault(thread, ex);
            return;
        }
        // exit() finishes the activities and posts System.exit to the main thread; after a crash
        // on the main thread that post never runs, so the process is ended here after a short wait.
        try {
            Thread.sleep(EXIT_WAIT_TIME);
        } catch (InterruptedException e) {
        }
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    private void passToDefault(Thread thread, Throwable ex) {
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }

    private String formatCrash(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        sb.append("======== crash ").append(time).append(" ========\n");
        sb.append("package: ").append(application != null ? application.getPackageName() : "").append("\n");
        sb.append("app version: ").append(getAppVersion()).append("\n");
        sb.append("app mode: ").append(DalterexSDK.appMode).append("\n");
        sb.append("device: ").append(Build.MANUFACTURER).append(" ").append(Build.BRAND)
                .append(" ").append(Build.MODEL).append("\n");
        sb.append("android: ").append(Build.VERSION.RELEASE).append(" (api ").append(Build.VERSION.SDK_INT)
                .append(")\n");
        sb.append("abi: ").append(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "").append("\n");
        sb.append("fingerprint: ").append(Build.FINGERPRINT).append("\n");
        sb.append("thread: ").append(thread != null ? thread.getName() : "").append("\n");
        sb.append(VLog.getStackTraceString(ex));
        return sb.toString();
    }

    private String getAppVersion() {
        try {
            PackageInfo pi = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            return pi.versionName + " (" + pi.versionCode + ")";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The log thread of VLog may not get to write before the process ends, so the crash text is
     * also appended to the crash file at once. A file over VLog.FILE_MAX_SIZE is started again.
     */
    private void saveCrashFile(String logMsg) {
        if (StringUtils.isEmpty(VLog.FolderPath)) {
            return;
        }
        FileWriter fw = null;
        try {
            File folder = new File(VLog.FolderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(VLog.SYS_LOG_PATH);
            boolean append = file.length() < VLog.FILE_MAX_SIZE;
            fw = new FileWriter(file, append);
            fw.append(logMsg).append(VLog.LINE_SPLIT);
            fw.flush();
        } catch (Exception e) {
            android.util.Log.e(TAG, "save crash file failed.", e);
        } finally {
            IoUtils.closeSilently(fw);
        }
    }
}
