/*
 * Maps the numeric event ids found in pushed device messages to the kinds of message this code
 * knows about, each with a model number used to choose a handler.
 */
package com.dalterex.app.core.custom.impl.soc.allwin;

import com.dalterex.libs.comnutils.utils.VLog;

public enum  AllWinMailMsg {
	
	REC_STATUS_STATE(5001,1),
	SD_PLUGIN_STATE(5002,1),
	
	AHD_PLUGIN_STATE(5003,1);
	
	public int msgId;
	public int model;
	
	AllWinMailMsg(int msgId,int model) {
		this.msgId = msgId;
		this.model = model;
	}
	
	/**
	 * A linear scan over values(); an id with no match gives null.
	 */
	public static AllWinMailMsg getMsgById(int msgId) {
		try {
			for(AllWinMailMsg msg:AllWinMailMsg.values()) {
				if(msg.msgId ==  msgId) {
					return msg;
				}
			}
		}catch(Exception e) {
			VLog.e("MailMsg", "unknow msg:"+msgId);
			return null;
		}
		
		
		return null;
	}
	
}
