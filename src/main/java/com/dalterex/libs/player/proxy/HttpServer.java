/*
 * Serves a remote media URL to a local player over HTTP from a cache file that a block downloader
 * fills in the background. The constructor derives the cache path from an MD5 hash of the URL,
 * obtains the loader through FileBlockDownloadLoader.getInstance, binds a loopback server socket
 * and starts a listener thread that hands each accepted connection to a pooled worker. Each worker
 * reads the request line plus its Range and User-Agent headers, waits for the loader to report a
 * file size, rewrites the loader's header text for the requested offset, then streams the cache
 * file as blocks arrive. The volatile running flag ends the listener and worker loops; stop()
 * clears it, closes every socket and stops the loader.
 */
package com.dalterex.libs.player.proxy;

import android.text.TextUtils;

import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.MD5Utils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.VPlayerConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpRequest;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHttpRequest;

public class HttpServer {

    private ServerSocket mServerSocket;

    private String filePath;

    private String url;

    /**
     * Volatile because the listener thread and every worker thread poll it while stop() clears it
     * from another thread.
     */
    private volatile boolean isRunning = false;

    private boolean isSaveTempFileWhenStop;

    private long stopDurtion;

    private int port;

    private static final int SOCKET_FILE_BLOCK_HAS_NOT_DOWNLOAD_WAIT_TIME = 100;

    private static final int SOCKET_FILE_HAS_NOT_CREATE_WAIT_TIME = 400;

    private static final int SOCKET_SERVER_LINSTENER_TIME_OUT = 2000;

    private static final String TAG = HttpServer.class.getSimpleName();

    /**
     * Synchronized because the listener adds workers while stop() iterates; entries are removed
     * only by stop().
     */
    private List<ThreadSocketRespone> mSocketRespones = Collections.synchronizedList(new ArrayList<ThreadSocketRespone>());

    private FileBlockDownloadLoader mLoader;

    private final ExecutorService executorService = Executors.newCachedThreadPool();

    private Thread listener = null;

    private HttpServerCallBack httpServerCallBack;

    private boolean isOneSocketRespones;

    private boolean isPlayStop;

