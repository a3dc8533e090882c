/*
 * Translates catalog mode codes between numeric string keys and the string values of
 * EnumCacheMode, EnumNamespaceMode and EnumRetrieveMode, in both directions. Each mode has a
 * key-to-value map and a mirror value-to-key map, built once as immutable maps. Lookups by key
 * return an empty string for an unknown key, while lookups by value return null.
 */
package com.ralrerix.web.tasks.actions.rest.catalogsetting;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Map used to map keys which were delivered by web to the values used in iServer object.
 *
 */
public class CatalogModeValueMap {

    public static final String STR_ZERO = "0";

    public static final String STR_ONE = "1";

    public static final String STR_TWO = "2";

    public static final String STR_FOUR = "4";

    /**
     * The private constructor stops instantiation, so the class is used only through its static
     * lookups.
     */
    private CatalogModeValueMap() {
    }

    /**
     * Cache mode keys skip "1": "0" maps to table_and_column, "2" to table and "4" to none.
     */
    private static final Map<String, String> cacheModeValueMap = ImmutableMap.<String, String> builder()
            .put(STR_ZERO, EnumCacheMode.TABLE_AND_COLUMN.getValue())
            .put(STR_TWO, EnumCacheMode.TABLE.getValue())
            .put(STR_FOUR, EnumCacheMode.NONE.getValue())
            .build();

    private static final Map<String, String> namespaceModeValueMap = ImmutableMap.<String, String> builder()
            .put(STR_ZERO, EnumNamespaceMode.ALL.getValue())
            .put(STR_ONE, EnumNamespaceMode.CURRENT.getValue()).build();

    private static final Map<String, String> retrievalModeValueMap = ImmutableMap.<String, String> builder()
            .put(STR_ONE, EnumRetrieveMode.CATALOG_SQL.getValue())
            .put(STR_TWO, EnumRetrieveMode.ODBC.getValue()).build();

    /**
     * Must remain the exact inverse of cacheModeValueMap, so "2" goes to "table" and back to "2";
     * adding a mode means editing both maps, and a duplicate key makes the builder throw at class
     * load.
     */
    private static final Map<String, String> cacheModeKeyMap = ImmutableMap.<String, String> builder()
            .put(EnumCacheMode.TABLE_AND_COLUMN.getValue(), STR_ZERO)
            .put(EnumCacheMode.TABLE.getValue(), STR_TWO)
            .put(EnumCacheMode.NONE.getValue(), STR_FOUR)
            .build();

    /**
     * Inverse of namespaceModeValueMap: "all" maps to "0" and "current" to "1".
     */
    private static final Map<String, String> namespaceModeKeyMap = ImmutableMap.<String, String> builder()
            .put(EnumNamespaceMode.ALL.getValue(), STR_ZERO)
            .put(EnumNamespaceMode.CURRENT.getValue(), STR_ONE)
            .build();

    /**
     * Inverse of retrievalModeValueMap: "catalog_sql" maps to "1" and "odbc" to "2".
     */
    private static final Map<String, String> retrievalModeKeyMap = ImmutableMap.<String, String> builder()
            .put(EnumRetrieveMode.CATALOG_SQL.getValue(), STR_ONE)
            .put(EnumRetrieveMode.ODBC.getValue(), STR_TWO)
            .build();

    public static String getCacheModeValue(String cacheModeKey) {
        // An unknown key gives "" rather than null; for example, "1" gives "" because "1" has no
        // cache mode.
        return cacheModeValueMap.getOrDefault(cacheModeKey, "");
    }

    public static String getNamespaceModeValue(String namespaceModeKey) {
        return namespaceModeValueMap.getOrDefault(namespaceModeKey, "");
    }

    public static String getRetrievalModeValue(String retrievalModeKey) {
        return retrievalModeValueMap.getOrDefault(retrievalModeKey, "");
    }

    public static String getCacheModeKey(String cacheModeValue) {
        // An unknown value gives null, unlike the key lookups; for example, "odbc" gives null here
        // because it is a retrieval value.
        return cacheModeKeyMap.get(cacheModeValue);
    }

    public static String getNamespaceModeKey(String namespaceModeValue) {
        return namespaceModeKeyMap.get(namespaceModeValue);
    }

    public static String getRetrievalModeKey(String retrievalModeValue) {
        return retrievalModeKeyMap.get(retrievalModeValue);
    }

}
