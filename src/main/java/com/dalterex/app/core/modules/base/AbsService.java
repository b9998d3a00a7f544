/*
 * Base for SDK modules: preInit registers the instance with EventBus, logging and ignoring any
 * exception from registration, runs init on the calling thread, then starts a VRunnable that runs
 * initDelay, raises isInited and runs initInnerDelay. destroy unregisters from EventBus, ignoring
 * failures, and then calls onDestroy.
 */
package com.dalterex.app.core.modules.base;

import android.content.Context;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;

import org.greenrobot.eventbus.EventBus;

/**
 * Base class for SDK modules. DalterexSDK creates subclasses by reflection through a public
 * (Context) constructor, then calls preInit and destroy by name, so those two methods must keep
 * their names.
 */
public abstract class AbsService {

    public final String TAG;

    public final Context context;

    /**
     * Written from the background VRunnable and polled by other threads, such as
     * DalterexSDK.getModule, which spins until it is true.
     */
    private volatile boolean isInited;

    protected AbsService(Context context) {
        TAG = getClass().getSimpleName();
        this.context = context;
    }

    void preInit() {
        isInited = false;
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            VLog.v(TAG, "this service without subscribe EventBus.");
        }

        init();
        VLog.v(TAG, "init done.");

        new VRunnable("sdk_asyn_init: " + getClass().getSimpleName()) {
            @Override
            public void vrun() {
                initDelay();
                VLog.v(TAG, "initDelay done.");
                // Raised before initInnerDelay, so waiting callers are released while
                // initInnerDelay may still be running.
                isInited = true;
                initInnerDelay();
                VLog.v(TAG, "initInnerDelay done.");
            }

            @Override
            protected void onEnd() {
                isInited = true;
            }
        }.start();
    }

    private void destroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        onDestroy();
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * module init
     */
    protected abstract void init();

    protected void initInnerDelay() {
    }

    protected abstract void initDelay();

    protected abstract void onDestroy();

}
