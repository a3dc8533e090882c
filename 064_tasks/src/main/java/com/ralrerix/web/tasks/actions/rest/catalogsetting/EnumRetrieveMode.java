package com.ralrerix.web.tasks.actions.rest.catalogsetting;

/**
 * Constants which represent retrieve mode of catalog sql mode.
 *
 */
public enum EnumRetrieveMode {

    /**
     * These values are the strings used by CatalogModeValueMap for retrieval keys "1" and "2".
     */
    CATALOG_SQL("catalog_sql"),

    ODBC("odbc");

    private String value;

    private EnumRetrieveMode(String val) {
        value = val;
    };

    public String getValue() {
        return value;
    }
}
