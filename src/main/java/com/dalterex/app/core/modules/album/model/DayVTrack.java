/*
 * Clips one day's local GPS log down to the lines between a start and an end time. The constructor
 * turns the second-based times into milliseconds and derives the day file name and its local path
 * from the start time. parseVideoGpsFile then reads that day file line by line and copies the
 * in-range lines to localUrl.
 */
package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * description: 单天的GPS文件，本地
 */
public class DayVTrack extends VTrack {
    public final static String TAG = "DayVTrack";

    public static final String DAY_GPSFILE_REMOTE_HEAD = "/SD/GPS/";
    public String dayGpsFileName;
    public String localDayGpsFilePath;

    public long startTime = 0;
    public long endTime = 0;

    /**
     * startTime and endTime arrive in seconds and are stored in milliseconds, e.g. 1700000000
     * becomes 1700000000000; a start of 0 stays 0, which parseVideoGpsFile later rejects.
     */
    public DayVTrack(String videoUrl, long startTime, long endTime) {
        super(videoUrl);
        this.startTime = startTime*1000;
        this.endTime = endTime*1000;
        dayGpsFileName = makeDayFileName(this.startTime);
        localDayGpsFilePath = StorageMgr.USER_TRACk_PATH + dayGpsFileName;
    }

    /**
     * Formats the millisecond start time as yyyyMMdd in the default time zone and appends .dat, so
     * every track starting on the same local day maps to the same file.
     */
    private String makeDayFileName(long startTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String dayStr = format.format(startTime);
        return dayStr+".dat";
    }

    public String getRemoteName2() {
        return "NF"+dayGpsFileName;
    }

    /**
     * 验证本地当天GPS文件存在
     */
    public boolean isLocalDayGpsFileNameExist() {
        // A local day file of 200 bytes or less is deleted and reported as absent.
        File localDayGpsFile = new File(localDayGpsFilePath);
        if (localDayGpsFile.exists()) {
            if (localDayGpsFile.length() > 200) return true;
            else localDayGpsFile.delete();
        }
        return false;
    }

    /**
     * 本地路径下是否存在这样当天的轨迹文件
     */

    @Override
    public boolean exist() {
        if(super.exist()){
            return true;
        }
        return false;

    }

    /**
     * 删除本地当天的轨迹文件
     */
    public boolean deleteDayFile() {
        return FileUtils.deleteFile(localDayGpsFilePath);
    }

    /**
     * 根据时间，从本地当天轨迹文件中截取轨迹
     */

    public boolean parseVideoGpsFile() {
        // Needs positive times and an existing day file. It returns true at once when exist()
        // already reports the clipped track; otherwise it returns true only if a line was written,
        // because the output file is opened lazily and is never created when no line falls in
        // range.
        File file = new File(this.localDayGpsFilePath);
        if(this.endTime<=0 || startTime<=0|| !file.exists()){
            VLog.e(TAG, "day file  or time is not ready.");
            return false;
        }
        //解析轨迹
        if(exist()) return true;

        BufferedReader reader = null;
        FileWriter writer = null;
        String line = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        boolean isWriterOpen = false;
        boolean isStart = false;
        try {
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                // Only lines longer than 20 characters that contain a comma are considered; the
                // text before the first comma must be 14 characters and parse as yyyyMMddHHmmss,
                // otherwise the line is skipped, with parse errors logged.
                if(!StringUtils.isEmpty(line)&&line.length()>20&&line.indexOf(",")>=0){
                   String timestr = line.substring(0, line.indexOf(","));
                   if(timestr.length()==14){
                       try {
                           Date date = format.parse(timestr);
                           long traceTime = date.getTime();
                           // isStart latches on the first line at or after startTime and stays
                           // true, so later lines are copied even if their times go back before
                           // startTime; the first line later than endTime stops the whole read.
                           if(!isStart && traceTime >=startTime){
                               isStart = true;
                           }
                           if(traceTime>endTime){
                               break;
                           }
                           if(isStart){
                               if(isWriterOpen == false){
                                   writer = new FileWriter(localUrl);
                                   isWriterOpen = true;
                               }
                               writer.write(line);
                               writer.write("\n");
                           }
                       }catch (ParseException e){
                           VLog.e(TAG, e);
                       }
                   }
                }
            }
        } catch (IOException e) {
            // An IOException is logged and the method still returns whether the writer had been
            // opened, so a partly written output can yield true.
            VLog.e(TAG, e);

        } finally {
            IoUtils.closeSilently(reader);
            IoUtils.closeSilently(writer);
        }
        return isWriterOpen;
    }

}
