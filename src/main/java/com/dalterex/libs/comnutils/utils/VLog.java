/*
 * Asynchronous file logger for Android. Level-filtered calls queue VLogInfo entries under a shared
 * lock. One background thread, started by updateStoragePath, drains the queue, echoes each entry
 * to Logcat and appends formatted lines to one of ten rotating text files in FolderPath. Entries
 * queued before a storage path is set stay in the list until that thread starts. Helper methods
 * pick the rotating file, zip the folder and delete logs.
 */
package com.dalterex.libs.comnutils.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 日志管理工具类
 */
public class VLog implements Runnable {
    // 单个日志文件最大尺寸，超过后切换到下一个日志文件
    public static final int FILE_MAX_SIZE = 512 * 1024;
    // zip文件最大尺寸
    public static final int ZIP_FILE_MAX_SIZE = 512 * 1024;
    // Returned when the message is below the current log level
    public final static int NO_LOG = -1;
    /**
     * Folder that holds every log file. It is null until updateStoragePath sets it, and only the
     * first non-empty value is kept.
     */
    public static String FolderPath = null;
    public static String LogName = "/log_";
    private static final String LOG_PATH_SUF = ".txt";
    /**
     * Computed once at class load from FolderPath. updateStoragePath later replaces it with a
     * different file name under the new folder.
     */
    public static String SYS_LOG_PATH = FolderPath + "/app_sys.txt";
    /**
     * Falls back to "\n" when the named system property is not set.
     */
    public static final String LINE_SPLIT = System.getProperty("line.seperator", "\n");
    /**
     * Lowest priority that isNeedLog accepts. It defaults to DEBUG, so VERBOSE calls (priority 2)
     * are dropped until setLogLevel lowers it.
     */
    private static int logLevel = android.util.Log.DEBUG;
    /**
     * Number of rotating files, named log_1.txt to log_10.txt.
     */
    private final static int totalFileNum = 10;
    /**
     * Index of the file being written. -1 means getLogFile must rescan the folder to choose one.
     */
    private static volatile int curIndex = -1;

    protected static Thread mThread = null;

    /**
     * Pending entries from any thread. Every access goes through lock, which add and the writer
     * thread both take.
     */
    private final static LinkedList<VLogInfo> logList = new LinkedList<VLogInfo>();

    private final static Lock lock = new ReentrantLock();
    /**
     * Signalled by add after each enqueue. The writer thread waits on it between drains.
     */
    private final static Condition notEmpty = lock.newCondition();

    protected static final String H_LOG_TAG = "MYLog";

    /**
     * 第一步：确定写入文件名 第二步：确定文件大小 第三步：循环写入读取msg 第四步：等待新的日志
     */
    private synchronized static void start() {
        // Queued only if the current level allows VERBOSE. If queued, it is written by the thread
        // being started.
        v(H_LOG_TAG, "start log thread...");
        // A new writer thread is created only when none exists or the previous one has ended, so
        // repeated calls never start a second consumer.
        if (mThread == null || mThread.getState() == Thread.State.TERMINATED) {
            mThread = new Thread(new Runnable() {
                // Only the writer thread uses this formatter, which matters because
                // SimpleDateFormat is not thread-safe.
                final SimpleDateFormat dataFormat = new SimpleDateFormat("yy/MM/dd/ HH:mm:ss");
                FileWriter fw = null;
                String writeFilePath = null;

                @Override
                public void run() {
                    // The lock is held from the drain until await releases it, so add blocks while
                    // a drain is running. An entry added between unlock and the next lock still
                    // sits in logList and is drained on the next pass.
                    while (true) {

                        try {
                            lock.lock();
                            // May advance the file index and delete the next file when the current
                            // one exceeds FILE_MAX_SIZE.
                            String logFile = getLogFile();
                            // Reopen the writer on the first pass, when getLogFile rotated to
                            // another file, after a failed write closed it, or when the open
                            // file was deleted.
                            if (writeFilePath == null //
                                || (!writeFilePath.equalsIgnoreCase(logFile)) //
                                || fw == null //
                                || !new File(writeFilePath).exists()) {
                                if (null != fw) {
                                    closeFileWriter(fw);
                                    fw = null;
                                }
                                writeFilePath = logFile;
                                File writeFile = new File(writeFilePath);
                                // Opens in append mode, so a restart continues an existing file
                                // instead of truncating it.
                                fw = new FileWriter(writeFile, true);
                            }

                            int result = writeAndPrintMsg(fw, dataFormat);
                            // A negative result means a write or flush failed. The writer is
                            // closed so the next pass reopens the file.
                            if (result < 0) {
                                closeFileWriter(fw);
                                fw = null;
                            }
                        } catch (Exception e) {
                            // 写文件异常 关闭文件流
                            closeFileWriter(fw);
                            fw = null;
                        }
                        try {
                            // Releases the lock while waiting. An interrupt just falls through to
                            // another drain pass.
                            notEmpty.await();
                        } catch (InterruptedException e) {
                        }
                        lock.unlock();
                    }
                }
            }, "log_thread");
            mThread.start();
        }
    }

