/*
 * Base VideoOperateListener that logs start, finish, error, interrupt, progress and
 * encode-exception events under the subclass's simple name and requests no stop, so subclasses
 * override only the callbacks they need.
 */
package com.dalterex.app.core.libs.video;

import com.dalterex.libs.comnutils.utils.VLog;

public abstract class AbsVideoOperateListener implements VideoOperateListener {
	private String TAG = getClass().getSimpleName();
	
	@Override
	public void onStart(String out) {
		VLog.i(TAG, "onStart "+out);
	}

	@Override
	public void onFinish(String out) {
		VLog.i(TAG, "onFinish " + out);
	}

	@Override
	public void onError(String out) {
		VLog.i(TAG, "onError " + out);
	}

	@Override
	public void onProgressChanged(String out, int progress,Object obj) {
		VLog.i(TAG, "onProgressChanged " + progress);
	}

	@Override
	public void onProgressChangedDetail(String out, int progress,long progressVal,long progressTotal,Object obj) {
	}

	@Override
	public void onInterrupt(String out) {
		VLog.i(TAG, "onInterrupt " + out);
	}

	@Override
	public boolean interrupt() {
		// False means no stop is requested.
		return false;
	}

	@Override
	public void onEncodeEx(String ex, String sour, String tag) {
		VLog.i(TAG, "onEncodeEx="+ex+" sour="+sour+" tag="+tag);
	}

}
