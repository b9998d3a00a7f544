/*
 * Parses one line of GPS telemetry text into public fields: time, WGS84 position, speed, heading,
 * altitude, satellite count, three-axis g-sensor and race values. The layout is chosen by an "SP:"
 * prefix tag or, failing that, by the token count. A constructor may pass an earlier packet, from
 * which a missing heading is derived as a bearing or copied. Any exception during parsing marks
 * the packet invalid instead of propagating. Static helpers build random sample packets and
 * interpolate packets between two fixes.
 */
package com.dalterex.app.core.libs.maps.localtion;

import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.core.libs.maps.utils.MapUtils;
import com.dalterex.app.core.libs.maps.utils.PositionUtil;
import com.dalterex.libs.comnutils.utils.VLog;

import java.text.SimpleDateFormat;
import java.util.Random;

/**
 * Mutable holder: parse overwrites only the fields its chosen layout sets, so fields a layout
 * skips keep their defaults or values from an earlier parse call.
 */
public class Gnrmc {

    public static final String TAG = "Gnrmc";

    /**
     * Race state codes 0 to 4; raceType is filled from the 15-token layout, and this class never
     * compares it against these constants.
     */
    public static final int RACE_TYPE_IDEL = 0;

    public static final int RACE_TYPE_READY = 1;

    public static final int RACE_TYPE_START = 2;

    public static final int RACE_TYPE_GO = 3;

    public static final int RACE_TYPE_END = 4;

    /**
     * Same value as the initial raceType and raceStep, which stay -1 unless the 15-token layout
     * sets them.
     */
    public static final int RACE_UNSUPPORT = -1;

    // 1 knot = 1.852 km/h
    public static final float SPEED_RATIO = 1.852f;

    /**
     * Applied to the first two tokens joined by a space; the pattern itself contains a space, so a
     * formatted date-time splits back into two tokens.
     */
    public static final String GNRMC_DATE_TIME = "yyyy/MM/dd HH:mm:ss";

    /**
     * Shared instance used only by random(); parse builds its own SimpleDateFormat for every call.
     */
    public static final SimpleDateFormat FORMAT = new SimpleDateFormat(
            GNRMC_DATE_TIME);

    /**
     * Raw input line, returned by toString and logged when the GPS check fails.
     */
    public String gnrmc;

    /**
     * Epoch milliseconds, read by SimpleDateFormat in the default time zone.
     */
    public long time;

    /**
     * Kilometres per hour: knot values are scaled by SPEED_RATIO in the MSTARUDP, 7-, 8- and
     * 9-token layouts; a missing value in the general layout becomes -1.
     */
    public float speed;

    public float altitude;

    /**
     * Set only by MSTARUDP (to -999) and the general layout of more than 11 tokens.
     */
    public int starNum;

    /**
     * Axis readings; all three are -999 when the packet says it has no g-sensor.
     */
    public float sensorX;
    public float sensorY;
    public float sensorZ;

    /**
     * Stays null when no position branch runs, which makes isGpsDataVaild fail.
     */
    public VLatlng latlng;

    /**
     * Heading in degrees, taken from the packet or computed as the bearing from lastData's
     * position.
     */
    public float direc;
    /**
     * whether this packet contains valid data<br>
     * exceptions while parsing the gnrmc data are caught and
     * mark the packet as invalid
     */
    public boolean valid = true;

    // V5 race fields
    public double press = -999;
    /**
     * raceStep through raceDistance are assigned only by the 15-token layout.
     */
    public int raceStep = -1;
    public int raceType = -1;
    public int raceDuration;
    public int raceDistance;
    /**
     * An "NA" token maps to -1 and a "-" token maps to -999.
     */
    public static final int INVALID_DATA_UI = -1;
    public static final int UNSUPPORT_DATA_UI = -999;
    public static final String INVALID_DATA = "NA";
    public static final String UNSUPPORT_DATA = "-";

    /**
     * Earlier packet, read only for the heading fallback; interpolated packets never set it.
     */
    private Gnrmc lastData = null;

    /**
     * Leaves valid true and every other field at its default; getBetween fills the fields itself.
     */
    public Gnrmc() {
    }

    public Gnrmc(String gnrmc) {
        lastData = null;
        parse(gnrmc);
    }

    /**
     * Must receive last before parse runs, because parse reads lastData.latlng and lastData.direc.
     */
    public Gnrmc(String gnrmc, Gnrmc last) {
        super();
        this.lastData = last;
        parse(gnrmc);
    }