    /**
     * Drains the whole queue in FIFO order, and the caller must hold lock. Each entry is finalised
     * in place: a null msg becomes "msg-null", a throwable's stack trace is appended after a line
     * break, and the tag is bracketed or becomes "[tag-null]". Returns 0 after a successful flush,
     * or -1 on the first failed append or a failed flush.
     */
    private static int writeAndPrintMsg(FileWriter fw, SimpleDateFormat dataFormat) {
        while (!logList.isEmpty()) {
            VLogInfo vLogInfo = logList.removeFirst();
            if (null == vLogInfo) {
                continue;
            }
            if (null == vLogInfo.msg) {
                vLogInfo.msg = "msg-null";
            }
            if (null != vLogInfo.tr) {
                vLogInfo.msg += LINE_SPLIT + getStackTraceString(vLogInfo.tr);
            }
            if (vLogInfo.tag == null || vLogInfo.tag.length() == 0) {
                vLogInfo.tag = "[tag-null]";
            } else {
                vLogInfo.tag = "[" + vLogInfo.tag + "]";
            }

            StringBuilder strBuilder = new StringBuilder();
            // Line layout is [time][thread] [tag][LEVEL][thread] msg, followed by LINE_SPLIT.
            strBuilder.append("[").append(dataFormat.format(vLogInfo.time)).append("]").append("[").append(vLogInfo.threadName).append("] ")
                .append(vLogInfo.tag).append(getLevelStr(vLogInfo.level)).append("[").append(vLogInfo.threadName).append("] ")
                .append(vLogInfo.msg).append(LINE_SPLIT);
            // Console output comes before the file append, so an entry whose append fails has
            // still reached Logcat.
            printToConsole(vLogInfo);
            // Add the log information to the file.
            try {
                fw.append(strBuilder);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
        try {
            fw.flush();
            return 0;
        } catch (IOException e) {
        }
        return -1;
    }

    /**
     * Prints one entry to Logcat at its own level with a [MYTAG][thread] prefix. Only DEBUG, INFO,
     * VERBOSE and WARN are matched; other levels print nothing here, while e() writes to Logcat
     * itself when called.
     */
    private static void printToConsole(VLogInfo vLogInfo) {
        String tag = "[MYTAG][" + vLogInfo.threadName + "]" + vLogInfo.tag;
        switch (vLogInfo.level) {
            case android.util.Log.DEBUG:
                android.util.Log.d(tag, vLogInfo.msg);
                break;
            case android.util.Log.INFO:
                android.util.Log.i(tag, vLogInfo.msg);
                break;
            case android.util.Log.VERBOSE:
                // 分段打印过长的msg
                int SEGMENT_SIZE = 3072;
                int end = vLogInfo.msg.length();
                if (end > SEGMENT_SIZE) {
                    for (int i = 0; i * SEGMENT_SIZE < end; i++) {
                        android.util.Log
                            .v(tag,
                                vLogInfo.msg.substring(i * SEGMENT_SIZE, Math.min(vLogInfo.msg.length(), (i + 1) * SEGMENT_SIZE)));
                    }
                } else {
                    android.util.Log.v(tag, vLogInfo.msg);
                }
                break;
            case android.util.Log.WARN:
                android.util.Log.w(tag, vLogInfo.msg);
                break;
        }
    }

    /**
     * Flushes before closing. A failure is only reported to Logcat, never thrown.
     */
    private static void closeFileWriter(FileWriter fw) {
        try {
            if (null != fw) {
                fw.flush();
                fw.close();
            }
        } catch (IOException e1) {
            android.util.Log.e(H_LOG_TAG, "Close file handler falied.", e1);
        }
    }

    /**
     * Enqueues one entry and wakes the writer, and always returns 0. The entry's constructor
     * records the caller's thread name and time, not the writer's.
     */
    public static int add(int level, String tag, String msg, Throwable tr) {
        lock.lock();
        VLogInfo m = new VLogInfo(level, tag, msg, tr);
        logList.add(m);
        notEmpty.signal();
        lock.unlock();
        return 0;
    }

    private VLog() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * 更新日志储存路径
     *
     * @param folderPath
     */
    public synchronized static void updateStoragePath(String folderPath) {
        // Only the first non-empty path takes effect. Later calls return without changing the
        // folder or restarting anything.
        if (!StringUtils.isEmpty(FolderPath)) {
            return;
        }
        VLog.v(H_LOG_TAG, "updateStoragePath...");
        FolderPath = folderPath;
        SYS_LOG_PATH = FolderPath + "/xxx_sys.txt";
        // Makes getLogFile rescan the new folder for a file to continue.
        curIndex = -1;
        start();
    }

    public static void deleteLogs() {
        FileUtils.DeleteFolder(FolderPath, null);
    }

    // 2
    public static int v(String tag, String msg) {
        // Each level method returns NO_LOG when isNeedLog rejects its level, and otherwise add's
        // result (0). The numbers above the methods are the android.util.Log priorities.
        if (isNeedLog(android.util.Log.VERBOSE)) {
            return add(android.util.Log.VERBOSE, tag, msg, null);
        }
        return NO_LOG;
    }

    // 2
    public static int v(String tag, String msg, Throwable tr) {
        if (isNeedLog(android.util.Log.VERBOSE)) {
            return add(android.util.Log.VERBOSE, tag, msg, tr);
        }
        return NO_LOG;
    }

    // 3
    public static int d(String tag, String msg) {
        if (isNeedLog(android.util.Log.DEBUG)) {
            return add(android.util.Log.DEBUG, tag, msg, null);
        }
        return NO_LOG;
    }

    public static int d(String tag, int msg) {
        if (isNeedLog(android.util.Log.DEBUG)) {
            return add(android.util.Log.DEBUG, tag, String.valueOf(msg), null);
        }
        return NO_LOG;
    }

    public static int d(String tag, boolean msg) {
        if (isNeedLog(android.util.Log.DEBUG)) {
            return add(android.util.Log.DEBUG, tag, String.valueOf(msg), null);
        }
        return NO_LOG;
    }

    // 3
    public static int d(String tag, String msg, Throwable tr) {
        if (isNeedLog(android.util.Log.DEBUG)) {
            return add(android.util.Log.DEBUG, tag, msg, tr);
        }
        return NO_LOG;
    }

    // 4
    public static int i(String tag, String msg) {
        if (isNeedLog(android.util.Log.INFO)) {
            return add(android.util.Log.INFO, tag, msg, null);
        }
        return NO_LOG;
    }

    // 4
    public static int i(String tag, String msg, Throwable tr) {
        if (isNeedLog(android.util.Log.INFO)) {
            return add(android.util.Log.INFO, tag, msg, tr);
        }
        return NO_LOG;
    }

    // 5
    public static int w(String tag, String msg) {
        if (isNeedLog(android.util.Log.WARN)) {
            return add(android.util.Log.WARN, tag, msg, null);
        }
        return NO_LOG;
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (isNeedLog(android.util.Log.WARN)) {
            return add(android.util.Log.WARN, tag, msg, tr);
        }
        return NO_LOG;
    }

    public static int w(String tag, Throwable tr) {
        if (isNeedLog(android.util.Log.WARN)) {
            return add(android.util.Log.WARN, tag, null, tr);
        }
        return NO_LOG;
    }

    // 6
    public static int e(String tag, String msg) {
        // ERROR calls always reach Logcat directly, even when the level filter then drops the file
        // entry. The Throwable variants call tr.getMessage(), so they need a non-null tr.
        android.util.Log.e(getMyTag(tag), msg);
        if (isNeedLog(android.util.Log.ERROR)) {
            return add(android.util.Log.ERROR, tag, msg, null);
        }
        return NO_LOG;
    }

    public static int e(String tag, Throwable tr) {
        android.util.Log.e(getMyTag(tag), tr.getMessage(), tr);
        if (isNeedLog(android.util.Log.ERROR)) {
            return add(android.util.Log.ERROR, tag, null, tr);
        }
        return NO_LOG;
    }

    public static int e(String tag, String msg, Throwable tr) {
        android.util.Log.e(getMyTag(tag), msg, tr);
        if (isNeedLog(android.util.Log.ERROR)) {
            return add(android.util.Log.ERROR, tag, msg, tr);
        }
        return NO_LOG;
    }

    // 7
    public static int wtf(String tag, String msg) {
        if (isNeedLog(android.util.Log.ASSERT)) {
            return add(android.util.Log.ASSERT, tag, msg, null);
        }
        return NO_LOG;
    }

    public static int wtf(String tag, Throwable tr) {
        if (isNeedLog(android.util.Log.ASSERT)) {
            return add(android.util.Log.ASSERT, tag, tr.getMessage(), tr);
        }
        return NO_LOG;
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        if (isNeedLog(android.util.Log.ASSERT)) {
            return add(android.util.Log.ASSERT, tag, msg, tr);
        }
        return NO_LOG;
    }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    public static int println(int priority, String tag, String msg) {
        // Writes to Logcat only, bypassing the queue and the files. A null message is replaced by
        // a placeholder.
        if (null == msg) {
            msg = "msg-null";
        }
        return android.util.Log.println(priority, tag, msg);
    }

    private static boolean isNeedLog(int level) {
        // Example: with logLevel at DEBUG (3), INFO (4) passes and VERBOSE (2) does not.
        if (level >= logLevel) {
            return true;
        }
        return false;
    }

    /**
     * 第一步：找到第一个不超过上限2/3的日志文件，否则选修改时间最新的文件 第二步：当前文件超过上限时轮换到下一个文件（共10个）
     *
     * @return
     */
    public static String getLogFile() {
        // On the first call after startup or a path change, scans log_1 to log_10. The first
        // existing file of at most 349525 bytes (two thirds of 524288, integer division) is
        // reused. Otherwise the most recently modified existing file wins, or index 1 if none
        // exists.
        if (-1 == curIndex) {
            // 获取最新的合适文件
            long newestMillis = -1;
            int newestIndex = 1;
            for (int i = 1; i <= totalFileNum; i++) {
                String path = getLogFileByIndex(i);
                File file = new File(path);
                if (file.exists()) {
                    // 不超过上限的2/3，以此文件继续写入
                    if ((FILE_MAX_SIZE * 2 / 3) >= file.length()) {
                        newestIndex = i;
                        break;
                    }
                    // 选取最新时间的文件名
                    if (file.lastModified() > newestMillis) {
                        newestMillis = file.lastModified();
                        newestIndex = i;
                    }
                }
            }
            curIndex = newestIndex;
        }
        String path = getLogFileByIndex(curIndex);
        // 当前文件超过上限时选取下一个文件名
        if (new File(path).length() > FILE_MAX_SIZE) {
            curIndex = (curIndex < totalFileNum) ? curIndex + 1 : 1;
            path = getLogFileByIndex(curIndex);
            // 删除该序号上的旧日志
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        return path;
    }

    private static String getLogFileByIndex(int i) {
        // Index 3 maps to <FolderPath>/log_3.txt.
        return FolderPath + LogName + i + LOG_PATH_SUF;
    }

    /**
     * Deletes every .zip in FolderPath, then collects all other entries plus SYS_LOG_PATH when
     * that file exists. Zips them with the password into <FolderPath>/<account>.zip. Returns the
     * zip only if it exists and is smaller than ZIP_FILE_MAX_SIZE, otherwise null.
     */
    public synchronized static File getLogZip(String account, String password) {
        String zipFilePath;
        List<File> files = new ArrayList<File>();
        // 删除旧的zip文件，收集其他日志文件
        File mFolder = new File(FolderPath);
        File[] zipFies = mFolder.listFiles();
        if (null != zipFies) {
            for (File f : zipFies) {
                if (f.getName().endsWith(".zip")) {
                    f.delete();
                } else {
                    files.add(f);
                }
            }
        }
        // ADD JAVA CRASH FILE
        File crashFile = new File(SYS_LOG_PATH);
        if (crashFile.exists()) {
            files.add(crashFile);
        }
        // ZIP
        zipFilePath = FolderPath + "/" + account + ".zip";
        File zipFile = new File(zipFilePath);
        File parent = zipFile.getParentFile();
        // Creates the folder when it is absent; otherwise removes any zip of the same name.
        if (!parent.exists()) {
            parent.mkdirs();
        } else {
            zipFile.delete();
        }
        FileUtils.zipFiles(files, zipFile, password);

        // 文件有效
        if (zipFile.exists() && zipFile.length() < ZIP_FILE_MAX_SIZE) {
            return zipFile;
        }
        return null;
    }

    /**
     * Removes every non-zip entry in FolderPath, including the rotating log_N.txt files. The
     * writer thread reopens a file on its next pass because it checks that its path still exists.
     */
    public static void delCrashFiles() {
        // 删除除zip以外的所有文件
        File mFolder = new File(FolderPath);
        File[] zipFies = mFolder.listFiles();
        if (null != zipFies) {
            for (File f : zipFies) {
                if (!f.getName().endsWith(".zip")) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Same prefix style as printToConsole, but uses the calling thread's name, for the direct
     * Logcat writes in e().
     */
    private static String getMyTag(String tag) {
        return "[MYTAG][" + Thread.currentThread().getName() + "]" + tag;
    }

    @Override
    public void run() {
    }

    /**
     * Deletes only the ten indexed files and leaves other entries in the folder.
     */
    public static void delAllLogFiles() {
        for (int i = 1; i <= totalFileNum; i++) {
            File file = new File(getLogFileByIndex(i));
            if (null != file && file.exists()) {
                file.delete();
            }
        }
    }

    private static String getLevelStr(int level) {
        // Unrecognised levels are labelled [UNKNOW].
        String levelStr = "[UNKNOW]";
        switch (level) {
            case android.util.Log.ASSERT:
                levelStr = "[ASSERT]";
                break;
            case android.util.Log.ERROR:
                levelStr = "[ERROR]";
                break;
            case android.util.Log.WARN:
                levelStr = "[WARN]";
                break;
            case android.util.Log.INFO:
                levelStr = "[INFO]";
                break;
            case android.util.Log.DEBUG:
                levelStr = "[DEBUG]";
                break;
            case android.util.Log.VERBOSE:
                levelStr = "[VERBOSE]";
                break;
            default:
                break;
        }
        return levelStr;
    }
}
