/*
 * Shared helpers for AsyncTask execution, URL matching, quiet closing, MD5 hex digests, file-name
 * extraction and sleeping. On API 11 and later the asyncTask methods run tasks on AsyncTask's
 * thread pool, whose rejection policy the static block changes. Earlier versions use plain
 * execute(), so the null executor is never used there.
 */
package com.android.filecache.utils;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.security.MessageDigest;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	 public static Executor executor=null;
	 static {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	Executor tpExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
	        	executor = tpExecutor;
	            if (tpExecutor instanceof ThreadPoolExecutor) {
	                ThreadPoolExecutor tpe = ((ThreadPoolExecutor) tpExecutor);
	                // Changes the process-wide AsyncTask pool: when its queue is full, the oldest
	                // waiting task is dropped instead of the new one being rejected with an
	                // exception.
	                tpe.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
	            }
	        }
	 }
	
	public static boolean isNetworkUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        String pattern = "(http://|ftp://|https://|www)[^\u4E00-\u9FA5\\s]*?\\.(com|net|cn|me|tw|fr)*?[^\u4E00-\u9FA5\\s]*";
    
        Pattern p1 = Pattern.compile(pattern);
        Matcher matcher = p1.matcher(url);
        return matcher.matches();
    }
	
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }
    
    public static String Md5(String sInfo) {
        String md5Info = sInfo;
        try {
            // Null input, empty input or any failure returns the input unchanged instead of a
            // digest.
            if (sInfo == null || sInfo.equals("")) {
                return sInfo;
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                    '9', 'a', 'b', 'c', 'd', 'e', 'f' };
            byte[] b = md5.digest(sInfo.getBytes("UTF8"));
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                // Each byte becomes two lowercase hex digits, high nibble first; e.g. 0xAF becomes
                // "af", giving 32 characters in all.
                strBuf.append(hexDigits[(b[i] & 0xff) / 16]);
                strBuf.append(hexDigits[(b[i] & 0xff) % 16]);
            }
            md5Info = strBuf.toString();
        } catch (Exception e) {
        }
        return md5Info;
    }
    
    /**
     * 返回字符串中最后一个'/'之后的部分
     * @param svalue
     * @return
     */
    public static String getFileName(String svalue){
    	if(svalue == null){
    		return "";
    	}
        // e.g. "a/b/c.png" gives "c.png", a trailing slash gives "", and a string without a slash
        // is returned whole.
        int lastslash = svalue.lastIndexOf('/');

        if (lastslash != -1) {
            svalue = svalue.substring(lastslash+1, svalue.length());
        }
    	return svalue;
    }
    
    public static void sleep(long time){
    	if(time>0){
	        try {
	            Thread.sleep(time);
	        } catch (InterruptedException e) {
	        }
    	}
    }
    
    public static void asyncTaskExec(AsyncTask task) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    public static void asyncTaskExecParam(AsyncTask task, Object... params) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute(params);
        } else {
            task.executeOnExecutor(executor, params);
        }
    }

}
