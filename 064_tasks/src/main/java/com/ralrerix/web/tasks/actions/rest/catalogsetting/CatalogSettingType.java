package com.ralrerix.web.tasks.actions.rest.catalogsetting;

/**
 * Constants which represent keys in json of catalog setting.
 *
 */
public interface CatalogSettingType {

    /**
     * These strings are JSON keys for catalog settings.
     */
    String CATALOG_MODE = "catalogMode";

    String CATALOG_SQLS = "catalogSqls";

    String CATALOG_SETTINGS = "catalogSettings";

    String CATALOG_OPTIONS = "catalogOptions";

    String TEMPLATE = "template";
}
