/*
 * Keeps the single connection to a GoPlus camera through the CamWrapper SDK and turns its
 * asynchronous callbacks into blocking request/response calls. initNewConnect must succeed first:
 * it connects, registers this object as the SDK listener and starts the handle_cmd_notify thread.
 * statusCallBack queues every device message; that thread drains the queue in handleNotifyInfo,
 * forwards notifications to the IMsgHandler and, when a message matches the pending command's mode
 * and command ids, stores it in curCmdRsp. sendCmd publishes the pending command under rspLock and
 * polls until that response appears or times out. destroy stops the thread, drops the queue and
 * disconnects.
 */
package com.dalterex.app.core.custom.impl.soc.goplus;

import com.dalterex.app.core.custom.api.ApiHandlerAdapter;
import com.dalterex.app.core.custom.api.IMsgHandler;
import com.dalterex.app.core.custom.impl.soc.goplus.model.GoPlusCmdInfo;
import com.dalterex.app.core.custom.impl.soc.goplus.model.GoPlusRspMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.SystemUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.model.Terminal;

import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.MsgObj;

import java.util.concurrent.LinkedBlockingQueue;

public class GoPlusMgr implements CamWrapper.GoPlusMsgListener {
    public static final String TAG = "GoPlusMgr";
    /**
     * In milliseconds: bounds the wait while connecting and the default wait for a response, and
     * ten times this value bounds the wait for the notify thread to stop.
     */
    private static final int WAIT_RSP_TIMEOUT = 5000;

    private IMsgHandler cmdHandler;
    // 0: connected, 1: disconnected, 2: connecting
    private int connectStatus = 1;
    /**
     * Last id handed out by generateMsgId; reset to 0 on destroy and copied into notification and
     * timeout responses.
     */
    private int msgId = 0;
    private LinkedBlockingQueue<MsgObj> notifyQueue;
    /**
     * Stop request raised by destroy and read by the notify thread's loop; the thread sets
     * isStoppedHandleNotifyDone when its loop exits, which destroy polls.
     */
    private boolean isStoppedHandleNotify = false;
    private boolean isStoppedHandleNotifyDone = true;
    private Thread notifyHandleThread;

    /**
     * Starts true so destroy does nothing until a connection has been set up.
     */
    private boolean isDestroy = true;
    private int lostConnetionCount = 0;
    /**
     * The one pending command and its matching response, read and written together under rspLock
     * by sendCmd and the notify thread.
     */
    private GoPlusCmdInfo curCmd;
    private GoPlusRspMsg curCmdRsp;
    private final Object rspLock = new Object();
    private static GoPlusMgr instance;
    private Device device;

    public static GoPlusMgr getInstance() {
        if (instance == null) {
            synchronized (GoPlusMgr.class) {
                if (instance == null) {
                    instance = new GoPlusMgr();
                }
            }
        }
        return instance;
    }

    /***
     * 返回值true/false, 表示是否连接上
     */
    public synchronized boolean initNewConnect(String ip) {
        // Ends any previous session without reporting a disconnect to CameraService.
        destroy(false);
        // Adopts the camera service's current device only when it is connected, so notifications
        // can carry it; otherwise device is left as it is.
        Device curConnectedDevice = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        if (curConnectedDevice != null) {
            if (curConnectedDevice.isConnected()) {
                device = curConnectedDevice;
            }
        }
        // Created before connecting so callbacks that arrive during the handshake have a queue to
        // land in.
        notifyQueue = new LinkedBlockingQueue<>();
        boolean isConnectedOk = connectToDevice(ip, 8081);
        // On failure isDestroy stays true, so this attempt needs no destroy.
        if (!isConnectedOk) {
            device = null;
            notifyQueue = null;
            return false;
        }
        CamWrapper.getComWrapperInstance().setFrom6zhentan();
        CamWrapper.getComWrapperInstance().setGoPlusMsgListener(this);
        CamWrapper.getComWrapperInstance().SetGPCamSetDownloadPath(StorageMgr.TEMP_CACHE_FILE_PATH);
        // Obtained once and kept across sessions; destroy does not clear it.
        if (cmdHandler == null) {
            cmdHandler = ApiHandlerAdapter.getInstance().getMsgHandler(ApiHandlerAdapter.BASIC_MODULE, Terminal.DEV_API_TYPE_GOPLUS);
        }
        isStoppedHandleNotify = false;
        // 启动一个线程,用来处理各种响应通知
        notifyHandleThread = new Thread(() -> {
            VLog.v(TAG, "notifyHandleThread start...");
            isStoppedHandleNotifyDone = false;
            while (!isStoppedHandleNotify) {
                try {
                    MsgObj data = notifyQueue.poll();
                    if (data != null) {
                        handleNotifyInfo(data);
                    } else {
                        VThreadUtil.sleep(20);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e.getMessage(), e);
                }
            }
            isStoppedHandleNotifyDone = true;
            VLog.v(TAG, "notifyHandleThread exist");
        }, "handle_cmd_notify");
        notifyHandleThread.start();
        isDestroy = false;
        return true;
    }

