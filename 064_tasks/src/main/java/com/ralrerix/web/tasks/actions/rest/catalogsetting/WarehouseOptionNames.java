package com.ralrerix.web.tasks.actions.rest.catalogsetting;

/**
 * This class represents the key stored in warehouse when save catalog option.
 *
 */
public interface WarehouseOptionNames {

    /**
     * These names are the keys stored in the warehouse; renaming them loses any stored values.
     */
    String COLUMN_MERGE_OPTION = "columnMergeOption";

    String TABLE_PREFIX_OPTION = "tablePrefixOption";

    String DEFAULT_TABLE_PREFIX_ID = "defaultTablePrefixId";

    String DEFAULT_TABLE_PREFIX_NAME = "defaultTablePrefixName";

    String READ_TABLE_KEYS = "needReadTableKeys";

    String IGNORE_TABLE_PREFIX = "ignoreTablePrefix";
}
