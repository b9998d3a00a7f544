package com.dalterex.libs.comnutils.utils;

import com.android.filecache.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * File and path helpers. Not final: the app-side FileUtils extends this class.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final Set<String> VIDEO_EXTS = new HashSet<String>(Arrays.asList(
            "mp4", "mov", "avi", "ts", "mkv", "3gp", "m4v", "flv", "wmv", "mpg", "mpeg", "asf"));
    private static final Set<String> IMAGE_EXTS = new HashSet<String>(Arrays.asList(
            "jpg", "jpeg", "png", "bmp", "gif", "webp", "heic", "heif"));
    private static final Set<String> AUDIO_EXTS = new HashSet<String>(Arrays.asList(
            "mp3", "aac", "wav", "m4a", "ogg", "flac", "amr", "wma"));

    protected FileUtils() {
    }

    /**
     * The part after the last '/', or "" for null. "/a/b.mp4" gives "b.mp4".
     */
    public static String getFileName(String path) {
        return Utils.getFileName(path);
    }

    /**
     * The extension without the dot, taken from the last path segment, or "" when there is none.
     * "/a/b.MP4" gives "MP4".
     */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * The path with the extension of its last segment removed; the directory part is kept.
     * "/a/b.mp4" gives "/a/b", "/a.d/b" stays "/a.d/b". Null gives "".
     */
    public static String getFileNameNoEx(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return path;
        }
        return path.substring(0, dot);
    }

    /**
     * The last path segment without its extension. "http://x/DCIM/0001R.MP4" gives "0001R".
     */
    public static String getUrlFileName(String url) {
        return getFileNameNoEx(getFileName(url));
    }

    /**
     * The part before the last '/', without that '/'; "" when there is no '/' or for null.
     * "/a/b.mp4" gives "/a".
     */
    public static String getFileUrlNoName(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        if (slash < 0) {
            return "";
        }
        return path.substring(0, slash);
    }

    /**
     * Inserts "_" + plus before the extension: ("a.mp4", "2") gives "a_2.mp4", ("a", "2") gives
     * "a_2".
     */
    public static String addFileNamePlus(String name, String plus) {
        if (name == null) {
            return null;
        }
        String ext = getFileExtension(name);
        if (ext.length() == 0) {
            return name + "_" + plus;
        }
        return getFileNameNoEx(name) + "_" + plus + "." + ext;
    }

    public static boolean isVideo(String path) {
        return VIDEO_EXTS.contains(getFileExtension(path).toLowerCase(Locale.US));
    }

    public static boolean isImage(String path) {
        return IMAGE_EXTS.contains(getFileExtension(path).toLowerCase(Locale.US));
    }

    public static boolean isAudio(String path) {
        return AUDIO_EXTS.contains(getFileExtension(path).toLowerCase(Locale.US));
    }

    public static boolean isFileExist(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * Creates the directory and any missing parents. True when it exists afterwards.
     */
    public static boolean createIfNoExists(String dir) {
        if (StringUtils.isEmpty(dir)) {
            return false;
        }
        File f = new File(dir);
        if (f.isDirectory()) {
            return true;
        }
        return f.mkdirs() || f.isDirectory();
    }

    /**
     * Deletes one file. True when it is gone afterwards (also when it did not exist); false for an
     * empty path or a failed delete.
     */
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        if (!f.exists()) {
            return true;
        }
        boolean ok = f.delete();
        if (!ok) {
            VLog.w(TAG, "delete failed: " + path);
        }
        return ok;
    }

    /**
     * Deletes path recursively, the folder itself included (a plain file is just deleted). With a
     * filter, only entries the filter accepts are deleted, and a folder is removed only when it
     * ends up empty. Null filter deletes everything. True when path is gone afterwards.
     */
    public static boolean DeleteFolder(String path, FileFilter filter) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        if (!f.exists()) {
            return true;
        }
        deleteRecursive(f, filter);
        return !f.exists();
    }

    private static void deleteRecursive(File f, FileFilter filter) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory() || filter == null || filter.accept(child)) {
                        deleteRecursive(child, filter);
                    }
                }
            }
            String[] left = f.list();
            if (left == null || left.length == 0) {
                f.delete();
            }
        } else {
            f.delete();
        }
    }

    /**
     * Copies src to dst, creating dst's folder and overwriting dst. False when src is not a file,
     * both are the same path, or the copy fails (a partial dst is then deleted).
     */
    public static boolean copyFile(String src, String dst) {
        if (StringUtils.isEmpty(src) || StringUtils.isEmpty(dst)) {
            return false;
        }
        File srcFile = new File(src);
        File dstFile = new File(dst);
        if (!srcFile.isFile()) {
            VLog.w(TAG, "copyFile src not found: " + src);
            return false;
        }
        if (srcFile.getAbsolutePath().equals(dstFile.getAbsolutePath())) {
            return false;
        }
        File parent = dstFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(dstFile);
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            VLog.e(TAG, e);
            IoUtils.closeSilently(out);
            out = null;
            dstFile.delete();
            return false;
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
        }
    }

    /**
     * Moves everything inside from into to (sub-folders included), then deletes from when it is
     * empty. Entries whose name already exists in to are left in from. Missing from does nothing.
     */
    public static void moveDirectory(String from, String to) {
        if (StringUtils.isEmpty(from) || StringUtils.isEmpty(to)) {
            return;
        }
        File fromDir = new File(from);
        File toDir = new File(to);
        if (!fromDir.isDirectory()) {
            return;
        }
        try {
            if (fromDir.getCanonicalPath().equals(toDir.getCanonicalPath())) {
                return;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            return;
        }
        moveChildren(fromDir, toDir);
    }

    private static void moveChildren(File fromDir, File toDir) {
        if (!toDir.isDirectory() && !toDir.mkdirs()) {
            VLog.w(TAG, "moveDirectory cannot create " + toDir);
            return;
        }
        File[] children = fromDir.listFiles();
        if (children != null) {
            for (File child : children) {
                File target = new File(toDir, child.getName());
                if (child.isDirectory()) {
                    moveChildren(child, target);
                } else if (!target.exists()) {
                    if (!child.renameTo(target)) {
                        // different mount points: copy, then delete the source
                        if (copyFile(child.getAbsolutePath(), target.getAbsolutePath())) {
                            child.delete();
                        }
                    }
                }
            }
        }
        String[] left = fromDir.list();
        if (left == null || left.length == 0) {
            fromDir.delete();
        }
    }

    /**
     * Writes content as UTF-8 to path, replacing the file and creating its folder.
     */
    public static void saveToFile(String content, String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(f);
            if (content != null) {
                out.write(content.getBytes(UTF_8));
            }
            out.flush();
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(out);
        }
    }

    /**
     * The whole file read as UTF-8, or null when it is missing or unreadable.
     */
    public static String getFileContent(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        File f = new File(path);
        if (!f.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), UTF_8);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return null;
        } finally {
            IoUtils.closeSilently(in);
        }
    }

    /**
     * Human-readable size with two decimals at most: 512 gives "512B", 1536 gives "1.5KB",
     * 3145728 gives "3MB".
     */
    public static String showFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * Zips the files (folders recursively) into zipFile, entries placed under baseDir ("" for the
     * archive root). Same as CommonUtil.zipFiles.
     */
    public static void zipFiles(List<File> fileList, File zipFile, String baseDir) {
        CommonUtil.zipFiles(fileList, zipFile, baseDir);
    }
}
