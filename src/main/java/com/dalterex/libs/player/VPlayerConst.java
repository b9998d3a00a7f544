package com.dalterex.libs.player;

/**
 * Default ports of the raw audio/video preview stream (TcpDirectMediaPlayer).
 */
public class VPlayerConst {
    /**
     * TCP port of the preview stream, used when the camera announces none (its avDataPort is 0).
     * 0 means unset, like NetworkContast.avDataPort: set it before playing from a camera that
     * does not announce its port.
     */
    public static int avDataPort = 0;
    /**
     * Port of the preview stream when it is received over UDP. 0 means unset.
     */
    public static int udpAvDataPort = 0;
}
