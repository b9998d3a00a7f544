/*
 * Keeps one process-wide registry of CacheFile entries under a temp directory, tracks which entry
 * is current, and owns the thread pool that HttpMediaProxy uses for player connections.
 * getOrCreateCacheFile looks an entry up by remote URL (ignoring case) or creates one, stops the
 * download of the current entry and makes the result current. startDownNewFile prefetches the file
 * that follows the given one in the device file list, after asking the remote for its length.
 * clearCache stops the current download and deletes the local files of registered entries.
 * newThreadPool must run before connections are dispatched, because proxyThreadPool is null until
 * then.
 */
package com.dalterex.libs.player.proxy;

import android.util.Log;

import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.VPlayerConfig;
import com.dalterex.libs.player.VPlayerFile;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 媒体文件缓存/本地服务路由管理器
 */
public class HttpMediaFileCacheMgr {

    private static final String LTAG = "HttpMediaFileCacheMgr";

    /**
     * Entries whose local files clearCache deletes. Several paths add the same instance again, and
     * a HashSet keeps one copy of an instance that equals itself. Lookup by URL is a linear scan.
     */
    protected Set<CacheFile> cachedFileList = new HashSet<CacheFile>();

    //每个文件缓存阈值大小: 500MB
    public static final long CACHE_THRESHOLD_SIZE = 500 * 1024 * 1024;

    private String tempCacheDir = VPlayerConfig.getTempCachePath()+"cache/";

    /**
     * Whenever this field is replaced, the download of the previous entry is stopped.
     */
    private CacheFile curCacheFile = null;

    /**
     * Ordered list that startDownNewFile walks to find the file after the one playing; while it is
     * null, prefetch does nothing.
     */
    private List<? extends VPlayerFile> devVideoFiles;

    /**
     * Set by newThreadPool and nulled by removeThreadPool; HttpMediaProxy dereferences it directly
     * for every connection and for stop().
     */
    public ThreadPoolExecutor proxyThreadPool;

    private static HttpMediaFileCacheMgr instance = null;

    public void setDevVideoFiles(List<? extends VPlayerFile> devVideoFiles){
        this.devVideoFiles = devVideoFiles;
    }

    /**
     * The class lock makes concurrent first calls share one instance.
     */
    public static HttpMediaFileCacheMgr getInstance() {
        synchronized (HttpMediaFileCacheMgr.class) {
            if (instance == null)
                instance = new HttpMediaFileCacheMgr();
            return instance;
        }
    }

    private HttpMediaFileCacheMgr() {
        // Creates the cache directory up front so that entries can be placed in it.
        FileUtils.createIfNoExists(tempCacheDir);
    }

    public void newThreadPool(){
        if(proxyThreadPool == null){
            // With an unbounded LinkedBlockingQueue the pool never grows past its 4 core threads;
            // extra tasks wait in the queue. A second call reuses the existing pool.
            proxyThreadPool = new ThreadPoolExecutor(4, 8, 0,
                    TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>());
        }
    }

    public synchronized CacheFile getOrCreateCacheFile(String cacheFileId,
                                                       long remoteFileSize) {
        VLog.v(LTAG, "getOrCreateCacheFile file:" + cacheFileId);
        // A case-insensitive match on remoteUrl reuses the entry; otherwise a new one is created.
        // If creation fails with an IOException, null is returned, nothing is registered and the
        // current entry becomes null.
        CacheFile cf = null;
        for (CacheFile fobj : cachedFileList) {
            if (fobj.remoteUrl.equalsIgnoreCase(cacheFileId)) {
                VLog.v(LTAG, "find cached file:" + cacheFileId);
                cf = fobj;
                break;
            }
        }

        if (null == cf) {
            //没有找到同名文件的缓存,建立新的缓存
            cf = startNewCacheFile(cacheFileId, remoteFileSize);
            if (null != cf)
                cachedFileList.add(cf);
        }

        if(curCacheFile != null){
            curCacheFile.stopDownload();
        }

        curCacheFile = cf;

        return cf;
    }

    public synchronized CacheFile getCurFile(){
        return curCacheFile;
    }

