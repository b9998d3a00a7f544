/*
 * Converts between millisecond timestamps or durations and display strings. Duration formatters
 * split a millisecond count into days, hours, minutes and seconds by successive division with the
 * SECOND to DAY constants. Timestamp formatters route through format, which takes its pattern from
 * ConfigMgr.timeFormat and its locale from DalterexSDK.configMgr.appInfo.curLocale, so both must
 * be set before the first call. The day helpers compare or truncate dates in the default time
 * zone.
 */
package com.dalterex.app.core.utils;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.libs.comnutils.utils.VLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * 一秒钟有多少毫秒.
     */
    public static final long SECOND = 1000;
    /**
     * 一分钟有多少毫秒.
     */
    public static final long MINUTE = 60 * SECOND;
    /**
     * 一小时有多少毫秒.
     */
    public static final long HOUR = 60 * MINUTE;
    /**
     * 一天有多少毫秒.
     */
    public static final long DAY = 24 * HOUR;
    /**
     * 一个月有多少毫秒.
     */
    public static final long MONTH = 30 * DAY;
    /**
     * 一年有多少毫秒.
     */
    public static final long YEAR = 360 * DAY;

    /** 连接超时时间*/
    public static final int CONNECT_TIMEOUT_ONE_MINUTE = 60;
    /**
     * Date-only patterns for callers that pass formatStr to format or getComeTimeFromStr; the
     * second uses Chinese year, month and day markers.
     */
    public static final String DATE_FORMAT = "yyyy/MM/dd";
    public static final String DATE_FORMAT_WITH_CHINESE = "yyyy年MM月dd日";



    /**
     * Make the time become day/hour:min:second. 0:0:0
     */
    public static String generateTime(long time) {
        // Peels off whole days, hours, minutes and seconds by successive division and subtraction,
        // and drops leftover milliseconds. Example: 90061000 ms gives 1 day with 3661000 left,
        // then 1 hour, 1 minute and 1 second, so the result is 1/01:01:01.
        long timeDay = time / DAY;
        long rest = time - timeDay*DAY;
        long timeHour = rest / HOUR;
        rest = rest - timeHour*HOUR;
        long timeMin = rest / MINUTE;
        rest = rest - timeMin*MINUTE;
        long timeSecond = rest / SECOND;
        String timeDayStr = "";
        // The day part and its slash appear only for at least one full day, so 3661000 ms gives
        // 01:01:01. Hours, minutes and seconds are then zero-padded to two digits.
        if(timeDay>0){
            timeDayStr = timeDay+"/";
        }
        String timeHourStr =timeHour<10?"0"+timeHour:""+timeHour;
        String timeMinStr = timeMin<10?"0"+timeMin:""+timeMin;
        String timeSecondStr = timeSecond<10?"0"+timeSecond:""+timeSecond;
        return timeDayStr+timeHourStr+":"+timeMinStr+":"+timeSecondStr;
    }

    /**
     * Sleeps only for a positive duration. An interrupt ends the wait early and returns normally,
     * so the caller cannot tell.
     */
    public static void sleep(long ms) {
        if (ms > 0) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Parses dateString with formatStr in the default locale and time zone and returns epoch
     * milliseconds. A parse failure is logged and yields 0, which a caller cannot tell apart from
     * the epoch itself.
     */
    public static long getComeTimeFromStr(String dateString, String formatStr){
        long dateTime = 0;
        SimpleDateFormat date = new SimpleDateFormat(formatStr);
        try {
            dateTime = date.parse(dateString).getTime();
        } catch (ParseException e) {
            VLog.e("TimeUtils", e);
        }
        return dateTime;
    }
    public static String format(long time, String formatStr,
                                 boolean local) {
        // The app's current locale from DalterexSDK.configMgr supplies month and weekday names.
        // With local true, the formatter keeps the device's default time zone.
        SimpleDateFormat t = new SimpleDateFormat(formatStr, DalterexSDK.configMgr.appInfo.curLocale);
        if (!local) {
            // With local false the instant is rendered in UTC, so the same time value prints
            // identically on every device.
            t.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        }
        return t.format(time);
    }
    public static String formatFull(long time,
                                    boolean local) {
        String fullFormatStr = ConfigMgr.timeFormat.full;
        // A Russian locale swaps in a separate full pattern; every other locale uses the default
        // one. The match is on the exact string ru_RU, so a bare ru locale keeps the default.
        if(DalterexSDK.configMgr.appInfo.curLocale.toString().equals("ru_RU")){
            fullFormatStr = ConfigMgr.timeFormat.fullRu;
        }
        return format(time, fullFormatStr, local);
    }
    public static String formatTimeLessSecond(long time,
                                       boolean local) {
        return format(time, ConfigMgr.timeFormat.timeLessSecond, local);
    }
    public static String formatDate(long time,
                                    boolean local) {
        return format(time, ConfigMgr.timeFormat.date, local);
    }
    public static String formatTime(long time,
                                    boolean local) {
        return format(time, ConfigMgr.timeFormat.time, local);
    }
    /**
     * Returns the local start of day when day is 0, or 23:59:59.000 of the same local day when day
     * is 1; any other value also returns the start of day. The elapsed milliseconds since midnight
     * are at most 86399999, so they fit in an int.
     */
    public static Date weeHours(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        //时分秒全部置0
        int t = hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000 + calendar.get(Calendar.MILLISECOND);
        // Moves back to the start of the local day by subtracting the elapsed hours, minutes,
        // seconds and milliseconds.
        calendar.setTimeInMillis(calendar.getTimeInMillis() - t);
        if (day == 0) {
            return calendar.getTime();
        } else if (day == 1) {
            //如果偏移量为1则表示当日23:59:59
            calendar.setTimeInMillis(calendar.getTimeInMillis() + 23 * 3600 * 1000 + 59 * 60 * 1000 + 59 * 1000);
        }
        return calendar.getTime();
    }

    /**
     * 判断是否是同一天
     */
    public static boolean isSameDay(Date day1, Date day2) {
        // Two dates count as the same day when their year-month-day text in the default time zone
        // matches, so instants either side of local midnight differ even if they are seconds
        // apart.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String ds1 = sDateFormat.format(day1);
        String ds2 = sDateFormat.format(day2);
        if (ds1.equals(ds2)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 判断是否是同一天
     * @param day2:后的天数
     */
    public static boolean isSameDay(long day1, int day2) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String ds1 = sDateFormat.format(day1);
        // day2 shifts the current time by whole 24-hour spans: 1 compares day1 with tomorrow's
        // date and -1 with yesterday's. The int product day2*24 is widened to long when it is
        // multiplied by HOUR.
        String ds2 = sDateFormat.format(System.currentTimeMillis() + day2 * 24 * HOUR);
        if (ds1.equals(ds2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Make the time become hour'min'seconds''
     */
    public static String generateTimeMinSec(long ms) {
        // Uses the same decomposition as generateTime, but marks minutes with ' and seconds with
        // ''.
        long timeDay = ms / DAY;
        long rest = ms - timeDay * DAY;
        long timeHour = rest / HOUR;
        rest = rest - timeHour * HOUR;
        long timeMin = rest / MINUTE;
        rest = rest - timeMin * MINUTE;
        long timeSecond = rest / SECOND;
        String timeDayStr = "";
        // Days are printed bare, and the separating space is always emitted, so a duration under a
        // day starts with a blank: 61000 ms gives " 01'01''".
        if (timeDay > 0) {
            timeDayStr = "" + timeDay;
        }

        // Hours and their ' marker are omitted when zero, so 3661000 ms gives " 01'01'01''".
        String timeHourStr = "";
        if (timeHour > 0) {
            timeHourStr = timeHour < 10 ? "0" + timeHour : "" + timeHour;
        }

        String timeMinStr = timeMin < 10 ? "0" + timeMin : "" + timeMin;
        String timeSecondStr = timeSecond < 10 ? "0" + timeSecond : "" + timeSecond;
        return timeDayStr + " " + (timeHourStr.length() > 0 ? timeHourStr + "'"
                : "") + timeMinStr + "'" + timeSecondStr + "''";
    }

    /**
     * 将毫秒数转换为 秒.毫秒 格式
     */
    public static String generateRaceTimeSecMs(long ms) {
        // 秒钟部分
        long sec = ms / SECOND;
        // 毫秒部分
        long sms = ms % SECOND;
        // Seconds are zero-padded to at least two digits, and the millisecond remainder is
        // truncated to hundredths. Examples: 12345 ms gives 12.34 and 5007 ms gives 05.00.
        String secStr = String.format("%02d", (int) sec);
        String smsStr = String.format("%02d", (int) (sms / 10));
        return secStr + "." + smsStr;
    }
}
