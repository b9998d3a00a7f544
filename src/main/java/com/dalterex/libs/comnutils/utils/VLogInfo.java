/*
 * Holds one queued log entry. The constructor records the creating thread's name and the current
 * time, so the writer can report where and when it was logged.
 */
package com.dalterex.libs.comnutils.utils;

public class VLogInfo {
    long time;
    String threadName;
    int level;
    String tag;
    Throwable tr;
    String msg;

    public VLogInfo(int level, String tag, String msg, Throwable tr) {
        time = System.currentTimeMillis();
        threadName = Thread.currentThread().getName();
        this.level = level;
        this.tag = tag;
        this.msg = msg;
        this.tr = tr;
    }
}
