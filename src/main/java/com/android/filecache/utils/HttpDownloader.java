/*
 * Downloads a URL to a file over HttpURLConnection and checks the byte count against the server's
 * Content-Length. downloadFile opens the connection and rejects responses without a positive
 * length. copyStream then moves the data through a buffer sized by bandwidthMode and reports
 * progress to an optional listener, which can cancel. The result is 0 for a complete file and 4100
 * when the listener stopped it; any other outcome calls onDownError and throws an IOException. In
 * background mode the copy loop sleeps at intervals.
 */
package com.android.filecache.utils;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Implementation of http downloader.
 */
public class HttpDownloader {
	public static final int HIGHT_MODE = 1;//高带宽模式
	public static final int NORMAL_MODE = 2;//普通带宽模式
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    protected static final int BUFFER_SIZE = 8 * 1024;
    protected static final int MAX_REDIRECT_COUNT = 5;
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 30 * 1000; // milliseconds
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 30 * 1000; // milliseconds
    public static final long DEFAULT_HTTP_READ_SHLEEP_TIME = 10L; // milliseconds
    private static final String TAG = "HttpDownloader";
    protected final int connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
	protected final int readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
	public int bandwidthMode = NORMAL_MODE;
	public String downedFile;
	private boolean foreground=true;
	private int maxProgress=100;
	private int minWorkDuration=100;

	public HttpDownloader(boolean foreground, int progress){
		this.foreground = foreground;
		// Clamps the progress scale to 10..500; e.g. 1000 becomes 500 and 5 becomes 10.
		this.maxProgress = progress>500?500:progress;
		this.maxProgress = maxProgress<10?10:maxProgress;
	}
	
	public HttpDownloader(){
		this(false, 100);  
	}
	
	protected HttpURLConnection createConnection(String url) throws IOException {
        String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
        HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        // An empty Accept-Encoding replaces the default, so compressed content is not requested
        // and the bytes read line up with Content-Length.
        conn.setRequestProperty("Accept-Encoding", "");
        return conn;
    }
	
	/**
	 * Reads the response code before disconnecting and ignores errors from both steps.
	 */
	private void closeConn(HttpURLConnection conn){
	 try {
		conn.getResponseCode();
	} catch (Exception e) {
	}
	 try {
		 conn.disconnect();
	} catch (Exception e) {
	}
	}
	
    /**
     * 返回下载结果码(0 表示成功, 4100 表示被监听器停止)
     * @param downloadUrl
     * @param downloadFile
     * @param listener the progress listener
     * @param useLargerBuffer 使用两倍大小的缓冲区
     * @return
     * @throws IOException 
     */
    public int downloadFile(String downloadUrl, File downloadFile, DownloadProgressListener listener,boolean useLargerBuffer) throws IOException {
    	// The buffer is 8 KiB, or 800 KiB in HIGHT_MODE, and is doubled when useLargerBuffer is
    	// set; with both it is 1,638,400 bytes.
    	int bufferSize = BUFFER_SIZE;
    	if(HIGHT_MODE == bandwidthMode){
    		bufferSize *= 100;
    	}
    	if(useLargerBuffer){
    		bufferSize *= 2;
    	}
    	if (!downloadFile.getParentFile().exists()){
    		downloadFile.getParentFile().mkdirs();
    	}
    	HttpURLConnection conn = createConnection(downloadUrl);
    	int downloadSize = conn.getContentLength();
    	Log.v(TAG, downloadUrl + "::content Length--:"+downloadSize);
    	// A missing or chunked length reports -1, so such responses fail here before any file is
    	// opened.
    	if(downloadSize<=0){
    		closeConn(conn);
    		if(listener != null){
    			listener.onDownError(new Exception("the content Length is null. contentLength:"+downloadSize));
    		}
    		throw new IOException("the content Length is null"+downloadSize);
    	}
    	BufferedOutputStream os = null;
    	BufferedInputStream is = null;
    	int toReturn = 0;
    	try{
    		is = new BufferedInputStream(conn.getInputStream(), bufferSize);
    		if(listener != null){
    			listener.onStart(downloadSize);
    		}
    		os = new BufferedOutputStream(new FileOutputStream(downloadFile),bufferSize);
    		toReturn = copyStream(is,os,downloadSize, bufferSize, downloadFile,listener);
    		// The streams are closed before the callbacks, so the file is fully written when
    		// onFinish gets its path; the finally block closes them again for paths that throw
    		// earlier.
    		Utils.closeSilently(os);
    		Utils.closeSilently(is);
    		// copyStream returns 4100 only when a listener exists, so listener is non-null here.
    		if(toReturn == 4100){
    			listener.onStopped(downloadUrl);
    		}else if(toReturn != 0){
    			if(listener != null){
    				listener.onDownError(new Exception("the download size is not equal contentLength:"+downloadSize+" errorCode:"+toReturn));
    			}
    			throw new IOException("the download size is not equal contentLength:"+downloadSize);
    		}else {
    			if(listener != null){
    				listener.onFinish(downloadFile.getCanonicalPath());
    			}
    		}
    	}finally{
    		Utils.closeSilently(os);
    		Utils.closeSilently(is);
    		closeConn(conn);
    	}
		return toReturn;
    }
    
    private int copyStream(InputStream is, OutputStream os,int contentLength,int buffSize,File dstfile, DownloadProgressListener listener) throws IOException {
        final byte[] buffer = new byte[buffSize];
        long lasttime = System.currentTimeMillis();
        int count,allCount = 0;
        int progress,lastprogress=-1;
        while (true) {
        	// In background mode this sleeps 10 ms once 100 ms have passed since the last progress
        	// check. The check below then resets the timer, so the sleep happens about once per
        	// interval.
        	if (!foreground && System.currentTimeMillis() - lasttime >= minWorkDuration) {
				try {
					Thread.sleep(DEFAULT_HTTP_READ_SHLEEP_TIME);
				} catch (Exception e) {
				}
			}
            count = is.read(buffer, 0, buffSize);
            if(count==-1){
            	// End of stream counts as complete once at least contentLength minus one bytes
            	// have arrived, e.g. 999 of 1000; anything fewer returns 4097.
            	if(allCount+1>=contentLength){
            		break;
            	}
            	Log.v(TAG, "contentLength:"+contentLength+"allCount:"+allCount);
            	return 4097;
            }
            allCount += count;
            os.write(buffer, 0, count);
            if(System.currentTimeMillis() - lasttime >= minWorkDuration){
            	lasttime = System.currentTimeMillis();
            	// Computed in long so the product cannot overflow int; e.g. 500,000 of 1,000,000
            	// bytes with maxProgress 100 gives 50. The listener is called only when this value
            	// changes, and a true return cancels with 4100.
            	progress = contentLength<=0?0:(int)((long)allCount*maxProgress/contentLength);
            	if(listener != null && progress != lastprogress){
                	if(listener.onDownloadSize(allCount)){
                		return 4100;
                	}
                	lastprogress = progress;
            	}
            	Log.v(TAG, "contentLength:"+contentLength+"allCount:"+allCount+" count:"+count);
            }
        }
        return 0;
    }
}
