package com.dalterex.libs.video.mc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dalterex.libs.comnutils.utils.VLog;

import java.util.HashMap;

/**
 * Metadata of a media file through MediaMetadataRetriever. Each getter returns 0 when the file
 * cannot be read or has no such value.
 */
public class MediaHelper {
    private static final String TAG = "MediaHelper";

    private MediaHelper() {
    }

    /**
     * @return duration in ms
     */
    public static int GetDuration(Uri uri) {
        return getInt(uri, MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    /**
     * @return the stored video width, before any rotation
     */
    public static int GetWidth(Uri uri) {
        return getInt(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    /**
     * @return the stored video height, before any rotation
     */
    public static int GetHeight(Uri uri) {
        return getInt(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    private static int getInt(Uri uri, int key) {
        if (uri == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setDataSource(retriever, uri);
            String value = retriever.extractMetadata(key);
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (Exception e) {
            VLog.w(TAG, "read " + key + " of " + uri + " failed: " + e);
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * file:// URIs and bare paths are opened as files, network URIs as URLs. Other schemes
     * (content://) need a Context and end in the exception of setDataSource(String).
     */
    private static void setDataSource(MediaMetadataRetriever retriever, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            retriever.setDataSource(uri.getPath());
        } else if (scheme.startsWith("http") || "rtsp".equalsIgnoreCase(scheme)) {
            retriever.setDataSource(uri.toString(), new HashMap<String, String>());
        } else {
            retriever.setDataSource(uri.toString());
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            VLog.w(TAG, "release: " + e);
        }
    }
}
