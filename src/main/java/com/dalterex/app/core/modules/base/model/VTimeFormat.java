/*
 * Loads sets of date and time patterns from the asset custom_time_format, one JSON object per
 * line, into the static LIST, where each entry holds the patterns for one locale string. init must
 * run before LIST is read, and if reading leaves LIST empty it adds one en_US fallback built in
 * code.
 */
package com.dalterex.app.core.modules.base.model;

import android.content.Context;

import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VTimeFormat {
    private static final String FILE_NAME = "custom_time_format";
    public static final ArrayList<VTimeFormat> LIST= new ArrayList<VTimeFormat>();
    public final String langStr;
    public final String full;// eg: M/d h:mm:ss a,
    public final String fullRu;// eg: M/d h:mm:ss a, Russian 没有 am/pm
    public final String date;// eg: M/d
    public final String time;// eg: h:mm:ss a
    public final String dayOfMonth;// eg: M/d
    public final String fullLessSecond;// eg: M/d h:mm a
    public final String fullLessYearSecond;// eg: M/d h:mm a
    public final String timeLessSecond;// eg: h:mm a
    /**
     * Set to false only when the constructor's input is not valid JSON, and init drops such
     * entries.
     */
    private boolean isDataOk = true;

    /**
     * Missing keys read as empty strings through optString; on malformed input every field is
     * empty and isDataOk is false, and blank lines in the asset fail the same way.
     */
    public VTimeFormat(String orgData) {
        JSONObject json = null;
        try {
            json = new JSONObject(orgData);
        } catch (JSONException e) {
            isDataOk = false;
            json = new JSONObject();
        }
        langStr = json.optString("langStr");
        full = json.optString("full");
        fullRu = json.optString("full_ru");
        date = json.optString("date");
        time = json.optString("time");
        dayOfMonth = json.optString("day");
        fullLessSecond = json.optString("full_less_second");
        fullLessYearSecond = json.optString("full_less_year_second");
        timeLessSecond = json.optString("time_less_second");
    }

    /**
     * LIST is not cleared here, so each call appends the file's entries again. Entries read before
     * an IOException are kept, and the fallback is added only if nothing valid was read.
     */
    public static void init(Context context) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets()
                    .open(FILE_NAME)));
            String line;
            VTimeFormat timeFormat;
            while ((line = br.readLine()) != null) {
                timeFormat = new VTimeFormat(line);
                if (timeFormat.isDataOk)
                    LIST.add(timeFormat);
            }
        } catch (IOException e) {
            VLog.e("VTimeFormat.init", e);
        } finally {
            IoUtils.closeSilently(br);
        }

        // 如果读取资源文件失败，手动添加一种默认的格式
        if (LIST.isEmpty()) {
            // The fallback has no full_ru key, so its fullRu is an empty string; any exception
            // while building it is swallowed and LIST stays empty.
            try {
                JSONObject json = new JSONObject();
                json.put("langStr", "en_US");
                json.put("full", "M/d/yyyy h:mm:ss a");
                json.put("date", "M/d/yyyy");
                json.put("day", "M/d");
                json.put("time", "h:mm:ss a");
                json.put("full_less_second", "M/d/yyyy h:mm a");
                json.put("full_less_year_second", "M/d h:mm a");
                json.put("time_less_second", "h:mm a");

                VTimeFormat defaultTimeFormat = new VTimeFormat(json.toString());
                LIST.add(defaultTimeFormat);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String toString() {
        return "VTimeFormat{" +
                "langStr='" + langStr + '\'' +
                '}';
    }
}