    /**
     * Splits the line into tokens, then dispatches on the "SP:" tag or on the token count (15, 12
     * or more, 10, 8, 9, 7). Counts of 11, or fewer than 7, match no branch and change nothing.
     */
    public void parse(String gnrmc) {
        try {
            this.gnrmc = gnrmc;
            String[] values = null;
            // split by comma
            if (gnrmc.indexOf(",") > 0) {
                // Splitting on commas is chosen only if a comma appears after index 0; split also
                // drops trailing empty tokens, which lowers the counts tested below.
                values = gnrmc.split(",");
            } else {
                // split by space
                values = gnrmc.split("\\s+");
            }
            // Prefixed packets carry their layout name in token 0; for example "SP:BOTAI" becomes
            // "BOTAI".
            if (values.length > 0 && values[0].startsWith("SP:")) {
                // GPS data with an "SP:" source prefix
                String data = values[0].substring(3);
                switch (data) {
                    case "BOTAI":
                        time = new SimpleDateFormat(GNRMC_DATE_TIME)
                                .parse(values[1] + " " + values[2]).getTime();
                        // The first letter gives the hemisphere and substring(2) strips a
                        // two-character label, so "S:2233.1" yields "-2233.1" for
                        // PositionUtil.format.
                        boolean north = values[3].startsWith("N");
                        boolean east = values[4].startsWith("E");
                        String lati = values[3].substring(2);
                        String longti = values[4].substring(2);
                        double[] latlngs = PositionUtil.format(new String[] {
                                north ? lati : "-" + lati,
                                east ? longti : "-" + longti }, null);
                        latlng = new VLatlng(latlngs[0], latlngs[1], VLatlng.WGS84);
                        // Taken as is, with no knot conversion.
                        speed = Float.valueOf(values[5]);
                        if (lastData != null) {
                            // A bearing of -1 makes the code reuse the previous packet's heading.
                            direc = MapUtils.bearing(lastData.latlng, latlng);
                            if (direc == -1) {
                                // 取上一条数据的方向 以后备用
                                direc = lastData.direc;
                            }
                        }
                        // "-" in token 7 means no sensor; otherwise tokens 7 to 9 carry
                        // two-character labels. Altitude sits at token 10, so fewer than 11 tokens
                        // throws and the catch marks the packet invalid.
                        if (values[7].equals("-")) {
                            // no gsensor data
                            sensorX = UNSUPPORT_DATA_UI;
                            sensorY = UNSUPPORT_DATA_UI;
                            sensorZ = UNSUPPORT_DATA_UI;
                        } else {
                            sensorX = Float.valueOf(values[7].substring(2));
                            sensorY = Float.valueOf(values[8].substring(2));
                            sensorZ = Float.valueOf(values[9].substring(2));
                        }
                        altitude = Float.valueOf(values[10].substring(2));
                        valid = true;
                        break;
                    case "MSTARUDP":
                        // Token 3 is a status flag; anything but "A" invalidates the packet and
                        // returns at once, leaving every other field untouched.
                        if (values.length > 4 && !values[3].equalsIgnoreCase("A")) {
                            valid = false;
                            return;
                        }

                        int gsensorDindex = 0;
                        // The bound keeps three tokens after the marker in range. A marker at
                        // index 0 leaves gsensorDindex at 0, which the test below treats as not
                        // found. Example: a marker at token 20 reads x, y and z from tokens 21 to
                        // 23.
                        for (int i = 0; i < values.length - 3; i++) {
                            if (values[i].contains("$GSENSORD")) {
                                gsensorDindex = i;
                                break;
                            }
                        }
                        if (gsensorDindex > 0 && values.length > gsensorDindex + 3) {
                            try {
                                sensorX = Float.valueOf(values[gsensorDindex + 1]);
                                sensorY = Float.valueOf(values[gsensorDindex + 2]);
                                // At most the first five characters of z are parsed. A
                                // malformed value is swallowed here, leaving the sensor fields
                                // partly updated without invalidating the packet.
                                String zValue = values[gsensorDindex + 3];
                                sensorZ = Float.valueOf(zValue.length() > 5 ? zValue.substring(0, 5) : zValue);
                            } catch (Exception e) {
                                // ignore exception;
                            }
                        }

                        // position fields present
                        if (values.length >= 14) {
                            String date = values[2];
                            String hms = values[10];
                            // Token 10 followed by the first six characters of token 2 is parsed
                            // with the pattern ddMMyyHHmmss.
                            time = new SimpleDateFormat("ddMMyyHHmmss").parse(hms + date.substring(0, 6)).getTime();
                            boolean northV1 = values[5].equalsIgnoreCase("N");
                            boolean eastV1 = values[7].equalsIgnoreCase("E");
                            // lati, longti and latlngs reuse the variables declared in the BOTAI
                            // case, since both cases share the switch block's scope; here the
                            // hemisphere comes from separate tokens 5 and 7.
                            lati = values[4];
                            longti = values[6];
                            latlngs = PositionUtil
                                    .format(new String[] { northV1 ? lati : "-" + lati,
                                            eastV1 ? longti : "-" + longti },
                                            null);
                            latlng = new VLatlng(latlngs[0], latlngs[1], VLatlng.WGS84);
                            // Knots to km/h; for example 10 knots gives 18.52.
                            speed = Float.valueOf(values[8]) * SPEED_RATIO;

                            direc = Float.valueOf(values[9]);
                            // A heading of exactly 0 counts as missing and is replaced by the
                            // bearing from the previous fix.
                            if (direc == 0 && lastData != null) {
                                direc = MapUtils.bearing(lastData.latlng, latlng);
                                if (direc == -1) {
                                    // 取上一条数据的方向 以后备用
                                    direc = lastData.direc;
                                }
                            }
                        }
                        // Altitude and satellite count are always set to -999 here, whether or not
                        // position fields were present.
                        altitude = UNSUPPORT_DATA_UI;
                        valid = true;
                        starNum = UNSUPPORT_DATA_UI;
                        break;
                    // An unknown tag changes no field, so valid keeps its prior value (true for a
                    // new instance) while latlng may stay null.
                    default:
                        // not supported
                        break;
                }
            } else {
                if (values.length > 11) {
                    // This layout alone carries pressure and race fields in tokens 10 to 14.
                    if (values.length == 15) {
                        // V5
                        time = new SimpleDateFormat(GNRMC_DATE_TIME)
                                .parse(values[0] + " " + values[1]).getTime();
                        boolean north = values[2].startsWith("N");
                        boolean east = values[3].startsWith("E");
                        String lati = values[2].substring(2);
                        String longti = values[3].substring(2);
                        double[] latlngs = PositionUtil.format(new String[] {
                                north ? lati : "-" + lati,
                                east ? longti : "-" + longti }, null);
                        latlng = new VLatlng(latlngs[0], latlngs[1], VLatlng.WGS84);
                        // Parsed as an integer, so a decimal speed such as "12.5" throws and
                        // invalidates the packet.
                        speed = Integer.valueOf(values[4]);
                        altitude = Float.valueOf(values[5]);
                        if (lastData != null) {
                            direc = MapUtils.bearing(lastData.latlng, latlng);
                            if (direc == -1) {
                                // 取上一条数据的方向 以后备用
                                direc = lastData.direc;
                            }
                        }
                        // The sensor tokens share positions 7 to 9 with the BOTAI layout, but here
                        // altitude comes earlier, from token 5.
                        if (values[7].equals("-")) {
                            // no gsensor data
                            sensorX = UNSUPPORT_DATA_UI;
                            sensorY = UNSUPPORT_DATA_UI;
                            sensorZ = UNSUPPORT_DATA_UI;
                        } else {
                            sensorX = Float.valueOf(values[7].substring(2));
                            sensorY = Float.valueOf(values[8].substring(2));
                            sensorZ = Float.valueOf(values[9].substring(2));
                        }
                        press = Double.valueOf(values[10]);
                        raceStep = Integer.valueOf(values[11]);
                        raceType = Integer.valueOf(values[12]);
                        raceDuration = Integer.valueOf(values[13]);
                        raceDistance = Integer.valueOf(values[14]);
                        valid = true;
                    } else {
                        // General layout: tokens 2 and 3 hold position, 4 speed, 6 heading, 7
                        // altitude, 8 satellites and 9 to 11 labelled sensor axes; token 5 is
                        // never read. random() produces this shape.
                        time = new SimpleDateFormat(GNRMC_DATE_TIME)
                                .parse(values[0] + " " + values[1]).getTime();
                        // Time is already set when either coordinate is "NA" or "-", yet the
                        // packet is then marked invalid.
                        if (!values[2].equals(INVALID_DATA) && !values[2].equals(UNSUPPORT_DATA)
                                && !values[3].equals(INVALID_DATA)
                                && !values[3].equals(UNSUPPORT_DATA)) {
                            boolean northHemisphere = values[2].startsWith("N");
                            boolean eastHemisphere = values[3].startsWith("E");
                            String latis = values[2].substring(2);
                            String longits = values[3].substring(2);
                            double[] latlngs = PositionUtil.format(new String[] {
                                    northHemisphere ? latis : "-" + latis, eastHemisphere ? longits
                                            : "-" + longits },
                                    null);
                            latlng = new VLatlng(latlngs[0], latlngs[1], VLatlng.WGS84);
                            speed = values[4].equals(INVALID_DATA)
                                    || values[4].equals(UNSUPPORT_DATA) ? INVALID_DATA_UI : Float
                                            .valueOf(values[4]);

                            if (values[6].equals(INVALID_DATA)
                                    || values[6].equals(UNSUPPORT_DATA)) {
                                direc = INVALID_DATA_UI;
                            } else {
                                direc = Float.valueOf(values[6]);
                            }
                            // Both an "NA"/"-" heading (mapped to -1) and a literal -1 fall back
                            // to the bearing from the previous fix.
                            if (direc == -1 && lastData != null) {
                                direc = MapUtils.bearing(lastData.latlng, latlng);
                                if (direc == -1) {
                                    // 取上一条数据的方向 以后备用
                                    direc = lastData.direc;
                                }
                            }

                            altitude = values[7].equals(INVALID_DATA) ? INVALID_DATA_UI
                                    : values[7].equals(UNSUPPORT_DATA) ? UNSUPPORT_DATA_UI : Float
                                            .valueOf(values[7]);
                            starNum = values[8].equals(INVALID_DATA) ? INVALID_DATA_UI
                                    : values[8].equals(UNSUPPORT_DATA) ? UNSUPPORT_DATA_UI : Integer
                                            .valueOf(values[8]);

                            // Two-character labels are stripped; for example "x:+0.53" gives
                            // "+0.53", which Float.valueOf accepts as 0.53.
                            sensorX = Float.valueOf(values[9].substring(2));
                            sensorY = Float.valueOf(values[10].substring(2));
                            sensorZ = Float.valueOf(values[11].substring(2));
                            valid = true;
                        } else {
                            valid = false;
                        }
                    }

                }
                else if (values.length == 10) {
                    // Ten tokens carry two sub-layouts, told apart by whether token 9 contains
                    // "H".
                    time = new SimpleDateFormat(GNRMC_DATE_TIME).parse(values[0] + " " + values[1])
                            .getTime();
                    boolean north = values[2].startsWith("N");
                    boolean east = values[3].startsWith("E");
                    String lati = values[2].substring(2);
                    String longti = values[3].substring(2);
                    double[] latlngs = PositionUtil.format(new String[] { north ? lati : "-" + lati,
                            east ? longti : "-" + longti }, null);
                    latlng = new VLatlng(latlngs[0], latlngs[1], VLatlng.WGS84);
                    speed = Float.valueOf(values[4]);
                    if (values[9].contains("H")) {
                        // "H" variant: sensors in tokens 5 to 7, then heading and altitude in
                        // tokens 8 and 9, each behind a two-character label.
                        sensorX = Float.valueOf(values[5].substring(2));
                        sensorY = Float.valueOf(values[6].substring(2));
                        sensorZ = Float.valueOf(values[7].substring(2));

                        direc = Float.valueOf(values[8].substring(2));
                        altitude = Float.valueOf(values[9].substring(2));
                    } else {
                        // Plain variant: altitude and heading come unlabelled from tokens 5 and 6,
                        // followed by sensors or "-".
                        altitude = Float.valueOf(values[5]);
                        direc = Float.valueOf(values[6]);
                        if (values[7].equals("-")) {
                            // no gsensor data
                            sensorX = UNSUPPORT_DATA_UI;
                            sensorY = UNSUPPORT_DATA_UI;
                            sensorZ = UNSUPPORT_DATA_UI;
                        } else {
                            sensorX = Float.valueOf(values[7].substring(2));
                            sensorY = Float.valueOf(values[8].substring(2));
                            sensorZ = Float.valueOf(values[9].substring(2));
                        }
                    }
                    valid = true;
                }
                else if (values.length == 8) {
                    // Eight tokens: speed in knots, no altitude (set to -1) and sensors in tokens
                    // 5 to 7.
                    time = new SimpleDateFormat(GNRMC_DATE_TIME).parse(values[0] + " " + values[1])
                            .getTime();
                    boolean north = values[2].startsWith("N");
                    boolean east = values[3].startsWith("E");
                    String lati = values[2].substring(2);
                    String longti = values[3].substring(2);
                    double[] latlngs = PositionUtil.format(new String[] { north ? lati : "-" + lati,
                            east ? longti : "-" + longti }, null);
                    latlng = new VLatlng(latlngs[0], latlngs[1], VLatlng.WGS84);
                    speed = Float.valueOf(values[4]) * SPEED_RATIO;
                    altitude = -1;
                    if (lastData != null) {
                        direc = MapUtils.bearing(lastData.latlng, latlng);
                        if (direc == -1) {
                            // 取上一条数据的方向 以后备用
                            direc = lastData.direc;
                        }
                    }
                    sensorX = Float.valueOf(values[5].substring(2));
                    sensorY = Float.valueOf(values[6].substring(2));
                    sensorZ = Float.valueOf(values[7].substring(2));
                    valid = true;
                } else if (values.length == 9) {
                    // Matches the 8-token layout except that token 5 is skipped, so the sensors
                    // move to tokens 6 to 8.
                    time = new SimpleDateFormat(GNRMC_DATE_TIME).parse(values[0] + " " + values[1])
                            .getTime();
                    boolean north = values[2].startsWith("N");
                    boolean east = values[3].startsWith("E");
                    String lati = values[2].substring(2);
                    String longti = values[3].substring(2);
                    double[] latlngs = PositionUtil.format(new String[] { north ? lati : "-" + lati,
                            east ? longti : "-" + longti }, null);
                    latlng = new VLatlng(latlngs[0], latlngs[1], VLatlng.WGS84);
                    speed = Float.valueOf(values[4]) * SPEED_RATIO;
                    altitude = -1;
                    if (lastData != null) {
                        direc = MapUtils.bearing(lastData.latlng, latlng);
                        if (direc == -1) {
                            // 取上一条数据的方向 以后备用
                            direc = lastData.direc;
                        }
                    }
                    sensorX = Float.valueOf(values[6].substring(2));
                    sensorY = Float.valueOf(values[7].substring(2));
                    sensorZ = Float.valueOf(values[8].substring(2));
                    valid = true;
                } else if (values.length == 7) {
                    // Seven tokens: a compact timestamp, then each coordinate followed by its own
                    // hemisphere token, with no labels to strip; no sensor data.
                    time = new SimpleDateFormat("yyyyMMddHHmmss").parse(values[0]).getTime();
                    boolean north = values[2].startsWith("N");
                    boolean east = values[4].startsWith("E");
                    String lati = values[1];
                    String longti = values[3];
                    double[] latlngs = PositionUtil.format(new String[] { north ? lati : "-" + lati,
                            east ? longti : "-" + longti }, null);
                    latlng = new VLatlng(latlngs[0], latlngs[1], VLatlng.WGS84);
                    speed = Float.valueOf(values[5]) * SPEED_RATIO;
                    altitude = Float.valueOf(values[6]);
                    if (lastData != null) {
                        direc = MapUtils.bearing(lastData.latlng, latlng);
                        if (direc == -1) {
                            // 取上一条数据的方向 以后备用
                            direc = lastData.direc;
                        }
                    }
                    sensorX = UNSUPPORT_DATA_UI;
                    sensorY = UNSUPPORT_DATA_UI;
                    sensorZ = UNSUPPORT_DATA_UI;
                    valid = true;
                }
            }

        } catch (Exception e) {
            // Catches parse, number-format and index errors from every branch alike; fields
            // assigned before the failure keep their new values.
            valid = false;
        }
    }

