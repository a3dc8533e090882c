package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * A "source" element of the disabled application schema sources: the type of a database whose
 * sources are disabled.
 */
public class AppschemaDisabledSourceInfo extends AbstractConfigurationElement {
    public static final String NODE_SOURCE = "source";

    protected static final String ATT_DBTYPE = "dbType";

    public AppschemaDisabledSourceInfo() {
        setNodeName(NODE_SOURCE);
    }

    protected String getKeyAttribute() {
        return ATT_DBTYPE;
    }

    /**
     * Returns the database type, as the text of its number.
     */
    public String getDbType() {
        return getStrAttribute(ATT_DBTYPE);
    }
}
