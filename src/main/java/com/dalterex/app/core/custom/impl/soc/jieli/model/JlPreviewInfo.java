/*
 * Plain holder of preview stream settings, each preset to a default value.
 */
package com.dalterex.app.core.custom.impl.soc.jieli.model;

public class JlPreviewInfo {
    public int camera = 1;
    public int encodeType = 0;
    public int netMode = 1;
    public int playProtocol = 1;
    public int videoLevel = 0;

}