    /**
     * 启动新的缓存文件
     */
    private CacheFile startNewCacheFile(String cacheFileId, long remoteFileSize) {
        // The outgoing entry is registered so that clearCache will delete its file, and its
        // download is stopped before it is replaced.
        if (curCacheFile != null) {
            cachedFileList.add(curCacheFile);
            curCacheFile.stopDownload();
        }
        try {
            curCacheFile = getTempCacheFile(cacheFileId, remoteFileSize);
        } catch (IOException e) {
            return null;
        }
        return curCacheFile;
    }

    /**
     * 设置当前文件缓存结束
     */
    public void endCacheFile(CacheFile cacheFile) {
        // Registers a finished entry so that clearCache removes its file; a null argument is
        // ignored.
        if (null != cacheFile){
            cachedFileList.add(cacheFile);
        }
    }

    public void removeThreadPool(){
        if(proxyThreadPool != null){
            // purge drops cancelled queued tasks. shutdown still runs the tasks already queued but
            // refuses new ones. Nulling the field lets the next newThreadPool build a fresh pool.
            proxyThreadPool.purge();
            proxyThreadPool.shutdown();
            proxyThreadPool = null;
        }
    }

    public void startDownNewFile(CacheFile downPlayfile){
        String cacheFileId = downPlayfile.remoteUrl;
        String playdir_name = FileUtils.getFileName(cacheFileId);
        String dirPath = FileUtils.getFileUrlNoName(cacheFileId);
        // Finds the first list entry whose name equals the file name of the remote URL (ignoring
        // case) and builds the next entry's URL as directory + "/" + name. If the match is the
        // last entry, the loop continues without prefetching.
        if (devVideoFiles == null) return;
        for(int i=0 ; i<devVideoFiles.size() ; i++){
            if(devVideoFiles.get(i).name.equalsIgnoreCase(playdir_name)){
                if(i+1 < devVideoFiles.size()){
                    String new_filename = devVideoFiles.get(i+1).name;
                    String newCacheFileId = dirPath + "/" + new_filename;
                    long size = getFileSize(newCacheFileId);
                    Log.v("HttpMediaFileCacheMgr", "the file size is :" + size);
                    // A size of -1 (unknown length or request failure) or 0 skips the prefetch.
                    // The loop still breaks, so only the first match is considered.
                    if(size > 0){
                        // While the current entry is downloading, no prefetch is started;
                        // otherwise the entry downloads from byte 0 unless it is already
                        // downloading.
                        if(curCacheFile != null && curCacheFile.isDownloading){
                            //如果当前正在下载新的文件，此次请求被忽略
                        }else{
                            CacheFile newfile = getOrCreateCacheFile(newCacheFileId, size);
                            if(newfile != null && !newfile.isDownloading)
                                newfile.startDownloadByRang(0);
                        }
                    }
                    break;
                }
            }
        }
    }

    private long getFileSize(String path) {
        // Returns the Content-Length that getContentLength reports. That is -1 when the header is
        // missing, when the length exceeds Integer.MAX_VALUE, or after any exception. The body is
        // never read.
        long filesize = -1;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // 10 * 1024 = 10240 ms for both the connect and the read timeout.
            conn.setConnectTimeout(10*1024);
            conn.setReadTimeout(10*1024);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Referer", url.toString());
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");
            filesize = conn.getContentLength();
        }catch (Exception e) {
            VLog.e(LTAG,e);
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            } 
        }

        return filesize;
    }

    /**
     * 清理缓存资源
     */
    public synchronized void clearCache() {

        // The current download is stopped before files are deleted. curCacheFile itself is left
        // set.
        if(curCacheFile != null)
            curCacheFile.stopDownload();

        // An exception ends the loop at the failing entry, so later files stay on disk, yet the
        // set is still cleared below.
        try {
            for(CacheFile fobj : cachedFileList){
                FileUtils.deleteFile(fobj.localFile.getCanonicalPath());
            }
        } catch (Exception e) {
           VLog.e(LTAG, e);
        }
        cachedFileList.clear();
    }

    /**
     * 获取缓存文件
     */
    private CacheFile getTempCacheFile(String remoteFileUrl, long fileSize) throws IOException {
        // The CacheFile constructor may throw IOException, which startNewCacheFile turns into a
        // null result.
        return new CacheFile(tempCacheDir, remoteFileUrl, fileSize, this);
    }

    public interface DownPlayCallback{
        public void readEnded();
        public void downEnded();
        public void onError();
    }
}
