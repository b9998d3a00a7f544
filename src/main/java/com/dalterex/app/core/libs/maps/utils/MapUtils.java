/*
 * Converts GPS positions between a signed degrees-and-minutes string form and the rational triples
 * stored in JPEG EXIF tags, writes them into image files and reads them back, and loads track
 * points from a text file, one per line. File loading builds each point against the last accepted
 * one, filters it through a speed-based continuity check, and can optionally interpolate points
 * between neighbours. A static three-point window lets live points run through the same check
 * across calls. A bearing helper gives the compass heading between two coordinates.
 */
package com.dalterex.app.core.libs.maps.utils;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;

import com.dalterex.app.core.libs.maps.localtion.Gnrmc;
import com.dalterex.app.core.libs.maps.localtion.JpegGpsInfo;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class MapUtils {
    public static final String TAG = "MapUtils";

    /**
     * Returns without writing if the path is empty or either coordinate is missing. Any
     * IOException is only logged, so callers get no failure signal.
     */
    public static void writeGpsInfoToJpeg(Context context, String imgPath, JpegGpsInfo gpsInfo) {
        if (gpsInfo == null || imgPath == null || imgPath.isEmpty()) {
            return;
        }
        if (gpsInfo.latitude == null || gpsInfo.longitude == null) {
            return;
        }
        ExifInterface exif;
        try {
            exif = new ExifInterface(imgPath);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            // The sign becomes the hemisphere reference tag, and the digits are converted with the
            // minus stripped. Latitude has two degree digits and longitude three.
            String latitudeRef = gpsInfo.latitude.contains("-") ? "S" : "N";
            String longitudeRef = gpsInfo.longitude.contains("-") ? "W" : "E";

            String latitudef = convertGpsInfoToRationalLatLon(gpsInfo.latitude.replace("-", ""), 2);
            String longitudef = convertGpsInfoToRationalLatLon(gpsInfo.longitude.replace("-", ""), 3);
            // A non-positive time means none was supplied, so the current time is used instead.
            long timeMs = gpsInfo.time > 0 ? gpsInfo.time : (new Date()).getTime();

            // The pattern yields "date time" in UTC, so splitting on the single space below gives
            // the GPS date stamp and the GPS time stamp.
            String gpsTime = formatter.format(timeMs);

            VLog.v(TAG, "gpsif.latitude=" + gpsInfo.latitude + ",gpsif.longitude=" + gpsInfo.longitude + ",timeStr=" + gpsTime + "-->latRef=" + latitudeRef
                    + ",lat=" + latitudef + ",lngRef=" + longitudeRef + ",latLong=" + longitudef);

            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudef);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudef);
            exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, gpsTime.split(" ")[0]);
            exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, gpsTime.split(" ")[1]);

            // The attributes are saved first, then the media scanner is asked to rescan the file
            // so other apps see the new tags.
            exif.saveAttributes();
            MediaScannerConnection.scanFile(context, new String[]{imgPath}, null, null);
        } catch (IOException e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * Returns null on an empty path, missing GPS tags, an IOException, or a result that fails
     * isValid.
     */
    public static JpegGpsInfo readGpsByJpegFile(String imgPath) {
        JpegGpsInfo gpsInfo = null;
        if (imgPath == null || imgPath.isEmpty()) {
            return gpsInfo;
        }
        ExifInterface exif;
        try {
            exif = new ExifInterface(imgPath);
            String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            long dateTime = coverDateTime(exif);
            // If the GPS date and time tags are absent or unparsable, the file's last-modified
            // time is used instead.
            if (dateTime <= 0) {
                File pictureFile = new File(imgPath);
                if (pictureFile.exists()) {
                    dateTime = pictureFile.lastModified();
                }
            }

            VLog.v(TAG, "latRef=" + latitudeRef + ",lat=" + latitude + ",lngRef=" + longitudeRef + ",latLong=" + longitude + ",dateTimeString=" + dateTime + ":-->,lat=" + latitude + ",lon=" + longitude);

            if ((latitude != null) && (latitudeRef != null) && (longitude != null) && (longitudeRef != null)) {
                String gpsINfoLat = convertRationalLatLonToGpsInfo(latitude, latitudeRef, 2);
                String gpsINfoLon = convertRationalLatLonToGpsInfo(longitude, longitudeRef, 3);
                gpsInfo = new JpegGpsInfo(gpsINfoLat, gpsINfoLon, dateTime);
                if (!gpsInfo.isValid()) {
                    gpsInfo = null;
                }
            }
        } catch (IOException e) {
            VLog.e(TAG, e);
        }
        return gpsInfo;
    }

    /**
     * Splits the string at degreeLen into whole degrees and decimal minutes, then turns the minute
     * fraction into seconds scaled by 10000. Example: "3015.1234" with degreeLen 2 gives degree
     * 30, minute 15, second 0.1234*60*10000 = 74040, so the result is "30/1,15/1,74040/10000".
     */
    private static String convertGpsInfoToRationalLatLon(String gpsInfoStr, int degreeLen) {
        if (gpsInfoStr == null)
            return null;
        int degree = (int) Double.parseDouble(gpsInfoStr.substring(0, degreeLen));
        int minute = (int) Double.parseDouble(gpsInfoStr.substring(degreeLen));
        double second = Double.parseDouble(gpsInfoStr.substring(degreeLen));
        second = (second - minute) * 60 * 10000;

        StringBuilder sb = new StringBuilder();
        sb.append(degree);
        sb.append("/1,");
        sb.append(minute);
        sb.append("/1,");
        sb.append((int) second);
        sb.append("/10000");
        return sb.toString();
    }

    /**
     * Reverses the writer's conversion and sums the three rationals only to detect an all-zero
     * position, which returns "". Any parse or index error returns the raw input unchanged.
     * Example: "30/1,15/1,74040/10000" with "N" and length 2 gives degrees 30 and seconds 7.404,
     * and 7.404/60 is about 0.1234, so the result is about "3015.1234". With "S" or "W" a minus is
     * put in front.
     */
    private static String convertRationalLatLonToGpsInfo(String lat_lon, String latlnRef, int degreeLen) {
        try {
            String[] splits = lat_lon.split(",");
            double lat_lon_num = 0;
            String[] degreeStr = splits[0].split("/");
            double degreef = Double.parseDouble(degreeStr[0].trim()) / Double.parseDouble(degreeStr[1].trim());
            lat_lon_num += degreef;
            String[] minuteStr = splits[1].split("/");
            double minutef = Double.parseDouble(minuteStr[0].trim()) / Double.parseDouble(minuteStr[1].trim());
            lat_lon_num += minutef;
            String[] secondStr = splits[2].split("/");
            double secondef = Double.parseDouble(secondStr[0].trim()) / Double.parseDouble(secondStr[1].trim());
            lat_lon_num += secondef;
            if (lat_lon_num <= 0) {
                return "";
            }
            String degree = String.valueOf((int) degreef);
            // Degrees are left-padded with zeros to degreeLen, so 5 with length 3 becomes "005"
            // and the digit positions match what the writer splits on.
            if (degree.length() < degreeLen) {
                // 如果小于degreeLen，在前面补0
                for (int i = degree.length(); i < degreeLen; i++) {
                    degree = "0" + degree;
                }
            }
            secondef = secondef / 60;
            // Any seconds fraction still above 1 after dividing by 60 is scaled down by tens until
            // it fits below the minute digit.
            while (secondef > 1) {
                secondef = secondef / 10;
            }
            lat_lon_num = minutef + secondef;
            String minute = "";
            // Minutes below 10 get a leading zero, so 5.5 minutes after "30" gives "3005.5" and
            // keeps two minute digits.
            if (lat_lon_num < 10) {
                minute = degree + "0" + String.valueOf(lat_lon_num);
            } else {
                minute = degree + String.valueOf(lat_lon_num);
            }
            if (latlnRef.equals("S") || latlnRef.equals("W")) {
                minute = "-" + minute;
            }
            return minute;
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return lat_lon;
    }

    /**
     * Returns epoch milliseconds from the GPS date and time tags read as UTC. It returns -1 for a
     * null exif, a missing tag, an unparsable value, or an IllegalArgumentException.
     */
    public static long coverDateTime(ExifInterface exif) {
        if (exif == null)
            return -1;
        long dateTime = -1;
        try {
            String gpsDateStr = exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            String gpsTimeStr = exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            if (gpsDateStr != null && gpsTimeStr != null) {
                String timeString = gpsDateStr + " " + gpsTimeStr;

                ParsePosition pos = new ParsePosition(0);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date stringDate = formatter.parse(timeString, pos);
                if (stringDate == null) {
                    return -1;
                }
                dateTime = stringDate.getTime();
            }
        } catch (IllegalArgumentException e) {
        }
        return dateTime;
    }

    /**
     * The previous point passed to each new Gnrmc is the last accepted one, because it only
     * advances when the continuity check adds the point. Read errors are logged, and whatever was
     * collected so far is still returned.
     */
    public static ArrayList<Gnrmc> getGnrmcs(File file, boolean isSmooth) {
        ArrayList<Gnrmc> gnrmcs = new ArrayList<Gnrmc>();
        BufferedReader br = null;
        Gnrmc lastGpgnrmc = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                Gnrmc gnrmc = new Gnrmc(line, lastGpgnrmc);
                if (gnrmc.isGpsDataVaild()) {
                    if (checkContinuousGpsVaildAndAdd(gnrmcs, gnrmc)) {
                        lastGpgnrmc = gnrmc;
                    }
                }
            }
        } catch (java.io.IOException e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(br);
        }
        if (isSmooth) {
            return getSmoothGnrmcs(gnrmcs);
        }
        return gnrmcs;
    }

    /**
     * This mutates the input: a single point is duplicated, which gives a zero gap, so the
     * two-point list comes back unsmoothed. If the first two points are under 1000 ms apart, the
     * list is returned as is.
     */
    public static ArrayList<Gnrmc> getSmoothGnrmcs(ArrayList<Gnrmc> gnrmcs) {
        if (gnrmcs.isEmpty()) {
            return gnrmcs;
        }
        if (gnrmcs.size() == 1) {
            gnrmcs.add(gnrmcs.get(0));
        }
        if ((gnrmcs.get(1).time - gnrmcs.get(0).time) < 1000) {
            return gnrmcs;
        }

        ArrayList<Gnrmc> smoothGnrmcs = new ArrayList<Gnrmc>();
        Gnrmc lastGpgnrmc = null;
        for (Gnrmc curGpgnrmc : gnrmcs) {
            if (lastGpgnrmc != null) {
                long gpsTimeGap = curGpgnrmc.time - lastGpgnrmc.time;
                // one interpolated point per 100 ms
                int timesLen = (int) (gpsTimeGap / 100);
                for (int i = 1; i < timesLen - 1; i++) {
                    smoothGnrmcs.add(Gnrmc.getBetween(lastGpgnrmc, curGpgnrmc, timesLen, i));
                }
            }
            smoothGnrmcs.add(curGpgnrmc);
            lastGpgnrmc = curGpgnrmc;
        }
        return smoothGnrmcs;
    }

    /**
     * The point is appended only when it passes. The limit is 200 distance units from
     * PositionUtil.getDistance per second of time gap, with integer millisecond arithmetic: 1500
     * ms allows 200*1500/1000 = 300.
     */
    public static boolean checkContinuousGpsVaildAndAdd(List<Gnrmc> gpsPointList, Gnrmc curPoint) {
        boolean isValid = true;
        // check line point continuous vaild
        int listSize = gpsPointList.size();
        // With three or more points, only the newest one is compared. The gap must be at most
        // 180000 ms, and a zero gap allows under 200. A negative gap gives a negative limit, so
        // the point fails.
        if (listSize >= 3) {
            Gnrmc preGnrmc = gpsPointList.get(listSize - 1);
            double d = PositionUtil.getDistance(preGnrmc.latlng, curPoint.latlng);
            long maxSpeedMFS = 200;
            long timeDifference = curPoint.time - preGnrmc.time;
            if (timeDifference == 0) {
                isValid = d < maxSpeedMFS;
            } else if (timeDifference <= 180000 && d < maxSpeedMFS * timeDifference / 1000) {
                isValid = true;
            } else {
                isValid = false;
            }
            if (!isValid) {
                VLog.e(TAG, "check gps invalid:" + curPoint.toString());
            }
        } else if (listSize < 2) {
            isValid = true;
        } else {
            // With exactly two points, both the stored segment and the new one must each be within
            // 5000 ms and under the speed limit. On failure the oldest stored point is dropped and
            // the new point is rejected, so the next call sees only one point and accepts
            // unconditionally.
            Gnrmc preGnrmc = gpsPointList.get(0);
            Gnrmc preGnrmcTmp = gpsPointList.get(1);
            double d1 = PositionUtil.getDistance(preGnrmc.latlng, preGnrmcTmp.latlng);
            double d2 = PositionUtil.getDistance(preGnrmcTmp.latlng, curPoint.latlng);
            long maxSpeedMFS = 200;
            long timeDifference1 = preGnrmcTmp.time - preGnrmc.time;
            long timeDifference2 = curPoint.time - preGnrmcTmp.time;
            if (timeDifference1 <= 5000 && timeDifference2 <= 5000) {
                isValid = timeDifference1 == 0 ? (d1 < maxSpeedMFS)
                        : (d1 < maxSpeedMFS * timeDifference1 / 1000);
                if (isValid) {
                    isValid = timeDifference2 == 0 ? (isValid && d2 < maxSpeedMFS)
                            : (isValid && d2 < maxSpeedMFS * timeDifference2 / 1000);
                }

            } else {
                isValid = false;
            }

            if (!isValid) {
                VLog.e(TAG, "check gps invalid:" + gpsPointList.remove(0).toString());
            }
        }
        if (isValid) {
            gpsPointList.add(curPoint);
        }
        return isValid;
    }

    /**
     * Window size for the live check. Because it is trimmed only after an accepted add, the list
     * holds at most three points between calls.
     */
    public static final int LIVE_GPS_LIST_SIZE = 3;
    /**
     * Shared static state: every caller of checkLiveContinuousGpsVaild reads and changes this same
     * list.
     */
    public static final List<Gnrmc> liveCheckGpsPointList = new LinkedList<Gnrmc>();

    /**
     * Runs the continuity check on the shared list, then drops the oldest point once the list
     * exceeds three. This keeps the check comparing against the most recent accepted point.
     */
    public static boolean checkLiveContinuousGpsVaild(Gnrmc gpspoint) {
        boolean isValid = checkContinuousGpsVaildAndAdd(liveCheckGpsPointList, gpspoint);
        if (isValid && liveCheckGpsPointList.size() > LIVE_GPS_LIST_SIZE) {
            liveCheckGpsPointList.remove(0);
        }
        return isValid;
    }

    /*
     * Returns the bearing in degrees between two points on a sphere.
     *
     * @param origin The starting Coord.
     *
     * @param destination The ending Coord.
     *
     * @return The bearing in degrees, or -1 if the points are invalid or equal.
     */
    public static float bearing(VLatlng origin, VLatlng destination) {
        if (!origin.isValid() || !destination.isValid() || origin.equals(destination)) {
            return -1;
        }
        double originLng = origin.longitude;
        double destLng = destination.longitude;
        double lat1 = Math.toRadians(origin.latitude);
        double lat2 = Math.toRadians(destination.latitude);

        double dLon = Math.toRadians(destLng - originLng);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);

        // atan2 gives the initial great-circle heading in the range -180..180, and adding 360
        // before the modulo maps it to 0..360. Example: from (0,0) to latitude 0, longitude 1, y =
        // sin(1°) and x = 0, so the result is 90. Moving north instead gives 0.
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

}
