/*
 * Keeps the link to a connected camera alive and reports when it is lost. start picks a mechanism
 * from the device's devApiType: a socket shake handler that calls back into socketStopped, a
 * repeating HTTP mailbox-command timer, or both. Beside the HTTP timer a GPS polling timer runs
 * when the device passes both GPS support checks. The mail timer task and the socket callback both
 * end in cameraService.deviceDisconnect. curDevice, isRunning, the error counters and the static
 * pause flags are shared between the caller's thread and the two timer threads.
 */
package com.dalterex.app.core.modules.camera.service;

import androidx.collection.ArrayMap;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.api.RemoteOptor;
import com.dalterex.app.core.custom.impl.soc.GpsUtils;
import com.dalterex.app.core.custom.impl.soc.ISocketShakeHandler;
import com.dalterex.app.core.custom.impl.soc.allwin.AllWinTcpSocketShakeHandler;
import com.dalterex.app.core.custom.impl.soc.goplus.GoPlusCmd;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiTcpSocketServerShakeHandler;
import com.dalterex.app.core.custom.impl.soc.jieli.JieliMgr;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlCmdInfo;
import com.dalterex.app.core.custom.impl.soc.mstar.MStarUtils;
import com.dalterex.app.core.custom.impl.soc.nello.NelloMgr;
import com.dalterex.app.core.custom.impl.soc.nello.model.NelloCmdInfo;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtTcpSocketShakeHandler;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.transport.model.RspMsg;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳管理器
 */
public class HeartbeatMgr implements ISocketShakeHandler.socketMailListener {
    public static final String TAG = "HeartbeatMgr";
    /**
     * Prefix of a per-device persisted counter; the full key is this prefix plus devUuid plus
     * "_tagint".
     */
    public static final String MAIL_SOCKET_SUPPORT_CHECK_TIME_KEY = "MAIL_SOCKET_SUPPORT_CHECK_TIME";
    /**
     * Once the counter reaches this value, type-1 devices whose supportMailSocket is neither 1 nor
     * -1 get only the HTTP timer.
     */
    public static final int MAIL_SOCKET_SUPPORT_CHECK_TIME = 3;
    private boolean isRunning;//是否正在运行心跳
    /**
     * Static, so it is shared by every instance; while true the mail task returns without checking
     * and without counting an error.
     */
    public static boolean isPaused;//是否暂停发送心跳

    /**
     * Starts as true, so the GPS task does nothing until something sets this to false.
     */
    public static boolean isGpsPaused=true;//是否暂停接收gps

    private ISocketShakeHandler socketShakeHandler;
    /**
     * Used as both the first delay and the repeat period in ms, and read only when the timer is
     * created.
     */
    public static int MAIL_CHECK_PERIOD = 10000;
    public static int GPS_CHECK_PERIOD = 1000;

    /**
     * Number of consecutive failed checks that count as a disconnect; checkCmdMail sets it to 2 or
     * 3 on every check.
     */
    private int MAIL_CHECK_ERR = 3;
    private Timer httpMailTimer;
    private Timer gpsPosTimer;
    /**
     * Consecutive failure counters; _startHeartbeat resets both, and a successful check resets its
     * own counter.
     */
    private int gpsErrCount = 0;
    private int mailErrCount = 0;

    private Device curDevice;
    private CameraService cameraService;

