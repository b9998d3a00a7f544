/*
 * Downloads a URL into a local file over a connection registered in HttpConnHandler. downloadFile
 * opens the connection, rejects a missing or zero Content-Length, and hands the streams to
 * copyStream. copyStream loops over reads, updating the handler's load field and throttling
 * progress callbacks. It returns 0 for complete, 4097 for short and 4100 for interrupted.
 * downloadFile maps those codes to listener callbacks, and its finally block always unregisters
 * and disconnects the connection.
 */
package com.dalterex.libs.transport.utils;

import android.net.Uri;
import android.util.Log;

import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.exception.TransportException;
import com.dalterex.libs.transport.listener.DownloadProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 *
 * HttpDownloader.java</br>
 *
 * <pre>
 * http下载器
 * </pre>
 *
 */
public class HttpDownloader {
	private static final String TAG="HttpDownloader";

	public static final long DEFAULT_HTTP_READ_SHLEEP_TIME=10;

	public static final int DEFAULT_HTTP_CONNECT_TIMEOUT=30*1000;

	public static final int DEFAULT_HTTP_READ_TIMEOUT=30*1000;

	public static final int NORMAL_MODE = 2;
	public static final int HIGHT_MODE = 1;

	protected static final int BUFFER_SIZE = 8 * 1024;

	protected final static String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

	private int minWorkDuration; // 最小的工作时间,ms
	public int bandwidthMode;
	private boolean foreground;

	protected final int connectTimeout;

	protected final int readTimeout;

	private int maxProgress;

	public HttpDownloader(boolean foreground, int maxProgress){
		super();
		this.connectTimeout=DEFAULT_HTTP_CONNECT_TIMEOUT;
		this.readTimeout=DEFAULT_HTTP_READ_TIMEOUT;
		this.bandwidthMode = HIGHT_MODE;
		this.minWorkDuration = 100;
		this.foreground = foreground;
		// Clamps maxProgress to the range 10 to 500, so 1000 becomes 500 and 3 becomes 10.
		this.maxProgress = maxProgress > 500 ? 500 : maxProgress;
		this.maxProgress = this.maxProgress <10 ? 10 : this.maxProgress;
	}

	public HttpDownloader(){
		this(false,100);
	}

	protected HttpConnHandler createConnection(String url) throws IOException {
		// Percent-encodes everything except letters, digits and the listed separators, so an
		// already formed URL keeps its structure. The handler still records the unencoded string.
		String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
		HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		// Replacing Accept-Encoding stops the platform from requesting gzip on its own, so
		// Content-Length describes the bytes actually read.
		conn.setRequestProperty("Accept-Encoding", "");
		return new HttpConnHandler(url, conn).watch();
	}

	private void closeConn(HttpConnHandler hanler){
		// Unregisters first, then calls getResponseCode and disconnect, each with errors ignored,
		// so cleanup finishes even on a broken connection.
		hanler.remove();
		try {
			hanler.conn.getResponseCode();
		} catch (Exception e) {
		}
		try {
			hanler.conn.disconnect();
		} catch (Exception e) {
		}
	}

