/*
 * Runs HttpTransport against a local one-shot HTTP server. transportTo opens a server socket and
 * starts a daemon thread that accepts exactly one connection, records the request line, skips the
 * headers and then replies with status and the given body, or holds the connection without
 * replying. It then returns a transport aimed at that port. The mstar tests check the query
 * encoding and how the reply is parsed. The download test checks how often a failure reaches the
 * listener. tearDown closes whichever server socket was opened last.
 */
package com.dalterex.libs.transport.impl.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalterex.libs.transport.exception.TransportException;
import com.dalterex.libs.transport.listener.DownloadProgressListener;
import com.dalterex.libs.transport.model.HttpConnInfo;
import com.dalterex.libs.transport.model.HttpSendMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.Terminal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpTransportTest {

    private ServerSocket server;
    /**
     * volatile because the server thread writes it and the test thread reads it after the reply.
     */
    private volatile String requestLine;
    /**
     * Read by the server thread when it replies, so a test must set it before the transport sends
     * its request.
     */
    private String status = "200 OK";

    /** Answers one request with the given body, or never answers when body is null. */
    private HttpTransport transportTo(final String body) throws Exception {
        // Port 0 lets the system pick a free port, which is then passed to the transport as
        // info.port.
        server = new ServerSocket(0);
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                requestLine = in.readLine();
                String line;
                // Reading stops at the blank line that ends the headers, or at end of stream; a
                // GET carries no body to read.
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // headers
                }
                if (body == null) {
                    // Holds the connection open for 15 seconds without replying, so the transport
                    // has to give up on its own; the test then expects fault 4120.
                    Thread.sleep(15000);
                    return;
                }
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = s.getOutputStream();
                // Content-Length is the UTF-8 byte count, not the character count, and Connection:
                // close tells the client that the reply ends when the socket closes.
                out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(b);
                out.flush();
            } catch (Exception e) {
                // the test fails on the reply it reads
            }
        });
        // Daemon, so a server thread still sleeping after a test does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        HttpConnInfo info = new HttpConnInfo();
        info.ipAddr = "127.0.0.1";
        info.port = server.getLocalPort();
        // This prefix goes straight in front of the command string, as the request line checked in
        // the first test shows.
        info.httpUrlPre = "/cgi-bin/Config.cgi?";
        HttpTransport transport = new HttpTransport();
        transport.init(info);
        return transport;
    }

    private static HttpSendMsg mstarCmd(String cmd) {
        Terminal dev = new Terminal();
        // The MSTAR API type selects the reply format parsed in these tests: a numeric code on the
        // first line, then key=value lines.
        dev.devApiType = Terminal.DEV_API_TYPE_MSTAR;
        HttpSendMsg msg = new HttpSendMsg(dev);
        msg.sendCmdStr = cmd;
        return msg;
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void mstarReplyIsParsedIntoTheMapAndTheQueryValuesAreEncoded() throws Exception {
        HttpTransport transport = transportTo("0\nOK\nCamera.Menu.VideoRes=1080P30\n");
        RspMsg rsp = transport.sendSynCmd(mstarCmd("action=set&property=Net.WIFI_AP.SSID&value=my cam#1"));
        // In the value, the space becomes %20 and # becomes %23, while the = and & that split the
        // query stay as they are.
        assertEquals("GET /cgi-bin/Config.cgi?action=set&property=Net.WIFI_AP.SSID&value=my%20cam%231 HTTP/1.1", requestLine);
        assertTrue(rsp.isExecedAndSuccess());
        // Keys are stored in lower case: Camera.Menu.VideoRes is looked up as
        // camera.menu.videores.
        assertEquals("1080P30", rsp.dataMap.get("camera.menu.videores"));
    }

    @Test
    public void mstarErrorCodeIsTheFault() throws Exception {
        RspMsg rsp = transportTo("709\n?\n").sendSynCmd(mstarCmd("action=get&property=x"));
        // A non-zero first line becomes faultNo, and the rest of the reply adds nothing to
        // dataMap.
        assertEquals(709, rsp.faultNo);
        assertTrue(rsp.dataMap.isEmpty());
    }

    @Test
    public void noReplyInTimeGives4120() throws Exception {
        RspMsg rsp = transportTo(null).sendSynCmd(mstarCmd("action=get&property=x"));
        assertEquals(4120, rsp.faultNo);
        assertFalse(rsp.isExecedAndSuccess());
        // A fresh RspMsg does not count as a success either, so success needs an actual successful
        // reply.
        assertFalse(new RspMsg().isExecedAndSuccess());
    }

    /**
     * A file gone from the card (404) is told by the transport, an empty answer by HttpDownloader
     * itself: the listener hears of each once, and the caller gets the exception.
     */
    @Test
    public void aFailedDownloadIsToldToTheListenerOnce() throws Exception {
        File dest = new File("target/transport-download/x.MP4");
        // Set before transportTo, so the first server answers 404 with an empty body.
        status = "404 Not Found";
        ErrorCount gone = new ErrorCount();
        HttpTransport transport = transportTo("");
        assertThrows(IOException.class, () -> transport.download("/SD/x.MP4", dest, gone, true));
        assertEquals(1, gone.errors);
        // The first server is closed here so that a second one can be started; status is then
        // reset so the second server answers 200, still with an empty body.
        server.close();
        status = "200 OK";
        ErrorCount empty = new ErrorCount();
        HttpTransport emptyAnswer = transportTo("");
        assertThrows(IOException.class, () -> emptyAnswer.download("/SD/x.MP4", dest, empty, true));
        assertEquals(1, empty.errors);
    }

    /**
     * Counts onDownError calls only, and isInterrupt returns false, so the download is never asked
     * to stop.
     */
    private static class ErrorCount implements DownloadProgressListener {
        int errors;

        public boolean isInterrupt() {
            return false;
        }

        public void onDownloadSize(long size) {
        }

        public void onDownloadPercent(float percent) {
        }

        public void onStart(long size) {
        }

        public void onFinish(String savedFile) {
        }

        public void onStopped(String oriFile, String savedFile) {
        }

        public void onDownError(TransportException e, String msg) {
            errors++;
        }
    }
}
