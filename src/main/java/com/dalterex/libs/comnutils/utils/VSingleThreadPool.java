/*
 * Lazily created single-worker executor with a 20-slot queue that runs VRunnable tasks one at a
 * time. Before each task, the worker sleeps TARSK_SLEEP_BEFORE_START milliseconds (300 by
 * default). Submissions beyond a full queue are rejected and only logged.
 */
package com.dalterex.libs.comnutils.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VSingleThreadPool {

	static VSingleThreadPool instance;

	static String TAG = "VSingleThreadPool";

	static int mCorePoolSize = 1;

	static int mMaximumPoolSize = 1;

	static int mWaitQueueSize = 20;

	static int TARSK_SLEEP_BEFORE_START = 300;

	private ThreadPoolExecutor threadPool;
	public ArrayBlockingQueue taskBlockingQueue;

	public static VSingleThreadPool getInstance() {
		if (null == instance) {
			synchronized (VSingleThreadPool.class) {
				if (null == instance) {
					instance = new VSingleThreadPool();
				}
			}
		}
		return instance;
	}

	private VSingleThreadPool() {
		initThreadPool();
	}

	/**
	 * Can only raise the delay. The delay is static, so it is shared by every instance.
	 */
	public void setWaitTime(int wait) {
		if (wait > TARSK_SLEEP_BEFORE_START) {
			TARSK_SLEEP_BEFORE_START = wait;
		}
	}

	private void initThreadPool() {
		taskBlockingQueue = new ArrayBlockingQueue(mWaitQueueSize);
		threadPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, 1L,
				TimeUnit.SECONDS, taskBlockingQueue) {
			@Override
			protected void beforeExecute(Thread t, Runnable r) {
				VThreadUtil.sleep(TARSK_SLEEP_BEFORE_START);
				super.beforeExecute(t, r);
			}
		};
	}

	/**
	 * Shuts down the old executor, whose queued tasks still finish. A new instance with a fresh
	 * executor then replaces it.
	 */
	public void reset() {
		if (null != threadPool && !threadPool.isShutdown()) {
			threadPool.shutdown();
		}
		instance = null;
		getInstance();
	}

	public synchronized static void start(VRunnable vrunnable) {
		try {
			getInstance().threadPool.submit(vrunnable);
		} catch (RejectedExecutionException e) {
			VLog.e(TAG, e.getMessage());
		}
	}

}
