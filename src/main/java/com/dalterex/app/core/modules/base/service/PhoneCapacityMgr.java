/*
 * Loads a list of lowercased phone identifiers that support hardware media codecs from an asset
 * file, and answers lookups against it. `init` reads the file line by line, skips blank lines and
 * lines starting with '#', and keeps the value of each "mc=" entry. `isSupportMdCodec` is static
 * and checks against the same static set, so it returns false for every input until `init` has
 * run.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;

import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.IoUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class PhoneCapacityMgr extends AbsMgr {
    private static String TAG = "PhoneCapacityMgr";
    private static final String FILE_NAME = "support_media_codec_model";
    private static final String KEY_MEDIACODEC = "mc";
    /**
     * Static and never cleared: a repeated `init` adds the entries again, and the set drops
     * duplicates.
     */
    public static final Set<String> supportMdCodecList = new HashSet<>();
    private Context mContext;

    public PhoneCapacityMgr(Context context) {
        this.mContext = context;
    }

    @Override
    public void init() {
        String configName = FILE_NAME;
        VLog.i(TAG, "init:" + configName);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(configName)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    // Exactly two parts are required. "mc=abc" is kept, but "mc=a=b" gives three
                    // parts, and "mc=" gives one because `split` drops trailing empty strings. The
                    // key is lowercased but not trimmed, so "mc =x" is ignored.
                    String[] temp = line.split("=");
                    if (temp.length == 2) {
                        if (temp[0].toLowerCase().equals(KEY_MEDIACODEC)) {
                            String value = temp[1].trim().toLowerCase();
                            // The value after "=" is stored, trimmed and lowercased.
                            supportMdCodecList.add(value);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A missing asset or a read error is only logged. Entries read before the failure stay
            // in the set.
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(bufferedReader);
        }
    }

    /**
     * 是否支持硬编码、解码
     */
    public static boolean isSupportMdCodec(String phoneUniqueType) {
        if (StringUtils.isEmpty(phoneUniqueType)) {
            return false;
        }
        VLog.v(TAG, "phoneUniqueType=" + phoneUniqueType);
        // The input is lowercased to match the lowercased entries. Example: "ABC" matches a stored
        // "abc".
        return supportMdCodecList.contains(phoneUniqueType.toLowerCase());
    }

    @Override
    public void destroy() {

    }
}
