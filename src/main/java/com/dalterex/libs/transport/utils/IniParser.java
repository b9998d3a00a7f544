package com.dalterex.libs.transport.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses INI text: "[section]" lines open a section, "key=value" lines fill it. Keys before the
 * first section belong to the section "". Blank lines, lines starting with ';' or '#', and lines
 * with no key before '=' are skipped. Names and values are trimmed; a repeated key keeps its last
 * value.
 */
public class IniParser {

    private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

    /**
     * Replaces what an earlier call parsed. Returns false when the text holds no key=value line.
     */
    public boolean phraseString(String content) {
        sections.clear();
        if (content == null) {
            return false;
        }
        int count = 0;
        Map<String, String> curSection = getOrCreateSection("");
        String[] lines = content.split("\r\n|\r|\n");
        for (String rawLine : lines) {
            String line = rawLine.trim();
            if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                curSection = getOrCreateSection(line.substring(1, line.length() - 1).trim());
                continue;
            }
            int equalIndex = line.indexOf('=');
            if (equalIndex <= 0) {
                continue;
            }
            String key = line.substring(0, equalIndex).trim();
            if (key.length() == 0) {
                continue;
            }
            curSection.put(key, line.substring(equalIndex + 1).trim());
            count++;
        }
        return count > 0;
    }

    /**
     * The value of key in section, or null when either is missing.
     */
    public String get(String section, String key) {
        Map<String, String> values = sections.get(section);
        if (values == null) {
            return null;
        }
        return values.get(key);
    }

    private Map<String, String> getOrCreateSection(String name) {
        Map<String, String> values = sections.get(name);
        if (values == null) {
            values = new HashMap<String, String>();
            sections.put(name, values);
        }
        return values;
    }
}
