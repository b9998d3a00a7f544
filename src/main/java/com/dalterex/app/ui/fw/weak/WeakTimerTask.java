/*
 * TimerTask that holds its target weakly; the final run passes the target to weakRun only while it
 * is still reachable, otherwise the tick does nothing.
 */
package com.dalterex.app.ui.fw.weak;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public abstract class WeakTimerTask<T> extends TimerTask {
    private WeakReference<T> weakReference;

    public WeakTimerTask(T t) {
        weakReference = new WeakReference<>(t);
    }

    public T get() {
        return weakReference.get();
    }

    @Override
    public final void run() {
        T weak = weakReference.get();
        if (weak != null) weakRun(weak);
    }

    protected abstract void weakRun(T weak);


}
