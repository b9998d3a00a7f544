/*
 * Converts geographic points between WGS84, GCJ02 and BD09LL coordinates and between decimal and
 * degree-minute text forms. Coordinate changes go through transfrom, which either calls the Baidu
 * CoordinateConverter directly or uses a private trans_ helper that runs the converter twice and
 * works out a local offset from the difference. outOfChina moves a point to WGS84 and tests it
 * against the BorderChina polygon, and getGpsType(LatLng) uses that test to decide between WGS84
 * and GCJ02. The other methods format points as text, parse packed degree-minute strings, map
 * VLatlng lists to Baidu or Google point types and measure distance, and all of them are static
 * with no shared mutable state.
 */
package com.dalterex.app.core.libs.maps.utils;

import android.location.Location;

import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.android.gms.maps.model.LatLng;
import com.dalterex.app.core.libs.maps.localtion.BorderChina;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.libs.comnutils.utils.VLog;

import java.util.ArrayList;
import java.util.List;

public class PositionUtil {
    private static final String TAG = "PositionUtil";

    public static boolean outOfChina(VLatlng latlng) {
        return outOfChina(latlng.latitude, latlng.longitude, latlng.gpsType);
    }

    public static boolean outOfChina(double lat, double lon, int gpsType) {
        // The border polygon is tested in WGS84, so points in any other system are converted
        // first; when transfrom has no conversion for the pair, the point is tested unchanged.
        if (gpsType != VLatlng.WGS84) {
            double datas[] = transfrom(lat, lon, gpsType, VLatlng.WGS84);
            lat = datas[0];
            lon = datas[1];
        }

        return !isInsidePolygon(lat, lon, BorderChina.latitudes, BorderChina.longitudes);
    }

    /**
     * center 点为（lat, lng）
     * Ray-casting test: true if the point lies inside the polygon.
     */

    public static boolean isInsidePolygon(double lat, double lng, double[] polygonLats, double[] polygonLngs) {
        // polygonLats and polygonLngs are parallel arrays of vertices and must have equal length;
        // empty arrays skip the loop and give false. j trails i by one vertex, so every edge is
        // visited, including the closing edge from the last vertex back to the first.
        int i, j;
        boolean oddTransitions = false;
        int polysides = polygonLats.length;
        for (i = 0, j = polysides - 1; i < polysides; j = i++) {
            // An edge counts only if it straddles the point's longitude, with one end strictly
            // below and the other at or above it. Because the two longitudes then differ, the
            // division in the intercept below can never be by zero.
            if ((polygonLngs[i] < lng && polygonLngs[j] >= lng)
                    || (polygonLngs[j] < lng && polygonLngs[i] >= lng)) {
                // The intercept is computed only when at least one end of the edge lies at or
                // south of the point. An odd number of edge crossings south of the point leaves
                // oddTransitions true, meaning inside.
                if (polygonLats[i] <= lat || polygonLats[j] <= lat) {
                    if (polygonLats[i] + (lng - polygonLngs[i]) / (polygonLngs[j] - polygonLngs[i]) * (polygonLats[j] - polygonLats[i]) < lat) {
                        oddTransitions = !oddTransitions;
                    }
                }
            }
        }
        return oddTransitions;
    }

