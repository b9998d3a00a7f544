package com.dalterex.libs.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Main-looper Handler that holds its owner weakly, so pending messages do not keep an activity or
 * view alive. getOwner() returns null once the owner is collected (or after clearOwner()).
 */
public class WeakHandler<T> extends Handler {

    private WeakReference<T> weakOwnerRef;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        this.weakOwnerRef = new WeakReference<T>(owner);
    }

    public T getOwner() {
        WeakReference<T> ref = weakOwnerRef;
        return ref == null ? null : ref.get();
    }

    /**
     * Drops the owner reference; getOwner() returns null afterwards.
     */
    protected void clearOwner() {
        WeakReference<T> ref = weakOwnerRef;
        if (ref != null) {
            ref.clear();
        }
        weakOwnerRef = null;
    }
}
