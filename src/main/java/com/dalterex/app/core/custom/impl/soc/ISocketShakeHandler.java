/*
 * Contract for a device socket handler: start reports success and registers a listener that
 * receives a type code when the socket stops.
 */
package com.dalterex.app.core.custom.impl.soc;

import com.dalterex.app.core.modules.camera.model.Device;

public interface ISocketShakeHandler {

    public interface socketMailListener {
        void socketStopped(int type);
    }

    boolean start(Device device, socketMailListener listner);

    void stoped();

    void pause();

    void resume();
}
