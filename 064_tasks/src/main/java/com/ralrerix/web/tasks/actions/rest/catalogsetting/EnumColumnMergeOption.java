/*
 * Column merge choices coded 1 to 3. fromValue resolves a code through a map filled once at class
 * load, and a code outside 1 to 3 returns null.
 */
package com.ralrerix.web.tasks.actions.rest.catalogsetting;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum which represent options for column merge mode.
 *
 */
public enum EnumColumnMergeOption {
    USE_MAXIMUM_DENOMINATOR(1),

    USE_MOST_RECENT(2),

    DO_NOT_MERGE(3);

    private int value;

    private static final Map<Integer, EnumColumnMergeOption> intToTypeMap = new HashMap<>();

    static {
        for (EnumColumnMergeOption type : EnumColumnMergeOption.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    public int getValue() {
        return value;
    }

    private EnumColumnMergeOption(int value) {
        this.value = value;
    }

    /**
     * For example, fromValue(2) returns USE_MOST_RECENT and fromValue(0) returns null.
     */
    public static EnumColumnMergeOption fromValue(int value) {
        return intToTypeMap.get(value);
    }

}
