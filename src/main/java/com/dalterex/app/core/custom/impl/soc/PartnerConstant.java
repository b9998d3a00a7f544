/*
 * String codes matched against a device's sp and brand fields, for example by GpsUtils when
 * deciding GPS support. The values mix upper and lower case, so whether a match ignores case
 * depends on the caller: GpsUtils compares the sp and BRAND_KY with equals but BRAND_NELLO with
 * equalsIgnoreCase.
 */
package com.dalterex.app.core.custom.impl.soc;


public class PartnerConstant {
    public static final String SP_CZS="CZS";
    public static final String BRAND_PAPAGO = "PAPAGO";
    public static final String SP_APICAL = "APICAL";
    public static final String SP_BD = "BD";
    public static final String SP_BSD = "BSD";
    public static final String SP_FENGHANG = "FH";
    /**
     * Holds the same value as SP_FENGHANG, so a string comparison cannot tell the two apart.
     */
    public static final String SP_FENGHANG_SK = "FH";
    public static final String SP_HALO = "HALO";
    public static final String SP_HUIYING = "HUIYING";
    public static final String SP_JUNTAIDA = "JUNTAIDA";
    public static final String SP_KAIYI = "KAIYI";
    public static final String SP_LELIAN = "LELIAN";
    public static final String SP_LIANTE = "LIANTE";
    public static final String SP_MEIXIN = "MEIXIN";
    public static final String SP_OULI = "OULI";
    public static final String SP_ROADRAY = "ROADRAY";
    public static final String SP_RONGQIN = "RONGQIN";
    /**
     * Lower case, unlike most sp codes, so a case-sensitive comparison needs this exact spelling.
     */
    public static final String SP_XSHICLOUD = "xinshiyun";
    public static final String SP_YANNUODA = "YANNUODA";
    public static final String SP_YIFENG = "YF";
    public static final String SP_YOUQING = "YOUQING";

    public static final String BRAND_NELLO = "nello";
    public static final String BRAND_PEZTIO = "PEZTIO";
    public static final String BRAND_PASENS = "pasens";
    /**
     * Comparisons use the value "HP" rather than the constant's name.
     */
    public static final String BRAND_MIZHI = "HP";
    public static final String BRAND_FISANG = "FISANG";
     public static final String BRAND_LUZHITONG = "LUZHITONG";
    public static final String BRAND_WJC= "WJC";
    public static final String BRAND_KY= "KY";
    public static final String BRAND_WEIMI = "WEIMI";
    public static final String BRAND_LDQ = "LDQ";
}
