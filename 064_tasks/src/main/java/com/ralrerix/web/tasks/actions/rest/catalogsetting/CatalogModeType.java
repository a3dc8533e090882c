package com.ralrerix.web.tasks.actions.rest.catalogsetting;

/**
 * Constants which represent keys in json of catalog sql mode.
 *
 */
public interface CatalogModeType {

    /**
     * These strings are JSON keys, so renaming them breaks the client contract.
     */
    String RETRIEVAL_MODE = "retrievalMode";

    String NAMESPACE_MODE = "namespaceMode";

    String CACHE_MODE = "cacheMode";

    String VALUE = "value";
}