    public static String format(VLatlng latlng) {
        if (latlng != null && latlng.isValid()) {
            // Degrees, minutes and seconds are always produced from WGS84, whatever system the
            // point is stored in.
            VLatlng dlatLng = latlng.getByGpsType(VLatlng.WGS84);
            try {
                double d = Math.abs(dlatLng.latitude);
                int ds = (int) d;
                double dm = d - ds;
                // For 22.5: ds = 22, dm = 0.5, ms = 30, s = (0.5 - 30/60) * 3600 = 0, giving
                // 22°30′0″. The casts truncate toward zero, and the float division can lose a
                // second to rounding.
                int ms = (int) (dm * 60);
                int s = (int) ((dm - ms / 60.0f) * 3600);
                String latText = ds + "°" + ms + "′" + s + "″";

                // The sign goes into the hemisphere letter, because the numbers above were taken
                // from the absolute value.
                if (dlatLng.latitude < 0) {
                    latText += " S";
                } else {
                    latText += " N";
                }

                d = Math.abs(dlatLng.longitude);
                ds = (int) d;
                dm = d - ds;
                ms = (int) (60 * dm);
                s = (int) ((dm - ms / 60.0f) * 3600);
                String lngText = ds + "°" + ms + "′" + s + "″";

                if (dlatLng.longitude < 0) {
                    lngText += " W";
                } else {
                    lngText += " E";
                }


                return latText + "  " + lngText;
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }

        // Null or invalid input, and any exception raised while formatting, all give an empty
        // string.
        return "";
    }


    /**
     * 根据latlng获性坐标值类型。
     */
    public static int getGpsType(LatLng latlng) {
        // Any point inside the China border is taken to be GCJ02 and any point outside to be
        // WGS84; the stored value itself carries no type.
        if (PositionUtil.outOfChina(latlng.latitude, latlng.longitude, VLatlng.WGS84)) {
            return VLatlng.WGS84;
        }
        return VLatlng.GCJ02;
    }


    public static double[] format(String[] latlngText, double[] d) {
        // The caller may pass an array to reuse; when it is null, a new two-element array is
        // filled. If parsing fails, whatever was already stored in d is returned and the exception
        // is only logged.
        if (d == null) {
            d = new double[2];
        }
        try {
            d[0] = Double.valueOf(latlngText[0]);
            d[1] = Double.valueOf(latlngText[1]);

            // A zero in either field skips the degree-minute decoding and returns the plain parsed
            // values.
            if (d[0] == 0 || d[1] == 0) {
                return d;
            }

            // Only the latitude text decides the format, and its result applies to the longitude
            // too. If the part before the dot has at most 3 characters (4 with a minus sign), both
            // fields are read as decimal degrees.
            if (isDdDotMMM(latlngText[0])) {
                return d;
            }

            // Otherwise latitude is packed as DDMM.mmm: "2230.5" gives 22 + 30.5/60 = 22.50833.
            // With a leading minus, the first three characters hold the signed degrees and the
            // minutes are subtracted, so "-2230.5" gives -22.50833. Text without a dot, such as
            // "22", throws at substring(2), leaving the decimal value in place.
            if (latlngText[0].startsWith("-")) {
                d[0] = Double.parseDouble(latlngText[0].substring(0, 3)) - Double.parseDouble(latlngText[0].substring(3)) / 60;
            } else {
                d[0] = Double.parseDouble(latlngText[0].substring(0, 2)) + Double.parseDouble(latlngText[0].substring(2)) / 60;
            }

            // Longitude uses three degree digits, so "11400.6" gives 114 + 0.6/60 = 114.01.
            if (latlngText[1].startsWith("-")) {
                d[1] = Double.parseDouble(latlngText[1].substring(0, 4)) - Double.parseDouble(latlngText[1].substring(4)) / 60;
            } else {
                d[1] = Double.parseDouble(latlngText[1].substring(0, 3)) + Double.parseDouble(latlngText[1].substring(3)) / 60;
            }
        } catch (Exception e) {
            VLog.e("PostionUtil", e);
        }

        return d;
    }

    private static boolean isDdDotMMM(String latlng) {
        String as[] = latlng.split("\\.");
        if (as.length == 2) {
            int i = 3;
            if (as[0].startsWith("-")) {
                i = 4;
            }
            if (as.length == 2 && as[0].length() <= i) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is the inverse of format(String[], double[]). Latitude becomes two zero-padded degree
     * digits followed by 8 characters of minutes, and longitude becomes three degree digits
     * followed by 8 characters of minutes. An array passed as str is filled in and returned.
     */
    public static String[] format(double[] d, String[] str) {
        if (str == null) {
            str = new String[2];
        }
        double[] dd = {Math.abs(d[0]), Math.abs(d[1])};
        String sLat[] = String.valueOf(dd[0]).split("[.]");

        sLat[0] = "000" + sLat[0];
        // Left-padding with zeros and keeping the last two characters turns 5 into "05"; a wider
        // degree value would be cut to its last two digits.
        sLat[0] = sLat[0].substring(sLat[0].length() - 2);

        // The decimal fraction is turned into minutes: for 22.5, "0.5" * 60 = 30.0, padded to
        // "30.00000", so str[0] becomes "2230.00000".
        double latMinutes = Double.parseDouble("0." + sLat[1]) * 60;
        // A leading zero keeps two minute digits before the dot, so 22.1 gives "06.00000" rather
        // than "6.000000".
        if (latMinutes < 10) {
            sLat[1] = String.valueOf("0" + latMinutes + "00000000").substring(0, 8);
        } else {
            sLat[1] = String.valueOf(latMinutes + "00000000").substring(0, 8);
        }

        str[0] = sLat[0] + sLat[1];
        // A negative input differs from its absolute value, and only then is the minus sign put
        // back in front.
        if ((dd[0] != d[0])) {
            str[0] = "-" + sLat[0] + sLat[1];
        }


        String sLng[] = String.valueOf(dd[1]).split("[.]");
        sLng[0] = "000" + sLng[0];
        sLng[0] = sLng[0].substring(sLng[0].length() - 3);

        double lngMinutes = Double.parseDouble("0." + sLng[1]) * 60;
        if (lngMinutes < 10) {
            sLng[1] = String.valueOf("0" + lngMinutes + "00000000").substring(0, 8);
        } else {
            sLng[1] = String.valueOf(lngMinutes + "00000000").substring(0, 8);
        }
        str[1] = sLng[0] + sLng[1];
        if ((dd[1] != d[1])) {
            str[1] = "-" + sLng[0] + sLng[1];
        }
        return str;
    }


    public static String format(double latitude, double longitude) {
        String latText = "N";
        String lngText = "E";
        try {

            // Padding the decimal text with zeros and cutting it gives a fixed width: 22.5 becomes
            // "N22.500°", and a longitude of 114.0 becomes "E114.000°" using seven characters. A
            // negative value is negated and given the S or W letter instead.
            latText = "N" + (latitude + "000000").substring(0, 6) + "°";
            if (latitude < 0) {
                latText = "S" + (-latitude + "000000").substring(0, 6) + "°";
            }

            lngText = "E" + (longitude + "0000000").substring(0, 7) + "°";
            if (longitude < 0) {
                lngText = "W" + (-longitude + "0000000").substring(0, 7) + "°";
            }
        } catch (Exception e) {
            // This fallback keeps the fixed-width shape if building either text throws.
            latText = "N00.000°";
            lngText = "E000.000°";
        }
        return latText + "," + lngText;
    }

    public static List<com.baidu.mapapi.model.LatLng> getBDLatlng(List<VLatlng> latlngs) {
        List<com.baidu.mapapi.model.LatLng> bdLatlngs = new ArrayList<com.baidu.mapapi.model.LatLng>();
        // Each point is converted through its own getBaidu, so the output order matches the input.
        for (VLatlng latlng : latlngs) {
            bdLatlngs.add(latlng.getBaidu());
        }
        return bdLatlngs;
    }

    public static List<com.baidu.mapapi.model.LatLng> getBDLatlng(List<VLatlng> latlngs, List<com.baidu.mapapi.model.LatLng> bdLatlngs) {
        // The given list is cleared and refilled in place, and the same list is returned so that
        // it can be reused across calls.
        bdLatlngs.clear();
        for (VLatlng latlng : latlngs) {
            bdLatlngs.add(latlng.getBaidu());
        }
        return bdLatlngs;
    }


    public static List<LatLng> getGGLatlng(List<VLatlng> latlngs) {
        List<LatLng> ggLatlngs = new ArrayList<LatLng>();
        for (VLatlng latlng : latlngs) {
            ggLatlngs.add(latlng.getGoogle());
        }
        return ggLatlngs;
    }

    public static List<LatLng> getGGLatlng(List<VLatlng> latlngs, List<LatLng> ggLatlngs) {
        // This is the same in-place refill as the Baidu variant, producing Google points.
        ggLatlngs.clear();
        for (VLatlng latlng : latlngs) {
            ggLatlngs.add(latlng.getGoogle());
        }
        return ggLatlngs;
    }


    public static VLatlng getChinaCenter() {
        // This is a fixed WGS84 point, and a new instance is returned on every call.
        return new VLatlng(28.328200000000002, 104.91935000000001, VLatlng.WGS84);
    }


    public static double getDistance(VLatlng from, VLatlng to) {
        // A missing end point gives a distance of 0 instead of an exception.
        if (from == null || to == null) {
            return 0;
        }

        // Location.distanceBetween writes the distance in metres into results[0]. Both points are
        // first taken through getGoogle, so they share a single coordinate system.
        float results[] = new float[1];
        LatLng fromGoogle = from.getGoogle();
        LatLng toGoogle = to.getGoogle();
        Location.distanceBetween(fromGoogle.latitude, fromGoogle.longitude, toGoogle.latitude, toGoogle.longitude, results);
        return results[0];
    }


    /**
     * 从from gps type 转变成to gps type
     * @param from 0 wgs84, 1 baidu, 2 gcj02
     * @param to 0 wgs84, 1 baidu, 2 gcj02
     */
    public static double[] transfrom(String lat, String lng, int from, int to) {
        // Accepts either decimal degrees or the degrees-plus-minutes text form handled by format.
        // Text that is not a number throws NumberFormatException.
        Double.parseDouble(lat);
        Double.parseDouble(lng);
        // format is called with null, so it allocates the array. Decimal text is passed through
        // unchanged, while packed degree-minute text is decoded before conversion.
        double[] dd = format(new String[]{lat, lng}, null);
        return transfrom(dd[0], dd[1], from, to);
    }

    /**
     * 从from gps type 转变成to gps type
     * @param from 0 wgs84, 1 baidu, 2 gcj02
     * @param to 0 wgs84, 1 baidu, 2 gcj02
     * @return the converted point, or the input point if no conversion applies
     */
    public static double[] transfrom(double lat, double lng, int from, int to) {
        // dd remains (0, 0) for from == to and for any pair not listed below, and that is how the
        // check at the end finds "no conversion".
        double[] dd = new double[2];
        if (from == VLatlng.WGS84) {
            // The Baidu converter turns GPS (WGS84) input and COMMON (GCJ02) input into BD09LL, so
            // conversions into Baidu can call it directly.
            if (to == VLatlng.BD09LL) {
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                com.baidu.mapapi.model.LatLng bdLans = converter.coord(new com.baidu.mapapi.model.LatLng(lat, lng)).convert();
                dd[0] = bdLans.latitude;
                dd[1] = bdLans.longitude;

            } else if (to == VLatlng.GCJ02) {
                trans_GCJ02_From_WGS84(new double[]{lat, lng}, dd);
            }
        } else if (from == VLatlng.BD09LL) {
            if (to == VLatlng.WGS84) {
                trans_WGS84_From_Baidu(new double[]{lat, lng}, dd);
            } else if (to == VLatlng.GCJ02) {
                trans_GCJ02_From_Baidu(new double[]{lat, lng}, dd);
            }
        } else if (from == VLatlng.GCJ02) {
            if (to == VLatlng.WGS84) {
                trans_WGS84_From_GCJ02(new double[]{lat, lng}, dd);
            } else if (to == VLatlng.BD09LL) {
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.COMMON);
                com.baidu.mapapi.model.LatLng bdLans = converter.coord(new com.baidu.mapapi.model.LatLng(lat, lng)).convert();
                dd[0] = bdLans.latitude;
                dd[1] = bdLans.longitude;
            }
        }

        // A conversion whose real result is exactly (0, 0) cannot be told apart from no
        // conversion, and so it also returns the input.
        if (dd[0] == 0 && dd[0] == dd[1]) {
            return new double[]{lat, lng};
        }
        return dd;
    }

    private static double[] trans_GCJ02_From_WGS84(double[] wgs84, double[] outGcj02) {
        if (outGcj02 == null) {
            outGcj02 = new double[2];
        }

        // The same point is converted twice, once read as WGS84 and once read as GCJ02. Both
        // readings go through the same GCJ02-to-BD09 step, so their difference approximates the
        // WGS84-to-GCJ02 shift at that point, and that shift is added to the input.
        CoordinateConverter converter1 = new CoordinateConverter();
        converter1.from(CoordinateConverter.CoordType.GPS);
        com.baidu.mapapi.model.LatLng bdWgs84 = new com.baidu.mapapi.model.LatLng(wgs84[0], wgs84[1]);
        com.baidu.mapapi.model.LatLng coorWgs84 = converter1.coord(bdWgs84).convert();

        CoordinateConverter converter2 = new CoordinateConverter();
        converter2.from(CoordinateConverter.CoordType.COMMON);
        com.baidu.mapapi.model.LatLng Cordgcj02 = converter2.coord(bdWgs84).convert();
        outGcj02[0] = wgs84[0] + (coorWgs84.latitude - Cordgcj02.latitude);
        outGcj02[1] = wgs84[1] + (coorWgs84.longitude - Cordgcj02.longitude);
        return outGcj02;
    }

    private static double[] trans_GCJ02_From_Baidu(double[] baiduvo, double[] outGcj02) {
        if (outGcj02 == null) {
            outGcj02 = new double[2];
        }
        //百度转谷歌
        CoordinateConverter converter2 = new CoordinateConverter();
        // The Baidu point is converted as if it were GCJ02, which moves it by roughly the
        // GCJ02-to-BD09 shift d. Then 2p - (p + d) = p - d moves it back, on the assumption that
        // the shift changes little over that distance. For example, if converting raises the
        // latitude by 0.006, the output latitude is the input minus 0.006.
        converter2.from(CoordinateConverter.CoordType.COMMON);
        com.baidu.mapapi.model.LatLng Cordgcj02 = converter2.coord(new com.baidu.mapapi.model.LatLng(baiduvo[0], baiduvo[1])).convert();

        double cLat = (baiduvo[0] * 2 - Cordgcj02.latitude);
        double cLng = (baiduvo[1] * 2 - Cordgcj02.longitude);
        outGcj02[0] = cLat;
        outGcj02[1] = cLng;
        return outGcj02;
    }


    private static double[] trans_WGS84_From_Baidu(double[] baiduVo, double[] outWgs84) {
        if (outWgs84 == null) {
            outWgs84 = new double[2];
        }

        CoordinateConverter converter2 = new CoordinateConverter();
        // This uses the same reflection as trans_GCJ02_From_Baidu, but with the GPS reading, so
        // the full WGS84-to-BD09 shift is removed.
        converter2.from(CoordinateConverter.CoordType.GPS);
        com.baidu.mapapi.model.LatLng baiduCoorVo = converter2.coord(new com.baidu.mapapi.model.LatLng(baiduVo[0], baiduVo[1])).convert();

        double cLat = baiduVo[0] * 2 - baiduCoorVo.latitude;
        double cLng = baiduVo[1] * 2 - baiduCoorVo.longitude;
        outWgs84[0] = cLat;
        outWgs84[1] = cLng;

        return outWgs84;
    }


    private static double[] trans_WGS84_From_GCJ02(double[] gcj02, double[] outWgs84) {
        // The offset is measured at the GCJ02 point itself and then subtracted, which mirrors
        // trans_GCJ02_From_WGS84. Unlike the other helpers, outWgs84 is written without a null
        // check, so the caller must supply the array.
        CoordinateConverter converter1 = new CoordinateConverter();
        converter1.from(CoordinateConverter.CoordType.GPS);
        com.baidu.mapapi.model.LatLng bdWgs84 = new com.baidu.mapapi.model.LatLng(gcj02[0], gcj02[1]);
        com.baidu.mapapi.model.LatLng coorWgs84 = converter1.coord(bdWgs84).convert();

        CoordinateConverter converter2 = new CoordinateConverter();
        converter2.from(CoordinateConverter.CoordType.COMMON);
        com.baidu.mapapi.model.LatLng Cordgcj02 = converter2.coord(bdWgs84).convert();

        outWgs84[0] = gcj02[0] - (coorWgs84.latitude - Cordgcj02.latitude);
        outWgs84[1] = gcj02[1] - (coorWgs84.longitude - Cordgcj02.longitude);

        return outWgs84;
    }

    public static int getGpsType(com.baidu.mapapi.model.LatLng lng) {
        // A Baidu SDK point is always reported as BD09LL, whatever its value.
        return VLatlng.BD09LL;
    }
}