    public HeartbeatMgr(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    /**
     * The same device (by equals) that is already running is left alone; any other device stops
     * the current one first.
     */
    public synchronized void start(Device dev) {
        if (this.curDevice != null) {
            if (this.curDevice.equals(dev) && isRunning) {
                //已经建立了心跳
                return;
            }
            stop(this.curDevice);
        }
        _startHeartbeat(dev);
    }

    /**
     * dev must be non-null, because devApiType is read straight away.
     */
    private void _startHeartbeat(Device dev) {
        this.curDevice = dev;
        isRunning = true;
        gpsErrCount = 0;
        mailErrCount = 0;
        // 设置心跳包, nvt,hisi,allwin使用tcp心跳
        if (curDevice.devApiType == 1) {
            final String key = MAIL_SOCKET_SUPPORT_CHECK_TIME_KEY + curDevice.devUuid + "_tagint";
            int superSupportCount = VParams.getParam(key,0);
            // Socket only, with no HTTP timer, so only socketStopped can report a loss.
            if(curDevice.supportMailSocket==1) {
                socketShakeHandler = new NvtTcpSocketShakeHandler();
                socketShakeHandler.start(curDevice, this);
            } else if(superSupportCount>=MAIL_SOCKET_SUPPORT_CHECK_TIME && curDevice.supportMailSocket!=-1) { //已尝试3次socket心跳,只使用http心跳包
                startHttpTimer();
            } else {
                // Example: the first three starts raise the counter 0→1→2→3 and each run both the
                // socket and the HTTP timer; from the fourth start the count is 3 and only HTTP
                // runs. When supportMailSocket is -1 this branch runs every time.
                superSupportCount++;
                VParams.setParam(key, superSupportCount);
                startHttpTimer();
                socketShakeHandler = new NvtTcpSocketShakeHandler();
                socketShakeHandler.start(curDevice, this);
            }
        } else if (curDevice.devApiType == 3) {
            // Type 3 always runs the socket handler together with the HTTP timer; type 6 runs the
            // socket handler alone.
            socketShakeHandler = new HisiTcpSocketServerShakeHandler();
            socketShakeHandler.start(curDevice, this);
            startHttpTimer();
        } else if (curDevice.devApiType == 6) {
            socketShakeHandler = new AllWinTcpSocketShakeHandler();
            socketShakeHandler.start(curDevice, this);
        } else {//其它型号使用http心跳包
            startHttpTimer();
        }
    }

    /**
     * stop is given curDevice itself, so its guard always passes and isRunning is cleared; start
     * then rebuilds the heartbeat even for the same device.
     */
    public void restart(Device dev) {
        stop(this.curDevice);
        start(dev);
    }

    /**
     * Compares by reference, not equals: a stop for a device other than the current one is
     * ignored. curDevice is kept after stopping.
     */
    public void stop(Device dev) {
        if (this.curDevice != null && this.curDevice != dev) {
            return;
        }
        if (isRunning) {
            if (socketShakeHandler != null) {
                socketShakeHandler.stoped();
                socketShakeHandler = null;

            }
            // Safe to call when only a socket ran, because stopHttpTimer skips timers that are
            // null.
            stopHttpTimer();
            isRunning = false;
        }
    }

    public synchronized void destroy() {
        if (this.curDevice != null) {
            stop(this.curDevice);
        }
    }

    /**
     * Returns true when the last response has faultNo 0. The device type is read from curDevice,
     * and the only caller passes curDevice.
     */
    private boolean checkCmdMail(Device dev) {
        boolean result = false;
        RspMsg rspMsg;
        if (curDevice.devApiType == 7) {
            // Types 7, 5 and 4 disconnect after 2 consecutive failures, all others after 3; for
            // example, at a 10000 ms period a type-4 device is dropped on its second failed check,
            // about 20 s in.
            MAIL_CHECK_ERR = 2;
            rspMsg = GoPlusCmd.getDevStatus(true);
        } else if (curDevice.devApiType == 5) {
            MAIL_CHECK_ERR = 2;
            NelloCmdInfo cmdInfo = NelloCmdInfo.makeCmdInfo(286331153);
            rspMsg = NelloMgr.getInstance().sendCmd(cmdInfo);
        } else if (curDevice.devApiType == 4) {
            MAIL_CHECK_ERR = 2;
            JlCmdInfo cmdInfo = JlCmdInfo.makeSettingCmd("CTP_KEEP_ALIVE", new ArrayMap<String, String>());
            rspMsg = JieliMgr.getInstance().sendCmd(cmdInfo);
        } else {
            // Sends three mailbox commands 3 s apart, blocking the timer thread, and only the
            // third response is judged.
            MAIL_CHECK_ERR = 3;
            RemoteOptor.synSendCtrlCmd(dev, AbsApi.Basic_Msg_MailBox, null);
            VThreadUtil.sleep(3000L);
            RemoteOptor.synSendCtrlCmd(dev, AbsApi.Basic_Msg_MailBox_2, null);
            VThreadUtil.sleep(3000L);
            rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.Basic_Msg_MailBox_3, null);
            // For type 2 the SD-card query response replaces the mailbox result, unless the card
            // is formatting; then the third mailbox response stands.
            if (curDevice.devApiType == 2) {//多发一条查SD卡状态的命令
                VThreadUtil.sleep(1000L);
                if (!dev.status.sdcardFormatting) {
                    rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SDCARD_STATUS_QUERY, null);
                }
            }
        }
        result = (rspMsg.faultNo == 0);
        return result;
    }

    private void startHttpTimer() {
        // The null checks mean repeated calls add no second timer.
        if (httpMailTimer == null) {
            httpMailTimer = new Timer("HeartbeatMgr");
            httpMailTimer.schedule(new CmdMailTimerTask(), MAIL_CHECK_PERIOD, MAIL_CHECK_PERIOD);
        }
        // Runs only when both GpsUtils and MStarUtils accept the device; it first runs at once,
        // then every GPS_CHECK_PERIOD ms.
        if(gpsPosTimer == null && GpsUtils.isSupportGpsVideo(curDevice, false) && MStarUtils.isSupportMstarPreviewGps(curDevice)) {
            gpsPosTimer = new Timer("HttpGpsPosition");
            gpsPosTimer.schedule(new GpsPosTimerTask(), 0, GPS_CHECK_PERIOD);
        }
    }

    private void stopHttpTimer() {
        if (httpMailTimer != null) {
            // A cancelled java.util.Timer cannot be scheduled again, so the fields are set to null
            // and startHttpTimer creates fresh timers.
            httpMailTimer.cancel();
            httpMailTimer = null;
        }
        if (gpsPosTimer != null) {
            gpsPosTimer.cancel();
            gpsPosTimer = null;
        }
    }

    @Override
    public void socketStopped(int why) {
        // Only reason -1 counts as a loss; other values are ignored. isRunning and the socket
        // handler are left as they are.
        if (why == -1) {
            stopHttpTimer();
            cameraService.deviceDisconnect(curDevice);
        }
    }

    private class CmdMailTimerTask extends TimerTask {
        @Override
        public void run() {
            if (!isRunning) {
                return;
            }
            if (isPaused) {
                return;
            }
            if (checkCmdMail(curDevice)) {
                mailErrCount = 0;
            } else if (++mailErrCount >= MAIL_CHECK_ERR) {
                mailErrCount = 0;
                // Cancelling from inside the task lets this run finish but stops all later runs.
                stopHttpTimer();
                cameraService.deviceDisconnect(curDevice);
            }
        }
    }


    private class GpsPosTimerTask extends TimerTask {
        @Override
        public void run() {
            if (!isRunning) {
                return;
            }
            if (isGpsPaused) {
                return;
            }
            RspMsg rsp = RemoteOptor.synSendCtrlCmd(curDevice, AbsApi.DEV_GET_REALTIME_GPS_POS);
            // The count only rises while it is at most 10, so the twelfth failure in a row (count
            // 11) cancels the GPS timer, about 12 s at 1000 ms. This never disconnects the device.
            if (!rsp.isExecedAndSuccess()) {
                if (gpsErrCount > 10) {
                    if (gpsPosTimer != null) {
                        gpsPosTimer.cancel();
                        gpsPosTimer = null;
                    }
                    VLog.e(TAG, "this device is not support preview gps ,timer canceled.");
                } else {
                    gpsErrCount += 1;
                }
            } else {
                gpsErrCount = 0;
            }
        }
    }
}
