/*
 * Receives UDP datagrams on a background thread and passes each one to an IDataHandler. start
 * binds the port, launches the receiver thread and polls until that thread sets isRunning.
 * stopAndWait sets toStop and polls until the thread clears isRunning. pause and resume only make
 * the thread drop packets while it keeps receiving. The three volatile flags are the only
 * coordination between the caller and the receiver thread.
 */
package com.dalterex.libs.transport.impl.udp;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.IDataHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class UdpSocketHandler {
    public static boolean isDebug = false;
    public final String TAG = "UdpSocketHandler";

    private DatagramSocket receiveSocket;
    private IDataHandler dataHandler = null;
    private ReceiveDataThread receiveDataThread;

    private volatile boolean isRunning = false;
    private volatile boolean toStop = false;
    private volatile boolean isPaused = false;

    /**
     * One buffer is reused for every packet, so the next receive overwrites it and a handler must
     * copy what it keeps. Datagrams longer than 512 bytes are truncated to fit.
     */
    private byte[] dataBuffer = new byte[512];

    public boolean start(int port, IDataHandler dataHandler) {
        this.dataHandler = dataHandler;
        toStop = false;
        try {
            receiveSocket = new DatagramSocket(port);
            // The 3 s timeout makes receive return from time to time, so the loop can see toStop
            // even when no data arrives.
            receiveSocket.setSoTimeout(3000);
            receiveDataThread = new ReceiveDataThread("udp_mstar_thread");
            receiveDataThread.start();
            // Polls up to 15 times at 200 ms each, 3000 ms in all, waiting for the thread to
            // report it is running.
            int timeCount = 3000;
            while (timeCount > 0 && !isRunning) {
                timeCount -= 200;
                VThreadUtil.sleep(200);
            }
            if (timeCount <= 0 && !isRunning) {
                VLog.v(TAG, "start failed.");
            }
            return isRunning;
        } catch (SocketException e) {
            VLog.e(TAG, e);
            IoUtils.closeSilently(receiveSocket);
            return false;
        }
    }

    public boolean stopAndWait() {
        toStop = true;
        VLog.v(TAG, "stopping...");
        // The thread only checks toStop after receive returns. That can take up to the 3 s timeout
        // plus the 500 ms back-off, so this wait can run out and return false while the thread is
        // still running.
        int timeCount = 3000;
        while (timeCount > 0 && isRunning) {
            timeCount -= 200;
            VThreadUtil.sleep(200);
        }
        if (timeCount <= 0) {
            VLog.v(TAG, "stop failed.");
        }
        return !isRunning;
    }

    public void pause() {
        isPaused = true;
    }

    public void resume() {
        isPaused = false;
    }

    private class ReceiveDataThread extends Thread {
        public ReceiveDataThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            VLog.v(TAG, "rev thread is started.");
            DatagramPacket datagramPacket = new DatagramPacket(dataBuffer, dataBuffer.length);
            isRunning = true;
            while (!toStop) {
                try {
                    receiveSocket.receive(datagramPacket);
                    // Packets that arrive while paused are read and discarded, not kept for after
                    // resume.
                    if (isPaused || datagramPacket.getLength() <= 0) {
                        continue;
                    }
                    if (isDebug) {
                        VLog.v(TAG, "run: receive message " + new String(dataBuffer, 0, datagramPacket.getLength()));
                    }
                    if (dataHandler != null) {
                        dataHandler.handleData(dataBuffer, datagramPacket.getLength());
                    }
                } catch (SocketTimeoutException e) {
                    VLog.w(TAG, "rev time out : " + e.getMessage());
                    VThreadUtil.sleep(500);
                    continue;
                } catch (IOException e) {
                    VLog.e(TAG, e.getMessage());
                    if (dataHandler != null) {
                        dataHandler.handleDataException(-1);
                    }
                    break;
                }
            }
            IoUtils.closeSilently(receiveSocket);
            // Cleared only after the socket is closed, so a true result from stopAndWait means the
            // close step has already run.
            isRunning = false;
            VLog.v(TAG, "rev thread is stopped.");
        }
    }
}
