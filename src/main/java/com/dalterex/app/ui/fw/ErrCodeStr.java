/*
 * Maps error and unit text to localized strings through two static tables filled from XML
 * resources. loadErrorInfo has to run first: it fills the Chinese phrase table once and clears and
 * refills the main table from the file chosen by the current locale. getErrString then swaps one
 * Chinese phrase, tries a whole-text match in the main table, and otherwise translates one unit
 * word inside the text, using getMapString for the word lookups. Until loadErrorInfo runs,
 * errorZhKeySet is null, so Chinese input cannot be handled.
 */
package com.dalterex.app.ui.fw;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class ErrCodeStr {
    public static final String TAG = "ErrCodeStr";

    /**
     * Live key view of errorZhDic, assigned in loadErrorInfo; its iteration order decides which
     * phrase wins when several match.
     */
    private static  Set<String> errorZhKeySet;
    /**
     * Main table for the current locale; every loadErrorInfo call clears and refills it, so
     * calling it again after a locale change switches languages.
     */
    private static final HashMap<String,String> errorDic = new HashMap<>(100);
    private static final HashMap<String,String> errorZhDic = new HashMap<>(100);

    /**
     * Chinese text gets only its first matching phrase replaced, in HashMap key order. The result
     * is then lowercased and trimmed; a table entry for the whole text wins, else the first unit
     * branch that matches. For example, "5 minutes" becomes "5 " plus the "min" entry.
     */
    public static String getErrString(String errInfo){
        String out;
        if (StringUtils.isContainChinese(errInfo)){
            Iterator<String> it = errorZhKeySet.iterator();
                    LITest: {
                while (it.hasNext()) {
                    String key = it.next();
                    if (errInfo.contains(key)) {
                        // String.replace swaps every occurrence of that one key, not just the
                        // first.
                        errInfo = errInfo.replace(key, errorZhDic.get(key));
                        break LITest;
                    }
                }
            }
        }

        out = errInfo;
        out = out.toLowerCase().trim();
        String whole = errorDic.get(out);
        if(!StringUtils.isEmpty(whole)){
            return whole;
        }
        // Only the first matching branch applies, so "10 min 5 sec" gets only its "min" replaced.
        // "5 mins" contains no "minute", so the last branch gives "5 " plus the "min" entry,
        // followed by "s".
        if(out.contains("min")){
            if(out.contains("min_close")){
                out = out.replace("min_close",getMapString("min_close"));
            }
            else if(out.contains("minutes")){
                out = out.replace("minutes",getMapString("min"));
            }else if(out.contains("minute")){
                out = out.replace("minute",getMapString("min"));
            }else {
                out = out.replace("min",getMapString("min"));
            }
        }else if(out.contains("sec")){
            if(out.contains("sec_close")){
                out = out.replace("sec_close",getMapString("sec_close"));
            }else {
                out = out.replace("sec",getMapString("sec"));
            }
        }
        else if(out.endsWith("days")){
             out = out.replace("days",getMapString("days"));
        }
        else if(out.contains("ms")){
            out = out.replace("ms",getMapString("ms"));
        }
        else if(out.endsWith("days")){
            out = out.replace("days",getMapString("days"));
        }
        else if(out.contains("hours")){
            out = out.replace("hours",getMapString("hour"));
        }else if(out.contains("hour")){
            out = out.replace("hour",getMapString("hour"));
        }else if(out.endsWith("h") && isMatch(out,HOUR_REGEXP)){
            out = out.replace("h",getMapString("hour"));
        }
        else if(out.endsWith("fps")){
            out = out.replace("fps",getMapString("fps"));
        }else if(out.endsWith("fps/s")){
            out = out.replace("fps/s",getMapString("fps/s"));
        }
        else if(out.endsWith("frame/s")){
            out = out.replace("frame/s",getMapString("frame/s"));
        }
        else if (out.contains("middle")){
            out = out.replace("middle",getMapString("middle"));
        }
        else{
            // Falls back to looking up errInfo itself, lowercased by getMapString but untrimmed;
            // with no entry, the text after the Chinese swap comes back with its case kept.
            out = getMapString(errInfo);
        }
        return out;
    }

    /**
     * Pattern.matches anchors at both ends; the digits are optional, so a bare "h" also matches.
     */
    public static final String  HOUR_REGEXP = "[0-9]*\\s*h";

    private static boolean isMatch(String str,String regexp){
        return Pattern.matches(regexp,str);
    }

    /**
     * Returns the word unchanged when the lowercased word has no usable entry, so
     * getMapString("min") yields "min" if the table lacks it.
     */
    private static String getMapString(String str){
        String out = errorDic.get(str.toLowerCase());
        if(!StringUtils.isEmpty(out)){
            return out;
        }else {
            return str;
        }
    }

    /**
     * Unlike getMapString, this uses the key exactly as given, with no lowercasing; without a
     * usable entry it returns the string resource defValueId.
     */
    public static String getErrString( Context context,String key, int defValueId){
        String out = errorDic.get(key);
        if(!StringUtils.isEmpty(out)){
            return out;
        }else {
            return context.getResources().getString(defValueId);
        }
    }

    public synchronized static void loadErrorInfo(Context context){
        // The Chinese table is parsed only while it is empty, so normally once per process,
        // whatever the locale.
        if(errorZhDic.size() <= 0){
            putValueToDic(context,errorZhDic,R.xml.errcode_zh_dft_string);
            errorZhKeySet = errorZhDic.keySet();
        }

        errorDic.clear();
        int xmlId = R.xml.errcode_string_en_us;
        Locale locale = ConfigMgr.appInfo.curLocale;
        if(locale != null){
            // Builds for example "zh_CN". A locale with no country gives "zh_", which matches no
            // case and keeps the en_US table, as a null locale does.
            String strLocale = locale.getLanguage() + "_" + locale.getCountry();
            VLog.v(TAG, "loadErrorInfo:" + strLocale);
            if(strLocale.equals("zh_CN")){
                xmlId = R.xml.errcode_string_zh_cn;
            }else if(strLocale.equals("zh_TW")){
                xmlId = R.xml.errcode_string_zh_tw;
            }else if(strLocale.equals("ja_JP")){
                xmlId = R.xml.errcode_string_ja_jp;
            }else if(strLocale.equals("ru_RU")){
                xmlId = R.xml.errcode_string_ru_ru;
            }else if(strLocale.equals("uk_UA")){
                xmlId = R.xml.errcode_string_uk_ua;
            }
            else if(strLocale.equals("de_DE")){ // 德语
                xmlId = R.xml.errcode_string_de_de;
            }
            else if(strLocale.equals("it_IT")){ // 意大利
                xmlId = R.xml.errcode_string_it_it;
            }
            else if(strLocale.equals("es_ES")){ //西班牙
                xmlId = R.xml.errcode_string_es_es;
            }
            else if(strLocale.equals("fr_FR")){ // 法语
                xmlId = R.xml.errcode_string_fr_fr;
            }

        }
        putValueToDic(context,errorDic,xmlId);
    }

    /**
     * Walks the parser's events and, for each element named String in any case, stores its key and
     * value attributes. key and value live outside the loop, so an element missing one attribute
     * reuses the previous element's value, and a repeated key overwrites the earlier one. On a
     * parse error the entries read so far stay and the error is only logged; the parser is closed
     * either way.
     */
    private static void putValueToDic(Context context,HashMap<String,String> dic,int xmlId){
        XmlResourceParser xml = context.getResources().getXml(xmlId);

        String key = "";
        String value = "";
        try{
            while(xml.getEventType() != XmlResourceParser.END_DOCUMENT){
                //判断当前的状态是否为标签的开始
                if (xml.getEventType()==XmlResourceParser.START_TAG) {
                    if("String".equalsIgnoreCase(xml.getName())){
                        for(int i=0;i<xml.getAttributeCount();i++){
                            if("key".equals(xml.getAttributeName(i))){
                                key = xml.getAttributeValue(i);
                            }else if("value".equals(xml.getAttributeName(i))){
                                value = xml.getAttributeValue(i);
                            }
                        }
                        dic.put(key,value);
                    }
                }
                xml.next();
            }
        }catch(Exception e){
            VLog.e(TAG,e);
        }finally {
            if(xml != null){
                xml.close();
            }
        }
    }
}
