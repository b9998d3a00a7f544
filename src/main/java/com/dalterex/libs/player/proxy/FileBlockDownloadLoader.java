/*
 * Downloads one remote file over several concurrent HTTP range connections, writing each into the
 * file at filePath and tracking the byte span each connection has covered, so a local proxy can
 * ask whether a requested range is already on disk. getInstance keeps one loader at a time: it
 * stops the previous one and starts a first block at offset 0, which records the file size, builds
 * response header text in buffer and sizes the local file. isExistLocalFileDate answers range
 * queries and may start extra blocks through addThreadDownloadTask. A block ends when it reaches
 * the next block's start, when stopThreadDownloadTask or stop clears its flag, or when the total
 * written passes three times the file size. stop then moves the temp file into the cache folder as
 * complete or partial, or deletes it, and reports through the listener.
 */
package com.dalterex.libs.player.proxy;

import android.text.TextUtils;
import android.util.Log;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.video.VideoLib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class FileBlockDownloadLoader {

	private static final String TAG = "FileBlockDownloadLoader";
	/**
	 * Size of the read array that each block allocates when its run starts; one read can return up
	 * to this many bytes before the overlap and cap checks run.
	 */
	private static final int DOWNLOAD_INPUTSTREAM_READ_BUFFER_SIZE = 1280 * 1024;
	// a request this close behind a running block's end waits instead of opening a new connection
	private static final int WAIT_DOWNLOAD_BUFFER_SIZE = 512 * 1024;

	/**
	 * Loader-wide flag, set in the constructor and cleared by stopAction; only the print loop
	 * reads it, while blocks use their own flags.
	 */
	private boolean isRunning = false;
	private String url;
	private String filePath;
	/**
	 * Stays -1 until the first block gets a positive content length; the three-times caps only
	 * apply once it is positive.
	 */
	private long fileSize = -1;
	private HttpServer.HttpServerCallBack httpServerCallBack;

	/**
	 * Block list, re-sorted by start in addThreadDownloadTask and isFileCacheFinish; it is read
	 * and changed mostly under this loader's monitor.
	 */
	private ArrayList<ThreadDownloadBlockState> mThreadDownloadBlockStates = new ArrayList<ThreadDownloadBlockState>();

	private final ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * Holds an HTTP status line and the first value of each response header from the first
	 * request, ended by a blank line.
	 */
	public StringBuffer buffer = new StringBuffer();

	private static FileBlockDownloadLoader instance;

	/**
	 * private constructor, use getInstance.
	 */
	private FileBlockDownloadLoader(String url, String filePath, HttpServer.HttpServerCallBack callBack) {
		super();
		isRunning = true;
		setUrl(url);
		setFilePath(filePath);
		setHttpServerCallBack(callBack);
		// The first block starts at offset 0 with isFristRequest set, so its content length covers
		// the whole file; it is not a chase block, so its chase range is -1.
		ThreadDownloadBlockState tempState = new ThreadDownloadBlockState(0, true, false, -1);
		mThreadDownloadBlockStates.add(tempState);
		// Marked running before it is handed to the pool, so a query made before the thread starts
		// already sees a running block.
		tempState.setRunning(true);
		executorService.execute(tempState);
	}

	/**
	 * Class-level lock so two callers cannot both replace the instance; the old loader is stopped
	 * without saving, with duration 0 and not as a play stop, before the new one starts
	 * downloading.
	 */
	public static FileBlockDownloadLoader getInstance(String url, String filePath, HttpServer.HttpServerCallBack callBack) {
		synchronized (FileBlockDownloadLoader.class) {
			if (FileBlockDownloadLoader.instance != null) {
				FileBlockDownloadLoader.instance.stop(false, 0, false);
				FileBlockDownloadLoader.instance = null;
			}
			FileBlockDownloadLoader.instance = new FileBlockDownloadLoader(url, filePath, callBack);
			return FileBlockDownloadLoader.instance;
		}
	}

	/**
	 * 判断本地是否存在固定区间的文件
	 * 
	 * @param postion,
	 *            请求的点
	 * @param length
	 *            ,请求的文件长度
	 * @return true 表示本地存在 , false 表示本地不存在
	 */
	public synchronized boolean isExistLocalFileDate(long postion, long lastLenth, long length) {
		// Request start is postion plus lastLenth, and the end is capped at the file size: postion
		// 1000, lastLenth 500, length 2000 asks for bytes 1500 to 3500.
		long remotePositionFileStart = (postion + lastLenth);
		long remotePositionFileEnd = (remotePositionFileStart + length);
		if (remotePositionFileEnd > getFileSize()) {
			remotePositionFileEnd = getFileSize();
		}
		if (VPlayerConfig.IS_DEV_MOD) {
			Log.v(TAG, "positionFileStart=" + remotePositionFileStart + ",positionFileEnd=" + remotePositionFileEnd);
		}
		boolean flag = false;
		for (ThreadDownloadBlockState t : mThreadDownloadBlockStates) {

			if (VPlayerConfig.IS_DEV_MOD) {
				Log.v(TAG, "isExistLocalFileDate:t{" + "Start=" + t.getStart() + ",Write=" + t.getWrite() + ",isRunning"
						+ t.isRunning + "}");
			}
			// 完全落在已下区间内, 直接返回
			if ((t.getStart() <= remotePositionFileStart && remotePositionFileEnd <= t.getEnd())) {
				// 本区间已停止且未到文件末尾 , 没有接续的区间时开启一个补充任务
				if (!t.isRunning() && (t.getEnd()) < getFileSize()) {
					// The whole range is present, but this block has stopped short of the file
					// end; if no block begins exactly at its end, a chase task tied to postion
					// continues from there so stopThreadDownloadTask(postion) can end it later.
					boolean isFind = false;
					for (ThreadDownloadBlockState mt : mThreadDownloadBlockStates) {
						if (mt.getStart() == t.getEnd()) {
							isFind = true;
							break;
						}
					}
					if (isFind == false) {
						VLog.v(TAG, "完全落在已下区间，且没有后续的下载任务，顺序补齐后续 ：" + t.getEnd());
						addThreadDownloadTask(t.getEnd(), true, postion);
					}
				}
				return true;
			} // end if
			// 部分区间存在
			else if ((t.getStart() <= remotePositionFileStart && remotePositionFileStart < t.getEnd()
					&& t.getEnd() < remotePositionFileEnd)) {

				if (remotePositionFileEnd > getFileSize() && t.getEnd() == getFileSize()) {
					VLog.v(TAG, "文件已经下载完");
					return true;
				}

				// A running block will grow past the request end by itself, so the caller just
				// waits.
				if (t.isRunning()) {
					return false;
				} else {
					// 本区间已停止 , 检查超出部分是否被其他区间连续覆盖 , 否则单开一条下载任务
					long tBlockEnd = t.getEnd();
					VLog.v(TAG,
							"部分数据存在区间，超出部分大小 " + (remotePositionFileEnd - tBlockEnd) + "  文件请求start: " + remotePositionFileStart
									+ "   超出部分start: " + tBlockEnd + "   超出部分end : " + remotePositionFileEnd);
					// Any block that starts at or before the gap and reaches the request end
					// covers the rest: with t at [0,4000) and a request ending at 6000, a block
					// [3000,7000) counts.
					boolean isBackCache = false;
					for (ThreadDownloadBlockState mt : mThreadDownloadBlockStates) {
						if (mt.getStart() <= tBlockEnd && remotePositionFileEnd <= mt.getEnd()) {
							isBackCache = true;
							break;
						}
					}
					if (isBackCache) { // 有连续覆盖的区间
						VLog.v(TAG, "有区间连续覆盖，继续！");
						return true;
					}

					// 剔除覆盖区间内的碎片
					synchronized (mThreadDownloadBlockStates) {
						// Stopped fragments lying wholly inside the gap are dropped, and their
						// written bytes go into removeNum so the three-times cap still counts
						// them; blocks that start in the gap but run past its end are moved up to
						// the request end.
						VLog.v(TAG, "没有连续区间覆盖，清除超出部分内的碎片");
						Iterator<ThreadDownloadBlockState> it = mThreadDownloadBlockStates.iterator();
						while (it.hasNext()) {
							ThreadDownloadBlockState t2 = it.next();
							// 区间内的小碎片且并不在进行读取 , 进行删除
							if (tBlockEnd <= t2.getStart() && t2.getEnd() < remotePositionFileEnd && !t2.isRunning()) {
								VLog.v(TAG, "发现并删除连接区间内碎片：" + t2.getStart() + "--" + t2.getEnd());
								removeNum += t2.getWrite();
								it.remove();
							}
							// 起点在覆盖区间内但终点超出的区间 , 修改起始点
							else if (tBlockEnd <= t2.getStart() && t2.getStart() < remotePositionFileEnd
									&& t2.getEnd() > remotePositionFileEnd) {
								VLog.v(TAG, "强行修改不完全碎片：" + t2.getStart() + "  为  : " + remotePositionFileEnd);
								long t2End = t2.getEnd();
								// The end is kept: t2 at [4000,6000) with a request end of 5000
								// becomes start 5000 and write 1000, still ending at 6000.
								t2.setStart(remotePositionFileEnd);
								t2.setWrite(t2End - remotePositionFileEnd);
							}
						}
						VLog.v(TAG, "部分数据存在区间，启动一条任务补充超出部分:" + tBlockEnd);
						// A chase block at the old end fills the gap; addThreadDownloadTask does
						// nothing if a block already starts there.
						addThreadDownloadTask(tBlockEnd, true, postion);
					}

					return false; // 部分存在 , 但是长度不足 , 等待下载完成
				}

			} // end else if

		} // end for

		// Both branches return, so only the first block in the list is checked: if it is running
		// and the request start lies between its start and 512 KiB past its end, the caller waits;
		// otherwise a new non-chase connection opens at the request start.
		for (ThreadDownloadBlockState t : mThreadDownloadBlockStates) {
			// 如果前面距离小于一个刷新缓存大小，则等待
			if (t.isRunning() && (t.getStart() <= remotePositionFileStart
					&& remotePositionFileStart <= (t.getEnd() + WAIT_DOWNLOAD_BUFFER_SIZE))) {
				VLog.v(TAG, "无交集，距离近等待 : " + remotePositionFileStart);
				return false;
			}
			// 否则发起一条全新的连接进行下载
			else {
				VLog.v(TAG, "无交集，发起一条新的连接进行下载 : " + remotePositionFileStart);
				addThreadDownloadTask(remotePositionFileStart, false, -1);
				return false;
			}
		}
		// Reached only when the list is empty.
		VLog.v(TAG, "no match thread task . error .");
		return flag;
	}

	/**
	 * 开启新的线程下载
	 * 
	 * @param offset
	 */
	private synchronized boolean addThreadDownloadTask(long offset, boolean isChase, long chaseSocketRange) {
		// 检查是否已经存在该起点的线程
		long writenNum = 0;
		// Refuses a second block at the same start, and refuses once removeNum plus the writes
		// summed so far exceed three times the file size: a 10 MB file stops new tasks after 30 MB
		// have been counted.
		for (ThreadDownloadBlockState mt : mThreadDownloadBlockStates) {
			if (offset == mt.getStart()) {
				return false;
			}
			writenNum += mt.getWrite();
			if (getFileSize() > 0 && (removeNum + writenNum) > getFileSize() * 3) {
				VLog.i(TAG, "addThreadDownloadTask check writenNum larger than the file size : " + offset
						+ ",writenNum=" + writenNum);
				return false;
			}
		}
		VLog.v(TAG, "addThreadDownloadTask  : " + offset + ",size :" + mThreadDownloadBlockStates.size());
		ThreadDownloadBlockState newtdbs = new ThreadDownloadBlockState(offset, false, isChase, chaseSocketRange);
		mThreadDownloadBlockStates.add(newtdbs);
		// Keeps blocks in start order for isFileCacheFinish and for the first-block check in
		// isExistLocalFileDate.
		Collections.sort(mThreadDownloadBlockStates);
		newtdbs.setRunning(true);
		executorService.execute(newtdbs);
		return true;
	}

	/**
	 * return the number of bytes overlapping the next block, or -1
	 * 
	 * @return
	 */
	private synchronized long isSingleThreadDownloadComplete(ThreadDownloadBlockState currentTDBS, long nStart,
			long nWrite) {
		// Finds another block whose start lies after nStart and no later than nStart+nWrite, then
		// returns the overlap: a block starting at 0 with 1,300,000 written, next to one at
		// 1,000,000, gets 300,000.
		for (ThreadDownloadBlockState t : mThreadDownloadBlockStates) {
			if (t != currentTDBS && nStart < t.getStart() && nStart + nWrite >= t.getStart()) {
				// A stopped block with nothing written is treated as absent, so the current block
				// keeps writing across it.
				if (!t.isRunning() && t.getWrite() <= 0) {
					return -1;
				}
				VLog.v(TAG, "isSingleThreadDownloadComplete find : " + t.getStart());
				return (nStart + nWrite) - t.getStart();
			}
		}
		return -1;
	}

	/**
	 * 停止指定的下载连接
	 * 
	 * @param connectionStart
	 */
	public synchronized void stopThreadDownloadTask(long connectionStart) {
		VLog.v(TAG, "mThreadDownloadBlockStates.size : " + mThreadDownloadBlockStates.size()
				+ " want to Stop the range : " + connectionStart);
		// Only clears flags: a block's thread leaves its loop after its current read returns. Both
		// the block starting at connectionStart and any chase blocks started for that request
		// position are stopped.
		for (ThreadDownloadBlockState t : mThreadDownloadBlockStates) {
			if (connectionStart == t.getStart()) {
				VLog.v(TAG, "stopThreadDownloadTask by socket : " + connectionStart);
				t.setRunning(false);
			}
			if (t.isChase() && t.getChaseSocketRange() == connectionStart) {
				VLog.v(TAG, "stopThreadDownloadTask by initivative : " + connectionStart);
				t.setRunning(false);
			}
		}
	}

	/**
	 * 停止下载
	 */
	void stop(boolean isSaveTempFile, long stopDurtion, boolean isPlayStop) {
		// With saving, the work runs on a separate VRunnable thread with isSync true and deletes
		// happen inline; otherwise it runs on the caller's thread and temp-file deletes move to
		// their own threads.
		VLog.v(TAG, "isSaveTempFile:" + isSaveTempFile + ",stopDurtion=" + stopDurtion + " isPlayStop:"
				+ isPlayStop);
		// 保存文件时异步执行
		if (isSaveTempFile) {
			new VRunnable("stop proxy") {
				@Override
				public void vrun() {
					stopAction(isSaveTempFile, stopDurtion, true, isPlayStop);
				}
			}.start();
		} else {
			stopAction(isSaveTempFile, stopDurtion, false, isPlayStop);
		}
	}

	private void stopAction(final boolean isSaveTempFile, long stopDurtion, boolean isSync, boolean isPlayStop) {
		VLog.v(TAG, "stopAction:" + isSaveTempFile);
		// Clears the print loop flag, then stops every block and sums what they wrote, under the
		// loader lock.
		isRunning = false;
		long writenNum = 0;
		synchronized (this) {
			for (ThreadDownloadBlockState t : mThreadDownloadBlockStates) {
				t.setRunning(false);
				writenNum += t.getWrite();
			}
		}
		VLog.i(TAG, "stop writenNum : " + writenNum);
		// Still null if the first block never got a usable response.
		if (saveCacheDir == null) {
			saveCacheDir = new File(VPlayerConfig.getTempCachePath());
			if (saveCacheDir != null && !saveCacheDir.exists()) {
				boolean rst = saveCacheDir.mkdirs();
				if (!rst) {
					VLog.v(TAG, "save Foler not exits, reMkDirs = " + rst);
				}
			}
		}
		long startTime = System.currentTimeMillis();
		// Complete path: the finished file is named by the md5 of the url inside the cache folder.
		if (isPlayStop == false && isFileCacheFinish()) {
			File renameFile = null;
			VLog.i(TAG, "Download file complete success url : " + url + "  fileSize : " + getFileSize());
			renameFile = new File(saveCacheDir, md5hash(url));
			boolean rst = false;
			boolean isCacheExist = false;
			final File cacheFile = getTempCacheFile();
			if (cacheFile.exists()) {
				isCacheExist = true;
				// The block thread already moved the file when the download finished, so any
				// leftover temp file is removed and success is reported.
				if (hasSavedCacheFile) {
					VLog.i(TAG, "file bas been saved when download finish !");
					if (isSync) {
						cacheFile.delete();
					} else {
						new VRunnable("dele temp file") {
							@Override
							public void vrun() {
								cacheFile.delete();
							}
						}.start();
					}
					rst = true;
				} else {
					rst = cacheFile.renameTo(renameFile);
				}
			}
			if (rst) {
				VLog.i(TAG, "Set file write complete success !");
				if (downListener != null) {
					downListener.onFinish(getUrl(), renameFile.getAbsolutePath(), true);
				}
			} else {
				VLog.i(TAG, "remove video file to save Foler failed! isCacheExist=" + isCacheExist);
				if (downListener != null) {
					downListener.onDownError(getUrl());
				}
			}

		} else {
			VLog.i(TAG, "Download file not complete url : " + url + "  fileSize : " + getFileSize());
			// Incomplete path: what happens depends on whether a listener is set and whether the
			// partial file is to be kept.
			final File cacheFile = new File(getTempCacheFile().getAbsolutePath());
			if (downListener != null) {
				if (isSaveTempFile) {
					boolean rst = false;
					boolean isCacheExist = false;
					// The temp file is first renamed with a _temp suffix, and the part file gets a
					// _part suffix.
					final File renameFile = new File(saveCacheDir, md5hash(url) + "_temp");
					final File renamePartFile = new File(saveCacheDir, md5hash(url) + "_part");
					if (cacheFile.exists()) {
						isCacheExist = true;
						rst = cacheFile.renameTo(renameFile);
					}
					if (rst) {
						// stopDurtion is in milliseconds, so 45000 becomes 45.0 seconds;
						// splitVideo keeps 0 to 45 s in the part file and returns 0 on success; on
						// any other result the whole temp file is renamed to the part name
						// instead.
						if (stopDurtion > 0) {
							VLog.i(TAG, "split begin:--");
							long time = System.currentTimeMillis();
							float durtion = (stopDurtion / 1000.0f);
							int result = VideoLib.getInstance().splitVideo(0.0f, durtion, renameFile.getAbsolutePath(),
									renamePartFile.getAbsolutePath());
							rst = result != 0 ? false : true;
							VLog.i(TAG, "split end:" + rst + ",stopDurtion:" + stopDurtion + ",durtion=" + durtion
									+ ",cost:" + (System.currentTimeMillis() - time));
							if (rst == false) {
								rst = renameFile.renameTo(renamePartFile);
							} else {
								renameFile.delete();
							}
						} else {
							rst = renameFile.renameTo(renamePartFile);
						}
					}
					if (rst) {
						VLog.i(TAG, "Set part video file write success !");
						if (downListener != null) {
							downListener.onFinish(getUrl(), renamePartFile.getAbsolutePath(), false);
						}
					} else {
						VLog.i(TAG, "remove part video file to save Foler failed! isCacheExist=" + isCacheExist);
						if (downListener != null) {
							downListener.onDownError(getUrl());
						}
					}
				} else {
					// A listener is set but nothing is to be saved, so it is told the download was
					// canceled.
					downListener.onCanceled(getUrl());
				}
			} else { // remove file
				// No listener is set, so the temp file is removed.
				if (cacheFile.exists()) {
					if (isSync) {
						cacheFile.delete();
					} else {
						new VRunnable("dele temp file") {
							@Override
							public void vrun() {
								cacheFile.delete();
							}
						}.start();
					}
				}
			}
		}

		// Clears the callback and the listener, so errors a block thread reports after this reach
		// neither.
		setHttpServerCallBack(null);
		VLog.v(TAG, "stop use time : " + (System.currentTimeMillis() - startTime));
		downListener = null;
	}

	private File getTempCacheFile() {
		// Temp file lives under a tmp/ folder of the temp cache path and is named by the md5 of
		// the url.
		return new File(VPlayerConfig.getTempCachePath() + "tmp/", md5hash(url));
	}

	/**************************************
	 * thread to print the file pos state
	 *******************************************/
	private void print() {
		// While the loader runs, prints the file size and each block's flags and span every 1.5
		// seconds.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRunning) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (this) {
						System.out.println("===============file:[" + getFileSize() + "]===============");
						for (ThreadDownloadBlockState t : mThreadDownloadBlockStates) {
							System.out.println(
									"isRunning : " + t.isRunning() + "  / chase : " + t.isChase() + "  / chaseRange :"
											+ t.getChaseSocketRange() + "  --[" + t.getStart() + "--" + t.getEnd()
											+ "]");
						}
						System.out.println("\r\n");
					}
				}
			}
		}, "thread-print").start();
	}

	/**
	 * Sorts, drops blocks with nothing written, then needs each block's end to reach the next
	 * block's start and the last block to end exactly at the file size; [0,4000) and [3500,8000)
	 * for size 8000 pass, while a gap from 4000 to 4100 fails. It changes the list, and an empty
	 * list gives false.
	 */
	public synchronized boolean isFileCacheFinish() {
		VLog.v(TAG, "--isFileCacheFinish--");

		Collections.sort(mThreadDownloadBlockStates);
		Iterator<ThreadDownloadBlockState> it = mThreadDownloadBlockStates.iterator();
		while (it.hasNext()) {
			ThreadDownloadBlockState tempT = it.next();
			VLog.v(TAG, "checkFileCache :  [" + tempT.getStart() + "--" + tempT.getEnd() + "]");
			if (tempT.getWrite() <= 0) {
				it.remove();
			}
		}

		if (mThreadDownloadBlockStates.size() <= 0) {
			return false;
		}
		for (int i = 0; i < mThreadDownloadBlockStates.size(); i++) {
			if (i == mThreadDownloadBlockStates.size() - 1) {
				if (mThreadDownloadBlockStates.get(i).getEnd() != this.getFileSize()) {
					return false;
				}
			} else {
				if (mThreadDownloadBlockStates.get(i).getEnd() < mThreadDownloadBlockStates.get(i + 1).getStart()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 获取URL
	 *
	 * @return
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 设置URL
	 *
	 * @param string
	 */
	public void setUrl(String string) {
		url = string;
	}

	/**
	 * 获取文件保存路径
	 *
	 * @return
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * 设置文件保存路径
	 *
	 * @param filePath
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 获取文件大小
	 *
	 * @return
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * 设置文件大小
	 *
	 */
	public void setFileSize(long size) {
		VLog.v(TAG, "===setFileSize : " + size);

		// Only the first block's thread sets this, from its content length.
		fileSize = size;
	}

	/**
	 * 获取服务回调
	 */
	public HttpServer.HttpServerCallBack getHttpServerCallBack() {
		return httpServerCallBack;
	}

	/**
	 * 设置服务回调
	 *
	 * @param callBack
	 */
	public void setHttpServerCallBack(HttpServer.HttpServerCallBack callBack) {
		httpServerCallBack = callBack;
	}

	/**
	 * 内部类 下载线程信息类
	 */

	private class ThreadDownloadBlockState implements Runnable, Comparable<ThreadDownloadBlockState> {
		/**
		 * start is an absolute file offset and write counts bytes stored from there, so getEnd is
		 * start plus write; isExistLocalFileDate may move start forward and shrink write to match.
		 */
		private long start = 0;
		private long write = 0;
		/**
		 * Per-block flag polled by this block's read loop; clearing it from another thread ends
		 * the loop at its next check.
		 */
		private boolean isRunning = false;
		/**
		 * Only the block at offset 0 has this set; it sets up the file size, the header text and
		 * the local file length.
		 */
		private boolean isFristRequest = false;
		/**
		 * Chase blocks carry the request position that started them in chaseSocketRange, and
		 * non-chase blocks keep -1.
		 */
		private boolean isChase = false;
		private long chaseSocketRange = -1;

		/**
		 * Opened in run and closed in its finally block.
		 */
		private RandomAccessFile randomAccessFile;

		public ThreadDownloadBlockState(long start, boolean isFristRequest, boolean isChase, long chaseSocketRange) {
			super();
			this.start = start;
			this.isFristRequest = isFristRequest;
			this.isChase = isChase;
			this.chaseSocketRange = chaseSocketRange;
		}

		public long getStart() {
			return start;
		}

		public void setStart(long start) {
			this.start = start;
		}

		public long getWrite() {
			return write;
		}

		public void setWrite(long write) {
			this.write = write;
		}

		public long getEnd() {
			return start + write;
		}

		public boolean isRunning() {
			return isRunning;
		}

		public void setRunning(boolean b) {
			isRunning = b;
		}

		public boolean isFristRequest() {
			return isFristRequest;
		}

		public boolean isChase() {
			return isChase;
		}

		public long getChaseSocketRange() {
			return chaseSocketRange;
		}

		/**
		 * Requests the bytes from start to the end, writes them into the file at start, and stops
		 * at the next block's start, at the cap, on a cleared flag or at stream end; then it may
		 * save a finished file early.
		 */
		@Override
		public void run() {
			InputStream in = null;
			final int region = DOWNLOAD_INPUTSTREAM_READ_BUFFER_SIZE;
			HttpURLConnection httpConnection = null;
			try {
				final BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000); // 20秒
				HttpConnectionParams.setSoTimeout(httpParameters, 20000); // 20秒
				HttpConnectionParams.setSocketBufferSize(httpParameters, 16384);
				VLog.i(TAG, "[Thread " + Thread.currentThread().getName() + "] start download file range : " + start);
				httpConnection = (HttpURLConnection) new URL(getUrl()).openConnection();
				// Connect and read timeouts are 60 seconds each.
				httpConnection.setConnectTimeout(1000 * 60);
				httpConnection.setReadTimeout(1000 * 60);
				httpConnection.setRequestMethod("GET");
				httpConnection.setRequestProperty("Accept", "*/*");
				httpConnection.setRequestProperty("Referer", url);
				httpConnection.setRequestProperty("Charset", "UTF-8");
				httpConnection.setRequestProperty("Connection", "Keep-Alive");
				httpConnection.setRequestProperty("User-Agent", "ddp/6.0.0");
				// The open-ended range asks for everything from start to the end of the file; the
				// block trims itself when it meets the next block.
				httpConnection.setRequestProperty("Range", "bytes=" + String.valueOf(start) + "-");
				httpConnection.connect();

				final int respCode = httpConnection.getResponseCode();
				// For the block at 0 this length is the whole file, which is why only that block
				// records it as the file size.
				long contentLength = httpConnection.getContentLength();
				// 仅在内容长度有效且请求成功时读取数据
				if (contentLength > 0 && (respCode == HttpURLConnection.HTTP_OK || respCode == 206)) {
					in = httpConnection.getInputStream();
					if (isFristRequest()) {
						saveCacheDir = new File(VPlayerConfig.getTempCachePath());
						if (saveCacheDir != null && !saveCacheDir.exists()) {
							boolean rst = saveCacheDir.mkdirs();
							if (!rst) {
								VLog.v(TAG, "save Foler not exits, reMkDirs = " + rst);
							}
						}
						randomAccessFile = new RandomAccessFile(getFilePath(), "rw");
						randomAccessFile.setLength(contentLength);

						// Builds a status line of 206 or 200, then one "key: value" line per
						// header with values, then a blank line.
						FileBlockDownloadLoader.this.buffer.append("HTTP/1.1 ")
								.append((respCode == 206) ? "206 Partial Content" : "200 OK").append("\n");
						Map<String, List<String>> hfs = httpConnection.getHeaderFields();
						for (String key : hfs.keySet()) {
							List<String> values = hfs.get(key);
							if (values != null) {
								if (values.isEmpty()) {
									continue;
								}
								FileBlockDownloadLoader.this.buffer.append(key).append(": ").append(values.get(0))
										.append("\n");
							}
						}
						FileBlockDownloadLoader.this.buffer.append("\n");
						// Recorded before onStart so the listener receives the real size.
						FileBlockDownloadLoader.this.setFileSize(contentLength);
						if (downListener != null) {
							downListener.onStart(getUrl(), getFileSize());
						}
						VLog.i(TAG, "mainTask setFileSize : " + contentLength);
					}
				} else {
					// No usable response: the listener is cleared after onDownError so it hears of
					// at most one error, and the callback gets onNetError.
					setRunning(false);
					if (downListener != null) {
						downListener.onDownError(getUrl());
						downListener = null;
					}
					if (getHttpServerCallBack() != null) {
						getHttpServerCallBack().onNetError();
					}
					return;
				}

				if (randomAccessFile == null) {
					// Later blocks open the same path; the length is set only if the file is still
					// empty and the size is known.
					randomAccessFile = new RandomAccessFile(getFilePath(), "rw");
					if (randomAccessFile.length() == 0 && getFileSize() > 0) {
						VLog.i(TAG, "set randomaccessfile length : " + getFileSize());
						randomAccessFile.setLength(getFileSize());
					}
				}

				if (in == null) {
					VLog.v(TAG, "inputStream is null");
					setRunning(false);
					if (downListener != null) {
						downListener.onDownError(getUrl());
						downListener = null;
					}
					if (getHttpServerCallBack() != null) {
						getHttpServerCallBack().onNetError();
					}
					return;
				}
				// write from the start range position
				randomAccessFile.seek(start);

				// After the seek, each read is written straight after the previous one, so the
				// file offset stays at start plus write.
				int read = -1;
				byte[] buffer = new byte[region];
				while (isRunning) {
					if ((read = in.read(buffer)) != -1) {
						if (VPlayerConfig.IS_DEV_MOD) {
							Log.v(TAG, "start" + start + ",--------------------------------" + "read=" + read);
						}

						randomAccessFile.write(buffer, 0, read);
						this.write += read;
						long readSize = read;
						long retVar = isSingleThreadDownloadComplete(this, start, this.write);
						boolean isStop = false;

						// 写入已到达后续区间的起点 , 截去重叠部分并结束本区间
						if (retVar > 0) {
							// Only the counted length shrinks, so the end equals the next block's
							// start; bytes already written past it stay in the file.
							this.write -= retVar;
							readSize -= retVar;
							VLog.v(TAG, "最终完成区间：[" + start + "--" + (start + this.write) + "--over=" + retVar + "]");
							setRunning(false);
							isStop = true;
						}

						// 已下载总量超过文件大小三倍时停止
						if (!isStop) {
							// Checked only when the block is not already ending at an overlap.
							boolean isNumOverSize = checkIsDownNumOverFileSize();
							if (isNumOverSize) {
								setRunning(false);
								isStop = true;
							}
						}
						synchronized (FileBlockDownloadLoader.this) {
							// Adds the trimmed read size, so overlapping bytes are not counted
							// twice in the progress total.
							downSize += readSize;
						}
						if (downListener != null) {
							downListener.onDownloadProgressChanged(getUrl(), downSize);
						}
						if (isStop) {
							break;
						}
					} else {
						break;
					}
				}

				VLog.v(TAG, "====download file finish range====: " + start + ",write=" + write + ",isRunning()="
						+ isRunning() + ",read=" + read + " ,downSize=" + downSize + " ,fileSize=" + fileSize);
				// Without a play-stop save, once the total reaches the file size and the blocks
				// cover it, the temp file moves to the cache now; hasSavedCacheFile tells
				// stopAction the rename is already done, and clearing the listener keeps onFinish
				// to one call.
				if (isPlayStopSava == false && downSize >= getFileSize() && downListener != null) {
					if (isFileCacheFinish()) {
						File renameFile = new File(saveCacheDir, md5hash(url));
						File cacheFile = null;
						cacheFile = getTempCacheFile();
						boolean result = false;
						if (cacheFile.exists()) {
							result = cacheFile.renameTo(renameFile);
						}
						if (result) {
							hasSavedCacheFile = true;
							VLog.v(TAG, "video temp file has been save to :" + renameFile.getAbsolutePath());
							downListener.onFinish(getUrl(), renameFile.getAbsolutePath(), true);
							downListener = null;
						}

					}
				}
				setRunning(false);
			} catch (ClientProtocolException e) {
				VLog.e(TAG, e);
				if (downListener != null) {
					downListener.onDownError(getUrl());
					downListener = null;
				}
				if (getHttpServerCallBack() != null) {
					getHttpServerCallBack().onNetError();
				}
				setRunning(false);
			} catch (IOException e) {
				VLog.e(TAG, e);
				if (downListener != null) {
					downListener.onDownError(getUrl());
					downListener = null;
				}
				if (getHttpServerCallBack() != null) {
					getHttpServerCallBack().onNetError();
				}
				setRunning(false);
			} finally {
				// The disconnect is wrapped because httpConnection is still null if the URL could
				// not be opened.
				setRunning(false);
				try {
					httpConnection.disconnect();
				} catch (Exception e2) {
				}
				IoUtils.closeSilently(in);
				IoUtils.closeRandomAccessFile(randomAccessFile);
			}

		}

		@Override
		public int compareTo(ThreadDownloadBlockState another) {
			// Orders blocks by start only; blocks with equal starts compare as equal.
			if (this.start > another.getStart()) {
				return 1;
			} else if (this.start == another.getStart()) {
				return 0;
			} else if (this.start < another.getStart()) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Returns 32 lowercase hex characters, or null for a null or empty key or when MD5 is missing.
	 * Adding 256 turns a signed byte into 0 to 255 before its high and low nibbles are written, so
	 * byte -1 becomes 255 and prints as "ff".
	 */
	public static String md5hash(String key) {
		if (TextUtils.isEmpty(key)) {
			VLog.e(TAG, "md5Hash input key is null");
			return null;
		}
		MessageDigest mDigest; // 获取摘要算法器
		try {
			mDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		mDigest.update(key.getBytes());
		byte[] digestData = mDigest.digest();
		int i;
		StringBuilder buf = new StringBuilder("");
		for (int offset = 0; offset < digestData.length; offset++) {
			i = digestData[offset];
			if (i < 0) {
				i += 256;
			}
			buf.append(Integer.toHexString(i >> 4 & 0x0F));
			buf.append(Integer.toHexString(i >> 0 & 0x0F));
		}
		return buf.toString();
	}

	/**
	 * Bytes from fragments dropped by isExistLocalFileDate, kept so both three-times caps still
	 * count them.
	 */
	private long removeNum = 0;

	/**
	 * Sums writes while dropping stopped blocks with nothing written, and returns true once
	 * removeNum plus the sum exceeds three times the file size: for a 10 MB file, at over 30 MB.
	 */
	private synchronized boolean checkIsDownNumOverFileSize() {
		Iterator<ThreadDownloadBlockState> it = mThreadDownloadBlockStates.iterator();
		boolean isNumOverSize = false;
		long downInfoNum = 0;
		while (it.hasNext()) {
			ThreadDownloadBlockState t = it.next();
			downInfoNum += t.getWrite();
			if (t.isRunning() == false && t.getWrite() <= 0) {
				VLog.i(TAG, "checkDownNum Write=0 remove : " + t.getStart());
				it.remove();
			}
			if (getFileSize() > 0 && (removeNum + downInfoNum > getFileSize() * 3)) {
				VLog.i(TAG, "checkDownNum larger than the file size : " + downInfoNum);
				isNumOverSize = true;
				break;
			}
		}
		return isNumOverSize;
	}

	/**
	 * Cleared after an error, after an early finish and at the end of stopAction.
	 */
	private HttpServer.ProxyDownListener downListener;

	void setProxyDownListener(HttpServer.ProxyDownListener listener) {
		downListener = listener;
	}

	/**
	 * Set by the first block or lazily by stopAction.
	 */
	private File saveCacheDir;
	/**
	 * Set when the block thread saved the finished file early, so stopAction only deletes
	 * leftovers.
	 */
	private boolean hasSavedCacheFile = false;
	/**
	 * Progress total passed to onDownloadProgressChanged and compared to the file size; it is
	 * changed under the loader lock.
	 */
	private long downSize;// 已下载的数据总大小

	public void setPlayStopSava(boolean isPlayStopSava) {
		this.isPlayStopSava = isPlayStopSava;
	}

	/**
	 * When set, block threads skip the early save and leave the decision to stop.
	 */
	private boolean isPlayStopSava = false;

}
