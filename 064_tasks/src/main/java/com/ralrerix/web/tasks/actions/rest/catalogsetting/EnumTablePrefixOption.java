/*
 * Table prefix choices coded -1 to 2. fromValue resolves a code through a map filled once at class
 * load, and any other code returns null.
 */
package com.ralrerix.web.tasks.actions.rest.catalogsetting;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum which represent options for table prefix mode.
 *
 */
public enum EnumTablePrefixOption {

    DEFAULT(-1),

    NO_PREFIX(0),

    ADD_NAME_SPACE(1),

    ADD_DEFAULT_PREFIX(2);

    private int value;

    private static final Map<Integer, EnumTablePrefixOption> intToTypeMap = new HashMap<>();

    static {
        for (EnumTablePrefixOption type : EnumTablePrefixOption.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    public int getValue() {
        return value;
    }

    private EnumTablePrefixOption(int value) {
        this.value = value;
    }

    /**
     * For example, fromValue(-1) returns DEFAULT and fromValue(3) returns null.
     */
    public static EnumTablePrefixOption fromValue(int value) {
        return intToTypeMap.get(value);
    }
}
