/*
 * Names catalog options by integer index and maps an index back to its constant through a map
 * filled in a static block when the enum loads. The indexes are sparse, so gaps return null.
 */
package com.ralrerix.web.tasks.actions.rest.catalogsetting;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum which represent options in iServer object.
 *
 */
public enum EnumCatalogOptions {

    DEFAULT_PREFIX_ID(5),

    IGNORE_TABLE_SPACE(9),

    DEFINE_PREFIX_MODE(13),

    COLUMN_MERGE_OPTION(16),

    READ_TABLE_KEYS(18);

    private int index;

    EnumCatalogOptions(int index) {
        this.index = index;
    }

    private static final Map<Integer, EnumCatalogOptions> intToTypeMap = new HashMap<>();

    static {
        for (EnumCatalogOptions type : EnumCatalogOptions.values()) {
            intToTypeMap.put(type.index, type);
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * For example, fromIndex(13) returns DEFINE_PREFIX_MODE, while fromIndex(6) returns null
     * because no constant has index 6.
     */
    public static EnumCatalogOptions fromIndex(int i) {
        return intToTypeMap.get(i);
    }

}
