package com.ralrerix.web.tasks.actions.rest.catalogsetting;

/**
 * Constants which represent keys in json of catalog sql mode.
 *
 */
public interface CatalogSqlTypeValue {

    /**
     * These strings are JSON values for catalog SQL types.
     */
    String CURRENT = "current";

    String ALL = "all";

    String NAMESPACE = "namespace";

    String TABLE = "table";

    String COLUMN = "column";

    String FULL = "full";
}
