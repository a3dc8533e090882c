package com.ralrerix.web.tasks.actions.rest.catalogsetting;

/**
 * Constants which represent namespace mode of catalog sql mode.
 *
 */
public enum EnumNamespaceMode {
    /**
     * These values are the strings used by CatalogModeValueMap for namespace keys "0" and "1".
     */
    ALL("all"),

    CURRENT("current");

    private String value;

    private EnumNamespaceMode(String val) {
        value = val;
    };

    public String getValue() {
        return value;
    }

}
