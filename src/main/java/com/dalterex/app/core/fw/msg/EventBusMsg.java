package com.dalterex.app.core.fw.msg;

/**
 * Base of the messages posted on EventBus: an id that subscribers switch on, an optional sender
 * tag and a payload.
 */
public class EventBusMsg<T> {

    public int msgId;
    public String from;
    public T param;

    public EventBusMsg(int msgId, T param) {
        this.msgId = msgId;
        this.param = param;
    }

    public EventBusMsg(int msgId, String from, T param) {
        this.msgId = msgId;
        this.from = from;
        this.param = param;
    }
}
