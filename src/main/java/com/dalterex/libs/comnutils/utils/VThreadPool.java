/*
 * Process-wide pool for VRunnable tasks: a ThreadPoolExecutor with 15 core threads, 45 maximum
 * threads and a one-slot queue. Once 45 tasks run and one waits, further submits are rejected.
 * Executor hooks keep a set of running tasks, which the rejection handler lists by name in its
 * exception message. start() recovers from the first two rejections by swapping in a fresh
 * executor and letting the old one drain, and rethrows from the third on.
 */
package com.dalterex.libs.comnutils.utils;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VThreadPool {
    static VThreadPool instance;
    static String TAG = "VThreadPool";

    /**
     * Read only when an executor is built, so init() changes affect the next initThreadPool, not a
     * running pool.
     */
    static int mCorePoolSize = 15;
    static int mMaximumPoolSize = 45;
    static int mWaitQueueSize = 1;

    private ThreadPoolExecutor threadPool;
    /**
     * Tasks currently executing, guarded by synchronizing on the set itself. Entries are the
     * FutureTask wrappers that submit creates.
     */
    private HashSet<Runnable> workers = new HashSet<Runnable>();
    /**
     * Rejections seen since the last instance was created. It counts across recoveries and is
     * reset only in getInstance.
     */
    private static int errorTime = 0;

    public static VThreadPool getInstance() {
        if (null == instance) {
            synchronized (VThreadPool.class) {
                if (null == instance) {
                    instance = new VThreadPool();
                    errorTime = 0;
                }
            }
        }
        return instance;
    }

    private VThreadPool() {
        initThreadPool();
    }

    private void initThreadPool() {
        threadPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, 1L, TimeUnit.SECONDS,
            new ArrayBlockingQueue(mWaitQueueSize)) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                synchronized (workers) {
                    workers.add(r);
                }
                super.beforeExecute(t, r);
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                synchronized (workers) {
                    workers.remove(r);
                }
                super.afterExecute(r, t);
            }
        };
        threadPool.setRejectedExecutionHandler(new MyRejectedExecutionHandler());
    }

    public void reset() {
        if (null != threadPool && !threadPool.isShutdown()) {
            threadPool.shutdown();
        }
        instance = null;
        getInstance();
    }

    /**
     * Synchronized on the class, so counting and pool swapping happen one at a time. Example: the
     * first rejection makes errorTime 1. The old executor is shut down while its tasks still
     * finish, a new one is built on the same instance, and the task is resubmitted. A helper task
     * then waits up to ten minutes for the old pool to end.
     */
    public synchronized static void start(VRunnable vrunnable) {
        try {
            getInstance().threadPool.submit(vrunnable);
        } catch (RejectedExecutionException e) {
            errorTime++;
            VLog.i(TAG, "errorTime:" + errorTime);
            if (errorTime > 2) {
                throw e;
            } else {
                final ThreadPoolExecutor oldPool = getInstance().threadPool;
                oldPool.shutdown();
                getInstance().initThreadPool();
                getInstance().threadPool.submit(vrunnable);
                getInstance().threadPool.submit(new VRunnable("Stop oldthreadPool") {
                    @Override
                    public void vrun() {
                        try {
                            oldPool.awaitTermination(10, TimeUnit.MINUTES);
                        } catch (Exception ex) {
                            VLog.e(VThreadPool.TAG, ex);
                        }
                    }
                });
            }
        }
    }

    /**
     * @param corePoolSize
     *            Thread pool size constructor you can set the thread pool to ensure the implementation size
     * @param maximumPoolSize
     *            Maximum allowable queue size thread pool thread
     * @param waitQueueSize
     *            Waiting the maximum number of threads in Queue Wait queue to implement the number of tasks
     */

    public static void init(int corePoolSize, int maximumPoolSize, int waitQueueSize) {
        // Only the static sizes change. An existing instance keeps its executor until reset or a
        // rejection rebuilds it.
        mCorePoolSize = corePoolSize;
        mMaximumPoolSize = maximumPoolSize;
        mWaitQueueSize = waitQueueSize;
        getInstance();
    }

    class MyRejectedExecutionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Runs on the submitting thread and always throws, which is what start() catches.
            StringBuilder sb = new StringBuilder("\n");
            try {
                synchronized (workers) {
                    Iterator it = workers.iterator();
                    while (it.hasNext()) {
                        Runnable w = (Runnable) it.next();
                        sb.append(getName(w));
                        sb.append("\n");
                    }
                }
            } catch (Exception e) {

            }
            throw new RejectedExecutionException(sb + "Task " + r.toString()
                + " rejected from "
                + executor.toString() + ",errorTime:" + errorTime);

        }
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock.
     */
    public HashSet<Runnable> getWorkers() {
        HashSet<Runnable> s;
        synchronized (workers) {
            s = new HashSet<>(workers);
        }
        return s;
    }

    /**
     * Recovers the VRunnable name from the FutureTask that submit wraps it in, by reflecting on
     * the private field callable and then that object's field task. Each null link returns its own
     * *unknown* marker, and a non-VRunnable task returns *unknown*_vRunnable_notFound. Any
     * reflection failure returns *unknown*_getname_exception, so the method never throws.
     */
    public static String getName(Runnable r) {
        try {
            if (null == r) {
                return "*unknown*_futureTask_null";
            }
            Field callable = r.getClass().getDeclaredField("callable");
            callable.setAccessible(true);
            Object runnableAdapter = callable.get(r);
            if (null == runnableAdapter) {
                return "*unknown*_runnableAdapter_null";
            }
            Field task = runnableAdapter.getClass().getDeclaredField("task");
            task.setAccessible(true);
            Object mr = task.get(runnableAdapter);
            if (null == mr) {
                return "*unknown*_vRunnable_null";
            }
            if (mr instanceof VRunnable) {
                VRunnable name = (VRunnable) mr;
                return name.getName();
            } else {
                return "*unknown*_vRunnable_notFound";
            }
        } catch (Exception e) {
            return "*unknown*_getname_exception";
        }
    }

    @Deprecated
    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }
}
