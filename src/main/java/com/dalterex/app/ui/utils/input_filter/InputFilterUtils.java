package com.dalterex.app.ui.utils.input_filter;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.dalterex.libs.comnutils.utils.VLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds EditText input filters by name.
 */
public class InputFilterUtils {
    private static final String TAG = "InputFilterUtils";

    /** Drops whitespace. */
    private static final String FILTER_SPACE = "space";
    /** Drops emoji and other pictographic symbols. */
    private static final String FILTER_EMOJI = "emoji";
    /** Limits the text to DEVICE_PWD_MAX_LENGTH characters. */
    private static final String FILTER_DEVICE_PWD_LENGTH = "device_pwd_length";

    /** Longest Wi-Fi (WPA2) passphrase. */
    private static final int DEVICE_PWD_MAX_LENGTH = 63;

    /**
     * @param names filter names: "space", "emoji", "device_pwd_length"; unknown names are skipped
     * @return the filters, in the order of the names
     */
    public static InputFilter[] getFilters(String... names) {
        List<InputFilter> filters = new ArrayList<>();
        for (String name : names) {
            if (FILTER_SPACE.equals(name)) {
                filters.add(new SpaceFilter());
            } else if (FILTER_EMOJI.equals(name)) {
                filters.add(new EmojiFilter());
            } else if (FILTER_DEVICE_PWD_LENGTH.equals(name)) {
                filters.add(new InputFilter.LengthFilter(DEVICE_PWD_MAX_LENGTH));
            } else {
                VLog.w(TAG, "unknown input filter: " + name);
            }
        }
        return filters.toArray(new InputFilter[0]);
    }

    /**
     * Removes the code points that reject() refuses from the inserted text; returns null (keep
     * the input as it is) when nothing is removed.
     */
    private abstract static class CodePointFilter implements InputFilter {

        protected abstract boolean reject(int codePoint);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            SpannableStringBuilder kept = null;
            int i = start;
            while (i < end) {
                int cp = Character.codePointAt(source, i);
                int len = Character.charCount(cp);
                if (reject(cp)) {
                    if (kept == null) {
                        kept = new SpannableStringBuilder(source, start, i);
                    }
                } else if (kept != null) {
                    kept.append(source, i, i + len);
                }
                i += len;
            }
            return kept;
        }
    }

    private static class SpaceFilter extends CodePointFilter {
        @Override
        protected boolean reject(int codePoint) {
            return Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint);
        }
    }

    private static class EmojiFilter extends CodePointFilter {
        @Override
        protected boolean reject(int codePoint) {
            int type = Character.getType(codePoint);
            return type == Character.OTHER_SYMBOL
                    || type == Character.SURROGATE
                    || codePoint == 0x200D   // zero width joiner, glues emoji together
                    || codePoint == 0x20E3   // combining keycap
                    || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)     // variation selectors
                    || (codePoint >= 0x1F000 && codePoint <= 0x1FAFF);  // emoji blocks
        }
    }
}
