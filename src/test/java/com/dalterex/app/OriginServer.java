/*
 * Runs a small HTTP origin on the loopback address that serves byte arrays registered with put.
 * The constructor binds a free port and starts a daemon accept thread, which gives each connection
 * its own thread running serve. serve reads one request, logs it to requests, writes one response
 * and closes the socket. files and requests are concurrent collections because the test thread and
 * the connection threads use them at once, and close ends the accept loop by closing the listening
 * socket.
 */
package com.dalterex.app;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * For tests: a camera's web server on 127.0.0.1. It serves the bytes put under a path, a Range
 * "bytes=a-" or "bytes=a-b" as 206 with Content-Range, and records each request as "path range".
 */
public class OriginServer implements Closeable {

    private final ServerSocket server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public OriginServer() throws IOException {
        // Port 0 lets the system pick a free port, which authority then reports; the backlog is
        // 50.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket), "origin-conn").start();
                } catch (IOException e) {
                    // accept throws once close has shut the socket, and returning here ends the
                    // thread.
                    return;
                }
            }
        }, "origin");
        accept.setDaemon(true);
        accept.start();
    }

    public String authority() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** Returns the file's url. */
    public String put(String path, byte[] data) {
        files.put(path, data);
        return "http://" + authority() + path;
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
            // The path is the second space-separated token of the request line, so "GET /a.mp4
            // HTTP/1.1" gives "/a.mp4"; a closed stream gives null, and the split then throws into
            // the catch below.
            String path = in.readLine().split(" ")[1];
            String range = null;
            for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
                if (h.toLowerCase().startsWith("range:")) {
                    range = h.substring(6).trim();
                }
            }
            // A request without Range is logged with the text null, as in "/a.mp4 null".
            requests.add(path + " " + range);
            byte[] data = files.get(path);
            int from = 0;
            // For a missing file, to is -1, so the Content-Length below is 0 and no body is
            // written.
            int to = data == null ? -1 : data.length - 1;
            String head = data == null ? "404 Not Found\r\n" : "200 OK\r\n";
            if (data != null && range != null) {
                // The -1 limit keeps the empty end of "bytes=4-", so r[1] exists; for 10 bytes
                // that gives from 4, to 9, "bytes 4-9/10" and Content-Length 6, while "bytes=2-50"
                // is cut to 2-9.
                String[] r = range.substring("bytes=".length()).split("-", -1);
                from = Integer.parseInt(r[0]);
                to = r[1].isEmpty() ? to : Math.min(to, Integer.parseInt(r[1]));
                head = "206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + data.length + "\r\n";
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + head + "Content-Type: video/mp4\r\nContent-Length: " + (to - from + 1)
                    + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
            if (data != null) {
                out.write(data, from, to - from + 1);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client hung up
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
