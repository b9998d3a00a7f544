/*
 * Sends a control command to a device synchronously and always returns a response, never null.
 * synSendCtrlCmd drops NVT commands the camera does not list, picks the module handler and
 * throttles requests through the shared lastRequestTime. It then calls sendCtrlCmd, which asks the
 * handler for the device command and payload, picks the HTTP method and sends over the command
 * transport. A shared lock serialises sends for devices that cannot take parallel commands. The
 * response then goes back to the handler.
 */
package com.dalterex.app.core.custom.api;

import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtUtils;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.ErrCode;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.transport.ITransport;
import com.dalterex.libs.transport.constant.NetworkContast;
import com.dalterex.libs.transport.model.HttpSendMsg;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.Terminal;

import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends control commands to a device.
 */
public class RemoteOptor {

	private static final String TAG = "RemoteOptor";
	/**
	 * Milliseconds.
	 */
	private static final long REQUEST_INTERVAL = 100;
	private static long lastRequestTime;
	private static ReentrantLock cmdSendLock = new ReentrantLock();

	public static RspMsg synSendCtrlCmd(Device dev,AbsApi cmd){
		return synSendCtrlCmd(dev, cmd, null, null);
	}
	
	public static RspMsg synSendCtrlCmd(Device dev,AbsApi cmd,Object param){
		return synSendCtrlCmd(dev, cmd, param, null);
	}
	
	public static RspMsg synSendCtrlCmd(Device dev,AbsApi sendCmd,Object param,IMsgHandler handler){
		if(dev == null){
			RspMsg rsp = new RspMsg();
			rsp.faultNo = -1;
			return rsp;
		}
		if (dev.devApiType == Terminal.DEV_API_TYPE_NVT) { 
			final String cmdStr = NvtUtils.getRealSimpleCmd(sendCmd, dev);
  			// An NVT command is skipped with faultNo 0 when it is missing from supportCmdSet and
  			// either is empty or the set is non-empty and the command is not "3002". Example: with
  			// an empty set, "3001" is sent. With the set {"3001"}, "3016" is skipped.
  			if((StringUtils.isEmpty(cmdStr)||(CameraService.supportCmdSet.size()>0 && !cmdStr.equals("3002"))) && !CameraService.supportCmdSet.contains(cmdStr)){
  				RspMsg rsp = new RspMsg();
  				rsp.faultNo = 0;
  				VLog.v(TAG, "nvt cmd not support for api:"+sendCmd.name());
  				VLog.v(TAG, "nvt cmd not support for final key:"+cmdStr +",cmd.nvtCmd :"+sendCmd.nvtCmd);
  				return rsp;
  			}
		}
		HttpSendMsg smsg = new HttpSendMsg(dev);
        smsg.sendCmd = sendCmd;
        // A handler passed in by the caller takes the place of the lookup by the command's module.
        if (handler == null) {
        	handler = ApiHandlerAdapter.getInstance()
        				.getMsgHandler(sendCmd.module,
        						dev.devApiType);
		}
		RspMsg rsp = null;
		try {
			VLog.v(TAG, "----\n[CMD]"+sendCmd.name()+"\n[PARAM]"+param);
			// Sleeps whenever no time is recorded or the recorded time is under 100 ms old, and
			// records the time only after such a sleep. Example: the first call sleeps and records
			// t. A call at t+50 sleeps again. A call at t+500 neither sleeps nor updates t.
			if(System.currentTimeMillis() - lastRequestTime < REQUEST_INTERVAL
					|| lastRequestTime == 0) {
				TimeUtils.sleep(REQUEST_INTERVAL);
				lastRequestTime = System.currentTimeMillis();
			}
			rsp = sendCtrlCmd(dev,dev.getTransportLayer(Device.CMD_TP),handler,smsg,param);
		} catch (Throwable e) {
			VLog.e(TAG, e);
			rsp = new RspMsg();
			rsp.faultNo = ErrCode.TRANSPORT_LAYER_ERR;
			return rsp;
		}
		rsp.device = dev;
		// session error reported by the device
		if(rsp.faultNo == ErrCode.LOGIN_SESSION_ERROR) {
			VLog.v(TAG, "session\u9519\u8bef");
			EventBus.getDefault().post(new CameraEBusMsg<>(CameraEBusMsg.DEVICE_SESSION_TIMEOUT,dev));
		}
		if (handler != null) {
			try {
				handler.handleSynMsg(sendCmd,rsp);
			} catch (Throwable e) {
				VLog.e(
						TAG,
						""+rsp.dataStr, e);
			}
		}
		return rsp;
	}
	private static RspMsg sendCtrlCmd(Device dev,ITransport tp,IMsgHandler handler,HttpSendMsg smsg,Object param){
		RspMsg rsp = null;
		// When there is no handler or the device command is empty, nothing is sent and a default
		// RspMsg is returned.
		if(handler==null){
			rsp= new RspMsg();
			return rsp;
		}
        String finalCmd = handler.getRealCmd((AbsApi) smsg.sendCmd, dev);
        if (StringUtils.isEmpty(finalCmd)) {
			rsp= new RspMsg();
			return rsp;
		}
        smsg.sendCmdStr = finalCmd;
        // AllWin uses GET only for commands containing "getdeviceinfo" and POST for all others.
        if(dev.devApiType == Terminal.DEV_API_TYPE_ALLWIN) {
        	if(finalCmd.contains("getdeviceinfo")) {
        		smsg.httpMethod = NetworkContast.HTTP_METHOD_GET;
        	} else {
                smsg.httpMethod = NetworkContast.HTTP_METHOD_POST;
        	}
        }else {
        	smsg.httpMethod = ApiHandlerAdapter.getInstance().getCmdHttpMethod(smsg.device.devApiType);
        }
        // paramObj and sendCmdStr are set before getSendCmdDetail, which receives smsg and can
        // read them when building the payload.
        smsg.paramObj = param;
        smsg.payloadStr = handler.getSendCmdDetail((AbsApi) smsg.sendCmd, smsg);
        // The lock is taken only for devices that do not support sending commands on several
        // threads.
        if(!AppLib.getInstance().funcMgr.getDevFunctions(dev).isSupportMutilThreadCmdSend()) {
        	cmdSendLock.lock();
        }
    	try {
			rsp= tp.sendSynCmd(smsg);
	    } catch (Exception e) {
			VLog.e(TAG, e);
	   }finally {
		   // The check avoids unlocking a lock this call never took.
		   if(cmdSendLock.isHeldByCurrentThread()) {
			   cmdSendLock.unlock();
		   }
	   }
		// A transport exception or a null result becomes TRANSPORT_LAYER_ERR.
		if (rsp == null) {
			rsp = new RspMsg();
			rsp.faultNo = ErrCode.TRANSPORT_LAYER_ERR;
		}
		return rsp;
	}

}
