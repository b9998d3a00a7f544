/*
 * Serves a session description over plain TCP on its own thread, one answer per connection: each
 * accepted client gets the current SDP text in ASCII, and then the socket is closed. The public
 * stream fields are read again for each client, so setting them after start changes what later
 * clients receive. stopRunning may be called from any thread. It ends the loop by closing the
 * server socket, and the lock with the stopped flag makes a stop that comes before run binds the
 * port keep run from binding at all.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.sdp;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A local server that hands each client the session description of the camera's RTP stream
 * (video on rtpVideoPort, audio on rtpAudioPort), so a player can open it as tcp://127.0.0.1:port.
 * videoFormat 1 is H.265, any other value H.264.
 */
public class SDPServer extends Thread {
    private static final String TAG = "SDPServer";

    private final int port;
    private ServerSocket serverSocket;
    private final Object lock = new Object();
    private boolean stopped;

    public int videoFormat = -1;
    public int fps;
    public int sampleRate;
    public int rtpVideoPort;
    public int rtpAudioPort;
    /**
     * Volatile so a clear from stopRunning on another thread is seen by the server thread; it
     * turns true only after the port is bound.
     */
    public volatile boolean isRunning = false;

    public SDPServer(int port) {
        super(TAG);
        this.port = port;
    }

    @Override
    public void run() {
        try {
            synchronized (lock) {
                if (stopped) {
                    return;
                }
                serverSocket = new ServerSocket(port);
            }
            isRunning = true;
            // accept blocks, so clearing isRunning alone does not end the loop; closing the socket
            // in stopRunning makes accept throw, and the catch below ends the thread.
            while (isRunning) {
                Socket client = serverSocket.accept();
                try {
                    OutputStream out = client.getOutputStream();
                    out.write(getSdp().getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } finally {
                    // Closes the client even when the write fails; an IOException from the write
                    // still leaves the loop through the outer catch and stops the whole server.
                    IoUtils.closeSilently(client);
                }
            }
        } catch (IOException e) {
            VLog.v(TAG, "sdp server ends: " + e.getMessage());
        } finally {
            IoUtils.closeSilently(serverSocket);
            isRunning = false;
        }
    }

    /**
     * Clearing the flag first means that if an accept is completing at that moment, the loop still
     * exits after serving that client.
     */
    public void stopRunning() {
        isRunning = false;
        synchronized (lock) {
            stopped = true;
            IoUtils.closeSilently(serverSocket);
        }
    }

    private String getSdp() {
        // Any videoFormat other than 1, including the initial -1, yields H264. Payload types 96
        // and 97 are dynamic ones bound by the rtpmap lines, and audio is one channel of 16-bit
        // linear PCM at sampleRate.
        String codec = videoFormat == 1 ? "H265" : "H264";
        return "v=0\r\n"
                + "o=- 0 0 IN IP4 127.0.0.1\r\n"
                + "s=live\r\n"
                + "c=IN IP4 127.0.0.1\r\n"
                + "t=0 0\r\n"
                + "m=video " + rtpVideoPort + " RTP/AVP 96\r\n"
                + "a=rtpmap:96 " + codec + "/90000\r\n"
                + "a=framerate:" + fps + "\r\n"
                + "m=audio " + rtpAudioPort + " RTP/AVP 97\r\n"
                + "a=rtpmap:97 L16/" + sampleRate + "/1\r\n";
    }
}
