/*
 * Keeps a TCP connection open to a device's mail socket port and passes every chunk of bytes read
 * from it to a parser built for that device. start() sets the socket options and launches a reader
 * thread. That thread connects, marks the Device as supporting the mail socket, starts a heartbeat
 * writer on the same stream, and reads until it is stopped or the peer closes. pause() and
 * resume() share this handler's monitor with the reader loop. stoped() sets the stop flag and
 * closes the socket so a blocked read can end.
 */
package com.dalterex.app.core.custom.impl.soc.allwin;

import com.dalterex.app.core.custom.impl.soc.ISocketShakeHandler;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.IDataHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class AllWinTcpSocketShakeHandler implements ISocketShakeHandler {
	private static final String TAG = "AllWinTcpSocketShakeHandler";
	private Socket socket;
	private Device mdev;
	private Thread revThread;
	/**
	 * Written by stoped() on the caller's thread and read by the reader loop, so it is volatile.
	 */
	private volatile boolean isStop = false;
	private boolean isHeartBeatStop = false;
	public static final int SOCKET_BUFFER = 2048;
	public volatile boolean isPause = false;
	/**
	 * Set true when the reader thread begins and false in its finally block; the heartbeat loop
	 * runs only while it is true.
	 */
	public volatile boolean isRunning = false;
	public ISocketShakeHandler.socketMailListener mListener;
	public IDataHandler dataHandler;
	private Thread outSendThread;
	@Override
	public boolean start(final Device dev,ISocketShakeHandler.socketMailListener mListener) {
		mdev = dev;
		dataHandler = new AllWinSocketMailDataPhraser(dev);
		this.mListener = mListener;
		socket = new Socket();
        try {
            socket.setSendBufferSize(0x4000);
            socket.setReceiveBufferSize(0x4000);
            // A timeout of zero makes read() block with no time limit, so only a peer close or
            // stoped() closing the socket ends a pending read.
            socket.setSoTimeout(0);
            socket.setTcpNoDelay(false);
            socket.setKeepAlive(true);
        } catch (Exception e) {
			VLog.e(TAG, e);
			return false;
        }
		revThread = new Thread(new Runnable() {
			private InputStream in;
			private OutputStream out;
			@Override
			public void run() {
                isStop = false;
				isRunning = true;
				try {
					//init socket connect
					if(1!=dev.supportMailSocket) {
						dev.supportMailSocket = 0;
					}
					InetSocketAddress sockaddr = new InetSocketAddress(
                            mdev.ipAddrStr, mdev.mailSocketPort);
                    // The connect waits at most 10 seconds; a failure goes to the catch block, and
                    // the finally block then reports -1.
                    socket.connect(sockaddr, 10 * 1000);
					in = socket.getInputStream();
					out = socket.getOutputStream();
					if(1 != dev.supportMailSocket) {
						dev.supportMailSocket = 1;
						((CameraService) DalterexSDK.getModule("module_camera")).devDao.save(dev);
					}
					VLog.v(TAG,"start allwin mail from:"+mdev.ipAddrStr);
					int revBytes = 0;
					byte[] msgData = new byte[SOCKET_BUFFER];
					// The heartbeat writes through this same output stream, so it can only start
					// once the connection exists.
					startHearbeat(out);
					for (;;) {
						if(isStop) {
							VLog.v(TAG, "allwin mail thread is stoped");
							break;
						}
						if(isPause) {
							// resume() notifies on the handler, so wait on the same monitor
							synchronized (AllWinTcpSocketShakeHandler.this) {
								// The flag is checked again under the lock so a resume() that runs
								// between the first check and wait() does not leave the thread
								// waiting.
								if (isPause) {
									AllWinTcpSocketShakeHandler.this.wait();
								}
							}
							// After waking, the loop starts over so that a stop requested during
							// the pause is seen first.
							continue;
						}
						revBytes = in.read(msgData, 0, SOCKET_BUFFER);
						if(-1==revBytes) {
							VLog.v(TAG, "pear socket closed exception.");
							break;
						}
						// Only the first revBytes bytes are valid, and the same array is
						// overwritten by the next read.
						dataHandler.handleData(msgData, revBytes);
					}
				} catch (Exception e) {
					VLog.e(TAG, e);
				}finally {
					isRunning = false;
					IoUtils.closeSilently(in);
					IoUtils.closeSilently(out);
					if(socket!=null) {
						try {
							socket.close();
							// Clearing the field makes a later stoped() skip closing the socket.
							socket = null;
						} catch (IOException e) {
							VLog.e(TAG,e);
						}
					}
					// 0: stopped on request, -1: socket closed or failed
					if(isStop) {
						AllWinTcpSocketShakeHandler.this.mListener.socketStopped(0);
					}else {
						AllWinTcpSocketShakeHandler.this.mListener.socketStopped(-1);
					}
				}
			}
		},"mail_tcp_socket");
		revThread.start();
		return true;
	}

	/**
	 * Writes the JSON command every 25 seconds on the socket's output stream. A write error ends
	 * the loop, as does isRunning turning false.
	 */
	private void startHearbeat(final OutputStream out) {
		outSendThread = new Thread(()->{
            while(isRunning){
                try {
					out.write("{\"cmd_id\":\"4016\"}".getBytes());
					out.flush();
					VThreadUtil.sleep(25*1000L);
				} catch (IOException e) {
					VLog.e(TAG, e);
					break;
				}
            }
            VLog.v(TAG,"allwin socket hearbeat thread stopped");
		});
        outSendThread.start();
	}


	@Override
	public void stoped() {
		isStop = true;
		if(null!=revThread) {
			// The interrupt makes a reader paused in wait() throw and fall through to the cleanup.
			revThread.interrupt();
		}
		// A local copy is used because the reader thread may set the field to null at the same
		// moment.
		Socket s = socket;
		if(s!=null) {
			try {
				s.close();
			} catch (IOException e) {
				VLog.e(TAG,e);
			}
		}
	}

	@Override
	public void pause() {
		// Takes effect on the reader's next loop pass; a read that is already blocked is not
		// affected.
		this.isPause = true;
	}
	@Override
	public void resume() {
		synchronized (this) {
			this.isPause = false;
			this.notifyAll();
		}
	}
}
