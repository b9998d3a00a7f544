package com.dalterex.libs.comnutils.utils.async;

import android.os.Handler;
import android.os.Looper;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VThreadPool;

/**
 * AsyncTask-like one-shot task: doPre on the main thread, doBackground on a VThreadPool worker,
 * then doPost with its result on the main thread. When doBackground throws, the exception is
 * logged and doPost is not called.
 */
public abstract class VTask<Params, Result> {

    private static final String VTASK_DEFAULT_NAME = "VTask";
    private static final Handler VTASK_MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String vTaskName;
    private final Params vTaskParams;

    public VTask() {
        this(VTASK_DEFAULT_NAME, null);
    }

    public VTask(String name) {
        this(name, null);
    }

    public VTask(Params params) {
        this(VTASK_DEFAULT_NAME, params);
    }

    private VTask(String name, Params params) {
        this.vTaskName = name == null ? VTASK_DEFAULT_NAME : name;
        this.vTaskParams = params;
    }

    public Params getParams() {
        return vTaskParams;
    }

    /**
     * Main thread, before doBackground.
     */
    protected void doPre() {
    }

    /**
     * Worker thread; gets the constructor params (null when none were given).
     */
    protected abstract Result doBackground(Params params);

    /**
     * Main thread, with doBackground's result.
     */
    protected void doPost(Result result) {
    }

    /**
     * Runs doPre (at once when called on the main thread, otherwise posted to it), then hands
     * doBackground to VThreadPool.
     */
    public void start() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doPre();
            vTaskStartBackground();
        } else {
            VTASK_MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    doPre();
                    vTaskStartBackground();
                }
            });
        }
    }

    private void vTaskStartBackground() {
        new VRunnable(vTaskName) {
            @Override
            public void vrun() {
                final Result result;
                try {
                    result = doBackground(vTaskParams);
                } catch (Exception e) {
                    VLog.e(vTaskName, e);
                    return;
                }
                VTASK_MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        doPost(result);
                    }
                });
            }
        }.start();
    }
}
