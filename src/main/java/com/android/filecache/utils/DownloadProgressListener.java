package com.android.filecache.utils;

/**
 * if the methods's return value is true, the file downloading will stop, or not.
 */
public interface DownloadProgressListener {
    public void onStart(long fileSize);
    /**
     * size is the total number of bytes received so far. Returning true stops the download.
     */
    public boolean onDownloadSize(long size);
    public void onFinish(String fileName);
    public void onStopped(String downUrl);
	public void onDownError(Exception e);
}
