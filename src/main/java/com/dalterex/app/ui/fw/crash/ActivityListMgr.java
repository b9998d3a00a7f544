/*
 * Keeps a list of live activities, newest first, and passes every lifecycle event on to registered
 * callbacks. As an ActivityLifecycleCallbacks, it adds an activity on create and removes it on
 * destroy while locking the list. This lets destroyedAll finish every tracked activity and
 * isAcitviytEmpty tell whether any remain. Each forwarded callback runs in its own try block, so
 * one that throws is logged and the rest still run.
 */
package com.dalterex.app.ui.fw.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalterex.libs.comnutils.utils.VLog;

import java.util.ArrayList;

public class ActivityListMgr implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityListMgr";

    /**
     * Null and already-registered callbacks are ignored, so each callback receives an event at
     * most once.
     */
    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        if (callback == null) {
            return;
        }
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        }
    }

    /**
     * Activities in creation order with the newest at index 0; access is guarded by synchronizing
     * on the list itself.
     */
    private ArrayList<Activity> list;
    private ArrayList<Application.ActivityLifecycleCallbacks> callbackList;
    public ActivityListMgr(){
        list = new ArrayList<>();
        callbackList = new ArrayList<>();
    }

    public void destroyedAll(){
        synchronized (list){
            for (Activity a : list){
                // finish only asks the activity to close; its removal from the list happens later
                // in onActivityDestroyed, not during this loop.
                a.finish();
            }
        }
    }

    public boolean isAcitviytEmpty() {
        synchronized (list) {
            return list.isEmpty();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (list){
            // Inserting at index 0 keeps the newest activity first.
            list.add(0,activity);
        }

        for (Application.ActivityLifecycleCallbacks callback : callbackList) {
            try {
                callback.onActivityCreated(activity, savedInstanceState);
            } catch (Throwable ex) {
                VLog.e(TAG, ex);
            }

        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbackList) {
            try {
                callback.onActivityStarted(activity);
            } catch (Throwable ex) {
                VLog.e(TAG, ex);
            }

        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbackList) {
            try {
                callback.onActivityResumed(activity);
            } catch (Throwable ex) {
                VLog.e(TAG, ex);
            }

        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbackList) {
            try {
                callback.onActivityPaused(activity);
            } catch (Throwable ex) {
                VLog.e(TAG, ex);
            }

        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbackList) {
            try {
                callback.onActivityStopped(activity);
            } catch (Throwable ex) {
                VLog.e(TAG, ex);
            }

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks callback : callbackList) {
            try {
                callback.onActivitySaveInstanceState(activity, outState);
            } catch (Throwable ex) {
                VLog.e(TAG, ex);
            }

        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (list){
            // Removal happens before the callbacks run, so isAcitviytEmpty called from a callback
            // already excludes this activity.
            list.remove(activity);
        }
        for (Application.ActivityLifecycleCallbacks callback : callbackList) {
            try {
                callback.onActivityDestroyed(activity);
            } catch (Throwable ex) {
                VLog.e(TAG, ex);
            }
        }
    }
}
