/*
 * Keeps one TCP connection to the device and exchanges framed binary commands and replies over it.
 * start opens the socket and launches a send thread that drains a command queue and a receive
 * thread that reassembles frames and hands each one to handleRspMsg. sendCmd queues a command and,
 * when a reply is expected, polls the shared curSendCmd/curCmdRsp pair until the receive thread
 * fills it or a timeout passes. destroy, called directly or on a device-disconnected bus event,
 * sends a final command, raises the stop flag and waits for both threads before clearing state.
 */
package com.dalterex.app.core.custom.impl.soc.nello;

import com.dalterex.app.core.custom.api.ApiHandlerAdapter;
import com.dalterex.app.core.custom.api.IMsgHandler;
import com.dalterex.app.core.custom.impl.soc.nello.model.NelloCmdInfo;
import com.dalterex.app.core.custom.impl.soc.nello.model.NelloTopic;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.CommonUtil;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.model.NelloRspMsg;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One shared instance comes from getInstance. Its fields are used by the calling thread, the send
 * thread and the receive thread, so the loop flags are volatile.
 */
public class NelloMgr {

	public static final String TAG = "NelloMgr";
	private static NelloMgr instance;

	public static final int SOCKET_PORT = 10080;
	public static final int SOCKET_BUFFER = 1024;

	private Thread revThread;
	private Thread sendThread;
	private String destIpAddr = "192.168.1.1";
	private int destPort = SOCKET_PORT;
	/**
	 * Reassembly buffer, twice the 1024-byte read size, so it can hold a leftover partial frame
	 * plus the next read. Bytes from curRevOffset up to curRevcCount have been received but not
	 * yet dispatched.
	 */
	private byte[] revBuffer = new byte[SOCKET_BUFFER*2];
	private Socket socket;
	private int curRevOffset = 0;
	private int curRevcCount = 0;
	/**
	 * Each flag is set while its worker thread runs; destroy polls them to know when both threads
	 * have exited.
	 */
	private volatile boolean isRecving = false;
	private volatile boolean isSending = false;
	private LinkedBlockingQueue<NelloCmdInfo> cmdSendQueue = new LinkedBlockingQueue<NelloCmdInfo>();
	private int msgId = 0;
	private Device device;
	private IMsgHandler cmdHandler;
	/**
	 * Ends both worker loops. clearState resets it to false so a later start can run again.
	 */
	private volatile boolean isToStop = false;
	/**
	 * Reply for the command in flight; the receive thread writes it and sendCmd polls it.
	 */
	private NelloRspMsg curCmdRsp;
	public String devMac;
	private NelloCmdInfo curSendCmd;
	private volatile boolean isRunning=false;

