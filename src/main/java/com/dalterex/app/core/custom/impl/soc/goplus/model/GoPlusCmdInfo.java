package com.dalterex.app.core.custom.impl.soc.goplus.model;

/**
 * One GoPlus command, named by its mode and command id as the CamWrapper SDK reports them back.
 * msgId is assigned by GoPlusMgr when the command is sent.
 */
public class GoPlusCmdInfo {
    public int modeId;
    public int cmdId;
    public int msgId;

    public static GoPlusCmdInfo makeCmd(int modeId, int cmdId) {
        GoPlusCmdInfo cmdInfo = new GoPlusCmdInfo();
        cmdInfo.modeId = modeId;
        cmdInfo.cmdId = cmdId;
        return cmdInfo;
    }

    @Override
    public String toString() {
        return "GoPlusCmdInfo{" +
                "modeId=" + modeId +
                ", cmdId=" + cmdId +
                ", msgId=" + msgId +
                '}';
    }
}