    public HttpServer(String url, HttpServerCallBack httpServerCallBack) {
        // Stays -1 unless stopAndSave or playStopAndSave supplies a duration before stop().
        stopDurtion = -1;
        isOneSocketRespones = false;
        this.httpServerCallBack = null;
        VLog.i(TAG, "create HttpServier from url : " + url);
        isRunning = true;
        this.url = url;
        this.httpServerCallBack = httpServerCallBack;
        FileUtils.createIfNoExists(VPlayerConfig.getTempCachePath() + "tmp/");
        // The cache file is named by the MD5 hash of the URL inside the tmp folder, so the same
        // URL maps to the same file.
        filePath = VPlayerConfig.getTempCachePath() + "tmp" + "/" + MD5Utils.md5hash(url);
        mLoader = FileBlockDownloadLoader.getInstance(url, filePath, this.httpServerCallBack);
        try {
            mServerSocket = new ServerSocket(port, 0, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
            // The 2000 ms timeout makes accept() throw periodically, and that exception is
            // swallowed below, so the loop can re-check isRunning.
            mServerSocket.setSoTimeout(SOCKET_SERVER_LINSTENER_TIME_OUT);
            // The actual bound port is read back after binding and is what getPort() returns.
            port = mServerSocket.getLocalPort();
            listener = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRunning) {
                        ThreadSocketRespone httpRespone = null;
                        try {
                            Socket socket = mServerSocket.accept();
                            if (socket != null) {
                                VLog.v(TAG,
                                        "isOneSocketRespones:" + isOneSocketRespones + " mSocketRespones:" + mSocketRespones.size());
                                // In single-response mode a new connection is closed at once
                                // whenever any worker is still in the list, which lasts until
                                // stop() clears it.
                                if (isOneSocketRespones && !mSocketRespones.isEmpty()) {
                                    socket.close();
                                    continue;
                                }
                                httpRespone = new ThreadSocketRespone(socket);
                                mSocketRespones.add(httpRespone);
                                executorService.execute(httpRespone);
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }, "thread-httpserver-listener");
            listener.start();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getPort() {
        return port;
    }

    /**
     * One instance per accepted connection, run on the cached thread pool; stop() reaches its
     * socket through the shared list.
     */
    class ThreadSocketRespone implements Runnable {
        private Socket socket;

        private HttpRequest httpRequest;

        // start offset taken from the Range header
        private long range = 0;

        // bytes written to the client
        private long write = 0;

        public ThreadSocketRespone(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            httpRequest = readRequest(socket);

            if (httpRequest != null) {
                writeDate(socket);
            }
        }

        private HttpRequest readRequest(Socket socket) {
            HttpRequest request = null;
            InputStream is;
            String firstLine = null;
            BufferedReader reader = null;
            String rangeLine = null;
            String ua = null;
            try {
                is = socket.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is), 1024);
                String line;
                firstLine = reader.readLine();
                VLog.v(TAG, "=============readRequest start==============");
                boolean sawRange = false;
                boolean sawUa = false;
                // Reads header lines until both Range and User-Agent are found, a blank line ends
                // the headers, the stream ends, or no more buffered input is ready.
                do {
                    line = reader.readLine();
                    VLog.v(TAG, line);
                    if (line != null && (line.toLowerCase().startsWith("range: "))) {
                        sawRange = true;
                        // The prefix test is case-insensitive and the 7 characters of "range: "
                        // are dropped, so "Range: bytes=1024-" gives "bytes=1024-".
                        rangeLine = line.substring(7);
                    }
                    if (line != null && (line.toLowerCase().startsWith("user-agent: "))) {
                        sawUa = true;
                        ua = line.substring(12);
                    }
                    if (sawRange && sawUa) {
                        break;
                    }
                } while (!TextUtils.isEmpty(line) && reader.ready());
                VLog.v(TAG, "=============readRequest  end==============");
            } catch (IOException e) {
                return null;
            }

            // A client that disconnects before sending anything yields a null first line and no
            // response.
            if (firstLine == null) {
                return null;
            }

            StringTokenizer st = new StringTokenizer(firstLine);
            String method = st.nextToken();
            String uri = st.nextToken();
            // Drops the leading slash of the request path.
            String realUri = uri.substring(1);
            request = new BasicHttpRequest(method, realUri, new ProtocolVersion("HTTP", 1, 1));
            if (rangeLine != null) {
                request.addHeader("Range", rangeLine);
                // Skips the 6 characters of "bytes=" and stops at the dash, so "bytes=1024-2047"
                // gives 1024, while "bytes=-500" gives an empty start and range stays 0.
                String start = rangeLine.substring(6,
                        rangeLine.contains("-") ? rangeLine.indexOf('-') : rangeLine.length());
                if (!TextUtils.isEmpty(start)) {
                    range = Long.parseLong(start);
                }
            }
            if (ua != null) {
                request.addHeader("User-Agent", ua);
            }
            return request;
        }

        private void writeDate(Socket client) {
            // A negative size means the loader has no response yet; the worker polls every 400 ms
            // until a size appears or the server stops.
            while (isRunning && mLoader.getFileSize() < 0) {
                try {
                    VLog.v(TAG, "loader file is not create wait 100ms");
                    Thread.sleep(SOCKET_FILE_HAS_NOT_CREATE_WAIT_TIME);
                } catch (InterruptedException e) {
                    VLog.e(TAG, e);
                }
            }

            String responeHeaders = "";
            StringBuffer rhb = new StringBuffer();
            // The loader's buffer text is split on newlines and each line is sent as a response
            // header.
            String[] respHeaders = mLoader.buffer.toString().split("\n");
            for (String header : respHeaders) {
                // For a nonzero start, "0-" in Content-Range becomes "1024-" and, with a
                // 10000-byte file, Content-Length becomes "Content-Length:8976" since only the
                // first 15 characters of the original line are kept.
                if (range != 0) {
                    if (header.contains("Content-Range")) {
                        header = header.replace("0-", range + "-");
                    } else if (header.contains("Content-Length")) {
                        header = header.substring(0, "Content-Length:".length())
                                .concat((String.valueOf((mLoader.getFileSize() - range))));
                    }
                }
                // Both lowercase and capitalised "close" in the Connection header are turned into
                // keep-alive.
                header = header.contains("Connection") ? header.replace("close", "keep-alive")
                        : header;
                header = header.contains("Connection") ? header.replace("Close", "keep-alive")
                        : header;
                rhb.append(header).append("\n");
            }
            // The extra blank line ends the header block before the body bytes.
            rhb.append("\n");

            responeHeaders = rhb.toString();
            VLog.v(TAG, "=================respone header start========================");
            VLog.v(TAG, responeHeaders);
            VLog.v(TAG, "=================respone header end========================");
            OutputStream output = null;
            RandomAccessFile raf = null;
            try {

                if (client.isClosed()) {
                    return;
                }
                output = client.getOutputStream();

                byte[] headerBytes = responeHeaders.toString().getBytes();
                output.write(headerBytes, 0, headerBytes.length);
                output.flush();

                int len;
                byte[] buf = new byte[65536];
                // The body is read from the cache file starting at the requested offset, not from
                // the network.
                raf = new RandomAccessFile(filePath, "rw");
                raf.seek(range);
                while (isRunning) {
                    // Waits in 100 ms steps until the loader reports local data for the range, the
                    // bytes written so far and the 65536-byte chunk size.
                    while (isRunning
                            && !mLoader.isExistLocalFileDate(range, write,
                            65536)) {
                        try {
                            VLog.v(TAG, "no data to read wait 100ms,range=" + range
                                    + ",write=" + write);
                            Thread.sleep(SOCKET_FILE_BLOCK_HAS_NOT_DOWNLOAD_WAIT_TIME);
                        } catch (InterruptedException e) {
                            VLog.e(TAG, e);
                        }
                    }
                    // read returns -1 at end of file, which ends the loop, as does a closed or
                    // output-shutdown client.
                    len = raf.read(buf, 0, 65536);
                    if (len > -1 && !(client.isOutputShutdown() || client.isClosed())) {
                        output.write(buf, 0, len);
                        output.flush();
                        write += len;
                    } else {
                        VLog.v(TAG, " range : " + range + ",write file end : " + write);
                        break;
                    }
                }
            } catch (IOException e) {
                VLog.e(TAG, "IOException in socket range : " + range + ",write=" + write);
                VLog.e(TAG, e);
            } finally {
                // Output stream, socket and file are closed on every exit path, including the
                // early return for a closed client.
                try {
                    if (output != null)
                        output.close();
                    if (client != null)
                        client.close();
                    if (raf != null) {
                        raf.close();
                    }
                } catch (IOException e) {
                    VLog.e(TAG, e);
                }
            }
        }
    }

    public void stop() {
        VLog.v(TAG, "stop start");
        long startTime = System.currentTimeMillis();
        // Clearing the flag first ensures the listener leaves its loop once the closed server
        // socket makes accept() throw.
        isRunning = false;
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Iterating a synchronized list needs the list's own lock; closing each socket makes
        // blocked worker I/O fail so workers finish.
        synchronized (mSocketRespones) {
            for (final ThreadSocketRespone response : mSocketRespones) {
                if (response != null) {
                    try {
                        response.socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mSocketRespones.clear();
        }
        // The save flag, duration and play-stop flag come from stopAndSave or playStopAndSave; a
        // plain stop() passes false, -1 and false unless an earlier call set them.
        mLoader.stop(isSaveTempFileWhenStop, stopDurtion, isPlayStop);
        VLog.v(TAG, "stop use time : " + String.valueOf(System.currentTimeMillis() - startTime));
    }

    public void stopAndSave(long stopDurtion) {
        isSaveTempFileWhenStop = true;
        this.stopDurtion = stopDurtion;
        stop();
    }

    /**
     * Same as stopAndSave but also marks the stop as a playback stop for the loader.
     */
    public void playStopAndSave(long stopDurtion) {
        isSaveTempFileWhenStop = true;
        isPlayStop = true;
        this.stopDurtion = stopDurtion;
        stop();
    }

    public void setPlayStopSave(boolean set) {
        if (mLoader != null) {
            mLoader.setPlayStopSava(set);
        }
    }

    /**
     * Once set, later connections are refused while any earlier worker remains in the list.
     */
    public void setOneSocketRespones() {
        isOneSocketRespones = true;
    }

    public void addProxyDownListener(ProxyDownListener listener) {
        if (mLoader != null) {
            mLoader.setProxyDownListener(listener);
        }
    }

    /**
     * Handed to the loader in the constructor, so its methods are called from the loader.
     */
    public interface HttpServerCallBack {
        public void onError();

        public void notifyMessage(String msg);

        public void onNetError();
    }

    /**
     * Forwarded to the loader through addProxyDownListener to report download start, progress,
     * finish, cancel and errors.
     */
    public interface ProxyDownListener {
        public void onStart(String url, long fileLength);

        public void onDownloadProgressChanged(String url, long totalRead);

        public void onFinish(String url, String filePath, boolean isCancle);

        public void onCanceled(String url);

        public void onDownError(String url);
    }

}
