package com.dalterex.libs.transport;

import com.dalterex.libs.transport.exception.TransportException;
import com.dalterex.libs.transport.exception.TransportUnInitiallizedException;
import com.dalterex.libs.transport.listener.DownloadProgressListener;
import com.dalterex.libs.transport.model.ConnInfo;
import com.dalterex.libs.transport.model.RspMsg;
import com.dalterex.libs.transport.model.SendMsg;

import java.io.File;

/**
 * A transport that holds a socket open and pushes what it receives to its data handler, on its
 * own thread, between start and stop.
 */
public abstract class LongConnTransport implements ITransport {

    protected ConnInfo connInfo;

    protected volatile IDataHandler dataHandler;

    /**
     * The handler takes effect at once, also for a running connection.
     */
    public void setDataHandler(IDataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    @Override
    public void init(ConnInfo connInfo) throws TransportUnInitiallizedException {
        if (connInfo == null) {
            throw new TransportUnInitiallizedException("conn info is null.");
        }
        this.connInfo = connInfo;
    }

    @Override
    public ConnInfo getConInfo() {
        return connInfo;
    }

    /**
     * Opens the connection and starts receiving.
     */
    public abstract void start() throws TransportUnInitiallizedException;

    /**
     * Stops receiving and closes the connection; with isWait it returns only once the receiving
     * thread has ended (or after 3 s).
     */
    public abstract void stop(boolean isWait) throws TransportUnInitiallizedException;

    /**
     * Data arrives asynchronously on a long connection, so there is no synchronous command.
     */
    @Override
    public RspMsg sendSynCmd(SendMsg msg) throws Exception {
        throw new TransportException("synchronous command is not supported by " + getClass().getSimpleName());
    }

    @Override
    public void download(String remotePath, File dest, DownloadProgressListener listener,
                         boolean isStatistics) throws Exception {
        throw new TransportException("download is not supported by " + getClass().getSimpleName());
    }
}
