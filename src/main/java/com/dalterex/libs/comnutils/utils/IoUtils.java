package com.dalterex.libs.comnutils.utils;

import android.media.MediaMetadataRetriever;

import com.android.filecache.utils.Utils;

import java.io.Closeable;
import java.io.RandomAccessFile;
import java.net.Socket;

public class IoUtils {

    /**
     * Closes c, ignoring null and any error.
     */
    public static void closeSilently(Closeable c) {
        Utils.closeSilently(c);
    }

    public static void closeRandomAccessFile(RandomAccessFile file) {
        closeSilently(file);
    }

    public static void closeSocket(Socket socket) {
        closeSilently(socket);
    }

    /**
     * Releases the retriever, ignoring null and any error.
     */
    public static void releaseMediaRetriever(MediaMetadataRetriever retriever) {
        if (retriever == null) {
            return;
        }
        try {
            retriever.release();
        } catch (Throwable t) {
            // do nothing
        }
    }
}
