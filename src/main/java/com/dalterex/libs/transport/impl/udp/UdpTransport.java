/*
 * Receives UDP datagrams on a local port and forwards each non-empty one to the data handler
 * inherited from LongConnTransport. init needs only a positive port, because the socket binds
 * locally and does not connect anywhere. start binds a DatagramSocket and hands it to a
 * ReceiveThread, after stopping and waiting for any previous thread. stop detaches the thread and
 * closes its socket. A failed bind, or a receive error that stop did not cause, is reported as
 * handleDataException(-1).
 */
package com.dalterex.libs.transport.impl.udp;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.IDataHandler;
import com.dalterex.libs.transport.LongConnTransport;
import com.dalterex.libs.transport.exception.TransportUnInitiallizedException;
import com.dalterex.libs.transport.model.ConnInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Receives datagrams on the local port of the conn info and passes each non-empty one to the data
 * handler; a socket error is reported with handleDataException(-1).
 */
public class UdpTransport extends LongConnTransport {
    private static final String TAG = "UdpTransport";

    /**
     * Largest UDP payload, so no datagram is cut.
     */
    private static final int BUFFER_SIZE = 65507;

    /**
     * Guarded by this object's lock; it stays null when a start could not bind its port.
     */
    private ReceiveThread receiveThread;

    @Override
    public void init(ConnInfo connInfo) throws TransportUnInitiallizedException {
        if (connInfo == null || connInfo.port <= 0) {
            throw new TransportUnInitiallizedException("udp conn info is invalid.");
        }
        super.init(connInfo);
    }

    @Override
    public synchronized void start() throws TransportUnInitiallizedException {
        if (connInfo == null) {
            throw new TransportUnInitiallizedException("udp transport is not initialized.");
        }
        // The old thread is stopped and joined for up to 3 s before the new bind; toStop closes
        // its socket, which releases the local port about to be bound again. The wait holds this
        // lock, so a concurrent stop blocks meanwhile.
        if (receiveThread != null) {
            receiveThread.toStop();
            joinQuietly(receiveThread);
            receiveThread = null;
        }
        DatagramSocket socket;
        try {
            socket = new DatagramSocket(connInfo.port);
        } catch (SocketException e) {
            // A bind failure, such as the port already in use, goes to the handler instead of
            // being thrown, and no thread is left running.
            VLog.e(TAG, e);
            IDataHandler handler = dataHandler;
            if (handler != null) {
                handler.handleDataException(-1);
            }
            return;
        }
        receiveThread = new ReceiveThread(socket);
        receiveThread.start();
    }

    @Override
    public void stop(boolean isWait) throws TransportUnInitiallizedException {
        if (connInfo == null) {
            throw new TransportUnInitiallizedException("udp transport is not initialized.");
        }
        ReceiveThread thread;
        // The thread is taken out under the lock but stopped and joined outside it, so waiting
        // does not block a concurrent start.
        synchronized (this) {
            thread = receiveThread;
            receiveThread = null;
        }
        if (thread == null) {
            return;
        }
        thread.toStop();
        if (isWait) {
            joinQuietly(thread);
        }
    }

    private void joinQuietly(Thread thread) {
        try {
            thread.join(3000);
        } catch (InterruptedException e) {
            VLog.e(TAG, e);
        }
    }

    private class ReceiveThread extends Thread {
        private final DatagramSocket socket;
        private volatile boolean isStop = false;

        ReceiveThread(DatagramSocket socket) {
            super("udp_transport_thread");
            this.socket = socket;
        }

        void toStop() {
            isStop = true;
            // closing the socket wakes a blocked receive
            IoUtils.closeSilently(socket);
        }

        @Override
        public void run() {
            VLog.v(TAG, "udp receive on port " + socket.getLocalPort());
            byte[] buffer = new byte[BUFFER_SIZE];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                while (!isStop) {
                    // receive shrinks the packet length to the datagram it got, so it is reset
                    // each time: after a 100-byte datagram, a following 1400-byte one would
                    // otherwise be cut to 100 bytes.
                    packet.setLength(buffer.length);
                    socket.receive(packet);
                    IDataHandler handler = dataHandler;
                    // Checking isStop again drops a datagram that arrived while stop was closing
                    // the socket.
                    if (packet.getLength() > 0 && handler != null && !isStop) {
                        handler.handleData(buffer, packet.getLength());
                    }
                }
            } catch (Exception e) {
                // A receive that fails because toStop closed the socket is expected and stays
                // silent.
                if (!isStop) {
                    VLog.e(TAG, e);
                    IDataHandler handler = dataHandler;
                    if (handler != null) {
                        handler.handleDataException(-1);
                    }
                }
            } finally {
                IoUtils.closeSilently(socket);
            }
            VLog.v(TAG, "udp receive thread is stopped.");
        }
    }
}
