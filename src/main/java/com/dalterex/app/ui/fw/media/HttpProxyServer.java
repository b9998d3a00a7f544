/*
 * Lets callers ask whether this proxy server has been stopped: each of the three stop variants
 * sets a flag before delegating to HttpServer, and isStopped reports it.
 */
package com.dalterex.app.ui.fw.media;

import com.dalterex.libs.player.proxy.HttpServer;

public class HttpProxyServer extends HttpServer {

    private boolean isStopped = false;

    public HttpProxyServer(String url, HttpServerCallBack callBack) {
        super(url, callBack);
    }

    @Override
    public void stop() {
        this.isStopped = true;
        super.stop();
    }

    @Override
    public void stopAndSave(long offLine) {
        this.isStopped = true;
        super.stopAndSave(offLine);
    }

    @Override
    public void playStopAndSave(long newOffLine) {
        this.isStopped = true;
        super.playStopAndSave(newOffLine);
    }

    public boolean isStopped() {
        return isStopped;
    }
}
