package com.dalterex.libs.transport.phraser;

import com.dalterex.libs.transport.model.RspMsg;

/**
 * Turns a raw device reply into an RspMsg. httpCode is the HTTP status of the reply; -1 means no
 * reply came in time.
 */
public interface IRawRspPhraser {

    public RspMsg phrase(String rawData, int httpCode);
}
