package com.dalterex.app.core.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App-side file helpers. Path, copy and delete helpers come from the libs FileUtils this class
 * extends.
 */
public class FileUtils extends com.dalterex.libs.comnutils.utils.FileUtils {

    private static final String TAG = "FileUtils";

    private static final long GB = 1024L * 1024L * 1024L;

    protected FileUtils() {
    }

    /**
     * Renames or moves a file with File.renameTo. False for empty paths, a missing source or a
     * failed rename.
     */
    public static boolean rename(String from, String to) {
        if (StringUtils.isEmpty(from) || StringUtils.isEmpty(to)) {
            return false;
        }
        File src = new File(from);
        if (!src.exists()) {
            VLog.w(TAG, "rename, source not exist: " + from);
            return false;
        }
        boolean ok = src.renameTo(new File(to));
        if (!ok) {
            VLog.w(TAG, "rename failed: " + from + " -> " + to);
        }
        return ok;
    }

    /**
     * The extension of a path or URL without the dot, e.g. "/a/b.JPG" gives "JPG".
     */
    public static String getUrlExtension(String url) {
        return getFileExtension(url);
    }

    /**
     * Rounds the size a card reports (used + free, in bytes) up to its nominal size, a power of
     * two in GiB, so 32,000,000,000 bytes (29.8 GiB) gives 32 GiB. Returns the size in bytes;
     * values of 0 or less are returned unchanged.
     */
    public static long computeSdCardCapacity(long size) {
        if (size <= 0) {
            return size;
        }
        long nominal = GB;
        while (nominal < size) {
            nominal <<= 1;
        }
        return nominal;
    }

    /**
     * Android 11+: asks the user, through MediaStore.createDeleteRequest, to delete the files'
     * media entries. The result arrives in the activity's onActivityResult under requestCode.
     * Returns true when the request was launched, false when it was not (older Android, no file
     * known to MediaStore, or an error), so the caller deletes on its own.
     */
    public static boolean deleletFilesByMedia(Activity activity, int requestCode, List<VBaseFile> files) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || activity == null || files == null
                || files.isEmpty()) {
            return false;
        }
        List<Uri> uris = new ArrayList<Uri>(files.size());
        for (VBaseFile file : files) {
            if (file == null) {
                continue;
            }
            Uri uri = queryMediaUri(activity.getContentResolver(), file.getLocalUrl(), file.getMediaType());
            if (uri != null) {
                uris.add(uri);
            }
        }
        return launchDeleteRequest(activity, requestCode, uris);
    }

    /**
     * Single-file form of {@link #deleletFilesByMedia(Activity, int, List)}; mediaType 1 is an
     * image, 2 a video.
     */
    public static boolean deleletFilesByMedia(Activity activity, int requestCode, String path, int mediaType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || activity == null || StringUtils.isEmpty(path)) {
            return false;
        }
        List<Uri> uris = new ArrayList<Uri>(1);
        Uri uri = queryMediaUri(activity.getContentResolver(), path, mediaType);
        if (uri != null) {
            uris.add(uri);
        }
        return launchDeleteRequest(activity, requestCode, uris);
    }

    private static Uri getMediaContentUri(int mediaType) {
        if (mediaType == VBaseFile.MEDIA_TYPE_IMAGE) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mediaType == VBaseFile.MEDIA_TYPE_VIDEO) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * The content URI of the MediaStore row whose DATA column equals path, or null.
     */
    private static Uri queryMediaUri(ContentResolver resolver, String path, int mediaType) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        Uri contentUri = getMediaContentUri(mediaType);
        Cursor cursor = null;
        try {
            cursor = resolver.query(contentUri, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                return ContentUris.withAppendedId(contentUri, id);
            }
        } catch (Exception e) {
            VLog.e(TAG, "query media uri failed: " + path, e);
        } finally {
            IoUtils.closeSilently(cursor);
        }
        VLog.v(TAG, "no media entry for: " + path);
        return null;
    }

    private static boolean launchDeleteRequest(Activity activity, int requestCode, List<Uri> uris) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || uris.isEmpty()) {
            return false;
        }
        try {
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), uris);
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    null, 0, 0, 0);
            return true;
        } catch (IntentSender.SendIntentException e) {
            VLog.e(TAG, "start delete request failed", e);
        } catch (Exception e) {
            VLog.e(TAG, "create delete request failed", e);
        }
        return false;
    }
}
