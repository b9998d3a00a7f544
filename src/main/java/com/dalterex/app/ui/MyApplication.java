/*
 * Application subclass that keeps a static reference to itself. Only in the main process does it
 * create a main-thread Handler and an ActivityListMgr that tracks activity lifecycles. exit relies
 * on that tracker to wait until all activities are destroyed before tearing down AppLib and ending
 * the process. In debug builds with isInitStrictModeCheck set, initDevMode starts a watchdog. In
 * it a timer thread posts a task to the main handler, measures how long the task waits to run, and
 * logs and toasts long stalls.
 */
package com.dalterex.app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.utils.LogcatUtils;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.app.ui.fw.crash.ActivityListMgr;
import com.dalterex.app.ui.fw.crash.ActivityStartStatistics;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VTimer;

import java.util.TimerTask;

public class MyApplication extends MultiDexApplication {
    private static final String TAG = "MyApplication";

    // 调试模式下开启严格模式及主线程卡顿检测
    public static boolean isInitStrictModeCheck = false;
    /**
     * Set at the start of onCreate in every process, before the main-process check, so
     * getApplication and getContext return null only before onCreate has run.
     */
    private static MyApplication mApplication;
    /** 当前Activity*/
    public Activity curActivity;
    private ActivityListMgr activityListMgr;
    /** 全局UI handler.注意不要频繁操作*/
    public Handler globalUiHanlder = null;
    /**
     * 监控main线程的忙碌
     */
    private VTimer vTimer;
    public boolean isInited = false;

    public static MyApplication getApplication() {
        return mApplication;
    }