    /**
     * A packet passes only if parsing succeeded, latlng exists and passes its own check, and speed
     * lies in [0, 500); a -1 speed from "NA" therefore fails.
     */
    public boolean isGpsDataVaild() {
        // 数据异常，或者经纬度为零
        boolean flag = valid && latlng != null && latlng.isValid();
        // 如果速度过大|小
        flag = flag && (speed < 500 && speed >= 0);
        if (!flag) {
        	VLog.e(TAG, "check gps invalid:" + gnrmc);
        }
        return flag;
    }

    public boolean isAltitudeValid() {
        // Both ends are exclusive, so 0 and the -1 and -999 sentinels all fail.
        return altitude > 0 && altitude < 9999;
    }

    public boolean isSupportGsensor() {
        // Only sensorX is checked, since every no-sensor branch sets all three axes together.
        return sensorX != UNSUPPORT_DATA_UI;
    }

    /**
     * Euclidean magnitude of the three axes, built in two steps; for example (3, 4, 12) gives 5
     * and then 13.
     */
    public double getSensor() {
        double res = Math.sqrt(sensorX * sensorX + sensorY * sensorY);
        res = Math.sqrt(res * res + sensorZ * sensorZ);
        return res;
    }

    @Override
    public String toString() {
        // Null for packets built by the no-arg constructor, including interpolated ones.
        return gnrmc;
    }

