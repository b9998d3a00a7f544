/*
 * Streams bytes from a TCP server to the data handler inherited from LongConnTransport. init needs
 * both an address and a positive port. start launches a ReceiveThread that owns a fresh socket,
 * and stop detaches that thread and closes its socket, optionally waiting for it. The thread
 * connects, reads in a loop into one reused buffer and hands each chunk to whatever handler is set
 * at that moment. An end that stop did not ask for, whether a failed connect, a read error or the
 * peer closing, is reported as handleDataException(-1).
 */
package com.dalterex.libs.transport.impl.tcp;

import android.text.TextUtils;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.IDataHandler;
import com.dalterex.libs.transport.LongConnTransport;
import com.dalterex.libs.transport.exception.TransportUnInitiallizedException;
import com.dalterex.libs.transport.model.ConnInfo;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP client to ipAddr:port. Everything read is passed to the data handler; a connection that
 * fails or is closed by the peer is reported with handleDataException(-1).
 */
public class TcpTransport extends LongConnTransport {
    private static final String TAG = "TcpTransport";

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Read and written only while holding this object's lock; null when no connection is running.
     */
    private ReceiveThread receiveThread;

    @Override
    public void init(ConnInfo connInfo) throws TransportUnInitiallizedException {
        if (connInfo == null || TextUtils.isEmpty(connInfo.ipAddr) || connInfo.port <= 0) {
            throw new TransportUnInitiallizedException("tcp conn info is invalid.");
        }
        super.init(connInfo);
    }

    @Override
    public synchronized void start() throws TransportUnInitiallizedException {
        if (connInfo == null) {
            throw new TransportUnInitiallizedException("tcp transport is not initialized.");
        }
        // A second start tears down the running connection without waiting for it; the old thread
        // has isStop set, so it reports no error as it exits.
        if (receiveThread != null) {
            receiveThread.toStop();
        }
        receiveThread = new ReceiveThread(connInfo.ipAddr, connInfo.port);
        receiveThread.start();
    }

    @Override
    public void stop(boolean isWait) throws TransportUnInitiallizedException {
        if (connInfo == null) {
            throw new TransportUnInitiallizedException("tcp transport is not initialized.");
        }
        ReceiveThread thread;
        // The thread is taken out under the lock but stopped and joined outside it, so the wait of
        // up to 3 s does not block a concurrent start.
        synchronized (this) {
            thread = receiveThread;
            receiveThread = null;
        }
        if (thread == null) {
            return;
        }
        thread.toStop();
        if (isWait) {
            try {
                thread.join(3000);
            } catch (InterruptedException e) {
                VLog.e(TAG, e);
            }
        }
    }

    /**
     * One connection: each start gets its own socket and thread, so a stopped connection that is
     * still closing does not disturb the next one.
     */
    private class ReceiveThread extends Thread {
        private final String ip;
        private final int port;
        private final Socket socket = new Socket();
        private volatile boolean isStop = false;

        ReceiveThread(String ip, int port) {
            super("tcp_transport_thread");
            this.ip = ip;
            this.port = port;
        }

        void toStop() {
            isStop = true;
            // closing the socket wakes a blocked connect or read
            IoUtils.closeSocket(socket);
        }

        @Override
        public void run() {
            VLog.v(TAG, "connect to " + ip + ":" + port);
            InputStream in = null;
            byte[] buffer = new byte[BUFFER_SIZE];
            try {
                socket.setReceiveBufferSize(BUFFER_SIZE);
                socket.setKeepAlive(true);
                socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                in = socket.getInputStream();
                int size;
                // The connect has a 10 s timeout, but the read has none, so a silent peer keeps
                // the thread blocked here until toStop closes the socket.
                while (!isStop) {
                    size = in.read(buffer, 0, BUFFER_SIZE);
                    if (size == -1) {
                        VLog.v(TAG, "peer socket closed.");
                        break;
                    }
                    // The handler is read once per chunk, so setDataHandler takes effect from the
                    // next chunk on; the bytes are valid only until the next read overwrites
                    // buffer.
                    IDataHandler handler = dataHandler;
                    // isStop is checked again after the blocking read so that data arriving while
                    // stop closes the socket is dropped instead of delivered.
                    if (size > 0 && handler != null && !isStop) {
                        handler.handleData(buffer, size);
                    }
                }
            } catch (Exception e) {
                if (!isStop) {
                    VLog.e(TAG, e);
                }
            } finally {
                IoUtils.closeSilently(in);
                IoUtils.closeSocket(socket);
            }
            // only an end that nobody asked for is an error
            if (!isStop) {
                IDataHandler handler = dataHandler;
                if (handler != null) {
                    handler.handleDataException(-1);
                }
            }
            VLog.v(TAG, "tcp receive thread is stopped.");
        }
    }
}
