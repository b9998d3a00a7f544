/*
 * Describes one outgoing command and serializes it into a frame. The static makeCmdInfo overloads
 * build an instance from a command id plus an optional payload, given as raw bytes or as a string
 * or small integer. getPlayload then lays out a 12-byte header with a 16-bit checksum, followed by
 * the payload, and also stores that checksum in the checkSum field.
 */
package com.dalterex.app.core.custom.impl.soc.nello.model;

import com.dalterex.app.core.custom.impl.soc.nello.NelloUtils;
import com.dalterex.app.core.utils.StringUtils;

/**
 * Nello消息数据格式 message ID
 */
public class NelloCmdInfo {
    public static final int NELLO_CMD_HEADER = 0xfff0;

    public static final int DATA_TYPE_STRING = 0;
    public static final int DATA_TYPE_INT = 1;

    public int version = 1;
    public long cmdId = -1;
    public long cmdRspId = -1;


    public int paramLength = 0;
    public byte[] paramPayload;

    public int msgId;
    public int checkSum;

    /**
     * Builds a command with no payload and a response id of -1.
     */
    public static NelloCmdInfo makeCmdInfo(final int cmdId) {
        return makeCmdInfo(cmdId, -1);
    }

    public static NelloCmdInfo makeCmdInfo(final int cmdId,
                                           final int rspId) {
        NelloCmdInfo cmdInfo = new NelloCmdInfo();
        cmdInfo.cmdId = cmdId;
        cmdInfo.cmdRspId = rspId;
        cmdInfo.paramLength = 0;
        return cmdInfo;
    }

    public static NelloCmdInfo makeCmdInfo(final int cmdId,
                                           final byte[] paramPayload) {
        NelloCmdInfo cmdInfo = new NelloCmdInfo();
        cmdInfo.cmdId = cmdId;
        // A null or empty payload leaves paramPayload null and paramLength 0, so the frame carries
        // no parameter bytes.
        if (paramPayload != null && paramPayload.length > 0) {
            cmdInfo.paramPayload = paramPayload;
            cmdInfo.paramLength = paramPayload.length;
        }
        return cmdInfo;
    }

    public static NelloCmdInfo makeCmdInfo(final int cmdId,
                                           final String value,
                                           final int dataType) {
        return makeCmdInfo(cmdId, -1, value, dataType);
    }

    public static NelloCmdInfo makeCmdInfo(final int cmdId,
                                           final int rspId,
                                           final String value,
                                           final int dateType) {
        NelloCmdInfo cmdInfo;
        if (!StringUtils.isEmpty(value)) {
            byte[] paramValue = new byte[0];
            if (dateType == DATA_TYPE_INT) {
                // An integer value keeps only its low byte: "300" gives 300 & 0xff = 44, a single
                // byte 0x2c. A dataType other than the two constants leaves the array empty, which
                // produces no payload.
                paramValue = new byte[]{(byte)(Integer.valueOf(value) & 0xff)};
            } else if (dateType == DATA_TYPE_STRING) {
                // Strings are encoded with the platform default charset.
                paramValue = value.getBytes();
            }
            cmdInfo = makeCmdInfo(cmdId, paramValue);
            cmdInfo.cmdRspId = rspId;
        } else {
            cmdInfo = makeCmdInfo(cmdId);
            cmdInfo.cmdRspId = rspId;
        }
        return cmdInfo;
    }

    public byte[] getPlayload() {
        // Frame layout: bytes 0-1 hold the header 0xff 0xf0 (NELLO_CMD_HEADER), 2-3 the checksum,
        // 4-5 the version, 6-9 the low 32 bits of cmdId and 10-11 paramLength, all big-endian, and
        // the payload follows from byte 12.
        byte[] ret = new byte[12 + paramLength];
        ret[0] = (byte)0xff;
        ret[1] = (byte)0xf0;
        // bytes 2,3 hold the checksum, filled in below
        ret[4] = (byte)(version >> 8 & 0xff);
        ret[5] = (byte)(version & 0xff);
        ret[6] = (byte)(cmdId >> 24 & 0xff);
        ret[7] = (byte)(cmdId >> 16 & 0xff);
        ret[8] = (byte)(cmdId >> 8 & 0xff);
        ret[9] = (byte)(cmdId & 0xff);
        ret[10] = (byte)(paramLength >> 8 & 0xff);
        ret[11] = (byte)(paramLength & 0xff);
        if (paramLength > 0) {
            System.arraycopy(paramPayload, 0, ret, 12, paramLength);
        }
        // The checksum sums bytes 4 onward as signed Java bytes and keeps the low 16 bits. With
        // version 1, cmdId 1 and a one-byte payload 0xff, bytes 4-12 are 00 01 00 00 00 01 00 01
        // ff, which sum to 1+1+1-1 = 2, so bytes 2-3 become 00 02.
        checkSum = 0;
        for (int i = 4; i < ret.length; i++) {
            checkSum = checkSum + ret[i];
        }
        checkSum &= 0xffff;
        ret[2] = (byte)(checkSum >> 8 & 0xff);
        ret[3] = (byte)(checkSum & 0xff);
        return ret;
    }

    @Override
    public String toString() {
        // The payload is shown as hex only when present, and (NA) is printed otherwise.
        if (paramLength > 0) {
            return " NelloCmdInfo{" +
                    "cmd= 0X" + Long.toHexString(cmdId) +
                    "/" + NelloTopic.getCmdStr(cmdId) +
                    "/" + NelloUtils.bytesToHex(paramPayload) + "}";
        } else {
            return " NelloCmdInfo{" +
                    "cmd= 0X" + Long.toHexString(cmdId) +
                    "/" + NelloTopic.getCmdStr(cmdId) +
                    "/(NA)}";
        }
    }
}