    /**
     * 当前app绑定goplus sdk的监听
     */
    public void bindWithGoPlusListener() {
        CamWrapper.getComWrapperInstance().setGoPlusMsgListener(this);
    }

    // 连接设备
    private boolean connectToDevice(String ip, int port) {
        // Polls the SDK status every 200 ms. Statuses 0 and 1 mean still connecting and keep
        // polling, and 2 means connected; only statuses 3 and 10 count down loopCount, so after 20
        // such polls, at least 4 s, the SDK is disconnected and false is returned.
        boolean isConnected = false;
        CamWrapper.getComWrapperInstance().GPCamConnectToDevice(ip, port);
        int loopCount = 20;
        boolean isLooping = true;
        while (isLooping) {
            VThreadUtil.sleep(200);
            int status = CamWrapper.getComWrapperInstance().GPCamGetStatus();
            switch (status) {
                case 0:
                case 1:
                    connectStatus = 2;
                    break;
                case 2:
                    CamWrapper.getComWrapperInstance().GPCamGetStatus();
                    connectStatus = 0;
                    isLooping = false;
                    isConnected = true;
                    break;
                case 3:
                case 10:
                    loopCount--;
                    if (loopCount == 0) {
                        CamWrapper.getComWrapperInstance().GPCamDisconnect();
                        connectStatus = 1;
                        isLooping = false;
                    }
                    break;
            }
        }
        return isConnected;
    }

    /**
     * 更新notify的设备信息
     */
    public synchronized void updateDevice(Device newDevice) {
        if (newDevice == null) {
            return;
        }
        VLog.v(TAG, "update device :" + newDevice.deviceName + "，uuid:" + newDevice.devUuid);
        // A device with the same uuid as the one held is ignored, so the existing object is kept.
        if (device == null) {
            device = newDevice;
        } else if (device != null && !device.devUuid.equals(newDevice.devUuid)) {
            device = newDevice;
        }
    }

    /**
     * Synchronized, so only one command is pending at a time. Called on the notify thread it would
     * time out, because that thread cannot run handleNotifyInfo while it waits here.
     */
    public synchronized GoPlusRspMsg sendCmd(GoPlusCmdInfo cmdInfo) {
        if (SystemUtils.isInMainThread()) {
            VLog.e(TAG, "ERROR run on main thread" + cmdInfo.toString());
        } else if (Thread.currentThread().getName().equals("handle_cmd_notify")) {
            VLog.e(TAG, "ERROR run on msg handle thread" + cmdInfo.toString());
        }
        int count = 0;
        // wait while connecting
        while (connectStatus == 2 && count < WAIT_RSP_TIMEOUT) {
            VThreadUtil.sleep(300);
            count += 300;
        }
        if (connectStatus != 0) {
            GoPlusRspMsg rspMsg = new GoPlusRspMsg();
            rspMsg.faultNo = -1;
            return rspMsg;
        }
        cmdInfo.msgId = generateMsgId();
        // Clearing the old response under the lock keeps a stale reply from matching this command.
        synchronized (rspLock) {
            curCmdRsp = null;
            curCmd = cmdInfo;
        }
        VLog.w(TAG, "[SEND CMD]" + cmdInfo.toString());
        int waitRspTime = WAIT_RSP_TIMEOUT;
        int mode = curCmd.modeId;
        int cmdId = curCmd.cmdId;
        // Mode 1 with command 0 and mode 3 with command 0 get 10000 ms instead of the default.
        if ((mode == 1 && cmdId == 0)
                || (mode == 3 && cmdId == 0)) {
            // these commands wait 10s
            waitRspTime = 10000;
        }
        count = 0;
        // Checks every 10 ms; a response matches on mode and command ids only, not msgId. With the
        // 5000 ms default this is at most 501 checks.
        while (count <= waitRspTime && !checkRspBack(cmdInfo)) {
            count += 10;
            VThreadUtil.sleep(10);
        }
        if (count > waitRspTime) {
            // On timeout a response with faultNo 4120 is built, carrying the command's ids and the
            // current msgId.
            curCmdRsp = new GoPlusRspMsg();
            curCmdRsp.modeId = cmdInfo.modeId;
            curCmdRsp.cmdId = cmdInfo.cmdId;
            curCmdRsp.msgId = msgId;
            curCmdRsp.faultNo = 4120;
            VLog.e(TAG, "[TIMEOUT]modeId: " + curCmdRsp.modeId + "/cmdId:" + curCmdRsp.cmdId);
        }
        GoPlusRspMsg msg = curCmdRsp;
        VLog.w(TAG, "[END CMD]errCode:" + msg.faultNo + "," + cmdInfo.toString());
        // Clearing curCmd under the lock makes handleNotifyInfo ignore late replies instead of
        // attaching them to the next command.
        synchronized (rspLock) {
            curCmd = null;
            curCmdRsp = null;
        }
        return msg;
    }

