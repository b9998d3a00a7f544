/*
 * Callback contract for a media operation that reports start, progress, finish, error and
 * interrupt. interrupt() returns true to ask for a stop, and the STATE_ constants name the
 * operation's states.
 */
package com.dalterex.app.core.libs.video;

public interface VideoOperateListener {
	int STATE_IDEL = 0;
	int STATE_INPROCESS = 1;
	int STATE_FINISH = 2;
	int STATE_ERROR = 3;

	/**
	 * interrupt
	 * 
	 * @return true stop
	 */
	boolean interrupt();

	void onInterrupt(String out);

	void onStart(String out);

	/**
	 * encode finish
	 */
	void onFinish(String file);

	/**
	 * error happen
	 */
	void onError(String msg);

	void onEncodeEx(String ex, String sour, String tag);

	void onProgressChanged(String out, int progress, Object obj);

	void onProgressChangedDetail(String out, int progress, long progressVal, long progressTotal, Object obj);
}
