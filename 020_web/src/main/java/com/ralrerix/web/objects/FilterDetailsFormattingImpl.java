package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filter details formatting of a document or of one of its fields. The settings are kept in the
 * "FilterDetailsFormat" property of the "FilterDetailsFormatProperties" set as comma-separated
 * key=value pairs (a value is digits or a double-quoted string); a setting missing from the
 * string reads -1 (inherited). Pairs this class does not name are kept and written back as read.
 */
class FilterDetailsFormattingImpl implements FilterDetailsFormatting {

    private static final String PROPERTY_SET = "FilterDetailsFormatProperties";
    private static final String PROPERTY = "FilterDetailsFormat";

    private static final Pattern PAIR = Pattern.compile("\\s*\\b([A-Za-z]+)\\b\\s*=\\s*([0-9]+|\"(?:[^\"\\\\]|\\\\.)*\")\\s*");

    /**
     * Key to value as written in the format string (quoted values keep their quotes).
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private boolean modified;

    /**
     * Reads the settings of a field from its format.
     */
    void populate(WebFormat format) {
        try {
            parse(format.getValue(PROPERTY_SET, PROPERTY));
        } catch (WebObjectsException e) {
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * Reads the settings of a document from its document properties.
     */
    void populate(WebPropertyGroup properties) throws WebObjectsException {
        if (properties.hasItemByName(PROPERTY_SET)) {
            WebPropertySet set = properties.getItemByName(PROPERTY_SET);
            if (set.hasItemByName(PROPERTY)) {
                parse(set.getItemByName(PROPERTY).getValue());
            }
        }
    }

    /**
     * Writes changed settings back into the field's format.
     */
    void updatePropertyValue(WebFormat format) {
        if (this.modified) {
            try {
                format.setValue(PROPERTY_SET, PROPERTY, toFormatString());
            } catch (WebObjectsException e) {
                throw new MSTRUncheckedException(e);
            }
            this.modified = false;
        }
    }

    /**
     * Writes changed settings back into the document properties.
     */
    void updatePropertyValue(WebPropertyGroup properties) throws WebObjectsException {
        if (this.modified) {
            properties.getItemByName(PROPERTY_SET).getItemByName(PROPERTY).setValue(toFormatString());
            this.modified = false;
        }
    }

    private void parse(String format) {
        this.values.clear();
        if (format == null) {
            return;
        }
        Matcher matcher = PAIR.matcher(format);
        while (matcher.find()) {
            this.values.put(matcher.group(1), matcher.group(2));
        }
    }

    private String toFormatString() {
        StringBuilder format = new StringBuilder();
        for (Map.Entry<String, String> pair : this.values.entrySet()) {
            if (format.length() > 0) {
                format.append(',');
            }
            format.append(pair.getKey()).append('=').append(pair.getValue());
        }
        return format.toString();
    }

    private int getInt(String key) {
        String value = this.values.get(key);
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Sets one setting; a value of digits is stored as a number, any other as a quoted string, and
     * -1 removes the setting so that it is inherited again.
     */
    public void set(String key, String value) {
        if ("-1".equals(value)) {
            this.values.remove(key);
        } else if (value.matches("[0-9]+")) {
            this.values.put(key, value);
        } else {
            this.values.put(key, "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        this.modified = true;
    }

    public int showAttrNameForInList() {
        return getInt("san");
    }

    public int showAttrNameForElementPrompts() {
        return getInt("sanep");
    }

    public int newlineAttrName() {
        return getInt("caan");
    }

    public int newlineBetweenElements() {
        return getInt("cbe");
    }

    public int trimElements() {
        return getInt("te");
    }

    public int operatorDisplay() {
        return getInt("unso");
    }

    public int includeFormNamesInAQConditions() {
        return getInt("iafn");
    }

    public int parenthesesAroundConditions() {
        return getInt("pacs");
    }

    public int newlineBetweenConditions() {
        return getInt("cbc");
    }

    public int logicalOperatorBetweenConditions() {
        return getInt("lobc");
    }

    public int expandShortcutFilters() {
        return getInt("escf");
    }

    public int delimitersAroundMetadataObjectNames() {
        return getInt("daon");
    }
}
