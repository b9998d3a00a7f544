/*
 * Pairs a chip type and a check flag with the detection result it refers to.
 */
package com.dalterex.app.core.custom.impl.soc;

public class SocDetectWrap {
    public int socType;
    public boolean isCheck;
    public SocDetectInfo info;
}
