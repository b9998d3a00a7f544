/*
 * Stand-in for the GPCamLib camera SDK (tortenia.com.GPCamLib), which no registry serves: only the
 * members the app uses, with plain behaviour. The layout of the camera's menu XML is not known
 * from the app, so no file is parsed and the result is always an empty list.
 */
package tortenia.com.GPCamLib;

import java.util.ArrayList;

/**
 * Reader for the camera's menu file (categories of settings, each with its values).
 */
public class GPXMLParse {
    /** The menu setting that carries the firmware version (0x0209, the app's VER_SETTING_ID). */
    public static final int Version_Setting_ID = 0x0209;
    /** Position of the version text among that setting's values. */
    public static final int Version_Value_Index = 0;

    /** A menu category: its name and settings. */
    public static class GPXMLCategory {
        public String strXMLCategoryName;
        public ArrayList<GPXMLSetting> aryListGPXMLSettings = new ArrayList<>();
    }

    /** A menu setting: id and type (hex text such as "0x00000300"), default and current value. */
    public static class GPXMLSetting {
        public String strXMLSettingID;
        public String strXMLSettingType;
        public String strXMLSettingDefaultValue;
        public String strXMLSettingCurrent;
        public ArrayList<GPXMLValue> aryListGPXMLValues = new ArrayList<>();
    }

    /** One option of a setting: id (hex text) and display name. */
    public static class GPXMLValue {
        public String strXMLValueID;
        public String strXMLValueName;
    }

    private ArrayList<GPXMLCategory> categories = new ArrayList<>();

    /** The categories read by the last GetGPXMLInfo call (empty here). */
    public ArrayList<GPXMLCategory> GetCategories() {
        return categories;
    }

    /** Reads the menu file; this stand-in does not parse it and returns an empty list. */
    public ArrayList<GPXMLCategory> GetGPXMLInfo(String fileName) {
        categories = new ArrayList<>();
        return categories;
    }
}
