package com.dalterex.app.core.custom.impl.soc.goplus.model;

import com.dalterex.libs.transport.model.RspMsg;

import tortenia.com.GPCamLib.MsgObj;

/**
 * Reply or notification from the GoPlus SDK. modeId and cmdId match it to the pending
 * GoPlusCmdInfo, and data holds the SDK message itself (null when nothing came back).
 */
public class GoPlusRspMsg extends RspMsg {
    public int modeId = -1;
    public int cmdId = -1;
    public int msgId = -1;
    public MsgObj data;

    public GoPlusRspMsg() {
        super();
    }

    public GoPlusRspMsg(int faultNo) {
        super(faultNo);
    }
}
