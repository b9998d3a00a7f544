/*
 * Runs a task's background work on a thread pool and delivers its result on a Handler thread,
 * which is the main looper by default. start cancels any earlier run and calls doPre on the
 * caller's thread. It then submits a MyRunnable that calls doBackground on the pool and reposts
 * itself to the handler to call doPost. Each run carries the run flag current at start; cancel or
 * a newer start changes the flag, so stale runs stop before doBackground or before doPost. Tasks
 * built with a group name are kept in a static map so destroyTaskGroup can cancel them together.
 */
package com.dalterex.app.core.fw.asyn;

import android.os.Handler;
import android.os.Looper;

import com.dalterex.app.core.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class VItemTask<Params, Result> {
    /**
     * Maps a group name to the tasks registered under it, guarded by synchronizing on the map;
     * entries stay until destroyTaskGroup removes them.
     */
    private static final HashMap<String, HashSet<VItemTask>> taskGroupMap = new HashMap<>();
    /**
     * Per-instance source of run flags starting at 1: the constructor takes 1, and every cancel,
     * including the one inside start, takes the next value.
     */
    private final AtomicInteger taskFlagUtil = new AtomicInteger(1);
    private static final Handler dftHandler = new Handler(Looper.getMainLooper());
    private ThreadPoolExecutor executor;
    private static ThreadPoolExecutor commExecutor;
    private Handler handler;
    private Params params;
    private Result result;
    private int currentTaskRunFlag;
    private HashSet<VItemTask> groupTask;
    private String groupName;
    private MyRunnable runnable;

    protected void doPre(Params p) {

    }

    protected abstract Result doBackground(Params p);

    protected abstract void doPost(Result r);

    public VItemTask(String groupName) {
        this(null, null, groupName);
    }

    public VItemTask(ThreadPoolExecutor e, Handler h, String groupName) {
        this.currentTaskRunFlag = taskFlagUtil.getAndIncrement();
        this.executor = e;
        this.handler = h;
        this.groupName = groupName;
        if (this.executor == null) {
            this.executor = getCommExecutor();
        }
        if (this.handler == null) {
            this.handler = dftHandler;
        }
        createAndBindGroup(groupName, this);
    }

    public Params getParams() {
        return this.params;
    }

    public Result getResult() {
        return this.result;
    }

    public void start(Params p) {
        // Bumping the flag first makes any earlier run see a mismatch and skip its remaining
        // steps. Example: constructed with flag 1, start sets the flag to 2 and the new runnable
        // captures 2; a second start sets 3, so the first runnable ends at its next check.
        cancel();
        this.params = p;
        this.result = null;
        this.runnable = new MyRunnable(this.currentTaskRunFlag, p);
        doPre(p);
        this.runnable.start();
    }

    public void cancel() {
        this.currentTaskRunFlag = this.taskFlagUtil.getAndIncrement();
    }

    public static final String obtainGroupName() {
        return StringUtils.getRandomString(7);
    }

    private static void createAndBindGroup(String groupName, VItemTask task) {
        // Tasks with a null group name are not registered and can only be stopped through their
        // own cancel.
        if (groupName != null && task != null) {
            synchronized (taskGroupMap) {
                HashSet<VItemTask> set = taskGroupMap.get(groupName);
                if (set == null) {
                    set = new HashSet<>();
                    taskGroupMap.put(groupName, set);
                }
                set.add(task);
            }
        }
    }

    public static void destroyTaskGroup(String groupName) {
        synchronized (taskGroupMap) {
            HashSet<VItemTask> set = taskGroupMap.remove(groupName);
            if (set != null) {
                for (VItemTask task : set) {
                    task.cancel();
                }
            }
        }
    }

    private static ThreadPoolExecutor getCommExecutor() {
        if (commExecutor == null) {
            synchronized (VItemTask.class) {
                if (commExecutor == null) {
                    // With 4 processors the pool keeps 5 core threads and grows to 9, but the
                    // extra threads start only once the 128-slot queue is full.
                    int CPU_COUNT = Runtime.getRuntime().availableProcessors();
                    int CORE_POOL_SIZE = CPU_COUNT + 1;
                    int MAX_POOL_SIZE = (CPU_COUNT * 2) + 1;
                    commExecutor = new ThreadPoolExecutor(
                            CORE_POOL_SIZE,
                            MAX_POOL_SIZE,
                            1,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(128),
                            new ThreadFactory() {
                                private final AtomicInteger mCount = new AtomicInteger(1);

                                @Override
                                public Thread newThread(Runnable r) {
                                    return new Thread(r, "VItemTask #" + mCount.getAndIncrement());
                                }
                            });
                    // When the pool is at its maximum and the queue is full, the oldest queued
                    // runnable is dropped, so that task's doBackground and doPost never run.
                    commExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
                }
            }
        }
        return commExecutor;
    }

    private class MyRunnable implements Runnable {
        private static final int STATUS_BG_ING = 1;
        private static final int STATUS_BG_OK = 2;
        private static final int STATUS_IDLE = 4;
        private static final int STATUS_NEW = 0;
        private static final int STATUS_POST_ING = 3;
        Params mParams;
        Result mResult;
        private int status;
        int taskRunFlag;

        private MyRunnable(int taskRunFlag, Params params) {
            this.status = STATUS_IDLE;
            this.taskRunFlag = taskRunFlag;
            this.mParams = params;
        }

        private void start() {
            this.status = STATUS_NEW;
            VItemTask.this.executor.submit(VItemTask.this.runnable);
        }

        @Override
        public void run() {
            // This check runs on every entry, on the pool thread and again on the handler thread,
            // so a cancel issued before the post suppresses doPost.
            if (this.taskRunFlag != VItemTask.this.currentTaskRunFlag) {
                return;
            }
            switch (this.status) {
                case STATUS_NEW:
                    this.status = STATUS_BG_ING;
                    // The outer result is assigned even if the task was cancelled during
                    // doBackground; only the doPost step is skipped afterwards.
                    VItemTask.this.result = VItemTask.this.doBackground(this.mParams);
                    this.mResult = VItemTask.this.result;
                    this.status = STATUS_BG_OK;
                    // Recursing re-checks the flag and posts this same object to the handler,
                    // where the next run call finds POST_ING and calls doPost.
                    run();
                    return;
                case STATUS_BG_ING:
                    return;
                case STATUS_BG_OK:
                    this.status = STATUS_POST_ING;
                    VItemTask.this.handler.post(this);
                    return;
                case STATUS_POST_ING:
                    VItemTask.this.doPost(this.mResult);
                    this.status = STATUS_IDLE;
                    return;
                default:
                    return;
            }
        }
    }
}
