/*
 * Keeps a TCP connection to a device's mail port open on a background thread and feeds every chunk
 * it reads to an NvtSocketMailDataPhraser. start() sets up the socket and launches the thread. The
 * thread connects, records on the device that the mail socket works, then reads until end of
 * stream, an error or stoped(). pause() and resume() work with the loop through the handler's own
 * monitor. When the thread ends, the listener receives 0 for a requested stop and -1 otherwise.
 */
package com.dalterex.app.core.custom.impl.soc.nvt;

import com.dalterex.app.core.custom.impl.soc.ISocketShakeHandler;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.IDataHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NvtTcpSocketShakeHandler implements ISocketShakeHandler {

    private Socket socket;
    public IDataHandler dataHandler;
    private Thread revThread;
    private static final String TAG = "TcpSocketShakeHandler";
    private Device mdev;
    public static final int SOCKET_BUFFER = 2048;

    public socketMailListener mListener;

    @Override
    public boolean start(final Device dev, socketMailListener mListener) {
        mdev = dev;
        dataHandler = new NvtSocketMailDataPhraser(dev);
        this.mListener = mListener;
        socket = new Socket();
        try {
            socket.setSendBufferSize(16 * 1024);
            socket.setReceiveBufferSize(16 * 1024);
            // Zero turns off the read timeout, so the loop below can wait as long as needed for
            // the device to push data.
            socket.setSoTimeout(0);

            socket.setTcpNoDelay(false);
            socket.setKeepAlive(true);

        } catch (Exception e2) {

            VLog.e(TAG, e2);
            // On this failure no thread is started and the listener is never called.
            return false;

        }
        revThread = new Thread(new Runnable() {
            private InputStream in;
            @Override
            public void run() {
                isStop = false;
                isRunning = true;
                byte[] buff = new byte[SOCKET_BUFFER];
                int size;

                try {
                    // The flag is cleared before connecting, so a failed connect leaves it at 0.
                    // It is set to 1 and saved only after a successful connect, and only when it
                    // was not already 1.
                    if(1 != dev.supportMailSocket){
                        dev.supportMailSocket = 0;
                    }
                    InetSocketAddress address = new InetSocketAddress(mdev.ipAddrStr, mdev.mailSocketPort);
                    // Connect waits at most 10000 ms. A timeout throws and goes to the finally
                    // block, which reports -1 unless stoped() was called.
                    socket.connect(address, 10000);

                    in = socket.getInputStream();
                    if(1 != dev.supportMailSocket){
                      dev.supportMailSocket = 1 ;
                      CameraService  svr = (CameraService) DalterexSDK.getModule("module_camera");
                      svr.devDao.save(dev);
                    }
                    VLog.v(TAG, "start nvt mail from:" + mdev.ipAddrStr);

                    while (true) {
                        if (isStop) {
                            VLog.v(TAG, "nvt mail thread is stoped");
                            break;
                        }  

                        // Pause is checked only at the top of the loop. A read already in progress
                        // completes and its data is handled before the thread starts waiting.
                        if(isPause){
                            // resume() notifies on the handler itself
                            synchronized(NvtTcpSocketShakeHandler.this){
                                while (isPause) {
                                    // An interrupt from stoped() makes wait() throw, which ends
                                    // the thread through the catch block.
                                    NvtTcpSocketShakeHandler.this.wait();
                                }
                            }
                            continue;
                        }
                        // Each chunk of up to SOCKET_BUFFER bytes is handed on exactly as read,
                        // with no framing applied.
                        if ((size = in.read(buff, 0, SOCKET_BUFFER)) == -1) {
                            VLog.v(TAG, "pear socket closed exception.");
                            break;
                        } else {
                            dataHandler.handleData(buff, size);
                        }

                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                } finally {
                    // Runs on every exit path, so for each started thread the socket is closed and
                    // the listener is notified once.
                    isRunning = false;
                    IoUtils.closeSilently(in);
                    if (socket != null) {
                        try {
                            socket.close();
                            socket = null;
                        } catch (IOException e) {
                            VLog.e(TAG, e);
                        }

                    }
                    // A requested stop reports 0 even when closing the socket made the read throw.
                    // End of stream, a connect failure or a read error reports -1.
                    if(isStop){
                        mListener.socketStopped(0) ;
                    }else{
                        mListener.socketStopped(-1) ;
                    }
                }
            }
        }, "mail_tcp_socket");
        revThread.start();
        return true;
    }
    private volatile boolean isStop = false;

    @Override
    public void stoped() {
        // Set before the close so that the worker, woken by it, reports a requested stop rather
        // than an error.
        isStop = true;
        Socket s = socket;
        if (null != s) {
            // Closing the socket wakes a blocked read so the worker can end.
            try {
                s.close();
            } catch (IOException e) {
                VLog.e(TAG, e);
            }
        }
        if(null != revThread){
            revThread.interrupt();
        }

    }
    public volatile boolean isPause = false;
    public boolean isRunning = false;

    @Override
    public void pause() {
        // Takes effect at the worker's next loop iteration. No notify is needed here because
        // nothing waits while the flag is false.
        isPause = true;

    }

    @Override
    public void resume() {
        // The flag is cleared and all waiters are notified under the same monitor the worker waits
        // on, which releases the paused thread.
        synchronized(this){

            isPause = false;
            notifyAll();

        }

    }

}
