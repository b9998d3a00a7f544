package com.dalterex.app.core.custom.impl.soc.goplus.model;

/**
 * Device events handed to GoPlusCmdHandler.handleMailMsg.
 */
public enum GoPlusMailMsg {
    /**
     * SD card removed.
     */
    SD_UNPLUGIN
}
