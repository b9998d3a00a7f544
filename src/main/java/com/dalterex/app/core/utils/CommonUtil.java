package com.dalterex.app.core.utils;

/**
 * App-side helpers. versionCompare, the byte readers and the other shared helpers come from the
 * libs CommonUtil this class extends.
 */
public class CommonUtil extends com.dalterex.libs.comnutils.utils.CommonUtil {

    private static final float KMH_TO_MPH = 0.621371f;

    // results of checkEncType
    private static final int ENC_TYPE_UNKNOWN = -1;
    private static final int ENC_TYPE_H264 = 0;
    private static final int ENC_TYPE_H265 = 1;

    /**
     * Cuts the string to max characters and appends "...", e.g. ("ABCDEFG", 4) gives "ABCD...".
     * Strings within the limit, and null, are returned unchanged.
     */
    public static String getDotString(String str, int max) {
        if (str == null || max <= 0 || str.length() <= max) {
            return str;
        }
        return str.substring(0, max) + "...";
    }

    /**
     * Converts a speed in km/h to mph when the configured unit is mph (any case); otherwise the
     * value is returned unchanged.
     */
    public static float kmhToMphConvert(float kmh, String speedUnit) {
        if (speedUnit != null && speedUnit.trim().equalsIgnoreCase("mph")) {
            return kmh * KMH_TO_MPH;
        }
        return kmh;
    }

    /**
     * Unsigned 32-bit big-endian value at offset, 0 to 4294967295.
     */
    public static long readUint32(byte[] buf, int offset) {
        return ((long) (buf[offset] & 0xFF) << 24)
                | ((long) (buf[offset + 1] & 0xFF) << 16)
                | ((long) (buf[offset + 2] & 0xFF) << 8)
                | ((long) (buf[offset + 3] & 0xFF));
    }

    /**
     * Detects the codec from the first NAL unit after an Annex-B start code (00 00 01 or
     * 00 00 00 01): an H.265 VPS/SPS/PPS/IDR/CRA header (second header byte 0x01) gives 1, an
     * H.264 NAL type 1-23 gives 0, anything else -1 (so the caller tries again on the next
     * packet).
     */
    public static int checkEncType(byte[] data) {
        if (data == null || data.length < 5) {
            return ENC_TYPE_UNKNOWN;
        }
        int pos = -1;
        if (data[0] == 0x0 && data[1] == 0x0) {
            if (data[2] == 0x1) {
                pos = 3;
            } else if (data[2] == 0x0 && data[3] == 0x1) {
                pos = 4;
            }
        }
        if (pos < 0 || pos >= data.length) {
            return ENC_TYPE_UNKNOWN;
        }
        int header = data[pos] & 0xFF;
        if ((header & 0x80) != 0) {
            // forbidden_zero_bit set: not a valid NAL header in either codec
            return ENC_TYPE_UNKNOWN;
        }
        if (pos + 1 < data.length && (header & 0x01) == 0 && data[pos + 1] == 0x01) {
            int hevcType = (header >> 1) & 0x3F;
            if ((hevcType >= 32 && hevcType <= 34) || (hevcType >= 19 && hevcType <= 21)) {
                return ENC_TYPE_H265;
            }
        }
        int avcType = header & 0x1F;
        if (avcType >= 1 && avcType <= 23) {
            return ENC_TYPE_H264;
        }
        return ENC_TYPE_UNKNOWN;
    }
}
