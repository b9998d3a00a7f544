/*
 * Base task for VThreadPool. run() logs the start, calls vrun(), logs any Exception and passes it
 * to onException, then calls onEnd and logs the end.
 */
package com.dalterex.libs.comnutils.utils;

public abstract class VRunnable implements Runnable {

	private String TAG = "VRunnable";

	public VRunnable(String TAG) {
		this.TAG = TAG;
	}

	public String getName() {
		return "" + TAG;
	}

	@Override
	public void run() {
		VLog.v(TAG, "runnable  is start.");
		try {
			vrun();
		} catch (Exception e) {
			VLog.e(TAG, e);
			onException(e);
		}
		onEnd();
		VLog.v(TAG, "runnable  is end.");
	}

	public abstract void vrun();

	public void start() {
		VThreadPool.start(this);
	}

	protected void onException(Exception e) {
	}

	protected void onEnd() {
	}
}
