/*
 * Manages one command connection to a camera device through the library's DeviceClient. It
 * connects, sends blocking GET/PUT commands, passes device notifications to a message handler, and
 * opens and closes the realtime video stream. Notifications arrive in onNotify and are queued. A
 * worker thread named handle_cmd_notify handles them one at a time and either completes the
 * pending command or forwards the message to cmdHandler. sendCmd and handleNotifyInfo share curCmd
 * and curCmdRsp: sendCmd publishes the command, then polls until the worker stores a response with
 * the same topic. initNewConnect must succeed before commands or the stream are used, and destroy,
 * which some connection states also trigger, tears everything down.
 */
package com.dalterex.app.core.custom.impl.soc.jieli;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.custom.api.ApiHandlerAdapter;
import com.dalterex.app.core.custom.api.IMsgHandler;
import com.dalterex.app.core.custom.impl.soc.jieli.model.DeviceDesc;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlCmdInfo;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlPreviewInfo;
import com.dalterex.app.core.custom.impl.soc.jieli.model.JlRspMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.SystemUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VRunnable;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.utils.demuxer.IDemuxer;
import com.dalterex.libs.transport.model.Terminal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class JieliMgr implements OnNotifyListener, OnConnectStateListener {

    public static final String TAG = "JieliMgr";
    private static JieliMgr instance;
    private IMsgHandler cmdHandler;
    public DeviceClient client;
    /**
     * Connection state as last reported to onStateChanged. The code treats 0 as connected, 2 as
     * connecting and 1 as not connected, and destroy resets it to 1.
     */
    private int connectStatus = 1;//连接状态
    /**
     * Milliseconds allowed for the connection to come up, both in initNewConnect and while sendCmd
     * waits out a connecting state.
     */
    private static final int WAIT_RSP_TIMEOUT = 5000;

    /**
     * Last id handed out by generateMsgId; it is also copied into every response built from a
     * notification.
     */
    private int msgId = 0;

    /**
     * Device that routed messages are attributed to. While it is null, notifications that are not
     * command replies are buffered in remainRspMsgList until updateDevice supplies one.
     */
    private Device device;

    /**
     * Command currently waiting in sendCmd; the worker thread compares each notification topic
     * against it.
     */
    private JlCmdInfo curCmd;
    /**
     * Response for curCmd, written by the worker thread and read by the polling loop in sendCmd.
     * It is matched by topic only, not by msgId.
     */
    private JlRspMsg curCmdRsp;

    /**
     * Lazily creates the shared manager with double-checked locking, so all callers use the same
     * client and state.
     */
    public static JieliMgr getInstance() {
        if (instance == null) {
            synchronized (JieliMgr.class) {
                if (instance == null) {
                    instance = new JieliMgr();
                }
            }
        }
        return instance;
    }

    /**
     * 启动连接
     *
     * @return 是否启动连接成功
     */
    public synchronized boolean initNewConnect() {
        // Tearing down first lets this method be called again to reconnect without keeping the old
        // client, queue or worker thread.
        destroy();
        boolean result = false;
        // The camera service's current device is adopted only when it reports itself connected;
        // otherwise device stays null after destroy and notifications are buffered.
        Device curDevice = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        if(curDevice != null && curDevice.isConnected()){
            this.device = curDevice;
        }
        // The queue must exist before the client is created, because onNotify drops anything that
        // arrives while it is null.
        notifyQueue = new LinkedBlockingQueue<>();
        client = new DeviceClient(AppLib.getInstance().appContext, 0);
        client.registerNotifyListener(this);
        client.registerConnectStateListener(this);
        client.create("192.168.1.1", 3333);
        // Polls every 300 ms until the client reports connected, the client is gone, or 5000 ms
        // pass; a link that comes up after 900 ms ends the loop on the third check.
        int curTimeout = 0;
        while (true) {
            VThreadUtil.sleep(300);
            curTimeout += 300;
            if (!(client != null && !client.isConnected() && curTimeout < WAIT_RSP_TIMEOUT))
                break;
        }

        // connectStatus is set from onStateChanged. A failure state there calls destroy, which
        // resets it to 1, so any other value here counts as a started connection.
        if (connectStatus != 1) {
            result = true;
            // Shared, empty send callback; command results are taken from notifications rather
            // than from this callback.
            this.sendResponse = new SendResponse() {
                @Override
                public void onResponse(Integer type) {

                }
            };
            // The handler is looked up once and kept across reconnects, since destroy does not
            // clear it.
            if (this.cmdHandler == null) {
                this.cmdHandler = ApiHandlerAdapter.getInstance().getMsgHandler(ApiHandlerAdapter.BASIC_MODULE, Terminal.DEV_API_TYPE_JIELI);
            }
            this.isStoppedHandleNotify = false;
            // The worker drains notifyQueue in order and sleeps 20 ms when it is empty, until
            // destroy sets isStoppedHandleNotify. Exceptions are logged per item, so one bad
            // notification does not end the loop.
            this.notifyHandleThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    VLog.v(TAG, "notifyHandleThread start...");
                    isStoppedHandleNotifyDone = false;
                    while (!isStoppedHandleNotify) {
                        try {
                            NotifyInfo data = notifyQueue.poll();
                            if (data != null) {
                                handleNotifyInfo(data);
                            } else {
                                VThreadUtil.sleep(20);
                            }
                        } catch (Exception e) {
                            VLog.e(TAG, e.getMessage(), e);
                        }
                    }
                    // destroy waits for this flag before it drops the thread reference.
                    isStoppedHandleNotifyDone = true;
                    VLog.v(TAG, "notifyHandleThread exist");
                }
            }, "handle_cmd_notify");
            notifyHandleThread.start();
        }
        result = connectStatus != 1 || result;
        return result;
    }

    /**
     * 更新Device
     *
     * @param device
     */
    public synchronized void updateDevice(Device device) {
        if (device == null) {
            return;
        }
        VLog.v(TAG, "update device :" + device.deviceName + "，uuid:" + device.devUuid);
        // The device is replaced only when none is held or the uuid differs, so repeated calls
        // with the same device keep the existing object.
        if (this.device == null || (this.device != null && !this.device.devUuid.equals(device.devUuid))) {
            this.device = device;
        }
        VLog.v(TAG, "handle mail msg :" + remainRspMsgList.size());
        // Notifications that arrived while no device was known are now delivered as mail messages,
        // in arrival order, and removed from the buffer.
        if (remainRspMsgList.size() > 0) {
            Iterator<JlRspMsg> itr = remainRspMsgList.iterator();
            while (itr.hasNext()) {
                JlRspMsg data = itr.next();
                itr.remove();
                cmdHandler.handleMailMsg(this.device, data.topic, data);
            }
        }
    }

    private SendResponse sendResponse;

    /**
     * Sends one command and blocks until a response with the same topic arrives or the topic's
     * timeout ends. It is synchronized, so only one command is outstanding at a time and
     * curCmd/curCmdRsp belong to it.
     */
    public synchronized JlRspMsg sendCmd(JlCmdInfo jlCmd) {
        // Calling from these threads is only logged, not prevented. On handle_cmd_notify the wait
        // cannot be answered, because that thread is the one that fills curCmdRsp.
        if (SystemUtils.isInMainThread()) {
            VLog.e(TAG, "ERROR run on main thread" + jlCmd.toString());
        } else{
            if(Thread.currentThread().getName().equals("handle_cmd_notify")){
                VLog.e(TAG, "ERROR run on msg handle thread" + jlCmd.toString());
            }
        }
        // A command with no topic is answered at once with a default response and is never sent.
        if (StringUtils.isEmpty(jlCmd.cmdInfo.getTopic())) {
            VLog.v(TAG, "unsupported topic");
            return new JlRspMsg();
        }
        JlRspMsg errorCodeMsg = null;
        long curTimeout = 0;
        // Response wait in ms is 3000 by default, 15000 for formatting and media file lists, and
        // 8000 for capture, app access and stream opening.
        int timeoutMax = 3000;
        if ("FORMAT".equals(jlCmd.cmdInfo.getTopic()) ||
                "BEHIND_MEDIA_FILES_LIST".equals(jlCmd.cmdInfo.getTopic()) ||
                "FORWARD_MEDIA_FILES_LIST".equals(jlCmd.cmdInfo.getTopic())) {
            timeoutMax = 15000;
        }else if("PHOTO_CTRL".equals(jlCmd.cmdInfo.getTopic()) ||
                "VIDEO_CTRL".equals(jlCmd.cmdInfo.getTopic()) ||
                "APP_ACCESS".equals(jlCmd.cmdInfo.getTopic()) ||
                "OPEN_RT_STREAM".equals(jlCmd.cmdInfo.getTopic()) ||
                "OPEN_PULL_RT_STREAM".equals(jlCmd.cmdInfo.getTopic())){
            timeoutMax = 8000;
        }
        //正在连接时，等待连接完成后再发送cmd
        while (connectStatus == 2 && curTimeout < WAIT_RSP_TIMEOUT) {
            VThreadUtil.sleep(300);
            curTimeout += 300;
        }
        // Any status other than connected (0) after the wait, including one still at 2 after 5000
        // ms, returns faultNo -1 without sending.
        if (connectStatus != 0) {
            errorCodeMsg = new JlRspMsg();
            errorCodeMsg.faultNo = -1;
            return errorCodeMsg;
        }

        // curCmd must be set before sending, so that a fast reply is recognised by
        // handleNotifyInfo as this command's response.
        jlCmd.msgId = generateMsgId();
        curCmd = jlCmd;
        // The operation selects the client call and the cast: GET is sent as a RequestCmd and PUT
        // as a SettingCmd. Any other operation sends nothing and ends in the timeout response
        // below.
        if (jlCmd.cmdInfo.getOperation().equals("GET")) {
            VLog.v(TAG, "[START CMD][GET]" + jlCmd.toString());
            client.tryToGet((RequestCmd) jlCmd.cmdInfo, sendResponse);
        } else if (jlCmd.cmdInfo.getOperation().equals("PUT")) {
            VLog.v(TAG, "[START CMD][PUT]" + jlCmd.toString());
            ArrayMap<String, String> params = jlCmd.cmdInfo.getParams();
            if (params != null && params.size() > 0) {
                // Parameters are only logged, in the form [PARAM]:|key:value|...|, before the
                // setting is sent.
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append("[PARAM]:|");
                int size = params.size();
                for (int i = 0; i < size; i++) {
                    strBuilder.append(params.keyAt(i));
                    strBuilder.append(":");
                    strBuilder.append(params.valueAt(i));
                    strBuilder.append("|");
                }
                VLog.d(TAG, strBuilder.toString());
            }
            client.tryToPut((SettingCmd) jlCmd.cmdInfo, sendResponse);
        }
        // Polls every 10 ms. With the default 3000 ms, the loop checks 301 times and exits with
        // curTimeout at 3010 when nothing matches.
        curTimeout = 0;
        while (curTimeout <= timeoutMax) {
            if (checkRspBack(jlCmd)) {
                break;
            }
            VThreadUtil.sleep(10);
            curTimeout += 10;
        }
        // On timeout, a response with faultNo 4120 and the command's topic is stored, so the
        // caller always receives a non-null message.
        if (curTimeout > timeoutMax) {
            this.curCmdRsp = new JlRspMsg();
            this.curCmdRsp.topic = jlCmd.cmdInfo.getTopic();
            this.curCmdRsp.msgId = this.msgId;
            this.curCmdRsp.faultNo = 4120;
            VLog.e(TAG, "[TIMEOUT] " + this.curCmdRsp.topic);
        }

        errorCodeMsg = curCmdRsp;
        VLog.v(TAG, "[END CMD]errCode:" + errorCodeMsg.faultNo + "," + jlCmd.toString());

        // Clearing both fields ends the exchange, so later notifications with this topic take the
        // mail path instead.
        curCmd = null;
        curCmdRsp = null;
        return errorCodeMsg;
    }

    /**
     * True once the worker has stored a response whose topic equals the command's; error
     * notifications count too.
     */
    private boolean checkRspBack(JlCmdInfo jlCmd) {
        return curCmdRsp != null && curCmdRsp.topic.equals(jlCmd.cmdInfo.getTopic());
    }

    /**
     * Responses received while no device was set; updateDevice drains this list and destroy clears
     * it.
     */
    private List<JlRspMsg> remainRspMsgList = Collections.synchronizedList(new ArrayList<JlRspMsg>());
    private Thread notifyHandleThread;
    private boolean isStoppedHandleNotify = false;
    private boolean isStoppedHandleNotifyDone = true;
    private LinkedBlockingQueue<NotifyInfo> notifyQueue;

    @Override
    public void onNotify(NotifyInfo data) {
        if(data != null && notifyQueue != null) {
            // Keep-alive notifications are kept out of the log but are still queued.
            if (!"CTP_KEEP_ALIVE".equals(data.getTopic())) {
                Log.v(TAG, "REV Notify and add to queue =" + data.getTopic());
            }
            notifyQueue.add(data);
        }
    }

    /**
     * Builds a response from the notification and routes it. Errors set faultNo to -1 and may
     * reset device state. Successful replies to the pending command go to handleSynMsg, and others
     * go to handleMailMsg or, with no device, to the buffer.
     */
    private void handleNotifyInfo(NotifyInfo data) {
        if (!"CTP_KEEP_ALIVE".equals(data.getTopic())) {
            VLog.v(TAG, "Device Notify=" + data);
        }
        String topic = data.getTopic();
        if (StringUtils.isEmpty(topic)) {
            return;
        }
        JlRspMsg rspMsg = new JlRspMsg();
        rspMsg.topic = topic;
        rspMsg.msgId = msgId;
        rspMsg.data = data;
        rspMsg.device = device;
        if (data.getErrorType() != 0) {
            rspMsg.faultNo = -1;
            if(this.device != null){
                // Error types 15 and 16 clear the camera number options. Otherwise a failed
                // MULTI_COVER_FIGURE closes the thumbnail reader and restarts the thumbnail cycle
                // on its own runnable, off the worker thread.
                if (data.getErrorType() == 15 || data.getErrorType() == 16) {
                    this.device.params.camNumOptions = null;
                } else if(topic.equals("MULTI_COVER_FIGURE")){
                    closeVideoThumbnail();
                    new VRunnable("cycle_thumb"){
                        @Override
                        public void vrun() {
                            ((JieLiDevApiSender)DalterexSDK.getModule(CameraService.class).cmdSender).requestVideoThumbsCycle();
                        }
                    }.start();
                }
            }
        } else {
            // The topic is matched against curCmd. The synchronous handler is called only while a
            // device is set, and it is passed no device.
            if(curCmd != null && curCmd.cmdInfo.getTopic().equals(topic)) {
                if (this.device != null) {
                    cmdHandler.handleSynMsg(null, rspMsg);
                }
            } else{
                if(device != null){
                    cmdHandler.handleMailMsg(this.device, topic, rspMsg);
                }else{
                    remainRspMsgList.add(rspMsg);
                }
            }
        }
        // Done last, and for error replies too, so sendCmd wakes for either outcome and sees
        // faultNo -1 on failure.
        if(curCmd != null && curCmd.cmdInfo.getTopic().equals(topic)){
            this.curCmdRsp = rspMsg;
        }
    }

    /**
     * Encode type and fps attached to outgoing frames; they keep these defaults until startRTS
     * reads the device's answer.
     */
    private int curEncodeType = 1;
    private int curFps = 30;
    /**
     * Stream callbacks. Video frames go to simpleDemuxDataListener tagged with curEncodeType and
     * curFps, and audio is dropped. An error closes the stream on a separate runnable, since
     * stopRTS blocks while it sends a command.
     */
    private OnRealTimeListener onRealTimeListener = new OnRealTimeListener() {
        @Override
        public void onVideo(int data, int type, byte[] buf, long pts, long dts) {
            if(simpleDemuxDataListener != null){
                simpleDemuxDataListener.onVideo(curEncodeType, buf, pts, dts, curFps);
            }
        }

        @Override
        public void onAudio(int data, int type, byte[] buf, long pts, long dts) {
        }

        @Override
        public void onStateChanged(int state) {
            Log.v(TAG, "video onStateChanged:" + state);
        }

        @Override
        public void onError(int type, String msg) {
            Log.v(TAG, "video onError:" + type + ",msg:" + msg);
            new VRunnable("stopRTS_runnable"){
                @Override
                public void vrun() {
                    stopRTS();
                }
            }.start();
        }
    };

    @Override
    public void onStateChanged(Integer state) {
        VLog.v(TAG, "jieli device status :"+state);
        connectStatus = state;
        if (state == -1 || state == 1
                || state == 3 || state == 4) {
            destroy();
        }
    }

    public RemoteFile curRemoteForThumb;

    public boolean isUseThumbUtils = false;
    private VideoThumbnail mVideoThumbnail;

    /**
     * An existing reader that is not receiving is closed and handed back for reuse. When none
     * exists, or the current one is still receiving, a new one is created.
     */
    public VideoThumbnail getmVideoThumbnail() {
        if (mVideoThumbnail != null && !mVideoThumbnail.isReceiving()) {
            mVideoThumbnail.close();
        } else {
            mVideoThumbnail = new VideoThumbnail();
        }
        return mVideoThumbnail;
    }

    public void closeVideoThumbnail(){
        if(mVideoThumbnail != null){
            mVideoThumbnail.close();
            VLog.v(TAG, "close video thumbnail uitl.");
        }
    }

    public DeviceDesc deviceDesc;

    public IDemuxer.SimpleDemuxDataListener simpleDemuxDataListener;

    /**
     * Opens the local stream, then asks the device to start sending. It requires deviceDesc, a
     * device and a status other than 1; otherwise it returns faultNo -1.
     */
    public JlRspMsg startRTS() {
        VLog.v(TAG, "start RTS...");
        JlRspMsg rspMsg = new JlRspMsg();
        if(deviceDesc == null
                || connectStatus == 1
                || device == null){
            rspMsg.faultNo = -1;
            return rspMsg;
        }
        JlPreviewInfo previewInfo = JieliUtils.getPreviewInfo(device, deviceDesc);
        int encodeType = previewInfo.encodeType;
        int netMode = previewInfo.netMode;
        int camera = previewInfo.camera;
        int[] resolution = JieliUtils.getRtsResolution(previewInfo.videoLevel);
        // Port by mode: netMode 0 uses 2229 for either camera. Otherwise the port is 2224, or 2225
        // with the pull command when camera is 2.
        int rstStreamPort = netMode == 0 ? 2229 : 2224;
        String rtsCmd = "OPEN_RT_STREAM";
        if (camera == 2) {
            rtsCmd = "OPEN_PULL_RT_STREAM";
            rstStreamPort = netMode == 0 ? 2229 : 2225;
        }
        realtimeStream = new RealtimeStream(netMode);
        realtimeStream.registerStreamListener(onRealTimeListener);
        // In mode 0 the stream is bound to the client's address and given 500 ms before the open
        // command is sent.
        if (netMode == 0) {
            realtimeStream.create(rstStreamPort, client.getAddress());
        } else {
            realtimeStream.create(rstStreamPort);
        }
        if (netMode == 0) {
            VThreadUtil.sleep(500);
        }
        int w = resolution[0];
        int h = resolution[1];
        // Requests the format and size from the preview settings at a fixed 30 fps; the device's
        // reply may differ, and the reply is what gets applied.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("format", String.valueOf(encodeType));
        params.put("w", String.valueOf(w));
        params.put("h", String.valueOf(h));
        params.put("fps", String.valueOf(30));
        JlCmdInfo startRtsCmd = JlCmdInfo.makeSettingCmd(rtsCmd, params);
        rspMsg = getInstance().sendCmd(startRtsCmd);
        // The returned format, size and fps are applied only on success. Resolution is set only
        // for format 0, and curFps/curEncodeType change what the video callback reports.
        if (rspMsg.isSuccess()) {
            ArrayMap<String, String> codeParams = rspMsg.data.getParams();
            int format = JieliUtils.getIntParam(codeParams, "format");
            curEncodeType = format;
            int height = JieliUtils.getIntParam(codeParams, "h");
            int width = JieliUtils.getIntParam(codeParams, "w");
            int fps = JieliUtils.getIntParam(codeParams, "fps");
            JieliUtils.getIntParam(codeParams, "rate", 8000);
            if (format == 0) {
                realtimeStream.setResolution(width, height);
            }
            realtimeStream.setFrameRate(fps);
            curFps = fps;
            realtimeStream.setSoTimeout(5000);
            realtimeStream.useDeviceTimestamp(false);//是否使用设备时间戳
            realtimeStream.setMute(true);
        }
        VLog.v(TAG, "start RTS end.");
        return rspMsg;
    }

    /**
     * Sends the close command, ignores its result, then releases the local stream; without a
     * device, only the local stream is released. Every path returns a new default response.
     */
    public JlRspMsg stopRTS() {
        if (device == null) {
            if (realtimeStream != null) {
                realtimeStream.unregisterStreamListener(onRealTimeListener);
                realtimeStream.close();
                realtimeStream.release();
                realtimeStream = null;
            }
            return new JlRspMsg();
        }
        VLog.v(TAG, "stop RTS start...");
        String rtsCmd = "CLOSE_PULL_RT_STREAM";
        // camNumIndex 0 closes the normal stream; any other index closes the pull stream.
        if (device.params.camNumIndex == 0) {
            rtsCmd = "CLOSE_RT_STREAM";
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("status", "1");
        JlCmdInfo closeRtsCmd = JlCmdInfo.makeSettingCmd(rtsCmd, params);
        sendCmd(closeRtsCmd);

        if (realtimeStream != null) {
            realtimeStream.unregisterStreamListener(onRealTimeListener);
            realtimeStream.close();
            realtimeStream.release();
            realtimeStream = null;
        }
        VLog.v(TAG, "stop RTS end");
        return new JlRspMsg();
    }

    private RealtimeStream realtimeStream;

    /**
     * Increments the id and wraps to 0 at Integer.MAX_VALUE; after destroy the first id is 1.
     */
    private int generateMsgId() {
        if (msgId >= Integer.MAX_VALUE) {
            msgId = 0;
        } else {
            msgId++;
        }
        return msgId;
    }

    /**
     * Resets command state, stops the worker thread, empties the queue, and releases the client,
     * the device and the thumbnail reader. It shares the instance lock with sendCmd and
     * initNewConnect.
     */
    public synchronized void destroy() {
        VLog.v(TAG, "jieli mgr destroy");
        this.msgId = 0;
        connectStatus = 1;
        this.curCmdRsp = null;
        this.curCmd = null;
        remainRspMsgList.clear();
        if(notifyHandleThread != null){
            isStoppedHandleNotify = true;
            int curTimeout = 0;
            // Waits in 100 ms steps, up to 50 s, for the worker to see the stop flag before its
            // reference is dropped.
            while (curTimeout<50000 && !isStoppedHandleNotifyDone){
                VThreadUtil.sleep(100);
                curTimeout += 100;
            }
            notifyHandleThread = null;
        }
        if(notifyQueue != null){
            notifyQueue.clear();
            // With the queue null, onNotify discards late notifications.
            notifyQueue = null;
        }
        if (client != null) {
            client.unregisterNotifyListener(this);
            client.unregisterConnectStateListener(this);
            client.release();
            client = null;
        }
        device = null;
        if(mVideoThumbnail != null){
            mVideoThumbnail.close();
            mVideoThumbnail.release();
            mVideoThumbnail = null;
        }

        this.simpleDemuxDataListener = null;
        VLog.v(TAG, "jieli mgr destroy done");
    }
}