    public static final Random RAN = new Random();

    /**
     * Builds a 12-token, space-separated line that parse routes to the general layout: a latitude
     * in [23, 23.01), a longitude in [114, 114.01), speed 0 to 99, a unit token, heading 0 to 359,
     * altitude in [20, 30), 0 to 9 satellites and signed axes below 2.
     */
    public static final Gnrmc random() {
        StringBuilder sb = new StringBuilder();
        sb.append(FORMAT.format(System.currentTimeMillis()));
        // 经纬度
        sb.append(" N:").append(23 + RAN.nextFloat() / 100).append(" E:")
                .append(114 + RAN.nextFloat() / 100);
        // 速度单位
        sb.append(" ").append(RAN.nextInt(100)).append(" ").append("km/h");
        // 方向
        sb.append(" ").append(RAN.nextInt(360));
        // 海拔
        sb.append(" ").append(20 + RAN.nextInt(10) + RAN.nextFloat());
        // 星星
        sb.append(" ").append(RAN.nextInt(10));
        // gsensor
        sb.append(" x:").append(RAN.nextBoolean() ? "+" : "-").append(RAN.nextInt(2) + RAN.nextFloat());
        sb.append(" y:").append(RAN.nextBoolean() ? "+" : "-").append(RAN.nextInt(2) + RAN.nextFloat());
        sb.append(" z:").append(RAN.nextBoolean() ? "+" : "-").append(RAN.nextInt(2) + RAN.nextFloat());

        // No previous packet is passed, so the heading comes only from the generated token.
        return new Gnrmc(sb.toString());
    }

