package com.ralrerix.web.tasks.actions.rest.catalogsetting;

/**
 * Constants which represent cache mode of catalog sql mode.
 *
 */
public enum EnumCacheMode {
    /**
     * The string values are the ones stored in CatalogModeValueMap, so changing them changes the
     * mapping.
     */
    NONE("none"),

    TABLE("table"),

    TABLE_AND_COLUMN("table_and_column");

    private String value;

    private EnumCacheMode(String val) {
        value = val;
    };

    public String getValue() {
        return value;
    }

}
