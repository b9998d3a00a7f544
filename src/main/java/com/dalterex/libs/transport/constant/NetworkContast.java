package com.dalterex.libs.transport.constant;

/**
 * Shared network constants of the transport layer.
 */
public class NetworkContast {

    public static final int HTTP_METHOD_GET = 1;
    public static final int HTTP_METHOD_POST = 2;

    /**
     * Default HTTP port of a device; not final so that it can be pointed elsewhere. 0 (no port
     * added) when the system property mufu.camera gives the camera's address, which carries its
     * own port.
     */
    public static int HTTP_PORT = System.getProperty("mufu.camera") == null ? 80 : 0;

    /**
     * Default command port of a terminal: its HTTP port.
     */
    public static int ctrlPort = HTTP_PORT;

    /**
     * Default audio/video data port of a terminal. 0 means unset, so a player falls back to its
     * own default port.
     */
    public static int avDataPort = 0;
}
