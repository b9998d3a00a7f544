/*
 * Extends RspMsg with a message id (-1 if unset), a topic and the SDK notification.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.model;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.dalterex.libs.transport.model.RspMsg;

public class JlRspMsg extends RspMsg {
    public int msgId = -1;
    public String topic = "";
    public NotifyInfo data;
}
