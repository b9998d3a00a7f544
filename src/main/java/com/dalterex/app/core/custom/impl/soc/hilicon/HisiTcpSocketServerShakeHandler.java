/*
 * Listens on a TCP port chosen from the device's useType and accepts clients in a loop on one
 * background thread. Each connection is read to end of stream on its own RecvThread, and the bytes
 * go to a HisiSocketMailDataPhraser. start stores the device and listener, creates the parser and
 * starts the server thread. stoped sets the stop flag, cancels the heartbeat timer and closes the
 * server socket so the blocked accept returns. pause and resume only toggle whether finished
 * messages are handed on.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon;

import com.dalterex.app.core.custom.impl.soc.ISocketShakeHandler;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.IDataHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class HisiTcpSocketServerShakeHandler implements ISocketShakeHandler {

    public static final String TAG = "HisiTcpSocketServerShakeHandler";

    private OutputStream outputStream;

    /**
     * Holds the most recently accepted connection, which the heartbeat task writes to.
     */
    private Socket socket;

    private Device mdev;

    private TimerTask task;

    /**
     * Checked by the server thread on every loop pass; volatile so a stoped call from another
     * thread is seen.
     */
    private volatile boolean stopSockerServer = false;

    public  socketMailListener mListener;

    private boolean isStop=false;

    /**
     * When true, RecvThread drops the bytes it collected instead of passing them to dataHandler.
     */
    public boolean isPause=false;//用于接收数据的;

    public boolean isRunning = false;

    public IDataHandler dataHandler = null;


    @Override
    public boolean start(Device dev, socketMailListener listener){
        this.mdev = dev;
        // Created before the server thread starts, because that thread and each RecvThread call
        // it.
        this.dataHandler = new HisiSocketMailDataPhraser(dev);
        this.mListener = listener;
        _startSocketServer();
        return true;
    }

    @Override
    public void pause() {
        isPause=true;
    }

    @Override
    public void resume() {
        isPause=false;
    }

    @Override
    public void stoped() {
        // The flag is set first so that closing the server socket below makes accept throw. The
        // catch then reports -1 to dataHandler, and both loops exit.
        this.stopSockerServer = true;
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }

        if (outputStream != null) {
            IoUtils.closeSilently(outputStream);
            outputStream = null;
        }

        if (mServerThread.isAlive()) {
            mServerThread.interrupt();
        }

        if (null != mServerSocket && ! mServerSocket.isClosed()){
            IoUtils.closeSilently(mServerSocket);
        }

    }

    /**
     * 建立连接Socket连接
     */
    private ServerSocket mServerSocket = null;// 建立服务器端服务Socket

    private Timer timer = new Timer();

    private Thread mServerThread = new Thread("messageServerThread"){
        @Override
        public void run() {
            // The outer loop rebuilds the server socket after any exception, so a failed bind or
            // accept retries until stopped.
            do {
                isRunning = true;
                try {
                    if (mServerSocket != null && !mServerSocket.isClosed())
                        mServerSocket.close();
                    VLog.d(TAG, "Current DeviceType  is " + mdev.useType);
                    // Port is 9000 when useType is 1, otherwise 9002.
                    int port = 9002;
                    if (1 == mdev.useType){
                        port = 9000;
                    }
                    mServerSocket = new ServerSocket(port);
                    mServerSocket.setReuseAddress(true);
                    // 多个客户端连接
                    while (!stopSockerServer) {
                        // 等待连接
                        VLog.d(TAG, "Server begin accept");
                        socket = mServerSocket.accept();
                        VLog.d(TAG, "new socket coming...");

                        // A read that waits more than 3000 ms throws in RecvThread, which logs it
                        // and closes the socket without handing on the bytes.
                        socket.setSoTimeout(3000);
                        new RecvThread(socket).start();
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    // 意外中断Socket连接
                    dataHandler.handleDataException(-1);
                }
            } while(!stopSockerServer);
            isRunning = false;
        }
    };

    private void _startSocketServer() {
        stopSockerServer = false;
        if (!mServerThread.isAlive()) {
            mServerThread.start();
        }
    }

    /**
     * Sends the UTF-8 bytes of "apk_client" on the latest accepted socket every 2000 ms, with the
     * first run at once. The timer is recreated if stoped cleared it.
     */
    private void sendBeatData() {
        if (timer == null)
            timer = new Timer();
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {

                    try {
                        outputStream = socket.getOutputStream();
                        outputStream.write("apk_client".getBytes("utf-8"));
                        outputStream.flush();
                    } catch (Exception e) {
                        VLog.d(TAG, "连接断开");
                    } finally {
                        IoUtils.closeSilently(outputStream);
                    }
                }
            };
        }
        timer.schedule(task, 0, 2000); // 间隔2秒执行
    }

    /**
     * Collects a whole connection into one array and passes it on at end of stream.
     */
    private class RecvThread extends Thread {
        private Socket mSocket;
        private static final int BUFFER_LENGTH = 512;
        public RecvThread(Socket socket) {
            super();
            this.mSocket = socket;
        }

        @Override
        public void run() {
            byte bytes[] = new byte[BUFFER_LENGTH];

            try {
                InputStream inputStream = mSocket.getInputStream();
                int offset = 0;
                int count = 0;
                while (true) {
                    // The buffer doubles when full, from 512 to 1024 and then 2048, so a message
                    // of any length stays in one array.
                    if (offset == bytes.length) {
                        bytes = Arrays.copyOf(bytes, bytes.length * 2);
                    }
                    count = inputStream.read(bytes, offset, bytes.length
                            - offset);
                    // read returns -1 only when the client closes its side, and the first offset
                    // bytes are then the complete message.
                    if (count < 0) {
                        if (offset >= 0 && !isPause) {
                            dataHandler.handleData(bytes, offset);
                        }
                        break;
                    }
                    offset += count;
                }
            } catch (Exception e) {
                VLog.e(TAG, e);//服务器接收数据错误！
            } finally {
                IoUtils.closeSilently(mSocket);
            }
        }
    }
}
