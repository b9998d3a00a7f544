/*
 * Listener through which a stream proxy reports buffering speed, media info changes and errors.
 */
package com.dalterex.libs.player.proxy;

public interface IStreamProxyListener {
    public void onDataBuffering(int speed);

    /**
     * 有关视频的信息的监听回调
     */
    public void onMediaInfoChanged(Object object);

    public void onError(int errorCode);
}
