package com.dalterex.libs.transport;

import com.dalterex.libs.transport.model.AsynRspMsg;

/**
 * Receives what a long connection (socket) delivers.
 */
public interface IDataHandler {

    /**
     * Raw bytes; only the first len bytes of buf are valid, and buf may be reused after return.
     */
    public void handleData(byte[] buf, int len);

    public void handleData(AsynRspMsg rspMsg);

    /**
     * The connection failed or was closed by the peer; -1 for a socket error.
     */
    public void handleDataException(int code);
}
