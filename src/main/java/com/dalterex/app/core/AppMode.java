package com.dalterex.app.core;

import com.dalterex.libs.transport.model.Terminal;

/**
 * The customer build the app runs as, chosen in AppLib.initAppMode from app_type in the asset
 * custom_build.properties. The constants are in the order of that switch; {@link #names()} gives
 * their app_type keys in the same order.
 * <p>
 * The fields are per build: appWorkType 0 is a dash-cam app, any other value an action-cam app;
 * publishRange 1 is the China market, 2 overseas; pcode is the app_type key reported to the
 * cloud; album is the user media folder name; socTypes, when not null, replaces the default set
 * of camera SoC families probed on connect. AppLib may overwrite appWorkType, languageList and
 * wifiHeads[0] at start-up.
 */
public enum AppMode {

    Viidure("6zhentan", 0, 1, "Viidure", null, null),
    Viidure_daping("6zhentan_daping", 0, 1, "Viidure_daping", null, null),
    xiaoshuai("xiaoshuai", 0, 1, "Xiaoshuai", new String[]{"*"}, null),
    xiaoshuai_daping("xiaoshuai_daping", 0, 1, "Xiaoshuai_daping", new String[]{"*"}, null),
    lufengzhe("lufengzhe", 0, 1, "Lufengzhe", null, null),
    yilu("yilu", 0, 1, "Yilu", new String[]{"*"}, null),
    yilu_daping("yilu_daping", 0, 1, "Yilu_daping", new String[]{"*"}, null),
    hpmizhi("hpmizhi", 0, 1, "HPMizhi", null, null),
    lingjing("lingjing", 0, 1, "Lingjing", null, null),
    feichang("feichang", 0, 1, "Feichang", null, null),
    mufuvideo("mufu", 0, 2, "MufuVideo", null, new Integer[]{Terminal.DEV_API_TYPE_MSTAR}),
    gomotoplus("gomotoplus", 0, 2, "GomotoPlus", null, null),
    papago("papago", 0, 2, "Papago", null, null),
    peztio("peztio", 0, 2, "Peztio", null, null),
    luzhitong("luzhitong", 0, 1, "Luzhitong", null, null),
    pasens("pasens", 0, 2, "Pasens", null, null),
    xbhk("xbhk", 1, 1, "XBHK", null, null),
    onreal("onreal", 0, 2, "Onreal", null, null),
    honourrobot("honourrobot", 0, 2, "HonourRobot", null, null),
    looking("looking", 1, 2, "Looking", new String[]{"*"}, null),
    pacam("pacam", 0, 2, "Pacam", null, null),
    pioneer("pioneer", 0, 2, "Pioneer", null, null),
    fenghang("fenghang", 0, 1, "Fenghang", null, null),
    aoedi("aoedi", 0, 1, "Aoedi", null, null),
    aspiring("aspiring", 0, 2, "Aspiring", null, null),
    fitcamx("fitcamx", 0, 2, "FitcamX", null, null),
    wuling("wuling", 0, 1, "Wuling", null, null),
    kycam2("kycam2", 0, 2, "Kycam2", null, null),
    baoshida("baoshida", 0, 1, "Baoshida", null, null);

    public int appWorkType;
    public final String[] wifiHeads;
    public String[] languageList;
    public final int publishRange;
    public final String pcode;
    public final String album;
    public final Integer[] socTypes;

    AppMode(String pcode, int appWorkType, int publishRange, String album, String[] wifiHeads,
            Integer[] socTypes) {
        this.pcode = pcode;
        this.appWorkType = appWorkType;
        this.publishRange = publishRange;
        this.album = album;
        this.wifiHeads = wifiHeads;
        this.socTypes = socTypes;
        // "ll_CC" entries; the first is the fallback language.
        if (publishRange == 1) {
            this.languageList = new String[]{"zh_CN", "en_US"};
        } else {
            this.languageList = new String[]{"en_US", "zh_CN", "zh_TW", "ja_JP", "ru_RU", "uk_UA",
                    "de_DE", "it_IT", "es_ES", "fr_FR"};
        }
    }

    /**
     * The app's product key on the update server: the model of its version record.
     */
    public String getUpdateModel() {
        return "app_" + pcode;
    }

    /**
     * The app_type keys AppLib.initAppMode accepts, in constant order.
     */
    public static String[] names() {
        AppMode[] modes = values();
        String[] names = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            names[i] = modes[i].pcode;
        }
        return names;
    }
}
