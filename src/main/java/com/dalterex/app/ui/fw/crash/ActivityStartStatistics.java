/*
 * Measures how long AbsActionbarActivity and BaseActivity instances take from create to start,
 * resume and screen display, and reports slow ones. onActivityCreated records the activity and the
 * time. On that same activity's resume, a StaRunnable is posted on the main looper 50 ms later,
 * and the moment it runs counts as the screen-shown time. When a threshold is crossed, the
 * runnable shows a toast and appends a line to a log file through a VRunnable. Only one current
 * activity is held, so only the most recently created tracked activity is measured.
 */
package com.dalterex.app.ui.fw.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.libs.comnutils.ui.VToast;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity 启动时间，
 *
 */
public class ActivityStartStatistics  implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityStartStatistics";
    private static final String LOG_NAME = "openSlowActivity.txt";


    /**
     * Set only for tracked types and cleared on their resume, so each creation is reported at most
     * once; a tracked creation before that resume replaces it.
     */
    private Activity currentActivity;
    private long timeCreate;
    private long timeStart;
    private long timeResume;
    private static final int ACTIVITY_RESUME_TIME = 100;

    Handler handler = new Handler(Looper.getMainLooper());

    private static String getCurTime(){
        // A new formatter is built on each call; the bracketed stamp with its trailing space
        // prefixes each log line.
        SimpleDateFormat dateformat = new SimpleDateFormat("yy/MM/dd/ HH:mm:ss");
        return "[" + dateformat.format(new Date()) + "] ";
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if(activity instanceof AbsActionbarActivity  || activity instanceof BaseActivity){
            currentActivity = activity;
            timeCreate  = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Recorded for every activity, tracked or not, so the value used is the latest start
        // before the tracked resume.
        timeStart  = System.currentTimeMillis();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        timeResume = System.currentTimeMillis();
        // Reference comparison: only the activity recorded in onActivityCreated triggers a
        // measurement.
        if(currentActivity == activity ){
            currentActivity = null;
            Runnable run = new StaRunnable(
                    activity.getClass().getSimpleName(),
                    timeCreate,timeStart,timeResume
            );
            // screenShow is taken when the posted task runs on the main looper, at least 50 ms
            // after resume.
            handler.postDelayed(
                    run,50
            );

        }


    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    static class StaRunnable implements  Runnable{
        private String logPath = null;
        String activtyName;
        long create;
        long start;
        long resume;
        long screenShow;
        String occurDate;

        /**
         * occurDate is stamped when the activity resumes, not when the file line is written.
         */
        StaRunnable(String actName,long create,long start,long resume){
            this.activtyName = actName;
            this.create = create;
            this.start = start;
            this.resume = resume;
            this.occurDate = ActivityStartStatistics.getCurTime();
        }

        @Override
        public void run() {
            screenShow  = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder(
                   activtyName + " open too slow(ms)"
            );

            // An open is reported when create-to-start reaches 300 ms or create-to-run reaches 500
            // ms. For example, create at 0, start at 120 and run at 520 is reported because of the
            // second. The "onCreate" label shows start minus create.
            if(start - create >= 300 || screenShow - create >= 500){
                sb.append("\nonCreate:");
                sb.append(start - create);
                sb.append("\nonResume: ");
                sb.append(resume - create);
                sb.append("\nscreenShow: ");
                sb.append(screenShow - create);

                VToast.makeLong(sb.toString());

                new VRunnable("profile_activity_open_time"){

                    @Override
                    public void vrun() {
                        // The file write runs inside a VRunnable rather than in this task, and
                        // only the create-to-show time is written.
                        writeLowActivityInfo2File(screenShow - create,activtyName);
                    }
                }.start();
            }
        }

        private void writeLowActivityInfo2File(long cost,String activName){
            FileWriter w = null;
            try {
                if(logPath == null){
                    // Needs DalterexSDK.baseStorage ready. If the logs folder does not exist,
                    // createNewFile throws, and the error is only logged.
                    logPath = DalterexSDK.baseStorage.getCacheTmpPath() + "/logs/" + ActivityStartStatistics.LOG_NAME;
                }

                File f = new File(logPath);
                if (!f.exists()) {
                    f.createNewFile();
                }
                // Opens the file in append mode, so each slow open adds one line: the timestamp,
                // the cost, "(ms)" and the activity name.
                w = new FileWriter(f,true);
                w.append(occurDate);
                w.append(String.valueOf(cost)).append("(ms)").append(activName).append("\n");
                w.flush();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }finally {
                IoUtils.closeSilently(w);
            }
        }
    }
}
