package com.dalterex.app.core.custom.api;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

/**
 * Handles the commands and messages of one device module.
 */
public interface IMsgHandler {
	/**
	 * Handles a message pushed by the device.
	 */
	public void handleMailMsg(Device dev,Object msg,Object data);
	/**
	 * Handles the response of a synchronous command.
	 */
	public void handleSynMsg(AbsApi api,RspMsg rsp);
	/**
	 * Returns the device specific command for the api.
	 */
	public String getRealCmd(AbsApi api,Device device);

	/** Returns the payload sent with the api command. */
	public String getSendCmdDetail(AbsApi api, SendMsg outMsg);
}
