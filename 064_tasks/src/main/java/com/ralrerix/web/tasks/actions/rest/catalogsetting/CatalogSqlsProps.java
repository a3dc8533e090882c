package com.ralrerix.web.tasks.actions.rest.catalogsetting;

/**
 * Constants which represent keys in json of catalog sql mode.
 *
 */
public interface CatalogSqlsProps {

    /**
     * These strings are property keys inside catalog SQL JSON entries.
     */
    String DEFAULT_SQLS = "defaultSqls";

    String CURRENT_SQLS = "currentSqls";

    String MODE = "mode";

    String SQL = "sql";

    String TYPE = "type";

    String IS_DEFAULT = "default";
}
