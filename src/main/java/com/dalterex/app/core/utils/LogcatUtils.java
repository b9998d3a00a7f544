package com.dalterex.app.core.utils;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LogcatUtils {

    private static final String TAG = "LogcatUtils";
    private static final String LOGCAT_FILE_NAME = "logcat.txt";

    /**
     * The thread's name, state and current stack, one "at" frame per line.
     */
    public static String getThreadTrace(Thread thread) {
        if (thread == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Thread: ").append(thread.getName()).append(" (").append(thread.getState()).append(")\n");
        for (StackTraceElement element : thread.getStackTrace()) {
            sb.append("\tat ").append(element.toString()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Dumps this process's logcat buffer ("logcat -d -v time") into dir/logcat.txt, replacing the
     * previous dump. Errors are only logged.
     */
    public static void saveLogcat2File(String dir) {
        if (StringUtils.isEmpty(dir)) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            VLog.w(TAG, "saveLogcat2File, can not create: " + dir);
            return;
        }
        Process process = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            in = process.getInputStream();
            out = new FileOutputStream(new File(folder, LOGCAT_FILE_NAME));
            byte[] buf = new byte[8 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            VLog.e(TAG, "saveLogcat2File failed", e);
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
            if (process != null) {
                process.destroy();
            }
        }
    }
}