    public static Context getContext() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        long startTime = System.currentTimeMillis();
        super.onCreate();
        mApplication = this;
        // Secondary processes return here, leaving globalUiHanlder and activityListMgr null. exit
        // and initDevMode use them, so they work only in the main process.
        if (!isMainProcess()) {
            return;
        }
        // Created on the thread running onCreate, the main thread, so anything posted to it runs
        // on the main looper.
        globalUiHanlder = new Handler();
        activityListMgr = new ActivityListMgr();
        registerActivityLifecycleCallbacks(activityListMgr);
        long cost = System.currentTimeMillis()-startTime;
        Log.v(TAG, "APP start cost--- onCreate："+cost);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is refreshed only after AppLib is initialised, since it goes through
        // DalterexSDK.configMgr.
        if (AppLib.getInstance().isInit()) {
            DalterexSDK.configMgr.updateAppLocale();
        }
    }

    public void exit() {
        // Asks the tracker to finish every activity, then polls on a background thread every 10 ms
        // until none is left. This keeps the main thread free to deliver their destroy callbacks.
        activityListMgr.destroyedAll();
        new Thread() {
            @Override
            public void run() {
                while (!activityListMgr.isAcitviytEmpty()) {
                    TimeUtils.sleep(10);
                    VLog.v(TAG, "activity is not empty ,wait 10ms.");
                }
                try {
                    // AppLib teardown runs only after the activities are gone; a failure is logged
                    // and the exit still proceeds.
                    AppLib.getInstance().destroy();
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                isInited = false;
                // System.exit is posted to the main handler, so it runs on the main thread after
                // messages already queued there.
                globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                });

            }
        }.start();
    }

    public void restart() {
        String packageName = getPackageName();
        // Launches the package's launcher activity with CLEAR_TOP, then kills this process by pid,
        // so the next start builds a fresh Application.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String getCurrentProcessName() {
        // Finds this process's name by matching its pid among the running app processes, and
        // returns null if no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : activityMgr.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    public String getMainProcessName() {
        return getPackageName();
    }

    public boolean isMainProcess() {
        // The main process is the one named exactly after the package. A null current name
        // compares unequal, so that case counts as not main.
        if (getMainProcessName().equals(getCurrentProcessName())) {
            return true;
        }
        return false;
    }


    /**
     * 开启开发者模式判断
     */
    public void initDevMode() {
        // Requires both the debug build flag and isInitStrictModeCheck; otherwise an empty set of
        // lifecycle callbacks is registered. Needs activityListMgr, so it must be called after
        // onCreate in the main process.
        if (DalterexSDK.IS_DEBUG&&isInitStrictModeCheck) {
            // 检测主线程卡顿
            startUIAbilityTest();
            // VM策略：检测未关闭的SQLite对象
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
            // Start-time statistics are attached through the activity tracker rather than
            // registered directly on the Application.
            activityListMgr.addActivityLifecycleCallbacks(new ActivityStartStatistics());
        } else {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    private void startUIAbilityTest() {
        // Returns early if the watchdog already exists, so repeated initDevMode calls start only
        // one timer.
        if (vTimer != null) {
            return;
        }
        // run treats a thread whose name equals checkerName as the checker, so the timer's thread
        // must carry this same name.
        vTimer = new VTimer("MyApplication_Fluency_Checker");
        // 开启一个子线程不停的检测主线程的情况
        vTimer.schedule(new mTimerTask("MyApplication_Fluency_Checker"), 30, 30);
    }

    /**
     * Each cycle posts this task to the main handler and measures, from the checker thread, how
     * long it waits before the main thread runs it. isPostRunFinish is volatile because the main
     * thread sets it while the checker reads it.
     */
    class mTimerTask extends TimerTask {
        String checkerName;
        long mainWorkTime;
        Thread main;
        long lastPostTime = System.currentTimeMillis();
        volatile boolean isPostRunFinish = true;
        /**
         * Thresholds in ms: waits under uiTimeNormal are ignored, waits under uiTimeLittle are
         * only logged, and longer ones are also toasted. uiTimeLittle is also the minimum gap
         * between reports, and the checker polls every uiTimeCheckPeriod.
         */
        int uiTimeNormal = 200;
        int uiTimeCheckPeriod = 30;
        int uiTimeLittle = 500;
        long lastHintTime;

        mTimerTask(String taskName) {
            this.checkerName = taskName;
            // main is the thread that constructs the task, the one calling startUIAbilityTest; its
            // stack trace is what gets logged.
            main = Thread.currentThread();
        }

        // 检测主线程的忙碌
        void checkMainBusy() {
            // 投递到主线程的任务超过一段时间未执行，视为主线程被堵
            long now = System.currentTimeMillis();
            // Example: a task posted at t and still pending at t+350 ms is logged with a trace as
            // a 350 ms wait. The next report can come no earlier than t+850, and since 850 is at
            // least 500 it also shows a toast.
            mainWorkTime = now - lastPostTime;
            if (mainWorkTime < uiTimeNormal) {
                return;
            }
            // 提示时间间隔，避免频繁提示
            if(lastHintTime!=0&&(System.currentTimeMillis()-lastHintTime)<uiTimeLittle){
                return;
            }
            lastHintTime = System.currentTimeMillis();
            if (mainWorkTime < uiTimeLittle) {
                VLog.e(TAG,"Main_Thread too busy(ms): " + mainWorkTime
                        +"\n"+LogcatUtils.getThreadTrace(main));
            } else {
                String errorMsg = "Main_Thread too busy(ms): " + mainWorkTime
                        +"\n"+LogcatUtils.getThreadTrace(main);
                VLog.e(TAG,errorMsg);
                VToast.makeLong("Main_Thread too busy(ms): "+mainWorkTime);
            }
        }

        @Override
        public void run() {
            // On the checker thread, it waits for the previous post to run, polling every 30 ms
            // and reporting stalls meanwhile, then resets the throttle and timestamp and posts
            // again. On any other thread, meaning when the main handler runs the post, it only
            // marks the post finished.
            if (Thread.currentThread().getName().equals(checkerName)) {
                while (!isPostRunFinish) {
                    // While a debugger is attached, the checker returns without reporting or
                    // posting, so a paused main thread raises no alerts.
                    if (Debug.isDebuggerConnected()) {
                        return;
                    }
                    checkMainBusy();
                    TimeUtils.sleep(uiTimeCheckPeriod);
                }
                if (Debug.isDebuggerConnected()) {
                    return;
                }
                isPostRunFinish = false;
                // lastHintTime is cleared so that the first stall after each new post is reported
                // without throttling.
                lastHintTime = 0;
                lastPostTime = System.currentTimeMillis();
                globalUiHanlder.post(this);
            } else {
                isPostRunFinish = true;
            }
        }
    }
}
