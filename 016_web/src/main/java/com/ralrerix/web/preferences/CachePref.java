package com.ralrerix.web.preferences;

/**
 * The kind of preferences a {@link PreferenceDefinitionWrapper} is created for.
 */
interface CachePref {
}
