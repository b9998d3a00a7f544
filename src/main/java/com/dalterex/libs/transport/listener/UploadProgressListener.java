/*
 * Callbacks for an upload: the total size at start, uploaded-size updates, completion with the
 * local and remote file, or an error.
 */
package com.dalterex.libs.transport.listener;

public interface UploadProgressListener {
	public void onUploadSize(long size);

	public void onStart(long size);

	public void onFinish(String lFile, String rFile);

	public void onUpError(Exception e);
}
