/*
 * Runs work through a VTask while holding its context weakly and merging repeated start requests.
 * doWeakPost is skipped once the context has been collected, and the pending-request count in flag
 * turns extra starts into one forced rerun.
 */
package com.dalterex.app.ui.fw.weak;

import com.dalterex.libs.comnutils.utils.async.VTask;

import java.lang.ref.WeakReference;

public abstract class WeakVTask<T, Params, Result> {

    /**
     * 0 means idle, 1 means an unforced task is running, and each count above that is a start
     * request that arrived meanwhile; three such requests give 4 but cause only one rerun.
     */
    private int flag = 0;
    protected WeakReference<T> weakContext;

    public WeakVTask(T context) {
        this.weakContext = new WeakReference<T>(context);
    }

    public final void startVTask() {
        startVTask(false);
    }

    public final void startVTask(final boolean force) {
        if (!force) {
            // a task is already running: remember the request and rerun once it finishes
            if (flag != 0) {
                ++flag;
                return;
            }
            ++flag;
        }
        new VTask<Params, Result>() {
            @Override
            protected Result doBackground(Params params) {
                return doWeakBackground(params);
            }

            @Override
            protected void doPost(Result result) {
                T t = weakContext.get();
                if (t != null) doWeakPost(result);
                if (!force) {
                    --flag;
                    if (flag > 0) {
                        flag = 0;
                        // A forced start leaves flag untouched, so the rerun's own doPost does not
                        // decrement it.
                        startVTask(true);
                    }
                }
            }
        };
    }

    protected abstract Result doWeakBackground(Params params);

    protected abstract void doWeakPost(Result result);

}
