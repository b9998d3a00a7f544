/*
 * Turns a track's remote NMEA log into a space-separated text file at the track's local path.
 * phraseHttpTxt downloads the log through the device's file transport into a temporary file, then
 * walks it line by line: a valid $GPRMC opens a record, $GPGGA adds altitude, and $GSENSORD
 * completes and writes it. The other two methods always return false.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.custom.impl.soc.GpsUtils;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class OuliSpGpsParser implements IGpsParser {
    private static final String TAG = "OuliSpGpsParser";
    @Override
    public boolean phaserHttpFile(String httpUrl, String saveFile) {
        return false;
    }

    @Override
    public boolean phraseHttpTxt(Device device, VTrack track) {
        String nmeaUrl = track.getRemoteUrlNoExt() + ".NMEA";
        // Temporary download target beside the track's local file; it is deleted only when the
        // conversion succeeds.
        File tmpFile = new File(track.localUrl + "_tmp.mp4");
        try {
            device.getTransportLayer(Device.FILE_TP).download(nmeaUrl, tmpFile, null,
                true);
            if (!tmpFile.exists()) {
                return false;
            }
            BufferedReader fileReader = null;
            FileWriter fileWriter = null;
            int validNum = 0;
            try {
                fileReader = new BufferedReader(new FileReader(tmpFile));
                fileWriter = new FileWriter(track.localUrl);
                String gpsLine;
                boolean valid = false;
                // Slots: 0 date-time, 1 latitude, 2 longitude, 3 speed, 4 course, 5 altitude, 6 a
                // fixed "-", 7 to 9 the sensor axes. The array is reused across records, so a slot
                // that a later line does not set keeps its earlier value.
                String[] fields = new String[10];
                //判断GPS是否定位
                while ((gpsLine = fileReader.readLine()) != null) {
                    // Any $GPRMC line opens a record, even one with fewer than 10 fields.
                    if (gpsLine.startsWith("$GPRMC")) {
                        valid = true;
                        String[] rmcLineFields = gpsLine.split(",");
                        if (rmcLineFields.length >= 10) {
                            if (rmcLineFields[2].equalsIgnoreCase("A")) {
                                fields[6] = "-";
                                fields[0] = GpsUtils.gprmcDate2Normal(rmcLineFields[9], rmcLineFields[1]);
                                // Hemisphere comes first, e.g. "4916.45" with "N" becomes
                                // "N:4916.45".
                                fields[1] = rmcLineFields[4]+":"+rmcLineFields[3];
                                fields[2] = rmcLineFields[6]+":"+rmcLineFields[5];
                                fields[3] = rmcLineFields[7]+" km/h";
                                if (!StringUtils.isEmpty(rmcLineFields[7])) {
                                    try {
                                        // Converts knots to km/h, e.g. "10.0" gives 18.52 km/h; an
                                        // unparsable value leaves the raw text with the suffix.
                                        fields[3] = Float.valueOf(rmcLineFields[7])*1.852f+" km/h";
                                    } catch (Exception e) {

                                    }
                                }
                                fields[4] = rmcLineFields[8];
                            } else {
                                //该行GPS数据无效，GPS数据忽略
                                valid = false;
                            }
                        }
                    } else if (gpsLine.startsWith("$GPGGA")) {
                        // $GPGGA and $GSENSORD lines are skipped until a valid $GPRMC has opened a
                        // record.
                        if (!valid) {
                            continue;
                        }
                        String[] ggaLineFields = gpsLine.split(",");
                        if (ggaLineFields.length >= 10) {
                            // GGA field 9 is the altitude above mean sea level.
                            fields[5] = ggaLineFields[9];
                        }
                    } else if (gpsLine.startsWith("$GSENSORD")) {
                        if (!valid) {
                            continue;
                        }
                        String[] sensorLineFields = gpsLine.split(",");
                        if (sensorLineFields.length >= 4) {
                            fields[7] = "x:"+sensorLineFields[1];
                            fields[8] = "y:"+sensorLineFields[2];
                            fields[9] = "z:"+sensorLineFields[3];
                        }
                        // Joins all ten slots with single spaces, writing "NA" for any unset slot,
                        // and ends the line with CRLF.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < fields.length; i++) {
                            if (fields[i] != null) {
                                sb.append(fields[i]);
                            } else {
                                sb.append("NA");
                            }
                            if (i != (fields.length-1)) {
                                sb.append(" ");
                            }
                        }
                        sb.append("\r\n");
                        fileWriter.write(sb.toString());
                        validNum++;
                        // each record ends with its sensor line; wait for the next $GPRMC
                        valid = false;

                    }

                }
            } catch (Exception ex) {
                VLog.e(TAG, ex);
            } finally {
                IoUtils.closeSilently(fileWriter);
                IoUtils.closeSilently(fileReader);
            }
            // More than five records written counts as success; with five or fewer the partial
            // output is removed and false returned, leaving the temporary file in place.
            if (validNum > 5) {
                //删除原nmea文件
                tmpFile.delete();
                return true;
            } else {
                File localFile = new File(track.localUrl);
                if (localFile.exists()) {
                    VLog.e(TAG, "valid num <= 5 , ignore :"+nmeaUrl);
                    localFile.delete();
                }
            }
        } catch (Exception ex) {
            // Download or file errors end here and give false.
            VLog.e(TAG, ex);
        }
        return false;
    }

    @Override
    public boolean phaserLocalFile(String localFile, String saveFile) {
        return false;
    }


}
