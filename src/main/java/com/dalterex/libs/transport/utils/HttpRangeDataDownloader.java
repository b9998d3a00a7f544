package com.dalterex.libs.transport.utils;

import android.net.Uri;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Reads the length of a remote file, and pieces of it with HTTP Range requests, so that only the
 * needed bytes of a large file travel.
 */
public class HttpRangeDataDownloader {
    private static final String TAG = "HttpRangeDataDownloader";

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    /**
     * Characters kept when a url is encoded, as in HttpDownloader.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    private static final byte[] EMPTY = new byte[0];

    /**
     * Length in bytes of the file at url, or -1 when it cannot be read (no reply, an error status
     * or no length in the reply). Only the first byte is asked for; the length comes from
     * Content-Range, or from Content-Length when the server ignores Range.
     */
    public int getFileLength(String url) {
        HttpURLConnection conn = null;
        try {
            conn = openConnection(url, true);
            conn.setRequestProperty("Range", "bytes=0-0");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                // Content-Range: bytes 0-0/12345
                String range = conn.getHeaderField("Content-Range");
                int slashIndex = range == null ? -1 : range.lastIndexOf('/');
                if (slashIndex < 0) {
                    return -1;
                }
                return Integer.parseInt(range.substring(slashIndex + 1).trim());
            }
            if (code == HttpURLConnection.HTTP_OK) {
                return conn.getContentLength();
            }
            VLog.e(TAG, "get file length, http code:" + code + ", " + url);
            return -1;
        } catch (Exception e) {
            VLog.e(TAG, "get file length failed: " + url, e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads len bytes from offset of the file at url with a Range request; isEncodeUrl encodes the
     * url first. A server that ignores Range is read from the start and the bytes before offset
     * are skipped. Returns the bytes read, which are fewer than len when the file ends first, and
     * an empty array on failure.
     */
    public byte[] downloadData(String url, boolean isEncodeUrl, long offset, int len) {
        if (offset < 0 || len <= 0) {
            return EMPTY;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = openConnection(url, isEncodeUrl);
            conn.setRequestProperty("Range", "bytes=" + offset + "-" + (offset + len - 1));
            int code = conn.getResponseCode();
            in = conn.getInputStream();
            if (code == HttpURLConnection.HTTP_OK) {
                // Range was ignored: the whole file comes, skip up to offset
                long toSkip = offset;
                while (toSkip > 0) {
                    long skipped = in.skip(toSkip);
                    if (skipped <= 0) {
                        if (in.read() == -1) {
                            return EMPTY;
                        }
                        skipped = 1;
                    }
                    toSkip -= skipped;
                }
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                VLog.e(TAG, "download data, http code:" + code + ", " + url);
                return EMPTY;
            }
            byte[] data = new byte[len];
            int total = 0;
            while (total < len) {
                int count = in.read(data, total, len - total);
                if (count == -1) {
                    break;
                }
                total += count;
            }
            return total == len ? data : Arrays.copyOf(data, total);
        } catch (Exception e) {
            VLog.e(TAG, "download data failed: " + url + ", offset:" + offset + ", len:" + len, e);
            return EMPTY;
        } finally {
            IoUtils.closeSilently(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection openConnection(String url, boolean isEncodeUrl) throws IOException {
        String realUrl = isEncodeUrl ? Uri.encode(url, ALLOWED_URI_CHARS) : url;
        HttpURLConnection conn = (HttpURLConnection) new URL(realUrl).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // an uncompressed body, so lengths and offsets are those of the file
        conn.setRequestProperty("Accept-Encoding", "");
        return conn;
    }
}
