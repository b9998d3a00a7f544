/*
 * handleMsg takes menu-mode messages from the command helper and leaves all state unchanged.
 */
package com.dalterex.app.core.custom.impl.soc.goplus.handler;

public class GoPlusSettingHandler {

    public GoPlusSettingHandler() {
    }

    public void handleMsg(int index, int type, int mode, int cmdID, int dataSize, byte[] data) {
    }
}