    private boolean checkRspBack(GoPlusCmdInfo cmdInfo) {
        if (curCmdRsp != null && curCmdRsp.modeId == cmdInfo.modeId && (curCmdRsp.cmdId == cmdInfo.cmdId)) {
            return true;
        }
        return false;
    }

    // 这个回调是当下位机有新的通知消息时回调机的
    // SDK api方法
    @Override
    public void statusCallBack(int i32CMDIndex, int i32Type, int i32Mode, int i32CMDID, int i32Length, byte[] pbyData) {
        VLog.v(TAG, "REV Notify [i32CMDIndex]:" + i32CMDIndex + " [i32Type]:" + i32Type + " [i32Mode]:" + i32Mode + " [i32CMDID]:" + i32CMDID);
        // Local copy because destroy may set notifyQueue to null between the check and the add.
        LinkedBlockingQueue<MsgObj> queue = notifyQueue;
        if (queue != null) {
            queue.add(new MsgObj(i32CMDIndex, i32Type, i32Mode, i32CMDID, i32Length, pbyData));
        }
    }

    private void handleNotifyInfo(MsgObj data) {
        VLog.v(TAG, "handle Device Notify=i32Mode:" + data.i32Mode + "/i32CMDID:" + data.i32CMDID);
        GoPlusRspMsg rspMsg = new GoPlusRspMsg();
        rspMsg.modeId = data.i32Mode;
        rspMsg.cmdId = data.i32CMDID;
        rspMsg.msgId = msgId;
        rspMsg.data = data;
        rspMsg.device = device;
        if (data.i32Type == 3) { // error notify
            // The error code is two bytes, low byte first: bytes 0xC0, 0xFF give 0xC0 + (0xFF <<
            // 8) = 65472. At least two data bytes are needed.
            int errCode = (data.pbyData[0] & 0xff) + ((data.pbyData[1] & 0xff) << 8);
            VLog.w(TAG, "sdk rsp error code:" + errCode);
            CamWrapper.getComWrapperInstance().GPCamSendGetStatus();
            if (device != null) {
                if (errCode == 65531) {
                    //卡内无文件
                    GoPlusCmd.isNoSdCard = true;
                } else if (errCode == 65473) {
                    VLog.e(TAG, "sdk socket is closed :" + errCode);
                    // Runs on the notify thread; destroy skips waiting for this thread to stop
                    // because it is the current thread.
                    destroy(true);
                } else if (errCode == 65472) { //  0xffc0
                    lostConnetionCount++;
                    VLog.e(TAG, "sdk LostConnection :" + errCode + ", count:" + lostConnetionCount);
                    // Five lost-connection errors in one session end it; the counter is reset only
                    // in destroy.
                    if (lostConnetionCount >= 5) {
                        destroy(true);
                    }
                }
                if (data.i32Mode == 3 && data.i32CMDID == 3) {
                    cmdHandler.handleSynMsg(null, rspMsg);
                }
            }
            rspMsg.faultNo = errCode;
        } else if (device != null) {
            cmdHandler.handleSynMsg(null, rspMsg); // do notify
        }

        // Any notification, error or not, becomes the response when its mode and command ids equal
        // those of the pending command.
        synchronized (rspLock) {
            GoPlusCmdInfo pending = curCmd;
            if (pending != null) {
                if (pending.modeId == rspMsg.modeId && pending.cmdId == rspMsg.cmdId) {
                    curCmdRsp = rspMsg;
                }
            }
        }
    }

    /**
     * Ids run from 1 up to Integer.MAX_VALUE, then wrap to 0.
     */
    private int generateMsgId() {
        if (msgId >= Integer.MAX_VALUE) {
            msgId = 0;
        } else {
            msgId += 1;
        }
        return msgId;
    }

    /**
     * Does nothing when already torn down. It waits up to WAIT_RSP_TIMEOUT * 10, that is 50000 ms
     * in 100 ms steps, for the notify thread to leave its loop, unless it is called from that
     * thread.
     */
    public synchronized void destroy(boolean isDisconnect) {
        if (isDestroy) {
            return;
        }
        VLog.v(TAG, "goplus mgr destroy...");
        CamWrapper.getComWrapperInstance().removeDevMsgListener();
        int count = 0;
        msgId = 0;
        connectStatus = 1;
        lostConnetionCount = 0;
        curCmdRsp = null;
        curCmd = null;
        if (notifyHandleThread != null) {
            isStoppedHandleNotify = true;
            while (count < WAIT_RSP_TIMEOUT * 10) {
                if (isStoppedHandleNotifyDone || Thread.currentThread() == notifyHandleThread) break;
                VThreadUtil.sleep(100);
                count += 100;
            }
            notifyHandleThread = null;
        }
        if (notifyQueue != null) {
            notifyQueue.clear();
            notifyQueue = null;
        }
        CamWrapper.getComWrapperInstance().GPCamDisconnect();
        // CameraService is told before device is cleared, because the call needs the device.
        if (isDisconnect) {
            DalterexSDK.getModule(CameraService.class).deviceDisconnect(device);
        }
        device = null;
        isDestroy = true;
        VLog.v(TAG, "goplus mgr destroy done");
    }

}
