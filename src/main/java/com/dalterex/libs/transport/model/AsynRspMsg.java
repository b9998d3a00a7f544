package com.dalterex.libs.transport.model;

/**
 * Message pushed by a device over a long connection rather than answering a command.
 */
public class AsynRspMsg extends RspMsg {
}
