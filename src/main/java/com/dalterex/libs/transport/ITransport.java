package com.dalterex.libs.transport;

import com.dalterex.libs.transport.exception.TransportUnInitiallizedException;
import com.dalterex.libs.transport.listener.DownloadProgressListener;
import com.dalterex.libs.transport.model.ConnInfo;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.io.File;

/**
 * One way of talking to a device: commands, file downloads or a data stream.
 */
public interface ITransport {

    /**
     * Sets (or resets) the remote end. Throws when connInfo cannot be used.
     */
    public void init(ConnInfo connInfo) throws TransportUnInitiallizedException;

    /**
     * The connection info given to init, or null before init.
     */
    public ConnInfo getConInfo();

    /**
     * Sends a command and waits for the reply.
     */
    public RspMsg sendSynCmd(SendMsg msg) throws Exception;

    /**
     * Downloads remotePath of the device into dest. listener may be null.
     */
    public void download(String remotePath, File dest, DownloadProgressListener listener,
                         boolean isStatistics) throws Exception;
}