	public static NelloMgr getInstance() {
		if (instance == null) {
			synchronized (NelloMgr.class) {
				if (instance == null) {
					instance = new NelloMgr();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns true only if the connection opened and the threads were launched; any failure is
	 * logged and returns false. A null device leaves the stored device unchanged.
	 */
	public synchronized boolean start(Device device) {
		// Tears down any earlier session first. destroy also unregisters from the bus, so
		// registering right after it avoids a double registration.
		destroy();
		EventBus.getDefault().register(this);
		VThreadUtil.sleep(500);
		VLog.i(TAG, "start...");
		if(device!=null) {
			this.device = device;
		}
		this.socket = new Socket();
		try {
			socket.setSendBufferSize(16*1024);
			socket.setReceiveBufferSize(16*1024);
			// Zero means reads block with no timeout, so the receive thread wakes only on data,
			// end of stream or a closed socket.
			socket.setSoTimeout(0);
			socket.setTcpNoDelay(false);
			socket.setKeepAlive(true);
			InetSocketAddress socketAddress = new InetSocketAddress(destIpAddr, destPort);
			socket.connect(socketAddress, 10*1000);
			InputStream is = socket.getInputStream();
			OutputStream sOutputStream = socket.getOutputStream();
			// Must be true before the threads start, because both loops exit as soon as isRunning
			// is false.
			isRunning=true;
			_startRevThread(is);
			_startSendThread(sOutputStream);
			if(cmdHandler==null) {
				cmdHandler = ApiHandlerAdapter.getInstance().getMsgHandler(7, 5);
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return isRunning;
	}

	/**
	 * Synchronized, so only one command is in flight at a time; callers block until a reply, a
	 * timeout or an immediate result. When stopping or not connected it returns faultNo -1 without
	 * sending.
	 */
	public synchronized NelloRspMsg sendCmd(NelloCmdInfo cmdInfo) {
		if(isToStop || !isRunning) {
            NelloRspMsg nelloRspMsg = new NelloRspMsg();
            nelloRspMsg.faultNo = -1;
            return nelloRspMsg;
        }
		cmdInfo.msgId = generateMsgId();
		curSendCmd = cmdInfo;
		VLog.v(TAG, "[START CMD]"+cmdInfo.toString());
		cmdSendQueue.add(cmdInfo);
		// A cmdRspId of -1 means no reply is expected, so success is reported as soon as the
		// command is queued.
		if(cmdInfo.cmdRspId!=-1) {
			// Wait budget in ms, checked every 20 ms. With 3000 the loop checks at most 151 times,
			// and i ends at 3020 on a timeout.
			long second = cmdInfo.cmdId==32783? 15*1000L: 3*1000L;
			long i = 0;
			while(i<=second) {
				if(curCmdRsp!=null && curCmdRsp.cmdId==curSendCmd.cmdRspId) {
					break;
				}
				VThreadUtil.sleep(20);
				i += 20;
			}
			// Only a timeout leaves i above the budget; the synthetic reply carries the sent cmdId
			// and fault 4120.
			if(i>second) {
				curCmdRsp = new NelloRspMsg();
				curCmdRsp.cmdId = cmdInfo.cmdId;
				curCmdRsp.device = device;
				curCmdRsp.faultNo = 4120;
				VLog.e(TAG, "[TIMEOUT] "+NelloTopic.getCmdStr(curCmdRsp.cmdId));
			}
		} else {
			curCmdRsp = new NelloRspMsg();
			curCmdRsp.device = device;
			curCmdRsp.faultNo = 0;
			curCmdRsp.cmdId = cmdInfo.cmdId;
		}
		NelloRspMsg rspMsg = curCmdRsp;
		VLog.v(TAG, "[END CMD]errCode:"+rspMsg.faultNo+","+NelloTopic.getCmdStr(rspMsg.cmdId));
		// Both are cleared so the next incoming frame is not taken as this command's reply.
		curSendCmd = null;
		curCmdRsp = null;
		return rspMsg;
	}
	
	private void handleRspMsg(NelloRspMsg rsp) {
		String cmdStr = NelloTopic.getCmdStr(rsp.cmdId);
		VLog.v(TAG, "[RSP Start] cmd:"+cmdStr);
		if(rsp.cmdId==0x01) { // 获取MAC地址
			this.devMac = NelloUtils.bytes2HexString(rsp.paramPayload, 8, 6);
		}
		if(device!=null) {
			NelloCmdInfo sendCmdInfo = curSendCmd;
			// A frame whose cmdId matches the awaited reply id goes to the synchronous handler.
			// Any other frame is treated as unsolicited and posted as a mail message.
			if(sendCmdInfo!=null && sendCmdInfo.cmdRspId==rsp.cmdId) {
				cmdHandler.handleSynMsg(null, rsp);
			} else {
				cmdHandler.handleMailMsg(device, null, rsp);
			}
		}
		VLog.v(TAG, "[RSP End] cmd:"+cmdStr);
		NelloCmdInfo sendCmdInfo = curSendCmd;
		// Setting curCmdRsp last is what ends sendCmd's wait; the short sleep gives sendCmd time
		// to pick up the reply before the next frame is handled.
		if(sendCmdInfo!=null && sendCmdInfo.cmdRspId==rsp.cmdId) {
			curCmdRsp = rsp;
			VThreadUtil.sleep(50);
		}
	}

	private void _startSendThread(final OutputStream op) {
		sendThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				OutputStream oStream = op;
				try {
					VLog.v(TAG, "start nello send thread from: "+destIpAddr);
					isSending = true;
					// poll does not block, so an empty queue is handled by sleeping 200 ms, which
					// also lets the loop notice the stop flags.
					while(!isToStop && isRunning) {
						NelloCmdInfo cmdInfo = cmdSendQueue.poll();
						byte[] bBuffer = null;
						if(cmdInfo!=null) {
							bBuffer = cmdInfo.getPlayload();
							oStream.write(bBuffer);
							oStream.flush();
							VLog.v(TAG, "[WRITE DATA]"+cmdInfo.paramLength);
						} else {
							VThreadUtil.sleep(200);
						}
					}
					VLog.v(TAG, "nello send thread is stopped");
				} catch (Exception e) {
					VLog.e(TAG, e);
				} finally {
					IoUtils.closeSilently(oStream);
					isSending = false;
				}
			}
		}, "nell_tcp_socket_send");
		sendThread.start();
	}
	
	private void _startRevThread(final InputStream ip) {
		revThread = new Thread(new Runnable() {

			@Override
			public void run() {
				InputStream iStream = ip;
				byte[] bBuffer = new byte[1024];
				int num = 0;
				try {
					VLog.v(TAG, "start nello receive thread from: "+destIpAddr);
					isRecving = true;
					while (!isToStop && isRunning) {
						// Blocks until data arrives; -1 means the device closed the connection.
						num = iStream.read(bBuffer, 0, 1024);
						if (-1 == num) {
							VLog.v(TAG, "num == -1");
							break;
						}else if(num>0){
							handleRevData(bBuffer, num);
						} else {
							VLog.v(TAG, "num == 0");
						}
					}
					VLog.v(TAG, "nello receive thread is stopped");
				} catch (Exception e) {
					VLog.e(TAG, e);
				} finally {
					// However the loop ends, the receive side closes the socket and clears
					// isRunning, which also makes the send loop exit.
					IoUtils.closeSilently(iStream);
					IoUtils.closeSilently(socket);
					isRecving = false;
					isRunning = false;
					clearState();
				}
			}
		}, "nell_tcp_socket_rev");
		revThread.start();
	}

	/**
	 * Each frame is a 12-byte header starting with 0xff 0xf0: bytes 2-3 media type, 4-5 record
	 * type, 6-9 command id, 10-11 content length, then the content. One read may hold several
	 * frames or only part of one.
	 */
	private void handleRevData(byte[] buffer, int count) {
		VLog.v(TAG, "[RCV]"+NelloUtils.bytes2HexString(buffer, 0, count));
		// A read that begins with the marker discards any leftover and starts a new frame.
		if((buffer[0]&0xff)==0xff && (buffer[1]&0xff)==0xf0) {
			System.arraycopy(buffer, 0, revBuffer, 0, count);
			curRevOffset = 0;
			curRevcCount = count;
		} else {
			// Otherwise the read continues a pending frame. If it would overflow revBuffer, the
			// read and everything buffered are dropped.
			if(curRevcCount>0) {
				if(count > revBuffer.length - curRevcCount) {
					VLog.e(TAG, "[RCV] frame exceeds buffer, dropped");
					curRevcCount = curRevOffset = 0;
					return;
				}
				System.arraycopy(buffer, 0, revBuffer, curRevcCount, count);
				curRevcCount += count;
			} else {
				// With nothing pending, bytes before the first marker are skipped, and a read with
				// no marker is discarded.
				for(int i=0;i+1<count;i++) {
					if((buffer[i]&0xff)==0xff && (buffer[i+1]&0xff)==0xf0) {
						System.arraycopy(buffer, i, revBuffer, 0, count-i);
						curRevOffset = 0;
						curRevcCount = count-i;
						break;
					}
				}
			}
		}
		// Dispatches every complete frame in the buffer. Example: 30 bytes with content length 10
		// give one 22-byte frame and leave 8 bytes at offset 22.
		while(curRevcCount-curRevOffset>=12) {
			int contentLen = CommonUtil.byte2ToInt(revBuffer, curRevOffset+10);
			// An out-of-range length means the stream lost sync, so everything buffered is
			// discarded.
			if(contentLen<0 || contentLen > revBuffer.length-12) {
				VLog.e(TAG, "[RCV] invalid content length: "+contentLen);
				curRevcCount = curRevOffset = 0;
				break;
			}
			// The header is present but the content is incomplete, so it waits for the next read.
			if(contentLen>0 && curRevcCount-curRevOffset < (12+contentLen)) {
				// 需要接收其余数据
				break;
			}
			int mediaType = CommonUtil.byte2ToInt(revBuffer, curRevOffset+2);
			int recordType = CommonUtil.byte2ToInt(revBuffer, curRevOffset+4);
			long cmdId = CommonUtil.byte4ToLong(revBuffer, curRevOffset+6);
			NelloRspMsg rspMsg = new NelloRspMsg();
			rspMsg.device = device;
			rspMsg.cmdId = cmdId;
			rspMsg.payloadLength = contentLen;
			if(contentLen>0) {
				rspMsg.paramPayload = new byte[contentLen];
				System.arraycopy(revBuffer, curRevOffset+12, rspMsg.paramPayload, 0, contentLen);
			}
			curRevOffset += (12+contentLen);
			// A failing handler is only logged, so it cannot stop the receive loop.
			try {
				handleRspMsg(rspMsg);
			} catch(Throwable e) {
				VLog.e(TAG, e);
			}
		}
		// Moves an incomplete tail to the front so the next read appends after it; in the example
		// the 8 bytes move to index 0.
		if(curRevcCount-curRevOffset>0) {
			int remains =  curRevcCount-curRevOffset;
			System.arraycopy(revBuffer, curRevOffset, revBuffer, 0, remains);
			curRevcCount = remains;
			curRevOffset = 0;
		} else {
			curRevcCount = curRevOffset = 0;
		}
	}

	/**
	 * After a reset the ids start at 1, and they wrap to 0 once Integer.MAX_VALUE is reached.
	 */
	private int generateMsgId() {
		if(msgId>=Integer.MAX_VALUE){
			msgId = 0;
		} else {
			msgId++;
		}
		return msgId;
	}

	/**
	 * Resets the session so start can run again. It is called both from destroy and when the
	 * receive thread exits.
	 */
	private void clearState() {
		revThread = null;
		isRecving = false;
		sendThread = null;
		isSending = false;
		cmdSendQueue.clear();
		device = null;
		isToStop = false;
		curRevOffset = 0;
		curRevcCount = 0;
		curCmdRsp = null;
		curSendCmd = null;
		msgId = 0;
		device = null;
		devMac = null;
	}

	@Subscribe
	public void onCameraMsg(CameraEBusMsg ebusMsg) {
		switch (ebusMsg.msgId) {
		case CameraEBusMsg.DEVICE_DISCONNECTED:
			destroy();
			break;
		}
	}
	
	/**
	 * Unregisters first, even when not running. Otherwise it sends a final command, waits 500 ms,
	 * sets isToStop, then waits up to about 5 seconds in 200 ms steps for both threads.
	 */
	public synchronized void destroy() {
		EventBus.getDefault().unregister(this);
		if(!isRunning) return;
		NelloCmdInfo cmdInfo = NelloCmdInfo.makeCmdInfo(286331154);
		sendCmd(cmdInfo);
		VThreadUtil.sleep(500);
		isToStop = true;
		int i=0;
		while((isRecving || isSending) && i<5000) {
			i += 200;
			VThreadUtil.sleep(200);
		}
	    clearState();
		VLog.i(TAG, "destroy...");
	}
}