    /**
     * Returns from itself at index 0 and to at any index of count - 1 or more; other indices use
     * the fraction index/count. For example, with count 4, index 1 gives 0.25 and index 2 gives
     * 0.5. Both latlng fields must be non-null.
     */
    public static Gnrmc getBetween(Gnrmc from, Gnrmc to, int count, int index) {
        if (index == 0) {
            return from;
        } else if (index >= count - 1) {
            return to;
        }
        Gnrmc data = new Gnrmc();
        data.valid = from.valid;
        // Interpolated as a double and truncated toward zero when cast to long.
        data.time = (long)count(from.time, to.time, 1f * index / count);
        data.latlng = new VLatlng(count(from.latlng.latitude, to.latlng.latitude, 1f * index
                / count), count(from.latlng.longitude, to.latlng.longitude, 1f * index / count),
                from.latlng.gpsType);
        data.speed = (float)count(from.speed, to.speed, 1f * index / count);
        data.direc = (float)countDirection(from.direc, to.direc, 1f * index / count);
        // Altitude and satellite count are copied from from rather than interpolated.
        data.altitude = from.altitude;
        data.starNum = from.starNum;
        data.sensorX = (float)count(from.sensorX, to.sensorX, 1f * index / count);
        data.sensorY = (float)count(from.sensorY, to.sensorY, 1f * index / count);
        data.sensorZ = (float)count(from.sensorZ, to.sensorZ, 1f * index / count);
        return data;
    }

    /**
     * Linear interpolation; for example 10 to 20 at 0.25 gives 12.5.
     */
    private static double count(double start, double end, double percent) {
        return start + (end - start) * percent;
    }

    /**
     * Heading interpolation along the shorter arc, wrapping through 0; the result is in [0, 360).
     */
    private static double countDirection(double start, double end, double percent) {
        // Signed shortest turn in [-180, 180); for example 350 to 10 gives (-340 + 540) % 360 -
        // 180 = 20, and 10 to 350 gives -20.
        double delta = ((end - start) % 360 + 540) % 360 - 180;
        double res = (start + delta * percent) % 360;
        // Java's % keeps the sign of the dividend, so a negative result is shifted up; for example
        // 5 plus half of -20 gives -5, which becomes 355.
        return res < 0 ? res + 360 : res;
    }

}
