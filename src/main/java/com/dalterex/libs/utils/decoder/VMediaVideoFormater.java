package com.dalterex.libs.utils.decoder;

/**
 * Picture size of a decoded stream, passed to IDecoderListener.formatChanged.
 */
public class VMediaVideoFormater {
    public int width;
    public int height;
}