	/**
	 * 下载文件
	 * @param downUrl
	 * @param localFile
	 * 	  下载到本地缓存文件
	 * @param listener
	 * 	  下载进度回调接口
	 * @param isStatistics
	 * 	为true时缓冲区加倍
	 * @throws IOException
	 */
	public int downloadFile(final String downUrl,File localFile,
			DownloadProgressListener listener,boolean isStatistics) throws IOException{
		int contentLength;
		BufferedOutputStream oStream = null;
		BufferedInputStream iStream = null;
		// Gives 81920 bytes in HIGHT_MODE and 8192 otherwise, and isStatistics doubles these, for
		// example to 163840.
		int iBufferSize = bandwidthMode == HIGHT_MODE ? BUFFER_SIZE*10 : BUFFER_SIZE;
		if(isStatistics) {
			iBufferSize *= 2;
		}
		int resCode;
		VLog.v(TAG,"download bandwidthMode:"+(bandwidthMode == HIGHT_MODE ? "HIGHT_MODE" : "NORMAL_MODE"));
		FileUtils.createIfNoExists(localFile.getParent());
		HttpConnHandler hch = createConnection(downUrl);
		HttpURLConnection httpConn = hch.conn;
		InputStream is;
		try {
			is = httpConn.getInputStream();
		} catch (IOException e) {
			// Without this, a failed open would leave the connection registered and connected.
			closeConn(hch);
			throw e;
		}

		contentLength=httpConn.getContentLength();
		VLog.v(TAG,downUrl+"::content Length--:"+contentLength);

		// A length of -1 (unknown) or 0 goes to the error branch, which reports code 4098 and
		// throws.
		if(contentLength >0){
			try {
				iStream = new BufferedInputStream(is,iBufferSize);
				if(null != listener) {
					listener.onStart(contentLength);
				}
				oStream = new BufferedOutputStream(new FileOutputStream(localFile), iBufferSize);
				resCode = copyStream(hch,iStream, oStream, contentLength, iBufferSize, localFile, listener);
				IoUtils.closeSilently(oStream);
				IoUtils.closeSilently(iStream);

				// 回调下载结果
				if(null != listener) {
					// Only 4100 counts as a stop and is returned normally; any other nonzero code
					// triggers onDownError and an IOException. With no listener, every code is
					// simply returned.
					if(resCode == 4100) {
						VLog.w(TAG,"stop download: "+localFile.getCanonicalPath());
						listener.onStopped(downUrl, localFile.getCanonicalPath());
					} else if(resCode != 0){
						VLog.w(TAG,"error download: "+localFile.getCanonicalPath()+",err:"+resCode);
						listener.onDownError(
								new TransportException("the download size is not equal contentLength:"+contentLength,resCode),
								localFile.getCanonicalPath());
						throw new IOException("the download size is not equal contentLength:"+contentLength);
					} else {
						VLog.v(TAG,"finish download: "+localFile.getCanonicalPath());
						listener.onFinish(localFile.getCanonicalPath());
					}
				}
			} finally {
				// Runs on every exit path, including the throw above. Streams already closed are
				// closed again harmlessly through closeSilently.
				closeConn(hch);
				IoUtils.closeSilently(oStream);
				IoUtils.closeSilently(iStream);
			}
		}else {
			closeConn(hch);
			if(null != listener) {
				listener.onDownError(new TransportException("the content Length is null.",
						4098), localFile.getCanonicalPath());
			}
			throw new IOException("the content Length is null"+contentLength);
		}
		return resCode;
	}

	private int copyStream(final HttpConnHandler httpConnH,InputStream is,OutputStream os,
			int contentLength,int bufferSize,File localFile,
			DownloadProgressListener listener) throws IOException{
		int allCount =0;
		byte[] buffer = new byte[bufferSize];
		int count = 0;
		int progress = -1;
		int lastProgress = -1;
		// info
		httpConnH.length = contentLength;
		long lastCountTimes = System.currentTimeMillis();
		while (true) {
			// 做一点儿延时
			if(!foreground && (System.currentTimeMillis()-lastCountTimes >= minWorkDuration) ) {
				try {
					Thread.sleep(DEFAULT_HTTP_READ_SHLEEP_TIME);
				} catch (Exception e) {
				}
			}
			// 读取
			int i = 3;
			do {
				try {
					count = is.read(buffer, 0, bufferSize);
				} catch (SocketTimeoutException e) {
					i--;
					count=0;
					VLog.e(TAG, " try num:"+i+",err:"+e.getMessage());
					if (i == 0) {
						throw e;
					}
				}
			} while (i > 0 && count==0);

			if (count == -1) {
				// Allows ending one byte short: with contentLength 1000, 999 bytes return 0 but
				// 998 return 4097.
				if(allCount+1 >= contentLength) {
					return 0;
				} else {
					VLog.v(TAG, "contentLength:"+contentLength+"allCount:"+allCount);
					return 4097;
				}
			}

			allCount+=count;
			os.write(buffer, 0, count);
			httpConnH.load = allCount;

			// Interrupt checks and progress reports happen at most once per minWorkDuration, which
			// is 100 ms.
			if(System.currentTimeMillis() - lastCountTimes >= minWorkDuration){
				lastCountTimes = System.currentTimeMillis();

				if (null != listener) {
					if(listener.isInterrupt()){
						return 4100;
					}
					// For example, maxProgress 100, allCount 2500 and contentLength 10000 give 25.
					// The long cast keeps the product from overflowing int, and onDownloadSize
					// fires only when this step changes.
					progress = contentLength<=0 ? 0 : (int)((long)maxProgress*allCount/contentLength);
					if (progress!=lastProgress) {
						lastProgress = progress;
						listener.onDownloadSize(httpConnH.load);
					}
				}

				Log.v("HttpDownloader","bufferSize:"+bufferSize+
						"contentLength:"+contentLength+"allCount:"+allCount+" count:"+count+" "+localFile.getName());
			}
		}
	}
}
