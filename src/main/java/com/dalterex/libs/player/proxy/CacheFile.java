/*
 * Caches one remote HTTP resource in a local file of fixed size and streams it to a socket client
 * while it is still being fetched. Downloaded byte ranges are tracked as sorted half-open splits
 * in curDownSplits, guarded by splitsLock. startDownloadByRang picks the next gap and fetches it
 * with an HTTP Range request; through startDownload it writes the bytes at their offset and then
 * chains on to the following gap. startReadData runs for the client, polling the splits until the
 * bytes it needs are on disk, and it may stop the current fetch and restart it at the read
 * position.
 */
package com.dalterex.libs.player.proxy;

import android.util.Log;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.MD5Utils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class CacheFile
{

    private static final String TAG = "CacheFile";

    /**
     * TIME OUT
     */
    private static final int TIME_OUT = 1024 * 10;

    /**
     * 开算新的文件
     */
    private static final int START_DOWN_THRESHOLD = 1024 * 1024 * 10;

    /**
     * 一次最多读取1M
     */
    private static final int MAX_BITS = 1024 * 1024;

    /**
     * 待检测，等待数据UDPATA的时间间隔
     */
    private static final int CHECK_DATA_TIME_OUT = 500;

    public File localFile;

    public String remoteUrl;

    /**
     * Recomputed by each mergeSplits call; true only when a single split covers the whole file.
     */
    public boolean isAllDowned = false;

    /**
     * Each split is [start, end) with start <= curDownedPos <= end, and the list is sorted by
     * start after every merge. It is read and changed under splitsLock, and mergeSplits replaces
     * the list object.
     */
    protected List<DownSplit> curDownSplits = new LinkedList<DownSplit>();

    /**
     * Set by stopDownload and checked before and after each buffered read in startDownload;
     * startDownload clears it again when it begins.
     */
    public boolean isInterrupted = false;

    /**
     * True while startDownloadByRang has a connection open. stopDownload waits on it, and
     * startReadData schedules a prefetch only when it is false.
     */
    public boolean isDownloading = false;

    public long fileSize = 0;

    private HttpMediaFileCacheMgr cacheMgr = null;

    /**
     * startDownload notifies waiters here after sizing the file, which wakes readers that found no
     * local file yet.
     */
    private Object waitFileCreatLock = new Object();

    /**
     * Serializes startDownloadByRang so that only one range request at a time writes to the file;
     * the chained call from startDownload re-enters it on the same thread.
     */
    private Object downloadLock = new Object();

    private final Object splitsLock = new Object();

    /**
     * Stops startReadData from scheduling the next-file prefetch more than once; it is cleared
     * when a read session ends.
     */
    private boolean isStartNextDownload = false;

    /**
     * @param cacheDir 缓存根目录
     * @param url 远程URL。
     * */
    public CacheFile(String cacheDir, String url, long fileSize,
            HttpMediaFileCacheMgr cacheMgr) throws IOException
    {
        // The cache name is the md5hash of the URL, so the same URL in the same directory maps to
        // the same file. equals and hashCode compare only this file.
        this.localFile = new File(cacheDir, MD5Utils.md5hash(url));
        this.fileSize = fileSize;
        this.remoteUrl = url;
        this.cacheMgr = cacheMgr;
        VLog.v(TAG, "created new cache file:" + localFile.getCanonicalPath()
                + ",size:" + this.fileSize);
    }

    /**
     * 判断当前的文件是否已经下载完
     * 
     * @return 如果当前文件已经缓存满了则返回true，否则返回false。
     */
    private boolean isFileAllDown() {
        // Example: with fileSize 1000, only a single split [0, 1000) counts as complete; two
        // unmerged splits [0, 500) and [500, 1000) give false.
        if (curDownSplits.size() == 1) {
            DownSplit c = curDownSplits
                    .get(0);
            if(c.start == 0 && c.end == fileSize) {
                return true;
            }
        }
        
        return false;
    }  

    /**
     * 添加新的下载快，以适应在下载过程中拖动的情况，已经缓存的问题。
     * @param pos
     * @return
     */
    private DownSplit getNewDownSplit(long pos) {
        // Walks the sorted splits to find the first gap at or after pos. Example with fileSize
        // 1000 and splits [0,100) and [300,500): pos 50 falls in the first split, so the search
        // restarts at 100 and inserts [100,300) before the second. pos 400 restarts at 500 and
        // appends [500,1000).
        for (int i = 0; i < curDownSplits.size(); i++) {
            DownSplit c = curDownSplits
                    .get(i);
            // The new split stops at c.start so it never overlaps a range that already has a
            // split.
            if (pos < c.start) {//需要创建新的块。
                DownSplit curDown = new DownSplit();
                curDown.start = pos;
                curDown.curDownedPos = pos;
                curDown.end = c.start;
                curDownSplits.add(i, curDown);
                return curDown;
            } else if (pos < c.end) {
                // A split that reaches the end of the file already covers everything from pos
                // onward.
                if(c.end == fileSize) {
                    return null;
                }else {
                    return getNewDownSplit(c.end);
                }
            }
        }
        
        // With no splits yet, the whole remainder from pos becomes one new split.
        if(curDownSplits.size() <= 0) {
            DownSplit curDown = new DownSplit();
            curDown.start = pos;
            curDown.curDownedPos = pos;
            curDown.end = fileSize;
            curDownSplits.add(curDown);
            return curDown;
        }
        
        // Here pos lies after every split's end; a position at or past fileSize yields null.
        if(pos < fileSize) {
            DownSplit curDown = new DownSplit();
            curDown.start = pos;
            curDown.curDownedPos = pos;
            curDown.end = fileSize;
            curDownSplits.add(curDown);
            return curDown;
        }
        
        return null;
    }
    
    private void printSplits(List<DownSplit> s) {
        Log.v(TAG, "-------------------------");
        int i = 0;
        for(DownSplit d:s) {
            Log.v(TAG, i++ + "----" + d.start + "/" + d.curDownedPos + "/" + d.end);
        }
        Log.v(TAG, "-------------------------");
    }

    /**
     * 开始下载指定位置的数据：当前位置的数据，由于数据可能被预先下载了所以我们记录的下载的位置为开始位置。由HTTP的RANG协议自动跳过已经
     * 下载过的数据。由于下载的数据分为多块，其中一块可能拖动现在正在下载的片区的前面，这样会要把两块尽量接续到一起，所以最后返回的是最外的一个。
     * 当然由于性能或及其它的原因，中间的数据还是会被重复下载
     * 
     * @param pos
     *            请求的位置.
     */
    public void startDownloadByRang(long pos) {
        synchronized (downloadLock) {
            // Both flags must be true to skip. A fully cached file that is not downloading still
            // reaches getNewDownSplit, which returns null for it.
            if (isAllDowned && isDownloading) {
                Log.d(TAG, "all down or is downing.");
                return;
            }
            DownSplit s;
            synchronized (splitsLock) {
                s = getNewDownSplit(pos);
            }
            if(s == null){
                VLog.d(TAG, "nothing need to be downed in file:" + remoteUrl);
                return;
            }
            long startPos = s.start;
            long endPos = s.end;
            Log.d(TAG, "start download,startPos:" + startPos + "/endpos:"
                    + endPos + "/" + fileSize + "---request pos:" + pos);
            if (startPos < 0) {
                // 出现错误？
                return;
            }
    
            isDownloading = true;
            HttpURLConnection conn = null;
            try {
    
                URL url = new URL(remoteUrl);
                conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(TIME_OUT);
                conn.setReadTimeout(TIME_OUT);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Referer", url.toString());
                conn.setRequestProperty("Charset", "UTF-8");
                // The split's end is exclusive while the Range header's last byte is inclusive, so
                // [100, 300) is requested as bytes=100-299.
                conn.setRequestProperty("Range", "bytes=" + startPos + "-"
                        + (endPos - 1));
                conn.setRequestProperty("Connection", "keep-alive");
                
                Log.d(TAG, "download http input stream.");
                // Blocks until the stream ends or is interrupted; startDownload may chain further
                // ranges before this returns.
                this.startDownload(conn.getInputStream(), s);
                
            } catch (Exception e) {
                VLog.e(TAG, e);
                synchronized (splitsLock) {
                    // On failure an empty split is dropped and a partial one is cut back to what
                    // was written, so the list holds only bytes that are on disk.
                    if (s.curDownedPos <= s.start) {
                        curDownSplits.remove(s);
                    } else {
                        s.end = s.curDownedPos;
                    }
                    mergeSplits();
                }
            } finally {
                // Cleared on success and failure alike, so stopDownload's wait and startReadData's
                // prefetch check both see that the fetch has ended.
                isDownloading = false;
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
    
    private void startDownload(InputStream is, DownSplit s) {
        // Because the flag is cleared here, a stopDownload that ran before this point has no
        // effect on this split, which is why stopDownload keeps setting it while it waits.
        this.isInterrupted = false;
        byte[] buffer = new byte[MAX_BITS];
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(localFile, "rw");
            // Sizing the file up front lets readers open it and seek anywhere; they consult the
            // splits before reading, so unwritten bytes are not served.
            raf.setLength(this.fileSize);
            // 通知等待
            synchronized (waitFileCreatLock) {
                this.waitFileCreatLock.notifyAll();
            }

            
            // Writing starts at s.start, which equals curDownedPos for a new split and matches the
            // first byte of the Range response.
            long curReadSize = s.start;
            
            raf.seek(curReadSize);
            Log.v(TAG, "down seekPos:" + curReadSize);
            int readSize = 0;       
            while (!isInterrupted && (readSize = is.read(buffer, 0, MAX_BITS))
                    != -1 && !isInterrupted) {
                raf.write(buffer, 0, readSize);
                synchronized (splitsLock) {
                    // Advanced under splitsLock so isReadDataExist sees the progress chunk by
                    // chunk.
                    s.curDownedPos = s.curDownedPos + readSize;
                }
                Log.v(TAG, "write pos:" + s.curDownedPos
                        + ",file point:" + raf.getFilePointer());
            }
        } catch (IOException e) {
            VLog.e(TAG, e);
        } finally {
            Log.v(TAG, "download end seekPos.");
            synchronized (splitsLock) {
                // Clamped so that a response longer than requested cannot push the split past the
                // end of the file.
                if (s.curDownedPos > fileSize) {
                    s.curDownedPos = fileSize;
                }
                // The split shrinks to what was actually written, whether the stream ended, failed
                // or was interrupted, before neighbouring splits are merged.
                s.end = s.curDownedPos;
                mergeSplits();
            }

            IoUtils.closeRandomAccessFile(raf);
            IoUtils.closeSilently(is);
            // An interrupted or complete file is reported to cacheMgr and the chain stops, which
            // frees downloadLock for the download that startReadData queues after stopDownload.
            // Otherwise the chain continues from s.end; it only moves forward, and a position at
            // the end of the file yields no split.
            if (isInterrupted || isAllDowned) {
                cacheMgr.endCacheFile(this);
                Log.v(TAG, "end download.");
            } else {
                Log.v(TAG, "start to download next split.");
                startDownloadByRang(s.end);
            }

        }
    }
    
    private void mergeSplits() {
        // Sorting by start lets touching splits be found by comparing neighbours. Example:
        // [0,100), [100,300) and [500,1000) become [0,300) and [500,1000).
        Collections.sort(curDownSplits);
        List<DownSplit> lst = new ArrayList<DownSplit>();
        for(int i = 0; i < this.curDownSplits.size(); i++) {
            DownSplit d = curDownSplits.get(i);
            if(i == 0) {
                lst.add(d);
            } else {
                DownSplit last = lst.get(lst.size() - 1);
                // Only splits that touch exactly are joined, and the joined split takes d.end as
                // its written position.
                if(last.end == d.start) {
                    last.end = d.end;
                    last.curDownedPos = d.end;
                }else {
                    lst.add(d);
                }
            }
        }
        
        //修改为下载的数据区间
        if(lst.size() > 0) {
            this.curDownSplits = lst; 
        }
        
        isAllDowned = isFileAllDown();
    }
    
    private boolean isNeedDataAllDowned(long startPos) {
        printSplits(curDownSplits);
        for(DownSplit s:curDownSplits) {
            // True only when startPos lies in the written part of a split whose written data
            // reaches fileSize, meaning every byte from startPos to the end is on disk.
            if(startPos >= s.start && startPos < s.curDownedPos && s.curDownedPos == fileSize) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True when the size bytes from startPos are on disk, even if they run on into the next split
     * where a complete split ends. Example with size 20480: [0,30000) is complete and
     * [30000,100000) is written up to 60000, so startPos 20000 needs bytes up to 40480, which the
     * second split holds. Such touching splits exist while the second one is still downloading,
     * because mergeSplits runs only when a download ends.
     */
    private boolean isReadDataExist(long startPos, int size) {
        printSplits(curDownSplits);
        int index = 0;
        for(DownSplit s :curDownSplits) {
            if(startPos >= s.start && startPos < s.curDownedPos ) {
                long end = startPos + size;
                // A split whose written data reaches fileSize satisfies any shorter read at the
                // tail.
                if(end <= s.curDownedPos || s.curDownedPos == fileSize) {
                    Log.v(TAG, "true " + "split:" + s.start + "/" + s.curDownedPos + "-----startPos:" + startPos + ",end:" + end);
                    return true;
                } else if(s.curDownedPos == s.end && index < curDownSplits.size()-1) {
                    if(curDownSplits.get(index + 1).start == s.end 
                            && (end <= curDownSplits.get(index + 1).curDownedPos || curDownSplits.get(index + 1).curDownedPos == fileSize)) {
                        Log.v(TAG, "true " + "split:" + s.start + "/" + s.curDownedPos + "-----startPos:" + startPos + ",end:" + end);
                        return true;
                    }
                }
            }
            index++;
        }
        
        // Past the end, the reader is let through so that raf.read returns -1 and ends its loop.
        if(startPos >= fileSize) {
            Log.v(TAG, "file read end,startPos:" + startPos +
                    ",filesize:" + fileSize);
            return true;
        }else {
            Log.v(TAG, "false :" + "-----startPos:" + startPos + ",end:" + (startPos + size));
        }
        return false;
    }
    
	public void startReadData(Socket client, final long startReadPos) {
		boolean needAllDowned;
		synchronized (splitsLock) {
			// If the tail from startReadPos is not fully on disk, the current fetch is stopped and
			// restarted at startReadPos on the pool, while this thread goes on waiting for the
			// data.
			needAllDowned = isNeedDataAllDowned(startReadPos);
		}
		if (!needAllDowned) {//需要重新下载
			Log.d(TAG, "start Read ,need down data ,pos:" + startReadPos);
			Executor th = HttpMediaFileCacheMgr.getInstance().proxyThreadPool;
			th.execute(new Runnable() {
				@Override
				public void run() {
					stopDownload();
					startDownloadByRang(startReadPos);
				}
			});
		}
        
        Log.d(TAG, "start Read Data,pos:" + startReadPos);
        RandomAccessFile raf = null;
        OutputStream rsp = null;
        try {
            // Waits at most 15 seconds for startDownload to size the file. If the file still does
            // not exist, opening it read-only throws, and the IOException ends the read.
            if(!localFile.exists()) {
                synchronized(waitFileCreatLock) {
                    try {                    
                        waitFileCreatLock.wait(15000);
                    } catch (InterruptedException e) {
                    }
                }
            }
            
            raf = new RandomAccessFile(localFile, "r");
            
            long readOffSet = startReadPos;
            raf.seek(readOffSet);
            rsp = client.getOutputStream();
            int read = -1;
           
            byte[] cont = new byte[20480];
            long playedSize = 0;
            int checkCount = 0;
            while(true) {
                boolean dataReady;
                synchronized (splitsLock) {
                    // Checks the next 20480 bytes at the current read position, startReadPos +
                    // playedSize.
                    dataReady = isReadDataExist(startReadPos + playedSize, cont.length);
                }
                if(!dataReady) {
                    Log.v(TAG, "data is not ready");
                    VThreadUtil.sleep(CHECK_DATA_TIME_OUT / 25);
                    // Only consecutive misses count towards the limit, and a closed socket stops
                    // the wait at once.
                    if(++checkCount >= CHECK_DATA_TIME_OUT || client.isClosed()) {
                        Log.v(TAG, "data check time out or socket is closed.: " + checkCount);
                        break;
                    }else {
                        continue;
                    }
                }
                
                checkCount = 0;//数据已经准备好重置，再次检查计数。
                
                read = raf.read(cont, 0, cont.length);
                // The file length is fileSize, so -1 means the read has reached the end of the
                // file.
                if(-1 == read) {
                    Log.v(TAG, "read data from file error -1.");
                    break;
                }
                playedSize = playedSize + read;
                Log.v(TAG, "rsp player size:" + playedSize + ",file point:"
                        + raf.getFilePointer());
                rsp.write(cont, 0, read);
                // Flushes only when playedSize is an exact multiple of 40960, for example after
                // two full 20480-byte reads; a short read moves later totals off that grid.
                if(0 == (playedSize % (cont.length * 2))) {
                    rsp.flush();
                }
                // Near the end of the file, with no download running, cacheMgr is asked at most
                // once per read session to start its next download.
                if(!isDownloading
                        && !isStartNextDownload
                        && fileSize - raf.getFilePointer() < START_DOWN_THRESHOLD) {
                    isStartNextDownload = true;
                    //提前下载。
                    HttpMediaFileCacheMgr.getInstance().proxyThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("", "pre download ....");
                            cacheMgr.startDownNewFile(CacheFile.this);
                        }
                    });
                }
            }
            
        } catch(IOException e) {
            VLog.e(TAG, e);
        }finally {
            IoUtils.closeSilently(rsp);
            IoUtils.closeRandomAccessFile(raf);
            // Reset so that a later read session can trigger the prefetch again.
            isStartNextDownload = false;
            Log.d(TAG, "end Read Data,pos:" + startReadPos);
        }
    }

    /**
     * Synchronized on the instance rather than on downloadLock, so it can run while a download
     * holds that lock.
     */
    public synchronized void stopDownload() {
        VLog.v("", "download stopped start.");
        this.isInterrupted = true;
        if (isDownloading) {
            // 最多只等待5秒钟
            int maxTime = 5120;
            int waitTime = 500;
            // The budget allows eleven 500 ms sleeps (5120, 4620, …, 120 is still above zero), so
            // it waits up to 5.5 seconds and then returns even if the download is still running.
            while (isDownloading && maxTime > 0) {
                // Set again on each poll because startDownload clears it when a chained split
                // begins.
                isInterrupted = true;
                VThreadUtil.sleep(waitTime);
                maxTime -= waitTime;
            }
        }
        VLog.v("", "download stopped end.");
    }

    /**
     * 一个下载快信息：
     */
    class DownSplit implements Comparable<DownSplit> {
        long start = 0;

        long curDownedPos = 0;

        long end = 0;

        @Override
        public int compareTo(DownSplit another) {
            if (another.start > this.start) {
                return -1;
            } else if (another.start < this.start) {
                return 1;
            }
            return 0;
        }
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Depends only on localFile, which matches equals.
        result = prime * result + ((localFile == null) ? 0 : localFile.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CacheFile other = (CacheFile)obj;
        if (localFile == null)
        {
            if (other.localFile != null)
                return false;
        }
        else if (!localFile.equals(other.localFile))
            return false;
        return true;
    }
}
