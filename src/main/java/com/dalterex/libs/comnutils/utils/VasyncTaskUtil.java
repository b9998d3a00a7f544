package com.dalterex.libs.comnutils.utils;

import android.os.AsyncTask;

import com.android.filecache.utils.Utils;

public class VasyncTaskUtil {

    /**
     * Runs the task on the shared AsyncTask thread pool instead of the serial executor.
     */
    public static void asyncTaskExec(AsyncTask task) {
        Utils.asyncTaskExec(task);
    }
}
