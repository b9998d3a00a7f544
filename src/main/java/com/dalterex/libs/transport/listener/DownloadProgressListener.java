/*
 * Callbacks that report a download: its total size at start, progress as bytes and as a percent,
 * and an end by finish, stop or error, plus an isInterrupt query.
 */
package com.dalterex.libs.transport.listener;

import com.dalterex.libs.transport.exception.TransportException;

public interface DownloadProgressListener {

	public boolean isInterrupt();

	public void onDownloadSize(long size);

	public void onDownloadPercent(float percent);

	public void onStart(long size);

	public void onFinish(String savedFile);

	public void onStopped(String oriFile, String savedFile);
	
	public void onDownError(TransportException e, String msg);
}
