package com.dalterex.libs.comnutils.utils;

import com.android.filecache.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {

    private static final String TAG = "MD5Utils";

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 32 lowercase hex chars of the UTF-8 bytes. Null or "" is returned unchanged.
     */
    public static String md5hash(String str) {
        return Utils.Md5(str);
    }

    /**
     * 32 lowercase hex chars of the file content, or "" when the file is missing or unreadable.
     */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] md5 = digest.digest();
            char[] hex = new char[md5.length * 2];
            int index = 0;
            for (byte b : md5) {
                hex[index++] = HEX_DIGITS[(b >>> 4) & 0xf];
                hex[index++] = HEX_DIGITS[b & 0xf];
            }
            return new String(hex);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return "";
        } finally {
            IoUtils.closeSilently(in);
        }
    }
}
